/*
 * Stateless value whose equality, hash and text rest only on two fixed numbers: a width fraction
 * of 0.28 and a whiteness of 0.7.
 */
package app.pritanix.domain.drawing;

public final class CoreSpec {
    @Override // java.lang.Object
    public boolean equals(Object obj) {
        // The Float.compare terms always hold, so any two instances are equal.
        return this == obj || (obj instanceof CoreSpec && Float.compare(0.28f, 0.28f) == 0 && Float.compare(0.7f, 0.7f) == 0);
    }

    public int hashCode() {
        return Float.hashCode(0.7f) + (Float.hashCode(0.28f) * 31);
    }

    @Override // java.lang.Object
    public String toString() {
        return "CoreSpec(widthFraction=0.28, whiteness=0.7)";
    }
}
