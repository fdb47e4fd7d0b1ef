/*
 * Base list logic for document screens: subclasses supply loadItems and syncItems, and this class
 * binds each Document into a DocumentItemView, keeps the selection, and opens, downloads or
 * deletes files. attachList subscribes to loadItems, cuts the results to pageLimit when paging is
 * on, and emits on moreAvailable whether rows were held back. detachList must follow it to end
 * that subscription, clear storage and unregister from EventBus. Selection state is the selectMode
 * flag plus selectedItems and selectModeState, both exposed as observables. Icon clicks and long
 * clicks both go through showDetails, which toggles the selection in select mode and otherwise
 * opens the file.
 */
package me.belrora.yoc.document.ui.viewmodel;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;

import com.jakewharton.rxbinding.view.RxView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.belrora.yoc.R;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.model.MutableValue;
import me.belrora.yoc.app.ui.Activity;
import me.belrora.yoc.app.ui.SimpleListViewModel;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.document.store.DocumentProvider;
import me.belrora.yoc.document.data.FileTypes;
import me.belrora.yoc.document.ui.DocumentItemView;
import me.belrora.yoc.document.ui.adapter.DocumentListAdapter;
import me.belrora.yoc.document.ui.dialog.FileDownloadingDialog;
import me.belrora.yoc.support.db.models.DaoSession;
import me.belrora.yoc.support.db.models.Document;
import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.util.AppUtils;
import me.belrora.yoc.support.util.Binder;
import me.belrora.yoc.support.util.CollectionUtils;
import me.belrora.yoc.support.util.FileOpener;
import me.belrora.yoc.support.util.StringUtils;
import me.belrora.yoc.support.util.rx.EmptyErrorFunc;
import me.belrora.yoc.support.util.rx.EmptySubscriber;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * document list view model
 */
public abstract class DocumentListViewModel extends SimpleListViewModel<Document, DocumentItemView> implements DocumentListAdapter {

    private static final String TAG = "DocumentListViewModel";
    /**
     * Starting pageLimit; each loadNextPage adds PAGE_INCREMENT, so the limit goes 30, 45, 60.
     */
    public static final int DEFAULT_PAGE_SIZE = 30;
    private static final int PAGE_INCREMENT = 15;
    /**
     * Handed to the file opener and used by subclass reloads; detachList clears it.
     */
    protected final Binder storage = Binder.create();
    protected final DocumentProvider repository;
    /**
     * Read on every bind and click; onTitleClick, onItemSelected and setSelectMode also publish
     * its changes on selectModeState.
     */
    protected boolean selectMode;
    protected int pageLimit = DEFAULT_PAGE_SIZE;
    /**
     * The current selection; onItemSelected stores an updated copy rather than editing the stored
     * list.
     */
    protected MutableValue<List<Document>> selectedItems = new MutableValue<>();
    private boolean multiSelectEnabled;
    private final boolean pagingEnabled;
    private MutableValue<Boolean> selectModeState = new MutableValue<>();
    private PublishSubject<Document> itemClicks = PublishSubject.create();
    /**
     * These PublishSubjects are hot: a subscriber gets only the events sent after it subscribes,
     * and earlier ones are lost to it.
     */
    private PublishSubject<Boolean> moreAvailable = PublishSubject.create();
    private PublishSubject<Boolean> contactsSynced = PublishSubject.create();
    private PublishSubject<Void> loadCompleted = PublishSubject.create();
    /**
     * Set in attachList and ended in detachList.
     */
    private Subscription loadSubscription;
    private int iconSize;
    private FileOpener operations;
    private DaoSession daoSession;

    /**
     * Preselects the documents with the given ids and, if messageId is not blank, that message's
     * documents too. It asks the repository to download each one before storing them as the
     * selection.
     */
    public DocumentListViewModel(Context context, int viewRes, DocumentProvider repository, boolean selectMode, boolean multi, boolean paging, List<Long> ids, String messageId, DaoSession sub) {
        super(context, viewRes);
        this.repository = repository;
        this.selectMode = selectMode;
        this.multiSelectEnabled = multi;
        this.pagingEnabled = paging;
        // Also serves as the square resize target for image thumbnails in buildController.
        iconSize = context.getResources().getDimensionPixelSize(R.dimen.document_icon_size);
        operations = new FileOpener();

        List<Document> docs = new ArrayList<>();
        docs.addAll(repository.findByIds(ids));
        if (StringUtils.isNotBlank(messageId)) {
            docs.addAll(repository.findByMessageId(messageId));
        }
        for (Document doc : docs) {
            repository.download(doc);
        }
        selectedItems.storeValue((new ArrayList<>(docs)));
        daoSession = sub;
    }

