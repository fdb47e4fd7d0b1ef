/*
 * Keeps the app's document library in a greenDAO database: files that come from mail attachments,
 * files imported from local URIs, and chat documents addressed by URL. Imports create or merge
 * Document rows and write DocumentAttachments and DocumentContact relation rows. Queries page,
 * search and filter those rows. download sends a document either to the message service's
 * attachment saver or to the URL fetch service, depending on its type string. A shared in-memory
 * list of documents, kept newest first, is updated by imports, saves and removals, and subscribers
 * observe it. The fetch service's delegate calls back into findByRemoteKey, and finished chat
 * fetches are published on documentUpdates.
 */
package me.belrora.yoc.document.store;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.seldatra.mmn.message.model.UrlFetchTask;
import com.seldatra.mmn.message.model.UrlFileFetchService;
import com.seldatra.mmn.message.model.mapper.CloudMappingKt;

import de.greenrobot.dao.query.Join;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.FetchService;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.model.MutableValue;
import me.belrora.yoc.app.model.Services;
import me.belrora.yoc.contact.ui.invitation.ContactDisplayNames;
import me.belrora.yoc.support.db.models.Attachment;
import me.belrora.yoc.support.db.models.AttachmentDao;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.db.models.ContactDao;
import me.belrora.yoc.support.db.models.DaoSession;
import me.belrora.yoc.support.db.models.Document;
import me.belrora.yoc.support.db.models.DocumentAttachments;
import me.belrora.yoc.support.db.models.DocumentAttachmentsDao;
import me.belrora.yoc.support.db.models.DocumentContact;
import me.belrora.yoc.support.db.models.DocumentContactDao;
import me.belrora.yoc.support.db.models.DocumentDao;
import me.belrora.yoc.support.db.models.Message;
import me.belrora.yoc.support.db.models.MessageDao;
import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.util.CollectionUtils;
import me.belrora.yoc.support.util.FileUtils;
import me.belrora.yoc.support.util.HashUtils;
import me.belrora.yoc.support.util.NetworkUtils;
import me.belrora.yoc.support.util.RxUtils;
import me.belrora.yoc.support.util.StringUtils;
import me.belrora.yoc.support.util.rx.EmptySubscriber;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class DocumentProvider {
    private static final String TAG = "DocumentProvider";
    /**
     * Page size for loadDocuments. The first page uses it as a SQL limit; later pages pass it to
     * fillPage as the number of documents still to add.
     */
    private static final int PAGE_SIZE = 15;
    private final Account account;
    private final DaoSession daoSession;
    private final UrlFileFetchService fetchService;
    /**
     * In-memory list of non-removed documents, ordered newest first. countDocuments replaces it
     * with a fresh query, mergeIntoCache replaces it with a union, saveDocument adds to it in
     * place, and the removal paths delete from it in place. It starts as an empty list so that
     * getValue() can be mutated before any query has run.
     */
    private final MutableValue<List<Document>> documentCache;
    /**
     * Emits a chat document once its URL fetch has completed and the document has been saved as
     * downloaded.
     */
    private PublishSubject<Document> documentUpdates;

    public DocumentProvider(Account account, DaoSession daoSession) {
        this.account = account;
        this.daoSession = daoSession;
        this.documentCache = new MutableValue<>();
        documentCache.storeValue(new ArrayList<Document>());
        // The fetch service asks this delegate whether a task's URL was already fetched. The
        // answer is true only when a stored document has exactly that URL and is marked
        // downloaded.
        fetchService = new UrlFileFetchService(new UrlFileFetchService.FetchDelegate() {
            @Override
            public boolean hasFetched(@NonNull UrlFetchTask task) {
                Document doc = findByRemoteKey(task.getUrl());
                return doc != null && doc.isDownloaded();
            }
        });
        documentUpdates = PublishSubject.create();
    }

    public Observable<Document> documentUpdates() {
        return documentUpdates.asObservable();
    }

    /**
     * Besides counting, this reloads the whole cache: every non-removed document, newest first.
     * Its download progress callback relies on that reload to refresh the cache after persisting.
     */
    public Observable<Integer> countDocuments() {
        return RxUtils.fromCallable(new BackgroundTask<Integer>() {
            @Override
            public Integer get() {
                List<Document> docs = Document.queryBuilder(daoSession)
                        .where(DocumentDao.Properties.removed.eq(false))
                        .orderDesc(DocumentDao.Properties.date)
                        .list();
                documentCache.storeValue(docs);
                return docs.size();
            }
        });
    }

    /**
     * With last == null it emits only the newest PAGE_SIZE documents and ignores loaded. Otherwise
     * it emits loaded followed by up to PAGE_SIZE older documents, so callers get the full list
     * each time. The work runs on the io scheduler.
     */
    public Observable<List<Document>> loadDocuments(final List<Document> loaded, final Document last) {
        return Observable.create(new Observable.OnSubscribe<List<Document>>() {
            @Override
            public void call(Subscriber<? super List<Document>> subscriber) {
                List<Document> next;

                if (last == null) {
                    next = Document.queryBuilder(daoSession)
                            .where(DocumentDao.Properties.removed.eq(false))
                            .orderDesc(DocumentDao.Properties.date)
                            .limit(PAGE_SIZE)
                            .list();
                } else {
                    next = fillPage(last, PAGE_SIZE, loaded);
                }
                subscriber.onNext(next);
                subscriber.onCompleted();
            }
        }).onBackpressureBuffer().subscribeOn(Schedulers.io());
    }

    // Appends up to "remained" documents older than lastDoc, continuing from the last added one while new rows were found.
    private List<Document> fillPage(Document lastDoc, int remained, List<Document> list) {
        // The query uses "date at or before" rather than "before" so that documents sharing
        // lastDoc's timestamp are not skipped. lastDoc itself is excluded by id, and appendUnique
        // drops rows already in the list.
        List<Document> rows = Document.queryBuilder(daoSession)
                .where(DocumentDao.Properties.date.le(lastDoc.getDate()), DocumentDao.Properties.id.notEq(lastDoc.getId()))
                .where(DocumentDao.Properties.removed.eq(false))
                .orderDesc(DocumentDao.Properties.date)
                .list();
        List<Document> result = appendUnique(list, rows, remained);
        int count = result.size() - list.size();

        // The method stops as soon as a pass adds nothing, which ends the recursion. Example:
        // remained 15 with only 10 older rows. The first pass adds 10, leaving remained 5, and
        // recurses from the 10th. Every row older than that is already in result, so count is 0
        // and the result is returned.
        if (count != 0) {
            remained -= count;
            if (remained > 0) {
                return fillPage(CollectionUtils.last(result), remained, result);
            }
        }
        return result;
    }

    /**
     * Returns a copy of list with rows appended in query order, skipping rows that list already
     * contains (by Document.equals). It stops after remained additions, so remained 0 returns an
     * unchanged copy.
     */
    private List<Document> appendUnique(List<Document> list, List<Document> rows, int remained) {
        List<Document> result = new ArrayList<>(list);
        for (Document d : rows) {
            if (remained == 0) {
                break;
            }
            if (!result.contains(d)) {
                result.add(d);
                remained--;
            }
        }
        return result;
    }

    public Document findDocument(long id) {
        // greenDAO's unique() returns null when no row matches.
        return Document.queryBuilder(daoSession).where(DocumentDao.Properties.id.eq(id)).unique();
    }

    /**
     * Walks Document → DocumentAttachments → Attachment → Message and keeps documents linked to an
     * attachment of the message with this id. No distinct step is applied to the result.
     */
    public List<Document> findByMessageId(String id) {
        QueryBuilder<Document> queryBuilder = Document.queryBuilder(daoSession);
        Join d2da = queryBuilder.join(DocumentDao.Properties.id,
                DocumentAttachments.class, DocumentAttachmentsDao.Properties.documentId);
        Join d2attach = queryBuilder.join(d2da,
                DocumentAttachmentsDao.Properties.attachmentId,
                Attachment.class,
                AttachmentDao.Properties.rowId);
        queryBuilder.join(d2attach,
                AttachmentDao.Properties.messageKey,
                Message.class, MessageDao.Properties.messageId)
                .where(MessageDao.Properties.messageId.eq(id));
        return queryBuilder.list();
    }

    public List<Long> findIdsByMessageId(String id) {
        List<Document> messageDocs = findByMessageId(id);
        List<Long> list = new ArrayList<>();
        for (Document d : messageDocs) {
            list.add(d.getId());
        }
        return list;
    }

    /**
     * An empty id list returns a new empty list without running a query.
     */
    public List<Document> findByIds(List<Long> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return new ArrayList<>();
        }

        return Document.queryBuilder(daoSession).where(DocumentDao.Properties.id.in(ids)).list();
    }

    /**
     * Selects on the downloaded flag only, with no removed filter. removeDocument clears
     * downloaded, so documents removed that way drop out of this result.
     */
    public List<Document> findStarred() {
        return Document.queryBuilder(daoSession).where(DocumentDao.Properties.downloaded.eq(true)).list();
    }

    /**
     * Each document goes through download's type dispatch, and the per-document results are
     * discarded.
     */
    public void downloadAll(List<Document> docs) {
        if (CollectionUtils.isNotEmpty(docs)) {
            for (Document d : docs) {
                download(d);
            }
        }
    }

    /**
     * A blank keyword yields an empty list. Otherwise documents match when their name, or the
     * email, name or nickname of a related contact, contains the keyword. Runs on the io
     * scheduler.
     */
    public Observable<List<Document>> searchDocuments(final String keyword) {
        return RxUtils.fromCallable(new BackgroundTask<List<Document>>() {
            @Override
            public List<Document> get() {
                if (StringUtils.isBlank(keyword)) {
                    return new ArrayList<>();
                }
                // The % wildcards turn the LIKE conditions into substring matches.
                String key = "%" + keyword + "%";
                QueryBuilder<Document> queryBuilder = Document.queryBuilder(daoSession);
                Join<Document, DocumentContact> sendTo = queryBuilder
                        .join(DocumentDao.Properties.id, DocumentContact.class, DocumentContactDao.Properties.documentId);
                Join<DocumentContact, Contact> contact = queryBuilder
                        .join((Join) sendTo, DocumentContactDao.Properties.email, Contact.class,
                                ContactDao.Properties.email);
                WhereCondition recipients = null;

                if (account.matchSourceEmail(keyword)) {
                    recipients = sendTo.or(
                            DocumentContactDao.Properties.type.eq("to"),
                            DocumentContactDao.Properties.type.eq("to")
                    );
                }
                WhereCondition contactCondition = contact
                        .or(
                                ContactDao.Properties.email.like(key),
                                ContactDao.Properties.name.like(key),
                                ContactDao.Properties.nickname.like(key)
                        );
                // The name and contact conditions are ORed together. The separate where call below
                // then ANDs the not-removed filter onto that group.
                if (recipients != null) {
                    queryBuilder.whereOr(recipients, DocumentDao.Properties.name.like(key),
                            contactCondition);
                } else {
                    queryBuilder.whereOr(DocumentDao.Properties.name.like(key),
                            contactCondition);
                }
                queryBuilder.where(DocumentDao.Properties.removed.eq(false));

                // The contact join yields one row per matching relation, so the same document can
                // appear several times until it is passed through distinct.
                return CollectionUtils.distinct(queryBuilder.list());
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Deletes the relation rows of the given attachments, then drops documents left without any
     * relation. attachmentIds returns null for an empty input, hence the check. The orphan cleanup
     * still runs when there are no ids.
     */
    public void deleteAttachments(List<Attachment> attachments) {
        List<Long> idx = attachmentIds(attachments);
        if (CollectionUtils.isNotEmpty(idx)) {
            QueryBuilder relations = DocumentAttachments.queryBuilder(daoSession)
                    .where(DocumentAttachmentsDao.Properties.attachmentId.in(idx));
            AppLog.info(TAG, "deleted document attachment relation count" + relations.count());
            relations.buildDelete().executeDeleteWithoutDetachingEntities();
        }
        removeOrphanedDocuments();
    }

    /**
     * When no relation rows remain at all, every Document and every DocumentContact row is
     * deleted, whatever its type, and the cache is cleared. Otherwise only documents of type
     * "attachment" whose id appears in no relation row are removed, so chat documents survive that
     * branch.
     */
    private void removeOrphanedDocuments() {
        List<DocumentAttachments> rs = DocumentAttachments.queryBuilder(daoSession)
                .list();
        List<Long> docIds = documentIds(rs);
        if (CollectionUtils.isEmpty(docIds)) {
            Document.queryBuilder(daoSession).buildDelete().executeDeleteWithoutDetachingEntities();
            DocumentContact.queryBuilder(daoSession).buildDelete().executeDeleteWithoutDetachingEntities();
            documentCache.getValue().clear();
            documentCache.createSubject();
        } else {
            QueryBuilder<Document> queryBuilder = Document.queryBuilder(daoSession);
            queryBuilder.where(queryBuilder.and(DocumentDao.Properties.id.notIn(docIds),
                    DocumentDao.Properties.type.eq("attachment")));
            AppLog.info(TAG, "deleted no relation document count " + queryBuilder.count());
            // The orphan list is read before the delete on the next statements so that its ids can
            // still be used to delete the matching DocumentContact rows.
            List<Document> docs = queryBuilder.list();

            documentCache.getValue().removeAll(docs);
            documentCache.createSubject();

            queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
            QueryBuilder lisx;
            lisx = DocumentContact.queryBuilder(daoSession)
                    .where(DocumentContactDao.Properties.documentId.in(toIds(docs)));
            AppLog.info(TAG, "deleted document sendToContact relation count" + lisx.count());
            lisx.buildDelete().executeDeleteWithoutDetachingEntities();

            lisx = DocumentAttachments.queryBuilder(daoSession)
                    .where(DocumentAttachmentsDao.Properties.documentId.notIn(docIds));
            AppLog.info(TAG, "deleted document attachments relation count" + lisx.count());
            lisx.buildDelete().executeDeleteWithoutDetachingEntities();

            documentCache.getValue().removeAll(docs);
            documentCache.createSubject();
        }
    }

    /**
     * Marks every attachment linked to the document as unseen with progress 0 and persists each
     * one. Any exception is logged and swallowed, so removeDocument and resetDocuments continue
     * with the file deletion.
     */
    private void resetDownload(long docId) {
        try {
            QueryBuilder<Attachment> queryBuilder;
            queryBuilder = Attachment.queryBuilder(daoSession);
            queryBuilder.join(AttachmentDao.Properties.rowId,
                    DocumentAttachments.class,
                    DocumentAttachmentsDao.Properties.attachmentId)
                    .where(DocumentAttachmentsDao.Properties.documentId.eq(docId));

            List<Attachment> idx = queryBuilder.list();

            for (Attachment a : idx) {
                a.setSeen(false);
                a.setProgress(0);
                Attachment.updateEntities(daoSession, a);
            }

        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage());
        }
    }

    /**
     * Collects each message's key and returns the documents linked, through the relation table, to
     * an attachment whose messageKey is among those keys.
     */
    public Observable<List<Document>> loadDocumentsForMessages(final List<Message> messages) {
        return RxUtils.fromCallable(new BackgroundTask<List<Document>>() {
                    @Override
                    public List<Document> get() {
                        List<Object> keyList = new ArrayList<>();
                        for (Message m : messages) {
                            keyList.add(m.getKey());
                        }
                        QueryBuilder<Document> queryBuilder;
                        queryBuilder = Document.queryBuilder(daoSession);
                        queryBuilder.join((Join) queryBuilder.join(DocumentDao.Properties.id,
                                DocumentAttachments.class, DocumentAttachmentsDao.Properties.documentId),
                                DocumentAttachmentsDao.Properties.attachmentId,
                                Attachment.class,
                                AttachmentDao.Properties.rowId)
                                .where(AttachmentDao.Properties.messageKey.in(keyList));
                        return queryBuilder.list();
                    }
                }
        ).observeOn(Schedulers.io());
    }

    /**
     * Keeps the input order. removeOrphanedDocuments uses it to build the IN list for deleting
     * DocumentContact rows.
     */
    public List<Long> toIds(List<Document> list) {
        List<Long> ids = new ArrayList<>();
        for (Document d : list) {
            ids.add(d.getId());
        }
        return ids;
    }

    /**
     * Stream of cache values from MutableValue, with backpressure buffering so slow subscribers
     * don't drop updates.
     */
    public Observable<List<Document>> observeDocuments() {
        return documentCache.observe().onBackpressureBuffer();
    }

    public void refresh() {
        documentCache.createSubject();
    }

    /**
     * Matches both "from" and "to" relations for the email. A document can hold several relation
     * rows for one address, so the result is passed through distinct.
     */
    public Observable<List<Document>> findByContact(final String email) {
        return RxUtils.fromCallable(new BackgroundTask<List<Document>>() {
            @Override
            public List<Document> get() {
                QueryBuilder<Document> build;
                build = Document.queryBuilder(daoSession)
                        .where(DocumentDao.Properties.removed.eq(false));
                build.join(DocumentDao.Properties.id, DocumentContact.class, DocumentContactDao.Properties.documentId)
                        .where(DocumentContactDao.Properties.email.eq(email));

                return CollectionUtils.distinct(build.list());
            }
        });
    }

    /**
     * The prefix is chosen by which contact lists are non-empty; when both are empty it falls back
     * to the "come" string. The HashSet removes a contact present in both lists, but the order of
     * names is then unspecified. Example: from = [A], to = [A, B] gives the come_and_go text
     * followed by "A,B" or "B,A".
     */
    @NonNull
    public String describeParticipants(Context context, @org.jetbrains.annotations.NotNull Document doc) {
        String tag;
        List<Contact> fromList = doc.getFromContacts(daoSession);
        List<Contact> toList = doc.getToContacts(daoSession);
        Set<Contact> set = new HashSet<>();
        if (CollectionUtils.isNotEmpty(fromList) && CollectionUtils.isNotEmpty(toList)) {
            tag = context.getString(R.string.document_come_and_go);
            set.addAll(fromList);
            set.addAll(toList);
        } else if (CollectionUtils.isNotEmpty(fromList)) {
            tag = context.getString(R.string.document_come);
            set.addAll(fromList);
        } else if (CollectionUtils.isNotEmpty(toList)) {
            tag = context.getString(R.string.document_go);
            set.addAll(toList);
        } else {
            tag = context.getString(R.string.document_come);
        }

        StringBuilder sb = new StringBuilder();
        if (set.size() <= 0) {
            sb.append(context.getString(R.string.unknown));
        }

        for (Contact c : set) {
            String name = ContactDisplayNames.getDisplayName(c);
            if (!StringUtils.isBlank(name)) {
                // The comma is checked before the tag is inserted, so it only separates names.
                // Blank display names are skipped entirely, and if every name is blank the result
                // is the tag alone.
                if (sb.length() != 0) {
                    sb.append(",");
                }
                sb.append(name);
            }
        }
        // The tag is prepended with no separator, and trim removes surrounding whitespace from the
        // joined string.
        sb.insert(0, tag);
        return sb.toString().trim();
    }

    /**
     * Persists the document, then adds it to the cache only if it is not removed and not already
     * there (by equals). After adding, the list is re-sorted newest first and createSubject is
     * called.
     */
    private void saveDocument(Document doc) {
        AppLog.debug(TAG, "saving " + doc.getName() + " to db");
        Document.save(daoSession, doc);
        if (!doc.getRemoved() && !documentCache.getValue().contains(doc)) {
            documentCache.getValue().add(doc);
            sortByDate(documentCache.getValue());
            documentCache.createSubject();
        }
    }

    /**
     * Persists only; the cache is left as it is.
     */
    public void update(Document doc) {
        Document.save(daoSession, doc);
    }

    /**
     * Returns -1 when the URI cannot be resolved to a file path; otherwise returns the id of the
     * row created by addFile.
     */
    public Long addFromUri(Uri uri) {
        String path = FileUtils.INSTANCE.getPath(Application.getInstance().getApplicationContext(), uri);
        Long id = -1L;
        if (path != null) {
            File file = new File(path);
            id = addFile(path);
        }

        return id;
    }

    /** addFromUri under the name the composer uses. */
    public Long importDocument(Uri uri) { return addFromUri(uri); }

    /**
     * Creates an "attachment" document already marked downloaded, dated now, sized with
     * File.length (which is 0 for a missing file). The row is not added to the cache here.
     */
    public Long addFile(@NonNull String path) {
        if (path == null) {
            throw new NullPointerException("file path can't be null");
        }
        File f = new File(path);

        Document document = new Document();
        document.setName(f.getName());
        document.setType("attachment");
        document.setDate(new Date().getTime());
        document.setDownloaded(true);
        document.setFilePath(f.getPath());
        document.setSize(f.length());
        document.setRemoved(false);
        document.setMimeType(mimeTypeOf(f.getPath()));

        Document.save(daoSession, document);
        return document.getId();
    }

    /**
     * Falls back to the generic binary MIME type when DocumentIntents cannot map the path.
     */
    private String mimeTypeOf(String path) {
        String type = DocumentIntents.INSTANCE.getMimeType(path);
        if (type == null) {
            type = "application/octet-stream";
        }
        return type;
    }

    /**
     * Deletes only the Document row. Relation rows and the cache are not touched.
     */
    public void delete(Long docId) {
        Document.queryBuilder(daoSession).where(DocumentDao.Properties.id.eq(docId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public Document findById(Long id) {
        return Document.queryBuilder(daoSession).where(DocumentDao.Properties.id.eq(id)).unique();
    }

    /**
     * limit(1) keeps unique() from failing when several rows share a URL. Returns null when none
     * match.
     */
    @Nullable
    public Document findByRemoteKey(String key) {
        return Document.queryBuilder(daoSession).where(DocumentDao.Properties.url.eq(key)).limit(1).unique();
    }

    @Nullable
    public Document findByPath(String path) {
        return Document.queryBuilder(daoSession).where(DocumentDao.Properties.filePath.eq(path)).limit(1).unique();
    }

    /**
     * Returns false, doing nothing, when the document has no attachments. The first attachment is
     * the one handed to the message service, and its progress is mirrored onto every linked
     * attachment and onto the document. The document enters the cache before the save starts.
     */
    public boolean downloadAttachment(final Document document) {
        final List<Attachment> attachments = document.getAttachments(daoSession);
        if (!CollectionUtils.isEmpty(attachments)) {
            Attachment src = attachments.get(0);
            saveDocument(document);
            ModuleRegistry.getMessageModule().getMessageService().saveAttachment(src);

            src.getProgressChanges().subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer progress) {
                    onProgress(progress);
                }

                public void onProgress(Integer progress) {
                    for (Attachment a : attachments) {
                        a.updateProgress(progress);
                    }

                    document.setDownloadProgress(progress);
                    // Intermediate progress lives only in memory. At 100 all attachments and the
                    // document are persisted, and countDocuments reloads the cache from the
                    // database.
                    if (progress >= 100) {
                        Attachment.updateEntities(daoSession, attachments.toArray(new Attachment[attachments.size()]));
                        Document.save(daoSession, document);
                        //updating document cache
                        countDocuments().subscribe(new EmptySubscriber());
                    }
                }
            });

            return true;
        }
        return false;
    }

    /**
     * A document can be forwarded only when the cloud mapping can build a URL fetch task for it.
     */
    public boolean canForward(Document doc) {
        return doc != null && CloudMappingKt.toUrlFetchTask(doc) != null;
    }

    /**
     * Needs a non-blank URL. It returns true as soon as the task is queued, not when the fetch
     * finishes. Progress is kept in memory only.
     */
    private boolean downloadChatDocument(final Document doc) {
        boolean canDownload = false;
        if (StringUtils.isNotBlank(doc.getUrl())) {
            UrlFetchTask task = CloudMappingKt.toUrlFetchTask(doc);
            fetchService.addTaskWithCallback(task, new FetchService.FetchCallback() {
                @Override
                public void onStart(Object file) {
                    onStartTask((UrlFetchTask) file);
                }

                public void onStartTask(UrlFetchTask task) {

                }

                @Override
                public void onProgress(Object file, int value) {
                    updateProgress((UrlFetchTask) file, value);
                }

                public void updateProgress(UrlFetchTask task, int value) {
                    doc.setDownloadProgress(value);
                }

                @Override
                public void onCompleted(Object file) {
                    onDownloadFinished((UrlFetchTask) file);
                }

                public void onCompletedTask(UrlFetchTask task) {

                }

                @Override
                public void onFailed(Object file) {
                    onCompletedTask((UrlFetchTask) file);
                }

                // On completion the document is marked downloaded at 100 and saved, which also
                // adds it to the cache. It is then published to documentUpdates subscribers.
                public void onDownloadFinished(UrlFetchTask task) {
                    doc.setDownloadProgress(100);
                    doc.setDownloaded(true);
                    saveDocument(doc);
                    documentUpdates.onNext(doc);
                }
            });
            canDownload = true;
        }

        return canDownload;
    }

    /**
     * Dispatches on the exact type string. Null documents and any other type return false without
     * starting anything.
     */
    public boolean download(Document doc) {
        boolean canDownload = false;
        if (doc != null) {
            if (Objects.equals(doc.getType(), "attachment")) {
                canDownload = downloadAttachment(doc);
            } else if (Objects.equals(doc.getType(), "chatDocument")) {
                canDownload = downloadChatDocument(doc);
            }
        }
        return canDownload;
    }

    /**
     * A soft delete: linked attachments are reset, the file is deleted from disk, and the row is
     * kept with removed = true and downloaded = false. It also leaves the cache. Any throwable
     * yields false, but steps that already ran are not rolled back. Runs on the io scheduler.
     */
    public Observable<Boolean> removeDocument(final Document d) {
        return RxUtils.fromCallable(new BackgroundTask<Boolean>() {
                    @Override
                    public Boolean get() {
                        try {
                            resetDownload(d.getId());
                            deleteFile(d);
                            d.setRemoved(true);
                            d.setDownloaded(false);
                            Document.save(daoSession, d);
                            documentCache.getValue().remove(d);
                            documentCache.createSubject();
                        } catch (Throwable e) {
                            return false;
                        }
                        return true;
                    }
                }
        ).subscribeOn(Schedulers.io());
    }

    /**
     * Like removal, but keeps documents visible (removed = false) and sets progress to -1. All
     * documents are saved in a single call. The cache list itself is not edited, only
     * createSubject is called.
     */
    public void resetDocuments(Document... arr) {
        for (Document doc : arr) {
            resetDownload(doc.getId());
            deleteFile(doc);
            doc.setRemoved(false);
            doc.setDownloaded(false);
            doc.setDownloadProgress(-1);
        }

        Document.save(daoSession, arr);
        documentCache.createSubject();
    }

    /**
     * Passes the stored path to deleteDirectory, whether it names a file or a folder.
     */
    private void deleteFile(Document d) {
        AppLog.debug(TAG, "document path:" + d.getFilePath());
        FileUtils.INSTANCE.deleteDirectory(new File(d.getFilePath()));
    }

    /**
     * Flagged attachments are skipped and return null. Documents are deduplicated by file path,
     * and an existing one keeps the later date: stored 1000 and sent 2000 gives 2000. A relation
     * row to this attachment is written on every call, even when the document already existed.
     */
    public Document importAttachment(Attachment src) {
        if (src.getFlagged()) {
            return null;
        }

        Document target = Document.queryBuilder(daoSession).where(DocumentDao.Properties.filePath.eq(src.getPath())).limit(1).unique();
        if (target == null) {
            target = new Document();
            target.setName(src.getUid());
            target.setSize(src.getSize());
            target.setDate(src.getMessageRecord().getSentDate());
            target.setFilePath(src.getPath());
            target.setRemoved(false);
            target.setDownloaded(src.isSeen());
            target.setType("attachment");
            target.setMimeType(mimeTypeOf(src.getPath()));

            Document.save(daoSession, target);
        } else {
            target.setDate(Math.max(target.getDate(), src.getMessageRecord().getSentDate()));
            Document.save(daoSession, target);
        }
        // Adds the document to the cache unless it is marked removed or already present, so a
        // previously removed document stays hidden.
        saveDocument(target);

        DocumentAttachments d2a = new DocumentAttachments(target.getId(), src.getRowId());
        DocumentAttachments.save(daoSession, d2a);

        String fromEmail = src.getMessageRecord().getSenderEmail();
        // The sender check decides the relation type. Another sender gives one "from" row; the
        // account's own sender gives "to" rows for every To and Cc recipient, with Cc also stored
        // as "to".
        if (!account.isMyself(fromEmail)) {
            /* Someone else is the sender */
            DocumentContact fromContact = new DocumentContact(src.getMessageRecord().getSenderEmail(), target.getId(), "from");
            DocumentContact.save(daoSession, fromContact);
        } else {
            /* I am the sender, so I will have to map whom I sent the email to*/
            List<DocumentContact> toContactList = new ArrayList<>();
            for (Contact contact : src.getMessageRecord().getToContacts()) {
                DocumentContact c2 = new DocumentContact(contact.getEmail(), target.getId(), "to");
                toContactList.add(c2);
            }

            for (Contact contact : src.getMessageRecord().getCcContacts()) {
                DocumentContact c2 = new DocumentContact(contact.getEmail(),
                        target.getId(), "to");
                toContactList.add(c2);
            }

            if (CollectionUtils.isNotEmpty(toContactList)) {
                DocumentContact[] arr = new DocumentContact[toContactList.size()];
                arr = toContactList.toArray(arr);
                DocumentContact.saveAll(daoSession, arr);
            }
        }
        return target;
    }

    /**
     * Auto-download is decided on the incoming target, before any merge with a stored row. Nothing
     * is persisted when the URL is null. When a stored row has the same URL, that row takes the
     * later date and replaces target, so the relations point at the existing id.
     */
    public void linkDocument(@NonNull Document target, String fromEmail, List<String> receipts) {
        if (!target.isDownloaded() && shouldAutoDownload(target)) {
            download(target);
        }

        String key = target.getUrl();
        if (key != null) {
            Document src = findByRemoteKey(key);

            if (src == null) {
                if (StringUtils.isBlank(target.getFilePath())) {
                    // A new chat document without a path gets a file in the account's chat
                    // document folder, named by hashing its URL.
                    String path = new File(FileUtils.INSTANCE.getCurrentAccountChatDocFolder(), HashUtils.hash(key)).getPath();
                    target.setFilePath(path);
                }
                saveDocument(target);
            } else {
                src.setDate(Math.max(target.getDate(), src.getDate()));
                saveDocument(src);
                target = src;
            }

            if (!account.isMyself(fromEmail)) {
                /* Someone else is the sender */
                DocumentContact fromContact = new DocumentContact(fromEmail, target.getId(), "from");
                DocumentContact.save(daoSession, fromContact);
            } else {
                /* I am the sender, so I will have to map whom I sent the email to*/
                List<DocumentContact> toContactList = new ArrayList<>();
                // Only recipients that already exist as stored contacts get a "to" relation; other
                // addresses are dropped.
                List<Contact> all = Contact.queryAllSorted(daoSession)
                        .where(ContactDao.Properties.email.in(receipts))
                        .list();
                if (all != null && !all.isEmpty()) {
                    for (Contact contact : all) {
                        DocumentContact c2 = new DocumentContact(contact.getEmail(), target.getId(), "to");
                        toContactList.add(c2);
                    }

                    if (CollectionUtils.isNotEmpty(toContactList)) {
                        DocumentContact[] arr = new DocumentContact[toContactList.size()];
                        arr = toContactList.toArray(arr);
                        DocumentContact.saveAll(daoSession, arr);
                    }
                }
            }
        }
    }

    /**
     * Imports each attachment, starts auto-download for new undownloaded documents, then merges
     * every non-null result into the cache in a single replace.
     */
    public void importAttachments(List<Attachment> attachments) {

        List<Document> added = new ArrayList<>();
        for (Attachment a : attachments) {
            Document target = importAttachment(a);
            if (target != null && !target.isDownloaded() && shouldAutoDownload(target)) {
                download(target);
            }

            if (target != null) {
                added.add(target);
            }
        }

        if (added.size() > 0) {
            mergeIntoCache(added);
        }

    }

    /**
     * limit(1) returns one document even when the attachment is linked to several.
     */
    public Document findByAttachmentId(Long attachmentId) {
        QueryBuilder<Document> queryBuilder = Document.queryBuilder(daoSession);
        queryBuilder.join(DocumentDao.Properties.id,
                DocumentAttachments.class, DocumentAttachmentsDao.Properties.documentId)
                .where(DocumentAttachmentsDao.Properties.attachmentId.eq(attachmentId));
        return queryBuilder.limit(1).unique();
    }

    /**
     * Returns -1 when no relation exists. unique() is called without limit(1) here.
     */
    public Long findDocumentIdByAttachment(Long attachmentId) {
        DocumentAttachments d2a = DocumentAttachments.queryBuilder(daoSession)
                .where(DocumentAttachmentsDao.Properties.attachmentId.eq(attachmentId))
                .unique();
        return d2a == null ? -1 : d2a.getDocumentId();
    }

    /**
     * Auto-download needs a size under 2 * 1024 * 1024 = 2,097,152 bytes, and excludes chat
     * documents whose cType is 2. The preference defaults to 2; values other than 1 and 2 never
     * download. Example: a 1.5 MB attachment on mobile data with the default preference returns
     * false.
     */
    private boolean shouldAutoDownload(Document target) {
        boolean shouldDownload = false;
        if ((!"chatDocument".equals(target.getType()) ||
                target.getCType() != 2) &&
                target.getSize() < 2 * 1024 * 1024) {
            // 1: always, 2: only on wifi
            int type = Services.getPreferencesManager().getAppPreferences().getInt3("auto_download_attachment_type", 2);
            if (type == 1 ||
                    (type == 2 && NetworkUtils.INSTANCE.isWifi())) {
                shouldDownload = true;
            }
        }
        return shouldDownload;
    }

    /**
     * The union goes through a HashSet, so duplicates are removed by equals/hashCode. Order is
     * lost there, which is why the list is sorted newest first again before storeValue replaces
     * the cache.
     */
    private void mergeIntoCache(List<Document> added) {
        Set<Document> set = new HashSet<>(documentCache.getValue());

        set.addAll(added);

        List<Document> list = new ArrayList<>(set);
        sortByDate(list);
        documentCache.storeValue(list);
    }

    /**
     * Sorts in place, newest first, by comparing rhs against lhs.
     */
    private void sortByDate(List<Document> list) {
        Collections.sort(list, new Comparator<Document>() {
            @Override
            public int compare(Document lhs, Document rhs) {
                return rhs.getDate().compareTo(lhs.getDate());
            }
        });
    }

    /**
     * Returns null rather than an empty list for empty input, so callers must check before use.
     */
    private List<Long> attachmentIds(List<Attachment> attachments) {
        List<Long> attachmentIdx = null;

        if (!CollectionUtils.isEmpty(attachments)) {
            attachmentIdx = new ArrayList<>();
            for (Attachment a : attachments) {
                attachmentIdx.add(a.getRowId());
            }
        }

        return attachmentIdx;
    }

    /**
     * Returns null when there are no relation rows. removeOrphanedDocuments treats that as "delete
     * everything".
     */
    private List<Long> documentIds(List<DocumentAttachments> rs) {
        List<Long> docIds = null;

        if (!CollectionUtils.isEmpty(rs)) {
            docIds = new ArrayList<>();
            for (DocumentAttachments a : rs) {
                docIds.add(a.getDocumentId());
            }
        }

        return docIds;
    }

    /**
     * Imports each attachment and collects the new or matched document ids, skipping flagged
     * attachments. There is no auto-download and no mergeIntoCache step, although
     * importAttachment's own saveDocument still updates the cache.
     */
    public ArrayList<Long> importedIds(List<Attachment> attachments) {
        ArrayList<Long> documentIdx = new ArrayList<>();

        for (Attachment a : attachments) {
            Document d = importAttachment(a);
            if (d != null) {
                documentIdx.add(d.getId());
            }
        }

        return documentIdx;
    }

    /**
     * The typed supplier that the query methods above pass to RxUtils.fromCallable.
     */
    private interface BackgroundTask<T> extends RxUtils.ThrowingSupplier<T>{
        @Override
        T get();
    }
}
