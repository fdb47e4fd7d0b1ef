// Stand-in for the Google Drive REST API v3 and the Dropbox HTTP API v2 (the endpoints the app's
// cloud storage clients call), for both providers' OAuth sign-in pages, and for their token
// endpoints, where the backend exchanges an authorization code and refreshes an access token.
// It serves one local folder as the signed-in user's drive, on 127.0.0.1, with JDK
// com.sun.net.httpserver and Jackson. Access tokens are issued by the token endpoints and checked
// on every call (401 when unknown or expired); expireAccessTokens() lets a run expire them, and
// withdrawAccess() also refuses the refresh tokens.
// The app reaches it through the cloud host settings (system properties yoc.cloud.*), which
// pointAppAtThis() sets to this server.
//
// Google:  GET  /o/oauth2/v2/auth?redirect_uri=..&state=..   sign-in page: redirects with ?code=
//          POST /oauth2/v4/token   (grant_type=authorization_code&code= | refresh_token&refresh_token=)
//          GET  /oauth2/v3/tokeninfo?access_token=   (400 when the token is not valid)
//          GET  /drive/v3/files?q=..&orderBy=..      q: '<id>' in parents, name contains '<text>',
//                                                    name = '<text>', trashed = false (joined by and)
//          GET  /drive/v3/files/<id>?alt=media
//          POST /upload/drive/v3/files?uploadType=multipart   (multipart/related: JSON metadata, content)
// Dropbox: GET  /oauth2/authorize?redirect_uri=..&state=..   sign-in page: redirects with ?code=
//          POST /oauth2/token      (same grants as Google's)
//          POST /2/users/get_current_account, /2/files/list_folder {path}, /2/files/search_v2 {query}
//          POST /2/files/download, /2/files/upload   (argument in the Dropbox-API-Arg header)
// File ids (Google) are the base64url form of the path below the folder; "root" is the folder.
package standin.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class CloudApiStandIn implements Closeable {
    public static final String GOOGLE = "google";
    public static final String DROPBOX = "dropbox";
    private static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    private static final long LIFETIME_SECONDS = 3600;

    private final Path root;
    private final String email;
    private final ObjectMapper json = new ObjectMapper();
    private final HttpServer server;
    /** access token -> provider; a token missing here is expired or unknown */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    /** refresh token -> provider */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    /** authorization code -> provider, each usable once */
    private final Map<String, String> codes = new ConcurrentHashMap<>();

    /** Serves the folder root for the user email on 127.0.0.1 at port (0: any free port). */
    public CloudApiStandIn(Path root, String email, int port) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        this.email = email;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                route(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** http://127.0.0.1:port/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Points the app's cloud host settings (Google Drive and Dropbox, API and sign-in) here. */
    public void pointAppAtThis() {
        for (String name : new String[]{"googledrive.api", "googledrive.signin", "dropbox.api", "dropbox.content", "dropbox.signin"}) {
            System.setProperty("yoc.cloud." + name, baseUrl());
        }
    }

    /** Every access token issued so far stops working (refresh tokens stay valid). */
    public void expireAccessTokens() {
        accessTokens.clear();
    }

    /** The user withdraws the app's access: no token issued so far works, nor gets refreshed. */
    public void withdrawAccess() {
        accessTokens.clear();
        refreshTokens.clear();
    }

    @Override
    public void close() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Map<String, String> query = params(ex.getRequestURI().getRawQuery());
        if (path.equals("/o/oauth2/v2/auth")) {
            signIn(ex, GOOGLE, query);
        } else if (path.equals("/oauth2/authorize")) {
            signIn(ex, DROPBOX, query);
        } else if (path.equals("/oauth2/v4/token") && method.equals("POST")) {
            token(ex, GOOGLE);
        } else if (path.equals("/oauth2/token") && method.equals("POST")) {
            token(ex, DROPBOX);
        } else if (path.equals("/oauth2/v3/tokeninfo")) {
            String token = query.get("access_token");
            if (token == null || !GOOGLE.equals(accessTokens.get(token))) {
                sendJson(ex, 400, json.createObjectNode().put("error", "invalid_token").put("error_description", "Invalid Value"));
            } else {
                // expires_in is always the full 3600 here, while Google's tokeninfo gives the
                // seconds the token has left, along with fields such as aud and sub.
                sendJson(ex, 200, json.createObjectNode().put("email", email).put("email_verified", "true")
                        .put("scope", "https://www.googleapis.com/auth/drive").put("expires_in", LIFETIME_SECONDS).put("access_type", "offline"));
            }
        } else if (path.startsWith("/drive/v3/files") || path.startsWith("/upload/drive/v3/files")) {
            if (authorized(ex, GOOGLE)) {
                drive(ex, path, query);
            }
        } else if (path.startsWith("/2/")) {
            if (authorized(ex, DROPBOX)) {
                dropbox(ex, path);
            }
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- sign-in and tokens

    private void signIn(HttpExchange ex, String provider, Map<String, String> query) throws IOException {
        String redirect = query.get("redirect_uri");
        if (redirect == null) {
            send(ex, 400, "text/plain", "redirect_uri missing".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Issues a code and redirects at once, with no consent page and no check of client_id or
        // of the redirect_uri; the real Google and Dropbox sign-in pages check both.
        String code = UUID.randomUUID().toString();
        codes.put(code, provider);
        String target = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                + (query.containsKey("state") ? "&state=" + URLEncoder.encode(query.get("state"), "UTF-8") : "");
        ex.getResponseHeaders().set("Location", target);
        send(ex, 302, "text/html", ("<html><body><p>Sign in to " + provider + " as " + email + "</p><a href=\"" + target
                + "\">Allow</a></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private void token(HttpExchange ex, String provider) throws IOException {
        // client_id, client_secret and redirect_uri in the form are ignored here, while the real
        // token endpoints refuse a request without valid client credentials.
        Map<String, String> form = params(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        String grant = String.valueOf(form.get("grant_type"));
        ObjectNode result = json.createObjectNode();
        if (grant.equals("authorization_code") && provider.equals(codes.remove(String.valueOf(form.get("code"))))) {
            // Each code exchange gives a refresh token here; Google gives one only when offline
            // access was requested.
            String refresh = UUID.randomUUID().toString();
            refreshTokens.put(refresh, provider);
            result.put("refresh_token", refresh);
        } else if (!(grant.equals("refresh_token") && provider.equals(refreshTokens.get(String.valueOf(form.get("refresh_token")))))) {
            sendJson(ex, 400, json.createObjectNode().put("error", "invalid_grant"));
            return;
        }
        String access = (provider.equals(GOOGLE) ? "ya29." : "sl.") + UUID.randomUUID();
        accessTokens.put(access, provider);
        result.put("access_token", access).put("token_type", "bearer").put("expires_in", LIFETIME_SECONDS);
        if (provider.equals(DROPBOX)) {
            result.put("account_id", accountId()).put("uid", accountId());
        } else {
            result.put("scope", "https://www.googleapis.com/auth/drive");
        }
        sendJson(ex, 200, result);
    }

    private boolean authorized(HttpExchange ex, String provider) throws IOException {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        String token = header != null && header.startsWith("Bearer ") ? header.substring(7) : "";
        if (provider.equals(accessTokens.get(token))) {
            return true;
        }
        if (provider.equals(GOOGLE)) {
            ObjectNode error = json.createObjectNode();
            error.putObject("error").put("code", 401).put("message", "Request had invalid authentication credentials.")
                    .put("status", "UNAUTHENTICATED");
            sendJson(ex, 401, error);
        } else {
            // Any unknown or withdrawn token gets expired_access_token here; Dropbox answers a
            // token it never issued, or has revoked, with invalid_access_token.
            ObjectNode error = json.createObjectNode().put("error_summary", "expired_access_token/");
            error.putObject("error").put(".tag", "expired_access_token");
            sendJson(ex, 401, error);
        }
        return false;
    }

    private String accountId() {
        return "dbid:" + Base64.getUrlEncoder().withoutPadding().encodeToString(email.getBytes(StandardCharsets.UTF_8));
    }

    // ---- Google Drive v3

    private void drive(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        if (path.startsWith("/upload/drive/v3/files") && ex.getRequestMethod().equals("POST")) {
            driveUpload(ex);
            return;
        }
        if (path.equals("/drive/v3/files")) {
            driveList(ex, query);
            return;
        }
        Path file = fromId(path.substring("/drive/v3/files/".length()));
        // Without alt=media this is a 404, while Drive's files.get returns the file's metadata as
        // JSON.
        if (file == null || !Files.isRegularFile(file) || !"media".equals(query.get("alt"))) {
            driveError(ex, 404, "File not found.");
            return;
        }
        send(ex, 200, mimeType(file), Files.readAllBytes(file));
    }

    private void driveList(HttpExchange ex, Map<String, String> query) throws IOException {
        Path parent = null;
        List<String[]> conditions = new ArrayList<>();
        for (String clause : splitAnd(String.valueOf(query.get("q")))) {
            String c = clause.trim();
            if (c.matches("'.*' in parents")) {
                parent = fromId(literal(c.substring(0, c.lastIndexOf(" in parents"))));
                if (parent == null || !Files.isDirectory(parent)) {
                    driveError(ex, 404, "File not found.");
                    return;
                }
            } else if (c.startsWith("name contains ")) {
                // Matches any substring, ignoring case; Drive's name contains matches only
                // prefixes of the name's terms, so 'World' finds HelloWorld here but not there.
                conditions.add(new String[]{"contains", literal(c.substring("name contains ".length()))});
            } else if (c.startsWith("name = ")) {
                conditions.add(new String[]{"=", literal(c.substring("name = ".length()))});
            } else if (!c.equals("trashed = false")) {
                // Any other clause Drive accepts, such as a mimeType or modifiedTime filter, gets
                // 400 here.
                driveError(ex, 400, "Invalid Value");
                return;
            }
        }
        List<Path> found;
        try (Stream<Path> files = parent != null ? Files.list(parent) : Files.walk(root).skip(1)) {
            found = files.filter(f -> {
                String name = f.getFileName().toString();
                for (String[] condition : conditions) {
                    boolean match = condition[0].equals("=") ? name.equals(condition[1])
                            : name.toLowerCase(Locale.ROOT).contains(condition[1].toLowerCase(Locale.ROOT));
                    if (!match) {
                        return false;
                    }
                }
                return true;
            }).collect(Collectors.toList());
        }
        // The list comes whole, with no nextPageToken. Each file carries modifiedTime, parents and
        // size, while Drive gives just kind, id, name and mimeType unless fields asks for more.
        found.sort(order(String.valueOf(query.getOrDefault("orderBy", "name"))));
        ObjectNode result = json.createObjectNode().put("kind", "drive#fileList");
        ArrayNode files = result.putArray("files");
        for (Path f : found) {
            files.add(driveFile(f));
        }
        sendJson(ex, 200, result);
    }

    private Comparator<Path> order(String orderBy) {
        Comparator<Path> comparator = (a, b) -> 0;
        for (String key : orderBy.split(",")) {
            String[] words = key.trim().split("\\s+");
            Comparator<Path> next;
            if (words[0].equals("folder")) {
                next = Comparator.comparing(p -> !Files.isDirectory(p));
            } else if (words[0].equals("modifiedTime")) {
                next = Comparator.comparing(p -> p.toFile().lastModified());
            } else {
                // Keys other than folder and modifiedTime, such as createdTime, sort by name here.
                next = Comparator.comparing(p -> p.getFileName().toString());
            }
            comparator = comparator.thenComparing(words.length > 1 && words[1].equals("desc") ? next.reversed() : next);
        }
        return comparator;
    }

    private ObjectNode driveFile(Path f) throws IOException {
        boolean folder = Files.isDirectory(f);
        ObjectNode node = json.createObjectNode().put("kind", "drive#file").put("id", toId(f))
                .put("name", f.getFileName().toString()).put("mimeType", folder ? FOLDER_MIME : mimeType(f))
                .put("modifiedTime", time(f, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        node.putArray("parents").add(toId(f.getParent()));
        if (!folder) {
            node.put("size", String.valueOf(Files.size(f)));
        }
        return node;
    }

    private void driveUpload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/related") || at < 0) {
            driveError(ex, 400, "Bad content type: multipart/related expected");
            return;
        }
        List<byte[]> parts = multipartBodies(readAll(ex.getRequestBody()), type.substring(at + 9).replace("\"", ""));
        JsonNode metadata;
        try {
            metadata = parts.size() == 2 ? json.readTree(parts.get(0)) : null;
        } catch (IOException e) {
            metadata = null;
        }
        if (metadata == null || !metadata.hasNonNull("name")) {
            driveError(ex, 400, "Invalid multipart request: JSON metadata and content expected");
            return;
        }
        Path folder = metadata.has("parents") ? fromId(metadata.get("parents").get(0).asText()) : root;
        Path file = folder == null ? null : inside(folder.resolve(metadata.get("name").asText()));
        if (file == null) {
            driveError(ex, 404, "File not found.");
            return;
        }
        // Overwrites a file of the same name, while Drive's create always adds a new file, so a
        // Drive folder can hold several files with one name.
        Files.write(file, parts.get(1));
        sendJson(ex, 200, json.createObjectNode().put("kind", "drive#file").put("id", toId(file))
                .put("name", file.getFileName().toString()).put("mimeType", mimeType(file)));
    }

    private void driveError(HttpExchange ex, int code, String message) throws IOException {
        ObjectNode error = json.createObjectNode();
        error.putObject("error").put("code", code).put("message", message);
        sendJson(ex, code, error);
    }

    private String toId(Path f) {
        String relative = root.relativize(f).toString().replace('\\', '/');
        return relative.isEmpty() ? "root" : Base64.getUrlEncoder().withoutPadding().encodeToString(relative.getBytes(StandardCharsets.UTF_8));
    }

    private Path fromId(String id) {
        if (id.equals("root")) {
            return root;
        }
        try {
            return inside(root.resolve(new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8)));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---- Dropbox v2

    private void dropbox(HttpExchange ex, String path) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String arg = ex.getRequestHeaders().getFirst("Dropbox-API-Arg");
        JsonNode args = arg != null ? json.readTree(arg) : body.length > 0 ? json.readTree(body) : json.createObjectNode();
        switch (path) {
            case "/2/users/get_current_account": {
                // Only these fields are given, and name has only display_name; a Dropbox account
                // also has given_name, surname and more.
                ObjectNode account = json.createObjectNode().put("account_id", accountId()).put("email", email)
                        .put("email_verified", true);
                account.putObject("name").put("display_name", email);
                sendJson(ex, 200, account);
                return;
            }
            case "/2/files/list_folder": {
                Path folder = dropboxPath(args.path("path").asText(""));
                // A path naming a file gets path/not_found here, where Dropbox's list_folder
                // answers path/not_folder.
                if (folder == null || !Files.isDirectory(folder)) {
                    dropboxNotFound(ex);
                    return;
                }
                ObjectNode result = json.createObjectNode().put("cursor", UUID.randomUUID().toString()).put("has_more", false);
                ArrayNode entries = result.putArray("entries");
                try (Stream<Path> files = Files.list(folder)) {
                    for (Path f : files.sorted().collect(Collectors.toList())) {
                        entries.add(dropboxEntry(f));
                    }
                }
                sendJson(ex, 200, result);
                return;
            }
            case "/2/files/search_v2": {
                String text = args.path("query").asText("").toLowerCase(Locale.ROOT);
                ObjectNode result = json.createObjectNode().put("has_more", false);
                ArrayNode matches = result.putArray("matches");
                try (Stream<Path> files = Files.walk(root).skip(1)) {
                    for (Path f : files.sorted().collect(Collectors.toList())) {
                        if (f.getFileName().toString().toLowerCase(Locale.ROOT).contains(text)) {
                            ObjectNode match = matches.addObject();
                            match.putObject("match_type").put(".tag", "filename");
                            match.putObject("metadata").put(".tag", "metadata").set("metadata", dropboxEntry(f));
                        }
                    }
                }
                sendJson(ex, 200, result);
                return;
            }
            case "/2/files/download": {
                Path file = dropboxPath(args.path("path").asText(""));
                // A folder path gets path/not_found here, where Dropbox's download answers
                // path/not_file.
                if (file == null || !Files.isRegularFile(file)) {
                    dropboxNotFound(ex);
                    return;
                }
                ex.getResponseHeaders().set("Dropbox-API-Result", json.writeValueAsString(dropboxEntry(file)));
                send(ex, 200, "application/octet-stream", Files.readAllBytes(file));
                return;
            }
            case "/2/files/upload": {
                String target = args.path("path").asText("");
                int slash = target.lastIndexOf('/');
                Path folder = slash < 0 ? null : dropboxPath(target.substring(0, slash));
                Path file = folder == null ? null : inside(folder.resolve(target.substring(slash + 1)));
                // A missing parent folder gets not_found here, while Dropbox's upload creates the
                // folders on the way.
                if (file == null || !Files.isDirectory(folder)) {
                    dropboxNotFound(ex);
                    return;
                }
                String name = file.getFileName().toString();
                // The mode argument is ignored: with autorename false an existing file is
                // overwritten, while Dropbox's default add mode fails with a path conflict.
                for (int n = 1; Files.exists(file) && args.path("autorename").asBoolean(false); n++) {
                    int dot = name.lastIndexOf('.');
                    file = folder.resolve(dot > 0 ? name.substring(0, dot) + " (" + n + ")" + name.substring(dot) : name + " (" + n + ")");
                }
                Files.write(file, body);
                sendJson(ex, 200, dropboxEntry(file));
                return;
            }
            default:
                send(ex, 404, "text/plain", ("Unknown API function: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private ObjectNode dropboxEntry(Path f) throws IOException {
        String display = "/" + root.relativize(f).toString().replace('\\', '/');
        ObjectNode node = json.createObjectNode().put(".tag", Files.isDirectory(f) ? "folder" : "file")
                .put("name", f.getFileName().toString()).put("path_lower", display.toLowerCase(Locale.ROOT))
                .put("path_display", display).put("id", "id:" + toId(f));
        if (!Files.isDirectory(f)) {
            String modified = time(f, "yyyy-MM-dd'T'HH:mm:ss'Z'");
            node.put("client_modified", modified).put("server_modified", modified).put("size", Files.size(f));
        }
        return node;
    }

    /** The file at a Dropbox path ("" or "/a/b", matched ignoring case), or null. */
    private Path dropboxPath(String path) throws IOException {
        Path current = root;
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            Path next = null;
            if (Files.isDirectory(current)) {
                try (Stream<Path> files = Files.list(current)) {
                    next = files.filter(f -> f.getFileName().toString().equalsIgnoreCase(part)).findFirst()
                            .orElse(current.resolve(part));
                }
            }
            if (next == null || inside(next) == null) {
                return null;
            }
            current = next;
        }
        return current;
    }

    private void dropboxNotFound(HttpExchange ex) throws IOException {
        ObjectNode error = json.createObjectNode().put("error_summary", "path/not_found/");
        error.putObject("error").put(".tag", "path").putObject("path").put(".tag", "not_found");
        sendJson(ex, 409, error);
    }

    // ---- helpers

    private Path inside(Path p) {
        Path normal = p.toAbsolutePath().normalize();
        return normal.startsWith(root) ? normal : null;
    }

    private static String mimeType(Path f) {
        String type = java.net.URLConnection.guessContentTypeFromName(f.getFileName().toString());
        return type != null ? type : "application/octet-stream";
    }

    private static String time(Path f, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(f.toFile().lastModified()));
    }

    /** A Drive query string literal: 'text' with \' and \\ escapes. */
    private static String literal(String quoted) {
        String s = quoted.trim();
        s = s.substring(1, s.length() - 1);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
            }
            out.append(c);
        }
        return out.toString();
    }

    /** Splits a Drive query at " and " outside string literals. */
    private static List<String> splitAnd(String q) {
        List<String> clauses = new ArrayList<>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < q.length(); i++) {
            char c = q.charAt(i);
            if (c == '\\' && quoted) {
                i++;
            } else if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && q.startsWith(" and ", i)) {
                clauses.add(q.substring(start, i));
                start = i + 5;
                i += 4;
            }
        }
        clauses.add(q.substring(start));
        return clauses;
    }

    private static List<byte[]> multipartBodies(byte[] body, String boundary) {
        List<byte[]> parts = new ArrayList<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int next = text.indexOf("\r\n" + delimiter, start);
            int headersEnd = text.indexOf("\r\n\r\n", start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            parts.add(text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            at = next + 2;
        }
        return parts;
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private void sendJson(HttpExchange ex, int code, JsonNode body) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", json.writeValueAsBytes(body));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
