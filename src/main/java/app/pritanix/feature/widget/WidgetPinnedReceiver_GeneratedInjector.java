/*
 * Empty interface that declares no methods for implementers to provide.
 */
package app.pritanix.feature.widget;

public interface WidgetPinnedReceiver_GeneratedInjector {
}
