/*
 * Builds, loads, looks up and deletes message attachments through the DAO session.
 * buildAttachments turns picked images and documents into attachment records. loadAttachments is
 * the entry point that first resolves image and document ids into items and can start document
 * downloads. Deleting by message fires an event that lists the removed records. The remaining
 * methods find a media store id for a file URI, fetch or save one attachment by row id, and find
 * the document linked to an attachment through the join table.
 */
package me.belrora.yoc.message.attachment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.document.store.DocumentProvider;
import me.belrora.yoc.support.db.models.Attachment;
import me.belrora.yoc.support.db.models.AttachmentDao;
import me.belrora.yoc.support.db.models.DaoSession;
import me.belrora.yoc.support.db.models.Document;
import me.belrora.yoc.support.db.models.DocumentAttachments;
import me.belrora.yoc.support.db.models.DocumentAttachmentsDao;
import me.belrora.yoc.support.db.models.DocumentDao;
import me.belrora.yoc.support.db.models.Message;
import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.util.CollectionUtils;
import me.belrora.yoc.support.util.ExceptionUtils;
import me.belrora.yoc.support.util.FileUtils;
import me.belrora.yoc.support.util.StringUtils;
import me.belrora.yoc.support.view.attachment.imagepick.ImageItem;

import rx.functions.Action1;

public class AttachmentService {

    private final DaoSession session;

    public AttachmentService(DaoSession session) {
        this.session = session;
    }

