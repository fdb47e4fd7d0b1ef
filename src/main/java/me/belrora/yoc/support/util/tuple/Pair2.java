/*
 * Immutable two-value holder with value equality. equals and hashCode call methods on both
 * components directly, so both components must be non-null.
 */
package me.belrora.yoc.support.util.tuple;

public class Pair2<A, B> {

    public final A first;
    public final B second;

    public Pair2(A a, B b) {
        first = a;
        second = b;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof accepts subclasses, and components are compared by equals regardless of
        // generic types.
        if (o instanceof Pair2) {
            Pair2 p = (Pair2) o;
            return first.equals(p.first) && second.equals(p.second);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // With component hashes 1 and 2 the result is 1 * 31 + 2 = 33; int overflow wraps
        // silently.
        return first.hashCode() * 31 + second.hashCode();
    }
}
