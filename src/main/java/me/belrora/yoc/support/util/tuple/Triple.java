/*
 * Immutable three-value holder with no equals or hashCode override, so instances compare by
 * identity.
 */
package me.belrora.yoc.support.util.tuple;

public class Triple<A, B, C> {

    public final A first;
    public final B second;
    public final C third;

    public Triple(A a, B b, C c) {
        first = a;
        second = b;
        third = c;
    }
}
