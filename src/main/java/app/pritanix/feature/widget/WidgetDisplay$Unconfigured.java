/*
 * Represents the widget display state with no content or conversation, using one shared instance
 * that carries no data.
 */
package app.pritanix.feature.widget;

public final class WidgetDisplay$Unconfigured implements WidgetDisplay {
    public static final WidgetDisplay$Unconfigured INSTANCE = new WidgetDisplay$Unconfigured();

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Any instance of this class equals any other, which matches the constant hash code.
        if (!(o instanceof WidgetDisplay$Unconfigured)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return 1201978522;
    }

    @Override
    public final String toString() {
        return "Unconfigured";
    }
}
