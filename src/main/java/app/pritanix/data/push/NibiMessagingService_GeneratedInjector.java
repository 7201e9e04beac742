/*
 * An interface with no members, usable only as a type.
 */
package app.pritanix.data.push;

public interface NibiMessagingService_GeneratedInjector {
}
