/*
 * Keeps the signed-in account for the app process and carries out the server calls that change it:
 * login, adding, updating and removing mail and storage sources, profile and signature settings,
 * access tokens, push registration, account sync and signature promotion text. One eagerly built
 * instance caches the current Account in memory and loads it lazily from encrypted preferences.
 * Every change is written back through saveAccount, which also records which account is current.
 * Most public methods return an rx Observable whose map or flatMap step updates the cached account
 * and persists it only when the response succeeds. Login, source saving and sync also open mail
 * sessions to map server folders to inbox, sent and trash slots, and they fire events so other
 * modules can react to added, removed or changed sources.
 */
package me.belrora.yoc.account.model;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.ArrayMap;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.seldatra.mmn.cloudstorage.service.CloudStorageType;

import kotlin.Pair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;

import me.belrora.yoc.R;
import me.belrora.yoc.account.tempmodel.TempAccount;
import me.belrora.yoc.account.tempmodel.TempDataConverter;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.model.Services;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.support.db.DatabaseManager;
import me.belrora.yoc.support.mailer.MailAuthInfo;
import me.belrora.yoc.support.mailer.MailSession;
import me.belrora.yoc.support.preferences.AccountPreferences;
import me.belrora.yoc.support.preferences.AppPreferences;
import me.belrora.yoc.support.preferences.PreferencesManager;
import me.belrora.yoc.support.serversdk.api.error.ConnectionTimeoutException;
import me.belrora.yoc.support.serversdk.api.error.NetworkException;
import me.belrora.yoc.support.serversdk.api.entity.AccountSyncedInfo;
import me.belrora.yoc.support.serversdk.api.entity.PushNotificationUpdateEntry;
import me.belrora.yoc.support.serversdk.api.entity.PushVendor;
import me.belrora.yoc.support.serversdk.api.response.AccountSyncedResponse;
import me.belrora.yoc.support.serversdk.api.response.AtokenResponse;
import me.belrora.yoc.support.serversdk.api.response.CheckAccountStateResponse;
import me.belrora.yoc.support.serversdk.api.response.CheckClientUpdateResponse;
import me.belrora.yoc.support.serversdk.api.response.CheckPromotionStateResponse;
import me.belrora.yoc.support.serversdk.api.response.GetAvatarResponse;
import me.belrora.yoc.support.serversdk.api.response.GetCompanyResponse;
import me.belrora.yoc.support.serversdk.api.response.GetEmailSourceEndpointInfosResponse;
import me.belrora.yoc.support.serversdk.api.response.GetSourceAccessTokenResponse;
import me.belrora.yoc.support.serversdk.api.response.LoginWithSourceResponse;
import me.belrora.yoc.support.serversdk.api.response.RemoveSourceResponse;
import me.belrora.yoc.support.serversdk.api.response.SaveSourceResponse;
import me.belrora.yoc.support.serversdk.api.response.SearchEmailDomainsResponse;
import me.belrora.yoc.support.serversdk.api.response.SimpleResponse;
import me.belrora.yoc.support.serversdk.api.response.SwitchMessageSourcePushNotificationResponse;
import me.belrora.yoc.support.serversdk.api.response.SyncSignaturePromotionSettingsResponse;
import me.belrora.yoc.support.serversdk.api.response.UpdateAccountProfileResponse;
import me.belrora.yoc.support.serversdk.api.response.UpdateMessageSourcesPushNotificationInfoResponse;
import me.belrora.yoc.support.serversdk.api.response.UploadAccountAvatarResponse;
import me.belrora.yoc.support.serversdk.impl.entity.AccountSyncedParams;
import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.util.CollectionUtils;
import me.belrora.yoc.support.util.ErrorType;
import me.belrora.yoc.support.util.FileUtils;
import me.belrora.yoc.support.util.HashUtils;
import me.belrora.yoc.support.util.LoginFailedException;
import me.belrora.yoc.support.util.MailSessionFactory;
import me.belrora.yoc.support.util.MessageSourceException2;
import me.belrora.yoc.support.util.PromotionState;
import me.belrora.yoc.support.util.StringExtensionsKt;
import me.belrora.yoc.support.util.StringUtils;
import me.belrora.yoc.support.util.rx.EmptyErrorFunc;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * All state lives in instance fields of the single instance, so every caller shares the same
 * cached account, login attempt counter and promotion cache for the life of the process.
 */
public class AccountService {

    /**
     * Number of consecutive failures for one address at which login and source errors report the
     * limit as reached; _reachesMaxLoginAttempts does the counting and starts over after the
     * limit.
     */
    private static final int __MAX_LOGIN_ATTEMPTS = 3;

    /**
     * Stored in app-wide preferences as milliseconds; checkAccountStateO turns it into the
     * last-synced date it sends, and updateAccountSyncedInfo overwrites it with the server's sync
     * time.
     */
    private static final String __KEY_PREF_ACCOUNT_LAST_SYNCED = "Account.LastSynced";

    /**
     * These three keys live in the current account's own preferences, so clearing that store at
     * logout also drops the promotion sync time, the cached variants and the rotation index; the
     * variants value is stored encrypted as a JSON array of string maps.
     */
    private static final String __KEY_PREF_SIGNATURE_PROMOTION_LAST_SYNCED = "SigPrmn.LastSynced";
    private static final String __KEY_PREF_SIGNATURE_PROMOTION_VARIANTS    = "SigPrmn.Variants";
    private static final String __KEY_PREF_SIGNATURE_PROMOTION_LAST_INDEX  = "SigPrmn.LastIndex";

    private static final AccountService __INSTANCE;

    private final static String KEY_CURRENT_ACCOUNT_ID = "currentAccountId";

    /**
     * The device token itself is read from app preferences under this key; the second key marks
     * that the server has accepted it, and logout removes only that flag so the token survives for
     * the next account.
     */
    public static final String KEY_DEVICE_TOKEN = "device_token";
    public static final String KEY_DEVICE_TOKEN_REGISTED = "isDeviceTokenRegisted";

    /**
     * Written as true at logout; nothing in this class reads it.
     */
    private static final String PREF_POP3_FIRST_LOADED = "pop3FirstLoaded";
    static {
        // Built in the static initializer, so the instance exists as soon as the class loads and
        // getInstance never returns null.
        __INSTANCE = new AccountService();
    }

    public static AccountService getInstance() {
        return __INSTANCE;
    }

    private AccountService() {
    }

    private final static String TAG = "AccountService";

    /**
     * Kept between openCamera and getTempCameraFile so the chosen file can be found again when the
     * camera result arrives.
     */
    private File _tempCameraFile;    // for takePhoto
    /**
     * Endpoint settings returned with a failed login or source save, converted to the local form;
     * each such failure replaces it and nothing here clears it.
     */
    private Source.Endpoint _loginErrorSourceEndpoint;
    /**
     * Plain holders set and read by callers through the accessors below; no other method here
     * reads or writes them.
     */
    private String _settingEmailId;
    private String _settingEmailPassword;
    /**
     * -1 means the rotation index has not yet been read from preferences; after the first variant
     * is chosen it holds a value from 0 to the variant count minus one.
     */
    private int _signaturePromotionLastIndex = -1;
    /**
     * 0 means the count has not been worked out yet; see _getSignaturePromotionFriendsCount.
     */
    private int _signaturePromotionFriendsCount;
    /**
     * Parsed cache of the stored variants JSON; a stale sync sets it back to null so the next read
     * parses the new value.
     */
    private List<Map<String, String>> _signaturePromotionVariants;

    /**
     * In-memory copy of the signed-in account: null until getAccount loads it or a login sets it,
     * and null again after onAccountLogout.
     */
    private Account _currentAccount;

    /**
     * Loads lazily: a blank current id in encrypted app preferences means no one is signed in and
     * null is returned. Otherwise the object under ACCOUNT_USER_DATA is read as an Account first;
     * if that yields null it is read as a TempAccount and converted.
     */
    public Account getAccount() {
        if (_currentAccount != null) {
            return _currentAccount;
        }
        String id = SPInstance().getEncryptedString(KEY_CURRENT_ACCOUNT_ID);
        if (StringUtils.isBlank(id)) {
            return _currentAccount;
        }
        _currentAccount = getAccountById(id).getObject(Account.class, "ACCOUNT_USER_DATA");
        if (_currentAccount != null) {
            return _currentAccount;
        } else {
            TempAccount tempAccount = getAccountById(id).getObject(TempAccount.class, "ACCOUNT_USER_DATA");
            if (tempAccount != null) {
                // The converted account is written back under the same key so later loads find an
                // Account directly; a failed write is ignored and the converted object is still
                // cached and returned for this process.
                _currentAccount = TempDataConverter.toAccount(tempAccount);
                try {
                    getAccountById(id).putObject("ACCOUNT_USER_DATA", _currentAccount);
                } catch (Exception e) {
                    //ignore
                }
            }
        }
        return _currentAccount;
    }

    /**
     * Each account id has its own preferences store; onAccountLogout clears the store of the
     * current id, so per-account keys never outlive the account.
     */
    private AccountPreferences getAccountById(String id) {
        return SpManager().getAccountPreferences(id);
    }

    private PreferencesManager SpManager() {
        return Services.getPreferencesManager();
    }

    /**
     * Returns null rather than throwing when nobody is signed in; getAccountAccessToken below
     * behaves the same way.
     */
    public String getAccountId() {
        Account account = getAccount();
        return account == null ? null : account.getId();
    }

