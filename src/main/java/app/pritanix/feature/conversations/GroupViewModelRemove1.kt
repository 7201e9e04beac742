package app.pritanix.feature.conversations
