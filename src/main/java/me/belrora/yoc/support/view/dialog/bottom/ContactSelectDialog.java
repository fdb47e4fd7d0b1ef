package me.belrora.yoc.support.view.dialog.bottom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.util.List;

import me.belrora.yoc.R;
import me.belrora.yoc.contact.core.ContactProvider;
import me.belrora.yoc.support.db.models.Message;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Asks before something is sent to a chat: it names the files or the mail and offers send and
 * cancel. After a failed send it can show the question again.
 */
public class ContactSelectDialog {
    private final PublishSubject<DialogInterface> confirms = PublishSubject.create();
    private final PublishSubject<DialogInterface> cancels = PublishSubject.create();
    private final PublishSubject<Boolean> answers = PublishSubject.create();
    private String message = "";
    private AlertDialog dialog;

    /** Names the files by their file names; emits true on send and false on cancel. */
    public Observable<Boolean> show(Context context, List<String> paths) {
        StringBuilder names = new StringBuilder();
        for (String path : paths) {
            if (names.length() > 0) {
                names.append('\n');
            }
            names.append(new File(path).getName());
        }
        message = names.toString();
        show(context);
        return answers.asObservable();
    }

    /** Names the mail by its subject and sender. */
    public void show(Context context, Message mail, ContactProvider contactProvider) {
        message = mail.getSubject() + "\n" + contactProvider.getDisplayName(mail.getSenderEmail());
        show(context);
    }

    /** Shows the question again with what it named last. */
    public void show(Activity activity) {
        show((Context) activity);
    }

    private void show(Context context) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.document_to_chat)
                .setMessage(message)
                .setPositiveButton(R.string.contacts_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        confirms.onNext(dialogInterface);
                        answers.onNext(true);
                    }
                })
                .setNegativeButton(R.string.contact_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        cancels.onNext(dialogInterface);
                        answers.onNext(false);
                    }
                })
                .create();
        dialog.show();
    }

    public Observable<DialogInterface> confirmClicks() {
        return confirms.asObservable();
    }

    public Observable<DialogInterface> observeSelection() {
        return confirmClicks();
    }

    public Observable<DialogInterface> cancelClicks() {
        return cancels.asObservable();
    }

    /** Tells that the send failed, then asks again. */
    public void showSendFailed(Activity activity) {
        message = activity.getString(R.string.document_send_failed);
        show(activity);
    }

    public void showError(Activity activity) {
        showSendFailed(activity);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
