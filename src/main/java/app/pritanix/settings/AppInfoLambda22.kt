/*
 * Runs one of several unrelated callbacks chosen by kind, casting arg0 and arg1 to whatever that
 * branch needs. Some branches serve HTTP/2 connections: they hand a new stream to the listener, or
 * merge peer settings and resize stream windows. Others build kotlinx.serialization descriptors or
 * alternative-name maps and return them, and the rest update view models, Compose states or
 * navigation. Kind 12 queues a fresh instance with kind 13, which reaches the else branch to pass
 * the merged settings to the listener. Branches that produce no value fall through to return Unit.
 */
package app.pritanix.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.buildSerialDescriptor
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import app.pritanix.core.ui.guide.GuideHost
import app.pritanix.domain.admin.AdminSummary
import app.pritanix.domain.admin.AnalyticsPlatform
import app.pritanix.domain.guide.Guide
import app.pritanix.navigation.NibiNavHostLambda1
import java.io.IOException
import java.util.ArrayList
import java.util.LinkedHashMap
import kotlin.collections.`AbstractMap$$ExternalSyntheticLambda0`
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.`SealedClassSerializer$$ExternalSyntheticLambda1`
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.internal.EnumDescriptor
import kotlinx.serialization.internal.EnumSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecodingException
import kotlinx.serialization.json.JsonNames
import kotlinx.serialization.json.internal.formatDecodingException
import kotlinx.serialization.json.internal.namingStrategy
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Http2Connection
import okhttp3.internal.http2.Http2Stream
import okhttp3.internal.http2.Settings
import okhttp3.internal.platform.Platform

