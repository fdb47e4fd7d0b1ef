/*
 * List model for a message's attachments. Each row shows the attachment uid, its formatted size
 * and an icon, which is either a resized thumbnail of the local file or a type icon; while the
 * item is not yet seen, the row also shows a mask and live progress. Tapping a row finds or
 * imports the matching Document, starts its download, then opens an image preview or a file
 * opener. Subscriptions made outside row binding are kept in one Binder, which detachList clears.
 */
package me.belrora.yoc.message.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AbsListView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.belrora.yoc.R;
import me.belrora.yoc.app.ui.Activity;
import me.belrora.yoc.app.ui.SimpleListViewModel;
import me.belrora.yoc.document.store.DocumentIntents;
import me.belrora.yoc.document.store.DocumentProvider;
import me.belrora.yoc.document.ui.DocumentItem;
import me.belrora.yoc.document.ui.ImagePreviewActivity;
import me.belrora.yoc.document.ui.dialog.FileDownloadingDialog;
import me.belrora.yoc.message.attachment.MessageProvider;
import me.belrora.yoc.message.ui.view.AttachmentItemView;
import me.belrora.yoc.support.db.models.Document;
import me.belrora.yoc.support.db.models.Attachment;
import me.belrora.yoc.support.util.Binder;
import me.belrora.yoc.support.util.FileOpener;
import me.belrora.yoc.support.util.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The adapter that displays a list of attachments.
 */
public class AttachmentAdapter extends SimpleListViewModel<Attachment, AttachmentItemView> {
    private final MessageProvider attachmentStore;
    /**
     * Edge length in pixels of the square thumbnail decode, read once from the
     * attachment_icon_size dimension.
     */
    private final int iconSize;
    private final DocumentProvider documentStore;
    /**
     * Holds the subscriptions made when opening documents; cleared in detachList.
     */
    private Binder subscriptions;
    private FileOpener fileOpener;
    private Context context4;

    /**
     * @param context         The activity context.
     * @param attachmentStore The attachment service.
     * @param layoutResId     resource id of the layout for each item.
     */
    public AttachmentAdapter(Context context, int layoutResId, MessageProvider attachmentStore, DocumentProvider documentStore, List<Attachment> messageList) {
        super(context, layoutResId);
        this.attachmentStore = attachmentStore;
        this.documentStore = documentStore;
        subscriptions = Binder.create();
        setItems(messageList);
        iconSize = context.getResources().getDimensionPixelSize(R.dimen.attachment_icon_size);
        fileOpener = new FileOpener();
        context4 = context;
    }

