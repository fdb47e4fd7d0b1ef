/*
 * Declares the client's remote operations against the server, each returning a typed response
 * object from the response package. Callers build PushNotificationUpdateEntry values with
 * buildPushUpdateEntry and ContactDelta values with buildContactDelta, then pass lists of them to
 * updatePushNotificationInfo and syncContacts. The Authorization value is set through setAuth,
 * separately from each call, and progress goes to the one ProgressListener given to
 * setProgressListener. Source setup comes in a short form and a Full form, which adds incoming and
 * outgoing endpoint type, security, host and port.
 */
package me.belrora.yoc.support.serversdk.api;

import java.io.File;
import java.util.Date;
import java.util.List;

import me.belrora.yoc.support.serversdk.api.error.ApiException;
import me.belrora.yoc.support.serversdk.api.entity.ContactDelta;
import me.belrora.yoc.support.serversdk.api.entity.PushNotificationUpdateEntry;
import me.belrora.yoc.support.serversdk.api.entity.PushVendor;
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
import me.belrora.yoc.support.serversdk.impl.entity.AccountSyncedParams;

/**
 * Every remote call declares ApiException, so callers can catch NetworkException, ServerException
 * or ResultException to tell failures apart. The avatar URL and build methods and the listener
 * setter declare no checked exception.
 */
public interface ServerApi {

