/*
 * Converts PlacedShapeDto to and from kotlinx.serialization formats through one shared instance.
 * The static descriptor declares four optional elements, and the indexes 0 to 3 used by
 * deserialize and serialize stand for kind, colorArgb, strokeWidth and corner in that order.
 * Decoding records which elements arrived in a bit mask and hands it to the PlacedShapeDto
 * constructor, which zeroes the rest. Encoding writes only nonzero fields unless the format wants
 * defaults.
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
import kotlinx.serialization.internal.EnumsKt;
import kotlinx.serialization.internal.FloatSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class PlacedShapeDto$$serializer implements GeneratedSerializer {
    /**
     * The static block below passes this instance to the descriptor. The instance is declared
     * first, so it is already assigned when that block runs.
     */
    public static final PlacedShapeDto$$serializer INSTANCE = new PlacedShapeDto$$serializer();
    private static final SerialDescriptor descriptor;

    static {
        // The last argument is the element count. It must match the four elements added here and
        // the four child serializers.
        PluginGeneratedSerialDescriptor serialDesc = new PluginGeneratedSerialDescriptor("app.pritanix.feature.live.wire.PlacedShapeDto", INSTANCE, 4);
        // Passing true marks the element optional, so input without it still decodes instead of
        // failing. The missing value then becomes zero in the constructor.
        serialDesc.addElement("kind", true);
        // pushAnnotation attaches to the element added just before it. Each annotation must
        // therefore follow its own addElement call, and these lines cannot be reordered.
        serialDesc.pushAnnotation(new PointDto$$serializer$annotationImpl$kotlinx_serialization_protobuf_ProtoNumber$0(1, (byte) 1));
        serialDesc.addElement("colorArgb", true);
        serialDesc.pushAnnotation(new PointDto$$serializer$annotationImpl$kotlinx_serialization_protobuf_ProtoNumber$0(2, (byte) 1));
        serialDesc.pushAnnotation(new StrokeBeginDto$$serializer$annotationImpl$kotlinx_serialization_protobuf_ProtoType$0());
        zzbn$$ExternalSyntheticOutline0.m$1(serialDesc, "strokeWidth", true, 3);
        zzbn$$ExternalSyntheticOutline0.m$1(serialDesc, "corner", true, 4);
        descriptor = serialDesc;
    }

    @Override
    public KSerializer[] childSerializers() {
        IntSerializer intSerializer = IntSerializer.INSTANCE;
        FloatSerializer floatSerializer = FloatSerializer.INSTANCE;
        // The order follows the element indexes: two ints for kind and colorArgb, then two floats
        // for strokeWidth and corner.
        return new KSerializer[]{intSerializer, intSerializer, floatSerializer, floatSerializer};
    }

    @Override
    public Object deserialize(Decoder decoder) {
        SerialDescriptor desc = getDescriptor();
        CompositeDecoder dec = decoder.beginStructure(desc);
        // Bit n set means element n was read.
        int mask = 0;
        // These are starting values only; the constructor ignores any field whose mask bit stays
        // clear.
        int kind = 0;
        int colorArgb = 0;
        float strokeWidth = 0.0f;
        float corner = 0.0f;
        boolean reading = true;
        while (reading) {
            // This returns -1 when no elements remain. If an element arrives more than once, the
            // loop overwrites it, so the later value wins.
            int decodeElementIndex = dec.decodeElementIndex(desc);
            if (decodeElementIndex != -1) {
                if (decodeElementIndex != 0) {
                    if (decodeElementIndex != 1) {
                        if (decodeElementIndex != 2) {
                            if (decodeElementIndex != 3) {
                                // Any other index is not one of the four declared elements; after
                                // this call the method returns null rather than a shape.
                                TimeSource$Companion$$ExternalSyntheticLambda0.m(decodeElementIndex);
                                return null;
                            }
                            corner = dec.decodeFloatElement(desc, 3);
                            mask = mask | 8;
                        } else {
                            strokeWidth = dec.decodeFloatElement(desc, 2);
                            mask = mask | 4;
                        }
                    } else {
                        colorArgb = dec.decodeIntElement(desc, 1);
                        mask = mask | 2;
                    }
                } else {
                    kind = dec.decodeIntElement(desc, 0);
                    mask = mask | 1;
                }
            } else {
                reading = false;
            }
        }
        dec.endStructure(desc);
        // For example, input holding only colorArgb and corner gives a mask of 2 | 8 = 10, so kind
        // and strokeWidth come out as 0.
        return new PlacedShapeDto(mask, kind, colorArgb, strokeWidth, corner);
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(Encoder encoder, Object o) {
        PlacedShapeDto value = (PlacedShapeDto) o;
        float corner = value.corner;
        float strokeWidth = value.strokeWidth;
        int colorArgb = value.colorArgb;
        int kind = value.kind;
        SerialDescriptor desc = getDescriptor();
        CompositeEncoder output = encoder.beginStructure(desc);
        // Zero values are skipped unless the format asks for defaults.
        if (output.shouldEncodeElementDefault(desc) || kind != 0) {
            output.encodeIntElement(0, kind, desc);
        }
        if (output.shouldEncodeElementDefault(desc) || colorArgb != 0) {
            output.encodeIntElement(1, colorArgb, desc);
        }
        // Float.compare treats -0.0 as different from 0.0 and NaN as nonzero, so both are written
        // even when defaults are skipped.
        if (output.shouldEncodeElementDefault(desc) || Float.compare(strokeWidth, 0.0F) != 0) {
            output.encodeFloatElement(desc, 2, strokeWidth);
        }
        if (output.shouldEncodeElementDefault(desc) || Float.compare(corner, 0.0F) != 0) {
            output.encodeFloatElement(desc, 3, corner);
        }
        output.endStructure(desc);
    }

    @Override
    public KSerializer[] typeParametersSerializers() {
        // PlacedShapeDto has no type parameters, so the array is empty.
        return EnumsKt.EMPTY_SERIALIZER_ARRAY;
    }
}
