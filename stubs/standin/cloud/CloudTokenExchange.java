// Stand-in for the backend's side of the cloud storage sign-in (the part of the app's backend
// server that holds the Google Drive and Dropbox client credentials): it exchanges the
// authorization code the app hands on for the storage's access and refresh tokens and the user's
// e-mail address, and later gets a new access token with the refresh token. It calls the
// providers' token endpoints at the hosts of the cloud settings (system properties
// yoc.cloud.googledrive.api and yoc.cloud.dropbox.api, the real hosts by default), which
// CloudApiStandIn.pointAppAtThis() points at the cloud stand-in. Used by standin.backend.
package standin.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class CloudTokenExchange {
    /** Source.dataType of a Dropbox and of a Google Drive storage source. */
    private static final int DROPBOX = 301;
    private static final int GOOGLE_DRIVE = 302;
    private static final ObjectMapper JSON = new ObjectMapper();

    private CloudTokenExchange() {}

    /**
     * The add-source request's "source" object; for a storage source that brings an authorization
     * code, a copy whose auth carries the exchanged atoken and rtoken and, when it has no name,
     * the user's e-mail address in place of the code. A code the storage refuses is dropped.
     */
    public static JsonNode withTokens(JsonNode source) {
        JsonNode auth = source.path("auth");
        String code = auth.path("acode").asText("");
        int dataType = source.path("dataType").asInt();
        String api = api(dataType);
        if (source.path("type").asInt() != 3 || code.isEmpty() || !auth.path("atoken").asText("").isEmpty() || api == null) {
            return source;
        }
        ObjectNode copy = source.deepCopy();
        ObjectNode newAuth = (ObjectNode) copy.get("auth");
        newAuth.remove("acode");
        try {
            JsonNode tokens = post(api + (dataType == GOOGLE_DRIVE ? "oauth2/v4/token" : "oauth2/token"),
                    "grant_type=authorization_code&code=" + URLEncoder.encode(code, "UTF-8"));
            String access = tokens.path("access_token").asText();
            newAuth.put("atoken", access).put("rtoken", tokens.path("refresh_token").asText());
            if (auth.path("name").asText("").trim().isEmpty()) {
                newAuth.put("name", email(dataType, api, access));
            }
        } catch (IOException e) {
            // refused or unreachable: the source is saved without a token, which the backend refuses
        }
        return copy;
    }

    /** A new access token of the storage for the refresh token, or null when it is refused. */
    public static String refresh(int dataType, String rtoken) {
        String api = api(dataType);
        if (api == null || rtoken == null || rtoken.isEmpty()) {
            return null;
        }
        try {
            return post(api + (dataType == GOOGLE_DRIVE ? "oauth2/v4/token" : "oauth2/token"),
                    "grant_type=refresh_token&refresh_token=" + URLEncoder.encode(rtoken, "UTF-8")).path("access_token").asText(null);
        } catch (IOException e) {
            return null;
        }
    }

    private static String api(int dataType) {
        return dataType == GOOGLE_DRIVE ? System.getProperty("yoc.cloud.googledrive.api", "https://www.googleapis.com/")
                : dataType == DROPBOX ? System.getProperty("yoc.cloud.dropbox.api", "https://api.dropboxapi.com/") : null;
    }

    /** The signed-in user's e-mail address: Google's token info, Dropbox's current account. */
    private static String email(int dataType, String api, String access) throws IOException {
        if (dataType == GOOGLE_DRIVE) {
            return read(open(api + "oauth2/v3/tokeninfo?access_token=" + URLEncoder.encode(access, "UTF-8"))).path("email").asText();
        }
        HttpURLConnection connection = open(api + "2/users/get_current_account");
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", "Bearer " + access);
        return read(connection).path("email").asText();
    }

    private static JsonNode post(String url, String form) throws IOException {
        HttpURLConnection connection = open(url);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return read(connection);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }

    private static JsonNode read(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            return JSON.readTree(in);
        } finally {
            connection.disconnect();
        }
    }
}
