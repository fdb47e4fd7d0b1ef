/*
 * Holds one account source's settings as plain fields with getters and setters: identity, type
 * codes, credentials in Auth, incoming and outgoing connection settings in Endpoint, an update
 * time, extra flags, and a map from tag type to folder name. getFolderByTag reads that map and
 * yields null when either the map or the entry is missing. Only Endpoint and EndpointInfo
 * implement Serializable; Source, Auth and Extra do not.
 */
package me.belrora.yoc.account.model;

import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * One source of an Account: an e-mail source (type 1) or a storage source (type 3). Stored with
 * the account as JSON.
 */
public class Source {
    /**
     * The fields are public and the accessors only read or assign them, so a direct field write
     * and a setter call have the same effect.
     */
    public String id;
    public String name;
    public String description;
    public int type;
    /**
     * type and dataType are plain ints with no range check in their setters; a Source created
     * without setting them reads 0 for both, and pnEnabled reads false.
     */
    public int dataType;
    //    认证信息
    public Auth auth;
    /**
     * auth, endpoint and extra start null and no getter substitutes a default, so chains such as
     * getEndpoint().getIn() or getExtra().isPublicEmail() need null checks.
     */
    public Endpoint endpoint;
    public boolean pnEnabled;
    //    数据更新时间
    public Date updated;
    public Extra extra;
    /**
     * Keyed by tag type (1 inbox, 2 sent, 3 trash, 4 and up other folders).
     */
    private Map<Integer, String> tagFolderMap;

    /**
     * A new source counts as valid until setValid(false) is called.
     */
    private boolean valid = true;

    /**
     * Returns the stored map itself, so changes made by the caller show up in getFolderByTag.
     */
    public Map<Integer, String> getTagFolderMap() {
        return tagFolderMap;
    }

    /**
     * Stores the given map as is. Null is allowed, and getFolderByTag then returns null for every
     * tag.
     */
    public void setTagFolderMap(Map<Integer, String> tagFolderMap) {
        this.tagFolderMap = tagFolderMap;
    }

    @Nullable
    public String getFolderByTag(int tagType) {
        // Example: with the map {1: "INBOX"}, getFolderByTag(1) returns "INBOX" and
        // getFolderByTag(2) returns null. The int is boxed to Integer for the lookup, which
        // matches the map's Integer keys.
        return (tagFolderMap != null) ? tagFolderMap.get(tagType) : null;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public Auth getAuth() {
        return auth;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    public boolean isPnEnabled() {
        return pnEnabled;
    }

    public void setPnEnabled(boolean pnEnabled) {
        this.pnEnabled = pnEnabled;
    }

    /**
     * Returns the stored Date object, so mutating it changes this source's update time.
     */
    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public Extra getExtra() {
        return extra;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }

    /**
     * Auth holds the credential strings without any checks. Its updated time is kept apart from
     * Source.updated and Endpoint.updated.
     */
    public static class Auth {
        public String type;
        public String alias;
        public String name;
        public String atoken;
        public String rtoken;
        public String password;
        public Date updated;

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAtoken() {
            return atoken;
        }

        public void setAtoken(String atoken) {
            this.atoken = atoken;
        }

        public String getRtoken() {
            return rtoken;
        }

        public void setRtoken(String rtoken) {
            this.rtoken = rtoken;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public Date getUpdated() {
            return updated;
        }

        public void setUpdated(Date updated) {
            this.updated = updated;
        }
    }

    /**
     * in and out hold the incoming and outgoing connection settings. Serializable, since it
     * travels as an Intent extra.
     */
    public static class Endpoint implements Serializable {
        /**
         * 入
         */
        public EndpointInfo in;
        //    出
        public EndpointInfo out;
        /**
         * This update time belongs to the endpoint pair and is separate from Source.updated;
         * EndpointInfo has none of its own.
         */
        public Date updated;

        public EndpointInfo getIn() {
            return in;
        }

        public void setIn(EndpointInfo in) {
            this.in = in;
        }

        public EndpointInfo getOut() {
            return out;
        }

        public void setOut(EndpointInfo out) {
            this.out = out;
        }

        public Date getUpdated() {
            return updated;
        }

        public void setUpdated(Date updated) {
            this.updated = updated;
        }
    }

    /**
     * Serializable so it can travel inside Endpoint. protocol, secure and host are free strings,
     * and port is a primitive int, so an unset port reads as 0.
     */
    public static class EndpointInfo implements Serializable {
        public String protocol;
        public String secure;
        public String host;
        public int port;
        private String inboxTagName;
        private String sentTagName;
        private String trashTagName;

        public String getInboxTagName() {
            return inboxTagName;
        }

        public void setInboxTagName(String inboxTagName) {
            this.inboxTagName = inboxTagName;
        }

        public String getSentTagName() {
            return sentTagName;
        }

        public void setSentTagName(String sentTagName) {
            this.sentTagName = sentTagName;
        }

        public String getTrashTagName() {
            return trashTagName;
        }

        public void setTrashTagName(String trashTagName) {
            this.trashTagName = trashTagName;
        }

        public String getProtocol() {
            return protocol;
        }

        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }

        public String getSecure() {
            return secure;
        }

        public void setSecure(String secure) {
            this.secure = secure;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }
    }

    /**
     * Unlike Endpoint, Extra is not Serializable; publicEmail defaults to false.
     */
    public static class Extra {
        public boolean publicEmail;

        public boolean isPublicEmail() {
            return publicEmail;
        }

        public void setPublicEmail(boolean publicEmail) {
            this.publicEmail = publicEmail;
        }
    }
}
