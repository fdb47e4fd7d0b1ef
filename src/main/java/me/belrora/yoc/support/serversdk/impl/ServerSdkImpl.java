/*
 * Client for the app's server API: most public methods turn their arguments into a URL path from
 * string resources and, where needed, a JSON body, then pass both to the generic request helper.
 * That helper picks an HTTP client, adds the User-Agent header and, depending on the auth mode,
 * the Authorization header. It sends a POST when there is a body and a GET when there is none,
 * maps failing status codes to exception types, and parses the reply with the shared Jackson
 * mapper into the given response class. The authorization header and account id are mutable state
 * shared by all calls: they are set at construction, after a successful login and after a token
 * refresh, and privileged calls throw while the header is still null. Avatar download, avatar
 * upload and multipart log upload skip the helper and build their own short-lived clients; an
 * avatar upload first fetches an upload token through a privileged call.
 */
package me.belrora.yoc.support.serversdk.impl;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.belrora.yoc.R;
import me.belrora.yoc.app.ui.ContextKit;
import me.belrora.yoc.support.serversdk.api.ServerApi;
import me.belrora.yoc.support.serversdk.api.entity.ContactDelta;
import me.belrora.yoc.support.serversdk.api.entity.PushNotificationUpdateEntry;
import me.belrora.yoc.support.serversdk.api.entity.PushVendor;
import me.belrora.yoc.support.serversdk.api.error.ApiException;
import me.belrora.yoc.support.serversdk.api.error.ConnectionTimeoutException;
import me.belrora.yoc.support.serversdk.api.error.NetworkException;
import me.belrora.yoc.support.serversdk.api.error.ResultException;
import me.belrora.yoc.support.serversdk.api.error.ServerException;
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
import me.belrora.yoc.support.serversdk.api.response.ServerSdkResponse;
import me.belrora.yoc.support.serversdk.api.response.SimpleResponse;
import me.belrora.yoc.support.serversdk.api.response.SwitchLoginSourceResponse;
import me.belrora.yoc.support.serversdk.api.response.SwitchMessageSourcePushNotificationResponse;
import me.belrora.yoc.support.serversdk.api.response.SyncContactsResponse;
import me.belrora.yoc.support.serversdk.api.response.SyncSignaturePromotionSettingsResponse;
import me.belrora.yoc.support.serversdk.api.response.UpdateAccountProfileResponse;
import me.belrora.yoc.support.serversdk.api.response.UpdateMessageSourcesPushNotificationInfoResponse;
import me.belrora.yoc.support.serversdk.api.response.UploadAccountAvatarResponse;
import me.belrora.yoc.support.serversdk.impl.entity.AccountSyncedParams;
import me.belrora.yoc.support.serversdk.impl.entity.ContactDeltaImpl;
import me.belrora.yoc.support.serversdk.impl.entity.PushNotificationUpdateEntryImpl;
import me.belrora.yoc.support.serversdk.impl.response.AccountSyncedResponseImpl;
import me.belrora.yoc.support.serversdk.impl.response.AtokenResponseImpl;
import me.belrora.yoc.support.serversdk.impl.response.CheckAccountStateResponseImpl;
import me.belrora.yoc.support.serversdk.impl.response.CheckClientUpdateResponseImpl;
import me.belrora.yoc.support.serversdk.impl.response.CheckPromotionStateResponseImpl;
import me.belrora.yoc.support.serversdk.impl.response.CreateConversationResponseImpl;
import me.belrora.yoc.support.serversdk.impl.response.GetAccountAvatarUploadTokenResponseImpl;
import me.belrora.yoc.support.serversdk.impl.response.GetAvatarResponseImpl;
import me.belrora.yoc.support.serversdk.impl.response.GetCompanyResponseImpl;
import me.belrora.yoc.support.serversdk.impl.response.GetEmailSourceEndpointInfosResponseImpl;
import me.belrora.yoc.support.serversdk.impl.response.GetFileUploadTokenResponseImpl;
import me.belrora.yoc.support.serversdk.impl.response.GetOAuthUrlResponseImpl;
import me.belrora.yoc.support.serversdk.impl.response.GetSourceAccessTokenResponseImpl;
import me.belrora.yoc.support.serversdk.impl.response.LoginWithSourceResponseImpl;
import me.belrora.yoc.support.serversdk.impl.response.QuitConversationResponseImpl;
import me.belrora.yoc.support.serversdk.impl.response.RemoveSourceResponseImpl;
import me.belrora.yoc.support.serversdk.impl.response.SaveSourceResponseImpl;
import me.belrora.yoc.support.serversdk.impl.response.SearchEmailDomainsResponseImpl;
import me.belrora.yoc.support.serversdk.impl.response.SimpleResponseImpl;
import me.belrora.yoc.support.serversdk.impl.response.SwitchLoginSourceResponseImpl;
import me.belrora.yoc.support.serversdk.impl.response.SwitchMessageSourcePushNotificationResponseImpl;
import me.belrora.yoc.support.serversdk.impl.response.SyncContactsResponseImpl;
import me.belrora.yoc.support.serversdk.impl.response.SyncSignaturePromotionSettingsResponseImpl;
import me.belrora.yoc.support.serversdk.impl.response.UpdateAccountProfileResponseImpl;
import me.belrora.yoc.support.serversdk.impl.response.UpdateMessageSourcesPushNotificationInfoResponseImpl;
import me.belrora.yoc.support.serversdk.impl.response.UploadAccountAvatarResponseImpl;
import me.belrora.yoc.support.util.AppInfo;
import me.belrora.yoc.support.util.AppUtils;
import me.belrora.yoc.support.util.StringUtils;

