/*
 * Declares an interface with no methods, usable only as a type.
 */
package app.pritanix.domain.media;

public interface MediaRepository {}
