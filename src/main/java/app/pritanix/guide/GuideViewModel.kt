package app.pritanix.guide

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import app.pritanix.core.ui.guide.GuideHost
import app.pritanix.core.ui.guide.LocalGuideHost
import app.pritanix.data.guide.GuideProgressImpl
import app.pritanix.data.identity.TermsRepositoryImpl
import app.pritanix.domain.guide.Guide
import app.pritanix.domain.identity.TermsStatus
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Decides which guide card is on screen, as the [GuideHost] for the screens that
 * declare guides.
 *
 * A guide shows only once the terms status is settled, one card at a time, in the
 * order the guides were reached, and not again once it has been seen or closed.
 * Closing a card marks it seen for good. A guide can also be [replay]ed; that card
 * shows right away, even though it has been seen before, then closes like any other.
 */
@HiltViewModel
class GuideViewModel @Inject constructor(
  private val progress: GuideProgressImpl,
  terms: TermsRepositoryImpl,
) : ViewModel(), GuideHost {

  /** Guides on the screens currently reached, in the order they were reached. */
  private val here = MutableStateFlow<List<Guide>>(emptyList())

  /** A guide explicitly asked to replay, shown above the normal flow. */
  private val replaying = MutableStateFlow<Guide?>(null)

  /** Guides closed this session; a closed one leaves [showing] reactively. */
  private val closed = MutableStateFlow<Set<Guide>>(emptySet())

  /** The guide card to show right now, or null. */
  val showing = combine(replaying, here, progress.seen, closed, terms.status) {
    replaying: Guide?, on: List<Guide>, seen: Set<Guide>, closed: Set<Guide>,
    status: TermsStatus,
    ->
    replaying ?: if (status == TermsStatus.SETTLED) {
      // Pick the earliest-reached guide not yet seen or closed.
      on.firstOrNull { it !in seen && it !in closed }
    } else {
      null
    }
  }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

  /** Whether a guide card is on screen. */
  override val cardShowing: Boolean get() = showing.value != null

  override fun reached(guide: Guide): () -> Unit {
    here.update { it + guide }
    // List minus removes only the first match, so a guide reached twice stays until both returned
    // callbacks have run.
    return { here.update { it - guide } }
  }

  override fun replay(guide: Guide) {
    // A newer replay replaces any pending one.
    replaying.value = guide
  }

  /** Closes [guide] for good — marks it seen and clears the card. */
  fun close(guide: Guide) {
    // A replayed guide overrides seen, closed and terms status, so it must be cleared here or the
    // card would stay.
    replaying.value = null
    closed.update { it + guide }
    // Marking seen is async, so the card leaves at once through closed rather than waiting for
    // progress.seen to emit.
    viewModelScope.launch { progress.markSeen(guide) }
  }
}

/** Provides the guide host to [content] and draws the step card of the guide being shown, if any. */
@Composable
fun GuideOverlay(viewModel: GuideViewModel = hiltViewModel(), content: @Composable () -> Unit) {
  // content sees this view model as LocalGuideHost.
  CompositionLocalProvider(LocalGuideHost provides viewModel, content)
  val showing = viewModel.showing.collectAsStateWithLifecycle().value ?: return
  // Keyed by the guide, so a different guide gets fresh card state.
  key(showing) {
    val onDone = remember(viewModel, showing) { { viewModel.close(showing) } }
    GuideCard(showing, onDone)
  }
}
