/*
 * Composes a full-size Column holding one clickable Row per NibiOverlayRow in rows, followed by
 * the paper row for the captured NewNoteChoice. Each overlay Row carries weight 1 with fill, so
 * the rows split the column height equally once PaperRow, which has no weight, takes its own
 * height. Inside a row, an icon disc of iconSize, a 12dp gap, a weighted text column with a title
 * and optional helper, and an optional trailing slot are laid out in that order. Every node is
 * opened with startReusableNode and closed with end(true), nested inside its parent.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.`ClickableKt$$ExternalSyntheticOutline0`
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.draw.clip
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiIconsKt
import app.pritanix.core.ui.nibi.NibiOverlayRow

// Column of overlay rows followed by the paper row.
class NewNoteScreenKtExternalSyntheticLambda33(
    val rows: List<*>,
    val choice: NewNoteChoice,
    val iconSize: Float,
    val typography: Typography
) : Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as GapComposer
        val changed = p2 as Int
        val horizontal = Alignment.Start
        val top = Arrangement.Top
        // The whole column is skipped when the low two flag bits equal 2 and the composer allows
        // skipping.
        if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
            val modifier = Modifier.fillMaxSize(1.0f)
            val measurePolicy = ColumnKt.columnMeasurePolicy(top, horizontal, composer, 0)
            val keyHash = composer.compositeKeyHashCode.hashCode()
            val locals = composer.currentCompositionLocalScope()
            val materialized = ZIndexModifierKt.materializeModifier(composer, modifier)
            // The column node is created on first composition and reused afterwards. It stays open
            // until end(true) after PaperRow.
            composer.startReusableNode()
            val inserting = composer.inserting
            val nodeConstructor = LayoutNode.Constructor
            if (inserting) {
                composer.createNode(nodeConstructor)
            } else {
                composer.useNode()
            }
            val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
            Updater.set_impl(composer, measurePolicy, setMeasurePolicy)
            val setLocals = ComposeUiNode.SetResolvedCompositionLocals
            Updater.set_impl(composer, locals, setLocals)
            val setKeyHash = ComposeUiNode.SetCompositeKeyHash
            `ClickableKt$$ExternalSyntheticOutline0`.m(keyHash, composer, setKeyHash, composer)
            val setModifier = ComposeUiNode.SetModifier
            Updater.set_impl(composer, materialized, setModifier)
            // A replace group wraps the loop so a different number of rows replaces this block as
            // a whole. It is closed by end(false) after the loop.
            composer.startReplaceGroup(295929687)
            for (item in rows) {
                val row = item as NibiOverlayRow
                // Modifier order matters here. clip comes before clickable so the click feedback
                // is bounded by the 12dp rounded corners, and padding comes after clickable so the
                // padded area still responds to clicks.
                val rowModifier = LayoutWeightElement(1.0f, true).fillMaxWidth(1.0f)
                    .clip(RoundedCornerShape(12.dp))
                    .clickable(role = Role.Button, onClick = row.onClick)
                    .padding(vertical = 8.dp)
                val vertical = Alignment.CenterVertically
                // This is the Row node for one overlay entry, placing its children left to right
                // and centred vertically.
                val rowPolicy = RowKt.rowMeasurePolicy(Arrangement.Start, vertical, composer, 48)
                val rowKeyHash = composer.compositeKeyHashCode.hashCode()
                val rowLocals = composer.currentCompositionLocalScope()
                val rowMaterialized = ZIndexModifierKt.materializeModifier(composer, rowModifier)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(nodeConstructor)
                } else {
                    composer.useNode()
                }
                Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
                Updater.set_impl(composer, rowLocals, setLocals)
                `ClickableKt$$ExternalSyntheticOutline0`.m(rowKeyHash, composer, setKeyHash, composer)
                Updater.set_impl(composer, rowMaterialized, setModifier)
                val icon = row.icon
                val size = iconSize
                // The icon disc receives iconSize, and the same value is later passed to the
                // trailing slot as Dp.
                NibiIconsKt.NibiIconDisc_eRoqXDI(icon, null, size, 0L, 0L, null, composer, 0, 58)
                OffsetKt.Spacer(composer, Modifier.width(12.dp))
                // Weight 1 with fill gives the text column all the width left after the icon, the
                // gap and the trailing content, which pushes the trailing content to the row's
                // end.
                val textModifier = LayoutWeightElement(1.0f, true)
                val textPolicy = ColumnKt.columnMeasurePolicy(top, horizontal, composer, 0)
                val textKeyHash = composer.compositeKeyHashCode.hashCode()
                val textLocals = composer.currentCompositionLocalScope()
                val textMaterialized = ZIndexModifierKt.materializeModifier(composer, textModifier)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(nodeConstructor)
                } else {
                    composer.useNode()
                }
                Updater.set_impl(composer, textPolicy, setMeasurePolicy)
                Updater.set_impl(composer, textLocals, setLocals)
                `ClickableKt$$ExternalSyntheticOutline0`.m(textKeyHash, composer, setKeyHash, composer)
                Updater.set_impl(composer, textMaterialized, setModifier)
                val title = row.title
                val titleMedium = typography.titleMedium
                // The title uses NibiColors.TextPrimary and titleMedium from the captured
                // typography.
                TextKt.Text_Nvy7gAk(title, null, NibiColors.TextPrimary, 0L, null, 0L, null, 0L, 2, false, 1, 0,
                    titleMedium, composer, 0, 24960, 110586)
                val helper = row.helper
                // Separate group keys for an absent and a present helper let the composer tell the
                // two shapes apart rather than reuse slots across them. An absent helper emits an
                // empty group.
                if (helper == null) {
                    composer.startReplaceGroup(-55602149)
                    composer.end(false)
                } else {
                    composer.startReplaceGroup(-55602148)
                    val bodyMedium = typography.bodyMedium
                    TextKt.Text_Nvy7gAk(helper, null, NibiColors.TextSecondary, 0L, null, 0L, null, 0L, 2, false, 1, 0,
                        bodyMedium, composer, 0, 24960, 110586)
                    composer.end(false)
                }
                // Closes the text column node.
                composer.end(true)
                val trailing = row.trailing
                // The optional trailing content uses the same keyed-group pattern, and when
                // present it gets its own 12dp gap in front.
                if (trailing == null) {
                    composer.startReplaceGroup(563295983)
                    composer.end(false)
                } else {
                    composer.startReplaceGroup(563295984)
                    OffsetKt.Spacer(composer, Modifier.width(12.dp))
                    // The trailing content is called with the icon size wrapped as Dp and with
                    // zero change flags.
                    trailing.invoke(Dp(size), composer, 0)
                    composer.end(false)
                }
                // Closes this row's node.
                composer.end(true)
            }
            composer.end(false)
            // PaperRow is added inside the column after all overlay rows, so it comes last.
            MaskEdge.PaperRow(choice, composer, 0)
            // Closes the column node.
            composer.end(true)
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
