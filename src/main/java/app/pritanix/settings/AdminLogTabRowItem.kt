/*
 * Draws the audit log row for a lazy list index by looking up that entry in the captured list and
 * passing it to LogRow.
 */
package app.pritanix.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.GapComposer
import app.pritanix.domain.admin.AuditEntry

internal class AdminLogTabRowItem(
    private val items: List<AuditEntry>,
) : Function4<LazyItemScope, Int, GapComposer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: GapComposer,
        changed: Int,
    ) {
        // index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val entry = this.items[index]
        LogRow(entry = entry, composer = composer, changed = 0)
    }
}