    public String getAccountAccessToken() {
        Account account = getAccount();
        return account == null ? null : account.getAccessToken();
    }

    // emails whose login has failed
    private HashSet<String> _loginFailEmails;

    /**
     * Created on first access and held only in memory; it is not persisted and onAccountLogout
     * does not empty it, so its contents last until the process ends or setLoginFailEmails
     * replaces the set.
     */
    public HashSet<String> getLoginFailEmails() {
        if(_loginFailEmails == null){
            _loginFailEmails = new HashSet<String>();
        }
        return _loginFailEmails;
    }

    public void setLoginFailEmails(HashSet<String> loginFailEmails) {
        _loginFailEmails = loginFailEmails;
    }


    /**
     * The push tokens for the source are read before the request and sent with it. On success
     * every email source whose auth name equals email takes the new flag and the account is saved;
     * the emitted value is the response's success flag, and request errors reach the subscriber
     * unchanged.
     */
    public Observable<Boolean> switchMessageSourcePushNotification$(final String email, String sourceId,
                                                                    final boolean enabled) {
        final List<String> args = ModuleRegistry.getAccountModule().getPushTokens(sourceId);
        return Services.getApi().switchPushNotification(sourceId, enabled, args).map(new Func1<SwitchMessageSourcePushNotificationResponse, Boolean>() {
            @Override
            public Boolean call(SwitchMessageSourcePushNotificationResponse response) {
                if (response.isSuccessful()) {
                    Account account = getAccount();
                    for (Source source : account.getEmailSources()) {
                        if (source.getAuth().getName().equals(email)) {
                            source.setPnEnabled(enabled);
                        }
                    }
                    saveAccount(account);
                    _currentAccount = account;
                }
                return response.isSuccessful();
            }
        });
    }

    /**
     * Maps the server search result to its domain list; no local state is read or changed.
     */
    public Observable<List<String>> getEmailDomains$(String keyword) {
        return Services.getApi().searchEmailDomains(keyword).map(new Func1<SearchEmailDomainsResponse, List<String>>() {
            @Override
            public List<String> call(SearchEmailDomainsResponse searchEmailDomainsResponse) {
                return searchEmailDomainsResponse.getDomains();
            }
        });
    }

    /**
     * Lets the server choose the mail settings; company domain, name and theme are only sent on
     * this path.
     */
    public Observable<Account> login$(String email, String password, String comDomain, String comName, String theme) {
        return _login$(email, password, comDomain, comName, theme, null);
    }

    /**
     * Sends explicit incoming and outgoing server settings and leaves the company fields and theme
     * null.
     */
    public Observable<Account> loginWithEndpoint$(String email, String password, Source.Endpoint endpointInfo) {
        return _login$(email, password, null, null, null, endpointInfo);
    }

    /**
     * Both overloads send the same fixed type and data type values (1 and 101). A response without
     * an account becomes a LoginFailedException, and request failures are rewrapped as one too, so
     * errors from the request and the response check reach subscribers as LoginFailedException. On
     * success any signed-in account is logged out, the new account is converted, its folder tags
     * are fetched, and it is cached and finally saved.
     */
    private Observable<Account> _login$(final String email, String password, String comDomain, String comName, String theme, Source.Endpoint endpoint) {
        Observable<LoginWithSourceResponse> loginResponse;
        if (endpoint == null) {
            loginResponse = Services.getApi().login(1, 101, email, password, comDomain, comName, theme);
        } else {
            loginResponse = Services.getApi().login(1, 101, email, password, comDomain, comName, theme,
                    endpoint.getIn().getProtocol(),
                    endpoint.getIn().getSecure(),
                    endpoint.getIn().getHost(),
                    endpoint.getIn().getPort(),
                    endpoint.getOut().getProtocol(),
                    endpoint.getOut().getSecure(),
                    endpoint.getOut().getHost(),
                    endpoint.getOut().getPort());
        }
        return loginResponse.flatMap(new Func1<LoginWithSourceResponse, Observable<me.belrora.yoc.support.serversdk.api.entity.Account>>() {
            @Override
            public Observable<me.belrora.yoc.support.serversdk.api.entity.Account> call(LoginWithSourceResponse response) {
                if (response.getAccount() != null) {
                    AppLog.debug(TAG, "call: account = " + response.getAccount());
                    return Observable.just(response.getAccount());
                } else {
                    // Fail reason 20001 maps to ES_AUTH; 20002 maps to ES_DOWN when the response
                    // says the mail server is down and to ES_SETTINGS otherwise; any other reason
                    // stays API_UNKNOWN. Example: reason 20002 with the server down gives ES_DOWN.
                    ErrorType errorType = ErrorType.API_UNKNOWN;
                    if (response.getFailReason() == 20001) {
                        errorType = ErrorType.ES_AUTH;
                    } else if (response.getFailReason() == 20002) {
                        errorType = response.isSourceServerDown() ? ErrorType.ES_DOWN : ErrorType.ES_SETTINGS;
                    }
                    // The endpoint the server tried is kept so getLoginErrorSettingEndPoint can
                    // offer it for correction in a settings form.
                    if (response.getSourceEndpoint() != null) {
                        _saveLoginErrorSourceEndpoint(response.getSourceEndpoint());
                    }
                    // _reachesMaxLoginAttempts also records this attempt, so it is called exactly
                    // once per failed response; calling it elsewhere would shift the count.
                    return Observable.error(new LoginFailedException(email, errorType, response.isPublicEmail(),
                            _reachesMaxLoginAttempts(email)));
                }
            }
        }).onErrorResumeNext(new Func1<Throwable, Observable<? extends me.belrora.yoc.support.serversdk.api.entity.Account>>() {
            @Override
            public Observable<? extends me.belrora.yoc.support.serversdk.api.entity.Account> call(Throwable throwable) {
                // Failures built in the step above pass through unchanged; without this check they
                // would be rewrapped below as UNKNOWN and lose their error type and flags.
                if (throwable instanceof LoginFailedException) {
                    return Observable.error(throwable);
                }

                ErrorType errorType;
                if (throwable instanceof ConnectionTimeoutException) {
                    errorType = ErrorType.API_TIMEOUT;
                } else if (throwable instanceof NetworkException) {
                    errorType = ErrorType.API_NETWORK;
                } else {
                    errorType = ErrorType.UNKNOWN;
                }
                // Transport failures carry null for the public-email and attempt-limit flags
                // because no response was read, and they do not advance the attempt counter.
                return Observable.error(new LoginFailedException(email, errorType, null, null));
            }
        }).flatMap(new Func1<me.belrora.yoc.support.serversdk.api.entity.Account, Observable<Account>>() {
            @Override
            public Observable<Account> call(me.belrora.yoc.support.serversdk.api.entity.Account account) {
                //if there is an logged in account, logout.
                if (getAccount() != null) {
                    // The previous account's database, preferences and files are removed and its
                    // logout event fired before the new account becomes current, so the new
                    // account starts without the old one's data. onAccountLogout also leaves
                    // _currentAccount null until _convertSdkAccount$ sets the new one.
                    onAccountLogout(Application.getInstance());
                }
                return _convertSdkAccount$(account);
            }
        }).doOnNext(new Action1<Account>() {
            @Override
            public void call(Account account) {
                // Saving last writes the new id as the current account and the object with the tag
                // maps just fetched; a storage failure reaches the subscriber as a
                // RuntimeException, not a LoginFailedException.
                saveAccount(account);
            }
        });
    }

    /**
     * Reorders its arguments into _saveSource$'s order, where atoken comes before comDomain and
     * serverHost.
     */
    public Observable<Source> saveSource$(int type, int dataType, String email, String password, String comDomain, String serverHost, String atoken, boolean isFileSource) {
        return _saveSource$(type, dataType, email, password, atoken, comDomain, serverHost, null, isFileSource);
    }

    /**
     * The endpoint form always adds a mail source: type 1, data type 101, no company domain and no
     * server host.
     */
    public Observable<Source> saveSourceWithEndpoint$(String email, String password, String atoken, Source.Endpoint endpoint, boolean isFileSource) {
        return _saveSource$(1, 101, email, password, atoken, null, null, endpoint, isFileSource);
    }

    /**
     * Converts the server source, marks it valid, puts it into the current account and saves the
     * account. With isFileSource true the folder tag map is fetched over a mail session and no
     * existing entry is removed first; with false any source with the same id is removed before
     * adding, so the new copy replaces it. The login source is inserted at index 0, any other
     * source is appended.
     */
    private Source buildSource(me.belrora.yoc.support.serversdk.api.entity.Source webSource, boolean isFileSource) {
        Source localSource = DataConverter.buildSources(webSource);

        localSource.setValid(true);

        if (isFileSource) {
            _fetchSourceTagMap(localSource);
        } else {
            getAccount().removeSourceById(localSource.getId());
        }

        if (localSource.getId().equals(getAccount().getLoginSrcId())) {
            getAccount().addSource(localSource, 0);
        } else {
            getAccount().addSource(localSource);
        }
        saveAccount(getAccount());

        return localSource;
    }