    public Observable<Void> observeLoadCompleted() {
        return loadCompleted.asObservable();
    }

    protected abstract Observable<List<Document>> loadItems();

    protected abstract Observable<Integer> syncItems();

    protected Observable<List<Document>> loadItemChildren(Document document) {
        return null;
    }

    /**
     * Downloaded images decode from their local file, downsized to an iconSize square. Every other
     * item, including an image still downloading, shows the icon resource for its mime type.
     * Passing the old controller lets Fresco reuse it.
     */
    protected DraweeController buildController(Document item, DraweeController controller) {
        ImageRequest image;
        if (FileTypes.INSTANCE.isImage(item.getMimeType()) && item.isDownloaded()) {
            image = ImageRequestBuilder
                    .newBuilderWithSource(Uri.fromFile(new File(item.getFilePath())))
                    .setResizeOptions(new ResizeOptions(iconSize, iconSize)).build();
        } else {
            image = ImageRequestBuilder.newBuilderWithResourceId(FileTypes.INSTANCE.getIconRes(item.getMimeType())).build();
        }
        return Fresco.newDraweeControllerBuilder().setOldController(controller).setImageRequest(image)
                .build();
    }

    /**
     * Does nothing unless the item is both downloaded and an image; in that case it swaps the type
     * icon for the picture.
     */
    protected void loadThumbnail(Document item, DocumentItemView view) {
        if (item.isDownloaded()) {
            if (FileTypes.INSTANCE.isImage(item.getMimeType())) {
                view.getDocumentIcon().setController(buildController(item, view.getDocumentIcon().getController()));
            }
        }
    }


