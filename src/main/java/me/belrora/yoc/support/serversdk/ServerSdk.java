/*
 * Wraps a blocking server API as RxJava 1 observables, so callers can run each request off their
 * own thread. The constructor builds one ServerApi implementation from the account id and access
 * token that the account service holds at that moment. It also wires the api's listener to post
 * unauthorized events on the app's event bus. Most public methods pack one api call into an
 * SdkCall, whose emit runs it and hands the subscriber either one result plus completion or the
 * ApiException. createObservable then moves that work onto the io scheduler. A few members, such
 * as the avatar URL and the two entry builders, call the api directly and return on the caller's
 * thread.
 */
package me.belrora.yoc.support.serversdk;

import java.io.File;
import java.util.Date;
import java.util.List;

import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.AppContextual;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.support.serversdk.api.ServerApi;
import me.belrora.yoc.support.serversdk.api.entity.ContactDelta;
import me.belrora.yoc.support.serversdk.api.entity.PushNotificationUpdateEntry;
import me.belrora.yoc.support.serversdk.api.entity.PushVendor;
import me.belrora.yoc.support.serversdk.api.error.ApiException;
import me.belrora.yoc.support.serversdk.api.response.AccountSyncedResponse;
import me.belrora.yoc.support.serversdk.api.response.AtokenResponse;
import me.belrora.yoc.support.serversdk.api.response.CheckAccountStateResponse;
import me.belrora.yoc.support.serversdk.api.response.CheckClientUpdateResponse;
import me.belrora.yoc.support.serversdk.api.response.CheckPromotionStateResponse;
import me.belrora.yoc.support.serversdk.api.response.CreateConversationResponse;
import me.belrora.yoc.support.serversdk.api.response.GetAvatarResponse;
import me.belrora.yoc.support.serversdk.api.response.GetCompanyResponse;
import me.belrora.yoc.support.serversdk.api.response.GetEmailSourceEndpointInfosResponse;
import me.belrora.yoc.support.serversdk.api.response.GetFileUploadTokenResponse;
import me.belrora.yoc.support.serversdk.api.response.GetOAuthUrlResponse;
import me.belrora.yoc.support.serversdk.api.response.GetSourceAccessTokenResponse;
import me.belrora.yoc.support.serversdk.api.response.LoginWithSourceResponse;
import me.belrora.yoc.support.serversdk.api.response.QuitConversationResponse;
import me.belrora.yoc.support.serversdk.api.response.RemoveSourceResponse;
import me.belrora.yoc.support.serversdk.api.response.SaveSourceResponse;
import me.belrora.yoc.support.serversdk.api.response.SearchEmailDomainsResponse;
import me.belrora.yoc.support.serversdk.api.response.SimpleResponse;
import me.belrora.yoc.support.serversdk.api.response.SwitchLoginSourceResponse;
import me.belrora.yoc.support.serversdk.api.response.SwitchMessageSourcePushNotificationResponse;
import me.belrora.yoc.support.serversdk.api.response.SyncContactsResponse;
import me.belrora.yoc.support.serversdk.api.response.SyncSignaturePromotionSettingsResponse;
import me.belrora.yoc.support.serversdk.api.response.UpdateAccountProfileResponse;
import me.belrora.yoc.support.serversdk.api.response.UpdateMessageSourcesPushNotificationInfoResponse;
import me.belrora.yoc.support.serversdk.api.response.UploadAccountAvatarResponse;
import me.belrora.yoc.support.serversdk.impl.ServerSdkImpl;
import me.belrora.yoc.support.serversdk.impl.entity.AccountSyncedParams;
import me.belrora.yoc.support.util.AppLog;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Holds one api instance for its whole life. Each wrapper below reaches the server through that
 * instance, and getApi and session hand the same reference to callers.
 */
public class ServerSdk extends AppContextual {

    /**
     * Assigned only in the constructor. The anonymous SdkCall classes read this field when their
     * execute runs, not when the Observable is built.
     */
    private ServerApi api;

