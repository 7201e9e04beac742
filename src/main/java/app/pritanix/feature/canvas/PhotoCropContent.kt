/*
 * Supplies the body of the crop screen's box as a composable lambda. It passes three tool groups
 * and 0.0f to CutAlign.SideTools__jt2gSs: the first gets the label, back action and frame flags;
 * the second gets the translation, rotation and frame-width states; the third gets the crop and
 * frame actions. framed and hasFrame go to all three groups, so the groups share one framed state.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableFloatState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.internal.rememberComposableLambda

import app.pritanix.domain.photo.PhotoCrop
import app.pritanix.settings.AdminScreenLambda15
import app.pritanix.settings.ArtistScreenLambda9

/**
 * Box content of the crop screen: lays out its three tool groups with [CutAlign.SideTools__jt2gSs].
 */
class PhotoCropContent(
    private val label: String,
    private val back: () -> Unit,
    private val hasFrame: Boolean,
    private val framed: MutableState<Boolean>,
    private val frameLabel: String,
    private val translationX: ParcelableSnapshotMutableFloatState,
    private val translationY: ParcelableSnapshotMutableFloatState,
    private val degrees: ParcelableSnapshotMutableIntState,
    private val frameWidth: MutableState<*>,
    private val applyImmediately: (PhotoCrop) -> Unit,
    private val current: PhotoCrop,
    private val frameEnabled: Boolean,
    private val applyFrame: () -> Unit,
) : (BoxScope, GapComposer, Int) -> Unit {

    override fun invoke(scope: BoxScope, composer: GapComposer, changed: Int) {
        // Standard skip check: the body runs only when the changed flags or the composer require
        // it, otherwise the previous output is kept.
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            // Each group is wrapped in rememberComposableLambda, so the same lambda object is
            // reused across recompositions while only its captured values are updated.
            CutAlign.SideTools__jt2gSs(
                rememberComposableLambda(
                    476103679,
                    ArtistScreenLambda9(label, back, hasFrame, framed, 1.toByte()),
                    composer,
                ),
                rememberComposableLambda(
                    1262454336,
                    AdminScreenLambda15(hasFrame, frameLabel, translationX, translationY, degrees, framed, frameWidth),
                    composer,
                ),
                rememberComposableLambda(
                    2048804993,
                    PhotoCropFrameTools(hasFrame, applyImmediately, current, frameEnabled, applyFrame, framed),
                    composer,
                ),
                0.0f,
                composer,
                438,
            )
        } else {
            // Skipping the whole group keeps the slot table in step when the body does not run.
            composer.skipToGroupEnd()
        }
    }
}
