/*
 * Holds one document record and the in-memory state that goes with it. The static save, delete and
 * queryBuilder helpers write and read the twelve fields the full constructor sets through
 * DocumentDao. Download and upload progress live in lazily created MutableValue holders that
 * callers can observe, and the cloud fields describe an entry that is not a stored file.
 * getAttachments and the contact getters reach related rows through the DocumentAttachments and
 * DocumentContact join entities using this object's id. The cloudItem flag decides which fields
 * equals and hashCode compare.
 */
package me.belrora.yoc.support.db.models;

import java.util.ArrayList;
import java.util.List;

import me.belrora.yoc.app.model.MutableValue;
import me.belrora.yoc.support.util.CollectionUtils;

import rx.Observable;
import rx.functions.Func1;

public class Document {

    public static final int DOC_TYPE_1 = 1;
    public static final int DOC_TYPE_2 = 2;
    public static final int DOC_TYPE_3 = 3;
    public static final int DOC_TYPE_4 = 4;
    public static final int DOC_TYPE_5 = 5;

    /**
     * Values for the type field; getAttachments looks up join rows only when type equals
     * TYPE_ATTACHMENT.
     */
    public static final String TYPE_ATTACHMENT="attachment";
    public static final String TYPE_CHAT_DOCUMENT="chatDocument";

    private Long id;
    private String name;
    private Long size;
    private Long date;
    private String filePath;
    private Boolean downloaded;
    private Boolean removed;
    private String url;
    private String mimeType;
    private Integer cType;
    private String extra;
    private String type;

    /**
     * Created on first use, not by the constructors. Download starts at 100 if the document is
     * already downloaded and at -1 otherwise, and upload always starts at -1. A value of -1 means
     * no progress that the observers would pass on.
     */
    private MutableValue<Integer> downloadProgress;
    private MutableValue<Long> uploadProgress;
    /**
     * Cloud fields are set only through setters; when cloudItem is true, equals and hashCode use
     * cloudType and auth and ignore id, url and filePath.
     */
    private boolean cloudItem;
    private String cloudName;
    private int cloudLogoRes;
    private int cloudDescRes;
    private String cloudDesc;
    private int cloudType;
    private boolean auth;

    public Document() {
    }

    public Document(Long id) {
        this.id = id;
    }

