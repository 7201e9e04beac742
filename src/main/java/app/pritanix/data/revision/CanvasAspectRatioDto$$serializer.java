/*
 * Serializes CanvasAspectRatioDto as a structure of two ints, width and height, both registered as
 * optional elements in a descriptor built once in the static block. serialize writes a field only
 * when it is non-zero or the encoder asks for defaults. deserialize reads elements in whatever
 * order the decoder yields them and records which ones arrived in a bitmask. It passes that mask
 * to the three-argument constructor, which fills missing fields with 0.
 */
package app.pritanix.data.revision;

import androidx.glance.session.TimeSource$Companion$$ExternalSyntheticLambda0;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.EnumsKt;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class CanvasAspectRatioDto$$serializer implements GeneratedSerializer {
   public static final CanvasAspectRatioDto$$serializer INSTANCE;
   private static final SerialDescriptor descriptor;

   static {
      CanvasAspectRatioDto$$serializer serializer = new CanvasAspectRatioDto$$serializer();
      INSTANCE = serializer;
      // The element count 2 must match the two addElement calls below; the true flag marks each
      // element optional, so input without it still decodes.
      PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("app.pritanix.data.revision.CanvasAspectRatioDto", serializer, 2);
      serialDescriptor.addElement("width", true);
      // pushAnnotation attaches to the most recently added element, so each annotation must come
      // right after its addElement: width gets value 1 and height value 2.
      serialDescriptor.pushAnnotation(new PointDto$$serializer$annotationImpl$kotlinx_serialization_protobuf_ProtoNumber$0(1, (byte) 0));
      serialDescriptor.addElement("height", true);
      serialDescriptor.pushAnnotation(new PointDto$$serializer$annotationImpl$kotlinx_serialization_protobuf_ProtoNumber$0(2, (byte) 0));
      descriptor = serialDescriptor;
   }

   @Override
   public final SerialDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public final KSerializer[] childSerializers() {
      // Order matches the element indices: index 0 is width and index 1 is height.
      return new KSerializer[]{IntSerializer.INSTANCE, IntSerializer.INSTANCE};
   }

   @Override
   public final void serialize(Encoder encoder, Object o) {
      CanvasAspectRatioDto value = (CanvasAspectRatioDto)o;
      SerialDescriptor descriptor = CanvasAspectRatioDto$$serializer.descriptor;
      CompositeEncoder compositeEncoder = encoder.beginStructure(descriptor);
      // Zero is the default, so a zero field is left out unless the encoder wants defaults; for
      // width 0 and height 5 only height is written, and decoding restores width as 0.
      if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.width != 0) {
         compositeEncoder.encodeIntElement(descriptor, 0, value.width);
      }

      if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || value.height != 0) {
         compositeEncoder.encodeIntElement(descriptor, 1, value.height);
      }

      compositeEncoder.endStructure(descriptor);
   }

   @Override
   public final Object deserialize(Decoder decoder) {
      SerialDescriptor descriptor = CanvasAspectRatioDto$$serializer.descriptor;
      CompositeDecoder compositeDecoder = decoder.beginStructure(descriptor);
      boolean reading = true;
      // Bit 0 marks width as read, bit 1 marks height; a structure holding only height ends with
      // seen = 2.
      int seen = 0;
      int width = 0;
      int height = 0;

      while(reading) {
         int index = compositeDecoder.decodeElementIndex(descriptor);
         switch(index) {
         // -1 means the decoder has no more elements, which ends the loop.
         case -1:
            reading = false;
            break;
         case 0:
            width = compositeDecoder.decodeIntElement(descriptor, 0);
            seen |= 1;
            break;
         case 1:
            height = compositeDecoder.decodeIntElement(descriptor, 1);
            seen |= 2;
            break;
         // Any index other than -1, 0 or 1 stops decoding here instead of reaching endStructure.
         default:
            TimeSource$Companion$$ExternalSyntheticLambda0.m(index);
            return null;
         }
      }

      compositeDecoder.endStructure(descriptor);
      // The mask tells the constructor which values came from input and which must default.
      return new CanvasAspectRatioDto(seen, width, height);
   }

   @Override
   public final KSerializer[] typeParametersSerializers() {
      // The class has no type parameters, so no serializers are needed for them.
      return EnumsKt.EMPTY_SERIALIZER_ARRAY;
   }
}
