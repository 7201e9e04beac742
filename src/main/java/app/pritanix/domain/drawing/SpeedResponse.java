/*
 * Enumerates the two constants a speed response can be set to.
 */
package app.pritanix.domain.drawing;

public enum SpeedResponse {
    SLOW_IS_HEAVY,

    FAST_IS_HEAVY,
}
