/*
 * Holds one shared JSON configuration that ignores keys the target class lacks.
 */
package app.pritanix.data.repository

import kotlinx.serialization.json.Json

val devicesJson = Json { ignoreUnknownKeys = true }
