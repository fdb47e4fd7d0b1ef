/*
 * Shows a small dialog while an attachment or document is fetched, then hands the file to an image
 * preview or to a chosen external app. The arguments bundle written by newInstance is the only
 * state the parts share: DocumentInfo reads the file type and id to find the record, its progress
 * and MIME type, and OpenTarget reads the package, activity and share flag to get the icon and
 * label shown. After onCreateDialog binds the views, onActivityCreated opens the file at once,
 * waits for progress to reach 100, or reports that the file was not found.
 */
package me.belrora.yoc.document.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.view.RxView;

import java.io.IOException;
import java.util.Collections;

import me.belrora.yoc.R;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.ui.rx.BaseDialogFragment;
import me.belrora.yoc.document.store.DocumentIntents;
import me.belrora.yoc.document.ui.DocumentItem;
import me.belrora.yoc.document.ui.ImagePreviewActivity;
import me.belrora.yoc.support.db.models.Document;
import me.belrora.yoc.support.db.models.Attachment;
import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.util.FileUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FileDownloadingDialog extends BaseDialogFragment {

    /**
     * Keys of the arguments bundle; newInstance writes them and DocumentInfo and OpenTarget read
     * them back.
     */
    private static final String KEY_ACTIVITY_NAME = "activityName";
    private static final String KEY_APP_PACKAGE_NAME = "appPackageName";
    private static final String KEY_FILE_ID = "fileId";
    private static final String KEY_FILE_TYPE = "fileType";
    private static final String KEY_SHARE = "share";
    /**
     * Values for the file type argument; only TYPE_ATTACHMENT is tested, so any other value,
     * including TYPE_DOCUMENT or a missing type, is looked up as a document.
     */
    public static final String TYPE_ATTACHMENT = "attachment";
    public static final String TYPE_DOCUMENT = "document";

    /**
     * Filled by the generated binder during onCreateDialog; shows the target app's icon, or the
     * built-in image icon for previews.
     */
    @Bind({R.id.app_icon})
    ImageView _appIcon;

    @Bind({R.id.doc_open_later_button})
    TextView _openLaterButton;

    @Bind({R.id.doc_opening_text})
    TextView _openingText;

    @Bind({R.id.doc_progress_text})
    TextView _progressText;

    /** Looks up the attachment or document referenced by the dialog arguments. */
    private static class DocumentInfo {
        /**
         * found stays false when no record matches the id, leaving name, path, progress and uri
         * null.
         */
        private boolean downloaded = false;
        private boolean found = false;
        private Long id;
        private boolean image = false;
        private String name;
        private String path;
        private Observable<Integer> progress;
        private String type;
        private String uri;

        /**
         * Reads the id and type, then queries the attachment service or the document repository
         * and copies what the dialog needs from the matching record.
         */
        public DocumentInfo(Bundle args) {
            // getLong yields 0 when the id key is absent, so a bundle without an id looks up id 0.
            Long id = args.getLong(FileDownloadingDialog.KEY_FILE_ID);
            String type = args.getString(FileDownloadingDialog.KEY_FILE_TYPE);
            this.id = id;
            this.type = type;
            if (FileDownloadingDialog.TYPE_ATTACHMENT.equals(this.type)) {
                Attachment msg = ModuleRegistry.getMessageModule().getAttachmentService().findAttachmentById(this.id);
                if (msg != null) {
                    this.found = true;
                    this.path = msg.getPath();
                    this.name = msg.getUid();
                    this.progress = msg.getProgressChanges();
                    this.downloaded = msg.isSeen();
                    // uri holds a MIME type in both branches; for attachments it is derived from
                    // the file path rather than read from the record.
                    this.uri = DocumentIntents.INSTANCE.getMimeType(msg.getPath());
                }
            } else {
                Document doc = ModuleRegistry.getDocumentModule().getDocumentRepository().findById(this.id.longValue());
                if (doc != null) {
                    this.found = true;
                    this.path = doc.getFilePath();
                    this.name = doc.getName();
                    this.progress = doc.observeDownloadProgress();
                    this.downloaded = doc.isDownloaded();
                    this.uri = doc.getMimeType();
                }
            }
            // Evaluated whether or not a record was found, and it decides OpenTarget's mode.
            this.image = DocumentIntents.INSTANCE.isImage(this.uri);
        }

        public String getName() {
            return this.name;
        }

        public String getPath() {
            return this.path;
        }

        public Long getId() {
            return this.id;
        }

        public String getType() {
            return this.type;
        }

        public Observable<Integer> getProgress() {
            return this.progress;
        }

        public boolean isFound() {
            return this.found;
        }

        public boolean isDownloaded() {
            return this.downloaded;
        }

        public boolean isImage() {
            return this.image;
        }

        public String getUri() {
            return this.uri;
        }
    }

    /**
     * Decides where the file goes and how that is shown: for images, the built-in preview icon and
     * label with no component; otherwise the activity named in the arguments, its icon, its app's
     * label and the share flag.
     */
    private static class OpenTarget {
        private ComponentName component;
        private Drawable icon = null;
        private String label = "";
        private boolean share = false;

        public OpenTarget(Context context, Bundle args, boolean image) {
            if (image) {
                this.icon = ContextCompat.getDrawable(context, R.drawable.files_icon_img_80);
                this.label = context.getString(R.string.image_preview);
                return;
            }
            PackageManager pm = context.getPackageManager();
            String pkgName = args.getString(FileDownloadingDialog.KEY_APP_PACKAGE_NAME);
            String className = args.getString(FileDownloadingDialog.KEY_ACTIVITY_NAME);
            this.component = new ComponentName(pkgName, className);
            this.share = args.getBoolean(FileDownloadingDialog.KEY_SHARE, false);
            // If the package is not installed the warning is logged, icon stays null and label
            // empty, while component is still set.
            try {
                this.icon = pm.getActivityIcon(this.component);
                this.label = pm.getApplicationLabel(pm.getApplicationInfo(pkgName, 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                AppLog.warn("FileDownloadingDialog", e);
            }
        }

        public boolean isShare() {
            return this.share;
        }

        public Drawable getIcon() {
            return this.icon;
        }

        public String getLabel() {
            return this.label;
        }

        public ComponentName getComponent() {
            return this.component;
        }
    }

    public static FileDownloadingDialog newInstance(String type, long fileId, String packageName, String activityName) {
        return newInstance(type, fileId, packageName, activityName, false);
    }

    public static FileDownloadingDialog newInstance(String type, long fileId, String packageName, String activityName, boolean share) {
        FileDownloadingDialog dialog = new FileDownloadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_FILE_TYPE, type);
        bundle.putLong(KEY_FILE_ID, fileId);
        bundle.putString(KEY_APP_PACKAGE_NAME, packageName);
        bundle.putString(KEY_ACTIVITY_NAME, activityName);
        bundle.putBoolean(KEY_SHARE, share);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Leaves package, activity and share unset, so OpenTarget reads null names and share false
     * unless the file is an image, where it returns before reading them.
     */
    public static FileDownloadingDialog newInstance(String type, long fileId) {
        FileDownloadingDialog dialog = new FileDownloadingDialog();
        Bundle args = new Bundle();
        args.putString(KEY_FILE_TYPE, type);
        args.putLong(KEY_FILE_ID, fileId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Views are inflated and bound here because onActivityCreated, which runs later, writes to
        // the bound fields.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_open_document, null, false);
        ButterKnife.bind(this, view);
        return new AlertDialog.Builder(getContext()).setView(view).create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both helpers read the same arguments; OpenTarget needs info.isImage(), so DocumentInfo
        // must be built first.
        final DocumentInfo info = new DocumentInfo(getArguments());
        final OpenTarget target = new OpenTarget(getContext(), getArguments(), info.isImage());
        this._appIcon.setImageDrawable(target.getIcon());
        if (info.isFound()) {
            this._openingText.setText(target.getLabel());
            if (info.isDownloaded()) {
                openOrPreview(getContext(), target, info);
            } else {
                this._progressText.setVisibility(View.VISIBLE);
                // Shows 0 percent until the first progress value arrives.
                this._progressText.setText(getString(R.string.doc_downloading, Integer.valueOf(0)));
                // Progress is moved to the main thread because the handler updates a TextView and
                // may start an activity.
                bindSubscribe(info.getProgress().observeOn(AndroidSchedulers.mainThread()), new Action1<Integer>() {
                    public void onProgress(Integer v) {
                        FileDownloadingDialog.this._progressText.setText(FileDownloadingDialog.this.getString(R.string.doc_downloading, v));
                        // Any value of 100 or more opens the file; for example values 30, 75, 100
                        // update the text three times and open on the last.
                        if (v >= 100) {
                            FileDownloadingDialog.this.openOrPreview(FileDownloadingDialog.this.getContext(), target, info);
                        }
                    }

                    @Override
                    public void call(Integer v) {
                        onProgress(v);
                    }
                });
            }
        } else {
            // Missing record: the message replaces the label, progress is cleared and the button
            // text becomes a confirmation.
            this._openingText.setText(getString(R.string.file_not_found));
            this._progressText.setText("");
            this._openLaterButton.setText(R.string.confirm);
        }
        // Subscribed in every branch, so the button always closes the dialog.
        bindSubscribe(RxView.clicks(this._openLaterButton), new Action1<Object>() {
            @Override
            public void call(Object o) {
                FileDownloadingDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onStop() {
        // Closes the dialog whenever the fragment stops; the state-loss variant avoids the
        // exception a normal dismiss throws once state has been saved.
        dismissAllowingStateLoss();
        super.onStop();
    }

    /**
     * Images go to the in-app preview as a one-item list starting at index 0 and the dialog is
     * left open; anything else is launched externally and the dialog dismissed. Always returns
     * true.
     */
    private boolean openOrPreview(Context context, OpenTarget target, DocumentInfo info) {
        if (info.isImage()) {
            DocumentItem item = new DocumentItem(info.getId(), info.getPath());
            ImagePreviewActivity.Companion.start(getContext(), Collections.singletonList(item), 0, false, info.getType());
        } else {
            launchExternal(context, target, info);
            dismissAllowingStateLoss();
        }
        return true;
    }

    /**
     * Prepares a share copy of the file under its name, builds a share or open intent with the
     * MIME type and pins it to the chosen component.
     */
    private void launchExternal(Context context, OpenTarget target, DocumentInfo info) {
        // A missing activity or a failed file copy is caught and ignored, so the caller still
        // dismisses the dialog.
        try {
            String localPath = FileUtils.INSTANCE.createShareFile(info.getPath(), info.getName());
            // A null path or a null intent ends the attempt without starting anything.
            if (localPath != null) {
                Intent shared = target.isShare() ? DocumentIntents.INSTANCE.createShareIntent(localPath, info.getUri()) : DocumentIntents.INSTANCE.createOpenIntent(localPath, info.getUri());
                if (shared != null) {
                    shared.setComponent(target.getComponent());
                    context.startActivity(shared);
                }
            }
        } catch (ActivityNotFoundException | IOException e) {
        }
    }
}
