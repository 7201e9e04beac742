package app.pritanix.data.preferences