    public ServerSdk(Application application) {
        super(application);

        // The account id and token are read once, when this object is built, and handed to the api
        // implementation. This class never reads them again: the api implementation takes up the
        // tokens that a later login or token refresh returns.
        String accountId = AccountService.getInstance().getAccountId();
        String accessToken = AccountService.getInstance().getAccountAccessToken();

        // The credentials go into the implementation at construction time. The wrappers below pass
        // only their own arguments and never supply the id or token again.
        api = new ServerSdkImpl(accountId, accessToken, application);
        // A 401, 418 or 419 reply is posted as an app event, which the main screen answers by
        // logging out, offering a new login or refreshing the access token.
        api.setProgressListener(new ServerApi.ProgressListener() {
            @Override
            public void onProgress(int code) {
                // The code is not filtered here. Whatever value the api passes to onProgress is
                // wrapped in a ServerSdkUnauthorizedEvent and posted, so which codes reach the
                // event bus depends entirely on when the api calls this listener.
                Events.instance.fireEvent(new Events.ServerSdkUnauthorizedEvent(code));
            }
        });
    }

    /**
     * getApi and session return the same object. A caller that uses it directly makes blocking
     * calls on its own thread, without the io scheduling that the Observable wrappers add.
     */
    public ServerApi getApi() {
        return api;
    }

    /**
     * The api under the name callers use for its session state (the authorization it sends).
     */
    public ServerApi session() {
        return api;
    }

    // Runs a blocking API call and emits its single result, or the API error, to the subscriber.
    private abstract static class SdkCall<T> implements Observable.OnSubscribe {

        /**
         * Because the raw OnSubscribe type is used, call takes an Object. Observable.create passes
         * the subscriber here, which is why the cast to Subscriber below holds.
         */
        @Override
        public void call(Object o) {
            Subscriber<? super T> subscriber = (Subscriber<? super T>) o;
            emit(subscriber);
        }