    @Override
    protected void bindHolder(final Attachment item, final AttachmentItemView view, final Binder bindings) {
        view.getNameView().setText(item.getUid());
        view.getSizeView().setText(StringUtils.formatFileSize(item.getSize()));
        view.getIconView().setController(buildController(item, view.getIconView().getController()));
        // The mask shows only while the item is unseen, and only unseen items subscribe to
        // progress below.
        view.getMaskView().setVisibility(item.isSeen() ? View.GONE : View.VISIBLE);

        if (!item.isSeen()) {
            // Progress is observed on the main thread because the callback touches views; the
            // subscription goes into the row's bindings, not the adapter-wide Binder.
            bindings.add(item.getProgressChanges().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(final Integer progress) {
                            view.setProgress(progress);
                            // At 100 or more the icon is rebuilt, which swaps to the file
                            // thumbnail only if the item now reports seen.
                            if (progress >= 100) {
                                updateThumbnail(item, view);
                            }
                        }
                    }));

        }
    }

    private void updateThumbnail(Attachment item, AttachmentItemView view) {
        if (item.isSeen() && DocumentIntents.Types.isImage(item.getPath())) {
            view.getIconView().setController(buildController(item, view.getIconView().getController()));
        }
    }

    private DraweeController buildController(Attachment attachment, DraweeController oldController) {
        final ImageRequest request;
        // A thumbnail is decoded from the local file only when the path is an image and the item
        // is seen. For example, an unseen image or a non-image path gets the type icon resource
        // for that path.
        if (DocumentIntents.Types.isImage(attachment.getPath()) && attachment.isSeen()) {
            request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.fromFile(new File(attachment.getPath())))
                    .setResizeOptions(new ResizeOptions(iconSize, iconSize))
                    .build();
        } else {
            request = ImageRequestBuilder
                    .newBuilderWithResourceId(DocumentIntents.Types.getIconResource(attachment.getPath()))
                    .build();
        }
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        // Passing the view's current controller lets Fresco reuse it instead of building a new one
        // on each rebind.
        builder.setOldController(oldController);
        return builder.setImageRequest(request).build();
    }

    @Override
    protected void onItemSelected(final Attachment item, final AttachmentItemView view, final int position) {
        // Looks up by attachment row id and imports the attachment as a Document when none exists
        // yet, so download has a document to act on.
        Document attachment = documentStore.findByAttachmentId(item.getRowId());
        if (attachment == null) {
            attachment = documentStore.importAttachment(item);
        }

        documentStore.download(attachment);
        // Branches on the Document's file path, not on the attachment path used for icons.
        if (DocumentIntents.Types.isImage(attachment.getFilePath())) {
            showImagePreview(item);
        } else {
            openDocument(item);
        }
    }

    private void openDocument(Attachment item) {
        // Looked up again by row id because onItemSelected does not pass its Document along; the
        // callback refreshes every row whatever the success flag.
        Document document = documentStore.findByAttachmentId(item.getRowId());
        fileOpener.openOrPreview(getContext(), subscriptions, documentStore, document, new Action1<Boolean>() {
            @Override
            public void call(Boolean success) {
                notifyDataSetChanged();
            }
        });
    }

    private List<ResolveInfo> queryActivities(Intent intent) {
        // Returns null for a null intent or when no PackageManager is available; otherwise returns
        // the activities matching MATCH_DEFAULT_ONLY.
        if (intent == null) return null;

        final PackageManager packageManager = getContext().getPackageManager();
        return packageManager == null ? null : packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    private FragmentManager getActivityFragmentManager() {
        final Context context = getContext();
        // Dialogs need the support FragmentManager of the app's Activity type, so any other
        // context throws IllegalArgumentException.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Must be Activity");
        }
        return ((Activity) context).getSupportFragmentManager();
    }

    private void showImagePreview(Attachment current) {
        Document document = documentStore.findByAttachmentId(current.getRowId());
        // Nothing happens when no Document exists for the tapped attachment.
        if (document != null) {
            if (document.isDownloaded()) {
                List<DocumentItem> images = new ArrayList<>();
                // Gathers every downloaded image document among the adapter's items, in list
                // order, so the preview can page through them.
                for (Attachment item : getItems()) {
                    Document attachment = documentStore.findByAttachmentId(item.getRowId());
                    if (attachment != null && DocumentIntents.Types.isImage(attachment.getFilePath()) && attachment.isDownloaded()) {
                        images.add(new DocumentItem(attachment.getId(), attachment.getFilePath()));
                    }
                }
                // Finds the tapped image by DocumentItem equality. For example, with downloaded
                // images A, B and C and B tapped, the index is 1; a miss gives -1.
                int current_index = images.indexOf(new DocumentItem(document.getId(), document.getFilePath()));
                ImagePreviewActivity.Companion.show(getContext(), images, current_index, false, "document");
            } else {
                // Not downloaded yet, so a downloading dialog for the document id is shown instead
                // of the preview.
                FileDownloadingDialog.newInstance("document", document.getId())
                        .show(updateHeaderCount(), "open image");
            }
        }
    }

    private void openWithApp(final ResolveInfo targetActivity, Attachment item) {
        FileDownloadingDialog.newInstance("attachment", item.getRowId(), targetActivity.activityInfo.packageName,
                targetActivity.activityInfo.name).show(updateHeaderCount(), "open attachment");
    }

    private Intent createViewIntent(final String uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        final String type = DocumentIntents.Types.getMimeType(uri);

        // An unknown MIME type for the uri yields a null intent rather than an intent with no
        // type.
        if (type == null) {
            return null;
        } else {
            intent.setType(type);
            return intent;
        }
    }

    private FragmentManager updateHeaderCount() {
        final Context context = getContext();
        // Same Activity requirement as getActivityFragmentManager: a non-Activity context throws
        // IllegalArgumentException.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Must be Activity");
        }
        return ((Activity) context).getSupportFragmentManager();
    }

    @Override
    public void detachList(AbsListView list) {
        // Clears the open-document subscriptions before the base class detaches the list.
        subscriptions.clear();
        super.detachList(list);
    }
}
