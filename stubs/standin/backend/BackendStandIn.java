// Stand-in for the app's own backend server (the REST API that ServerSdkImpl talks to, which is
// not available here): a small HTTP server (JDK com.sun.net.httpserver + Jackson) on 127.0.0.1
// that serves every endpoint ServerSdkImpl calls, with the real rules. Nothing is canned: each
// reply is computed from the request and the state kept here in memory (accounts, sources,
// tokens, profiles, contacts, chat conversations, uploads, logs), which is lost when it stops.
//
// Start: BackendStandIn.start() on port 18080 (the port of the app's hc_api_base_url), or
// start(0) on a free port (getPort()); stop(). Its own settings, as a real server keeps them in
// its configuration:
//   putMailDomain(domain, servers...)  the mail servers of a domain: a login checks the password
//                                      there, and endpoint lookups and domain search answer from it
//   setChatUserIds(f)                  how an e-mail address becomes the chat (SendBird) user id;
//                                      conversations are created as channels in the SendBird
//                                      stand-in (com.sendbird.android.GroupChannel)
//   publishClient(version, text, apk)  the newest client, offered to older User-Agent versions
//   putPromotion(...), setSignatureVariants(json), setShare(title, content)
// Access (header "Authorization: Dovecot <accountId>:<atoken>"): no or unknown token -> 401; an
// expired token -> 419 (expireAccessTokens() lets every token issued so far expire, as time
// would; a token refresh leaves the token it carries expired); a token refresh whose rtoken does
// not match the login source's credentials -> 418, the user must log in again. OAuth sign-in is
// a local page that sends the browser back to the app's redirect URI with a code.
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBird;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendStandIn {

    public static final int DEFAULT_PORT = 18080;

    /** One mail server of a domain: protocol imap, pop or smtp; secure none, starttls or tls. */
    public static final class MailServer {
        final String protocol;
        final String secure;
        final String host;
        final int port;

        public MailServer(String protocol, String secure, String host, int port) {
            this.protocol = protocol;
            this.secure = secure;
            this.host = host;
            this.port = port;
        }
    }

    // Paths as the app's hc_* strings name them (the api base URL is http://127.0.0.1:<port>).
    // %s stands for one path or query value.
    static final String LOGIN = "/api/login";
    static final String OAUTH_URL = "/api/oauth/url?type=%s";
    static final String ATOKEN = "/api/atoken";
    static final String RTOKEN_KEY = "rtoken";
    static final String SWITCH_LOGIN = "/api/account/login-source/%s";
    static final String PROFILE = "/api/account/profile";
    static final String SETTINGS = "/api/account/settings";
    static final String ACCOUNT_STATE = "/api/account/state?synced=%s";
    static final String COMPANY = "/api/account/company";
    static final String ACCOUNT_SYNC = "/api/account/sync";
    static final String AVATAR_UPLOAD_TOKEN = "/api/account/uploadtoken";
    static final String SOURCE_SAVE = "/api/source/save";
    static final String SOURCE_REMOVE = "/api/source/%s/remove";
    static final String SOURCE_ATOKEN = "/api/source/%s/atoken";
    static final String SOURCE_PUSH = "/api/source/push";
    static final String PUSH_UPDATE = "/api/source/push/update";
    static final String DOMAIN_SEARCH = "/api/email/domains?key=%s&nonce=%s";
    static final String SOURCE_ENDPOINTS = "/api/email/endpoints?email=%s&keys=%s";
    static final String CONTACTS_SYNC = "/api/contacts/sync";
    static final String CONTACT_REMOVE = "/api/contact/%s/remove";
    static final String CONTACTS_REMOVE = "/api/contacts/remove";
    static final String CONTACT_RENAME = "/api/contact/%s";
    static final String DEVICE_TOKEN = "/api/client/device-token";
    static final String DEVICE_TOKEN_CLEAR = "/api/client/device-token/clear";
    static final String CLIENT_VERSION = "/api/client/version";
    static final String CLIENT_PONG = "/api/client/pong";
    static final String INVITE = "/api/op/invite/%s";
    static final String INVITE_EMAILS = "/api/op/invite-emails";
    static final String PROMOTION_STATE = "/api/op/%s/state";
    static final String PROMOTION_RESULT = "/api/op/result";
    static final String SIGNATURE_SETTINGS = "/api/op/settings?synced=%s";
    static final String LOG_DIAGNOSTICS = "/api/log/diag";
    static final String LOG_MAILCORE = "/log/mailcore";
    static final String LOG_MAIL = "/m/log/mail";
    static final String CHAT_CREATE = "/api/chat/create";
    static final String CHAT_QUIT = "/api/chat/%s/quit";
    static final String CHAT_UPDATE = "/api/chat/update";
    static final String CHAT_ADD = "/api/chat/add";
    static final String CHAT_UPLOAD_INFO = "/api/chat/uploadinfo?target=%s";
    static final String AVATAR = "/avatar/%s";
    static final String DOMAIN_AVATAR = "/domain-avatar/%s";
    static final String UPLOAD = "/qiniu/upload";
    static final String OAUTH_PAGE = "/oauth/%s/authorize";
    static final String OAUTH_APPROVE = "/oauth/%s/approve";
    static final String CLIENT_APK = "/client/%s";

    // Source.Type and the login failure codes the app reads.
    private static final int TYPE_FILE = 3;
    private static final int LOGIN_AUTH_FAILED = 20001;
    private static final int LOGIN_SETTINGS = 20002;
    private static final int SAVE_AUTH_FAILED = 21001;
    private static final int SAVE_SETTINGS = 21002;
    private static final int INVALID_PARAM = 20001;
    private static final int SOURCE_NOT_FOUND = 20007;
    private static final int SOURCE_AUTH_FAILED = 21010;

    private static final Set<String> PUBLIC_DOMAINS = new HashSet<>(Arrays.asList(
            "gmail.com", "googlemail.com", "outlook.com", "hotmail.com", "live.com", "live.cn", "msn.com",
            "msn.cn", "yahoo.com", "icloud.com", "aol.com", "qq.com", "163.com", "126.com", "sina.com"));
    private static final Map<String, String> OAUTH_PROVIDERS = new HashMap<>();

    static {
        OAUTH_PROVIDERS.put("gmail.com", "google");
        OAUTH_PROVIDERS.put("googlemail.com", "google");
        for (String domain : Arrays.asList("outlook.com", "hotmail.com", "live.com", "live.cn", "msn.com", "msn.cn")) {
            OAUTH_PROVIDERS.put(domain, "outlook");
        }
    }

    private static final Pattern USER_AGENT_VERSION = Pattern.compile("^\\S+?/([0-9][0-9.]*)");
    private static final String OAUTH_REDIRECT = "http://localhost";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final ObjectMapper json = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    private final List<Route> routes = new ArrayList<>();

    // All state below is guarded by lock.
    private final Object lock = new Object();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, List<MailServer>> mailDomains = new HashMap<>();
    private final Map<String, String> companyNames = new HashMap<>();
    private final Map<String, String> oauthCodes = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, Promotion> promotions = new HashMap<>();
    private final List<String[]> logs = new ArrayList<>();
    private String signatureVariants;
    private long signatureVariantsUpdated;
    private String[] share;
    private long shareUpdated;
    private String clientVersion;
    private String clientText;
    private byte[] clientApk;
    private long lastTime;
    private Function<String, String> chatUserIds = Function.identity();

    private static final class Account {
        final String id;
        final String sbAtoken;
        String comDomain;
        String loginSrcId;
        String mainMsgSrcId;
        long updated;
        final Profile profile = new Profile();
        final Map<String, Source> sources = new LinkedHashMap<>();
        final Map<String, Integer> removedSources = new HashMap<>();
        final Map<String, String> deviceTokens = new LinkedHashMap<>();
        final Map<String, Contact> contacts = new LinkedHashMap<>();
        final Set<String> invited = new TreeSet<>();
        final Map<String, String> promotionResults = new HashMap<>();
        long lastSeen;

        Account(String id, String sbAtoken) {
            this.id = id;
            this.sbAtoken = sbAtoken;
        }

        String email() {
            Source login = sources.get(loginSrcId);
            return login == null ? null : login.name;
        }
    }

    private static final class Profile {
        String name;
        String avatarId;
        boolean sigAvatar;
        boolean sigPromo;
        String company;
        String department;
        String jobTitle;
        String phone;
        String extra;
        long updated;
    }

    private static final class Source {
        String id;
        String name;
        String description;
        int type;
        int dataType;
        boolean publicEmail;
        String authType;
        String password;
        String atoken;
        String rtoken;
        long authUpdated;
        MailServer in;
        MailServer out;
        long endpointUpdated;
        boolean pnEnabled;
        List<String> pushUids = new ArrayList<>();
        long updated;
    }

    private static final class Token {
        final String accountId;
        boolean expired;

        Token(String accountId) {
            this.accountId = accountId;
        }
    }

    private static final class Contact {
        final String email;
        String name;
        String nickname;
        int toCount;
        int fromCount;
        long toUpdated;
        long fromUpdated;
        boolean removed;
        long changed;

        Contact(String email) {
            this.email = email;
        }
    }

    private static final class Conversation {
        final String id;
        final boolean group;
        final List<String> members = new ArrayList<>();
        final Set<String> muted = new HashSet<>();
        String name;

        Conversation(String id, boolean group) {
            this.id = id;
            this.group = group;
        }
    }

    private static final class Upload {
        final String accountId;
        final String key;
        final boolean avatar;

        Upload(String accountId, String key, boolean avatar) {
            this.accountId = accountId;
            this.key = key;
            this.avatar = avatar;
        }
    }

    private static final class Promotion {
        final String variantId;
        final String settings;

        Promotion(String variantId, String settings) {
            this.variantId = variantId;
            this.settings = settings;
        }
    }

    /** A request: its path and query values (decoded), headers and body. */
    private final class Call {
        final HttpExchange exchange;
        final List<String> args;
        final byte[] body;
        private JsonNode parsed;

        Call(HttpExchange exchange, List<String> args, byte[] body) {
            this.exchange = exchange;
            this.args = args;
            this.body = body;
        }

        String arg(int i) {
            return args.get(i);
        }

        JsonNode json() throws HttpError {
            if (parsed == null) {
                try {
                    parsed = json.readTree(body);
                } catch (IOException e) {
                    throw new HttpError(400);
                }
                if (parsed == null || !parsed.isObject()) {
                    throw new HttpError(400);
                }
            }
            return parsed;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    private static final class HttpError extends Exception {
        final int status;

        HttpError(int status) {
            super("HTTP " + status);
            this.status = status;
        }
    }

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final String location;

        Reply(int status, String contentType, byte[] body, String location) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.location = location;
        }
    }

    private interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final boolean withQuery;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.withQuery = template.contains("?");
            StringBuilder regex = new StringBuilder("^");
            String[] literals = template.split("%s", -1);
            for (int i = 0; i < literals.length; i++) {
                if (i > 0) {
                    regex.append("([^/?&]*)");
                }
                regex.append(Pattern.quote(literals[i]));
            }
            this.pattern = Pattern.compile(regex.append("$").toString());
            this.handler = handler;
        }
    }

    private BackendStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        addRoutes();
    }

    /** Starts on 127.0.0.1:18080, the address the app's base URL names. */
    public static BackendStandIn start() throws IOException {
        return start(DEFAULT_PORT);
    }

    /** Starts on 127.0.0.1 at the given port; 0 picks a free one. */
    public static BackendStandIn start(int port) throws IOException {
        BackendStandIn standIn = new BackendStandIn(port);
        standIn.server.start();
        return standIn;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- the server's own settings ----

    /** The mail servers of an e-mail domain (incoming imap or pop, outgoing smtp). */
    public void putMailDomain(String domain, MailServer... servers) {
        synchronized (lock) {
            mailDomains.put(domain.toLowerCase(Locale.ROOT), new ArrayList<>(Arrays.asList(servers)));
        }
    }

    /** Maps an e-mail address to the chat (SendBird) user id the app connects with. */
    public void setChatUserIds(Function<String, String> emailToChatUserId) {
        synchronized (lock) {
            chatUserIds = emailToChatUserId;
        }
    }

    public void publishClient(String version, String text, byte[] apk) {
        synchronized (lock) {
            clientVersion = version;
            clientText = text;
            clientApk = apk;
        }
    }

    public void putPromotion(String promotionId, String variantId, String settingsJson) {
        synchronized (lock) {
            promotions.put(promotionId, new Promotion(variantId, settingsJson));
        }
    }

    public void setSignatureVariants(String variantsJson) {
        synchronized (lock) {
            signatureVariants = variantsJson;
            signatureVariantsUpdated = now();
        }
    }

    public void setShare(String title, String content) {
        synchronized (lock) {
            share = new String[]{title, content};
            shareUpdated = now();
        }
    }

    /** Every access token issued so far expires: the next privileged call with one gets 419. */
    public void expireAccessTokens() {
        synchronized (lock) {
            for (Token token : tokens.values()) {
                token.expired = true;
            }
        }
    }

    /** The logs the app uploaded so far: account id, log name, the text or the size. */
    public List<String[]> getLogs() {
        synchronized (lock) {
            return new ArrayList<>(logs);
        }
    }

    // ---- routing ----

    private void addRoutes() {
        route("POST", LOGIN, this::login);
        route("GET", OAUTH_URL, this::oauthUrl);
        route("GET", OAUTH_PAGE, this::oauthPage);
        route("GET", OAUTH_APPROVE, this::oauthApprove);
        route("POST", ATOKEN, this::refreshAtoken);
        route("GET", SWITCH_LOGIN, this::switchLogin);
        route("POST", PROFILE, this::updateProfile);
        route("POST", SETTINGS, this::updateSettings);
        route("GET", ACCOUNT_STATE, this::accountState);
        route("GET", COMPANY, this::getCompany);
        route("POST", COMPANY, this::setCompany);
        route("POST", ACCOUNT_SYNC, this::syncAccount);
        route("GET", AVATAR_UPLOAD_TOKEN, call -> uploadToken(call, true));
        route("GET", CHAT_UPLOAD_INFO, call -> uploadToken(call, false));
        route("POST", UPLOAD, this::upload);
        route("GET", AVATAR, this::file);
        route("GET", DOMAIN_AVATAR, this::file);
        route("POST", SOURCE_SAVE, this::saveSource);
        route("GET", SOURCE_REMOVE, this::removeSource);
        route("GET", SOURCE_ATOKEN, this::sourceAtoken);
        route("POST", SOURCE_PUSH, this::switchPush);
        route("POST", PUSH_UPDATE, this::updatePush);
        route("GET", DOMAIN_SEARCH, this::searchDomains);
        route("GET", SOURCE_ENDPOINTS, this::sourceEndpoints);
        route("POST", CONTACTS_SYNC, this::syncContacts);
        route("GET", CONTACT_REMOVE, call -> removeContacts(call, Collections.singletonList(call.arg(0))));
        route("POST", CONTACTS_REMOVE, call -> removeContacts(call, texts(call.json().path("emails"))));
        route("POST", CONTACT_RENAME, this::renameContact);
        route("POST", DEVICE_TOKEN, this::registerDeviceToken);
        route("POST", DEVICE_TOKEN_CLEAR, this::clearDeviceToken);
        route("GET", CLIENT_VERSION, this::clientVersion);
        route("GET", CLIENT_APK, this::clientApk);
        route("GET", CLIENT_PONG, this::pong);
        route("GET", INVITE, call -> invite(call, Collections.singletonList(call.arg(0))));
        route("POST", INVITE_EMAILS, call -> invite(call, texts(call.json().path("emails"))));
        route("GET", PROMOTION_STATE, this::promotionState);
        route("POST", PROMOTION_RESULT, this::promotionResult);
        route("GET", SIGNATURE_SETTINGS, this::signatureSettings);
        route("POST", LOG_MAILCORE, this::logText);
        route("POST", LOG_DIAGNOSTICS, this::logFile);
        route("POST", LOG_MAIL, this::logFile);
        route("POST", CHAT_CREATE, this::createConversation);
        route("GET", CHAT_QUIT, this::quitConversation);
        route("POST", CHAT_UPDATE, this::updateConversation);
        route("POST", CHAT_ADD, this::addMembers);
    }

    private void route(String method, String template, Handler handler) {
        routes.add(new Route(method, template, handler));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            URI uri = exchange.getRequestURI();
            String target = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            reply = null;
            boolean pathKnown = false;
            for (Route route : routes) {
                // Paths without a query in their template take any query (the OAuth pages).
                Matcher m = route.pattern.matcher(route.withQuery ? target : uri.getRawPath());
                if (!m.matches()) {
                    continue;
                }
                pathKnown = true;
                if (route.method.equals(exchange.getRequestMethod())) {
                    List<String> args = new ArrayList<>();
                    for (int i = 1; i <= m.groupCount(); i++) {
                        args.add(URLDecoder.decode(m.group(i), "UTF-8"));
                    }
                    reply = route.handler.handle(new Call(exchange, args, body));
                    break;
                }
            }
            if (reply == null) {
                throw new HttpError(pathKnown ? 405 : 404);
            }
        } catch (HttpError e) {
            reply = new Reply(e.status, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8), null);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
        if (reply.location != null) {
            exchange.getResponseHeaders().set("Location", reply.location);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    // ---- access ----

    /** The account the Authorization header names; 401 or 419 (unless allowExpired) otherwise. */
    private Account authorize(Call call, boolean allowExpired) throws HttpError {
        String header = call.header("Authorization");
        if (header == null || !header.startsWith("Dovecot ") || header.indexOf(':') < 0) {
            throw new HttpError(401);
        }
        String credentials = header.substring("Dovecot ".length());
        String accountId = credentials.substring(0, credentials.indexOf(':'));
        Token token = tokens.get(credentials.substring(credentials.indexOf(':') + 1));
        Account account = accounts.get(accountId);
        if (account == null || token == null || !token.accountId.equals(accountId)) {
            throw new HttpError(401);
        }
        if (token.expired && !allowExpired) {
            throw new HttpError(419);
        }
        account.lastSeen = now();
        return account;
    }

    private String issueAccessToken(Account account) {
        String token = newId(16);
        tokens.put(token, new Token(account.id));
        return token;
    }

    private String currentAccessToken(Call call) {
        String header = call.header("Authorization");
        return header.substring(header.indexOf(':') + 1);
    }

    // ---- accounts and sources ----

    /** What a login or add-source request asks for, with the endpoint to use. */
    private final class SourceRequest {
        final int type;
        final int dataType;
        final String authType;
        final String name;
        final String password;
        final String acode;
        final String atoken;
        final String rtoken;
        MailServer in;
        MailServer out;

        SourceRequest(JsonNode source) throws HttpError {
            JsonNode auth = source.path("auth");
            type = source.path("type").asInt();
            dataType = source.path("dataType").asInt();
            authType = auth.path("type").asText(null);
            name = auth.path("name").asText("").trim().toLowerCase(Locale.ROOT);
            password = auth.path("password").asText(null);
            acode = auth.path("acode").asText(null);
            atoken = auth.path("atoken").asText(null);
            rtoken = auth.path("rtoken").asText(null);
            if (name.isEmpty() || authType == null) {
                throw new HttpError(400);
            }
            JsonNode endpoint = source.path("endpoint");
            if (endpoint.isObject()) {
                in = mailServer(endpoint.path("in"));
                out = mailServer(endpoint.path("out"));
            } else {
                synchronized (lock) {
                    in = server(domainOf(name), "imap", "pop");
                    out = server(domainOf(name), "smtp");
                }
                if ((in == null || out == null) && type != TYPE_FILE && !"password".equals(authType)) {
                    // A mail provider signed in through OAuth: its servers by their usual names.
                    in = usualServer("imap", domainOf(name), 993);
                    out = usualServer("smtp", domainOf(name), 465);
                }
            }
        }

        boolean publicEmail() {
            return PUBLIC_DOMAINS.contains(domainOf(name));
        }
    }

    private static MailServer usualServer(String protocol, String domain, int port) {
        return new MailServer(protocol, "tls", protocol + "." + domain, port);
    }

    private static MailServer mailServer(JsonNode node) {
        return new MailServer(node.path("protocol").asText(), node.path("secure").asText("none"),
                node.path("host").asText(), node.path("port").asInt());
    }

    /** The first configured server of the domain with one of these protocols. Under lock. */
    private MailServer server(String domain, String... protocols) {
        List<MailServer> servers = mailDomains.get(domain);
        if (servers != null) {
            for (MailServer s : servers) {
                for (String protocol : protocols) {
                    if (s.protocol.startsWith(protocol)) {
                        return s;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Checks the source's credentials: for a mail password, by logging in to its incoming server
     * (done outside the lock); else 0 and the OAuth code or token are checked under the lock.
     */
    private int checkPassword(SourceRequest req, int authFailed, int settings, ObjectNode result) {
        if (req.type == TYPE_FILE || !"password".equals(req.authType)) {
            return 0;
        }
        if (req.in == null || req.out == null) {
            // A domain it has no settings for: the usual host names and TLS ports, for the user to correct.
            String domain = domainOf(req.name);
            result.set("sourceEndpoint", endpointJson(usualServer("imap", domain, 993), usualServer("smtp", domain, 465), 0));
            result.put("sourceServerDown", false);
            return settings;
        }
        MailLogin.Result check = MailLogin.check(req.in, req.name, req.password);
        if (check == MailLogin.Result.OK) {
            return 0;
        }
        result.set("sourceEndpoint", endpointJson(req.in, req.out, 0));
        result.put("sourceServerDown", check == MailLogin.Result.SERVER_DOWN);
        return check == MailLogin.Result.AUTH_FAILED ? authFailed : settings;
    }

    /** Fills the source's auth from the request, or returns false when the OAuth proof is wrong. */
    private boolean applyAuth(Source source, SourceRequest req) {
        if ("password".equals(req.authType)) {
            source.password = req.password;
            source.atoken = null;
            source.rtoken = null;
        } else if (req.type == TYPE_FILE && (notEmpty(req.atoken) || notEmpty(req.acode))) {
            // A storage service's own token (or the code it gave) is kept as the app hands it on.
            source.atoken = notEmpty(req.atoken) ? req.atoken : newId(16);
            source.rtoken = req.rtoken;
            source.password = null;
        } else if (notEmpty(req.acode) && req.name.equals(oauthCodes.get(req.acode))) {
            oauthCodes.remove(req.acode);
            source.atoken = newId(16);
            source.rtoken = newId(16);
            source.password = null;
        } else if (!(notEmpty(req.atoken) && req.atoken.equals(source.atoken))) {
            return false;
        }
        source.authType = req.authType;
        source.authUpdated = now();
        return true;
    }

    private Source newSource(Account account, SourceRequest req) {
        Source source = new Source();
        source.id = "src_" + newId(6);
        source.name = req.name;
        source.description = req.name;
        source.type = req.type;
        source.dataType = req.dataType;
        source.publicEmail = req.publicEmail();
        source.updated = now();
        account.sources.put(source.id, source);
        return source;
    }

    private void applyEndpoint(Source source, SourceRequest req) {
        if (req.in != null && req.out != null && !(same(req.in, source.in) && same(req.out, source.out))) {
            source.in = req.in;
            source.out = req.out;
            source.endpointUpdated = now();
        }
    }

    private static boolean same(MailServer a, MailServer b) {
        return b != null && a.protocol.equals(b.protocol) && a.secure.equals(b.secure) && a.host.equals(b.host)
                && a.port == b.port;
    }

    private Source sourceNamed(Account account, String email, boolean file, int dataType) {
        for (Source source : account.sources.values()) {
            if (source.name.equals(email) && (source.type == TYPE_FILE) == file && (!file || source.dataType == dataType)) {
                return source;
            }
        }
        return null;
    }

    private Account accountOfLoginEmail(String email) {
        for (Account account : accounts.values()) {
            if (email.equals(account.email())) {
                return account;
            }
        }
        return null;
    }

    private Reply login(Call call) throws Exception {
        SourceRequest req = new SourceRequest(call.json().path("source"));
        ObjectNode result = json.createObjectNode();
        result.put("isPublicEmail", req.publicEmail());
        int failure = checkPassword(req, LOGIN_AUTH_FAILED, LOGIN_SETTINGS, result);
        if (failure != 0) {
            return reply(failure, result);
        }
        synchronized (lock) {
            Account account = accountOfLoginEmail(req.name);
            boolean firstLogin = account == null;
            Source source;
            if (firstLogin) {
                account = new Account("acc_" + newId(6), newId(16));
                source = newSource(account, req);
                account.loginSrcId = source.id;
                account.mainMsgSrcId = source.id;
                account.comDomain = req.publicEmail() ? null : domainOf(req.name);
                account.profile.name = req.name.substring(0, req.name.indexOf('@') < 0 ? req.name.length() : req.name.indexOf('@'));
                account.profile.updated = now();
            } else {
                source = account.sources.get(account.loginSrcId);
            }
            if (!applyAuth(source, req)) {
                return reply(LOGIN_AUTH_FAILED, result);
            }
            if (firstLogin) {
                accounts.put(account.id, account);
            }
            applyEndpoint(source, req);
            account.updated = now();
            SendBird.registerUserForStandIn(chatUserIds.apply(req.name), account.profile.name, account.sbAtoken);
            ObjectNode accountJson = accountJson(account);
            accountJson.put("atoken", issueAccessToken(account));
            accountJson.put("firstLogin", firstLogin);
            result.set("account", accountJson);
            result.put("sourceServerDown", false);
            return ok(result);
        }
    }

    private Reply saveSource(Call call) throws Exception {
        synchronized (lock) {
            authorize(call, false);
        }
        SourceRequest req = new SourceRequest(standin.cloud.CloudTokenExchange.withTokens(call.json().path("source")));
        ObjectNode result = json.createObjectNode();
        result.put("isPublicEmail", req.publicEmail());
        int failure = checkPassword(req, SAVE_AUTH_FAILED, SAVE_SETTINGS, result);
        if (failure != 0) {
            return reply(failure, result);
        }
        synchronized (lock) {
            Account account = authorize(call, false);
            boolean file = req.type == TYPE_FILE;
            Source source = sourceNamed(account, req.name, file, req.dataType);
            boolean added = source == null;
            if (added) {
                source = newSource(account, req);
            }
            if (!applyAuth(source, req)) {
                if (added) {
                    account.sources.remove(source.id);
                }
                return reply(SAVE_AUTH_FAILED, result);
            }
            applyEndpoint(source, req);
            source.updated = now();
            account.removedSources.remove(source.id);
            account.updated = now();
            result.set(file ? "fileSource" : "source", sourceJson(source));
            result.put("accountUpdated", account.updated);
            result.put("comDomain", account.comDomain);
            result.put("sourceServerDown", false);
            return ok(result);
        }
    }

    private Reply removeSource(Call call) throws HttpError {
        synchronized (lock) {
            Account account = authorize(call, false);
            Source source = account.sources.remove(call.arg(0));
            if (source == null) {
                return reply(SOURCE_NOT_FOUND, null);
            }
            account.removedSources.put(source.id, source.type);
            boolean wasLogin = source.id.equals(account.loginSrcId);
            if (wasLogin || source.id.equals(account.mainMsgSrcId)) {
                Source next = null;
                for (Source s : account.sources.values()) {
                    if (s.type != TYPE_FILE) {
                        next = s;
                        break;
                    }
                }
                String nextId = next == null ? null : next.id;
                if (wasLogin) {
                    account.loginSrcId = nextId;
                    account.comDomain = next == null || next.publicEmail ? null : domainOf(next.name);
                }
                if (source.id.equals(account.mainMsgSrcId)) {
                    account.mainMsgSrcId = nextId;
                }
            }
            account.updated = now();
            ObjectNode result = json.createObjectNode();
            result.put("isLoginSrc", wasLogin);
            result.put("comDomain", account.comDomain);
            result.put("accountUpdated", account.updated);
            return ok(result);
        }
    }

    private Reply switchLogin(Call call) throws HttpError {
        synchronized (lock) {
            Account account = authorize(call, false);
            Source source = account.sources.get(call.arg(0));
            if (source == null || source.type == TYPE_FILE) {
                return reply(SOURCE_NOT_FOUND, null);
            }
            account.loginSrcId = source.id;
            account.comDomain = source.publicEmail ? null : domainOf(source.name);
            account.updated = now();
            ObjectNode result = json.createObjectNode();
            result.put("loginSrcId", source.id);
            result.put("accountUpdated", account.updated);
            return ok(result);
        }
    }

    private Reply sourceAtoken(Call call) throws HttpError {
        synchronized (lock) {
            Account account = authorize(call, false);
            Source source = account.sources.get(call.arg(0));
            if (source == null) {
                return reply(SOURCE_NOT_FOUND, null);
            }
            if ("password".equals(source.authType)) {
                return reply(SOURCE_AUTH_FAILED, null);
            }
            // a storage's token comes from the storage, for the refresh token it gave
            String atoken = source.type == TYPE_FILE ? standin.cloud.CloudTokenExchange.refresh(source.dataType, source.rtoken) : newId(16);
            if (atoken == null) {
                return reply(SOURCE_AUTH_FAILED, null);
            }
            source.atoken = atoken;
            source.authUpdated = now();
            ObjectNode result = json.createObjectNode();
            result.put("atoken", source.atoken);
            return ok(result);
        }
    }

    /** The app sends accountId + ":" + md5(name + ":" + password or source atoken) of the login source. */
    private Reply refreshAtoken(Call call) throws HttpError {
        String rtoken = call.json().path(RTOKEN_KEY).asText("");
        synchronized (lock) {
            Account account = authorize(call, true);
            Source login = account.sources.get(account.loginSrcId);
            String secret = login == null ? null : "password".equals(login.authType) ? login.password : login.atoken;
            if (secret == null || !rtoken.equals(account.id + ":" + md5(login.name + ":" + secret))) {
                throw new HttpError(418);
            }
            tokens.get(currentAccessToken(call)).expired = true;
            ObjectNode result = json.createObjectNode();
            result.put("atoken", issueAccessToken(account));
            return ok(result);
        }
    }

    private Reply updateProfile(Call call) throws HttpError {
        JsonNode p = call.json().path("profile");
        synchronized (lock) {
            Account account = authorize(call, false);
            Profile profile = account.profile;
            profile.name = p.path("name").asText(profile.name);
            profile.company = p.path("company").asText(profile.company);
            profile.department = p.path("department").asText(profile.department);
            profile.jobTitle = p.path("jobTitle").asText(profile.jobTitle);
            profile.phone = p.path("phone").asText(profile.phone);
            profile.extra = p.path("extra").asText(profile.extra);
            profile.updated = now();
            account.updated = profile.updated;
            ObjectNode result = json.createObjectNode();
            result.put("profileUpdated", profile.updated);
            result.put("accountUpdated", account.updated);
            return ok(result);
        }
    }

    private Reply updateSettings(Call call) throws HttpError {
        JsonNode body = call.json();
        synchronized (lock) {
            Account account = authorize(call, false);
            account.profile.sigAvatar = body.path("showsAvatar").asBoolean(account.profile.sigAvatar);
            account.profile.sigPromo = body.path("showsPromo").asBoolean(account.profile.sigPromo);
            account.profile.updated = now();
            account.updated = account.profile.updated;
            return ok(null);
        }
    }

    private Reply accountState(Call call) throws HttpError {
        synchronized (lock) {
            Account account = authorize(call, false);
            ObjectNode result = json.createObjectNode();
            result.put("stale", account.updated > parseLong(call.arg(0)));
            return ok(result);
        }
    }

    private Reply getCompany(Call call) throws HttpError {
        synchronized (lock) {
            Account account = authorize(call, false);
            ObjectNode result = json.createObjectNode();
            result.put("name", account.comDomain == null ? null : companyNames.get(account.comDomain));
            result.put("domain", account.comDomain);
            return ok(result);
        }
    }

    /** The company name belongs to the account's company domain and is shared by its accounts. */
    private Reply setCompany(Call call) throws HttpError {
        String name = call.json().path("name").asText("").trim();
        synchronized (lock) {
            Account account = authorize(call, false);
            if (account.comDomain == null || name.isEmpty()) {
                return reply(INVALID_PARAM, null);
            }
            companyNames.put(account.comDomain, name);
            for (Account a : accounts.values()) {
                if (account.comDomain.equals(a.comDomain)) {
                    a.profile.company = name;
                    a.profile.updated = now();
                    a.updated = a.profile.updated;
                }
            }
            return ok(null);
        }
    }

    /** Tells the app what changed since the dates it sends for its profile, config and sources. */
    private Reply syncAccount(Call call) throws HttpError {
        JsonNode known = call.json().path("account");
        synchronized (lock) {
            Account account = authorize(call, false);
            long synced = now();
            ObjectNode info = json.createObjectNode();
            if (account.comDomain != null && !account.comDomain.equals(known.path("comDomain").asText(null))) {
                info.put("comDomain", account.comDomain);
            }
            if (account.profile.updated > known.path("profile").asLong(-1)) {
                info.set("profile", profileJson(account.profile));
            }
            if (share != null && shareUpdated > known.path("cfg").path("share").asLong(-1)) {
                ObjectNode s = info.putObject("cfg").putObject("share");
                s.put("title", share[0]);
                s.put("content", share[1]);
                s.put("updated", shareUpdated);
            }
            Map<String, JsonNode> knownSources = new HashMap<>();
            for (JsonNode s : known.path("sources")) {
                knownSources.put(s.path("id").asText(), s);
            }
            ObjectNode sources = info.putObject("sources");
            ObjectNode fileSources = info.putObject("fileSources");
            for (ObjectNode diff : Arrays.asList(sources, fileSources)) {
                diff.putArray("added");
                diff.putArray("updated");
                diff.putArray("removed");
            }
            for (Source source : account.sources.values()) {
                ObjectNode diff = source.type == TYPE_FILE ? fileSources : sources;
                JsonNode k = knownSources.get(source.id);
                if (k == null) {
                    ((ArrayNode) diff.get("added")).add(sourceJson(source));
                } else if (source.authUpdated > k.path("auth").asLong(-1)
                        || source.endpointUpdated > k.path("endpoint").asLong(-1)
                        || source.pnEnabled != k.path("pnEnabled").asBoolean()) {
                    ((ArrayNode) diff.get("updated")).add(sourceJson(source));
                }
            }
            for (String id : knownSources.keySet()) {
                if (!account.sources.containsKey(id)) {
                    Integer type = account.removedSources.get(id);
                    ObjectNode diff = type != null && type == TYPE_FILE ? fileSources : sources;
                    ((ArrayNode) diff.get("removed")).add(id);
                }
            }
            ObjectNode result = json.createObjectNode();
            result.put("synced", synced);
            result.set("account", info);
            return ok(result);
        }
    }

    // ---- push ----

    private Reply switchPush(Call call) throws HttpError {
        JsonNode body = call.json();
        synchronized (lock) {
            Account account = authorize(call, false);
            Source source = account.sources.get(body.path("srcId").asText());
            if (source == null) {
                return reply(SOURCE_NOT_FOUND, null);
            }
            source.pnEnabled = body.path("on").asBoolean();
            if (source.pnEnabled) {
                source.pushUids = texts(body.path("updates").path("uids"));
            }
            source.updated = now();
            account.updated = source.updated;
            ObjectNode result = json.createObjectNode();
            result.put("updated", source.updated);
            return ok(result);
        }
    }

    private Reply updatePush(Call call) throws HttpError {
        JsonNode updates = call.json().path("updates");
        synchronized (lock) {
            Account account = authorize(call, false);
            for (JsonNode update : updates) {
                Source source = account.sources.get(update.path("srcId").asText());
                if (source != null) {
                    source.pushUids = texts(update.path("uids"));
                }
            }
            ObjectNode result = json.createObjectNode();
            result.put("needsDeviceToken", account.deviceTokens.isEmpty());
            return ok(result);
        }
    }

    private Reply registerDeviceToken(Call call) throws HttpError {
        JsonNode body = call.json();
        String token = body.path("token").asText("");
        synchronized (lock) {
            Account account = authorize(call, false);
            if (token.isEmpty()) {
                return reply(INVALID_PARAM, null);
            }
            account.deviceTokens.put(token, body.path("pushSdk").asText("fcm"));
            return ok(null);
        }
    }

    private Reply clearDeviceToken(Call call) throws HttpError {
        String token = call.json().path("token").asText("");
        synchronized (lock) {
            Account account = authorize(call, false);
            account.deviceTokens.remove(token);
            return ok(null);
        }
    }

    // ---- e-mail domains ----

    private Reply searchDomains(Call call) {
        String key = call.arg(0).toLowerCase(Locale.ROOT);
        key = key.substring(key.indexOf('@') + 1);
        TreeSet<String> domains = new TreeSet<>();
        synchronized (lock) {
            for (String domain : mailDomains.keySet()) {
                if (domain.startsWith(key)) {
                    domains.add(domain);
                }
            }
        }
        for (String domain : PUBLIC_DOMAINS) {
            if (domain.startsWith(key)) {
                domains.add(domain);
            }
        }
        ObjectNode result = json.createObjectNode();
        ArrayNode list = result.putArray("domains");
        for (String domain : domains) {
            list.add(domain);
        }
        return ok(result);
    }

    private Reply sourceEndpoints(Call call) {
        List<String> keys = Arrays.asList(call.arg(1).split("-"));
        ObjectNode result = json.createObjectNode();
        ArrayNode list = result.putArray("sourceEndpoints");
        synchronized (lock) {
            List<MailServer> servers = mailDomains.get(domainOf(call.arg(0)));
            if (servers != null) {
                for (MailServer server : servers) {
                    if (keys.contains(server.protocol) || keys.contains(server.protocol.replaceAll("s$", ""))) {
                        list.add(serverJson(server));
                    }
                }
            }
        }
        return ok(result);
    }

    // ---- OAuth ----

    private Reply oauthUrl(Call call) throws UnsupportedEncodingException {
        String email = call.arg(0).trim().toLowerCase(Locale.ROOT);
        String provider = OAUTH_PROVIDERS.get(domainOf(email));
        ObjectNode result = json.createObjectNode();
        if (provider != null) {
            result.put("authUrl", baseUrl(call) + String.format(OAUTH_PAGE, provider)
                    + "?redirect_uri=" + URLEncoder.encode(OAUTH_REDIRECT, "UTF-8")
                    + "&login_hint=" + URLEncoder.encode(email, "UTF-8"));
        }
        return ok(result);
    }

    private Reply oauthPage(Call call) {
        String query = call.exchange.getRequestURI().getRawQuery();
        String html = "<html><body><h1>Sign in (" + call.arg(0) + ")</h1>"
                + "<p><a href=\"" + String.format(OAUTH_APPROVE, call.arg(0)) + "?" + (query == null ? "" : query)
                + "\">Allow access</a></p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
    }

    private Reply oauthApprove(Call call) throws HttpError {
        Map<String, String> query = query(call);
        String redirect = query.get("redirect_uri");
        String email = query.get("login_hint");
        if (redirect == null || email == null) {
            throw new HttpError(400);
        }
        String code = newId(12);
        synchronized (lock) {
            oauthCodes.put(code, email.toLowerCase(Locale.ROOT));
        }
        String location = redirect + (redirect.contains("?") ? "&" : "/?") + "code=" + code;
        return new Reply(302, "text/plain", new byte[0], location);
    }

    // ---- uploads, avatars, files ----

    private Reply uploadToken(Call call, boolean avatar) throws HttpError {
        synchronized (lock) {
            Account account = authorize(call, false);
            String key = (avatar ? "av_" : "file_") + newId(8);
            String token = newId(16);
            uploads.put(token, new Upload(account.id, key, avatar));
            ObjectNode result = json.createObjectNode();
            result.put(avatar ? "avatarId" : "fileId", key);
            result.put("qnUploadToken", token);
            if (avatar && account.profile.avatarId == null) {
                // The first avatar goes into the mail signature too; the app is told so.
                result.put("sigAvatar", true);
            }
            return ok(result);
        }
    }

    /** The object-storage upload: form fields token, key and file. */
    private Reply upload(Call call) throws HttpError {
        Map<String, Multipart.Part> parts = Multipart.parse(call.header("Content-Type"), call.body);
        if (parts == null || !parts.containsKey("token") || !parts.containsKey("key") || !parts.containsKey("file")) {
            throw new HttpError(400);
        }
        synchronized (lock) {
            Upload upload = uploads.get(parts.get("token").text());
            if (upload == null || !upload.key.equals(parts.get("key").text())) {
                throw new HttpError(401);
            }
            uploads.remove(parts.get("token").text());
            files.put(upload.key, parts.get("file").content);
            Account account = accounts.get(upload.accountId);
            if (upload.avatar && account != null) {
                if (account.profile.avatarId == null) {
                    account.profile.sigAvatar = true;
                }
                account.profile.avatarId = upload.key;
                account.profile.updated = now();
                account.updated = account.profile.updated;
            }
            ObjectNode result = json.createObjectNode();
            result.put("key", upload.key);
            // The hash here is the MD5 hex of the uploaded bytes. The object storage service that
            // this upload imitates answers with its own etag of the file, which is not an MD5.
            result.put("hash", md5(parts.get("file").content));
            return new Reply(200, "application/json", result.toString().getBytes(StandardCharsets.UTF_8), null);
        }
    }

    /** An avatar or file by id, "<id>!<size>" with an optional "webp" suffix as the app asks. */
    private Reply file(Call call) throws HttpError {
        String id = call.arg(0);
        if (id.indexOf('!') >= 0) {
            id = id.substring(0, id.indexOf('!'));
        }
        byte[] content;
        synchronized (lock) {
            content = files.get(id);
        }
        if (content == null) {
            throw new HttpError(404);
        }
        return new Reply(200, "image/png", content, null);
    }

    // ---- contacts ----

    /**
     * Takes the app's contact changes (mail counts and dates, a local rename) and answers with
     * every contact changed after the sync date the app sends (all of them for 0).
     */
    private Reply syncContacts(Call call) throws HttpError {
        JsonNode body = call.json();
        synchronized (lock) {
            Account account = authorize(call, false);
            long since = body.path("synced").asLong(0);
            long now = now();
            for (JsonNode delta : body.path("contacts")) {
                String email = delta.path("email").asText("").trim().toLowerCase(Locale.ROOT);
                if (email.isEmpty()) {
                    continue;
                }
                Contact contact = account.contacts.get(email);
                if (contact == null) {
                    contact = new Contact(email);
                    account.contacts.put(email, contact);
                }
                contact.name = delta.path("name").asText(contact.name);
                contact.toCount = Math.max(contact.toCount, delta.path("toCount").asInt());
                contact.fromCount = Math.max(contact.fromCount, delta.path("fromCount").asInt());
                contact.toUpdated = Math.max(contact.toUpdated, delta.path("toUpdated").asLong());
                contact.fromUpdated = Math.max(contact.fromUpdated, delta.path("fromUpdated").asLong());
                contact.changed = now;
            }
            ObjectNode result = json.createObjectNode();
            result.put("synced", now);
            ArrayNode list = result.putArray("contacts");
            for (Contact contact : account.contacts.values()) {
                if (contact.changed > since) {
                    list.add(contactJson(contact));
                }
            }
            return ok(result);
        }
    }

    private Reply removeContacts(Call call, List<String> emails) throws HttpError {
        synchronized (lock) {
            Account account = authorize(call, false);
            for (String e : emails) {
                String email = e.trim().toLowerCase(Locale.ROOT);
                Contact contact = account.contacts.get(email);
                if (contact == null) {
                    contact = new Contact(email);
                    account.contacts.put(email, contact);
                }
                contact.removed = true;
                contact.changed = now();
            }
            return ok(null);
        }
    }

    private Reply renameContact(Call call) throws HttpError {
        String nickname = call.json().path("nickname").asText(null);
        String email = call.arg(0).trim().toLowerCase(Locale.ROOT);
        synchronized (lock) {
            Account account = authorize(call, false);
            Contact contact = account.contacts.get(email);
            if (contact == null) {
                contact = new Contact(email);
                account.contacts.put(email, contact);
            }
            contact.nickname = nickname;
            contact.changed = now();
            return ok(null);
        }
    }

    /** Invitations go to addresses that have no account here yet. */
    private Reply invite(Call call, List<String> emails) throws HttpError {
        synchronized (lock) {
            Account account = authorize(call, false);
            for (String e : emails) {
                String email = e.trim().toLowerCase(Locale.ROOT);
                if (!email.isEmpty() && userAccount(email) == null) {
                    account.invited.add(email);
                }
            }
            return ok(null);
        }
    }

    /** The account that has this address as a mail source, or null. Under lock. */
    private Account userAccount(String email) {
        for (Account account : accounts.values()) {
            for (Source source : account.sources.values()) {
                if (source.type != TYPE_FILE && source.name.equals(email)) {
                    return account;
                }
            }
        }
        return null;
    }

    // ---- client, promotions, logs ----

    /** Offers the published client when it is newer than the version in the User-Agent. */
    private Reply clientVersion(Call call) throws HttpError {
        synchronized (lock) {
            authorize(call, false);
            String agent = call.header("User-Agent");
            Matcher m = USER_AGENT_VERSION.matcher(agent == null ? "" : agent);
            ObjectNode result = null;
            if (clientVersion != null && m.find() && compareVersions(clientVersion, m.group(1)) > 0) {
                result = json.createObjectNode();
                result.put("version", clientVersion);
                result.put("text", clientText);
                result.put("link", baseUrl(call) + String.format(CLIENT_APK, "yoc-" + clientVersion + ".apk"));
                result.put("md5", md5(clientApk));
            }
            return ok(result);
        }
    }

    private Reply clientApk(Call call) throws HttpError {
        synchronized (lock) {
            if (clientApk == null || !call.arg(0).equals("yoc-" + clientVersion + ".apk")) {
                throw new HttpError(404);
            }
            return new Reply(200, "application/vnd.android.package-archive", clientApk, null);
        }
    }

    private Reply pong(Call call) throws HttpError {
        synchronized (lock) {
            authorize(call, false);
            return ok(null);
        }
    }

    /** A promotion is on for an account until the account has saved its result. */
    private Reply promotionState(Call call) throws HttpError {
        synchronized (lock) {
            Account account = authorize(call, false);
            Promotion promotion = promotions.get(call.arg(0));
            ObjectNode result = json.createObjectNode();
            result.put("enabled", promotion != null && !account.promotionResults.containsKey(call.arg(0)));
            if (promotion != null) {
                result.put("variantId", promotion.variantId);
                result.put("settings", promotion.settings);
            }
            return ok(result);
        }
    }

    private Reply promotionResult(Call call) throws HttpError {
        JsonNode body = call.json();
        synchronized (lock) {
            Account account = authorize(call, false);
            String id = body.path("promotionId").asText("");
            Promotion promotion = promotions.get(id);
            if (promotion == null || !promotion.variantId.equals(body.path("variantId").asText())) {
                return reply(INVALID_PARAM, null);
            }
            account.promotionResults.put(id, body.path("result").asText());
            return ok(null);
        }
    }

    private Reply signatureSettings(Call call) throws HttpError {
        synchronized (lock) {
            authorize(call, false);
            boolean stale = signatureVariants != null && signatureVariantsUpdated > parseLong(call.arg(0));
            ObjectNode result = json.createObjectNode();
            result.put("stale", stale);
            result.put("synced", now());
            if (stale) {
                result.put("variants", signatureVariants);
            }
            return ok(result);
        }
    }

    private Reply logText(Call call) throws HttpError {
        JsonNode body = call.json();
        synchronized (lock) {
            Account account = authorize(call, false);
            logs.add(new String[]{account.id, "mailcore-" + body.path("type").asInt(), body.path("logs").asText("")});
            return ok(null);
        }
    }

    private Reply logFile(Call call) throws HttpError {
        Map<String, Multipart.Part> parts = Multipart.parse(call.header("Content-Type"), call.body);
        synchronized (lock) {
            Account account = authorize(call, false);
            if (parts == null || !parts.containsKey("log")) {
                return reply(INVALID_PARAM, null);
            }
            Multipart.Part log = parts.get("log");
            logs.add(new String[]{account.id, log.fileName, log.content.length + " bytes"});
            return ok(null);
        }
    }

    // ---- chat conversations ----

    /**
     * Creates a conversation of the caller and the given members, as a channel in the chat
     * service. A one-to-one conversation that both still belong to is reused.
     */
    private Reply createConversation(Call call) throws HttpError {
        List<String> members = texts(call.json().path("members"));
        synchronized (lock) {
            Account account = authorize(call, false);
            String own = account.email();
            Set<String> all = new TreeSet<>();
            all.add(own);
            for (String member : members) {
                all.add(member.trim().toLowerCase(Locale.ROOT));
            }
            all.remove("");
            if (members.isEmpty() || all.size() < 2) {
                return reply(INVALID_PARAM, null);
            }
            Conversation conversation = null;
            if (members.size() == 1) {
                for (Conversation c : conversations.values()) {
                    if (!c.group && new TreeSet<>(c.members).equals(all)) {
                        conversation = c;
                    }
                }
            }
            if (conversation == null) {
                conversation = new Conversation("chat_" + newId(8), members.size() != 1);
                conversation.members.addAll(all);
                conversations.put(conversation.id, conversation);
                GroupChannel.createChannelForStandIn(conversation.id, "", chatIds(conversation.members));
            }
            ObjectNode result = json.createObjectNode();
            result.put("conversationId", conversation.id);
            return ok(result);
        }
    }

    private Reply quitConversation(Call call) throws HttpError {
        synchronized (lock) {
            Account account = authorize(call, false);
            Conversation conversation = conversations.get(call.arg(0));
            if (conversation == null || !conversation.members.remove(account.email())) {
                return reply(INVALID_PARAM, null);
            }
            GroupChannel.leaveForStandIn(conversation.id, chatUserIds.apply(account.email()));
            ObjectNode result = json.createObjectNode();
            result.put("conversationId", conversation.id);
            return ok(result);
        }
    }

    private Reply updateConversation(Call call) throws HttpError {
        JsonNode body = call.json();
        synchronized (lock) {
            Account account = authorize(call, false);
            Conversation conversation = conversations.get(body.path("conversationId").asText());
            if (conversation == null || !conversation.members.contains(account.email())) {
                return reply(INVALID_PARAM, null);
            }
            if (body.hasNonNull("name")) {
                conversation.name = body.get("name").asText();
                GroupChannel.renameForStandIn(conversation.id, conversation.name);
            }
            if (body.hasNonNull("muted")) {
                if (body.get("muted").asBoolean()) {
                    conversation.muted.add(account.email());
                } else {
                    conversation.muted.remove(account.email());
                }
            }
            return ok(null);
        }
    }

    private Reply addMembers(Call call) throws HttpError {
        JsonNode body = call.json();
        synchronized (lock) {
            Account account = authorize(call, false);
            Conversation conversation = conversations.get(body.path("conversationId").asText());
            if (conversation == null || !conversation.group || !conversation.members.contains(account.email())) {
                return reply(INVALID_PARAM, null);
            }
            List<String> added = new ArrayList<>();
            for (String member : texts(body.path("members"))) {
                String email = member.trim().toLowerCase(Locale.ROOT);
                if (!email.isEmpty() && !conversation.members.contains(email)) {
                    conversation.members.add(email);
                    added.add(email);
                }
            }
            GroupChannel.inviteForStandIn(conversation.id, chatIds(added));
            return ok(null);
        }
    }

    private List<String> chatIds(List<String> emails) {
        List<String> ids = new ArrayList<>();
        for (String email : emails) {
            ids.add(chatUserIds.apply(email));
        }
        return ids;
    }

    // ---- JSON ----

    private Reply ok(ObjectNode result) {
        return reply(0, result);
    }

    private Reply reply(int code, ObjectNode result) {
        ObjectNode body = json.createObjectNode();
        body.put("code", code);
        if (result != null) {
            body.set("result", result);
        }
        return new Reply(200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    private ObjectNode accountJson(Account account) {
        ObjectNode node = json.createObjectNode();
        node.put("id", account.id);
        node.put("sbAtoken", account.sbAtoken);
        node.put("updated", account.updated);
        node.put("comDomain", account.comDomain);
        node.put("loginSrcId", account.loginSrcId);
        node.put("mainMsgSrcId", account.mainMsgSrcId);
        node.set("profile", profileJson(account.profile));
        ArrayNode sources = node.putArray("sources");
        ArrayNode fileSources = node.putArray("fileSources");
        for (Source source : account.sources.values()) {
            (source.type == TYPE_FILE ? fileSources : sources).add(sourceJson(source));
        }
        return node;
    }

    private ObjectNode profileJson(Profile profile) {
        ObjectNode node = json.createObjectNode();
        node.put("name", profile.name);
        node.put("avatarId", profile.avatarId);
        node.put("sigAvatar", profile.sigAvatar);
        node.put("sigPromo", profile.sigPromo);
        node.put("company", profile.company);
        node.put("department", profile.department);
        node.put("jobTitle", profile.jobTitle);
        node.put("phone", profile.phone);
        node.put("extra", profile.extra);
        node.put("updated", profile.updated);
        return node;
    }

    private ObjectNode sourceJson(Source source) {
        ObjectNode node = json.createObjectNode();
        node.put("id", source.id);
        node.put("name", source.name);
        node.put("description", source.description);
        node.put("type", source.type);
        node.put("dataType", source.dataType);
        node.putObject("extra").put("isPublicEmail", source.publicEmail);
        ObjectNode auth = node.putObject("auth");
        auth.put("type", source.authType);
        auth.put("name", source.name);
        auth.put("password", source.password);
        auth.put("atoken", source.atoken);
        auth.put("rtoken", source.rtoken);
        auth.put("updated", source.authUpdated);
        if (source.in != null) {
            node.set("endpoint", endpointJson(source.in, source.out, source.endpointUpdated));
        }
        node.put("pnEnabled", source.pnEnabled);
        node.put("updated", source.updated);
        return node;
    }

    private ObjectNode endpointJson(MailServer in, MailServer out, long updated) {
        ObjectNode node = json.createObjectNode();
        node.set("in", serverJson(in));
        node.set("out", serverJson(out));
        node.put("mutesHostChange", false);
        node.put("updated", updated);
        return node;
    }

    private ObjectNode serverJson(MailServer server) {
        ObjectNode node = json.createObjectNode();
        node.put("protocol", server.protocol);
        node.put("secure", server.secure);
        node.put("host", server.host);
        node.put("port", server.port);
        if (server.protocol.startsWith("imap")) {
            ArrayNode tags = node.putArray("tags");
            String[][] names = {{"inbox", "INBOX"}, {"sent", "Sent"}, {"trash", "Trash"}};
            for (String[] name : names) {
                tags.addObject().put("cname", name[0]).put("name", name[1]);
            }
        }
        return node;
    }

    /** A contact as the app's ContactDelta reads it, with its "removed" flag. */
    private ObjectNode contactJson(Contact contact) {
        ObjectNode node = json.createObjectNode();
        node.put("email", contact.email);
        node.put("name", contact.name);
        node.put("nickname", contact.nickname);
        Account user = userAccount(contact.email);
        node.put("isUser", user != null);
        if (user != null) {
            node.put("avatarId", user.profile.avatarId);
            node.put("company", user.profile.company);
            node.put("department", user.profile.department);
            node.put("jobTitle", user.profile.jobTitle);
            node.put("phone", user.profile.phone);
        }
        node.put("toCount", contact.toCount);
        node.put("toUpdated", contact.toUpdated);
        node.put("fromCount", contact.fromCount);
        node.put("fromUpdated", contact.fromUpdated);
        node.put("weight", 2L * contact.toCount + contact.fromCount);
        node.put("removed", contact.removed);
        return node;
    }

    // ---- small helpers ----

    private static List<String> texts(JsonNode array) {
        List<String> list = new ArrayList<>();
        for (Iterator<JsonNode> it = array.elements(); it.hasNext(); ) {
            list.add(it.next().asText());
        }
        return list;
    }

    private static String domainOf(String email) {
        return email.substring(email.indexOf('@') + 1).toLowerCase(Locale.ROOT);
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    private static long parseLong(String s) throws HttpError {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new HttpError(400);
        }
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static Map<String, String> query(Call call) {
        Map<String, String> values = new HashMap<>();
        String raw = call.exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return values;
    }

    private String baseUrl(Call call) {
        String host = call.header("Host");
        return "http://" + (host == null ? "127.0.0.1:" + getPort() : host);
    }

    private String newId(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    /** Wall-clock milliseconds, never the same twice. */
    private long now() {
        synchronized (lock) {
            long t = System.currentTimeMillis();
            lastTime = t <= lastTime ? lastTime + 1 : t;
            return lastTime;
        }
    }

    private static String md5(String value) {
        return md5(value.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] value) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(value));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }
}