    private Observable<Source> _saveSource$(int type, int dataType, final String email, String password, String atoken, String comDomain, String serverHost, Source.Endpoint endpoint, final boolean isFileSource) {
        Observable<SaveSourceResponse> addSourceResponse;
        if (endpoint == null) {
            addSourceResponse = Services.getApi().saveSource(type, dataType, email, password, atoken, comDomain, serverHost);
        } else {
            addSourceResponse = Services.getApi().saveSource(type, dataType, email, password, atoken, comDomain, serverHost,
                    endpoint.getIn().getProtocol(),
                    endpoint.getIn().getSecure(),
                    endpoint.getIn().getHost(),
                    endpoint.getIn().getPort(),
                    endpoint.getOut().getProtocol(),
                    endpoint.getOut().getSecure(),
                    endpoint.getOut().getHost(),
                    endpoint.getOut().getPort());
        }
        return addSourceResponse.flatMap(
                new Func1<SaveSourceResponse, Observable<Source>>() {
                    @Override
                    public Observable<Source> call(SaveSourceResponse response) {
                        // A response may carry a mail source, a file source or both; each is built
                        // and stored, and they are emitted in that order, so subscribers can
                        // receive two items. Only when neither is present is the response treated
                        // as a failure.
                        List<Source> newSources = new ArrayList<>();
                        if (response.getSource() != null) {
                            newSources.add(buildSource(response.getSource(), isFileSource));
                        }
                        if (response.getFileSource() != null) {
                            newSources.add(buildSource(response.getFileSource(), isFileSource));
                        }
                        if (newSources.size() > 0) {
                            return Observable.from(newSources);
                        }

                        // Same mapping as login but with 21001 for ES_AUTH and 21002 for ES_DOWN
                        // or ES_SETTINGS, and the error type is MessageSourceException2. The
                        // attempt counter is shared with login and keyed only by the address.
                        ErrorType errorType = ErrorType.API_UNKNOWN;
                        if (response.getFailReason() == 21001) {
                            errorType = ErrorType.ES_AUTH;
                        } else if (response.getFailReason() == 21002) {
                            errorType = response.isSourceServerDown() ? ErrorType.ES_DOWN : ErrorType.ES_SETTINGS;
                        }
                        if (response.getSourceEndpoint() != null) {
                            _saveLoginErrorSourceEndpoint(response.getSourceEndpoint());
                        }
                        return Observable.error(
                                new MessageSourceException2(email, errorType, response.isPublicEmail(),
                                        _reachesMaxLoginAttempts(email)));
                    }
                }
        ).onErrorResumeNext(new Func1<Throwable, Observable<? extends Source>>() {
            @Override
            public Observable<? extends Source> call(Throwable throwable) {
                // Lets the failure built above through unchanged; everything else is rewrapped
                // below with null flags and does not advance the attempt counter.
                if (throwable instanceof MessageSourceException2) {
                    return Observable.error(throwable);
                }

                ErrorType errorType;
                if (throwable instanceof ConnectionTimeoutException) {
                    errorType = ErrorType.API_TIMEOUT;
                } else if (throwable instanceof NetworkException) {
                    errorType = ErrorType.API_NETWORK;
                } else {
                    errorType = ErrorType.UNKNOWN;
                }
                return Observable.error(new MessageSourceException2(email, errorType, null, null));
            }
        });
    }

    /**
     * On success the source is removed from the cached account, the account is saved and
     * MessageSourceRemovedEvent is fired. Any error, including a RuntimeException from saveAccount
     * inside the map step, becomes false.
     */
    public Observable<Boolean> removeSource$(final Source source) {
        return Services.getApi().removeSource(source.getId()).map(new Func1<RemoveSourceResponse, Boolean>() {
            @Override
            public Boolean call(RemoveSourceResponse response) {
                if (response.isSuccessful()) {
                    Account account = getAccount();
                    account.removeSource(source);
                    saveAccount(account);

                    Events.instance.fireEvent(new Events.MessageSourceRemovedEvent(source));
                }
                return response.isSuccessful();
            }
        }).onErrorReturn(new Func1<Throwable, Boolean>() {
            @Override
            public Boolean call(Throwable throwable) {
                return false;
            }
        });
    }

    /**
     * Failure count per address; it holds at most one address at a time because a new address
     * clears the map.
     */
    private Map<String, Integer> _loginTimesMap;

    /**
     * Records one failure for email and reports whether it reaches the limit. Example for one
     * address: calls return false (count 1), false (2), true (3); the fourth call finds 3,
     * restarts at 0, stores 1 and returns false, so the limit is reported on every third
     * consecutive failure. A call for another address clears the map, so alternating addresses
     * each start again at 1.
     */
    private boolean _reachesMaxLoginAttempts(String email) {
        if (_loginTimesMap == null) {
            _loginTimesMap = new HashMap<>();
        }

        int times = 0;
        if (_loginTimesMap.containsKey(email)) {
            times = _loginTimesMap.get(email);
            if (times >= __MAX_LOGIN_ATTEMPTS) {
                times = 0;
            }
        } else {
            _loginTimesMap.clear();
        }
        _loginTimesMap.put(email, ++times);
        return times >= __MAX_LOGIN_ATTEMPTS;
    }

    /**
     * Prefix match after lowercasing the folder name, checked in the order inbox, sent, trash; the
     * first array entry that prefixes the name decides. Returns 1, 2 or 3 for those slots and -1
     * when none match. Only the folder name is lowercased, so an array entry with capitals can
     * never match.
     */
    private int _matchTag(String folderTagName) {
        Context context = Application.getInstance();
        // Check In folder equals string array
        for (String inbox : context.getResources().getStringArray(R.array.inboxFolder)) {
            if (folderTagName.toLowerCase().startsWith(inbox)) {
                return 1;
            }
        }

        // Check Sent folder equals string array
        for (String sent : context.getResources().getStringArray(R.array.sentFolder)) {
            if (folderTagName.toLowerCase().startsWith(sent)) {
                return 2;
            }
        }

        // Check Trash folder equals string array
        for (String trash : context.getResources().getStringArray(R.array.trashFolder)) {
            if (folderTagName.toLowerCase().startsWith(trash)) {
                return 3;
            }
        }
        return -1;
    }

    /**
     * Exact match, ignoring the folder name's case, runs before the prefix pass. For each slot,
     * array entries are tried in order and the first equal folder claims the slot if it is still
     * free. Every exactly matched folder, including one that loses because the slot was taken, is
     * then removed from folderTagNames, so the prefix pass and the extra-folder numbering skip it.
     * The list must be mutable because removeAll changes it in place.
     */
    private void _preMatchTag(List<String> folderTagNames, Map<Integer, String> tagFolderMap) {
        Context context = Application.getInstance();
        // Check In folder equals string array
        String[] inboxFolderNames = context.getResources().getStringArray(R.array.inboxFolder);
        List<String> availableFolderTagNames = new ArrayList<>();
        for (String inbox : inboxFolderNames) {
            for (String tagFolderName : folderTagNames) {
                if (tagFolderName.toLowerCase().equals(inbox)) {
                    availableFolderTagNames.add(tagFolderName);
                    if (!tagFolderMap.containsKey(1)) {
                        tagFolderMap.put(1, tagFolderName);
                    }
                }
            }
        }

        // Check Sent folder equals string array
        String[] sentFolderNames = context.getResources().getStringArray(R.array.sentFolder);
        for (String sent : sentFolderNames) {
            for (String tagFolderName : folderTagNames) {
                if (tagFolderName.toLowerCase().equals(sent)) {
                    availableFolderTagNames.add(tagFolderName);
                    if (!tagFolderMap.containsKey(2)) {
                        tagFolderMap.put(2, tagFolderName);
                    }
                }
            }
        }

        // Check Trash folder equals string array
        String[] trashFolderNames = context.getResources().getStringArray(R.array.trashFolder);
        for (String trash : trashFolderNames) {
            for (String tagFolderName : folderTagNames) {
                if (tagFolderName.toLowerCase().equals(trash)) {
                    availableFolderTagNames.add(tagFolderName);
                    if (!tagFolderMap.containsKey(3)) {
                        tagFolderMap.put(3, tagFolderName);
                    }
                }
            }
        }
        folderTagNames.removeAll(availableFolderTagNames);
    }

    /**
     * Builds the slot-to-folder map. Server-supplied inbox, sent and trash names fill slots 1 to
     * 3, but only when all three are non-blank. Folders listed by a mail session are then
     * exact-matched, then prefix-matched into free slots. Any folder left without a slot gets the
     * next number from 4 upward. Example: if Archive and Notes match nothing, they become 4 and 5.
     * The map is stored and true returned only when it is non-empty.
     */
    private boolean _fetchSourceTagMap(Source source) {
        try {
            Map<Integer, String> tagFolderMap = new ArrayMap<>();
            Source.EndpointInfo endpointInfo = source.getEndpoint().getIn();
            if (StringUtils.isNotBlank(endpointInfo.getInboxTagName()) &&
                    StringUtils.isNotBlank(endpointInfo.getSentTagName()) &&
                    StringUtils.isNotBlank(endpointInfo.getTrashTagName())) {

                if (!tagFolderMap.containsKey(1)) {
                    tagFolderMap.put(1, endpointInfo.getInboxTagName());
                }
                if (!tagFolderMap.containsKey(2)) {
                    tagFolderMap.put(2, endpointInfo.getSentTagName());
                }
                if (!tagFolderMap.containsKey(3)) {
                    tagFolderMap.put(3, endpointInfo.getTrashTagName());
                }
            }
            MailSession mailSession = _sourceToMailSession(source);
            // Opens a live mail session with the source's credentials, so this call needs network
            // access and valid login data; a rejected login surfaces as the MessagingException
            // handled below.
            List<String> folderTagNames = mailSession.listFolderNames();

            // Extra folders are numbered from 4 so they cannot collide with the three standard
            // slots.
            int initStatus = 4;
            _preMatchTag(folderTagNames, tagFolderMap);
            for (String folderTagName : folderTagNames) {
                int tagNumber = _matchTag(folderTagName);
                // A folder whose prefix-matched slot is already taken, for example by a server
                // name or an exact match, is kept as an extra folder rather than overwriting the
                // earlier choice.
                if (tagNumber == -1 || tagFolderMap.containsKey(tagNumber)) {
                    if (!tagFolderMap.containsKey(initStatus)) {
                        tagFolderMap.put(initStatus, folderTagName);
                        initStatus++;
                    }
                    continue;
                }
                tagFolderMap.put(tagNumber, folderTagName);
            }
            if (!tagFolderMap.isEmpty()) {
                source.setTagFolderMap(tagFolderMap);
                return true;
            }
        } catch (MessagingException me2) {
            // A mail server error fires a sticky unauthorized event for the source's address and
            // returns false; any other exception is ignored and also returns false. In both cases
            // the source's existing map is left as it was.
            Events.instance.fireStickyEvent(new Events.MessageSourceUnauthorizedEvent(source.getAuth().getName()));
            AppLog.debug(TAG, me2.getMessage());
        } catch (Exception e) {
            //ignore
        }
        return false;
    }

