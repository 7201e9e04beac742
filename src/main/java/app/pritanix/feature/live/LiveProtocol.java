/*
 * Turns live-link envelopes into protobuf bytes and back through one shared ProtoBufImpl built at
 * class load, and lists the protocol versions the link accepts. decode turns any failure into
 * null, while encode lets failures reach the caller.
 */
package app.pritanix.feature.live;

import androidx.compose.ui.geometry.RoundRectKt;

import app.pritanix.feature.live.wire.EnvelopeDto;

import com.google.firebase.auth.zzag;

import java.util.List;

import kotlin.Result$Failure;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.protobuf.ProtoBuf;
import kotlinx.serialization.protobuf.ProtoBufImpl;

/** Encodes and decodes live-link envelopes as protobuf. */
public abstract class LiveProtocol {
    /** Newest first. */
    public static final List SUPPORTED_PROTOCOL_VERSIONS;
    public static final ProtoBufImpl protobuf;

    static {
        SUPPORTED_PROTOCOL_VERSIONS = RoundRectKt.listOf(new Integer[]{5, 4, 3, 2});
        ProtoBuf protoBuf = ProtoBuf.Default;
        protoBuf.getClass();
        zzag serializersModule = protoBuf.serializersModule;
        serializersModule.getClass();
        // The instance uses the default ProtoBuf's serializers module, so decode and encode share
        // the same registered serializers.
        protobuf = new ProtoBufImpl(serializersModule);
    }

    /** Returns null when the bytes cannot be decoded. */
    public static EnvelopeDto decode(byte[] bytes) {
        // A null array throws here, before the try, so it is not turned into a null result; inside
        // the try every Throwable, not only decoding errors, ends as null.
        bytes.getClass();
        Object obj;
        try {
            obj = (EnvelopeDto) protobuf.decodeFromByteArray((KSerializer) EnvelopeDto.Companion.serializer(), bytes);
        } catch (Throwable failure) {
            obj = new Result$Failure(failure);
        }
        if (obj instanceof Result$Failure) {
            return null;
        }
        return (EnvelopeDto) obj;
    }

    public static byte[] encode(EnvelopeDto envelopeDto) {
        envelopeDto.getClass();
        return protobuf.encodeToByteArray((KSerializer) EnvelopeDto.Companion.serializer(), envelopeDto);
    }
}
