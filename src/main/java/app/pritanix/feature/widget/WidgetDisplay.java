package app.pritanix.feature.widget;

/** Everything the widget can be showing, as one type. */
public interface WidgetDisplay {
}
