/*
 * Declares no members, so implementing it adds no obligations to a class.
 */
package app.pritanix;

public interface MainActivity_GeneratedInjector {
}