    /**
     * Images come first, then documents, and the state holds a position that runs across both
     * lists, so two images and one document get states 0, 1 and 2. Images are tagged 1 and
     * documents 0. A null or empty list adds nothing.
     */
    public List<Attachment> buildAttachments(List<ImageItem> imageItems,
                                              List<Document> documentItems, boolean useIds) {
        List<Attachment> attachments = new ArrayList<>();
        int pos = 0;
        if (CollectionUtils.isNotEmpty(imageItems)) {
            for (ImageItem item : imageItems) {
                Attachment attachment = new Attachment();
                attachment.setUid(item.getName());
                attachment.setState(pos);
                attachment.setTag(1);
                attachment.setPath(item.getPath());
                attachment.setFlagged(false);
                attachment.setSize(item.getSize());
                attachment.setSeen(true);
                // With useIds the folder holds the source item's id as a string.
                if (useIds){
                    attachment.setFolder(String.valueOf(item.getId()));
                }
                pos++;
                attachments.add(attachment);
            }
        }
        if (CollectionUtils.isNotEmpty(documentItems)) {
            for (final Document doc : documentItems) {
                final Attachment attachment = new Attachment();
                attachment.setUid(doc.getName());
                attachment.setState(pos);
                attachment.setTag(0);
                attachment.setPath(doc.getFilePath());
                attachment.setFlagged(false);
                attachment.setSize(doc.getSize());
                // Image attachments always start seen. A document starts seen only if it is
                // already downloaded, and otherwise becomes seen once its progress reaches 100.
                attachment.setSeen(doc.isDownloaded());
                if (useIds){
                    attachment.setFolder(String.valueOf(doc.getId()));
                }
                if (!doc.isDownloaded()) {
                    // mirror the document's download progress on the attachment
                    doc.observeDownloadProgress().subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onDownloadProgress((Integer) o);
                        }

                        public void onDownloadProgress(Integer progress) {
                            attachment.updateProgress(progress);
                            if (progress>=100){
                                attachment.setSeen(true);
                            }
                        }
                    });
                }
                pos++;
                attachments.add(attachment);
            }
        }
        return attachments;
    }

    public void deleteAttachmentsForMessages(List<Message> messages) {

        // When the messages yield no ids, nothing is queried or deleted and no event fires.
        List<String> ids = MessageUtils.getMessageIds(messages);
        if (!CollectionUtils.isEmpty(ids)) {
            List<Attachment> attachments = Attachment.queryBuilder(session)
                    .where(AttachmentDao.Properties.messageKey.in(ids)).list();
            if (CollectionUtils.isNotEmpty(attachments)) {
                Attachment.deleteEntities(session,attachments
                        .toArray(new Attachment[attachments.size()]));
                AppLog.info("AttachmentProvider", "deleted related attachment count :"+ attachments.size());
            }
            // The event fires even when the query found nothing, carrying whatever list the query
            // returned.
            Events.instance.fireEvent(new Events.AttachmentDeletedEvent(attachments));
        }
    }

    public List<Attachment> loadAttachments(Context ctx, boolean download, List<Long> documentIds, List<Long> imageIds, boolean useIds){
        DocumentProvider documentService = ModuleRegistry.getDocumentModule().getDocumentService();
        List<ImageItem> imageItems = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(imageIds)) {
            // Image ids are first turned into items by the helper, then copied into the account
            // folder by resolvePickedImages. Images that fail the copy are left out.
            imageItems = resolvePickedImages(ctx,
                    ImageAttachmentsKt.convertImageIdToAttachment(this, Application.getInstance(), imageIds));
        }
        List<Document> documentItems = documentService.findByIds(documentIds);
        if (download){
            // Downloads are started before the records are built, so buildAttachments only
            // subscribes to the progress of documents that are still not downloaded at that
            // moment.
            documentService.downloadAll(documentItems);
        }

        return buildAttachments(imageItems, documentItems, useIds);
    }
    public List<ImageItem> resolvePickedImages(Context ctx, List<ImageItem> imageItems) {
        List<ImageItem> result = new ArrayList<>();
        Account account = AccountService.getInstance().getAccount();
        // Each image is copied into the account's folder and wrapped again with its new path and
        // the same id. An image that throws is reported and skipped, so the result can be shorter
        // than the input.
        for (ImageItem item : imageItems) {
            try {
                String path = FileUtils.INSTANCE.createImage(item.getName(), item.getPath(),
                        FileUtils.INSTANCE.getAccountFolderPath(account));
                result.add(new ImageItem(ctx, item.getId(), path));
            } catch (Exception e) {
                ExceptionUtils.INSTANCE.onException(e, null);
            }
        }
        return result;
    }
    public Long findMediaId(Context context, Uri imageUri) {
        // -1 means not found. It is returned when the URI gives no file path, when the query
        // returns no cursor, or when no row matches.
        Long mediaId = -1L;
        String filePath = FileUtils.INSTANCE.getPath(context, imageUri);
        if (!StringUtils.isBlank(filePath)) {
            // Selects media rows whose DATA column equals the file path, passed as a bound
            // argument. Only the first matching row's id is used.
            StringBuilder where = new StringBuilder();
            where.append("(");
            where.append(MediaStore.Images.Media.DATA);
            where.append("=?");
            where.append(")");
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    where.toString(), new String[]{filePath}, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    mediaId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                }
                cursor.close();
            }
        }
        return mediaId;
    }

    public Attachment findAttachmentById(Long id){
        // unique returns null when no row matches this row id.
        return Attachment.queryBuilder(session).where(AttachmentDao.Properties.rowId.eq(id)).unique();
    }

    public void saveAttachment(Attachment attachment){
        Attachment.updateEntities(session, attachment);
    }


    /**
     * A null attachment gives null. Otherwise documents are joined to the link table on the
     * document id and filtered by the attachment's row id, expecting at most one match.
     */
    public Document findDocumentForAttachment(Attachment attachment){
        if (attachment == null) {
            return null;
        } else {
            QueryBuilder<Document> qb = Document.queryBuilder(session);
            qb.join(DocumentDao.Properties.id, DocumentAttachments.class, DocumentAttachmentsDao
                    .Properties.documentId)
                    .where(DocumentAttachmentsDao.Properties.attachmentId.eq(attachment
                            .getRowId()));
            return qb.unique();
        }
    }
}
