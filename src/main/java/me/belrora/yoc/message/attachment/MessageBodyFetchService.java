/*
 * Fetches a message's full content from the mail server and stores it on the local message. fetch
 * reads the message by folder and uid through its source's per-thread session, stores its
 * attachments as records, writes the HTML and plain bodies, and derives the snippet. It then saves
 * and publishes the message. IO and messaging errors count as a failed try, and hasFetched skips
 * messages that already have a body.
 */
package me.belrora.yoc.message.attachment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.support.db.models.Attachment;
import me.belrora.yoc.support.db.models.DaoSession;
import me.belrora.yoc.support.db.models.Message;
import me.belrora.yoc.support.mailer.MailAttachment;
import me.belrora.yoc.support.mailer.MailMessage;
import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.util.CollectionUtils;

import org.jetbrains.annotations.Nullable;

public class MessageBodyFetchService extends AbstractFetchService<Message> {
    private final DaoSession session;

    public MessageBodyFetchService(Account account, String folder, DaoSession session) {
        super(account, folder);
        this.session = session;
    }


    @Override
    protected boolean fetch(Message message, @Nullable Function1<? super Integer, Unit> progressCallback) {
        boolean success;
        try {
            AppLog.debug("MessageBodyFetchService", "start fetch message body for " + message.getSubject());
            MailMessage mailMessage = getClient(Thread.currentThread().getId(),
                    message.getSourceId())
                    .fetchMessageNow(message.getFolder(),message.getUid());
            // A null or empty attachment list skips the whole attachment step.
            List<MailAttachment> mailAttachments = mailMessage.getAttachments();
            if (CollectionUtils.isNotEmpty(mailAttachments)) {
                List<Attachment> attachments = new ArrayList<>();
                for (MailAttachment mailAttachment : mailAttachments) {
                    // winmail.dat is recorded on the message instead of being stored as an attachment
                    if (mailAttachment.component2().equals("winmail.dat")) {
                        message.setErrorMessage("winmail.dat");
                    }else{
                        attachments.add(createAttachment(message, mailAttachment));
                    }
                }
                if (CollectionUtils.isNotEmpty(attachments)) {
                    // The message gets hasAttachments only if at least one record is not flagged.
                    // The flag is never cleared here, so a message already marked keeps it.
                    for(Attachment a: attachments){
                        if (!a.isFlagged()){
                            message.setHasAttachments(true);
                        }
                    }
                    // Attachment records are written before the message itself is saved.
                    Attachment.updateEntities(session,
                            attachments.toArray(new Attachment[attachments.size()]));
                    // The received event fires only for messages whose sent flag is false.
                    if (!message.isSent()){
                        Events.instance.fireEvent(new Events.EmailAttachmentsReceivedEvent(attachments));
                    }
                }
            }
            // Bodies are written before the preview, which is derived from them.
            if (mailMessage.getMessageBody().hasHtml()) {
                message.saveHtmlBody(mailMessage.getMessageBody().getHtml());
            }
            if (mailMessage.getMessageBody().hasPlainText()) {
                message.savePlainBody(mailMessage.getMessageBody().getPlainText());
            }
            message.setSnippet(MessageUtils.getPreview(message));
            message.save();
            message.publishRead();
            success = true;
        } catch (IOException e) {
            AppLog.debug("FetchMessageBodyService",e.getLocalizedMessage(),e);
            success = false;
        } catch (MessagingException e) {
            AppLog.debug("FetchMessageBodyService",e.getLocalizedMessage(),e);
            success = false;
        }

        return success;
    }

    @Override
    protected boolean hasFetched(Message message) {
        // A message counts as fetched once either body is stored, even if empty.
        return message.hasBody();
    }

    /**
     * Maps the components of the mail attachment: 1 to state, 2 to uid, 3 to both flagged and
     * seen, 4 to folder, 5 to size and 6 to path. A flagged part therefore starts seen, which
     * FetchAttachmentService's hasFetched treats as already downloaded.
     */
    private Attachment createAttachment(Message message, MailAttachment mailAttachment){
         Attachment attachment = new Attachment();
        attachment.setMessageRecord(message);
        attachment.setTag(0);
        attachment.setUid(mailAttachment.component2());
        attachment.setState(mailAttachment.component1());
        attachment.setFolder(mailAttachment.component4());
        attachment.setPath(mailAttachment.component6());
        attachment.setFlagged(mailAttachment.component3());
        attachment.setSize(mailAttachment.component5());
        attachment.setSeen(mailAttachment.component3());
        return  attachment;
    }
}
