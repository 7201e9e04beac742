/*
 * Holds five unrelated four-argument callbacks in one class. The classId chooses which body runs,
 * and captured is cast to whatever object that body needs. The bodies forward four values to
 * another function, run composable item content for lazy lists and grids, and start a selection
 * from a pointer position. The other two resolve a typeface and build a SQLite cursor with bound
 * arguments. Every argument is cast, so a mismatched call fails with ClassCastException.
 */
package app.pritanix.feature.conversations

import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQuery
import android.graphics.Typeface
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.foundation.lazy.grid.LazyGridItemScopeImpl
import androidx.compose.foundation.text.input.internal.coerceIn_3MmeM6k
import androidx.compose.foundation.text.selection.`SelectionAdjustment$Companion$$ExternalSyntheticLambda0`
import androidx.compose.foundation.text.selection.SelectionManager
import androidx.compose.foundation.text.selection.containsInclusive_Uv8p0NA
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.text.AndroidParagraphIntrinsics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontFamilyResolverImpl
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontSynthesis
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.TypefaceResult
import androidx.core.util.AtomicFile
import androidx.lifecycle.WeakReference
import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.framework.FrameworkSQLiteProgram
import androidx.sqlite.driver.SupportSQLiteStatement
import kotlin.jvm.functions.Function3
import kotlin.jvm.functions.Function4

