package me.belrora.yoc.app.model;

import java.util.List;

import rx.Observable;

/**
 * Data source of a specific item list.
 */
public interface ListSource<T> {

    /**
     * Observable view of the list that setList replaces and getList returns.
     */
    Observable<List<T>> observeList();

    void setList(List<T> list);

    List<T> getList();

}
