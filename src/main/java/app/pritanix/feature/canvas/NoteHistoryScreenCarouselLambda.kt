/*
 * Packs three small jobs behind one no-argument function object, and the classId byte set at
 * construction picks the job. With id 0 or 1 it launches a CarouselScrollCoroutine in the stored
 * CoroutineScope for the stored DefaultPagerState and index, passes the id on as the mode byte,
 * and returns true. Any other id reads the fields as a serial name, an EnumDescriptor and an entry
 * count, and returns an array of object descriptors built from them.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.pritanix.feature.canvas

import androidx.compose.foundation.pager.DefaultPagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.internal.EnumDescriptor
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

public class NoteHistoryScreenCarouselLambda : () -> Any? {
    /**
     * Enum form: classId is fixed at 2, so invoke takes the descriptor branch. i is the number of
     * entries to build and must not exceed the size of descriptor.names, or the indexing fails.
     */
    public constructor(i: Int, s: String, descriptor: EnumDescriptor) {
        classId = 2
        this.arg2 = i
        this.arg0 = s
        this.arg1 = descriptor
    }

    /**
     * Pager form: b picks the branch and has to be 0 or 1. Any other value sends these fields to
     * the descriptor branch, where the casts to String and EnumDescriptor fail.
     */
    public constructor(coroutineScope: CoroutineScope, defaultPagerState: DefaultPagerState, i: Int, b: Byte) {
        this.classId = b
        this.arg0 = coroutineScope
        this.arg1 = defaultPagerState
        this.arg2 = i
    }

    @OptIn(InternalSerializationApi::class)
    public override operator fun invoke(): Any? {
        when (classId.toInt()) {
            0 -> {
                val coroutineScope = arg0 as CoroutineScope
                val pagerState = arg1 as DefaultPagerState
                coroutineScope.launch(block = CarouselScrollCoroutine(pagerState, arg2, null, 0.toByte()))
            }
            1 -> {
                val coroutineScope = arg0 as CoroutineScope
                val pagerState = arg1 as DefaultPagerState
                coroutineScope.launch(block = CarouselScrollCoroutine(pagerState, arg2, null, 1.toByte()))
            }
            else -> {
                val s = arg0 as String
                val enumDescriptor: PluginGeneratedSerialDescriptor = arg1 as EnumDescriptor
                // One element descriptor per entry, named "<serialName>.<entryName>".
                val descriptors = arrayOfNulls<SerialDescriptor>(arg2)
                // With s = "Mode", names [A, B] and arg2 = 2, this builds descriptors named
                // "Mode.A" and "Mode.B". An arg2 of 0 yields an empty array.
                for (i in 0 until arg2) {
                    descriptors[i] = buildSerialDescriptor(
                        StringBuilder(s).append('.').append(enumDescriptor.names[i]).toString(),
                        StructureKind.OBJECT,
                    )
                }
                return descriptors
            }
        }
        // Both pager branches return true as soon as the coroutine is launched, without waiting
        // for it to finish.
        return true
    }

    @JvmField
    public val classId: Byte

    @JvmField
    public val arg2: Int

    @JvmField
    public val arg0: Any?

    @JvmField
    public val arg1: Any?
}
