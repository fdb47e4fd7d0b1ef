/*
 * Lets an implementer receive one data value through bind.
 */
package me.belrora.yoc.support.view.SteamGridView;

public interface DataBinder<D> {
    void bind(D data);
}