    /**
     * Only email sources with an empty map are contacted, so sources already mapped cause no mail
     * session. The account is saved once, and only if at least one fetch stored a map.
     */
    private void _fetchAccountTagMap(Account account) {
        boolean needToSave = false;
        for (Source source : account.getEmailSources()) {
            if (CollectionUtils.isEmpty(source.getTagFolderMap())) {
                needToSave = _fetchSourceTagMap(source) ? true : needToSave;
            }
        }
        if (needToSave) {
            saveAccount(account);
        }
    }

    public void checkAccountTagMap() {
        // Uses the cached field directly instead of getAccount(), so the account must already be
        // loaded when this is called.
        _fetchAccountTagMap(_currentAccount);
    }

    /**
     * Copies incoming and outgoing endpoint settings and auth data into mail credentials; the
     * display alias falls back to the auth name when the alias is blank.
     */
    private MailSession _sourceToMailSession(Source source) {
        MailAuthInfo mailAuthInfo = new MailAuthInfo(
                source.getEndpoint().getIn().getProtocol(),
                source.getEndpoint().getIn().getHost(),
                source.getEndpoint().getIn().getSecure(),
                source.getEndpoint().getIn().getPort(),
                source.getEndpoint().getOut().getHost(),
                source.getEndpoint().getOut().getPort(),
                source.getEndpoint().getOut().getSecure(),
                source.getAuth().getType(),
                source.getAuth().getName(),
                StringUtils.isNotBlank(source.getAuth().getAlias()) ? source.getAuth().getAlias() : source.getAuth().getName(),
                source.getAuth().getPassword(),
                source.getAuth().getAtoken(),
                false
        );

        return MailSessionFactory.INSTANCE.create(
                null,
                mailAuthInfo,
                "",
                null,
                null
        );
    }

    /**
     * Converts the server account, fetches folder tags for its email sources, then makes it
     * current. When called from _login$ the cached account is null during the fetch, and saving is
     * left to the caller's next step.
     */
    private Observable<Account> _convertSdkAccount$(me.belrora.yoc.support.serversdk.api.entity.Account account) {
        return Observable.just(account).map(new Func1<me.belrora.yoc.support.serversdk.api.entity.Account, Account>() {
            @Override
            public Account call(me.belrora.yoc.support.serversdk.api.entity.Account account) {
                return DataConverter.buildAccount(account);
            }
        }).doOnNext(new Action1<Account>() {
            @Override
            public void call(Account localAccount) {
                _fetchAccountTagMap(localAccount);
                _currentAccount = localAccount;
            }
        });
    }

    public Source.Endpoint getLoginErrorSettingEndPoint() {
        return _loginErrorSourceEndpoint;
    }

    private void _saveLoginErrorSourceEndpoint(me.belrora.yoc.support.serversdk.api.entity.Source.Endpoint endpoint) {
        // Stores the endpoint in the local model's form so the settings screen can read it without
        // the server types.
        _loginErrorSourceEndpoint = DataConverter.buildEndpoint(endpoint);
    }

    public String getSettingEmailId() {
        return this._settingEmailId;
    }

    public void setSettingEmailId(String emailId) {
        this._settingEmailId = emailId;
    }

    public String getSettingEmailPassword() {
        return this._settingEmailPassword;
    }

    public void setSettingEmailPassword(String endPsw) {
        this._settingEmailPassword = endPsw;
    }


    /**
     * 添加头像
     *
     * @param av 头像
     */
    public Observable<String> uploadAccountAvatar$(Bitmap av) {
        // The bitmap is compressed to JPEG at full quality in memory before the request is built,
        // on the calling thread rather than on subscription.
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        av.compress(Bitmap.CompressFormat.JPEG, 100, bao);
        byte[] bytes = bao.toByteArray();
        return Services.getApi().uploadAvatar(bytes).map(new Func1<UploadAccountAvatarResponse, String>() {
            @Override
            public String call(UploadAccountAvatarResponse uploadAccountAvatarResponse) {
                // The local sigAvatar flag changes only when the upload succeeded and the server
                // says the flag must be set; the avatar id from the response is emitted in every
                // case, including an unsuccessful one.
                if (uploadAccountAvatarResponse.isSuccessful() && uploadAccountAvatarResponse.needsSetShowsSignatureAvatar()) {
                    Account account = getAccount();
                    account.getProfile().setSigAvatar(uploadAccountAvatarResponse.showsSignatureAvatar());
                    saveAccount(account);
                }
                return uploadAccountAvatarResponse.getAvatarId();
            }
        });
    }

    /**
     * Changes only the local copy and sends nothing to the server; updateAccountProfile$ is the
     * path that updates the server. saveAvatarId below works the same way.
     */
    public void saveAccountName(String name) {
        Account account = getAccount();
        account.getProfile().setName(name);
        saveAccount(account);
    }

    public void saveAvatarId(String avatarId) {
        Account account = getAccount();
        account.getProfile().setAvatarId(avatarId);
        saveAccount(account);
    }

    /**
     * Reads _currentAccount directly, so it must be loaded before the call. The logout event is
     * fired first, while the account is still set, so listeners can read it. Then the account's
     * database, its own preferences, the stored current id, its files and the cache are removed in
     * turn.
     */
    public void onAccountLogout(Context context) {
        // fire the account-logged-out event
        Events.instance.fireEvent(new Events.AccountLoggedOutEvent(this._currentAccount));

        DatabaseManager.INSTANCE.destroyAccountDatabase(_currentAccount);
        // delete user preferences
        getAccountById(_currentAccount.getId()).clear2();
        // clear the current account id preference
        SPInstance().deleteEncrypted(KEY_CURRENT_ACCOUNT_ID);
        // Dropping the registration flag lets uploadDeviceToken register the stored token again
        // for the next account.
        SPInstance().remove2(KEY_DEVICE_TOKEN_REGISTED);

        SPInstance().putBoolean2(PREF_POP3_FIRST_LOADED, true);

        FileUtils.INSTANCE.deleteAccountFolder(_currentAccount);

        _currentAccount = null;

        // Fire-and-forget: the call is not awaited, and EmptyErrorFunc turns an error into an
        // empty stream, so a network failure does not interrupt logout.
        Services.getApi().unregisterDeviceToken(SPInstance().getString3(KEY_DEVICE_TOKEN))
                .onErrorResumeNext(new EmptyErrorFunc())
                .subscribe();

        //取消通知
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification the app has posted, including those of the account just
        // removed.
        notificationManager.cancelAll();
    }

    private Source buildNewStorageSource(String storagePsw, String email, CloudStorageType type) {
        Date updateDate = new Date();
        Source s = new Source();
        s.type = 3;
        s.dataType = type.getValue();
        s.name = email;
        s.auth = new Source.Auth();
        s.auth.atoken = storagePsw;
        s.auth.name = email;
        s.auth.updated = updateDate;
        s.updated = updateDate;
        s.id = StringExtensionsKt.md5(s.getDataType() + s.auth.name);
        return s;
    }


    private Observable<Source> saveStorageSource(final String storagePsw, final String atoken, final String email, final CloudStorageType type, boolean isFileSource) {
        // saveSource$ takes its fifth to seventh arguments as comDomain, serverHost and atoken.
        // Here storagePsw is sent as atoken, atoken as comDomain, and serverHost is empty.
        return saveSource$(3, type.getValue(), email, "", atoken, "", storagePsw, isFileSource);
    }

    /**
     * Passes true, so the stored source gets a folder tag fetch and no existing entry is removed
     * first.
     */
    public Observable<Source> saveStorageSource(final String storagePsw, String atoken, String email, CloudStorageType type) {
        return saveStorageSource(storagePsw, atoken, email, type, true);
    }

    /**
     * Passes false, so an existing source with the same id is removed and replaced by the server's
     * copy.
     */
    public Observable<Source> updateStorageSource(final String storagePsw, String atoken, String email, CloudStorageType type) {
        return saveStorageSource(storagePsw, atoken, email, type, false);
    }

    /**
     * Every change in this class is persisted through here, and it also marks this account as
     * current. The access token is stored via savePassword before the try block, so it is written
     * even when the id or the object cannot be saved. Such a failure becomes a RuntimeException
     * with a fixed message.
     */
    public void saveAccount(Account account) {
        SPInstance().savePassword(account.getAccessToken());
        try {
            SPInstance().putEncryptedString(KEY_CURRENT_ACCOUNT_ID, account.getId());
            getAccountById(account.getId()).putObject("ACCOUNT_USER_DATA", account);
        } catch (Exception e) {
            throw new RuntimeException("cannot save account data");
        }
    }