/** Several four-argument lambdas sharing one class; [classId] picks the body. */
class HomeScreenLambda25(
    private val captured: Any?,
    private val classId: Byte,
) : Function4<Any?, Any?, Any?, Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        // Any classId other than 0 to 4 falls through to the SQLite branch, so an out-of-range id
        // casts captured as WeakReference.
        when (classId.toInt()) {
            0 -> {
                val target = captured as Function4<Any?, Any?, Any?, Any?, Any?>
                val text = p1 as String
                val first = p2 as Int
                val second = p3 as Int
                val third = p4 as Int
                // The target's own result is dropped and this branch always returns Unit.
                target.invoke(text, first, second, third)
                return Unit
            }
            1 -> {
                val content = captured as Function3<Any?, Any?, Any?, Any?>
                val itemScope = p1 as LazyItemScopeImpl
                p2 as Int
                val composer = p3 as GapComposer
                var changed = p4 as Int
                // When the bits under mask 6 are clear, the composer is asked about itemScope and
                // records 4 if it changed or 2 if not; e.g. changed 0 with an unchanged scope
                // becomes 2.
                if ((changed and 6) == 0) {
                    changed = changed or (if (!composer.changed(itemScope)) 2 else 4)
                }
                // A masked value of 130, e.g. changed 0x82, makes the second argument false. The
                // content receives only the bits under 0xe, so 0x86 becomes 6.
                if (composer.shouldExecute(changed and 1, (changed and 0x83) != 130)) {
                    content.invoke(itemScope, composer, changed and 0xe)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            // Same flow as branch 1, for lazy grid items backed by a ComposableLambdaImpl.
            2 -> {
                val content = captured as ComposableLambdaImpl
                val itemScope = p1 as LazyGridItemScopeImpl
                p2 as Int
                val composer = p3 as GapComposer
                var changed = p4 as Int
                if ((changed and 6) == 0) {
                    changed = changed or (if (!composer.changed(itemScope)) 2 else 4)
                }
                if (composer.shouldExecute(changed and 1, (changed and 0x83) != 130)) {
                    content.invoke(itemScope, composer, changed and 0xe)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            3 -> {
                val manager = captured as SelectionManager
                val isInTouchMode = p1 as Boolean
                val coordinates = p2 as LayoutCoordinates
                val offset = p3 as Offset
                val adjustment = p4 as `SelectionAdjustment$Companion$$ExternalSyntheticLambda0`
                // The size Long holds the width in its upper 32 bits and the height in its lower
                // 32 bits. So a 300 by 50 layout yields Rect(0, 0, 300, 50) in its own
                // coordinates.
                val size = coordinates.getSize_YbymL2g()
                val bounds = Rect(
                    0.0f,
                    0.0f,
                    (size shr 32).toInt().toFloat(),
                    (size and 0xffffffffL).toInt().toFloat(),
                )
                // Edges count as inside. A point outside, such as (320, 60) on that 300 by 50
                // rect, is clamped to (300, 50) before conversion.
                val inside = containsInclusive_Uv8p0NA(offset.packedValue, bounds)
                val position = offset.packedValue
                val containerPosition = manager.convertToContainerCoordinates_R5De75A(
                    coordinates,
                    if (!inside) coerceIn_3MmeM6k(position, bounds) else position,
                )
                // Skip unspecified positions.
                if ((0x7fffffff7fffffffL and containerPosition) != 9205357640488583168L) {
                    // Touch mode and the cleared previous layout are set before updateSelection
                    // receives the converted point. After that, focus is requested, the toolbar is
                    // hidden and the selection is flagged as long-press or click.
                    manager.setInTouchMode(isInTouchMode)
                    manager.previousSelectionLayout = null
                    manager.`updateSelection_jyLRC_s$foundation`(
                        containerPosition,
                        9205357640488583168L,
                        false,
                        adjustment,
                    )
                    manager.focusRequester.requestFocus_3ESFkO8()
                    manager.`setShowToolbar$foundation`(false)
                    manager.isLongPressOrClickSelection = true
                }
                return Unit
            }
            4 -> {
                val intrinsics = captured as AndroidParagraphIntrinsics
                val family = p1 as FontFamily?
                val weight = p2 as FontWeight
                val style = p3 as FontStyle
                val synthesis = p4 as FontSynthesis
                // The resolver is cast to FontFamilyResolverImpl, so any other implementation
                // fails here.
                val result = (intrinsics.fontFamilyResolver as FontFamilyResolverImpl)
                    .resolve_DPcqOEQ(family, weight, style.value, synthesis.value)
                val typeface: Typeface
                // Immutable results return their typeface directly and are not recorded. Any other
                // result is put in an AtomicFile together with the current resolvedTypefaces, and
                // that AtomicFile replaces it. The typeface is then read from its
                // mLegacyBackupName.
                if (result !is TypefaceResult.Immutable) {
                    val tracker = AtomicFile(result, intrinsics.resolvedTypefaces)
                    intrinsics.resolvedTypefaces = tracker
                    typeface = tracker.mLegacyBackupName as Typeface
                } else {
                    typeface = result.value as Typeface
                }
                return typeface
            }
            else -> {
                // Takes a database, driver, SQL and query and returns a cursor; the database is
                // only cast.
                val reference = captured as WeakReference
                p1 as SQLiteDatabase?
                val driver = p2 as SQLiteCursorDriver?
                val sql = p3 as String?
                val query = p4 as SQLiteQuery
                val program: SupportSQLiteProgram = FrameworkSQLiteProgram(query)
                // The delegate must be a RowSQLiteStatement whose parallel arrays hold a type code
                // and a value per index.
                val statement = reference.delegate as SupportSQLiteStatement.RowSQLiteStatement
                val length = statement.bindingTypes.size
                // Binding indices are 1-based.
                for (index in 1 until length) {
                    when (statement.bindingTypes[index]) {
                        1 -> program.bindLong(index, statement.longBindings[index])
                        2 -> program.bindDouble(index, statement.doubleBindings[index])
                        3 -> program.bindString(index, statement.stringBindings[index]!!)
                        4 -> program.bindBlob(index, statement.blobBindings[index]!!)
                        5 -> program.bindNull(index)
                    }
                }
                // The cursor is built on the query only after all recorded arguments are bound to
                // it.
                return SQLiteCursor(driver, sql, query)
            }
        }
    }
}
