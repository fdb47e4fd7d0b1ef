/*
 * Represents one device image by its file path, MediaStore id, a file Uri, byte size and file
 * name, plus an observable selected flag. Equality and hashing use only the path, so an item
 * rebuilt from the same path matches in list `contains` and `remove` whatever its id.
 * `loadThumbnail` fetches a MediaStore mini thumbnail on the io scheduler and caches it in the
 * item. Selection lives in a `MutableValue` so views can follow changes.
 */
package me.belrora.yoc.support.view.attachment.imagepick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import me.belrora.yoc.app.model.MutableValue;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

@SuppressWarnings("unused")
public class ImageItem {

    /**
     * Starts false; the adapter overwrites it from its selected list each time the item is bound.
     */
    private MutableValue<Boolean> selected = new MutableValue<>(false);
    private Bitmap thumbnail;
    private long id;
    private Uri uri;
    private String name;
    private String path;
    private Long size;

    /**
     * Size is read from the file once, here. The name is the text after the last '/', e.g.
     * "/sdcard/DCIM/a.jpg" gives "a.jpg"; a path with no '/' gives index -1 + 1 = 0, the whole
     * path.
     */
    public ImageItem(long id, String path) {
        final File file = new File(path);
        this.id = id;
        this.path = file.getPath();
        this.uri = Uri.fromFile(file);
        this.size = file.length();
        this.name = this.path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * Fills the same fields as the two-argument constructor; the adapter's MediaStore query builds
     * items through this form.
     */
    public ImageItem(final Context context, long id, String path) {
        final File file = new File(path);
        this.id = id;
        this.path = file.getPath();
        this.uri = Uri.fromFile(file);
        this.size = file.length();
        this.name = this.path.substring(path.lastIndexOf("/") + 1);
    }

    @Override
    public boolean equals(Object o) {
        // Path equality is what lets preselected items and freshly queried items for the same file
        // count as one.
        return this.path.equals(((ImageItem) o).path);
    }

    @Override
    public int hashCode() {
        return this.path.hashCode();
    }

    /**
     * Nothing runs until subscription; the work then happens on an io thread and emits the bitmap.
     */
    public Observable<Bitmap> loadThumbnail(final Context context) {
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                // The cached bitmap is reused, so only the first subscription queries MediaStore.
                if (thumbnail == null) {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    thumbnail = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, options);
                }
                subscriber.onNext(thumbnail);
            }
        }).subscribeOn(Schedulers.io());
    }

    public String getName() {
        return name;
    }

    public Long getSize() {
        return size;
    }

    public Observable<Boolean> observeSelected() {
        return selected.observe();
    }

    public Boolean isSelected() {
        return selected.getValue();
    }

    public void setSelected(Boolean isSelected) {
        selected.storeValue(isSelected);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    /**
     * Changes only the path that equals and hashCode use; uri, name and size keep their
     * constructed values.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public Uri getUri() {
        return uri;
    }

}