    private AppPreferences SPInstance() {
        return SpManager().getAppPreferences();
    }

    /**
     * Resolves the store through getAccountId, so it follows whichever account is current at the
     * time of the call.
     */
    public AccountPreferences getAccountSharedPreferences() {
        return getAccountById(getAccountId());
    }

    /**
     * Forwards the editable text fields only; avatar id and signature flags are not sent by this
     * path.
     */
    public Observable<Boolean> updateAccountProfile$(Account.Profile profile) {
        return updateAccountProfile$(profile.name, profile.company, profile.department,
                profile.jobTitle,
                profile.phone, profile.extra);
    }

    /**
     * The local profile is changed and saved only after the server accepts the update. A refusal
     * logs the fail reason and emits false. Any error, including a save failure inside the map
     * step, prints its stack trace and emits false.
     */
    public Observable<Boolean> updateAccountProfile$(final String name,
                                                     final String company,
                                                     final String department,
                                                     final String title,
                                                     final String phone,
                                                     final String extra) {
        return Services.getApi().updateProfile(name, company, department, title, phone, extra).map(new Func1<UpdateAccountProfileResponse, Boolean>() {
            @Override
            public Boolean call(UpdateAccountProfileResponse result) {
                if (!result.isSuccessful()) {
                    AppLog.debug("tag", "failReason = " + result.getFailReason());
                    return false;
                } else {
                    Account account = getAccount();
                    account.getProfile().setName(name);
                    account.getProfile().setCompany(company);
                    account.getProfile().setDepartment(department);
                    account.getProfile().setJobTitle(title);
                    account.getProfile().setPhone(phone);
                    account.getProfile().setExtra(extra);
                    saveAccount(account);
                    return true;
                }
            }
        }).onErrorReturn(new Func1<Throwable, Boolean>() {
            @Override
            public Boolean call(Throwable throwable) {
                throwable.printStackTrace();
                return false;
            }
        });
    }

    public Observable<Bitmap> getAvatarBitmap$(final String avatarId) {
        // Maps the response to its bitmap; nothing is cached or stored locally.
        return Services.getApi().getAvatar(avatarId).map(new Func1<GetAvatarResponse, Bitmap>() {
            @Override
            public Bitmap call(GetAvatarResponse getAvatarResponse) {
                return getAvatarResponse.getAvatar();
            }
        });
    }

    /**
     * A null argument means unchanged: it is still passed to the server, but the matching local
     * flag is left as it is. Request errors propagate to the subscriber.
     */
    public Observable<Boolean> updateSignatureSettings$(final Boolean showAvatar, final Boolean showPromotion) {
        return Services.getApi().updateSignatureSettings(showAvatar, showPromotion).map(new Func1<SimpleResponse, Boolean>() {
            @Override
            public Boolean call(SimpleResponse response) {
                if (response.isSuccessful()) {
                    Account account = getAccount();
                    if (showAvatar != null) {
                        account.getProfile().setSigAvatar(showAvatar);
                    }
                    if (showPromotion != null) {
                        account.getProfile().setSigPromo(showPromotion);
                    }
                    saveAccount(account);
                }
                return response.isSuccessful();
            }
        });
    }

    public Observable<Boolean> getAtokenO() {

        String accountId = this.getAccountId();
        Source logSource = getAccount().getSourceById(getAccount().getLoginSrcId());
        Source.Auth auth = logSource.getAuth();
        String authName = auth.getName();
        String authPsw = auth.getPassword();
        String authAToken = auth.getAtoken();
        String authType = auth.getType();
        String hmacStr;

        if ("password".equals(authType)) {
            hmacStr = accountId + ":" + HashUtils.md5(authName + ":" + authPsw).toLowerCase();
        } else {
            hmacStr = accountId + ":" + HashUtils.md5(authName + ":" + authAToken).toLowerCase();
        }

        return Services.getApi().getAtoken(hmacStr).map(new Func1<AtokenResponse, Boolean>() {
            @Override
            public Boolean call(AtokenResponse atokenResponse) {
                if (atokenResponse.isSuccessful()) {
                    Account acc = getAccount();
                    acc.setAccessToken(atokenResponse.getAtoken());
                    saveAccount(acc);
                }
                return atokenResponse.isSuccessful();
            }
        });
    }

    /**
     * Passes the request straight through; the response is not applied to the account here.
     */
    public Observable<GetEmailSourceEndpointInfosResponse> getEmailSourceEndpointInfos$(String accountEmail, List<String> sourceEmails) {
        return Services.getApi().getEmailSourceEndpointInfos(accountEmail, sourceEmails);
    }

    /**
     * Keeps the returned file so getTempCameraFile can return it after the camera activity
     * finishes.
     */
    public File openCamera(Context context) {
        _tempCameraFile = UiUtils.takePhoto(context);
        return _tempCameraFile;
    }

    public void openSystemGallery(Context context) {
        UiUtils.pickImage(context);
    }

    public File getTempCameraFile() {
        return _tempCameraFile;
    }

