package app.pritanix.feature.live

import app.pritanix.feature.live.wire.EnvelopeDto
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.decodeFromByteArray
import kotlinx.serialization.encodeToByteArray
import kotlinx.serialization.protobuf.ProtoBuf

/** Encodes and decodes live-link envelopes as protobuf. */
@OptIn(ExperimentalSerializationApi::class)
internal object LiveProtocol {
    /** Newest first: put new versions at the front. */
    val SUPPORTED_PROTOCOL_VERSIONS: List<Int> = listOf(5, 4, 3, 2)

    // Reuses the default ProtoBuf serializers module, so encode and decode share one configuration.
    private val protobuf = ProtoBuf { serializersModule = ProtoBuf.Default.serializersModule }

    /** Returns null when the bytes cannot be decoded. */
    fun decode(bytes: ByteArray): EnvelopeDto? =
        runCatching { protobuf.decodeFromByteArray<EnvelopeDto>(bytes) }.getOrNull()

    fun encode(envelope: EnvelopeDto): ByteArray = protobuf.encodeToByteArray(envelope)
}
