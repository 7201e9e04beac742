/*
 * Declares no methods; an empty interface usable only as a type.
 */
package app.pritanix.domain.push;

public interface PushTokenRepository {}
