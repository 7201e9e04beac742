/*
 * Supplies two lazy-list item bodies for the admin list, picked by the byte selector. Selector 0
 * shows a full-width search field bound to the query, and any other selector shows a load-more
 * text action. Both cache a bound reference to a model method in the composer's remembered slot,
 * so the same callback object is reused across recompositions.
 */
package app.pritanix.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.core.ui.nibi.NibiTextAction
import app.pritanix.core.ui.nibi.NibiTextField
import app.pritanix.staging.R

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function3

internal class AdminScreenLambda8(
  private val `$state`: AdminUiState,
  private val `$model`: AdminViewModel,
  private val `$classId`: Byte
) : Function3<Any?, Any?, Any?, Unit> {
  public override operator fun invoke(
    p1: Any?,
    p2: Any?,
    p3: Any?
  ) {
    when (`$classId`) {
      0.toByte() -> {
        p1 as LazyItemScopeImpl
        p2 as GapComposer
        p3 as Int
        // Runs the body unless the flag bits masked by 0x11 equal 16 and the lowest bit does not
        // force it; a skipped call jumps to the group end.
        if (p2.shouldExecute((p3 and 0x11) != 16, p3 and 0b0001)) {
          val query = `$state`.query
          val model: AdminViewModel = `$model`
          val modelChanged = p2.changedInstance(model)
          var result = p2.rememberedValue()
          // The reference is rebuilt only when the model instance has changed or nothing has been
          // stored yet, signalled by Composer.Empty.
          if (modelChanged || result === Composer.Companion.Empty) {
            result = model::search
            p2.updateRememberedValue(result)
          }
          val onSearch: Function1<String, Unit> = result as Function1<String, Unit>
          val searchLabel = stringResource(R.string.admin_search, p2)
          val searchIcon: ImageVector = NibiIcons.Search
          val fieldModifier: Modifier = Modifier.fillMaxWidth().padding(top = 6.dp)
          NibiTextField(query, onSearch, searchLabel, fieldModifier, searchIcon, false, false, false,
              null, null, null, null, null, false, p2, 3072, 0, 16352)
        } else {
          p2.skipToGroupEnd()
        }
      }
      else -> {
        p1 as LazyItemScopeImpl
        p2 as GapComposer
        p3 as Int
        if (p2.shouldExecute((p3 and 0x11) != 16, p3 and 0b0001)) {
          val loadMoreLabel = stringResource(R.string.admin_load_more, p2)
          val model: AdminViewModel = `$model`
          val modelChanged = p2.changedInstance(model)
          var loadMore = p2.rememberedValue()
          if (modelChanged || loadMore === Composer.Companion.Empty) {
            loadMore = model::loadMore
            p2.updateRememberedValue(loadMore)
          }
          val onLoadMore: Function0<Unit> = loadMore as Function0<Unit>
          // The action is disabled while the state reports loadingMore, which stops repeated load
          // requests during a fetch.
          NibiTextAction(loadMoreLabel, onLoadMore, null, Color.Transparent,
              !`$state`.loadingMore, null, p2, 0, 44)
        } else {
          p2.skipToGroupEnd()
        }
      }
    }
    return Unit
  }

  /**
   * Defaults the selector to 0, so this constructor always builds the search-field body.
   */
  public constructor(state: AdminUiState, model: AdminViewModel) : this(state, model, 0.toByte())
}
