/*
 * Renders one string in one of seventeen ways chosen by kind. Three branches draw a Text directly,
 * the last of them after passing the string through orUnnamed. The other fourteen hand the string
 * to single-text composables such as Helper, Notice, Banner or Badge. The Text branches (0, 2 and
 * any kind outside 0..15) read change flags from the second argument and may skip; the delegating
 * branches ignore it and always call their target with Updater.updateChangedFlags(1). The composer
 * is always the first argument.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.material3.LocalTypography
import androidx.compose.material3.Text
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.orUnnamed
import app.pritanix.feature.conversations.Helper
import app.pritanix.feature.conversations.Notice
import app.pritanix.feature.conversations.Title
import app.pritanix.feature.conversations.WidgetDrop
import app.pritanix.feature.invitations.Body
import app.pritanix.feature.invitations.InviteTitle
import app.pritanix.feature.invitations.InviterPicture
import app.pritanix.feature.invitations.SectionLabel
import app.pritanix.feature.widget.Banner
import app.pritanix.settings.Badge
import app.pritanix.settings.Quiet

/**
 * Composable content taking a single string, chosen by [kind]: plain text in one of a few
 * styles, or one of several single-text composables.
 */
internal class NibiComponentsLambda6 private constructor() : (Any?, Any?) -> Any? {
    private lateinit var text: String
    
    /**
     * Branch selector; values outside 0..15 fall to the orUnnamed branch.
     */
    private var kind: Int = 0
    
    /**
     * Stores the string and the branch number directly.
     */
    internal constructor(text: String, kind: Int) : this() {
        this.text = text
        this.kind = kind
    }
    
