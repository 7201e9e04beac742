/*
 * Plays UI feedback cues as sound through a SoundPool and as vibration, with the work done on one
 * dedicated handler thread. The constructor starts that thread, queues the loading of each listed
 * sound, and copies the latest feedback settings from a preferences flow into a volatile field.
 * play() posts a job that applies the gate's cooldown and haptic spacing, scales the cue by the
 * settings, plays the sound if it has loaded, and builds a vibration effect that suits the API
 * level. stop() fades out and stops the cue's last stream. The gate, loaded, soundIds and streams
 * are only touched on the handler thread.
 */
package app.pritanix.core.feedback

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.os.VibrationAttributes
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.Settings
import app.pritanix.data.preferences.FeedbackPreferencesStore
import app.pritanix.domain.feedback.Cue
import app.pritanix.domain.feedback.Feedback
import app.pritanix.domain.feedback.FeedbackGate
import app.pritanix.domain.feedback.FeedbackSettings
import app.pritanix.domain.feedback.HapticTap
import app.pritanix.domain.feedback.Playback
import app.pritanix.staging.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AndroidFeedback @Inject constructor(
    @ApplicationContext private val context: Context,
    store: FeedbackPreferencesStore,
) : Feedback {

    /**
     * Holds last-play times and the random source; it is used only inside posted handler jobs, so
     * it needs no locking.
     */
    private val gate = FeedbackGate()

    /**
     * Volatile because the collector writes it on Dispatchers.Default while handler jobs read it;
     * each play job copies it once, so a cue sees one settings snapshot.
     */
    @Volatile private var settings = FeedbackSettings()

    /** Audio and vibrator work runs on its own thread. */
    private val handler: Handler

    private val audio: AudioManager?
    private val vibrator: Vibrator?
    private val pool: SoundPool

    /**
     * SoundPool sample ids whose load reported status 0; a sound that is still loading or failed
     * to load is skipped, not played.
     */
    private val loaded = LinkedHashSet<Int>()
    private val soundIds = LinkedHashMap<String, Int>()

    /** Last stream started per cue, with its gain, for stop(). */
    private val streams = LinkedHashMap<Cue, Pair<Int, Float>>()

    init {
        // A looper thread makes every posted job run in posting order on one thread.
        val thread = HandlerThread("feedback")
        thread.start()
        handler = Handler(thread.looper)

        audio = context.getSystemService(AudioManager::class.java)
        vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.getSystemService(VibratorManager::class.java)?.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Vibrator::class.java)
        }

        // Up to six streams can sound at once across all cues.
        pool = SoundPool.Builder()
            .setMaxStreams(6)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build(),
            )
            .build()

        // The scope is never cancelled, so the collection runs for the life of this singleton.
        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            store.settings.collect { settings = it }
        }

        // The listener posts to the handler, so loaded is only changed on that thread.
        pool.setOnLoadCompleteListener { _, id, status ->
            if (status == 0) handler.post { loaded.add(id) }
        }
        // Because this job is queued before any play job, soundIds is filled before a later play
        // looks names up.
        handler.post {
            for ((name, resId) in SOUND_FILES) soundIds[name] = pool.load(context, resId, 1)
        }
    }

    override fun play(cue: Cue) {
        // The time is taken at the call, so the cooldown compares call times and not the time the
        // queued job runs.
        val now = SystemClock.uptimeMillis()
        handler.post {
            val current = settings
            val lastPlayed = gate.lastPlayed
            val lastHaptic = gate.lastHaptic
            // Stays silent unless the cue passes its cooldown and has a sound or taps left after
            // settings.
            var playback = FeedbackGate.SILENT
            val kind = cue.kind
            val vibrationStrength = current.vibrationStrength
            val volume = current.volume

            // Cooldown and haptic spacing gate the cue; what passes is scaled by the user's settings.
            val lastPlay = lastPlayed[cue]
            // With a cooldown of 100 ms, a last play at 1000 and now at 1080, the gap is 80, so
            // the cue is dropped.
            if (lastPlay == null || now - lastPlay >= cue.cooldownMillis) {
                val sound = if (volume > 0f) {
                    // Ordinal 0 is gated by canvasSounds and 1 by appSounds.
                    val soundsOn = when (kind.ordinal) {
                        0 -> current.canvasSounds
                        1 -> current.appSounds
                        else -> throw NoWhenBranchMatchedException()
                    }
                    if (soundsOn) cue.sound else null
                } else {
                    null
                }
                val lastTap = lastHaptic[cue.haptic]
                // Spacing is keyed by the haptic pattern, so cues that share a pattern also share
                // its spacing.
                val hapticDue = lastTap == null || now - lastTap >= cue.hapticSpacingMillis
                // Each tap's intensity is scaled by the strength and clamped; 0.8 at strength 0.5
                // gives 0.4.
                val scaledTaps = if (current.vibration && hapticDue && vibrationStrength > 0f) {
                    cue.haptic.taps.map { tap ->
                        HapticTap((tap.intensity * vibrationStrength).coerceIn(0f, 1f), tap.sharpness, tap.delayMillis)
                    }
                } else {
                    emptyList()
                }
                if (sound != null || scaledTaps.isNotEmpty()) {
                    // Times are only recorded when something will play, so a silenced cue does not
                    // start a cooldown.
                    lastPlayed[cue] = now
                    if (scaledTaps.isNotEmpty()) lastHaptic[cue.haptic] = now
                    val pitchVariation = cue.pitchVariation
                    // With variation 0.1 and a random value of 0.75, the pitch is (1.5 − 1) × 0.1
                    // + 1 = 1.05, within 0.9 to 1.1.
                    val pitch = if (pitchVariation > 0f) {
                        (gate.random.nextFloat() * 2f - 1f) * pitchVariation + 1f
                    } else {
                        1f
                    }
                    // The gain is the clamped volume times the cue kind's level.
                    playback = Playback(sound, volume.coerceIn(0f, 1f) * kind.level, pitch, scaledTaps)
                }
            }

            playback.sound?.let { name ->
                val gain = playback.gain
                val rate = playback.rate
                // Sounds play only while the ringer is in normal mode; haptics still fire.
                if (audio?.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                    // Names that are unknown or not yet loaded play nothing.
                    soundIds[name]
                        ?.takeIf { id -> id in loaded }
                        ?.let { id ->
                            val stream = pool.play(id, gain, gain, 1, 0, rate.coerceIn(0.5f, 2f))
                            if (stream != 0) streams[cue] = stream to gain
                        }
                }
            }
            if (playback.taps.isEmpty()) return@post

            val taps = playback.taps
            val vib = vibrator?.takeIf { it.hasVibrator() } ?: return@post
            // A composition is used on R and later when both primitives are supported, a
            // predefined effect on Q and later, an amplitude waveform otherwise, and no vibration
            // without amplitude control.
            val effect = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                    vib.areAllPrimitivesSupported(*PRIMITIVES) -> VibrationEffect.startComposition()
                    .apply {
                        // Tap delays are offsets from the start, while addPrimitive takes the gap
                        // since the previous tap: taps at 40 and 100 give delays of 40 and 60.
                        var at = 0
                        for (tap in taps) {
                            addPrimitive(
                                if (tap.sharpness >= 0.7f) VibrationEffect.Composition.PRIMITIVE_CLICK
                                else VibrationEffect.Composition.PRIMITIVE_TICK,
                                tap.intensity,
                                tap.delayMillis - at,
                            )
                            at = tap.delayMillis
                        }
                    }
                    .compose()
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> VibrationEffect.createPredefined(
                    when {
                        taps.size > 1 -> VibrationEffect.EFFECT_DOUBLE_CLICK
                        // A single tap is a click when it is sharp or at least 0.35 intense, and a
                        // tick otherwise.
                        taps[0].sharpness >= 0.7f || taps[0].intensity >= 0.35f -> VibrationEffect.EFFECT_CLICK
                        else -> VibrationEffect.EFFECT_TICK
                    },
                )
                vib.hasAmplitudeControl() -> {
                    val timings = ArrayList<Long>()
                    val amplitudes = ArrayList<Int>()
                    // Each tap becomes an off gap then a 12 ms pulse: taps at 0 and 50 give
                    // timings [0, 12, 38, 12] and amplitudes [0, a, 0, b].
                    var at = 0
                    for (tap in taps) {
                        timings.add((tap.delayMillis - at).toLong())
                        amplitudes.add(0)
                        timings.add(12L)
                        // An intensity of 0.4 maps to amplitude 102, kept at 1 or above so the
                        // pulse is not silent.
                        amplitudes.add((tap.intensity * 255f).toInt().coerceIn(1, 255))
                        at = tap.delayMillis + 12
                    }
                    VibrationEffect.createWaveform(timings.toLongArray(), amplitudes.toIntArray(), -1)
                }
                else -> null
            } ?: return@post

            // On Android 13 and later, touch usage lets the system apply its own touch-feedback
            // setting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                vib.vibrate(effect, VibrationAttributes.createForUsage(VibrationAttributes.USAGE_TOUCH))
            } else {
                // Below Android 13, honour the system touch-feedback setting.
                val enabled = Settings.System.getInt(
                    context.contentResolver,
                    Settings.System.HAPTIC_FEEDBACK_ENABLED,
                    1,
                ) != 0
                if (enabled) {
                    @Suppress("DEPRECATION")
                    vib.vibrate(effect, AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build())
                }
            }
        }
    }

    override fun stop(cue: Cue) {
        handler.post {
            // The entry is removed, so a second stop for the same cue does nothing.
            val (stream, gain) = streams.remove(cue) ?: return@post
            // Fade the stream out over four steps, stopping it on the last one.
            for (step in 1..4) {
                handler.postDelayed({
                    // With a gain of 0.8, the level is set to 0.6, 0.4 and 0.2 at 16, 32 and 48
                    // ms, and the stream stops at 64 ms.
                    val level = gain * (1f - step / 4f)
                    if (step == 4) pool.stop(stream) else pool.setVolume(stream, level, level)
                }, 16L * step)
            }
        }
    }

    private companion object {
        /**
         * Both primitives must be supported before the composition path is taken.
         */
        val PRIMITIVES = intArrayOf(
            VibrationEffect.Composition.PRIMITIVE_CLICK,
            VibrationEffect.Composition.PRIMITIVE_TICK,
        )

        /** Asset stem -> raw resource. Only these names may be played. */
        val SOUND_FILES = mapOf(
            "sfx_post_sent" to R.raw.sfx_post_sent,
            "sfx_comment_sent" to R.raw.sfx_comment_sent,
            "sfx_arrival" to R.raw.sfx_arrival,
            "sfx_live_join" to R.raw.sfx_live_join,
            "sfx_live_leave" to R.raw.sfx_live_leave,
            "sfx_streak_repaired" to R.raw.sfx_streak_repaired,
            "sfx_partner_accepted" to R.raw.sfx_partner_accepted,
            "fill_spread" to R.raw.fill_spread,
            "stroke_delete_pop" to R.raw.stroke_delete_pop,
            "canvas_insert" to R.raw.canvas_insert,
            "canvas_focus" to R.raw.canvas_focus,
            "undo_soft" to R.raw.undo_soft,
            "redo_soft" to R.raw.redo_soft,
            "tool_switch" to R.raw.tool_switch,
            "colour_switch" to R.raw.colour_switch,
            "fan_open" to R.raw.fan_open,
            "fan_close" to R.raw.fan_close,
            "dice_roll" to R.raw.dice_roll,
            "item_delete" to R.raw.item_delete,
            "clear_buildup" to R.raw.clear_buildup,
            "clear_pop" to R.raw.clear_pop,
        )
    }
}