    /**
     * Looks the source up by display name among email sources; an unknown address does nothing.
     * The observable is subscribed here, and a false result marks the source invalid through a
     * sticky event, while a request error leaves the source's state unchanged.
     */
    public void refreshAccessToken(final String sourceEmailAddr) {
        final Source source = _sourceByEmail(sourceEmailAddr);
        if (source == null) {
            return;
        }
        refreshAccessToken_(source.getId()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean success) {
                if (!success) {
                    Events.instance.fireStickyEvent(
                            new Events.MessageSourceValidStateChangedEvent(source, false));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // errors are ignored
            }
        });
    }

    /**
     * The source (e-mail or storage) is looked up once, before the request. On success its token
     * is changed in place and _currentAccount is saved.
     */
    public Observable<Boolean> refreshAccessToken_(String sourceId) {
        final Source source = getAccount().getSourceById(sourceId);
        return Services.getApi().getSourceAccessToken(sourceId).map(new Func1<GetSourceAccessTokenResponse, Boolean>() {
            @Override
            public Boolean call(GetSourceAccessTokenResponse response) {
                if (response.isSuccessful()) {
                    source.getAuth().setAtoken(response.getAccessToken());
                    saveAccount(_currentAccount);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The registered flag is set only after the server accepts the token, so a failed attempt is
     * retried on the next call and later calls after success return at once. A blank token sends
     * nothing. The log records only whether a token is present, not its value.
     */
    public void uploadDeviceToken() {
        if (SPInstance().getFlag(KEY_DEVICE_TOKEN_REGISTED)) return;

        String deviceToken = SPInstance().getString3(KEY_DEVICE_TOKEN);
        AppLog.debug("###", "deviceToken is " + (StringUtils.isBlank(deviceToken) ? "empty" : "present"));
        if (!StringUtils.isBlank(deviceToken)) {

            PushVendor pushVendor = PushVendor.FCM;
            Services.getApi().registerDeviceToken(deviceToken, pushVendor).subscribe(new Action1<SimpleResponse>() {
                @Override
                public void call(SimpleResponse response) {
                    if (response.isSuccessful()) {
                        AppLog.debug("###", "register successful.");
                        SPInstance().putFlag(KEY_DEVICE_TOKEN_REGISTED, true);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    AppLog.debug("###", throwable.getMessage());
                }
            });
        }
    }

    /**
     * A null response or missing update info emits null rather than an error, so subscribers have
     * to handle a null item.
     */
    public Observable<NewVersionData> subscribeForNewVersion() {
        return Services.getApi().checkClientUpdate().map(new Func1<CheckClientUpdateResponse, NewVersionData>() {
            @Override
            public NewVersionData call(CheckClientUpdateResponse checkClientUpdateResponse) {
                if (checkClientUpdateResponse == null || checkClientUpdateResponse.getClientUpdateInfo() == null) {
                    return null;
                }
                return new NewVersionData(checkClientUpdateResponse.getClientUpdateInfo().getVersion(),
                        checkClientUpdateResponse.getClientUpdateInfo().getText(),
                        checkClientUpdateResponse.getClientUpdateInfo().getLink(),
                        checkClientUpdateResponse.getClientUpdateInfo().getMd5());
            }
        });
    }

    /**
     * A non-static inner class: each instance keeps a reference to the service instance. Its
     * fields are set once in the constructor and have no setters.
     */
    public class NewVersionData {
        private String _versionID;
        private String _info;
        private String _link;
        private String _md5;

        public NewVersionData(String versionID, String info, String link, String md5) {
            this._versionID = versionID;
            this._info = info;
            this._link = link;
            this._md5 = md5;
        }

        public String getVersionID() {
            return _versionID;
        }

        public String getInfo() {
            return _info;
        }

        public String getLink() {
            return _link;
        }

        public String getMd5() {
            return _md5;
        }
    }

    /**
     * Collects the auth name of each email source; returns an empty list, not null, when nobody is
     * signed in.
     */
    public ArrayList<String> getSourceEmailList() {
        ArrayList<String> emailList = new ArrayList<String>();
        Account account = getAccount();
        if (account != null) {
            List<Source> sources = account.getEmailSources();
            for (Source s : sources) {
                emailList.add(s.getAuth().getName());
            }
        }
        return emailList;
    }

    /**
     * Matches on the source's name, not its auth name as switchMessageSourcePushNotification$
     * does; returns null when no email source matches.
     */
    private Source _sourceByEmail(String email) {
        for (Source source : this.getAccount().getEmailSources()) {
            if (source.getName().equals(email)) {
                return source;
            }
        }
        return null;
    }

    /**
     * Returns an empty string rather than null when no email source has that name.
     */
    public String getSourceIdByEmail(String email) {
        for (Source source : this.getAccount().getEmailSources()) {
            if (source.getName().equals(email)) {
                return source.getId();
            }
        }

        return "";
    }

    /**
     * Searches storage sources only, so the id of an email source yields null. A null id throws
     * NullPointerException at once despite the annotation.
     */
    public Source getSourceById(@NonNull String sourceId) {
        //noinspection ConstantConditions
        if (sourceId == null) {
            throw new NullPointerException();
        }
        for (Source s : this.getAccount().getStorageSources()) {
            if (s.getId().equals(sourceId)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Sends one entry for the given source with its current push tokens. When the server reports
     * that it lacks a device token, the stored token is registered again and one null is emitted
     * once that call returns; otherwise the observable completes without emitting.
     */
    public Observable<Void> updateMessageSourcesPushNotificationInfo(String sourceId) {
        List<PushNotificationUpdateEntry> entries = new ArrayList<>();
        PushNotificationUpdateEntry logEntry = Services.getApi().buildPushNotificationUpdateEntry(sourceId, ModuleRegistry.getAccountModule().getPushTokens(sourceId));
        entries.add(logEntry);
        return Services.getApi().updatePushNotificationInfo(entries).flatMap(new Func1<UpdateMessageSourcesPushNotificationInfoResponse, Observable<Void>>() {
            @Override
            public Observable<Void> call(UpdateMessageSourcesPushNotificationInfoResponse response) {
                if (response.needsDeviceToken()) {
                    PushVendor vendor = PushVendor.FCM;
                    return Services.getApi()
                            .registerDeviceToken(SPInstance().getString3(KEY_DEVICE_TOKEN), vendor)
                            .map(new Func1<SimpleResponse, Void>() {
                                @Override
                                public Void call(SimpleResponse response) {
                                    return null;
                                }
                            });
                } else {
                    return Observable.empty();
                }
            }
        });
    }

    // MARK: Promotion

    public Observable<PromotionState> checkPromotionStateO(String promotionKey) {
        // A request error becomes a null item instead of an error, so subscribers must treat null
        // as unknown state.
        return Services.getApi().checkPromotionState(promotionKey)
                .map(new Func1<CheckPromotionStateResponse, PromotionState>() {
                    @Override
                    public PromotionState call(CheckPromotionStateResponse response) {
                        return new PromotionState(response.isEnabled(), response.getVariantId(), response.getSettingsJsonString());
                    }
                }).onErrorReturn(new Func1<Throwable, PromotionState>() {
                    @Override
                    public PromotionState call(Throwable throwable) {
                        return null;
                    }
                });
    }

    public Observable<Boolean> savePromotionResultO(String promotionKey,
                                                    String variantId,
                                                    String resultJsonString) {
        // Emits the success flag; any error becomes false instead of reaching the subscriber.
        return Services.getApi().savePromotionResult(promotionKey, variantId, resultJsonString)
                .map(new Func1<SimpleResponse, Boolean>() {
                    @Override
                    public Boolean call(SimpleResponse response) {
                        return response.isSuccessful();
                    }
                }).onErrorReturn(new Func1<Throwable, Boolean>() {
                    @Override
                    public Boolean call(Throwable throwable) {
                        return false;
                    }
                });
    }

    public Observable<Pair<String, String>> getCompanyInfo() {
        // On success the domain and company name are stored locally and emitted as a pair. A
        // refusal or error emits a pair of nulls. A save failure also ends in that pair, even
        // though the in-memory account was already changed.
        return Services.getApi().getCompany()
                .map(new Func1<GetCompanyResponse, Pair<String, String>>() {
                    @Override
                    public Pair<String, String> call(GetCompanyResponse response) {
                        if (response.isSuccessful()) {
                            Account account = getAccount();
                            String com = response.getName();
                            String domain = response.getDomain();
                            account.setComDomain(domain);
                            account.getProfile().setCompany(com);
                            saveAccount(account);
                            return new Pair<>(com, domain);
                        } else {
                            return new Pair<>(null, null);
                        }
                    }
                })
                .onErrorReturn(new Func1<Throwable, Pair<String, String>>() {
                    @Override
                    public Pair<String, String> call(Throwable throwable) {
                        return new Pair<>(null, null);
                    }
                });
    }

    public Observable<Boolean> updateCompanyName(String name) {
        // Whitespace is normalized before sending; the local profile is not changed by this call.
        final String trimmedName = StringUtils.normalizeWhitespace(name);
        return Services.getApi().updateCompanyName(trimmedName)
                .map(new Func1<SimpleResponse, Boolean>() {
                    @Override
                    public Boolean call(SimpleResponse response) {
                        return response.isSuccessful();
                    }
                })
                .onErrorReturn(new Func1<Throwable, Boolean>() {
                    @Override
                    public Boolean call(Throwable throwable) {
                        return false;
                    }
                });
    }

    // MARK: Account Synchronization

    private AccountSyncedParams buildAccountSyncedParams() {
        // Describes the local copy mostly as timestamps for the server to compare: company domain,
        // profile update time, and for each source its id and auth update time. Mail sources, type
        // 1, also send the endpoint time, push flag and public-email flag. Other types send only
        // id and auth time.
        AccountSyncedParams params = new AccountSyncedParams();
        Account account = getAccount();
        params.setComDomain(account.getComDomain());
        params.setProfile(account.getProfile().getUpdated());
        //Sources
        List<AccountSyncedParams.Source> sources = new ArrayList<>();
        for (Source source : account.getSources()) {
            AccountSyncedParams.Source syncedSource = new AccountSyncedParams.Source();
            syncedSource.setId(source.getId());
            Date authUpdated = source.getAuth().getUpdated();
            if (authUpdated == null) {
                // A missing date is sent as the epoch (time 0) instead of null; the endpoint date
                // below is handled the same way.
                authUpdated = new Date(0);
            }
            syncedSource.setAuth(authUpdated);
            if (source.type == 1) {
                //compare endpoint
                if (source.getEndpoint() != null) {
                    Date endpointUpdated = source.getEndpoint().getUpdated();
                    if (endpointUpdated == null) {
                        endpointUpdated = new Date(0);
                    }
                    syncedSource.setEndpoint(endpointUpdated);
                }
                syncedSource.setPnEnabled(source.isPnEnabled());
                // The extra block is always sent for mail sources; it is left empty when the local
                // source has no extra.
                AccountSyncedParams.Extra sourceExtra = new AccountSyncedParams.Extra();
                if (source.getExtra() != null) {
                    sourceExtra.setPublicEmail(source.getExtra().isPublicEmail());
                }
                syncedSource.setExtra(sourceExtra);
            }
            sources.add(syncedSource);
        }
        params.setSources(sources);
        AccountSyncedParams.Config config = new AccountSyncedParams.Config();
        // The share config's update time comes from ConfigService's local copy.
        config.setShare(ConfigService.INSTANCE.readLocalShare(null).getUpdated());
        params.setConfig(config);

        return params;
    }

    public Observable<Void> checkAccountStateO() {
        // The last sync time from app preferences is sent; only when the server reports the
        // account stale is the full sync request made with buildAccountSyncedParams.
        long lastSynced = SPInstance().getLong2(__KEY_PREF_ACCOUNT_LAST_SYNCED);
        Date lastSyncedDate = new Date(lastSynced);
        return Services.getApi().checkAccountState(lastSyncedDate)
                .flatMap(new Func1<CheckAccountStateResponse, Observable<AccountSyncedResponse>>() {
                    @Override
                    public Observable<AccountSyncedResponse> call(CheckAccountStateResponse response) {
                        if (response.isStale()) {
                            return Services.getApi().syncAccount(buildAccountSyncedParams());
                        } else {
                            // A fresh account passes null on, and the map step below skips it
                            // because of the null check; the observable still emits one null.
                            return Observable.just(null);
                        }
                    }
                })
                .map(new Func1<AccountSyncedResponse, Void>() {
                    @Override
                    public Void call(AccountSyncedResponse accountSyncedResponse) {
                        // A successful sync is applied first, then one sticky endpoint-changed
                        // event carries every auth name that needs a new login, and one changed
                        // event is fired per source id whose mail session must be rebuilt.
                        if (accountSyncedResponse != null && accountSyncedResponse.isSuccessful()) {
                            Map<String, List<String>> updateResult = updateAccountSyncedInfo(accountSyncedResponse);
                            if (updateResult.containsKey("needToRelogin")) {
                                Events.instance.fireStickyEvent(new Events.MessageSourceEndpointChangedEvent(updateResult.get("needToRelogin")));
                            }
                            if (updateResult.containsKey("needToRecreateMailSession")) {
                                for (String sourceId : updateResult.get("needToRecreateMailSession")) {
                                    Source source = getAccount().getSourceById(sourceId);
                                    Events.instance.fireStickyEvent(new Events.MessageSourceChangedEvent(source, false));
                                }
                            }
                        }
                        return null;
                    }
                });
    }

    /**
     * Applies the server diff to the cached account and reports which sources need follow-up. The
     * returned map has a key only when its list is non-empty: needToRecreateMailSession holds
     * source ids and needToRelogin holds auth names. Example: one source whose password changed
     * gives a map with only needToRecreateMailSession mapped to that id.
     */
    private Map<String, List<String>> updateAccountSyncedInfo(AccountSyncedResponse response) {
        List<String> needToRelogin = new ArrayList<>();
        List<String> needToRecreateMailSession = new ArrayList<>();
        //保持同步
        Date synced = response.getSynced();
        if (synced != null) {
            // The sync time is stored before any change is applied, and even when the response
            // carries no account info.
            SPInstance().putLong2(__KEY_PREF_ACCOUNT_LAST_SYNCED, synced.getTime());
        }
        //更新account
        AccountSyncedInfo accountSyncedInfo = response.getAccountSyncedInfo();
        if (accountSyncedInfo != null) {
            Account account = getAccount();
            if (StringUtils.isNotBlank(accountSyncedInfo.getComDomain())) {
                account.setComDomain(accountSyncedInfo.getComDomain());
            }
            if (accountSyncedInfo.getProfile() != null) {
                Account.Profile accountProfile = account.getProfile();
                AccountSyncedInfo.Profile syncedAccountProfile = accountSyncedInfo.getProfile();
                accountProfile.setUpdated(syncedAccountProfile.getUpdated());
                accountProfile.setName(syncedAccountProfile.getName());
                accountProfile.setAvatarId(syncedAccountProfile.getAvatarId());
                accountProfile.setSigAvatar(syncedAccountProfile.showsSignatureAvatar());
                accountProfile.setSigPromo(syncedAccountProfile.showsSignaturePromo());
                accountProfile.setCompany(syncedAccountProfile.getCompany());
                accountProfile.setDepartment(syncedAccountProfile.getDepartment());
                accountProfile.setJobTitle(syncedAccountProfile.getJobTitle());
                accountProfile.setPhone(syncedAccountProfile.getPhone());
                accountProfile.setExtra(syncedAccountProfile.getExtra());
            }

            //file sources
            if (accountSyncedInfo.getFileSources() != null) {
                // File sources: removal looks the id up over the whole account and skips ids not
                // held locally. Added and updated entries both go through addSource with a fresh
                // conversion and fire MessageSourceAddedEvent, so an updated file source is
                // reported as added.
                List<Source> localFileSources = account.getStorageSources();
                AccountSyncedInfo.Sources remoteFileSources = accountSyncedInfo.getFileSources();
                //remove
                if (CollectionUtils.isNotEmpty(remoteFileSources.getRemoved())) {
                    for (String sourceId : remoteFileSources.getRemoved()) {
                        Source source = account.getSourceById(sourceId);
                        // An id the device does not hold has nothing to remove.
                        if (source != null) {
                            account.removeSource(source);
                            Events.instance.fireStickyEvent(new Events.MessageSourceRemovedEvent(source));
                        }
                    }
                }
                //add
                if (CollectionUtils.isNotEmpty(remoteFileSources.getAdded())) {
                    for (me.belrora.yoc.support.serversdk.api.entity.Source source : remoteFileSources.getAdded()) {
                        Source newSource = DataConverter.buildSources(source);
                        account.addSource(newSource);
                        Events.instance.fireStickyEvent(new Events.MessageSourceAddedEvent(newSource));
                    }
                }
                //update
                if (CollectionUtils.isNotEmpty(remoteFileSources.getUpdated())) {
                    for (me.belrora.yoc.support.serversdk.api.entity.Source source : remoteFileSources.getUpdated()) {
                        Source newSource = DataConverter.buildSources(source);
                        account.addSource(newSource);
                        Events.instance.fireStickyEvent(new Events.MessageSourceAddedEvent(newSource));
                    }
                }
            }

            //Sources
            if (accountSyncedInfo.getSources() != null) {
                // Email sources: ids in the removed and updated lists that do not match a local
                // email source are skipped.
                List<Source> localSources = account.getEmailSources();
                AccountSyncedInfo.Sources remoteSources = accountSyncedInfo.getSources();
                //remove
                if (CollectionUtils.isNotEmpty(remoteSources.getRemoved())) {
                    // Matches are collected first and removed in a second loop, so the list being
                    // searched is not changed while it is iterated.
                    List<Source> tobeRemoved = new ArrayList<>();
                    for (String id : remoteSources.getRemoved()) {
                        for (Source localSource : localSources) {
                            if (id.equals(localSource.getId())) {
                                tobeRemoved.add(localSource);
                            }
                        }
                    }
                    for (Source removeSource : tobeRemoved) {
                        account.removeSource(removeSource);
                        Events.instance.fireStickyEvent(new Events.MessageSourceRemovedEvent(removeSource));
                    }
                }
                //add
                if (CollectionUtils.isNotEmpty(remoteSources.getAdded())) {
                    List<Source> tobeAdded = new ArrayList<>();
                    for (me.belrora.yoc.support.serversdk.api.entity.Source source : remoteSources.getAdded()) {
                        tobeAdded.add(DataConverter.buildSources(source));
                    }
                    for (Source addSource : tobeAdded) {
                        account.addSource(addSource);
                        Events.instance.fireStickyEvent(new Events.MessageSourceAddedEvent(addSource));
                    }
                }
                //update
                if (CollectionUtils.isNotEmpty(remoteSources.getUpdated())) {
                    // Updates are applied in place on the matching local source; each id or name
                    // goes into a follow-up list at most once.
                    for (me.belrora.yoc.support.serversdk.api.entity.Source remoteSource : remoteSources.getUpdated()) {
                        for (Source localSource : localSources) {
                            if (remoteSource.getId().equals(localSource.getId())) {
                                localSource.setId(remoteSource.getId());
                                localSource.setName(remoteSource.getName());
                                localSource.setDescription(remoteSource.getDescription());
                                localSource.setType(remoteSource.getType());
                                localSource.setDataType(remoteSource.getDataType());
                                if (remoteSource.getAuth() != null) {
                                    if (remoteSource.getAuth().getUpdated() != null) {
                                        localSource.getAuth().setUpdated(remoteSource.getAuth().getUpdated());
                                    }
                                    // A blank remote auth field leaves the local value as it is. A
                                    // changed type, password, atoken or alias needs a new mail
                                    // session; a changed name is copied without one.
                                    if (StringUtils.isNotBlank(remoteSource.getAuth().getType())) {
                                        if (!remoteSource.getAuth().getType().equals(localSource.getAuth().getType())) {
                                            if (!needToRecreateMailSession.contains(localSource.getId())) {
                                                needToRecreateMailSession.add(localSource.getId());
                                            }
                                        }
                                        localSource.getAuth().setType(remoteSource.getAuth().getType());
                                    }
                                    if (StringUtils.isNotBlank(remoteSource.getAuth().getName())) {
                                        localSource.getAuth().setName(remoteSource.getAuth().getName());
                                    }
                                    if (StringUtils.isNotBlank(remoteSource.getAuth().getPassword())) {
                                        if (!remoteSource.getAuth().getPassword().equals(localSource.getAuth().getPassword())) {
                                            if (!needToRecreateMailSession.contains(localSource.getId())) {
                                                needToRecreateMailSession.add(localSource.getId());
                                            }
                                        }
                                        localSource.getAuth().setPassword(remoteSource.getAuth().getPassword());
                                    }
                                    if (StringUtils.isNotBlank(remoteSource.getAuth().getAtoken())) {
                                        if (!remoteSource.getAuth().getAtoken().equals(localSource.getAuth().getAtoken())) {
                                            if (!needToRecreateMailSession.contains(localSource.getId())) {
                                                needToRecreateMailSession.add(localSource.getId());
                                            }
                                        }
                                        localSource.getAuth().setAtoken(remoteSource.getAuth().getAtoken());
                                    }
                                    if (StringUtils.isNotBlank(remoteSource.getAuth().getAlias())) {
                                        if (!remoteSource.getAuth().getAlias().equals(localSource.getAuth().getAlias())) {
                                            if (!needToRecreateMailSession.contains(localSource.getId())) {
                                                needToRecreateMailSession.add(localSource.getId());
                                            }
                                        }
                                        localSource.getAuth().setAlias(remoteSource.getAuth().getAlias());
                                    }
                                }
                                if (remoteSource.getEndpoint() != null) {
                                    // Comparisons use the old local endpoint, so they must run
                                    // before setEndpoint below replaces it. Any field difference
                                    // means a new mail session. A protocol change, a host change
                                    // the server does not mute, or a changed folder tag name means
                                    // a new login. Example: same host with a renamed trash folder
                                    // lands in both lists.
                                    boolean needToChangeMailSession = !calculateLocalEndpointIdentifier(localSource.getEndpoint())
                                            .equals(calculateRemoteEndpointIdentifier(remoteSource.getEndpoint()));
                                    if (needToChangeMailSession) {
                                        if (!needToRecreateMailSession.contains(localSource.getId())) {
                                            needToRecreateMailSession.add(localSource.getId());
                                        }
                                    }
                                    if (!remoteSource.getEndpoint().getIn().getProtocol().equals(
                                            localSource.getEndpoint().getIn().getProtocol())) {
                                        if (!needToRelogin.contains(localSource.getAuth().getName())) {
                                            needToRelogin.add(localSource.getAuth().getName());
                                        }
                                    }
                                    if (!remoteSource.getEndpoint().getIn().getHost().equals(
                                            localSource.getEndpoint().getIn().getHost())) {
                                        if (!remoteSource.getEndpoint().isMutesHostChange()) {
                                            if (!needToRelogin.contains(localSource.getAuth().getName())) {
                                                needToRelogin.add(localSource.getAuth().getName());
                                            }
                                        }
                                    }
                                    me.belrora.yoc.support.serversdk.api.entity.Source.EndpointInfo remoteInfo = remoteSource.getEndpoint().getIn();
                                    Source.EndpointInfo localInfo = localSource.getEndpoint().getIn();
                                    // Objects.equals treats two nulls as equal, so a tag name
                                    // absent on both sides does not force a new login.
                                    boolean needToRefetchFolderTags =
                                            !java.util.Objects.equals(remoteInfo.getInboxTagName(), localInfo.getInboxTagName()) ||
                                                    !java.util.Objects.equals(remoteInfo.getSentTagName(), localInfo.getSentTagName()) ||
                                                    !java.util.Objects.equals(remoteInfo.getTrashTagName(), localInfo.getTrashTagName());
                                    if (needToRefetchFolderTags) {
                                        if (!needToRelogin.contains(localSource.getAuth().getName())) {
                                            needToRelogin.add(localSource.getAuth().getName());
                                        }
                                    }
                                    localSource.setEndpoint(DataConverter.buildEndpoint(remoteSource.getEndpoint()));
                                }
                                // A null flag from the server means no change; the public-email
                                // flag below is handled the same way, creating the extra block
                                // only when needed.
                                if (remoteSource.isPnEnabled() != null) {
                                    localSource.setPnEnabled(remoteSource.isPnEnabled());
                                }
                                if (remoteSource.isPublicEmail() != null) {
                                    if (localSource.getExtra() == null) {
                                        localSource.setExtra(new Source.Extra());
                                    }
                                    localSource.getExtra().setPublicEmail(remoteSource.isPublicEmail());
                                }
                            }
                        }
                    }
                }
            }

            //Config (a sync without a new share text leaves the stored one)
            if (accountSyncedInfo.getConfig() != null && accountSyncedInfo.getConfig().getShare() != null) {
                // A share text from the server replaces the locally stored one through
                // ConfigService.
                ConfigService.INSTANCE.writeShareToLocal(accountSyncedInfo.getConfig().getShare());
            }

            // One save covers every change above; it happens only when the response carried
            // account info.
            saveAccount(account);
        }

        Map<String, List<String>> updateResult = new HashMap<>();
        if (CollectionUtils.isNotEmpty(needToRecreateMailSession)) {
            updateResult.put("needToRecreateMailSession", needToRecreateMailSession);
        }
        if (CollectionUtils.isNotEmpty(needToRelogin)) {
            updateResult.put("needToRelogin", needToRelogin);
        }
        return updateResult;
    }


    /**
     * Both identifier builders concatenate the same eleven endpoint fields in the same order, with
     * no separators, and hash the text. Equal field values on both sides therefore give equal
     * identifiers, and any changed field changes the text that is hashed.
     */
    private String calculateRemoteEndpointIdentifier(me.belrora.yoc.support.serversdk.api.entity.Source.Endpoint endpoint) {
        String endpointString = endpoint.getIn().getHost() +
                endpoint.getIn().getPort() +
                endpoint.getIn().getProtocol() +
                endpoint.getIn().getSecure() +
                endpoint.getIn().getInboxTagName() +
                endpoint.getIn().getSentTagName() +
                endpoint.getIn().getTrashTagName() +
                endpoint.getOut().getHost() +
                endpoint.getOut().getPort() +
                endpoint.getOut().getProtocol() +
                endpoint.getOut().getSecure();
        return HashUtils.hash(endpointString);
    }

    private String calculateLocalEndpointIdentifier(Source.Endpoint endpoint) {
        String endpointString = endpoint.getIn().getHost() +
                endpoint.getIn().getPort() +
                endpoint.getIn().getProtocol() +
                endpoint.getIn().getSecure() +
                endpoint.getIn().getInboxTagName() +
                endpoint.getIn().getSentTagName() +
                endpoint.getIn().getTrashTagName() +
                endpoint.getOut().getHost() +
                endpoint.getOut().getPort() +
                endpoint.getOut().getProtocol() +
                endpoint.getOut().getSecure();
        return HashUtils.hash(endpointString);
    }

    // MARK: Signature Promotion

    public Observable<Void> syncSignaturePromotionSettingsO() {
        // The last sync time is kept per account. When the server reports the settings stale, the
        // new sync time is stored first, then the variants JSON is stored encrypted. A failure to
        // store the variants is only logged, and the time stays advanced. The parsed cache is then
        // dropped. Errors are swallowed and the observable emits a single null.
        long lastSynced = getAccountSharedPreferences().getLong2(__KEY_PREF_SIGNATURE_PROMOTION_LAST_SYNCED);
        return Services.getApi().syncSignaturePromotionSettings(new Date(lastSynced))
                .map(new Func1<SyncSignaturePromotionSettingsResponse, Void>() {
                    @Override
                    public Void call(SyncSignaturePromotionSettingsResponse response) {
                        if (response.isStale()) {
                            getAccountSharedPreferences().putLong2(__KEY_PREF_SIGNATURE_PROMOTION_LAST_SYNCED, response.getSynced().getTime());
                            try {
                                getAccountSharedPreferences().putEncryptedString(__KEY_PREF_SIGNATURE_PROMOTION_VARIANTS, response.getVariantsJsonString());
                            } catch (Exception e) {
                                AppLog.error("[syncSignaturePromotionSettingsO]", e.getMessage());
                            }
                            _signaturePromotionVariants = null;
                        }
                        return null;
                    }
                }).onErrorReturn(new Func1<Throwable, Void>() {
                    @Override
                    public Void call(Throwable throwable) {
                        return null;
                    }
                });
    }

    /**
     * Each call advances the rotation by one modulo the variant count and persists the index, so
     * successive signatures cycle through the variants. Example with 3 variants: a stored index of
     * 2 gives 0; with nothing stored the default -1 also gives 0. A variant missing id or htmlTags
     * yields null, but the index has already moved on.
     */
    public Map<String, String> getCurrentSignaturePromotionVariant() {
        if (_getSignaturePromotionVariants() == null || _getSignaturePromotionVariants().isEmpty()) {
            return null;
        }
        if (_signaturePromotionLastIndex == -1) {
            _signaturePromotionLastIndex = getAccountSharedPreferences().getInt3(__KEY_PREF_SIGNATURE_PROMOTION_LAST_INDEX, -1);
        }
        // The non-negative guard turns any stored index below -1 into 0 before the modulo, so the
        // list index stays in range.
        _signaturePromotionLastIndex = (_signaturePromotionLastIndex + 1 >= 0 ? _signaturePromotionLastIndex + 1 : 0) % _getSignaturePromotionVariants().size();
        getAccountSharedPreferences().putInt2(__KEY_PREF_SIGNATURE_PROMOTION_LAST_INDEX, _signaturePromotionLastIndex);
        Map<String, String> rawVariant = _getSignaturePromotionVariants().get(_signaturePromotionLastIndex);
        if (rawVariant == null || rawVariant.get("id") == null || rawVariant.get("htmlTags") == null) {
            return null;
        }
        String rawText = rawVariant.get("htmlTags");
        String variantId = rawVariant.get("id");
        String userName = getAccount().getProfile().getName();
        // ${userName} is replaced literally, with an empty string for a missing name;
        // ${usersCount} and ${variantId} are replaced with replaceAll, whose first argument is a
        // regular expression.
        String parsedText = rawText.replace("${userName}", userName == null ? "" : userName)
                .replaceAll("\\$\\{usersCount\\}", "" + _getSignaturePromotionFriendsCount())
                .replaceAll("\\$\\{variantId\\}", variantId);
        Map<String, String> parsedVariant = new HashMap<>();
        parsedVariant.put("id", rawVariant.get("id"));
        parsedVariant.put("htmlTags", parsedText);
        return parsedVariant;
    }

    /**
     * Parsed lazily and cached. A blank stored value returns null without caching, so the next
     * call reads preferences again; malformed JSON is logged and the cache stays null.
     */
    private List<Map<String, String>> _getSignaturePromotionVariants() {
        if (_signaturePromotionVariants == null) {
            String savedJsonString = getAccountSharedPreferences().getEncryptedString(__KEY_PREF_SIGNATURE_PROMOTION_VARIANTS);
            if (StringUtils.isBlank(savedJsonString)) {
                return null;
            }
            ObjectMapper mapper = new ObjectMapper();
            try {
                TypeReference<List<Map<String, String>>> typeRef = new TypeReference<List<Map<String, String>>>() {
                };
                _signaturePromotionVariants = mapper.readValue(savedJsonString, typeRef);
            } catch (IOException e) {
                AppLog.error("[_getSignaturePromotionVariants]", "malformed JSON string");
            }
        }
        return _signaturePromotionVariants;
    }

    /**
     * Worked out once and then cached for the process, since only 0 triggers a recount. A cached
     * contact list with fewer than 10 entries, including none, is replaced by floor(random * 21 +
     * 5), an integer from 5 to 25.
     */
    private int _getSignaturePromotionFriendsCount() {
        if (_signaturePromotionFriendsCount == 0) {
            _signaturePromotionFriendsCount = ModuleRegistry.getContactModule().getContactProvider().getCachedContactList().size();
            if (_signaturePromotionFriendsCount < 10) {
                // below 10, use a random count from 5 to 25
                _signaturePromotionFriendsCount = (int) Math.floor(Math.random() * 21 + 5);
            }
        }
        return _signaturePromotionFriendsCount;
    }
}
