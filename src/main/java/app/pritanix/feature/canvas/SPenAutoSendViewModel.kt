package app.pritanix.feature.canvas

import androidx.lifecycle.ViewModel

import app.pritanix.domain.stylus.SPenEvent
import app.pritanix.spen.SPenLifecycle

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.filter

/** Exposes the S Pen insert events to the canvas screen. */
@HiltViewModel
class SPenAutoSendViewModel @Inject constructor(
    lifecycle: SPenLifecycle,
) : ViewModel() {

    /**
     * Keeps only Inserted events and drops all other S Pen events.
     */
    val inserted = lifecycle.events.filter { it == SPenEvent.INSERTED }
}
