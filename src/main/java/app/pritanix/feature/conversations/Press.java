package app.pritanix.feature.conversations;

/** How a press ended. */
public interface Press {
}
