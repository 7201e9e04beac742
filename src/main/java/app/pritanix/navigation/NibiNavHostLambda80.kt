/*
 * Acts on an entry's SavedStateHandle: case 0 clears showNewest, case 1 returns the handle, and
 * any other id clears openAddMenu.
 */
package app.pritanix.navigation

import androidx.navigation.NavBackStackEntry

class NibiNavHostLambda80(private val entry: NavBackStackEntry, private val classId: Byte) :
    Function0<Any?> {
    override fun invoke(): Any? = when (classId.toInt()) {
        0 -> entry.savedStateHandle.set("showNewest", false)
        1 -> entry.savedStateHandle
        else -> entry.savedStateHandle.set("openAddMenu", false)
    }
}
