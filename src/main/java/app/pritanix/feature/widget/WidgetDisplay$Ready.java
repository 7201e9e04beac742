/*
 * Represents the widget display state that carries a WidgetContent. Equality, hash code and text
 * form all come from that content alone.
 */
package app.pritanix.feature.widget;

import app.pritanix.domain.widget.WidgetContent;

public final class WidgetDisplay$Ready implements WidgetDisplay {
    public final WidgetContent content;

    public WidgetDisplay$Ready(WidgetContent content) {
        this.content = content;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof WidgetDisplay$Ready) {
                WidgetDisplay$Ready other = (WidgetDisplay$Ready) o;
                // A null content would throw NullPointerException here and in hashCode.
                if (content.equals(other.content)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return content.hashCode();
    }

    @Override
    public final String toString() {
        return "Ready(content=" + content + ")";
    }
}
