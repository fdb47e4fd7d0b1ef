package me.belrora.yoc.document.ui.viewmodel;

import android.content.Context;

import java.util.List;

import me.belrora.yoc.app.model.MutableValue;
import me.belrora.yoc.document.store.DocumentProvider;
import me.belrora.yoc.support.db.models.DaoSession;
import me.belrora.yoc.support.db.models.Document;
import me.belrora.yoc.support.util.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * document search view model
 */
public class DocumentSearchViewModel extends DocumentListViewModel {

    private MutableValue<String> queryStream = new MutableValue<>();

    public DocumentSearchViewModel(Context context, int viewRes, DocumentProvider repository, DaoSession docSession) {
        // Search never starts in select mode, never pages and preselects nothing.
        super(context, viewRes, repository, false, false, false, null, null, docSession);
    }

    public void setQuery(Observable<String> stream) {
        queryStream.assignSource(stream);
    }

    @Override
    protected Observable<List<Document>> loadItems() {
        // Each query maps to a result list. A blank query emits null, which the base class treats
        // as empty and clears the rows. With switchMap, results for an older query are dropped
        // once a newer one arrives.
        return queryStream.observe()
                .observeOn(AndroidSchedulers.mainThread())
                .switchMap(new Func1<String, Observable<List<Document>>>() {
                    @Override
                    public Observable<List<Document>> call(String query) {
                        Observable<List<Document>> documentResults;
                        if (StringUtils.isBlank(query)) {
                            documentResults = Observable.just(null);
                        } else {
                            documentResults = repository.searchDocuments(query);
                        }
                        return documentResults;
                    }
                });
    }

    @Override
    protected Observable<Integer> syncItems() {
        // Search has nothing to sync, so showLoading subscribes to an empty stream.
        return Observable.empty();
    }
}
