/*
 * Declares an empty class with only a no-argument constructor.
 */
package me.belrora.yoc.support.db.models;

public class Placeholder {

    public Placeholder() {
    }

}
