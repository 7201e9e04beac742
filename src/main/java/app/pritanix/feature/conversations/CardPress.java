package app.pritanix.feature.conversations;

/** How a press on a card ended: a tap, a swipe, or cancelled. */
public enum CardPress { Tap, Swipe, Cancelled }
