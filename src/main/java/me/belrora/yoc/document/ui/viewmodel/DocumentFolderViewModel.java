/*
 * Lists the documents that repository.findByContact returns for one folder path. Paging, select
 * mode and multi-select are off, and syncItems emits nothing. updateHeaderCount reloads the rows
 * and replaces them on the main thread. It keeps its subscription in storage, so detachList clears
 * it.
 */
package me.belrora.yoc.document.ui.viewmodel;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;

import me.belrora.yoc.document.store.DocumentProvider;
import me.belrora.yoc.support.db.models.DaoSession;
import me.belrora.yoc.support.db.models.Document;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * document folder list view model
 */
public class DocumentFolderViewModel extends DocumentListViewModel {
    
    private final String folderPath;

    public DocumentFolderViewModel(Context context, int viewRes, DocumentProvider repository, String address, DaoSession docSession) {
        // address doubles as messageId, so when it is not blank the base constructor also
        // downloads and preselects the documents that findByMessageId returns for it.
        super(context, viewRes, repository, false, false, false, null, address, docSession);
        this.folderPath = address;
    }

    @Override
    protected Observable<List<Document>> loadItems() {
        return repository.findByContact(folderPath);
    }

    @NonNull
    @Override
    protected Observable<Integer> syncItems() {
        return Observable.empty();
    }

    public void updateHeaderCount() {
        storage.add(loadItems()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Document>>() {
                    @Override
                    public void call(List<Document> documents) {
                        setItems(documents);
                    }
                }));
    }
}
