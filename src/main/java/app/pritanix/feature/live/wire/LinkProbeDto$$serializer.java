/*
 * Reads and writes LinkProbeDto as a protobuf message of three elements, in order nonce (long),
 * index (int) and echo (boolean). deserialize ORs one bit into seenMask for each element it meets,
 * 1 for nonce, 2 for index and 4 for echo. It passes the mask to LinkProbeDto's mask constructor,
 * which puts 0 or false in place of each missing element. serialize writes an element only when it
 * differs from that default or the encoder asks for defaults, so decoding an encoded probe yields
 * an equal probe.
 */
package app.pritanix.feature.live.wire;

import androidx.glance.session.TimeSource$Companion$$ExternalSyntheticLambda0;

import app.pritanix.data.revision.PointDto$$serializer$annotationImpl$kotlinx_serialization_protobuf_ProtoNumber$0;

import com.android.billingclient.api.zzbn$$ExternalSyntheticOutline0;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.EnumsKt;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class LinkProbeDto$$serializer implements GeneratedSerializer {
    public static final LinkProbeDto$$serializer INSTANCE = new LinkProbeDto$$serializer();
    private static final SerialDescriptor descriptor;

    static {
        // Built once at class load with three elements, all optional; nonce and index get their
        // protobuf numbers here.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("app.pritanix.feature.live.wire.LinkProbeDto", INSTANCE, 3);
        pluginGeneratedSerialDescriptor.addElement("nonce", true);
        pluginGeneratedSerialDescriptor.pushAnnotation(new PointDto$$serializer$annotationImpl$kotlinx_serialization_protobuf_ProtoNumber$0(1, (byte) 1));
        pluginGeneratedSerialDescriptor.addElement("index", true);
        pluginGeneratedSerialDescriptor.pushAnnotation(new PointDto$$serializer$annotationImpl$kotlinx_serialization_protobuf_ProtoNumber$0(2, (byte) 1));
        // echo is added through a helper that is passed 3, the protobuf number LinkProbeDto gives
        // for echo.
        zzbn$$ExternalSyntheticOutline0.m$1(pluginGeneratedSerialDescriptor, "echo", true, 3);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        // Order must match the element indices 0, 1 and 2 that deserialize and serialize use.
        return new KSerializer[]{LongSerializer.INSTANCE, IntSerializer.INSTANCE, BooleanSerializer.INSTANCE};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        decoder.getClass();
        SerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
        beginStructure.getClass();
        long nonce = 0;
        boolean echo = false;
        int seenMask = 0;
        boolean reading = true;
        int index = 0;
        // Example: input carrying index 7 and echo true but no nonce meets indices 1 and 2, which
        // leaves seenMask at 2 | 4 = 6, index 7, echo true and nonce 0.
        while (reading) {
            int decodeElementIndex = beginStructure.decodeElementIndex(descriptor);
            if (decodeElementIndex != -1) {
                if (decodeElementIndex != 0) {
                    if (decodeElementIndex != 1) {
                        if (decodeElementIndex == 2) {
                            echo = beginStructure.decodeBooleanElement(descriptor, 2);
                            seenMask |= 4;
                        } else {
                            // Any index beyond 2 goes to this helper, after which deserialize
                            // returns null rather than a probe.
                            TimeSource$Companion$$ExternalSyntheticLambda0.m(decodeElementIndex);
                            return null;
                        }
                    } else {
                        index = beginStructure.decodeIntElement(descriptor, 1);
                        seenMask |= 2;
                    }
                } else {
                    nonce = beginStructure.decodeLongElement(descriptor, 0);
                    seenMask |= 1;
                }
            } else {
                reading = false;
            }
        }
        beginStructure.endStructure(serialDescriptor);
        // Argument order is seenMask, index, nonce, echo, which differs from the element order, so
        // index and nonce must not be swapped here.
        return new LinkProbeDto(seenMask, index, nonce, echo);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        LinkProbeDto linkProbeDto = (LinkProbeDto) obj;
        linkProbeDto.getClass();
        boolean echo = linkProbeDto.echo;
        int index = linkProbeDto.index;
        long nonce = linkProbeDto.nonce;
        SerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
        // A probe with nonce 0, index 0 and echo false writes an empty message unless defaults are
        // requested.
        if (beginStructure.shouldEncodeElementDefault(descriptor) || nonce != 0) {
            beginStructure.encodeLongElement(descriptor, 0, nonce);
        }
        if (beginStructure.shouldEncodeElementDefault(descriptor) || index != 0) {
            beginStructure.encodeIntElement(1, index, descriptor);
        }
        if (beginStructure.shouldEncodeElementDefault(descriptor) || echo) {
            beginStructure.encodeBooleanElement(descriptor, 2, echo);
        }
        beginStructure.endStructure(serialDescriptor);
    }

    @Override
    public final KSerializer[] typeParametersSerializers() {
        return EnumsKt.EMPTY_SERIALIZER_ARRAY;
    }
}