    /**
     * The two overloads build an avatar address from an id and a size, and the second adds the
     * autoWebP flag that the first leaves out.
     */
    String getAvatarUrl(String avatarId, int size);
    String getAvatarUrl(String avatarId, int size, boolean autoWebP);
    /**
     * This method takes a params object from the impl entity package. It is the only argument in
     * this interface typed by an implementation class rather than an api type.
     */
    AccountSyncedResponse syncAccount(AccountSyncedParams params) throws ApiException;
    CheckAccountStateResponse checkAccountState(Date updateTime) throws ApiException;
    /**
     * The argument order is type before dataType, as in saveSource.
     */
    LoginWithSourceResponse loginWithSource(int type, int dataType, String name, String password, String acode, String atoken, String extra) throws ApiException;
    /**
     * This adds explicit endpoint settings. The ports are primitive ints, so unlike the String fields
     * they cannot be left null.
     */
    LoginWithSourceResponse loginWithSourceFull(int type, int dataType, String name, String password, String acode, String atoken, String extra, String inType, String inSecurity, String inHost, int inPort, String outType, String outSecurity, String outHost, int outPort) throws ApiException;
    SwitchLoginSourceResponse switchLoginSource(String loginSourceId) throws ApiException;
    GetSourceAccessTokenResponse getSourceAccessToken(String sourceId) throws ApiException;
    /**
     * getAvatar selects by both id and size, while getAvatarById takes only an id; both return
     * GetAvatarResponse.
     */
    GetAvatarResponse getAvatar(String avatarId, int size) throws ApiException;
    GetAvatarResponse getAvatarById(String id) throws ApiException;
    /**
     * The avatar can be sent as a File or, through uploadAccountAvatarBytes, as a raw byte array,
     * and both return the same response type.
     */
    UploadAccountAvatarResponse uploadAccountAvatar(File cropImage) throws ApiException;
    UploadAccountAvatarResponse uploadAccountAvatarBytes(byte[] bytes) throws ApiException;
    GetFileUploadTokenResponse getFileUploadToken(String fileType) throws ApiException;
    /**
     * uploadLogs and uploadMailDiagnosis both send a File and return only a SimpleResponse.
     */
    SimpleResponse uploadLogs(File file) throws ApiException;
    CheckClientUpdateResponse checkClientUpdate() throws ApiException;
    GetCompanyResponse getCompany() throws ApiException;
    /**
     * The entries are PushNotificationUpdateEntry values such as those made by
     * buildPushUpdateEntry, each pairing a message source id with a list of updated message uids.
     */
    UpdateMessageSourcesPushNotificationInfoResponse updatePushNotificationInfo(List<PushNotificationUpdateEntry> entries) throws ApiException;
    PushNotificationUpdateEntry buildPushUpdateEntry(String sid, List<String> updatedUids);
    RemoveSourceResponse removeSource(String sourceId) throws ApiException;
    GetOAuthUrlResponse getOAuthUrl(String domain) throws ApiException;
    UpdateAccountProfileResponse updateAccountProfile(String name, String company, String department, String jobTitle, String phone, String extra) throws ApiException;
    /**
     * The atoken name also appears as a parameter of loginWithSource and saveSource.
     */
    AtokenResponse refreshAccessToken(String atoken) throws ApiException;
    SearchEmailDomainsResponse searchEmailDomains(String domainName) throws ApiException;
    GetEmailSourceEndpointInfosResponse getEmailSourceEndpoints(String username, List<String> extra) throws ApiException;
    /**
     * This takes the same uid list shape as buildPushUpdateEntry, but for a single source together
     * with an enabled flag.
     */
    SwitchMessageSourcePushNotificationResponse switchSourcePushNotification(String sourceId, boolean enabled, List<String> updatedUids) throws ApiException;
    /**
     * muted here, and both flags in updateSettings, are Boolean wrappers, so callers may pass
     * null. The signature does not say what null means.
     */
    SimpleResponse updateConversation(String conversationId, String name, Boolean muted) throws ApiException;
    SimpleResponse updateContactNickname(String email, String nickname) throws ApiException;
    /**
     * The vendor is given twice, as a free String and as a PushVendor constant. Nothing in this
     * signature ties the two together.
     */
    SimpleResponse setPushVendor(String pushVendor, PushVendor vendor) throws ApiException;
    SimpleResponse updateSettings(Boolean sendWithEnter, Boolean mobilePush) throws ApiException;
    /**
     * The deltas are ContactDelta values, such as those returned by buildContactDelta.
     */
    SyncContactsResponse syncContacts(Date updateTime, List<ContactDelta> deltas) throws ApiException;
    /**
     * This fills only email, name, and the to and from counts and dates. ContactDelta getters such
     * as nickname, weight or removed have no parameter here, and the Integer counts and Dates may
     * be null.
     */
    ContactDelta buildContactDelta(String email, String name, Integer toCount, Date toUpdated, Integer fromCount, Date fromUpdated);
    /**
     * Removal has a single and a list form, and so does invitation further below.
     */
    SimpleResponse removeContact(String email) throws ApiException;
    SimpleResponse clearDeviceToken(String deviceToken) throws ApiException;
    SimpleResponse updateCompanyName(String companyName) throws ApiException;
    /**
     * This mirrors loginWithSource argument for argument, but returns a SaveSourceResponse.
     */
    SaveSourceResponse saveSource(int type, int dataType, String name, String password, String acode, String atoken, String extra) throws ApiException;
    /**
     * Same endpoint fields as loginWithSourceFull, again with int ports.
     */
    SaveSourceResponse saveSourceFull(int type, int dataType, String name, String password, String acode, String atoken, String extra, String inType, String inSecurity, String inHost, int inPort, String outType, String outSecurity, String outHost, int outPort) throws ApiException;
    SimpleResponse savePromotionResult(String promotionId, String variantId, String result) throws ApiException;
    CheckPromotionStateResponse checkPromotionState(String flags) throws ApiException;
    SimpleResponse removeContacts(List<String> emails) throws ApiException;
    SimpleResponse sendMailcoreLog(boolean enabled, String logs) throws ApiException;
    SyncSignaturePromotionSettingsResponse syncSignaturePromotionSettings(Date updated) throws ApiException;
    SimpleResponse uploadMailDiagnosis(File file) throws ApiException;
    SimpleResponse inviteContacts(List<String> emails) throws ApiException;
    /**
     * createConversation starts from member emails. addMembers and quitConversation refer to an
     * existing group by groupId, and updateConversation uses a conversationId.
     */
    CreateConversationResponse createConversation(List<String> emails) throws ApiException;
    SimpleResponse ping() throws ApiException;
    SimpleResponse inviteContact(String email) throws ApiException;
    SimpleResponse addMembers(String groupId, List<String> emails) throws ApiException;
    QuitConversationResponse quitConversation(String groupId) throws ApiException;
    /**
     * This holds one listener for progress reporting. The interface fixes no range or scale for
     * the int passed to onProgress.
     */
    void setProgressListener(ProgressListener progressListener);

    /**
     * Replaces the Authorization header value; null sends none, so privileged calls stop until the
     * next login.
     */
    void setAuth(String authorization);

    /**
     * Because it has a single abstract method, a lambda can implement it.
     */
    interface ProgressListener {
        void onProgress(int progress);
    }
}