// Several small callbacks share this class; [kind] selects which one runs.
class AppInfoLambda22(val arg0: Any, val arg1: Any, val kind: Byte) : () -> Any? {
    override fun invoke(): Any {
        when (kind.toInt()) {
            11 -> {
                val stream = arg1 as Http2Stream
                val connection = arg0 as Http2Connection
                // A failure thrown by the listener is logged and the stream is reset with
                // PROTOCOL_ERROR instead of escaping the callback. An IOException from that reset
                // is dropped.
                try {
                    connection.listener.onStream(stream)
                } catch (e: IOException) {
                    Platform.Companion.get().log(
                        4,
                        "Http2Connection.Listener failure for " + connection.connectionName, e
                    )
                    try {
                        stream.close(ErrorCode.PROTOCOL_ERROR, e)
                    } catch (ignored: IOException) {
                    }
                }
            }
            // Returns a MAP-kind descriptor named arg0 with no type parameters, whose contents are
            // declared by a builder block bound to the enum serializer in arg1.
            9 -> return buildSerialDescriptor(
                arg0 as String, StructureKind.MAP,
                *arrayOf<SerialDescriptor>(), `AbstractMap$$ExternalSyntheticLambda0`(arg1 as EnumSerializer<*>, 8)
            )
            12 -> {
                // Merges the peer's new settings and shifts every open stream's write window by the change.
                val reader = arg0 as Http2Connection.ReaderRunnable
                val settings = arg1 as Settings
                // The merged settings go into a Ref so the queued kind-13 callback reads the same
                // object that becomes peerSettings.
                val stubSettings = Ref.ObjectRef<Settings>()
                val readerConnection = reader.connection
                var delta: Long = 0
                var state: Array<Http2Stream>? = null
                // Locks are taken writer first, then connection. The stream snapshot and the new
                // peerSettings are made together under both locks, while the window changes below
                // run after both are released.
                synchronized(readerConnection.writer) {
                    synchronized(readerConnection) {
                        val previousPeerSettings = readerConnection.peerSettings
                        val newSettings = Settings()
                        // Bit i of set marks that slot i holds a value. Previous peer values are
                        // copied first and then overwritten by incoming ones, so a setting the
                        // peer omits keeps its old value.
                        for (i in 0..9) {
                            if ((previousPeerSettings.set and (1 shl i)) != 0) {
                                newSettings[i] = previousPeerSettings.values[i]
                            }
                        }
                        for (i in 0..9) {
                            if ((settings.set and (1 shl i)) != 0) {
                                newSettings[i] = settings.values[i]
                            }
                        }
                        stubSettings.element = newSettings
                        // For example, a previous initial window of 65535 and a new one of 131072
                        // give a delta of 65537, while lowering the window gives a negative delta.
                        val windowSizeDelta: Long =
                            newSettings.initialWindowSize.toLong() - previousPeerSettings.initialWindowSize
                        // Streams are snapshotted only when the window changed and some streams
                        // exist; otherwise state stays null and no stream is touched.
                        if (windowSizeDelta != 0L && readerConnection.streams.isNotEmpty()) {
                            state =  readerConnection.streams.values.toTypedArray()
                            delta = windowSizeDelta
                        } 
                        readerConnection.peerSettings =  stubSettings.element!!
                        @Suppress("UNCHECKED_CAST")
                        readerConnection.settingsListenerQueue.execute(
                            readerConnection.connectionName + " onSettings",
                            block = AppInfoLambda22(readerConnection, stubSettings, 13) as () -> Unit
                        )
                    }
                    // The acknowledgement is written while the writer lock is still held. If
                    // writing fails, the whole connection is closed with PROTOCOL_ERROR.
                    try {
                        readerConnection.writer.applyAndAckSettings(stubSettings.element)
                    } catch (e: IOException) {
                        readerConnection.close(
                            ErrorCode.PROTOCOL_ERROR,
                            ErrorCode.PROTOCOL_ERROR, e
                        )
                    }
                }
                if (state != null) {
                    val streams = state!!
                    for (stream in streams) {
                        // Each stream's write limit shifts by the same delta under that stream's
                        // own lock. Waiting writers are woken only when the window grew, since a
                        // shrink gives them no new room.
                        synchronized(stream) {
                            stream.writeBytesMaximum += delta
                            if (delta > 0L) {
                                (stream as java.lang.Object).notifyAll()
                            }
                        }
                    }
                }
            }
            7 -> return buildSerialDescriptor(
                arg0 as String, PolymorphicKind.SEALED,
                *arrayOf<SerialDescriptor>(), `SealedClassSerializer$$ExternalSyntheticLambda1`(arg1 as SealedClassSerializer<*>, 0)
            )
            8 -> {
                val serializer = arg0 as EnumSerializer<*>
                val serialName = arg1 as String
                // A descriptor already supplied to the serializer wins. Otherwise each enum
                // constant is added by its name as a non-optional element, so constants A and B
                // become elements 0 and 1.
                val overridden = serializer.overriddenDescriptor
                if (overridden != null) return overridden
                val values = serializer.values
                val descriptor = EnumDescriptor(serialName, values.size)
                for (value in values) {
                    descriptor.addElement(value.name, false)
                }
                return descriptor
            }
            10 -> {
                // Maps every alternative name from @JsonNames to its element index, rejecting duplicates.
                val descriptor = arg0 as SerialDescriptor
                val json = arg1 as Json
                val map = LinkedHashMap<String, Int>()
                descriptor.namingStrategy(json)
                for (index in 0 until descriptor.elementsCount) {
                    val jsonNames = ArrayList<JsonNames>()
                    for (annotation in descriptor.getElementAnnotations(index)) {
                        if (annotation is JsonNames) {
                            jsonNames.add(annotation)
                        }
                    }
                    // singleOrNull skips elements with no @JsonNames and also those carrying more
                    // than one, so only an element with exactly one such annotation contributes
                    // names.
                    val names = jsonNames.singleOrNull() ?: continue
                    for (name in names.names) {
                        val entity = if (descriptor.kind == SerialKind.ENUM) "enum value" else "property"
                        // A name seen before aborts with a decoding error at position -1, whether
                        // it came from another element or earlier in the same element's list. For
                        // example, elements 0 and 2 both listing 'id' throws an error naming both
                        // elements.
                        if (map.containsKey(name)) {
                            val message = "The suggested name '" + name + "' for " + entity + " " +
                                descriptor.getElementName(index) + " is already one of the names for " +
                                entity + " " + descriptor.getElementName(map.getValue(name)) + " in " + descriptor
                            throw JsonDecodingException(formatDecodingException(-1, message, null, null, null))
                        }
                        map[name] = index
                    }
                }
                // Returns the insertion-ordered map, or an empty map when no element has
                // alternative names.
                return if (map.isEmpty()) emptyMap<String, Int>() else map
            }
            1 -> {
                val navController = arg0 as NavHostController
                val conversationId = arg1 as String
                // Navigates to the note route for the conversation id, with options set by the
                // builder passed alongside.
                navController.navigate("note/" + conversationId + "", NibiNavHostLambda1(2))
            }
            5 -> {
                val key = arg1 as Guide
                (arg0 as GuideHost).replay(key)
            }
            6 -> {
                val viewModel = arg0 as SettingsViewModel
                val edit = arg1 as MutableState<Any?>
                // The edit state is cleared first; a save starts only if none is already running.
                edit.value = false
                val current = viewModel._uiState.value
                if (!current.savingAvatar) {
                    // The compare-and-set loop rereads the state on each retry, so a concurrent
                    // change to other fields is kept, not overwritten.
                    while (true) {
                        val value = viewModel._uiState.value
                        if (viewModel._uiState.compareAndSet(value, value.copy(savingAvatar = true))) break
                    }
                    viewModel.viewModelScope.launch(block = SettingsViewModelLambda2(viewModel, null, 3))
                }
            }
            2 -> {
                val viewModel = arg0 as AdminAnalyticsViewModel
                val newPlatform = arg1 as AnalyticsPlatform
                val current = viewModel._analytics.value
                // Picking the platform already shown does nothing. Otherwise the platform is
                // stored the same retrying way and analytics reload.
                if (newPlatform != current.platform) {
                    while (true) {
                        val value = viewModel._analytics.value
                        if (viewModel._analytics.compareAndSet(value, value.copy(platform = newPlatform))) break
                    }
                    viewModel.loadAnalytics()
                }
            }
            3 -> {
                val tab = arg0 as AdminTab
                val selectedTab = arg1 as MutableState<Any?>
                selectedTab.value = tab
            }
            0 -> {
                val onConfirm = arg0 as (Licence) -> Unit
                val licence = arg1 as Licence
                onConfirm(licence)
            }
            4 -> {
                val summary = arg1 as AdminSummary
                (arg0 as (Boolean) -> Unit)(!summary.earlyAdopterOn)
            }
            else -> {
                // Reached with kind 13 from the settings branch and with any unlisted kind. It
                // unwraps the Ref and hands the merged settings to the listener.
                val connection = arg0 as Http2Connection
                val settings = (arg1 as Ref.ObjectRef<*>).element as Settings
                connection.listener.onSettings(connection, settings)
            }
        }
        return Unit
    }
}
