/*
 * Keeps the local greenDAO contact table in step with the server and serves contacts to the UI. A
 * cached list of non-deleted contacts, ordered by weight, is loaded at construction and reloaded
 * after each completed sync, and observers read it through getContactsObservable. syncContacts
 * runs loadLocalDeltas, sends the changed rows and the last sync time to the server, and merges
 * the returned deltas in batches. It then marks removed contacts deleted and finally stores the
 * server's sync date in the account preferences for the next round. Delete and rename go to the
 * server first and touch the local row only on success.
 */
package me.belrora.yoc.contact.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.Source;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.MutableValue;
import me.belrora.yoc.app.model.Services;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.db.models.ContactDao;
import me.belrora.yoc.support.db.models.DaoSession;
import me.belrora.yoc.support.mailer.Participants;
import me.belrora.yoc.support.serversdk.ServerSdk;
import me.belrora.yoc.support.serversdk.api.entity.ContactDelta;
import me.belrora.yoc.support.serversdk.api.response.SimpleResponse;
import me.belrora.yoc.support.serversdk.api.response.SyncContactsResponse;
import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.util.CollectionUtils;
import me.belrora.yoc.support.util.RxUtils;
import me.belrora.yoc.support.util.StringUtils;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ContactProvider {
    /**
     * Preferences key, per account id, holding the server's last sync date in millis. When it
     * reads as 0, loadLocalDeltas widens its lastSync test so rows with lastSync 0 also go out.
     */
    private static final String SYNC_TIME_KEY = "contactLastSynced";

    private final DaoSession daoSession;
    private final Account account;
    private final ServerSdk apiClient;

    /**
     * Server deltas are merged in chunks of at most this many, each chunk looked up with one IN
     * query.
     */
    private static final int BATCH_SIZE = 500;

    /**
     * Holds the non-deleted contacts ordered by weight. loadContactsFromDb replaces it, and
     * deleteContact and deleteContacts edit it in place.
     */
    private final MutableValue<List<Contact>> cachedContacts = new MutableValue<>();
    private final Object syncLock = new Object();
    /**
     * Guarded by syncLock. It is true from the start of syncContacts until its chain errors or
     * completes, so only one sync runs at a time.
     */
    private boolean syncing = false;

    public ContactProvider(DaoSession daoSession, Account account, ServerSdk apiClient,
                           Context context) {
        this.daoSession = daoSession;
        this.account = account;
        this.apiClient = apiClient;
        // Fills the cache before any sync has run.
        loadContactsFromDb();
    }

    /**
     * Builds an unsaved contact from a mail participant with zero counts, both update times set to
     * now and lastSync 0. The fresh update times make the next loadLocalDeltas pick it up. The
     * email is lower-cased, so a null email throws a NullPointerException here.
     */
    public static Contact fromMailerContact(Participants participant) {
        Contact contact = new Contact();
        contact.setName(cleanName(participant.getName(), participant.getEmail()));
        contact.setEmail(participant.getEmail().toLowerCase());
        contact.setToCount( 0);
        contact.setToUpdated(new Date().getTime());
        contact.setFromCount(0);
        contact.setFromUpdated(new Date().getTime());
        contact.setIsUser(false);
        contact.setIsDelete(false);
        contact.setLastSync((long) 0);
        return contact;
    }

    //创建一个新的联系人
    @NonNull
    public static Contact fromEmail(String email) {
        // Same defaults as fromMailerContact, but the email is kept as given with no lower-casing,
        // and the name is empty.
        Contact contact = new Contact();
        contact.setEmail(email);
        contact.setName("");
        contact.setToCount(0);
        contact.setToUpdated(new Date().getTime());
        contact.setFromCount(0);
        contact.setFromUpdated(new Date().getTime());
        contact.setIsUser(false);
        contact.setIsDelete(false);
        contact.setLastSync((long) 0);
        return contact;
    }

    /**
     * This placeholder sets only name, avatar and the isUser and isDelete flags; timestamps and
     * counters are left unset.
     */
    public static Contact createUnknownContact(Context context) {
        // This placeholder email is the one loadLocalDeltas keeps out of its lastSync branch.
        Contact contact = new Contact("unknown@unknown.unknown");
        contact.setName(context.getString(R.string.unknown));
        contact.setAvatarId("");
        contact.setIsUser(true);
        contact.setIsDelete(true);
        return contact;
    }

    /**
     * Strips quote marks, angle brackets and outer whitespace, then squeezes inner whitespace runs
     * to one space; for example “Ann  Lee” becomes Ann Lee. The result is "" when the name is
     * blank, equals StringUtils.getEmailUsername(email), or is itself a valid email, so a name
     * that only repeats the address is dropped.
     */
    private static String cleanName(String name, String email) {
        String result;
        if (StringUtils.isBlank(name)) {
            result = "";
        } else {
            result = name.replaceAll("'|\"|‘|’|“|”|<|>|^\\s+|\\s+$", "");
            result = result.replaceAll("\\s{2,}", " ");

            if (StringUtils.getEmailUsername(email).equals(result) || StringUtils.isValidEmail(result)) {
                result = "";
            }
        }
        return result;
    }

    /**
     * Emits through cachedContacts, which loadContactsFromDb replaces and the delete methods edit.
     */
    public Observable<List<Contact>> getContactsObservable() {
        return cachedContacts.observe();
    }

    //根据avatar表的Id生成联系人的缩略图的url
    public String getThumbnailUrl(String avatarId) {
        // Thumbnails pass 100 to getAvatarUrl; getAvatarUrl passes 640.
        return apiClient.getAvatarUrl(avatarId, 100);
    }

    //根据avatar表和联系人的头像关联，返回
    public String getAvatarUrl(Contact contact) {
        // For the user's own email the profile's avatar id is used instead of the row's, so the
        // picture follows the profile.
        if (account.isMyself(contact.getEmail())) {
            return apiClient.getAvatarUrl(account.getProfile().getAvatarId(), 640);
        } else {
            return apiClient.getAvatarUrl(contact.getAvatarId(), 640);
        }
    }

    public String getSmallAvatarUrl(Contact contact) {
        // A null contact yields an empty string rather than a URL.
        if (contact == null) return "";
        if (account.isMyself(contact.getEmail())) {
            return getMyAvatarUrl();
        } else {
            return getThumbnailUrl(contact.getAvatarId());
        }
    }

    public String getMyAvatarUrl() {
        return getThumbnailUrl(account.getProfile().getAvatarId());
    }

    //获得用户显示的名字
    public String getDisplayName(String email) {
        String displayName;
        // Falls back to StringUtils.getDisplayName(email) both when no row exists and when the
        // row's name is null or empty.
        Contact contact = findContact(email);
        if (contact != null) {
            String name = contact.getName();
            if (name == null || name.length() == 0) displayName = StringUtils.getDisplayName(email);
            else displayName = contact.getName();
        } else {
            displayName = StringUtils.getDisplayName(email);
        }
        return displayName;
    }

    public Observable<List<Contact>> searchContacts(final String query, final boolean sortByDate) {
        return RxUtils.fromCallable(new RxUtils.ThrowingSupplier<List<Contact>>() {
            @Override
            public List<Contact> get() throws Exception {
                List<Contact> queryResult;
                // A blank query returns an empty list without touching the database.
                if (StringUtils.isBlank(query)) {
                    queryResult = new ArrayList<>();
                } else {
                    // Matched with SQL LIKE against email, name and nickname, so a % or _ in the
                    // query also acts as a wildcard. Deleted rows are left out.
                    String searchQuery = "%" + query + "%";
                    QueryBuilder<Contact> queryBuilder = Contact.queryContacts(daoSession, !sortByDate)
                            .where(ContactDao.Properties.isDelete.notEq(true))
                            .whereOr(ContactDao.Properties.email.like(searchQuery), ContactDao.Properties.name.like(searchQuery),
                                    ContactDao.Properties.nickname.like(searchQuery));
                    // With sortByDate the results are ordered by weight, heaviest first.
                    if (sortByDate) {
                        queryBuilder.orderDesc(ContactDao.Properties.weight);
                    }
                    queryResult = queryBuilder.list();
                }
                return queryResult;
            }
        });
    }

    /**
     * Reads the non-deleted rows ordered by weight, replaces the cache and fires
     * ContactsSyncedEvent. It runs at construction and after each completed sync.
     */
    private void loadContactsFromDb() {
        List<Contact> result = Contact.queryContacts(daoSession, false)
                .where(ContactDao.Properties.isDelete.notEq(true))
                .orderDesc(ContactDao.Properties.weight)
                .list();
        cachedContacts.storeValue(result);
        Events.instance.fireEvent(new Events.ContactsSyncedEvent());
    }

    public void syncContacts() {
        // The check and the set share one lock, so two callers can't both start a sync. The flag
        // is cleared in both the error handler and the completion handler, so a failed sync
        // doesn't block later ones.
        synchronized (syncLock) {
            if (syncing) return;
            else syncing = true;
        }

        // Runs on the io scheduler. The pair's first value is the stored sync date and its second
        // the changed rows, and both go to apiClient.syncContacts. The response is then merged by
        // applySyncResponse.
        loadLocalDeltas()
                .flatMap(new Func1<Pair<Date, List<ContactDelta>>, Observable<SyncContactsResponse>>() {
                    @Override
                    public Observable<SyncContactsResponse> call(Pair<Date, List<ContactDelta>> carrierDate) {
                        return apiClient.syncContacts(carrierDate.first, carrierDate.second);
                    }
                })
                .flatMap(new Func1<SyncContactsResponse, Observable<?>>() {
                    @Override
                    public Observable<?> call(final SyncContactsResponse response) {
                        return applySyncResponse(response);
                    }
                }).subscribe(new Action1<Object>() {
                    // The emitted items carry nothing; all work happens inside the chain and in
                    // the completion handler.
                    @Override
                    public void call(Object o) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        synchronized (syncLock) {
                            syncing = false;
                        }
                        AppLog.error("ContactProvider", "Contact sync failed");
                        AppLog.error("ContactProvider", throwable.getMessage() != null ? throwable.getMessage() : throwable.toString());
                    }
                },

                 new Action0() {
                        @Override
                     public void call() {
                            synchronized (syncLock) {
                            syncing = false;
                            }
                            AppLog.debug("ContactProvider", "Contact sync completed");
                            // Reloading only after completion means the cache and
                            // ContactsSyncedEvent reflect both the merged rows and the removals.
                            loadContactsFromDb();
                    }});
    }

    /**
     * Emits exactly one pair: the stored sync time and one ContactDelta for each row changed since
     * then.
     */
    private Observable<Pair<Date, List<ContactDelta>>> loadLocalDeltas() {
        return Observable.create(new Observable.OnSubscribe<Pair<Date, List<ContactDelta>>>() {
            @Override
            public void call(Subscriber<? super Pair<Date, List<ContactDelta>>> subscriber) {
                Date lastSync = new Date(Services.getPreferencesManager().getAccountPreferences(account.getId())
                        .getLong2(SYNC_TIME_KEY));
                // Picks rows whose lastSync, toUpdated or fromUpdated is later than the stored
                // sync time. When the stored time is 0, the lastSync test compares against -1
                // instead, so rows with lastSync 0 also match. The unknown placeholder is excluded
                // only from the lastSync branch.
                List<Contact> contacts = Contact.queryAllSorted(daoSession)
                        .whereOr(Contact.queryAllSorted(daoSession)
                                .and(ContactDao.Properties.lastSync.gt(lastSync.getTime() == 0 ? -1 : lastSync.getTime()), ContactDao.Properties.email.notEq("unknown@unknown.unknown")),
                                ContactDao.Properties.toUpdated.gt(lastSync.getTime()),
                                ContactDao.Properties.fromUpdated.gt(lastSync.getTime()))
                        .list();
                List<ContactDelta> localDeltas = new ArrayList<>();
                for (Contact contact : contacts) {
                    String name = null;
                    // The name is sent only when the row's lastSync is later than the stored time.
                    // For example, with a stored time of 1000, a row with lastSync 2000 sends its
                    // name, while a row with lastSync 0 that was picked by toUpdated sends null.
                    if (contact.getLastSync() > lastSync.getTime()) {
                        name = contact.getName();
                    }
                    Date toUpdated = new Date(contact.getToUpdated());
                    Integer toCount = contact.getToCount();
                    Date fromUpdated = new Date(contact.getFromUpdated());
                    Integer fromCount = contact.getFromCount();
                    ContactDelta delta = Services.getServerSdk().createContactDelta(contact.getEmail(),
                            name, toCount, toUpdated, fromCount, fromUpdated);
                    localDeltas.add(delta);
                }
                // The stored time travels with the deltas so apiClient.syncContacts receives both.
                subscriber.onNext(Pair.create(lastSync, localDeltas));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Splits the server's deltas into batches. In each batch, rows that already exist are patched
     * with applyDelta, the rest are built with toContact, and all of them are passed together to
     * Contact.deleteContacts. An empty list is filtered out and just completes, which still lets
     * the completion step in applySyncResponse run.
     */
    private Observable<Void> processDeltaBatches(List<ContactDelta> deltas,
                                                 final long syncDateInMillis) {
        return Observable.just(deltas)
                .filter(new RxUtils.ListNotEmptyFilter<ContactDelta>())
                .flatMap(new Func1<List<ContactDelta>, Observable<List<ContactDelta>>>() {
                    @Override
                    public Observable<List<ContactDelta>> call(List<ContactDelta> contactDeltas) {
                        return partitionList(contactDeltas, BATCH_SIZE);
                    }
                })
                .map(new Func1<List<ContactDelta>, Map<String, ContactDelta>>() {
                    @Override
                    public Map<String, ContactDelta> call(List<ContactDelta> contactDeltas) {
                        // Keyed by email, so when a batch holds two deltas for one email the later
                        // one wins.
                        return indexDeltasByEmail(contactDeltas);
                    }
                })
                .map(new Func1<Map<String, ContactDelta>, Void>() {
                    @Override
                    public Void call(Map<String, ContactDelta> stringContactDeltaMap) {
                        // A copy: greenDAO gives an unmodifiable empty list when no row matches.
                        List<Contact> updateContacts = new ArrayList<>(Contact.queryAllSorted(daoSession)
                                .where(ContactDao.Properties.email.in(stringContactDeltaMap.keySet())).list());
                        //先更新已经存在的contact
                        for (Contact contact : updateContacts) {
                            // remove takes each matched email out of the map, so the next loop
                            // sees only emails with no local row.
                            applyDelta(contact, stringContactDeltaMap.remove(contact.getEmail()), syncDateInMillis);
                        }
                        //再添加新的contact
                        for (String email : stringContactDeltaMap.keySet()) {
                            Contact contact = toContact(stringContactDeltaMap.get(email), syncDateInMillis);
                            updateContacts.add(contact);
                        }
                        AppLog.debug("ContactProvider", "update contacts count " + updateContacts.size());
                        // Patched and new rows go through in one call per batch.
                        Contact.deleteContacts(daoSession, updateContacts.toArray(new Contact[updateContacts.size()]));
                        return null;
                    }

                });
    }

    /**
     * Partition a given list of items into batches of at most BATCH_SIZE items. Note that the last
     * batch may have less items, and is empty when the list size is a multiple of the batch size.
     *
     * @param list list to be broken into partitions
     * @param batchSize divisor used to compute the number of batches
     * @param <T> type of items in list to be broken
     * @return An observable of a partitioned list
     */
    private <T> Observable<List<T>> partitionList(List<T> list, int batchSize) {
        // Example with size 500: a list of 700 gives maxIndex 1 and batches [0,500) and [500,700).
        // A list of 1000 gives maxIndex 2 and a third batch [1000,1000). A list of 300 gives
        // maxIndex 0 and is emitted whole. Batches are subList views on the input list.
        int maxIndex = list.size() / batchSize;

        //Short-circuit: if the batch size is bigger than the list, just emit the list
        if (maxIndex == 0) {
            return Observable.just(list);
        }

        List<List<T>> batches = new ArrayList<>();
        for (int i = 0; i <= maxIndex; i++) {
            int start = i * batchSize;
            int end = (i+1) * batchSize;
            if (end > list.size()) end = list.size();

            List<T> batch = list.subList(start, end);
            batches.add(batch);
        }

        return Observable.from(batches);
    }

    /**
     * Merges the updated contacts first, then the removals, and only then stores the server's sync
     * date. An error in the merge skips doOnCompleted, so the old time stays and the next sync
     * compares against it again.
     */
    private Observable<Void> applySyncResponse(final SyncContactsResponse response) {
        return processDeltaBatches(response.getUpdatedContacts(), response.getLastSyncDate().getTime())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // Removals are skipped when the email list is null. When it is present,
                        // getRemovedContacts must also be non-null.
                        if (response.getRemovedContactEmails() != null) {
                            applyRemovals(response.getLastSyncDate().getTime(), response.getRemovedContactEmails(), response.getRemovedContacts());
                        }
                        Services.getPreferencesManager().getAccountPreferences(account.getId())
                                .putLong2(SYNC_TIME_KEY, response.getLastSyncDate().getTime());
                    }
                });
    }

    /**
     * Converts a ContactDelta object into a Contact object.
     * The name, weight, counts, update dates and user flag fall back to defaults when the delta
     * lacks them; the other attributes are copied as they are.
     * @param delta the delta to convert
     * @param syncDateInMillis sync time stored on the contact
     * @return a Contact object with the attributes specified by the given delta
     */
    //将ContactDelta转换为本地数据中的Contact
    private Contact toContact(ContactDelta delta, long syncDateInMillis) {
        Contact contact = new Contact();
        contact.setEmail(delta.getEmail());
        contact.setWeight(delta.getWeight() == null ? 0L : delta.getWeight());
        contact.setName(delta.getName() != null ? delta.getName() : "");
        contact.setNickname(delta.getNickname());
        contact.setAvatarId(delta.getAvatarId());
        contact.setCompany(delta.getCompany());
        contact.setDepartment(delta.getDepartment());
        contact.setJobTitle(delta.getJobTitle());
        contact.setPhone(delta.getPhone());
        contact.setExtra(delta.getExtra());
        // Counts and update dates are copied only when the weight is present and non-zero. For
        // example, a delta with weight 0 and toCount 5 gives toCount 0 and a toUpdated of epoch 0.
        Date createAt = delta.getWeight() != null && delta.getToUpdated() != null
                && delta.getWeight() != 0 ? delta.getToUpdated() : new Date(0);
        contact.setToUpdated(createAt.getTime());
        Date updatedAt = delta.getWeight() != null && delta.getFromUpdated() != null
                && delta.getWeight() != 0 ? delta.getFromUpdated() : new Date(0);
        contact.setFromUpdated(updatedAt.getTime());
        contact.setToCount(delta.getWeight() != null && delta.getToCount() != null && delta.getWeight() != 0 ? delta.getToCount() : 0);
        contact.setFromCount(delta.getWeight() != null && delta.getFromCount() != null && delta.getWeight() != 0 ? delta.getFromCount() : 0);
        contact.setIsDelete(false);
        contact.setIsUser(delta.isUser() != null ? delta.isUser() : false);
        // The sync time is stored in lastSync, here and also in applyDelta and applyRemovals.
        contact.setLastSync(syncDateInMillis);
        return contact;
    }

    //以联系人的邮件为key建立ContactDelta的索引
    @NonNull
    private Map<String, ContactDelta> indexDeltasByEmail(List<ContactDelta> deltas) {
        Map<String, ContactDelta> result = new HashMap<>();
        for (ContactDelta delta : deltas) {
            result.put(delta.getEmail(), delta);
        }
        return result;
    }

    /**
     * Rows matching the removed emails are marked deleted (isDelete) and stamped with the sync
     * time. Their avatar is replaced when the matching delta carries one. Emails with no local row
     * are ignored. removedContacts must be non-null.
     */
    private void applyRemovals(long syncDateInMillis, List<String> removedContactEmails, List<ContactDelta> removedContacts) {
        //首先创建一个key是联系人邮件、值是该联系人的Delta的Hashmap
        Map<String, ContactDelta> indexedDeltas = new HashMap<>();
        // Indexed first so each removed row finds its delta's avatar in one lookup.
        for (ContactDelta delta : removedContacts) {
            indexedDeltas.put(delta.getEmail(), delta);
        }
        List<Contact> toRemove = Contact.queryAllSorted(daoSession)
                .where(ContactDao.Properties.email.in(removedContactEmails)).list();
        for (Contact contact : toRemove) {
            contact.setLastSync(syncDateInMillis);
            contact.setIsDelete(true);
            ContactDelta delta = indexedDeltas.get(contact.getEmail());
            if (delta != null && delta.getAvatarId() != null) {
                contact.setAvatarId(delta.getAvatarId());
            }
        }
        // The flagged rows go out as one batch. loadContactsFromDb and searchContacts then skip
        // them through their isDelete filter.
        Contact.deleteContacts(daoSession, toRemove.toArray(new Contact[toRemove.size()]));
    }

    //根据contactDelta更新联系人的信息
    private void applyDelta(Contact contact, ContactDelta delta, long syncDateInMillis) {
        // Only non-null delta fields overwrite the row, so a delta may carry a partial update.
        // lastSync always moves to the sync time.
        contact.setLastSync(syncDateInMillis);
        if (delta.getAvatarId() != null) {
            contact.setAvatarId(delta.getAvatarId());
        }
        if (delta.getCompany() != null) {
            contact.setCompany(delta.getCompany());
        }
        if (delta.getDepartment() != null) {
            contact.setDepartment(delta.getDepartment());
        }
        if (delta.getExtra() != null) {
            contact.setExtra(delta.getExtra());
        }
        // Counts and update dates are taken only when the delta carries a weight. Unlike in
        // toContact, a weight of 0 still lets them apply.
        if (delta.getWeight() != null) {
            contact.setWeight(delta.getWeight());
            if (delta.getFromCount() != null) {
                contact.setFromCount(delta.getFromCount());
            }
            if (delta.getFromUpdated() != null) {
                contact.setFromUpdated(delta.getFromUpdated().getTime());
            }
            if (delta.getToCount() != null) {
                contact.setToCount(delta.getToCount());
            }
            if (delta.getToUpdated() != null) {
                contact.setToUpdated(delta.getToUpdated().getTime());
            }
        }
        if (delta.getJobTitle() != null) {
            contact.setJobTitle(delta.getJobTitle());
        }
        // A non-null name replaces the row's name even when it is empty.
        if (delta.getName() != null) {
            contact.setName(delta.getName());
        }
        if (delta.getNickname() != null) {
            contact.setNickname(delta.getNickname());
        }
        if (delta.getPhone() != null) {
            contact.setPhone(delta.getPhone());
        }
        if (delta.isUser() != null) {
            contact.setIsUser(delta.isUser());
        }
    }

    @Nullable
    public Contact findContact(String email) {
        // Each found row gets publishChanges, so callers such as getDisplayName and
        // saveNewContacts trigger it too.
        Contact result = Contact.findContact(daoSession, email);
        if (result != null) {
            result.publishChanges();
        }
        return result;
    }

    /** findContact, inviteContacts and Account.isMyself under the names other callers use. */
    public Contact getContact(String email) { return findContact(email); }
    public Observable<Boolean> invite(List<String> emails) { return inviteContacts(emails); }
    public boolean isMe(String email) { return account.isMyself(email); }

    /**
     * Returns one contact per input email, in input order. Matching uses exact string equality,
     * and a repeated email yields repeated entries.
     */
    public List<Contact> getContactsByEmails(List<String> emails) {
        List<Contact> result;
        if (emails.isEmpty()) {
            result = new ArrayList<>();
        } else {
            result = new ArrayList<>();
            List<Contact> contacts = Contact.queryAllSorted(daoSession)
                    .where(ContactDao.Properties.email.in(emails))
                    .list();
            for (String email : emails) {
                Contact contact = null;
                // Scans the query result once for each email, so the cost grows with the product
                // of both list sizes.
                for (Contact c : contacts) {
                    if (c.getEmail().equals(email)) {
                        contact = c;
                        break;
                    }
                }
                if (contact == null) {
                    contact = new Contact();
                    // An email with no row gets an unsaved contact named from the address, with
                    // zero counts and lastSync 0.
                    contact.setName(StringUtils.getDisplayName(email));
                    contact.setEmail(email);
                    contact.setToCount(0);
                    contact.setToUpdated(new Date().getTime());
                    contact.setFromCount(0);
                    contact.setFromUpdated(new Date().getTime());
                    contact.setIsUser(false);
                    contact.setIsDelete(false);
                    contact.setLastSync((long) 0);
                }
                result.add(contact);
            }
        }
        return result;
    }

    public Observable<Boolean> deleteContacts(List<Contact> contacts) {
        // The copy ties the later database and cache edits to the contacts asked for, even if the
        // caller changes its own list afterwards.
        final List<Contact> contactsCopy = new ArrayList<>(contacts);
        List<String> emails = new ArrayList<>();
        for(Contact contact : contactsCopy) {
            emails.add(contact.getEmail());
        }
        return Services.getServerSdk().removeContacts(emails)
                .map(new Func1<SimpleResponse, Boolean>() {
                    @Override
                    public Boolean call(SimpleResponse simpleResponse) {
                        return simpleResponse.isSuccessful();
                    }
                })
                .onErrorReturn(new Func1<Throwable, Boolean>() {
                    @Override
                    public Boolean call(Throwable throwable) {
                        // Errors become false, and doOnNext then leaves the rows and the cache
                        // untouched.
                        return false;
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        // The database update happens before the cached list is edited, and
                        // createSubject is called only after all removals.
                        if (success) {
                            for (Contact contact : contactsCopy) {
                                contact.setIsDelete(true);
                            }
                            Contact.updateContacts(daoSession, contactsCopy.toArray(new Contact[contactsCopy.size()]));
                            for (Contact contact : contactsCopy) {
                                cachedContacts.getValue().remove(contact);
                            }
                            cachedContacts.createSubject();
                        }
                    }
                });
    }

    public Observable<Boolean> deleteContact(final Contact contact) {
        return Services.getServerSdk().removeContact(contact.getEmail())
                .map(new Func1<SimpleResponse, Boolean>() {
                    @Override
                    public Boolean call(SimpleResponse simpleResponse) {
                        boolean result;
                        // These steps run inside map, so they happen only when the server reports
                        // success. The row goes through Contact.insertContact, whereas
                        // deleteContacts uses updateContacts.
                        if (simpleResponse.isSuccessful()) {
                            contact.setIsDelete(true);
                            Contact.insertContact(daoSession, contact);
                            cachedContacts.getValue().remove(contact);
                            cachedContacts.createSubject();
                            result = true;
                        } else {
                            result = false;
                        }
                        return result;
                    }
                })
                .onErrorReturn(new Func1<Throwable, Boolean>() {
                    @Override
                    public Boolean call(Throwable throwable) {
                        return false;
                    }
                });
    }

    public Observable<Boolean> renameContact(final Contact contact, final String name) {
        return Services.getServerSdk()
                .updateContactNickname(contact.getEmail(), name)
                .map(new Func1<SimpleResponse, Boolean>() {
                    @Override
                    public Boolean call(SimpleResponse simpleResponse) {
                        boolean result;
                        // The nickname is set locally only after the server accepts it. The name
                        // is sent to the server exactly as given.
                        if (simpleResponse.isSuccessful()) {
                            contact.setNickname(name);
                            Contact.insertContact(daoSession, contact);
                            contact.publishChanges();
                            cachedContacts.createSubject();
                            result = true;
                        } else {
                            result = false;
                        }
                        return result;
                    }
                })
                .onErrorReturn(new Func1<Throwable, Boolean>() {
                    @Override
                    public Boolean call(Throwable throwable) {
                        return false;
                    }
                });
    }

    public Observable<Boolean> inviteContact(String email) {
        // Unlike inviteContacts this has no onErrorReturn, so a failed call reaches the subscriber
        // as an error rather than as false.
        return Services.getServerSdk().inviteContact(email)
                .map(new Func1<SimpleResponse, Boolean>() {
                    @Override
                    public Boolean call(SimpleResponse simpleResponse) {
                        return simpleResponse.isSuccessful();
                    }
                });
    }

    public Observable<Boolean> inviteContacts(List<String> emails) {
        return Services.getServerSdk().inviteContacts(emails)
                .map(new Func1<SimpleResponse, Boolean>() {
                    @Override
                    public Boolean call(SimpleResponse simpleResponse) {
                        return simpleResponse.isSuccessful();
                    }
                })
                .onErrorReturn(new Func1<Throwable, Boolean>() {
                    @Override
                    public Boolean call(Throwable throwable) {
                        return false;
                    }
                });
    }

    public boolean hasEmailSource(Contact contact) {
        return this.hasEmailSource(contact.getEmail());
    }

    public boolean hasEmailSource(String contactEmail) {
        // Compares the exact email with each source's auth name; a null email gives false.
        if(contactEmail != null) {
            for(Source source : this.account.getEmailSources()) {
                if(contactEmail.equals(source.getAuth().name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void saveContacts(List<Contact> contacts) {
        // Every given contact is passed on, whether or not a row for its email exists. An empty
        // list is skipped.
        if (CollectionUtils.isNotEmpty(contacts)) {
            Contact.deleteContacts(daoSession, contacts.toArray(new Contact[contacts.size()]));
        }

    }

    public void saveNewContacts(List<Contact> contacts) {
        if (CollectionUtils.isNotEmpty(contacts)) {
            ArrayList<Contact> contactsToSave = new ArrayList<>();
            for (Contact contact : contacts) {
                // Keeps only contacts whose email has no row. The lookups all run before any
                // write, so two new contacts with the same email are both kept.
                Contact existingContact = findContact(contact.getEmail());
                if (existingContact == null) {
                    contactsToSave.add(contact);
                }
            }
            if (contactsToSave.size() > 0) {
                Contact.deleteContacts(daoSession, contactsToSave.toArray(new Contact[contactsToSave.size()]));
            }
        }

    }

    public ArrayList<Contact> getCachedContactList() {
        // Queries the database on every call and adds no isDelete filter, unlike
        // loadContactsFromDb. The result is a fresh list.
        return new ArrayList<>(Contact.queryContacts(daoSession, false)
                .orderDesc(ContactDao.Properties.weight)
                .list());
    }

    public Observable<ArrayList<Contact>> getContactListObservable() {
        return Observable.just(getCachedContactList());
    }

    public List<Contact> getRecentContacts() {
        // The 50 heaviest rows by weight.
        return Contact.queryContacts(daoSession, false).orderDesc(ContactDao.Properties.weight).limit(50).list();
    }

    public int countUnseenContacts() {
        // Counts rows that are not deleted and have isUser set.
        return (int) Contact.queryAllSorted(daoSession).where(ContactDao.Properties.isDelete.notEq(true)).where(ContactDao.Properties.isUser.eq(true)).count();
    }

    /**
     * Raising toCount and setting toUpdated to now makes these rows pass the toUpdated test in the
     * next loadLocalDeltas, so the usage is sent to the server.
     */
    public void recordContactUsage(List<Contact> contacts) {
        for (Contact contact : contacts) {
            contact.setToCount(contact.getToCount() + 1);
            contact.setToUpdated(new Date().getTime());
        }
        Contact.deleteContacts(daoSession, contacts.toArray(new Contact[contacts.size()]));
    }

}
