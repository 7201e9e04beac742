/*
 * Provides composable row content for one of two layouts fixed at construction: kind 0 draws a
 * Text label, and kind 1 hands the same label, icon, enabled state and colour to ButtonContent.
 * Each constructor fills only the fields its layout reads and sets kind. invoke switches on kind,
 * reads the composer from its second argument and the change flags from its third, and returns
 * Unit.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.material3.Text
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle

/**
 * Row content chosen by [kind]: a text label dimmed while disabled, or [ButtonContent].
 */
internal class NibiComponentsLambda0 private constructor() : (Any?, Any?, Any?) -> Any? {
    private lateinit var text: String
    
    private var enabled: Boolean = false
    
    private var color: Color = Color.Unspecified
    
    /**
     * Icon for ButtonContent; it stays null for the label layout and may also be passed as null.
     */
    private var vector: ImageVector? = null
    
    /**
     * Only the label constructor assigns this, and the ButtonContent branch never reads it.
     */
    private lateinit var style: TextStyle
    
    /**
     * Branch selector in invoke: 0 picks the Text label and any other value picks ButtonContent.
     */
    private var kind: Int = 0
    
    /**
     * Draws [text] in [style]; the colour is faded while not [enabled].
     */
    internal constructor(
        enabled: Boolean,
        color: Color,
        text: String,
        style: TextStyle,
    ) : this() {
        this.kind = 0
        this.enabled = enabled
        this.color = color
        this.text = text
        this.style = style
    }
    
    /**
     * Draws [ButtonContent] with the given label and icon.
     */
    internal constructor(
        text: String,
        vector: ImageVector?,
        enabled: Boolean,
        color: Color,
    ) : this() {
        this.kind = 1
        this.text = text
        this.vector = vector
        this.enabled = enabled
        this.color = color
    }
    
    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
    ): Any? = when (this.kind) {
        0 -> {
            val `$composer`: GapComposer = p2 as GapComposer
            val `$changed`: Int = p3 as Int
            // The second argument to shouldExecute is false only when the flags masked with
            // 0b10001 equal 0b10000, for example 16 or 48; 17 or 0 give true. When execution is
            // declined, skipToGroupEnd keeps the earlier output.
            if (`$composer`.shouldExecute(`$changed` and 1, `$changed` and 0b10001 != 0b10000)) {
                Text(
                    text = text,
                    style = style,
                    color = if (enabled) {
                        color
                    } else {
                        // The alpha is replaced, not scaled: an opaque colour and one at alpha 0.5
                        // both end up at 0.4.
                        color.copy(alpha = 0.4f)
                    },
                    composer = `$composer`,
                    changed = 0,
                )
            } else {
                `$composer`.skipToGroupEnd()
            }
            Unit
        }
        
        else -> {
            val `$composer`: GapComposer = p2 as GapComposer
            val `$changed`: Int = p3 as Int
            // Same skip test as the label branch.
            if (`$composer`.shouldExecute(`$changed` and 1, `$changed` and 0b10001 != 0b10000)) {
                ButtonContent(
                    text = text,
                    icon = vector,
                    enabled = enabled,
                    color = color,
                    composer = `$composer`,
                    changed = 0,
                )
            } else {
                `$composer`.skipToGroupEnd()
            }
            Unit
        }
    }
}