    @Override
    protected void bindHolder(final Document item, final DocumentItemView view, Binder binder) {
        view.getDocumentIcon().setController(buildController(item, view.getDocumentIcon().getController()));

        view.getDocumentName().setText(item.getName());
        // item.getDate() must be non-null; it is read as milliseconds since the epoch.
        view.getDocumentDate().setText(AppUtils.formatDate(getContext(), new Date(item.getDate().longValue())));
        view.getDocumentSize().setText(StringUtils.formatFileSize(item.getSize()));
        view.getDownloadMaskView().setVisibility(item.isDownloaded() ? View.GONE : View.VISIBLE);
        view.getDocumentFrom().setText(highlightText(repository.describeParticipants(getContext(), item)));
        // Every bind starts with a full mask; the progress stream below shrinks it.
        view.setProgress(-1);

        if (!item.isDownloaded()) {
            // Kept in binder, so it ends with this binding; observeOn moves the updates to the
            // main thread, which view changes need.
            binder.add(item.observeDownloadProgress().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer progress) {
                    view.setProgress(progress);
                    // At 100 or more the thumbnail is tried again, now from the file.
                    if (progress >= 100) {
                        loadThumbnail(item, view);
                    }
                }
            }));
        }

        // The last row hides its divider; INVISIBLE still keeps the divider's space.
        if (CollectionUtils.isLast(item, getItems())) {
            view.getDivider().setVisibility(View.INVISIBLE);
        } else {
            view.getDivider().setVisibility(View.VISIBLE);
        }
        // Marked only in select mode; contains matches items by Document equality.
        view.setMarkSelected(selectMode && selectedItems.getValue().contains(item));
        binder.add(RxView.clicks(view.getDocumentIcon()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                showDetails(item, view);
            }
        }));
    }

    /**
     * With multi-select on, the first call switches select mode on, so onItemSelected then toggles
     * the row rather than opening it. The position comes from the R.id.adapter_item_position tag,
     * which must hold an Integer.
     */
    protected void showDetails(Document item, DocumentItemView view) {
        if (multiSelectEnabled) {
            onTitleClick(item, view);
        }
        onItemSelected(
                item, 
                view,
                (Integer) view.getTag(R.id.adapter_item_position));
    }

    @Override
    public void attachList(AbsListView listView) {
        super.attachList(listView);
        // Each emission replaces the rows. With paging on and pageLimit 30, 40 documents show the
        // first 30 and emit true on moreAvailable; 25 documents show all 25 and emit false.
        loadSubscription = loadItems()
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(new EmptyErrorFunc<List<Document>>()).
                
                subscribe(new Action1<List<Document>>() {
                    @Override
                    public void call(List<Document> documents) {
                        // Null or empty results clear the rows and report no more, and
                        // loadCompleted does not fire for them.
                        if (CollectionUtils.isEmpty(documents)) {
                            clearItems();
                            moreAvailable.onNext(false);
                        } else {

                            List<Document> moreDocuments = new ArrayList<>(documents);
                            if (pagingEnabled) {
                                List<Document> nextPage = new ArrayList<>();
                                int i = 0;
                                for (Document item : moreDocuments) {
                                    if (i >= (pageLimit)) {
                                        break;
                                    }
                                    nextPage.add(item);
                                    i++;
                                }
                                
                                setItems(nextPage);
                                moreAvailable.onNext(moreDocuments.size() != nextPage.size());
                            } else {
                                setItems(moreDocuments);
                            }
                            loadCompleted.onNext(null);
                        }
                    }
                });
        // Lets onEventMainThread receive ContactsSyncedEvent; detachList unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus calls this on the main thread for each ContactsSyncedEvent.
     */
    public void onEventMainThread(Events.ContactsSyncedEvent event) {
        contactsSynced.onNext(true);
    }

    public Observable<Boolean> observeContactsSynced() {
        return contactsSynced.asObservable();
    }

    /**
     * Grows the limit by 15 and asks the repository to refresh. The longer page shows when
     * loadItems next emits and the attachList subscriber cuts at the new limit.
     */
    protected void loadNextPage() {
        pageLimit += PAGE_INCREMENT;
        repository.refresh();
    }

    public Observable<Boolean> observeOpenProgress() {
        return operations.observeProgress();
    }

    @Override
    public void showLoading() {
        super.showLoading();
        // Subscribing is what starts the subclass sync; the emitted count goes to an
        // EmptySubscriber.
        syncItems().subscribe(new EmptySubscriber<Integer>());
    }

    @Override
    public void detachList(AbsListView listView) {
        super.detachList(listView);
        // Only attachList sets loadSubscription, so attachList must have run before detachList.
        loadSubscription.unsubscribe();
        storage.clear();
        EventBus.getDefault().unregister(this);
    }

    private void onTitleClick(Document item, DocumentItemView view) {
        AppLog.debug(TAG, "title view click");
        // Only turns select mode on; leaving it happens in onItemSelected or setSelectMode.
        if (!selectMode) {
            selectMode = true;
            selectModeState.storeValue(true);
        }
    }

    @Override
    protected boolean handleLongClick(Document item, DocumentItemView view, int position) {
        // Returns true after routing the long click like an icon click.
        showDetails(item, view);
        return true;
    }

    @Override
    protected void onItemSelected(Document item, DocumentItemView view, int position) {
        // Any tap on an undownloaded item requests a download, in select mode too.
        if (!item.isDownloaded()) {
            repository.download(item);
        }
        if (selectMode) {
            // Example: with selection [A], a tap on A turns the mark off and the list becomes [].
            // With multi-select on, that empty list also ends select mode and stores false on
            // selectModeState.
            boolean selected = !view.isMarkSelected();
            view.setMarkSelected(selected);
            List<Document> newSelection = new ArrayList<>(selectedItems.getValue());
            if (selected) {
                newSelection.add(item);
            } else {
                newSelection.remove(item);
            }
            if (multiSelectEnabled) {
                if (newSelection.size() == 0) {
                    selectMode = false;
                    selectModeState.storeValue(false);
                }
            }
            selectedItems.storeValue(newSelection);
        } else {
            // Outside select mode, images go through openItem and all other files through
            // openFile.
            if (FileTypes.INSTANCE.isImageFile(item.getFilePath())) {
                openItem(item);
            } else {
                openFile(item);
            }
        }
    }

    // opens the file; drops it from the list when the opener reports true
    private void openFile(final Document item) {
        operations.open(getContext(), storage, repository, item, new Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                if (result) {
                    getItems().remove(item);
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The removal result is handled on the main thread: true removes the row and refreshes the
     * list, and false leaves the row in place.
     */
    private void deleteItem(final Document item) {
        repository.removeDocument(item)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        if (result) {
                            getItems().remove(item);
                            notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Checks first, then deletes. If any selected document is not downloaded, a toast shows and
     * nothing is deleted. Otherwise each item is removed by its own request, so rows go one by one
     * as the results return. An empty selection does nothing.
     */
    public void deleteSelected() {
        for (Document item : selectedItems.getValue()) {
            if (!item.isDownloaded()) {
                UiUtils.longToast(getContext(), R.string.document_multi_delete_fail);
                return;
            }
        }
        for (Document item : selectedItems.getValue()) {
            deleteItem(item);
        }
    }

    public Observable<Document> observeItemClicks() {
        return itemClicks.asObservable();
    }

    public Observable<Document> observeOpenedDocuments() {
        return operations.observeDocuments();
    }
    /**
     * A downloaded image goes to observeItemClicks subscribers; otherwise a FileDownloadingDialog
     * opens for the document id.
     */
    private void openItem(Document item) {
        if (item.isDownloaded()) {
            itemClicks.onNext(item);
        } else {
            FileDownloadingDialog
                    .newInstance("document", item.getId())
                    .show(findFragmentManager(), "open image");
        }
    }

    private FragmentManager findFragmentManager() {
        Context context = getContext();
        // Needs the app's Activity class as the context; any other context throws
        // IllegalArgumentException.
        if (context instanceof Activity) {
            return ((Activity) context).getSupportFragmentManager();
        }
        throw new IllegalArgumentException("Must be Activity");
    }

    public Observable<List<Document>> observeSelectedItems() {
        return selectedItems.observe();
    }

    public List<Document> getSelectedItems() {
        return selectedItems.getValue();
    }


    public void clearSelectedItems() {
        selectedItems.storeValue(new ArrayList<Document>());
        notifyDataSetChanged();
    }

    /**
     * Colours the text from the first space to the end in bg_blue. For "from a b", "from" stays
     * plain and " a b" is blue. Text with no space comes back unchanged, and text must not be
     * null.
     */
    protected CharSequence highlightText(String text) {
        CharSequence toHighlight = text;
        int index;
        if ((index = text.indexOf(' ')) != -1) {
            SpannableString namesHighlighted = new SpannableString(text);
            namesHighlighted.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.bg_blue)),
                    index, text.length(), 0);
            toHighlight = namesHighlighted;
        }
        return toHighlight;
    }

    /**
     * Ignored outside select mode; replaces the selection rather than adding to it.
     */
    public void selectByIds(List<Long> newIds) {
        if (selectMode) {
            List<Document> newItems = repository.findByIds(newIds);
            selectedItems.storeValue((new ArrayList<>(newItems)));
        }
    }

    public Observable<Boolean> observeSelectMode() {
        return selectModeState.observe();
    }

    public Observable<Boolean> observeHasMore() {
        return moreAvailable.asObservable();
    }

    public boolean isMultiSelectEnabled() {
        return multiSelectEnabled;
    }

    public void selectAllItems() {
        // Stores the row list returned by getItems() as the selection, then redraws so every row
        // shows its mark.
        selectedItems.storeValue(getItems());
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean select) {
        selectModeState.storeValue(select);
        this.selectMode = select;
        // Leaving select mode also empties the selection and redraws; entering it keeps the
        // current selection.
        if (!select) {
            selectedItems.storeValue((new ArrayList<Document>()));
            notifyDataSetChanged();
        }
    }

    public void forwardSelected() {
        // Passes the selected documents' ids as group ids to the message module's attachment
        // writer, then sends.
        ModuleRegistry.getMessageModule().getAttachmentWriter().newBuilder(getContext())
                .setGroupIds(repository.toIds(selectedItems.getValue()))
                .send(0);
    }
    
    public Observable<Void> observeOpenEvents() {
        return operations.observeEvents();
    }

    /**
     * Same stream as observeOpenedDocuments.
     */
    public Observable<Document> observeOpenResults() {
        return operations.observeDocuments();
    }


}
