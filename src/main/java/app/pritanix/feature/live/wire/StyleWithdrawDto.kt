/*
 * Protobuf message carrying one edit id, defaulting to empty when absent.
 */
package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

@Serializable
data class StyleWithdrawDto(@ProtoNumber(1) val editId: String = "")
