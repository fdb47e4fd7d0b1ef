/*
 * Downloads one attachment's content from the mail server through the per-thread session of its
 * message's source, passing 3 to the base class as the retry limit. Progress reported by the mail
 * session is copied onto the attachment. On completion, progress is set to 100 and the attachment
 * is saved through the message module's attachment service. hasFetched counts a seen attachment as
 * already done.
 */
package me.belrora.yoc.message.attachment;

import android.support.annotation.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.support.db.models.Attachment;
import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.util.SmoothProgressListener;

public class FetchAttachmentService extends AbstractFetchService<Attachment> {

    public FetchAttachmentService(Account account, String folder) {
        super(account, folder, 3);
    }

    @Override
    protected boolean fetch(final Attachment attachment,
                            @Nullable Function1<? super Integer, Unit> progressCallback) {
        boolean success;
        try {
            AppLog.debug("FetchAttachmentService", "start fetch " + attachment.getUid());
            // The server is addressed by the parent message's folder and uid plus the attachment's
            // state value, which MessageBodyFetchService fills from the mail attachment's first
            // component.
            getClient(Thread.currentThread().getId(),attachment.getMessageRecord().getSourceId())
                    .fetchAttachment(attachment.getMessageRecord().getFolder(),
                            attachment.getMessageRecord().getUid(),attachment.getState(), new SmoothProgressListener() {
                                @Override
                                public void onSmoothComplete() {
                                    AppLog.debug("FetchAttachmentService",
                                          "fetch " + attachment.getUid() + " finished in progress");
                                    finishDownload(attachment);
                                }

                                @Override
                                public void onSmoothInterrupted() {
                                    // -1 marks an interrupted download on the attachment.
                                    attachment.updateProgress(-1);
                                }

                                @Override
                                public void onSmoothProgress(int progress) {
                                    attachment.updateProgress(progress);
                                    AppLog.verbose("FetchAttachmentService", "progress is "+progress);
                                }
                            });
            AppLog.debug("FetchAttachmentService", "finish fetch " + attachment.getUid());
            // Success only means fetchAttachment returned without throwing. The finished state is
            // set separately, through onSmoothComplete.
            success = true;
        } catch (Throwable e) {
            AppLog.warn("FetchAttachmentService", e);
            AppLog.debug("FetchAttachmentService", "fail fetch attachment " + attachment.getUid());
            success = false;
        }
        return success;
    }

    @Override
    protected boolean hasFetched(Attachment task) {
        return task.isSeen();
    }

    private void finishDownload(Attachment attachment) {
        // Progress is forced to 100 before the attachment is saved.
        attachment.updateProgress(100);
        ModuleRegistry.getMessageModule().getAttachmentService().saveAttachment(attachment);
    }
}
