/*
 * Re-invokes one of three composables with arguments captured at construction: NibiSectionHeader,
 * Empty or ContextMenuColumnBuilder, fixed by which constructor ran. Each constructor sets kind
 * and only the fields its target reads. invoke takes the composer from its first argument and
 * ignores the second. The stored changed value is used differently per branch: the header and the
 * menu builder receive it as their second flag word and send a constant 1 through
 * Updater.updateChangedFlags, while for Empty it gets bit 0 set and is updated.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.foundation.contextmenu.ContextMenuColors
import androidx.compose.foundation.contextmenu.ContextMenuColumnBuilder
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import app.pritanix.feature.widget.Empty

/**
 * Restarts [NibiSectionHeader], [Empty] or [ContextMenuColumnBuilder], chosen by [kind].
 */
internal class NibiComponentsLambda11 private constructor() : (Any?, Any?) -> Any? {
    /**
     * title and subtitle are left unset for kind 2, which never reads them.
     */
    private lateinit var title: String
    
    private var modifier: Modifier = Modifier
    
    private lateinit var subtitle: String
    
    /**
     * Flag word from the original call; how it is passed on depends on kind.
     */
    private var changed: Int = 0
    
    private var kind: Int = 0
    
    /**
     * Only the ContextMenuColumnBuilder constructor assigns this.
     */
    private lateinit var colors: ContextMenuColors
    
    /**
     * Menu content callback, assigned and read only for kind 2.
     */
    private lateinit var builder: (Any?) -> Unit
    
    /**
     * For [NibiSectionHeader].
     */
    internal constructor(
        title: String,
        modifier: Modifier,
        subtitle: String,
        unused: Int,
        changed: Int,
    ) : this() {
        this.kind = 0
        this.title = title
        this.modifier = modifier
        this.subtitle = subtitle
        this.changed = changed
    }
    
    /**
     * For [Empty].
     */
    internal constructor(
        title: String,
        subtitle: String,
        modifier: Modifier,
        changed: Int,
    ) : this() {
        this.kind = 1
        this.title = title
        this.subtitle = subtitle
        this.modifier = modifier
        this.changed = changed
    }
    
    /**
     * For [ContextMenuColumnBuilder].
     */
    internal constructor(
        modifier: Modifier,
        colors: ContextMenuColors,
        builder: (Any?) -> Unit,
        unused: Int,
        changed: Int,
    ) : this() {
        this.kind = 2
        this.modifier = modifier
        this.colors = colors
        this.builder = builder
        this.changed = changed
    }
    
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? = when (this.kind) {
        0 -> {
            val title: String = title
            val modifier: Modifier = modifier
            val subtitle: String = subtitle
            val `$composer`: GapComposer = p1 as GapComposer
            // A constant 1 is used here instead of the stored flags; the stored value goes in as
            // changed1 below.
            val `$changed`: Int = Updater.updateChangedFlags(1)
            NibiSectionHeader(
                title = title,
                modifier = modifier,
                subtitle = subtitle,
                composer = `$composer`,
                changed = `$changed`,
                changed1 = changed,
            )
            Unit
        }
        
        1 -> {
            val title: String = title
            val subtitle: String = subtitle
            val modifier: Modifier = modifier
            val `$composer`: GapComposer = p1 as GapComposer
            // Empty takes a single flag word, so the stored flags get bit 0 set here; for example,
            // 0b100 becomes 0b101.
            val `$changed`: Int = Updater.updateChangedFlags(changed or 1)
            // The stored subtitle is passed as Empty's body.
            Empty(
                title = title,
                body = subtitle,
                modifier = modifier,
                composer = `$composer`,
                changed = `$changed`,
            )
            Unit
        }
        
        else -> {
            val modifier: Modifier = modifier
            val colors: ContextMenuColors = colors
            val builder: (Any?) -> Unit = builder
            val `$composer`: GapComposer = p1 as GapComposer
            // As with the header, the stored flags travel as changed1, and only a constant 1 goes
            // through updateChangedFlags.
            val `$changed`: Int = Updater.updateChangedFlags(1)
            ContextMenuColumnBuilder(
                modifier = modifier,
                colors = colors,
                builder = builder,
                composer = `$composer`,
                changed = `$changed`,
                changed1 = changed,
            )
            Unit
        }
    }
}
