/*
 * Declares nothing; an empty interface that exists only as a type.
 */
package app.pritanix.domain.widget;

public interface WidgetRefreshScheduler {}
