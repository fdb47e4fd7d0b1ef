/*
 * Declares a store that exposes its list, one item, and loading, refreshing and empty flags as
 * observables, plus refresh and load-more commands.
 */
package me.belrora.yoc.app.model;

import java.util.List;

import rx.Observable;

/**
 * The general interface of data store.
 */
public interface DataStore<D> {

    Observable<List<D>> observeList();

    Observable<D> observeItem();

    Observable<Boolean> observeLoading();

    Observable<Boolean> observeRefreshing();

    Observable<Boolean> observeEmpty();

    void refresh();

    void loadMore();

}