    public Document(Long id, String name, Long size, Long date, String filePath, Boolean downloaded, Boolean removed, String url, String mimeType, Integer cType, String extra, String type) {
        this.id = id;
        this.name = name;
        this.size = size;
        this.date = date;
        this.filePath = filePath;
        this.downloaded = downloaded;
        this.removed = removed;
        this.url = url;
        this.mimeType = mimeType;
        this.cType = cType;
        this.extra = extra;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Boolean getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(Boolean downloaded) {
        this.downloaded = downloaded;
    }

    public Boolean getRemoved() {
        return removed;
    }

    public void setRemoved(Boolean removed) {
        this.removed = removed;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public Integer getCType() {
        return cType;
    }

    public void setCType(Integer cType) {
        this.cType = cType;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int hashCode() {
        // Non-cloud items hash the string formed by joining id, url and filePath, where a null
        // turns into the text null: id 5, url "u" and filePath null give "5unull". Cloud items
        // hash to cloudType plus 1 when auth is set, so type 3 with auth gives 4.
        return !isCloudItem() ? (getId() + getUrl() + getFilePath()).hashCode() : cloudType + (auth?1:0);
    }

    /**
     * Equality compares the fields that hashCode above uses, under the same two rules.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Document)) {
            return false;
        }
        Document other = (Document) obj;
        // A cloud item never equals a non-cloud one, even when their ids match.
        if (isCloudItem() != other.isCloudItem()) {
            return false;
        }
        return !isCloudItem()
                ? same(getId(), other.getId()) && same(getUrl(), other.getUrl()) && same(getFilePath(), other.getFilePath())
                : cloudType == other.cloudType && auth == other.auth;
    }

    /**
     * Null-safe comparison: two nulls count as equal, a null and a value do not.
     */
    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Inserts or overwrites the row for doc's key and reports true when the row id returned is
     * positive.
     */
    public static boolean save(DaoSession session, Document doc) {
        return session.getDocumentDao().insertOrReplace(doc) > 0;
    }

    /**
     * All docs are written inside one transaction.
     */
    public static void save(DaoSession session, Document... docs) {
        session.getDocumentDao().insertOrReplaceInTx(docs);
    }

    public static de.greenrobot.dao.query.QueryBuilder<Document> queryBuilder(DaoSession session) {
        return session.getDocumentDao().queryBuilder();
    }

    public void delete(DaoSession session) {
        session.getDocumentDao().delete(this);
    }

    public static void deleteAll(DaoSession session, Document... docs) {
        session.getDocumentDao().deleteInTx(docs);
    }

    /**
     * Returns null unless type is TYPE_ATTACHMENT. Otherwise it returns a list, possibly empty,
     * built from every join row whose documentId equals this id, each resolved through
     * DocumentAttachments.getAttachment, which loads the row by attachmentId.
     */
    public List<Attachment> getAttachments(DaoSession daoSession) {
        List<Attachment> attachments = null;
        if (TYPE_ATTACHMENT.equals(type)) {
            final List<DocumentAttachments> docAttachments = DocumentAttachments.queryBuilder(daoSession)
                    .where(DocumentAttachmentsDao.Properties.documentId.eq(id))
                    .list();

            attachments = new ArrayList<>();

            for(DocumentAttachments da : docAttachments) {
                attachments.add(da.getAttachment());
            }
        }

        return attachments;
    }

    public List<Contact> getFromContacts(DaoSession daoSession) {
        List<Contact> contacts = null;
        de.greenrobot.dao.query.QueryBuilder<DocumentContact> qb = DocumentContact.queryBuilder(daoSession);

        qb.where(qb.and(
                DocumentContactDao.Properties.type.eq((Object) DocumentContact.TYPE_FROM),
                DocumentContactDao.Properties.documentId.eq(id)
                ));

        final List<DocumentContact> list = qb.list();

        // An empty result yields null, not an empty list as getAttachments gives; callers must
        // check for null before iterating.
        if (CollectionUtils.isNotEmpty(list)) {
            contacts = new ArrayList<>();
            for(DocumentContact dc : list) {
                contacts.add(dc.getContact());
            }
        }

        return contacts;
    }

    /**
     * Same query as getFromContacts but with TYPE_TO, so it also returns null when no row matches.
     */
    public List<Contact> getToContacts(DaoSession daoSession) {
        List<Contact> contacts = null;
        de.greenrobot.dao.query.QueryBuilder<DocumentContact> qb = DocumentContact.queryBuilder(daoSession);

        qb.where(qb.and(
                DocumentContactDao.Properties.type.eq((Object) DocumentContact.TYPE_TO),
                DocumentContactDao.Properties.documentId.eq(id)
        ));

        final List<DocumentContact> list = qb.list();

        if (CollectionUtils.isNotEmpty(list)) {
            contacts = new ArrayList<>();
            for(DocumentContact dc : list) {
                contacts.add(dc.getContact());
            }
        }

        return contacts;
    }

    /**
     * Any value is stored, but observers only see 0 to 100. At 100 or more the document is also
     * marked downloaded, so 150 sets downloaded without being emitted.
     */
    public void setDownloadProgress(final int i) {
        initDownloadProgress();
        downloadProgress.storeValue(i);
        if (i >= 100) {
            setDownloaded(true);
        }
    }

    /**
     * Before any set, returns 100 for a downloaded document and -1 otherwise.
     */
    public int getDownloadProgress() {
        initDownloadProgress();
        return downloadProgress.getValue();
    }

    /**
     * The filter drops the initial -1 and anything above 100, so subscribers receive only values
     * from 0 to 100.
     */
    public Observable<Integer> observeDownloadProgress() {
        initDownloadProgress();
        return downloadProgress.observe().filter(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer integer) {
                return integer >= 0 && integer <= 100;
            }
        });
    }

    /**
     * The start value depends on downloaded at the first call only: setting downloaded to true
     * later leaves an existing -1 unchanged.
     */
    private void initDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = new MutableValue<>(isDownloaded() ? 100 : -1);
        }
    }

    private void initUploadProgress() {
        if (uploadProgress == null) {
            uploadProgress = new MutableValue<>(Long.valueOf(-1));
        }
    }

    public Observable<Long> observeUploadProgress() {
        initUploadProgress();
        return uploadProgress.observe().filter(new Func1<Long, Boolean>() {
            @Override
            public Boolean call(Long integer) {
                return integer >= 0 && integer <= 100;
            }
        });
    }

    /**
     * Stores progress only when it is greater than the current value, so it never moves back. From
     * 40, a call with 30 is ignored and 60 is stored; the first call with 0 replaces the start
     * value -1.
     */
    public void updateUploadProgress(long progress) {
        initUploadProgress();
        if (progress > uploadProgress.getValue()) {
            uploadProgress.storeValue(progress);
        }
    }

    /**
     * A null downloaded value counts as not downloaded.
     */
    public boolean isDownloaded() {
        return downloaded != null && downloaded;
    }

    public String getCloudName() {
        return cloudName;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public int getCloudLogoRes() {
        return cloudLogoRes;
    }

    public int getCloudDescRes() {
        return cloudDescRes;
    }

    public void setCloudDescRes(int cloudDescRes) {
        this.cloudDescRes = cloudDescRes;
    }

    public void setCloudLogoRes(int cloudLogoRes) {
        this.cloudLogoRes = cloudLogoRes;
    }

    public String getCloudDesc() {
        return cloudDesc;
    }

    public void setCloudDesc(String cloudDesc) {
        this.cloudDesc = cloudDesc;
    }

    public boolean isCloudItem() {
        return cloudItem;
    }

    public void setCloudItem(boolean cloudItem) {
        this.cloudItem = cloudItem;
    }

    public int getCloudType() {
        return cloudType;
    }

    public void setCloudType(int cloudType) {
        this.cloudType = cloudType;
    }

    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    @Override
    public String toString() {
        return "Document{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", size=" + size +
                ", date=" + date +
                ", filePath='" + filePath + '\'' +
                ", downloaded=" + downloaded +
                ", removed=" + removed +
                ", url='" + url + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", cType=" + cType +
                ", extra='" + extra + '\'' +
                ", type='" + type + '\'' +
                ", _downloadProgress=" + downloadProgress +
                ", _uploadProgress=" + uploadProgress +
                ", isCloudItem=" + cloudItem +
                ", cloudName='" + cloudName + '\'' +
                ", cloudLogoRes=" + cloudLogoRes +
                ", cloudDesc='" + cloudDesc + '\'' +
                ", cloudType=" + cloudType +
                ", isAuth=" + auth +
                '}';
    }
}