    /**
     * Gives the same result as the two-argument constructor.
     */
    internal constructor(text: String, unused: Int, kind: Int) : this() {
        this.text = text
        this.kind = kind
    }
    
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? = when (this.kind) {
        0 -> {
            val `$composer`: GapComposer = p1 as GapComposer
            val `$changed`: Int = p2 as Int
            // After masking with 0b11, the second shouldExecute argument is false only for 0b10:
            // for example, 2 or 6 give false, while 3 or 0 give true.
            if (`$composer`.shouldExecute(`$changed` and 1, `$changed` and 0b11 != 0b10)) {
                // The style comes from the bodyLarge of the current LocalTypography, read through
                // the composer, and is drawn in the secondary text colour. The fixed flag
                // 0b110000000 (384) replaces the caller's flags.
                Text(text = text, style = `$composer`.consume(LocalTypography).bodyLarge, color = NibiColors.TextSecondary, composer = `$composer`, changed = 0b110000000)
            } else {
                `$composer`.skipToGroupEnd()
            }
            Unit
        }
        
        1 -> {
            val text: String = text
            val `$composer`: GapComposer = p1 as GapComposer
            // A constant 1 is used, so the caller's flags in the second argument play no part in
            // this branch or in the other delegating ones.
            val `$changed`: Int = Updater.updateChangedFlags(1)
            Label(
                text = text,
                composer = `$composer`,
                changed = `$changed`,
            )
            Unit
        }
        
        2 -> {
            val `$composer`: GapComposer = p1 as GapComposer
            val `$changed`: Int = p2 as Int
            if (`$composer`.shouldExecute(`$changed` and 1, `$changed` and 0b11 != 0b10)) {
                // Default text style in the danger colour, with the same skip test as kind 0.
                Text(text = text, color = NibiColors.Danger, composer = `$composer`, changed = 0)
            } else {
                `$composer`.skipToGroupEnd()
            }
            Unit
        }
        
        3 -> {
            val text: String = text
            val `$composer`: GapComposer = p1 as GapComposer
            val `$changed`: Int = Updater.updateChangedFlags(1)
            // This is the conversations Helper; kind 10 calls the invitations Helper of the same
            // name.
            Helper(
                text = text,
                composer = `$composer`,
                changed = `$changed`,
            )
            Unit
        }
        
        4 -> {
            val text: String = text
            val `$composer`: GapComposer = p1 as GapComposer
            val `$changed`: Int = Updater.updateChangedFlags(1)
            // This is the conversations Title; kind 9 calls the invitations Title.
            Title(text = text, composer = `$composer`, changed = `$changed`)
            Unit
        }
        
        5 -> {
            val text: String = text
            val `$composer`: GapComposer = p1 as GapComposer
            val `$changed`: Int = Updater.updateChangedFlags(1)
            Notice(text = text, composer = `$composer`, changed = `$changed`)
            Unit
        }
        
        6 -> {
            val text: String = text
            val `$composer`: GapComposer = p1 as GapComposer
            val `$changed`: Int = Updater.updateChangedFlags(1)
            WidgetDrop(text = text, composer = `$composer`, changed = `$changed`)
            Unit
        }
        
        7 -> {
            val text: String = text
            val `$composer`: GapComposer = p1 as GapComposer
            val `$changed`: Int = Updater.updateChangedFlags(1)
            InviterPicture(text = text, composer = `$composer`, changed = `$changed`)
            Unit
        }
        
        8 -> {
            val text: String = text
            val `$composer`: GapComposer = p1 as GapComposer
            val `$changed`: Int = Updater.updateChangedFlags(1)
            Body(text = text, composer = `$composer`, changed = `$changed`)
            Unit
        }
        
        9 -> {
            val text: String = text
            val `$composer`: GapComposer = p1 as GapComposer
            val `$changed`: Int = Updater.updateChangedFlags(1)
            // Fully qualified to keep it apart from the conversations Title imported for kind 4.
            app.pritanix.feature.invitations.Title(text = text, composer = `$composer`, changed = `$changed`)
            Unit
        }
        
        10 -> {
            val text: String = text
            val `$composer`: GapComposer = p1 as GapComposer
            val `$changed`: Int = Updater.updateChangedFlags(1)
            // Fully qualified to keep it apart from the conversations Helper used by kind 3.
            app.pritanix.feature.invitations.Helper(text = text, composer = `$composer`, changed = `$changed`)
            Unit
        }
        
        11 -> {
            val text: String = text
            val `$composer`: GapComposer = p1 as GapComposer
            val `$changed`: Int = Updater.updateChangedFlags(1)
            InviteTitle(text = text, composer = `$composer`, changed = `$changed`)
            Unit
        }
        
        12 -> {
            val text: String = text
            val `$composer`: GapComposer = p1 as GapComposer
            val `$changed`: Int = Updater.updateChangedFlags(1)
            SectionLabel(text = text, composer = `$composer`, changed = `$changed`)
            Unit
        }
        
        13 -> {
            val text: String = text
            val `$composer`: GapComposer = p1 as GapComposer
            val `$changed`: Int = Updater.updateChangedFlags(1)
            // Kinds 13 to 15 go to the widget Banner and to the settings Badge and Quiet.
            Banner(text = text, composer = `$composer`, changed = `$changed`)
            Unit
        }
        
        14 -> {
            val text: String = text
            val `$composer`: GapComposer = p1 as GapComposer
            val `$changed`: Int = Updater.updateChangedFlags(1)
            Badge(text = text, composer = `$composer`, changed = `$changed`)
            Unit
        }
        
        15 -> {
            val text: String = text
            val `$composer`: GapComposer = p1 as GapComposer
            val `$changed`: Int = Updater.updateChangedFlags(1)
            Quiet(text = text, composer = `$composer`, changed = `$changed`)
            Unit
        }
        
        else -> {
            val `$composer`: GapComposer = p1 as GapComposer
            val `$changed`: Int = p2 as Int
            if (`$composer`.shouldExecute(`$changed` and 1, `$changed` and 0b11 != 0b10)) {
                // The string passes through orUnnamed, which also receives the composer, before it
                // is drawn.
                Text(text = text.orUnnamed(composer = `$composer`), composer = `$composer`, changed = 0)
            } else {
                `$composer`.skipToGroupEnd()
            }
            Unit
        }
    }
}
