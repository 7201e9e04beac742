/*
 * Re-invokes NibiWordmark (kind 0), Box (kind 1) or StepFooter (any other kind) with a stored
 * modifier or content and a flag word, taking the composer from the first argument. The first
 * constructor serves kinds 0 and 1, and the second always sets kind 2.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier
import app.pritanix.feature.conversations.StepFooter

/**
 * Restarts [NibiWordmark], [Box] or [StepFooter], chosen by [kind].
 */
internal class NibiComponentsLambda8 private constructor() : (Any?, Any?) -> Any? {
    /**
     * Change flags for kinds 0 and 1; for StepFooter it is passed as that composable's own flags
     * argument instead.
     */
    private var flags: Int = 0
    
    /**
     * Left unset for kind 2, which does not read it.
     */
    private lateinit var modifier: Modifier
    
    private var kind: Int = 0
    
    /**
     * Only the StepFooter constructor sets this. The first constructor must be given kind 0 or 1,
     * because any other kind reaches the StepFooter branch, and reading this unset field there
     * throws.
     */
    private lateinit var content: ComposableLambdaImpl
    
    /**
     * For [NibiWordmark] (kind 0) or [Box] (kind 1).
     */
    internal constructor(modifier: Modifier, flags: Int, kind: Int) : this() {
        this.kind = kind
        this.modifier = modifier
        this.flags = flags
    }
    
    /**
     * For [StepFooter].
     */
    internal constructor(flags: Int, content: ComposableLambdaImpl, unused: Int) : this() {
        this.kind = 2
        this.flags = flags
        this.content = content
    }
    
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? = when (this.kind) {
        0 -> {
            val `$composer`: GapComposer = p1 as GapComposer
            // Bit 0 is set before Updater.updateChangedFlags; for example, flags of 0 become 1.
            val `$changed`: Int = Updater.updateChangedFlags(flags or 1)
            NibiWordmark(modifier = modifier, composer = `$composer`, changed = `$changed`)
            Unit
        }
        
        1 -> {
            val `$composer`: GapComposer = p1 as GapComposer
            val `$changed`: Int = Updater.updateChangedFlags(flags or 1)
            Box(modifier = modifier, composer = `$composer`, changed = `$changed`)
            Unit
        }
        
        else -> {
            val `$composer`: GapComposer = p1 as GapComposer
            // StepFooter gets the fixed word 0b110111 (55) as its change flags, independent of the
            // stored flags.
            val `$changed`: Int = Updater.updateChangedFlags(0b110111)
            StepFooter(flags = flags, content = content, composer = `$composer`, changed = `$changed`)
            Unit
        }
    }
}