        /**
         * Runs on whichever thread subscribes, which createObservable makes an io thread. When
         * execute returns, the subscriber gets onNext followed by onCompleted. When it throws
         * ApiException, the subscriber gets onError alone. So a subscriber sees one result or one
         * error, never both.
         */
        public void emit(Subscriber<? super T> subscriber) {
            // Only ApiException is caught here. Any other exception thrown by execute passes out
            // of emit without going through this block.
            try {
                T result = execute();
                // Checked only after execute returns, so unsubscribing does not stop a request
                // that is already running. Its result is simply dropped instead of delivered.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }
            } catch (ApiException e) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(e);
                }
            }
        }

        /**
         * Each wrapper overrides this with one api call, using the final arguments captured when
         * the wrapper was made. It runs once per subscription, so subscribing twice to the same
         * Observable sends the request twice.
         */
        protected abstract T execute() throws ApiException;
    }

    /**
     * Nothing is sent when this method returns. The login request runs on an io thread once the
     * returned Observable is subscribed, and it emits a single LoginWithSourceResponse or an
     * ApiException.
     */
    public Observable<LoginWithSourceResponse> login(
            final int source, final int source2,
            final String name, final String username,
            final String password, final String icon, final String host) {
        return createObservable(new SdkCall<LoginWithSourceResponse>() {
            @Override
            protected LoginWithSourceResponse execute() throws ApiException {
                return api.loginWithSource(source, source2, name, username, password, icon, host);
            }
        });
    }

    /**
     * Takes fifteen parameters: the seven of the short login, then type, password1 and password2,
     * then source3, the three outgoing-server strings and port.
     */
    public Observable<LoginWithSourceResponse> login(
            final int source, final int source2,
            final String name, final String username,
            final String password, final String icon,
            final String host, final String type,
            final String password1, final String password2,
            final int source3, final String outgoingHost,
            final String outgoingUsername, final String outgoingPassword, final int port) {
        return createObservable(new SdkCall<LoginWithSourceResponse>() {
            @Override
            protected LoginWithSourceResponse execute() throws ApiException {
                // The arguments are positional and many are Strings, so swapping two of them still
                // compiles. The order here must match the api's loginWithSourceFull parameter order.
                return api.loginWithSourceFull(source, source2, name, username, password, icon, host,
                        type, password1, password2,
                        source3, outgoingHost, outgoingUsername, outgoingPassword, port);
            }
        });
    }

    /**
     * The source string is passed unchanged to the api's getOAuthUrl, and the response is emitted
     * as is.
     */
    public Observable<GetOAuthUrlResponse> getOAuthUrl(final String source) {
        return createObservable(new SdkCall<GetOAuthUrlResponse>() {
            @Override
            protected GetOAuthUrlResponse execute() throws ApiException {
                return api.getOAuthUrl(source);
            }
        });
    }

    /**
     * The wrapper name differs from the api method it calls: it runs refreshAccessToken with the
     * given source and emits the resulting AtokenResponse.
     */
    public Observable<AtokenResponse> getAtoken(final String source) {
        return createObservable(new SdkCall<AtokenResponse>() {
            @Override
            protected AtokenResponse execute() throws ApiException {
                return api.refreshAccessToken(source);
            }
        });
    }

    public Observable<SwitchLoginSourceResponse> switchLoginSource(final String source) {
        return createObservable(new SdkCall<SwitchLoginSourceResponse>() {
            @Override
            protected SwitchLoginSourceResponse execute() throws ApiException {
                return api.switchLoginSource(source);
            }
        });
    }

    /**
     * All six values are Strings, including active and pushVendor. They go to updateAccountProfile
     * in this order, so swapping two of them at a call site still compiles.
     */
    public Observable<UpdateAccountProfileResponse> updateProfile(final String firstName,
                                                                         final String lastName,
                                                                         final String active,
                                                                         final String language,
                                                                         final String theme,
                                                                         final String pushVendor) {
        return createObservable(new SdkCall<UpdateAccountProfileResponse>() {
            @Override
            protected UpdateAccountProfileResponse execute() throws ApiException {
                return api.updateAccountProfile(firstName, lastName, active, language, theme, pushVendor);
            }
        });
    }

    /**
     * Maps to the api's getAvatarById and passes no size. The sized variant below maps to a
     * differently named api method, getAvatar.
     */
    public Observable<GetAvatarResponse> getAvatar(final String accountId) {
        return createObservable(new SdkCall<GetAvatarResponse>() {
            @Override
            protected GetAvatarResponse execute() throws ApiException {
                return api.getAvatarById(accountId);
            }
        });
    }

    /**
     * Passes the size through with the account id to the api's getAvatar. No size check is made
     * here.
     */
    public Observable<GetAvatarResponse> getAvatarOfSize(final String accountId, final int size) {
        return createObservable(new SdkCall<GetAvatarResponse>() {
            @Override
            protected GetAvatarResponse execute() throws ApiException {
                return api.getAvatar(accountId, size);
            }
        });
    }

    /**
     * The File is handed to the api only when the subscribed call runs on the io thread, not when
     * this method is called.
     */
    public Observable<UploadAccountAvatarResponse> uploadAccountAvatar(final File file) {
        return createObservable(new SdkCall<UploadAccountAvatarResponse>() {
            @Override
            protected UploadAccountAvatarResponse execute() throws ApiException {
                return api.uploadAccountAvatar(file);
            }
        });
    }

    /**
     * Byte-array counterpart of uploadAccountAvatar. It calls a separate api method but emits the
     * same UploadAccountAvatarResponse type, so subscribers can handle both uploads the same way.
     */
    public Observable<UploadAccountAvatarResponse> uploadAvatar(final byte[] bytes) {
        return createObservable(new SdkCall<UploadAccountAvatarResponse>() {
            @Override
            protected UploadAccountAvatarResponse execute() throws ApiException {
                return api.uploadAccountAvatarBytes(bytes);
            }
        });
    }

    /**
     * Returns a plain String rather than an Observable. Any work the api does to build the URL
     * happens on the calling thread.
     */
    public String getAvatarUrl(final String avatarId, final int size) {
        return api.getAvatarUrl(avatarId, size);
    }

    /**
     * Synchronous like getAvatarUrl, with no scheduler involved.
     */
    public String getAvatarUrl(final String avatarId, final int size, final boolean autoWebP) {
        return api.getAvatarUrl(avatarId, size, autoWebP);
    }

    /**
     * The boxed Boolean flags go straight to the api's updateSettings, so either one may be null
     * here. How null is treated is decided by the api.
     */
    public Observable<SimpleResponse> updateSignatureSettings(final Boolean flag1, final Boolean flag2) {
        return createObservable(new SdkCall<SimpleResponse>() {
            @Override
            protected SimpleResponse execute() throws ApiException {
                return api.updateSettings(flag1, flag2);
            }
        });
    }

    /**
     * The Date is captured and passed to checkAccountState when the subscribed call runs.
     */
    public Observable<CheckAccountStateResponse> checkAccountState(final Date date) {
        return createObservable(new SdkCall<CheckAccountStateResponse>() {
            @Override
            protected CheckAccountStateResponse execute() throws ApiException {
                return api.checkAccountState(date);
            }
        });
    }

    public Observable<GetCompanyResponse> getCompany() {
        return createObservable(new SdkCall<GetCompanyResponse>() {
            @Override
            protected GetCompanyResponse execute() throws ApiException {
                return api.getCompany();
            }
        });
    }

    /**
     * The name is forwarded unchanged. No empty or null check is made before the request.
     */
    public Observable<SimpleResponse> updateCompanyName(final String companyName) {
        return createObservable(new SdkCall<SimpleResponse>() {
            @Override
            protected SimpleResponse execute() throws ApiException {
                return api.updateCompanyName(companyName);
            }
        });
    }

    /**
     * The params object is passed to the api when execute runs, not when syncAccount is called.
     * Changes made to it between those two points are therefore part of what the api receives.
     */
    public Observable<AccountSyncedResponse> syncAccount(final AccountSyncedParams params) {
        return createObservable(new SdkCall<AccountSyncedResponse>() {
            @Override
            protected AccountSyncedResponse execute() throws ApiException {
                return api.syncAccount(params);
            }
        });
    }

    /**
     * Short form of saveSource. Its seven arguments are the first seven of the fifteen-argument
     * overload, which adds hash, hashKey, type, source3, the three outgoing-server strings and
     * port.
     */
    public Observable<SaveSourceResponse> saveSource(final int source, final int source2,
                                                     final String name, final String activities,
                                                     final String password, final String sourceKey,
                                                     final String sourceValue) {
        return createObservable(new SdkCall<SaveSourceResponse>() {
            @Override
            protected SaveSourceResponse execute() throws ApiException {
                return api.saveSource(source, source2, name, activities, password, sourceKey, sourceValue);
            }
        });
    }

    public Observable<SaveSourceResponse> saveSource(
            final int source, final int source2,
            final String name, final String activities,
            final String password, final String sourceKey,
            final String sourceValue, final String hash,
            final String hashKey, final String type,
            final int source3, final String outgoingHost,
            final String outgoingUsername, final String outgoingPassword,
            final int port) {
        return createObservable(new SdkCall<SaveSourceResponse>() {
            @Override
            protected SaveSourceResponse execute() throws ApiException {
                // As in the full login, the fifteen arguments must line up with the api's
                // saveSourceFull order, and a swap between same-typed arguments compiles without
                // error.
                return api.saveSourceFull(
                        source, source2, name, activities, password, sourceKey,
                        sourceValue, hash, hashKey, type, source3,
                        outgoingHost, outgoingUsername, outgoingPassword, port
                );
            }
        });
    }

    /**
     * Removes by the source string as given and emits the api's RemoveSourceResponse.
     */
    public Observable<RemoveSourceResponse> removeSource(final String source) {
        return createObservable(new SdkCall<RemoveSourceResponse>() {
            @Override
            protected RemoveSourceResponse execute() throws ApiException {
                return api.removeSource(source);
            }
        });
    }

    public Observable<GetSourceAccessTokenResponse> getSourceAccessToken(final String source) {
        return createObservable(new SdkCall<GetSourceAccessTokenResponse>() {
            @Override
            protected GetSourceAccessTokenResponse execute() throws ApiException {
                return api.getSourceAccessToken(source);
            }
        });
    }

    /**
     * The flag and the messageSources list travel with source in a single request. The list is
     * forwarded as given, empty or not.
     */
    public Observable<SwitchMessageSourcePushNotificationResponse>
    switchPushNotification(final String source, final boolean flag,
                                        final List<String> messageSources) {
        return createObservable(new SdkCall<SwitchMessageSourcePushNotificationResponse>() {
            @Override
            protected SwitchMessageSourcePushNotificationResponse execute() throws ApiException {
                return api.switchSourcePushNotification(source, flag, messageSources);
            }
        });
    }

    /**
     * Takes entries made with buildPushNotificationUpdateEntry and sends the whole list in one
     * request.
     */
    public Observable<UpdateMessageSourcesPushNotificationInfoResponse>
    updatePushNotificationInfo(
            final List<PushNotificationUpdateEntry> notificationUpdateEntries) {
        return createObservable(new SdkCall<UpdateMessageSourcesPushNotificationInfoResponse>() {
            @Override
            protected UpdateMessageSourcesPushNotificationInfoResponse execute()
                    throws ApiException {
                return api.updatePushNotificationInfo(notificationUpdateEntries);
            }
        });
    }

    /**
     * A synchronous builder with no request of its own. It returns what the api's
     * buildPushUpdateEntry creates, ready to put in the list for updatePushNotificationInfo.
     */
    public PushNotificationUpdateEntry buildPushNotificationUpdateEntry(
            final String source, final List<String> sources) {
        return api.buildPushUpdateEntry(source, sources);
    }

    /**
     * The domain string is passed unchanged to searchEmailDomains.
     */
    public Observable<SearchEmailDomainsResponse> searchEmailDomains(final String domain) {
        return createObservable(new SdkCall<SearchEmailDomainsResponse>() {
            @Override
            protected SearchEmailDomainsResponse execute() throws ApiException {
                return api.searchEmailDomains(domain);
            }
        });
    }

    /**
     * The domain and the email list go to getEmailSourceEndpoints together in one call.
     */
    public Observable<GetEmailSourceEndpointInfosResponse> getEmailSourceEndpointInfos(
            final String domain, final List<String> emails) {
        return createObservable(new SdkCall<GetEmailSourceEndpointInfosResponse>() {
            @Override
            protected GetEmailSourceEndpointInfosResponse execute() throws ApiException {
                return api.getEmailSourceEndpoints(domain, emails);
            }
        });
    }

    /**
     * Sends the date and the whole contact list in one request. The ContactDelta items are
     * normally built with createContactDelta.
     */
    public Observable<SyncContactsResponse> syncContacts(final Date date,
                                                         final List<ContactDelta> contacts) {
        return createObservable(new SdkCall<SyncContactsResponse>() {
            @Override
            protected SyncContactsResponse execute() throws ApiException {
                return api.syncContacts(date, contacts);
            }
        });
    }

    /**
     * Runs synchronously. The boxed Integer counts and the Dates are forwarded unchanged, so null
     * values reach buildContactDelta as nulls.
     */
    public ContactDelta createContactDelta(final String email, final String name,
                                           final Integer toCount, final Date toUpdated,
                                           final Integer fromCount, final Date fromUpdated) {
        return api.buildContactDelta(email, name, toCount, toUpdated, fromCount, fromUpdated);
    }

    /**
     * The single-email form maps to the api's removeContact. The list form below maps to
     * removeContacts, a separate request.
     */
    public Observable<SimpleResponse> removeContact(final String email) {
        return createObservable(new SdkCall<SimpleResponse>() {
            @Override
            protected SimpleResponse execute() throws ApiException {
                return api.removeContact(email);
            }
        });
    }

    public Observable<SimpleResponse> removeContacts(final List<String> emails) {
        return createObservable(new SdkCall<SimpleResponse>() {
            @Override
            protected SimpleResponse execute() throws ApiException {
                return api.removeContacts(emails);
            }
        });
    }

    /**
     * Both strings are forwarded as a key and value pair to updateContactNickname.
     */
    public Observable<SimpleResponse> updateContactNickname(final String fieldKey,
                                                         final String fieldValue) {
        return createObservable(new SdkCall<SimpleResponse>() {
            @Override
            protected SimpleResponse execute() throws ApiException {
                return api.updateContactNickname(fieldKey, fieldValue);
            }
        });
    }

    /**
     * The wrapper name differs from the api method: it forwards the entry string and vendor to
     * setPushVendor. unregisterDeviceToken below is its counterpart, which calls clearDeviceToken.
     */
    public Observable<SimpleResponse> registerDeviceToken(final String entry,
                                                             final PushVendor vendor) {
        return createObservable(new SdkCall<SimpleResponse>() {
            @Override
            protected SimpleResponse execute() throws ApiException {
                return api.setPushVendor(entry, vendor);
            }
        });
    }

    /**
     * Takes only the source string and calls clearDeviceToken with it.
     */
    public Observable<SimpleResponse> unregisterDeviceToken(final String source) {
        return createObservable(new SdkCall<SimpleResponse>() {
            @Override
            protected SimpleResponse execute() throws ApiException {
                return api.clearDeviceToken(source);
            }
        });
    }

    /**
     * Takes no arguments. The check runs on an io thread on each subscription.
     */
    public Observable<CheckClientUpdateResponse> checkClientUpdate() {
        return createObservable(new SdkCall<CheckClientUpdateResponse>() {
            @Override
            protected CheckClientUpdateResponse execute() throws ApiException {
                return api.checkClientUpdate();
            }
        });
    }

    /**
     * Each subscription sends one ping and emits the SimpleResponse, or an ApiException on
     * failure.
     */
    public Observable<SimpleResponse> ping() {
        return createObservable(new SdkCall<SimpleResponse>() {
            @Override
            protected SimpleResponse execute() throws ApiException {
                return api.ping();
            }
        });
    }

    /**
     * Single-address invite. inviteContacts below sends a list through a separate api method.
     */
    public Observable<SimpleResponse> inviteContact(final String email) {
        return createObservable(new SdkCall<SimpleResponse>() {
            @Override
            protected SimpleResponse execute() throws ApiException {
                return api.inviteContact(email);
            }
        });
    }

    public Observable<SimpleResponse> inviteContacts(final List<String> emails) {
        return createObservable(new SdkCall<SimpleResponse>() {
            @Override
            protected SimpleResponse execute() throws ApiException {
                return api.inviteContacts(emails);
            }
        });
    }

    /**
     * The account id is an argument here rather than the one the api was built with.
     */
    public Observable<CheckPromotionStateResponse> checkPromotionState(final String accountId) {
        return createObservable(new SdkCall<CheckPromotionStateResponse>() {
            @Override
            protected CheckPromotionStateResponse execute() throws ApiException {
                return api.checkPromotionState(accountId);
            }
        });
    }

    /**
     * The three strings are forwarded in this order to savePromotionResult, so a swap between them
     * still compiles.
     */
    public Observable<SimpleResponse> savePromotionResult(final String trigger,
                                                            final String signatureCode,
                                                            final String settings) {
        return createObservable(new SdkCall<SimpleResponse>() {
            @Override
            protected SimpleResponse execute() throws ApiException {
                return api.savePromotionResult(trigger, signatureCode, settings);
            }
        });
    }

    /**
     * The date is passed to syncSignaturePromotionSettings when the subscribed call runs.
     */
    public Observable<SyncSignaturePromotionSettingsResponse> syncSignaturePromotionSettings(
            final Date date) {
        return createObservable(new SdkCall<SyncSignaturePromotionSettingsResponse>() {
            @Override
            protected SyncSignaturePromotionSettingsResponse execute() throws ApiException {
                return api.syncSignaturePromotionSettings(date);
            }
        });
    }

    /**
     * The boolean and the string go unchanged to the api's sendMailcoreLog.
     */
    public Observable<SimpleResponse> sendMailcoreLog(final boolean boolValue,
                                                             final String value) {
        return createObservable(new SdkCall<SimpleResponse>() {
            @Override
            protected SimpleResponse execute() throws ApiException {
                return api.sendMailcoreLog(boolValue, value);
            }
        });
    }

    /**
     * As with the avatar upload, the File is handed to the api only when the subscribed call runs
     * on the io thread.
     */
    public Observable<SimpleResponse> uploadLogs(final File file) {
        return createObservable(new SdkCall<SimpleResponse>() {
            @Override
            protected SimpleResponse execute() throws ApiException {
                return api.uploadLogs(file);
            }
        });
    }

    /**
     * Same pattern as uploadLogs, but it calls the api's uploadMailDiagnosis.
     */
    public Observable<SimpleResponse> uploadMailDiagnosis(final File file) {
        return createObservable(new SdkCall<SimpleResponse>() {
            @Override
            protected SimpleResponse execute() throws ApiException {
                return api.uploadMailDiagnosis(file);
            }
        });
    }

    /**
     * The user list is sent as given in a single createConversation request.
     */
    public Observable<CreateConversationResponse> createConversation(final List<String> users) {
        return createObservable(new SdkCall<CreateConversationResponse>() {
            @Override
            protected CreateConversationResponse execute() throws ApiException {
                return api.createConversation(users);
            }
        });
    }

    public Observable<QuitConversationResponse> quitConversation(final String option) {
        return createObservable(new SdkCall<QuitConversationResponse>() {
            @Override
            protected QuitConversationResponse execute() throws ApiException {
                // Unlike the other wrappers, this one looks at the response before emitting it. It
                // logs isSuccessful at debug level on the io thread, then returns the same
                // response unchanged.
                QuitConversationResponse response = api.quitConversation(option);
                AppLog.debug("tag", "result = " + response.isSuccessful());
                return response;
            }
        });
    }

    /**
     * A bare null as the second argument would match both overloads and fail to compile. Callers
     * must pass a typed String or Boolean to pick one.
     */
    public Observable<SimpleResponse> updateChatConversation(final String key, final String value) {
        return createObservable(new SdkCall<SimpleResponse>() {
            @Override
            protected SimpleResponse execute() throws ApiException {
                // Shares updateConversation with the Boolean overload. Here the string slot carries the
                // value and the Boolean slot is null; each wrapper fills exactly one of the two.
                return api.updateConversation(key, value, null);
            }
        });
    }

    public Observable<SimpleResponse> updateChatConversation(final String key, final Boolean value) {
        return createObservable(new SdkCall<SimpleResponse>() {
            @Override
            protected SimpleResponse execute() throws ApiException {
                // Same endpoint as the String overload, but with the string slot null and the Boolean
                // passed as the third argument.
                return api.updateConversation(key, null, value);
            }
        });
    }

    /**
     * The wrapper name differs from the api method: it forwards the key and list to the api's
     * addMembers.
     */
    public Observable<SimpleResponse> updateMembers(final String key, final List<String> values) {
        return createObservable(new SdkCall<SimpleResponse>() {
            @Override
            protected SimpleResponse execute() throws ApiException {
                return api.addMembers(key, values);
            }
        });
    }

    /**
     * The token argument is passed unchanged to getFileUploadToken, and the response is emitted as
     * is.
     */
    public Observable<GetFileUploadTokenResponse> getFileUploadToken(final String token) {
        return createObservable(new SdkCall<GetFileUploadTokenResponse>() {
            @Override
            protected GetFileUploadTokenResponse execute() throws ApiException {
                return api.getFileUploadToken(token);
            }
        });
    }

    /**
     * Each Observable-returning method in this class builds through here. Observable.create holds
     * the work back until subscription, and subscribeOn(Schedulers.io()) runs it on an io thread.
     * There is no observeOn, so onNext, onCompleted and onError also arrive on that io thread, and
     * a UI caller must switch threads itself.
     */
    private <T> Observable<T> createObservable(SdkCall<T> call) {
        return Observable.create(call)
                .subscribeOn(Schedulers.io());
    }
}
