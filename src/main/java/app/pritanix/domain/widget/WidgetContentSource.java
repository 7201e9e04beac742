/*
 * An empty interface with no methods, usable only as a type.
 */
package app.pritanix.domain.widget;

public interface WidgetContentSource {}