import okhttp3.CertificatePinner;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ServerSdkImpl implements ServerApi {
    private static final String SDK_NAME = "server-sdk-impl";
    /**
     * getAvatarUrl checks for this prefix to choose the domain avatar host instead of the regular
     * avatar host.
     */
    private static final String DOMAIN_PREFIX = "da_";
    /**
     * The three base URLs and the upload URL are final but loaded from string resources in the
     * static block below; apiBaseUrl is the prefix that buildUrl puts in front of every API path.
     */
    private static final String apiBaseUrl ;
    private static final String avatarBaseUrl ;
    private static final String domainAvatarBaseUrl;
    /**
     * Appended straight after the size with no separator, so size 100 gives the suffix "!100webp".
     */
    private static final String WEBP_FORMAT = "webp";
    private static final int DEFAULT_AVATAR_SIZE = 100;

    /**
     * Write timeout in seconds for the per-call upload clients used by the avatar upload and
     * postMultipart.
     */
    private static final int WRITE_TIMEOUT = 60;
    /**
     * Read timeout in seconds for the shared client; request uses that client only when its
     * readTimeout argument is 0.
     */
    private static final int DEFAULT_READ_TIMEOUT = 10;
    /**
     * Target of the avatar file upload in uploadAccountAvatar; unlike the API calls it is not
     * built with buildUrl.
     */
    public static final String QINIU_UPLOAD_URL;

    /**
     * Read timeout for the one-off client that getAvatar builds.
     */
    private static final int AVATAR_READ_TIMEOUT = 30;

    private static final int MAX_RETRY_COUNT = 3;

    /**
     * Built in the field initializer, before the constructor body runs; createHttpClient reads its
     * pinning values from ContextKit and not from the context field, so this ordering works.
     */
    private OkHttpClient httpClient = createHttpClient(DEFAULT_READ_TIMEOUT);
    /**
     * Called with the HTTP status code just before a ResultException for 401, 418 or 419; while it
     * is null nothing is notified.
     */
    private ProgressListener listener;

    /**
     * Complete Authorization header value, not just the token; it stays null until
     * setAuthorization gets both parts or setAuth is called.
     */
    private String authorization;
    /**
     * Kept so that refreshAccessToken can rebuild the header with a new token under the same
     * account.
     */
    private String accountId;

    /**
     * Used both to build request bodies and to parse responses, so its configuration applies in
     * both directions.
     */
    private ObjectMapper mapper;
    /**
     * Only read by userAgent, to get the version name and the platform user agent.
     */
    private Context context;

    static {
        // Runs at class load, so ContextKit must already be able to resolve resources before
        // anything touches this class.
        ContextKit ck = ContextKit.INSTANCE;
        apiBaseUrl = ck.getString(R.string.hc_api_base_url);
        avatarBaseUrl = ck.getString(R.string.hc_avatar_base_url);
        domainAvatarBaseUrl = ck.getString(R.string.hc_domain_avatar_base_url);
        QINIU_UPLOAD_URL = ck.getString(R.string.hc_qiniu_upload_url);
    }

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType PNG_MEDIA_TYPE = MediaType.parse("image/png");
    private static final MediaType GZIP_MEDIA_TYPE = MediaType.parse("application/x-gzip");

    /**
     * Read timeouts for the source login and save calls: LONG when no explicit server endpoints
     * are given (inType null), MEDIUM when they are.
     */
    private static final int LONG_TIMEOUT = 180;
    private static final int MEDIUM_TIMEOUT = 60;

    /**
     * PUBLIC never sends the Authorization header, PRIVILEGED requires it and sends it, OPTIONAL
     * sends it only if one is set.
     */
    private enum AuthMode {
        AUTH_MODE_PUBLIC,
        AUTH_MODE_PRIVILEGED,
        AUTH_MODE_OPTIONAL
    }

    /**
     * Turning off annotations and getter, setter and creator detection leaves fields as the way
     * properties are matched, so the response and entity classes are bound through their fields.
     */
    public ServerSdkImpl(String accountId, String atoken, Context context) {
        mapper = new ObjectMapper();
        mapper.disable(MapperFeature.USE_ANNOTATIONS);
        mapper.disable(MapperFeature.AUTO_DETECT_CREATORS);
        mapper.disable(MapperFeature.AUTO_DETECT_GETTERS);
        mapper.disable(MapperFeature.AUTO_DETECT_IS_GETTERS);
        mapper.disable(MapperFeature.AUTO_DETECT_SETTERS);
        mapper.disable(MapperFeature.USE_GETTERS_AS_SETTERS);
        mapper.disable(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS);
        mapper.disable(MapperFeature.INFER_PROPERTY_MUTATORS);
        mapper.disable(MapperFeature.DEFAULT_VIEW_INCLUSION);

        // Lets the server add response fields without making parsing fail.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

        // POJOs passed through putPOJO, such as AccountSyncedParams or contact deltas, leave out
        // their null fields in the JSON.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        this.context = context;

        // With a null account id or token this does nothing, so the instance can then only make
        // public and optional calls until a login succeeds or setAuth is used.
        setAuthorization(accountId, atoken);
    }

    /**
     * Every call builds a fresh client with a 3 second connect timeout, the given read timeout in
     * seconds, and a certificate pin whose host and pin come from string resources.
     */
    private OkHttpClient createHttpClient(int readTimeout) {
        ContextKit ck = ContextKit.INSTANCE;
        String sslHost = ck.getString(R.string.hc_ssl_pinning_key);
        String sslPin = ck.getString(R.string.hc_ssl_pinning_value);
        CertificatePinner certificatePinner = new CertificatePinner.Builder().add(sslHost, sslPin).build();

        return new OkHttpClient.Builder().
                connectTimeout(3, TimeUnit.SECONDS).
                readTimeout(readTimeout, TimeUnit.SECONDS).
                certificatePinner(certificatePinner).
                build();
    }

    @Override
    public LoginWithSourceResponse loginWithSource(int type, int dataType, String name, String password, String acode, String atoken, String extra) throws ApiException {
        // Passing null and 0 for all endpoint fields means buildSourceNode leaves out "endpoint"
        // and the read timeout becomes LONG_TIMEOUT.
        return loginWithSourceFull(type, dataType, name, password, acode, atoken, extra, null, null, null, 0, null, null, null, 0);
    }

    @Override
    public LoginWithSourceResponse loginWithSourceFull(int type, int dataType, String name, String password, String acode, String atoken, String extra,
                                                       String inType, String inSecurity, String inHost, int inPort, String outType, String outSecurity, String outHost, int outPort) throws ApiException {
        Object body = buildSourceNode(type, dataType, name, password, acode, atoken, extra, inType, inSecurity, inHost, inPort, outType, outSecurity, outHost, outPort);

        ContextKit ck = ContextKit.INSTANCE;
        // Public mode: no Authorization header is sent even if one exists. For example, inType
        // null gives a 180 s read timeout and a new pinned client.
        LoginWithSourceResponse resp = request(ck.getString(R.string.hc_login_with_resource_response), AuthMode.AUTH_MODE_PUBLIC, body, inType == null ? LONG_TIMEOUT : MEDIUM_TIMEOUT, LoginWithSourceResponse.class, LoginWithSourceResponseImpl.class);

        // On success the returned account's id and token become the header for every later
        // privileged call; a failed login leaves the previous authorization in place.
        if (resp.isSuccessful()) {
            setAuthorization(resp.getAccount().getId(), resp.getAccount().getAccessToken());
        }

        return resp;
    }

    @Override
    public GetOAuthUrlResponse getOAuthUrl(String type) throws ApiException {
        try {
            // The type is URL-encoded before it goes into the path format; the checked encoding
            // exception is rethrown as ApiException.
            String encType = URLEncoder.encode(type, "utf-8");
            ContextKit ck = ContextKit.INSTANCE;
            return request(String.format(ck.getString(R.string.hc_get_oauth_url_response_format), encType), AuthMode.AUTH_MODE_PUBLIC, null, 0,
                    GetOAuthUrlResponse.class, GetOAuthUrlResponseImpl.class);
        } catch (UnsupportedEncodingException ex) {
            throw new ApiException(ex);
        }
    }

    @Override
    public AtokenResponse refreshAccessToken(String rtoken) throws ApiException {
        ObjectNode body = mapper.createObjectNode();

        ContextKit ck = ContextKit.INSTANCE;
        body.put(ck.getString(R.string.hc_request_rtoken), rtoken);

        // This requires authorization to be set already, and the current header is sent along with
        // the refresh token. The returned token replaces the old one for the calls that follow.
        AtokenResponse resp = request(ck.getString(R.string.hc_api_atoken), AuthMode.AUTH_MODE_PRIVILEGED, body, 0, AtokenResponse.class, AtokenResponseImpl.class);
        // Only the token changes; the stored accountId is reused, so this depends on an earlier
        // setAuthorization having stored it.
        if (resp.isSuccessful()) {
            setAuthorization(accountId, resp.getAtoken());
        }
        return resp;
    }

    @Override
    public SwitchLoginSourceResponse switchLoginSource(String accountId) throws ApiException {
        // The id only becomes part of the path; the stored authorization is not changed by this
        // call.
        String path = String.format(ContextKit.INSTANCE.getString(R.string.hc_switch_login_format), accountId);
        return request(path, AuthMode.AUTH_MODE_PRIVILEGED, null, 0, SwitchLoginSourceResponse.class, SwitchLoginSourceResponseImpl.class);
    }

    @Override
    public UpdateAccountProfileResponse updateAccountProfile(String name, String company, String department, String jobTitle, String phone, String extra) throws ApiException {
        ObjectNode body = mapper.createObjectNode();
        // with("profile") creates the nested object, giving a body of the form
        // {"profile":{"name":...,"company":...,...}}.
        body.with("profile").put("name", name).put("company", company)
                .put("department", department).put("jobTitle", jobTitle)
                .put("phone", phone).put("extra", extra);

        return request(ContextKit.INSTANCE.getString(R.string.hc_api_profile), AuthMode.AUTH_MODE_PRIVILEGED, body, 0,
                UpdateAccountProfileResponse.class, UpdateAccountProfileResponseImpl.class);
    }

    @Override
    public GetAvatarResponse getAvatarById(String avatarId) throws ApiException {
        // Uses the fixed size of 100, so the URL ends in "!100webp".
        return getAvatar(avatarId, DEFAULT_AVATAR_SIZE);
    }

    @Override
    public GetAvatarResponse getAvatar(String avatarId, int size) throws ApiException {
        // A one-off client with a 30 s read timeout; it does not use request, so it sends no
        // User-Agent or Authorization header, and webpAvatarUrl always uses the regular avatar
        // host.
        OkHttpClient ohc = new OkHttpClient.Builder().
                readTimeout(AVATAR_READ_TIMEOUT, TimeUnit.SECONDS).
                build();

        Request request = new Request.Builder().url(webpAvatarUrl(avatarId, size)).build();
        GetAvatarResponseImpl sdkRes = new GetAvatarResponseImpl();

        Response response;
        try {
            response = ohc.newCall(request).execute();
            // code is set before decoding; the body stream is decoded and then closed in the
            // finally block, even when decoding throws.
            sdkRes.code = 0;
            try {
                // BitmapFactory.decodeStream returns null for data it cannot decode, so avatar can
                // be null even with code 0.
                sdkRes.avatar = BitmapFactory.decodeStream(response.body().byteStream());
            } finally {
                response.close();
            }
        } catch (IOException e) {
            if (isTimeout(e)) {
                throw new ConnectionTimeoutException(e);
            }
            throw new NetworkException(e);
        }

        // This check runs only after the body has been decoded and closed, so a non-2xx status
        // throws ServerException no matter what decoding produced.
        if (!response.isSuccessful()) { // 对象未找到 or 权限不足 or 服务器内部错误
            throw new ServerException(response.toString());
        }

        return sdkRes;
    }

    /**
     * Two steps: a privileged call gets an avatar id and an upload token, then the file is posted
     * to the upload URL using that id as the key.
     */
    private UploadAccountAvatarResponse uploadAccountAvatar(RequestBody fileBody) throws ApiException {
        GetAccountAvatarUploadTokenResponseImpl tokenRes = getAccountAvatarUploadToken();
        // If the token call fails, the result only carries the token response's code, with no
        // avatar id, and no upload is attempted.
        if (!tokenRes.isSuccessful()) {
            UploadAccountAvatarResponseImpl sdkRes = new UploadAccountAvatarResponseImpl();
            sdkRes.code = tokenRes.code;
            return sdkRes;
        }

        String avatarId = tokenRes.getAvatarId();
        String qnUploadToken = tokenRes.getQnUploadToken();

        // One-off client with a 60 s write timeout for the file body.
        OkHttpClient ohc = new OkHttpClient.Builder().
                writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS).build();

        // Three form parts in order: token, key (the avatar id) and file; the two text parts are
        // created with a null media type.
        MultipartBody requestBody = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addPart(Headers.of("Content-Disposition", "form-data; name=\"token\""), RequestBody.create(null, qnUploadToken)).
                addPart(Headers.of("Content-Disposition", "form-data; name=\"key\""), RequestBody.create(null, avatarId)).
                addPart(Headers.of("Content-Disposition", "form-data; name=\"file\""), fileBody).build();

        Request request = new Request.Builder().url(QINIU_UPLOAD_URL).
                post(requestBody).build();

        Response response;
        try {
            response = ohc.newCall(request).execute();
        } catch (IOException e) {
            if (isTimeout(e)) {
                throw new ConnectionTimeoutException(e);
            }
            throw new NetworkException(e);
        }

        if (!response.isSuccessful()) { // 服务器内部错误
            throw new ServerException(response.toString());
        }

        // The upload reply body is not parsed; the avatar id and the signature-avatar flags all
        // come from the token response.
        UploadAccountAvatarResponseImpl sdkRes = new UploadAccountAvatarResponseImpl();
        sdkRes.avatarId = avatarId;
        sdkRes.needsSetShowsSignatureAvatar = tokenRes.needsSetShowsSignatureAvatar();
        sdkRes.showsSignatureAvatar = tokenRes.showsSignatureAvatar();
        return sdkRes;
    }

    @Override
    public UploadAccountAvatarResponse uploadAccountAvatarBytes(byte[] bytes) throws ApiException {
        // Labelled image/png whatever the bytes actually are; the File overload below does the
        // same.
        RequestBody fileBody = RequestBody.create(PNG_MEDIA_TYPE, bytes);
        return uploadAccountAvatar(fileBody);
    }

    @Override
    public UploadAccountAvatarResponse uploadAccountAvatar(File file) throws ApiException {
        RequestBody fileBody = RequestBody.create(PNG_MEDIA_TYPE, file);
        return uploadAccountAvatar(fileBody);
    }

    /**
     * This is the same as getAvatarUrl with the webp suffix always on.
     */
    @Override
    public String getAvatarUrl(String avatarId, int size) {
        return getAvatarUrl(avatarId, size, true);
    }

    @Override
    public String getAvatarUrl(String avatarId, int size, boolean autoWebP) {
        // A blank id gives "" and no URL. Example with size 100 and autoWebP: "abc" gives
        // avatarBaseUrl + "/abc!100webp", and "da_x" gives domainAvatarBaseUrl + "/da_x!100webp".
        if (StringUtils.isBlank(avatarId)) {
            return "";
        } else if (avatarId.startsWith(DOMAIN_PREFIX)) {
            return domainAvatarBaseUrl + "/" + avatarId + "!" + size + (autoWebP ? WEBP_FORMAT : "");
        } else {
            return avatarBaseUrl + "/" + avatarId + "!" + size + (autoWebP ? WEBP_FORMAT : "");
        }
    }

    @Override
    public SimpleResponse updateSettings(Boolean showsAvatar, Boolean showsPromo) throws ApiException {
        // Only non-null flags go into the body; with both null an empty JSON object {} is still
        // POSTed.
        ObjectNode body = mapper.createObjectNode();
        if (showsAvatar != null) {
            body.put("showsAvatar", showsAvatar.booleanValue());
        }
        if (showsPromo != null) {
            body.put("showsPromo", showsPromo.booleanValue());
        }

        return request(ContextKit.INSTANCE.getString(R.string.hc_api_account_settings), AuthMode.AUTH_MODE_PRIVILEGED, body, 0,
                SimpleResponse.class, SimpleResponseImpl.class);
    }

    @Override
    public CheckAccountStateResponse checkAccountState(Date currentSynced) throws ApiException {
        // The date goes into the path as epoch milliseconds; a null date throws
        // NullPointerException before any request is made.
        String path = String.format(ContextKit.INSTANCE.getString(R.string.hc_account_sync_format), currentSynced.getTime());
        return request(path, AuthMode.AUTH_MODE_PRIVILEGED, null, 0, CheckAccountStateResponse.class, CheckAccountStateResponseImpl.class);
    }

    @Override
    public GetCompanyResponse getCompany() throws ApiException {
        // Same resource path as updateCompanyName; with a null body, request sends a GET here and
        // a POST there.
        return request(ContextKit.INSTANCE.getString(R.string.hc_api_account_company), AuthMode.AUTH_MODE_PRIVILEGED, null, 0, GetCompanyResponse.class, GetCompanyResponseImpl.class);
    }

    @Override
    public SimpleResponse updateCompanyName(String name) throws ApiException {
        ObjectNode body = mapper.createObjectNode();
        body.put("name", name);

        return request(ContextKit.INSTANCE.getString(R.string.hc_api_account_company), AuthMode.AUTH_MODE_PRIVILEGED, body, 0, SimpleResponse.class, SimpleResponseImpl.class);
    }

    @Override
    public AccountSyncedResponse syncAccount(AccountSyncedParams synced) throws ApiException {
        ObjectNode body = mapper.createObjectNode();
        // The params object is serialized only when request writes the body, using the mapper's
        // field-based, non-null settings.
        body.putPOJO("account", synced);

        return request(ContextKit.INSTANCE.getString(R.string.hc_api_account_sync), AuthMode.AUTH_MODE_PRIVILEGED, body, 0, AccountSyncedResponse.class, AccountSyncedResponseImpl.class);
    }

    @Override
    public SaveSourceResponse saveSource(int type, int dataType, String name, String password, String acode, String atoken, String extra) throws ApiException {
        return saveSourceFull(type, dataType, name, password, acode, atoken, extra, null, null, null, 0, null, null, null, 0);
    }

    @Override
    public SaveSourceResponse saveSourceFull(int type, int dataType, String name, String password, String acode, String atoken, String extra,
                                             String inType, String inSecurity, String inHost, int inPort, String outType, String outSecurity, String outHost, int outPort) throws ApiException {
        // Builds the same body as a login, but sends it as a privileged call, so authorization
        // must already be set.
        Object body = buildSourceNode(type, dataType, name, password, acode, atoken, extra, inType, inSecurity, inHost, inPort, outType, outSecurity, outHost, outPort);

        return request(ContextKit.INSTANCE.getString(R.string.hc_api_save), AuthMode.AUTH_MODE_PRIVILEGED, body, inType == null ? LONG_TIMEOUT : MEDIUM_TIMEOUT,
                SaveSourceResponse.class, SaveSourceResponseImpl.class);
    }

    @Override
    public RemoveSourceResponse removeSource(String sourceId) throws ApiException {
        // No body, so this goes out as a GET on the source's path.
        String path = String.format(ContextKit.INSTANCE.getString(R.string.hc_source_id_format), sourceId);
        return request(path, AuthMode.AUTH_MODE_PRIVILEGED, null, 0, RemoveSourceResponse.class, RemoveSourceResponseImpl.class);
    }

    @Override
    public GetSourceAccessTokenResponse getSourceAccessToken(String sourceId) throws ApiException {
        String path = String.format(ContextKit.INSTANCE.getString(R.string.hc_source_id_atoken_format), sourceId);
        return request(path, AuthMode.AUTH_MODE_PRIVILEGED, null, 0, GetSourceAccessTokenResponse.class, GetSourceAccessTokenResponseImpl.class);
    }

    @Override
    public SwitchMessageSourcePushNotificationResponse switchSourcePushNotification(String sourceId, boolean on, List<String> uids) throws ApiException {
        ObjectNode body = mapper.createObjectNode();
        body.put("srcId", sourceId).put("on", on);
        // Message uids are only sent when turning notifications on, as
        // {"srcId":...,"on":true,"updates":{"uids":[...]}}; turning off sends just srcId and on.
        if (on) {
            body.with("updates").putPOJO("uids", uids);
        }

        return request(ContextKit.INSTANCE.getString(R.string.hc_api_msgsrc_pn), AuthMode.AUTH_MODE_PRIVILEGED, body, 0,
                SwitchMessageSourcePushNotificationResponse.class, SwitchMessageSourcePushNotificationResponseImpl.class);
    }

    @Override
    public UpdateMessageSourcesPushNotificationInfoResponse updatePushNotificationInfo(List<PushNotificationUpdateEntry> entries) throws ApiException {
        // Each entry becomes a {"srcId","uids"} map; an empty list sends {"updates":[]}, and a
        // null list throws NullPointerException.
        List<Map<String, Object>> updates = new ArrayList<>();
        for (PushNotificationUpdateEntry entry : entries) {
            Map<String, Object> updateMap = new HashMap<String, Object>();
            updateMap.put("srcId", entry.getMessageSourceId());
            updateMap.put("uids", entry.getUpdatedMessageUids());

            updates.add(updateMap);
        }

        ObjectNode body = mapper.createObjectNode();
        body.putPOJO("updates", updates);

        return request(ContextKit.INSTANCE.getString(R.string.hc_api_msg_pn_update), AuthMode.AUTH_MODE_PRIVILEGED, body, 0,
                UpdateMessageSourcesPushNotificationInfoResponse.class, UpdateMessageSourcesPushNotificationInfoResponseImpl.class);
    }

    @Override
    public PushNotificationUpdateEntry buildPushUpdateEntry(String messageSourceId, List<String> messageUids) {
        return new PushNotificationUpdateEntryImpl(messageSourceId, messageUids);
    }

    @Override
    public SearchEmailDomainsResponse searchEmailDomains(String searchKey) throws ApiException {
        // Rejected before any request is made, so an empty search never reaches the server.
        if (searchKey == null || searchKey.equals("")) {
            throw new IllegalArgumentException("searchKeyword can't be null or empty");
        }

        // The search key is put into the path without encoding, and timeNonce adds a value that
        // changes from call to call.
        String path = String.format(ContextKit.INSTANCE.getString(R.string.hc_email_domains_search_format), searchKey, timeNonce());
        return request(path, AuthMode.AUTH_MODE_PUBLIC, null, 0, SearchEmailDomainsResponse.class, SearchEmailDomainsResponseImpl.class);
    }

    @Override
    public GetEmailSourceEndpointInfosResponse getEmailSourceEndpoints(String emailAddress, List<String> epKeys) throws ApiException {
        // Keys are joined with "-", so ["a","b"] becomes "a-b"; the email address is URL-encoded,
        // and optional auth attaches the header only if one is set.
        String joinedKeys = TextUtils.join("-", epKeys);

        String path = String.format(ContextKit.INSTANCE.getString(R.string.hc_email_srceps_format), encode(emailAddress), joinedKeys);

        return request(path, AuthMode.AUTH_MODE_OPTIONAL, null, 0,
                GetEmailSourceEndpointInfosResponse.class, GetEmailSourceEndpointInfosResponseImpl.class);
    }

    @Override
    public ContactDelta buildContactDelta(String email, String name, Integer toCount, Date toUpdated, Integer fromCount, Date fromUpdated) {
        // Fields are copied as given; nulls stay null and are left out when the delta is
        // serialized.
        ContactDeltaImpl delta = new ContactDeltaImpl();
        delta.email = email;
        delta.name = name;
        delta.toCount = toCount;
        delta.toUpdated = toUpdated;
        delta.fromCount = fromCount;
        delta.fromUpdated = fromUpdated;

        return delta;
    }

    @Override
    public SyncContactsResponse syncContacts(Date lastSynced, List<ContactDelta> deltas) throws ApiException {
        ObjectNode body = mapper.createObjectNode();
        // A null date is sent as 0; a Date is written with the mapper's default date handling,
        // which is epoch milliseconds.
        body.putPOJO("synced", lastSynced == null ? 0 : lastSynced); // lastSynced can be null
        // The contacts field is left out completely for a null or empty list, so the call then
        // only reports the sync point.
        if (deltas != null && deltas.size() > 0) {
            body.putPOJO("contacts", deltas);
        }

        return request(ContextKit.INSTANCE.getString(R.string.hc_contacts_sync), AuthMode.AUTH_MODE_PRIVILEGED, body, 0,
                SyncContactsResponse.class, SyncContactsResponseImpl.class);
    }

    @Override
    public SimpleResponse removeContact(String emailAddress) throws ApiException {
        // encode returns "" if encoding fails, which would leave the address segment of the path
        // empty.
        String path = String.format(ContextKit.INSTANCE.getString(R.string.hc_api_contact_email_remove), encode(emailAddress));
        return request(path, AuthMode.AUTH_MODE_PRIVILEGED, null, 0, SimpleResponse.class, SimpleResponseImpl.class);
    }

    @Override
    public SimpleResponse removeContacts(List<String> emailAddressList) throws ApiException {
        ObjectNode body = mapper.createObjectNode();
        body.putPOJO("emails", emailAddressList);

        return request(ContextKit.INSTANCE.getString(R.string.hc_api_contacts_remove), AuthMode.AUTH_MODE_PRIVILEGED, body, 0, SimpleResponse.class, SimpleResponseImpl.class);
    }

    @Override
    public SimpleResponse updateContactNickname(String emailAddress, String name) throws ApiException {
        ObjectNode body = mapper.createObjectNode();
        body.put("nickname", name);
        String path = String.format(ContextKit.INSTANCE.getString(R.string.hc_contact_email), encode(emailAddress));

        return request(path, AuthMode.AUTH_MODE_PRIVILEGED, body, 0, SimpleResponse.class, SimpleResponseImpl.class);
    }

    @Override
    public SimpleResponse setPushVendor(String deviceToken, PushVendor vendor) throws ApiException {
        ObjectNode body = mapper.createObjectNode();
        body.put("token", deviceToken);
        if (vendor != null) {
            // The vendor's toString() is lowercased; with a null vendor only the token is sent.
            body.put("pushSdk", vendor.toString().toLowerCase());
        }

        return request(ContextKit.INSTANCE.getString(R.string.hc_client_device_token), AuthMode.AUTH_MODE_PRIVILEGED, body, 0, SimpleResponse.class, SimpleResponseImpl.class);
    }

    @Override
    public SimpleResponse clearDeviceToken(String deviceToken) throws ApiException {
        ObjectNode body = mapper.createObjectNode();
        body.put("token", deviceToken);

        return request(ContextKit.INSTANCE.getString(R.string.hc_client_device_token_clear), AuthMode.AUTH_MODE_PRIVILEGED, body, 0, SimpleResponse.class, SimpleResponseImpl.class);
    }

    @Override
    public CheckClientUpdateResponse checkClientUpdate() throws ApiException {
        return request(ContextKit.INSTANCE.getString(R.string.hc_api_client_version), AuthMode.AUTH_MODE_PRIVILEGED, null, 0, CheckClientUpdateResponse.class, CheckClientUpdateResponseImpl.class);
    }

    @Override
    public SimpleResponse ping() throws ApiException {
        return request(ContextKit.INSTANCE.getString(R.string.hc_client_pong), AuthMode.AUTH_MODE_PRIVILEGED, null, 0, SimpleResponse.class, SimpleResponseImpl.class);
    }

    @Override
    public SimpleResponse inviteContact(String emailAddress) throws ApiException {
        String path = String.format(ContextKit.INSTANCE.getString(R.string.hc_op_invite_format), encode(emailAddress));
        return request(path, AuthMode.AUTH_MODE_PRIVILEGED, null, 0, SimpleResponse.class, SimpleResponseImpl.class);
    }

    @Override
    public SimpleResponse inviteContacts(List<String> memberList) throws ApiException {
        ObjectNode body = mapper.createObjectNode();
        body.putPOJO("emails", memberList);

        return request(ContextKit.INSTANCE.getString(R.string.hc_invite_emails_format), AuthMode.AUTH_MODE_PRIVILEGED, body, 0, SimpleResponse.class, SimpleResponseImpl.class);
    }

    @Override
    public CheckPromotionStateResponse checkPromotionState(String promotionId) throws ApiException {
        String path = String.format(ContextKit.INSTANCE.getString(R.string.hc_api_op_state), promotionId);
        return request(path, AuthMode.AUTH_MODE_PRIVILEGED, null, 0, CheckPromotionStateResponse.class, CheckPromotionStateResponseImpl.class);
    }

    @Override
    public SimpleResponse savePromotionResult(String promotionId, String variantId, String resultString) throws ApiException {
        ObjectNode body = mapper.createObjectNode();
        body.put("promotionId", promotionId);
        body.put("variantId", variantId);
        body.put("result", resultString);

        return request(ContextKit.INSTANCE.getString(R.string.hc_api_op_result_save), AuthMode.AUTH_MODE_PRIVILEGED, body, 0, SimpleResponse.class, SimpleResponseImpl.class);
    }

    @Override
    public SyncSignaturePromotionSettingsResponse syncSignaturePromotionSettings(Date currentSynced) throws ApiException {
        String path = String.format(ContextKit.INSTANCE.getString(R.string.hc_op_settings_format), currentSynced.getTime());
        return request(path, AuthMode.AUTH_MODE_PRIVILEGED, null, 0, SyncSignaturePromotionSettingsResponse.class, SyncSignaturePromotionSettingsResponseImpl.class);
    }

    @Override
    public SimpleResponse sendMailcoreLog(boolean enabled, String text) throws ApiException {
        ObjectNode body = mapper.createObjectNode();
        // The boolean is sent as a number: 1 when enabled, 0 otherwise; this path is a literal and
        // not a string resource.
        body.put("type", enabled ? 1 : 0);
        body.put("logs", text);

        return request("/log/mailcore", AuthMode.AUTH_MODE_PRIVILEGED, body, 0, SimpleResponse.class, SimpleResponseImpl.class);
    }

    @Override
    public SimpleResponse uploadLogs(File compressedLogFile) throws ApiException {
        // One form part named "log" that carries the file's own name and the gzip media type;
        // posted via postMultipart.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addPart(Headers.of("Content-Disposition", "form-data; name=\"log\"; filename=\"" + compressedLogFile.getName() + "\""),
                RequestBody.create(GZIP_MEDIA_TYPE, compressedLogFile)).build();

        return postMultipart(ContextKit.INSTANCE.getString(R.string.hc_update_log_diag), body);
    }

    @Override
    public SimpleResponse uploadMailDiagnosis(File compressedLogFile) throws ApiException {
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addPart(Headers.of("Content-Disposition", "form-data; name=\"log\"; filename=\"" + compressedLogFile.getName() + "\""),
                RequestBody.create(GZIP_MEDIA_TYPE, compressedLogFile)).build();

        return postMultipart("/m/log/mail", body);
    }

    /**
     * Like request, but it always needs authorization, builds its own client with a 60 s write
     * timeout, and always parses into SimpleResponseImpl.
     */
    private SimpleResponse postMultipart(String path, RequestBody body) throws ApiException {
        if (authorization == null) {
            throw new RuntimeException("Inappropriate server sdk usage: Privileged API invocation should include authorization header");
        }

        OkHttpClient ohc = new OkHttpClient.Builder().
                writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS).build();

        String url = buildUrl(path);

        Request.Builder builder = new Request.Builder().url(url);
        builder.header("User-Agent", userAgent());
        if (authorization != null) {
            builder.header("Authorization", authorization);
        }

        Request request = builder.post(body).build();

        Response response;
        try {
            response = ohc.newCall(request).execute();
        } catch (IOException e) {
            if (isTimeout(e)) {
                throw new ConnectionTimeoutException(e);
            }
            throw new NetworkException(e);
        }

        if (!response.isSuccessful()) { // 参数错误/对象未找到/权限不足/服务器内部错误
            int code = response.code();
            // These three codes notify the listener and throw ResultException; any other non-2xx
            // status throws ServerException without notifying it.
            if (code == 401 || code == 418 || code == 419) { // token 错误，需要重新登录
                if (listener != null) {
                    listener.onProgress(code);
                }
                throw new ResultException(response.toString());
            } else {
                throw new ServerException(response.toString());
            }
        }

        try {
            InputStream stream = response.body().byteStream();
            // Parse errors, including a reply that is not JSON, are caught below and rethrown as
            // ServerException.
            SimpleResponse serverSdkResponse = mapper.readValue(stream, SimpleResponseImpl.class);

            if (serverSdkResponse == null) {
                throw new ServerException("`serverSdkResponse` is null");
            }

            return serverSdkResponse;
        } catch (IOException e) {
            throw new ServerException(e);
        }
    }

    @Override
    public CreateConversationResponse createConversation(List<String> conversationMemberList) throws ApiException {
        ObjectNode body = mapper.createObjectNode();
        body.putPOJO("members", conversationMemberList);

        String path = ContextKit.INSTANCE.getString(R.string.hc_api_chat_create_format);
        return request(path, AuthMode.AUTH_MODE_PRIVILEGED, body, 0, CreateConversationResponse.class, CreateConversationResponseImpl.class);
    }

    @Override
    public QuitConversationResponse quitConversation(String conversationId) throws ApiException {
        // The id is added to the path unencoded, between the resource prefix and "/quit".
        String path = ContextKit.INSTANCE.getString(R.string.hc_chat_conversation) + conversationId + "/quit";
        return request(path, AuthMode.AUTH_MODE_PRIVILEGED, null, 0, QuitConversationResponse.class, QuitConversationResponseImpl.class);
    }

    @Override
    public SimpleResponse updateConversation(@NotNull String conversationId, @Nullable String profileName, @Nullable Boolean muted) throws ApiException {
        ObjectNode body = mapper.createObjectNode();

        // conversationId is always sent; name and muted are added only when not null, so the
        // server gets only the fields being changed.
        body.put("conversationId", conversationId);
        if (profileName != null) {
            body.put("name", profileName);
        }

        if (muted != null) {
            body.put("muted", muted);
        }

        String path = ContextKit.INSTANCE.getString(R.string.hc_chat_update);
        return request(path, AuthMode.AUTH_MODE_PRIVILEGED, body, 0, SimpleResponse.class, SimpleResponseImpl.class);
    }

    @Override
    public SimpleResponse addMembers(String conversationId, List<String> memberList) throws ApiException {
        ObjectNode body = mapper.createObjectNode();
        body.put("conversationId", conversationId);
        body.putPOJO("members", memberList);

        String path = ContextKit.INSTANCE.getString(R.string.hc_api_chat_add_format);
        return request(path, AuthMode.AUTH_MODE_PRIVILEGED, body, 0, SimpleResponse.class, SimpleResponseImpl.class);
    }

    @Override
    public GetFileUploadTokenResponse getFileUploadToken(String targetAddress) throws ApiException {
        // The target address goes into the path unencoded, unlike the contact methods, which call
        // encode.
        String path = String.format(ContextKit.INSTANCE.getString(R.string.hc_api_chat_uploadinfo), targetAddress);
        return request(path, AuthMode.AUTH_MODE_PRIVILEGED, null, 0, GetFileUploadTokenResponse.class, GetFileUploadTokenResponseImpl.class);
    }

    private String userAgent() {
        // Reads the version name at every call; the result has the form "<literal>/<version>
        // (<platform user agent>)".
        return String.format("Aailman/%s (%s)", AppInfo.INSTANCE.getVersionName(context), AppUtils.getUserAgent(context));
    }

    private void setAuthorization(String accountId, String atoken) {
        // Both parts must be non-null, otherwise the previous id and header are kept. For example,
        // id "42" and token "t" give "Dovecot 42:t".
        if (accountId != null && atoken != null) {
            this.accountId = accountId;
            this.authorization = String.format("Dovecot %s:%s", accountId, atoken);
        }
    }

    private String buildUrl(String path) {
        // Plain concatenation, so paths must bring their own leading "/", as the literal paths do.
        return apiBaseUrl + path;
    }

    /**
     * T is the interface returned to callers and E is the concrete class that Jackson creates; E
     * must be a subtype of T.
     */
    private <T extends ServerSdkResponse, E extends T> T request(String path, AuthMode authMode, Object bodyObj, int readTimeout, Class<T> responseInterface, Class<E> responseClass) throws ApiException {
        // A programming error, reported as an unchecked RuntimeException and not an ApiException,
        // before any network work is done.
        if (authMode == AuthMode.AUTH_MODE_PRIVILEGED && authorization == null) {
            throw new RuntimeException("Inappropriate server sdk usage: Privileged API invocation should include authorization header");
        }

        // 在读取超时时间不取默认值时, 新建 OkHttpClient
        OkHttpClient ohc = httpClient;
        // Any non-zero timeout builds a new pinned client for this one call; 0 reuses the shared
        // client with the 10 s default.
        if (readTimeout != 0) {
            ohc = createHttpClient(readTimeout);
        }

        String url = buildUrl(path);

        Request.Builder builder = new Request.Builder().url(url);
        builder.header("User-Agent", userAgent());

        // PRIVILEGED always attaches the header (its presence was checked above), OPTIONAL only
        // when one exists, and PUBLIC never does.
        if (authMode == AuthMode.AUTH_MODE_PRIVILEGED || (authMode == AuthMode.AUTH_MODE_OPTIONAL && authorization != null)) {
            builder.header("Authorization", authorization);
        }

        String toJsonString;
        // A null body leaves the builder's default GET method; a non-null body becomes a JSON
        // POST. A serialization failure surfaces as an unchecked RuntimeException.
        if (bodyObj != null) {
            try {
                toJsonString = mapper.writeValueAsString(bodyObj);
            } catch (JsonProcessingException e) {
                throw new RuntimeException("Invalid request body format", e);
            }

            if (toJsonString != null) {
                builder.post(RequestBody.create(JSON_MEDIA_TYPE, toJsonString));
            }
        }

        Request request = builder.build();

        Response response;
        try {
            response = ohc.newCall(request).execute();
        } catch (IOException e) {
            // Timeouts become ConnectionTimeoutException and every other I/O failure becomes
            // NetworkException, so callers can tell the two apart.
            if (isTimeout(e)) {
                throw new ConnectionTimeoutException(e);
            }
            throw new NetworkException(e);
        }

        if (!response.isSuccessful()) { // 参数错误/对象未找到/权限不足/服务器内部错误
            int code = response.code();
            // These three codes go to the listener first so it can react, then throw
            // ResultException; every other failing status throws ServerException.
            if (code == 401 || code == 418 || code == 419) { // token 错误，需要重新登录
                if (listener != null) {
                    listener.onProgress(code);
                }
                throw new ResultException(response.toString());
            } else {
                throw new ServerException(response.toString());
            }
        }

        try {
            InputStream stream = response.body().byteStream();
            // Parsed straight from the body stream into the concrete class; unknown fields are
            // ignored because of the mapper's configuration.
            T serverSdkResponse = mapper.readValue(stream, responseClass);

            if (serverSdkResponse == null) {
                throw new ServerException("`serverSdkResponse` is null");
            }

            return serverSdkResponse;
        } catch (IOException e) {
            throw new ServerException(e);
        }
    }

    /**
     * Builds {"source":{"type","dataType","auth":{...},"endpoint":{...}}}, which login and save
     * both send.
     */
    private Object buildSourceNode(int type, int dataType, String name, String password, String acode, String atoken, String extra,
                                   String inType, String inSecurity, String inHost, int inPort, String outType, String outSecurity, String outHost, int outPort) {
        ObjectNode body = mapper.createObjectNode();

        ObjectNode source = body.with("source").
                put("type", type).
                put("dataType", dataType);

        ObjectNode auth = source.with("auth").
                put("name", name);

        // A non-empty password selects password auth and ignores acode and atoken; otherwise auth
        // is "oauth2" with acode and atoken added only if they are non-empty.
        if (!TextUtils.isEmpty(password)) {
            auth.put("type", "password").
                    put("password", password);
        } else {
            auth.put("type", "oauth2");

            if (!TextUtils.isEmpty(acode)) {
                auth.put("acode", acode);
            }

            if (!TextUtils.isEmpty(atoken)) {
                auth.put("atoken", atoken);
            }
        }

        // The endpoint is written only when inType is non-null, and then the out fields are
        // written too even if they are null; the second with("endpoint") returns the node the
        // first call created.
        if (inType != null) {
            source.with("endpoint").
                    with("in").
                    put("protocol", inType).
                    put("secure", inSecurity).
                    put("host", inHost).
                    put("port", inPort);

            source.with("endpoint").
                    with("out").
                    put("protocol", outType).
                    put("secure", outSecurity).
                    put("host", outHost).
                    put("port", outPort);
        }

        return body;
    }

    private String encode(String emailAddress) {
        String encodedEmailAddress = "";

        try {
            encodedEmailAddress = URLEncoder.encode(emailAddress, "UTF-8");
        } catch (UnsupportedEncodingException e) { /* UTF-8 is always supported */ }

        return encodedEmailAddress;
    }

    private GetAccountAvatarUploadTokenResponseImpl getAccountAvatarUploadToken() throws ApiException {
        // The interface and the class are the same here, so the caller gets the concrete type with
        // its token and avatar getters.
        return request(ContextKit.INSTANCE.getString(R.string.hc_api_account_uploadtoken), AuthMode.AUTH_MODE_PRIVILEGED, null, 0,
                GetAccountAvatarUploadTokenResponseImpl.class, GetAccountAvatarUploadTokenResponseImpl.class);
    }

    private String webpAvatarUrl(String avatarId, int size) {
        // For example, id "abc" and size 100 give avatarBaseUrl + "/abc!100webp".
        return String.format("%s/%s!%swebp", avatarBaseUrl, avatarId, size);
    }

    private boolean isTimeout(Exception e) {
        // Besides SocketTimeoutException, an InterruptedIOException counts as a timeout only when
        // its message is exactly "timeout"; other interruptions are reported as network errors.
        return (e instanceof SocketTimeoutException) || (e instanceof InterruptedIOException && "timeout".equals(e.getMessage()));
    }

    private String timeNonce() {
        // Current epoch milliseconds divided by 6309.0 and printed with nine decimals; Locale.ROOT
        // keeps the decimal separator a dot on any device locale.
        return String.format(Locale.ROOT, "%.9f", new Date().getTime() / 6309.0);
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        // Replaces any earlier listener; passing null turns off notification for 401, 418 and 419
        // replies.
        this.listener = listener;
    }

    @Override
    public void setAuth(String authorization) {
        // Replaces the whole header value as given and leaves accountId unchanged, so a later
        // refreshAccessToken rebuilds the header from the stored id.
        this.authorization = authorization;
    }
}
