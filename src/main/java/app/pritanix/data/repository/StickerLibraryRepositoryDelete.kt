package app.pritanix.data.repository
