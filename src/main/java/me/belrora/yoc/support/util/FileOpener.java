/*
 * open builds the chooser synchronously on the calling thread: it resolves the MIME type, queries
 * the package manager twice, fills a vertical sheet with up to two app rows and shows the dialog.
 * Three PublishSubjects report to observers: progress brackets the build, documents fires when a
 * picked app is handed the file, and events fires on every dismissal. Deleting goes through the
 * DocumentProvider, with its subscription held by the caller's Binder.
 */
package me.belrora.yoc.support.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.belrora.yoc.R;
import me.belrora.yoc.document.store.DocumentIntents;
import me.belrora.yoc.document.store.DocumentProvider;
import me.belrora.yoc.document.ui.dialog.FileDownloadingDialog;
import me.belrora.yoc.document.ui.view.AppListView;
import me.belrora.yoc.document.ui.viewmodel.DocumentTabState;
import me.belrora.yoc.support.db.models.Document;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * Opens a document with an app the user picks. A sheet lists the apps that view the file ("open
 * with") and those that take it ("share to"), and offers to delete it. A picked app gets the file
 * through FileDownloadingDialog, which downloads it first when needed. The callback reports
 * whether the document was deleted.
 */
public class FileOpener {
    /**
     * PublishSubjects replay nothing, so only observers subscribed before open see its values.
     */
    private final PublishSubject<Boolean> progress = PublishSubject.create();
    private final PublishSubject<Document> documents = PublishSubject.create();
    private final PublishSubject<Void> events = PublishSubject.create();

    /** true while the sheet is being prepared, false once it shows. */
    public Observable<Boolean> observeProgress() {
        return progress.asObservable();
    }

    /** Each document handed to an app. */
    public Observable<Document> observeDocuments() {
        return documents.asObservable();
    }

    /** Each time the sheet closes. */
    public Observable<Void> observeEvents() {
        return events.asObservable();
    }

    public void openOrPreview(Context context, Binder binder, DocumentProvider provider, Document document,
                              Action1<Boolean> onDeleted) {
        open(context, binder, provider, document, onDeleted);
    }

    /**
     * The context must be a FragmentActivity, which shows the download dialog.
     */
    public void open(final Context context, final Binder binder, final DocumentProvider provider,
                     final Document document, final Action1<Boolean> onDeleted) {
        // Both true and false are emitted within this one call, before it returns.
        progress.onNext(true);
        // A document without a stored type gets one guessed from its name.
        String mimeType = document.getMimeType() != null ? document.getMimeType()
                : DocumentIntents.INSTANCE.getMimeType(document.getName());
        // Both intents use the same path and type, so one app may appear in both rows.
        final List<ResolveInfo> openApps = queryApps(context, DocumentIntents.INSTANCE.createOpenIntent(document.getFilePath(), mimeType));
        final List<ResolveInfo> shareApps = queryApps(context, DocumentIntents.INSTANCE.createShareIntent(document.getFilePath(), mimeType));

        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        // The dialog exists before the rows are added, so their click handlers can dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(document.getName())
                .setView(sheet)
                .setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The removal result reaches onDeleted on the main thread; holding the
                        // subscription in the binder lets the caller end it by clearing the
                        // binder.
                        binder.add(provider.removeDocument(document)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(onDeleted));
                    }
                })
                .create();
        addAppRow(context, sheet, R.string.document_open_with, openApps, new Action1<ResolveInfo>() {
            @Override
            public void call(ResolveInfo app) {
                handOn(context, dialog, document, app, false);
            }
        });
        addAppRow(context, sheet, R.string.document_share_to, shareApps, new Action1<ResolveInfo>() {
            @Override
            public void call(ResolveInfo app) {
                handOn(context, dialog, document, app, true);
            }
        });
        // Fires for every close: a picked app, the delete button, or a cancel.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                events.onNext(null);
            }
        });
        dialog.show();
        progress.onNext(false);
    }

    private void handOn(Context context, AlertDialog dialog, Document document, ResolveInfo app, boolean share) {
        dialog.dismiss();
        // The chosen app is named by package and activity so the dialog can target it after any
        // download; a context that is not a FragmentActivity throws ClassCastException here.
        FileDownloadingDialog.newInstance(FileDownloadingDialog.TYPE_DOCUMENT, document.getId(),
                app.activityInfo.packageName, app.activityInfo.name, share)
                .show(((FragmentActivity) context).getSupportFragmentManager(), "open document");
        // Emitted once the download dialog is shown, not when the download finishes.
        documents.onNext(document);
    }

    private List<ResolveInfo> queryApps(Context context, Intent intent) {
        List<ResolveInfo> apps = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // A null answer is treated as no apps.
        return apps != null ? apps : new ArrayList<ResolveInfo>();
    }

    /** A titled row of app icons; a click on one passes its app to onPick. Nothing for no apps. */
    private void addAppRow(Context context, LinearLayout sheet, int titleRes, final List<ResolveInfo> apps,
                           final Action1<ResolveInfo> onPick) {
        // With no apps, neither title nor row is added; with none for either intent the sheet is
        // empty apart from the dialog title and delete button.
        if (apps.isEmpty()) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        DocumentTabState state = new DocumentTabState();
        // Tabs are added in the order of apps, so a selected index maps straight back through
        // apps.get.
        for (ResolveInfo app : apps) {
            Drawable icon = app.loadIcon(pm);
            state.addTab(String.valueOf(app.loadLabel(pm)), icon);
        }
        TextView title = new TextView(context);
        title.setText(titleRes);
        // setPadding takes pixels, so this spacing does not scale with screen density.
        title.setPadding(24, 16, 24, 8);
        AppListView row = new AppListView(context);
        row.setItems(state.getNames(), state.getIcons());
        row.setOnItemClickListener(state.createItemClickListener());
        state.observeSelection().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer index) {
                onPick.call(apps.get(index));
            }
        });
        sheet.addView(title);
        sheet.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
