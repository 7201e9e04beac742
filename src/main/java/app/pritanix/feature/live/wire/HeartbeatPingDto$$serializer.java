/*
 * Reads and writes HeartbeatPingDto as a one-field protobuf message whose nonce is a long with
 * field number 1. deserialize records in seenMask whether nonce arrived, and the DTO's mask
 * constructor uses that bit to choose between the decoded value and 0. serialize drops a zero
 * nonce unless the encoder asks for defaults, so an omitted field and a zero nonce read back the
 * same.
 */
package app.pritanix.feature.live.wire;

import androidx.glance.session.TimeSource$Companion$$ExternalSyntheticLambda0;

import app.pritanix.data.revision.PointDto$$serializer$annotationImpl$kotlinx_serialization_protobuf_ProtoNumber$0;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.EnumsKt;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class HeartbeatPingDto$$serializer implements GeneratedSerializer {
    public static final HeartbeatPingDto$$serializer INSTANCE = new HeartbeatPingDto$$serializer();
    private static final SerialDescriptor descriptor;

    static {
        // Built once at class load; the 1 is the element count, and nonce is marked optional so it
        // may be missing from the input.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("app.pritanix.feature.live.wire.HeartbeatPingDto", INSTANCE, 1);
        pluginGeneratedSerialDescriptor.addElement("nonce", true);
        pluginGeneratedSerialDescriptor.pushAnnotation(new PointDto$$serializer$annotationImpl$kotlinx_serialization_protobuf_ProtoNumber$0(1, (byte) 1));
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        // Order matches the element indices: index 0 is the long nonce.
        return new KSerializer[]{LongSerializer.INSTANCE};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        decoder.getClass();
        SerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
        beginStructure.getClass();
        long nonce = 0;
        boolean reading = true;
        int seenMask = 0;
        // Loops until decodeElementIndex gives -1; for input carrying nonce 42 it sees index 0
        // once, sets seenMask to 1 and returns a ping with nonce 42.
        while (reading) {
            int decodeElementIndex = beginStructure.decodeElementIndex(descriptor);
            if (decodeElementIndex != -1) {
                if (decodeElementIndex == 0) {
                    seenMask = 1;
                    nonce = beginStructure.decodeLongElement(descriptor, 0);
                } else {
                    // Any index other than 0 is handed to this helper, and deserialize returns
                    // null instead of a ping.
                    TimeSource$Companion$$ExternalSyntheticLambda0.m(decodeElementIndex);
                    return null;
                }
            } else {
                reading = false;
            }
        }
        beginStructure.endStructure(serialDescriptor);
        return new HeartbeatPingDto(seenMask, nonce);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        HeartbeatPingDto heartbeatPingDto = (HeartbeatPingDto) obj;
        heartbeatPingDto.getClass();
        long nonce = heartbeatPingDto.nonce;
        SerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
        // Example: a ping with nonce 0 writes no field at all unless shouldEncodeElementDefault is
        // true, while nonce 42 is always written.
        if (beginStructure.shouldEncodeElementDefault(descriptor, 0) || nonce != 0) {
            beginStructure.encodeLongElement(descriptor, 0, nonce);
        }
        beginStructure.endStructure(serialDescriptor);
    }

    @Override
    public final KSerializer[] typeParametersSerializers() {
        return EnumsKt.EMPTY_SERIALIZER_ARRAY;
    }
}
