/*
 * Backs the image grid. On attach it queries MediaStore for external images, newest first, and
 * shows them as `ImageItem`s. Tapping an item toggles it in a selected list held in a
 * `MutableValue` that the fragment observes. Preselected ids given to the constructor are turned
 * into items and stored before any list is attached, so `bindHolder` can mark them. Each change
 * stores a new list copy rather than changing the old one. The query subscription lives in
 * `binder` and is cleared on detach.
 */
package me.belrora.yoc.support.view.attachment.imagepick;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.MutableValue;
import me.belrora.yoc.app.ui.SimpleListViewModel;
import me.belrora.yoc.message.attachment.AttachmentService;
import me.belrora.yoc.message.attachment.ImageAttachmentsKt;
import me.belrora.yoc.support.util.Binder;
import me.belrora.yoc.support.util.CollectionUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@SuppressWarnings("unused")
public class ImagePickAdapter extends SimpleListViewModel<ImageItem, ImagePickItemView> {

    /**
     * After the constructor's `loadImages` call this holds a non-null list, which `bindHolder` and
     * `onItemSelected` rely on.
     */
    private MutableValue<List<ImageItem>> selectedImages = new MutableValue<>();
    protected final Binder binder = Binder.create();

    private Context context;
    private AttachmentService attachmentService;

    public ImagePickAdapter(Context context, int resource, List<Long> imageIdList, AttachmentService attachmentService) {
        super(context, resource);
        this.context = context;
        this.attachmentService = attachmentService;
        loadImages(imageIdList);
    }

    public Observable<List<ImageItem>> observeImages() {
        return selectedImages.observe();
    }

    @Override
    public void attachList(AbsListView listView) {
        super.attachList(listView);
        // Results are moved to the main thread before `setItems`. Any query error shows an empty
        // grid instead of propagating.
        binder.add(queryImages().observeOn(AndroidSchedulers.mainThread()).subscribe(imageList -> setItems(imageList), error -> {
            setItems(new ArrayList<>());
        }));
    }

    @Override
    public void detachList(AbsListView listView) {
        // Clearing first drops a still-running query, so it cannot set items after the list is
        // detached.
        binder.clear();
        super.detachList(listView);
    }

    @Override
    protected void bindHolder(ImageItem item, ImagePickItemView imageViewHolder, Binder binder) {
        imageViewHolder.setUri(item.getUri());
        // Keeps the cell in step with later changes to the item's flag. The lines after it then
        // set the flag from the adapter's list, which is the source of truth across rebinding.
        binder.add(item.observeSelected().subscribe(isSelected -> {
            imageViewHolder.setViewSelected(isSelected);
        }));
        final boolean isSelected = selectedImages.getValue().contains(item);
        item.setSelected(isSelected);
        imageViewHolder.setViewSelected(isSelected);
    }

    @Override
    protected void onItemSelected(ImageItem item, ImagePickItemView imageViewHolder, int position) {
        // Toggles by membership. With selection [A], tapping A gives false and stores []; tapping
        // B gives true and stores [A, B].
        final boolean isSelected = !selectedImages.getValue().contains(item);
        imageViewHolder.setViewSelected(isSelected);
        item.setSelected(isSelected);
        // A fresh list is stored so observers receive a new value, not a list changed under them.
        List<ImageItem> newList = new ArrayList<>(selectedImages.getValue());
        if (isSelected) {
            newList.add(item);
        } else {
            newList.remove(item);
        }
        selectedImages.storeValue(newList);
    }

    // 查询图片
    private Observable<List<ImageItem>> queryImages() {
        final Observable<List<ImageItem>> imageObservable = Observable.create(new Observable.OnSubscribe<List<ImageItem>>() {
            @Override
            public void call(Subscriber<? super List<ImageItem>> subscriber) {
                final List<ImageItem> imageList = new ArrayList<>();
                String[] projection = new String[]{
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATA
                };
                // Only `_ID` (column 0) and `DATA` (column 1, the file path) are read, ordered by
                // date added, newest first.
                final Cursor cursor = MediaStore.Images.Media.query(Application.getInstance().getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, MediaStore.Images.Media.DATE_ADDED + " desc");
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                // Each row builds an item, which also reads that file's length on this io thread.
                while (cursor.moveToNext()) {
                    imageList.add(new ImageItem(getContext(), cursor.getLong(0), cursor.getString(1)));
                }
                // The cursor is closed before emitting, so it is not left open once the list is
                // handed on.
                cursor.close();
                subscriber.onNext(imageList);
                subscriber.onCompleted();
            }
        });
        return imageObservable.subscribeOn(Schedulers.io());
    }

    /**
     * Turns saved or passed image ids into items through the attachment service and uses them as
     * the initial selection.
     */
    public void loadImages(List<Long> imageIdsList) {
        if (CollectionUtils.isNotEmpty(imageIdsList)) {
            List<ImageItem> list = new ArrayList<>();
            list.addAll(ImageAttachmentsKt.convertImageIdToAttachment(attachmentService, context, imageIdsList));
            selectedImages.storeValue(list);
        }
        // Guarantees a list even when no ids were given.
        if (selectedImages.getValue() == null) {
            selectedImages.storeValue(new ArrayList<>());
        }
    }

}
