/*
 * Holds one row of the CONTACT table in boxed fields, so each field can be null when its column is
 * NULL. ContactDao fills an instance through the 17-argument constructor or the setters and reads
 * it through the getters. Static helpers go through a DaoSession to load one contact by e-mail,
 * build queries ordered by name or weight, and write batches in one transaction. Besides the
 * columns, each instance keeps an avatar value for observers, which changes only when
 * observeAvatarUrl or publishChanges is called and not when setAvatarId runs. Equality and hashing
 * rest on the e-mail alone.
 */
package me.belrora.yoc.support.db.models;

import de.greenrobot.dao.query.QueryBuilder;

import me.belrora.yoc.app.model.MutableValue;

import rx.Observable;

/**
 * Contact entity keyed by its e-mail address. isUser tells whether the contact uses the app,
 * isDelete whether it was removed, toCount/toUpdated the count and time of mails sent to it,
 * fromCount/fromUpdated those of mails received from it, weight the sort weight and lastSync the
 * sync time.
 */
public class Contact {

    private String email;
    private String name;
    private String nickname;
    private Boolean isUser;
    private Boolean isDelete;
    private Long weight;
    private Long lastSync;
    private Integer fromCount;
    private Long fromUpdated;
    private Integer toCount;
    private Long toUpdated;
    private String avatarId;
    private String company;
    private String department;
    private String jobTitle;
    private String phone;
    private String extra;

    /**
     * This is not a column: ContactDao neither binds nor reads it, and only observeAvatarUrl and
     * publishChanges store into it.
     */
    private final MutableValue<String> avatarUrlValue = new MutableValue<>();

    public Contact() {
    }

    public Contact(String email) {
        this.email = email;
    }

    /**
     * The parameter order matches the CONTACT column order, which ContactDao.readEntity relies on
     * when it passes cursor values by position; reordering either side swaps fields of the same
     * type without any error.
     */
    public Contact(String email, String name, String nickname, Boolean isUser, Boolean isDelete, Long weight, Long lastSync,
                   Integer fromCount, Long fromUpdated, Integer toCount, Long toUpdated, String avatarId, String company,
                   String department, String jobTitle, String phone, String extra) {
        this.email = email;
        this.name = name;
        this.nickname = nickname;
        this.isUser = isUser;
        this.isDelete = isDelete;
        this.weight = weight;
        this.lastSync = lastSync;
        this.fromCount = fromCount;
        this.fromUpdated = fromUpdated;
        this.toCount = toCount;
        this.toUpdated = toUpdated;
        this.avatarId = avatarId;
        this.company = company;
        this.department = department;
        this.jobTitle = jobTitle;
        this.phone = phone;
        this.extra = extra;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Boolean getIsUser() {
        return isUser;
    }

    public void setIsUser(Boolean isUser) {
        this.isUser = isUser;
    }

    public Boolean getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(Boolean isDelete) {
        this.isDelete = isDelete;
    }

    public Long getWeight() {
        return weight;
    }

    public void setWeight(Long weight) {
        this.weight = weight;
    }

    public Long getLastSync() {
        return lastSync;
    }

    public void setLastSync(Long lastSync) {
        this.lastSync = lastSync;
    }

    public Integer getFromCount() {
        return fromCount;
    }

    public void setFromCount(Integer fromCount) {
        this.fromCount = fromCount;
    }

    public Long getFromUpdated() {
        return fromUpdated;
    }

    public void setFromUpdated(Long fromUpdated) {
        this.fromUpdated = fromUpdated;
    }

    public Integer getToCount() {
        return toCount;
    }

    public void setToCount(Integer toCount) {
        this.toCount = toCount;
    }

    public Long getToUpdated() {
        return toUpdated;
    }

    public void setToUpdated(Long toUpdated) {
        this.toUpdated = toUpdated;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Emits the current avatar id first, then every value publishChanges stores.
     */
    public Observable<String> observeAvatarUrl() {
        avatarUrlValue.storeValue(getAvatarId());
        return avatarUrlValue.observe();
    }

    public void publishChanges() {
        // setAvatarId does not notify observers, so callers must call this after changing the
        // avatar id for subscribers to see the new value.
        avatarUrlValue.storeValue(getAvatarId());
    }

    public static Contact findContact(DaoSession session, String email) {
        // Loads by the primary key, the e-mail; greenDAO's load returns null when no row has that
        // key.
        return session.getContactDao().load(email);
    }

    /**
     * Sorted by name when sortByName is set, otherwise unsorted.
     */
    public static QueryBuilder<Contact> queryContacts(DaoSession session, boolean sortByName) {
        // The builder is returned without being run, so callers can add conditions first. Without
        // sortByName, the rows come in whatever order SQLite returns them.
        QueryBuilder<Contact> queryBuilder = session.getContactDao().queryBuilder();
        if (sortByName) {
            queryBuilder.orderAsc(ContactDao.Properties.name);
        }
        return queryBuilder;
    }

    /**
     * Most used contacts first.
     */
    public static QueryBuilder<Contact> queryAllSorted(DaoSession session) {
        // Descending weight puts the highest weight first, and since SQLite sorts NULL below any
        // number, contacts with no weight come last.
        return session.getContactDao().queryBuilder().orderDesc(ContactDao.Properties.weight);
    }

    /**
     * Inserts new contacts and replaces stored ones in one transaction.
     */
    public static void deleteContacts(DaoSession session, Contact... contacts) {
        session.getContactDao().insertOrReplaceInTx(contacts);
    }

    public static void updateContacts(DaoSession session, Contact... contacts) {
        // updateInTx updates each contact's row, matched by its e-mail key, inside one
        // transaction.
        session.getContactDao().updateInTx(contacts);
    }

    public static void insertContact(DaoSession session, Contact contact) {
        // insertOrReplace writes the row and replaces any existing row with the same e-mail.
        session.getContactDao().insertOrReplace(contact);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Contact)) return false;
        Contact contact = (Contact) o;
        // Only the e-mail is compared, so two instances with different names but the same e-mail
        // are equal, and so are two instances whose e-mails are both null.
        return email != null ? email.equals(contact.email) : contact.email == null;
    }

    @Override
    public int hashCode() {
        // Hashes only the e-mail, to stay consistent with equals; a null e-mail hashes to 0.
        return email != null ? email.hashCode() : 0;
    }
}
