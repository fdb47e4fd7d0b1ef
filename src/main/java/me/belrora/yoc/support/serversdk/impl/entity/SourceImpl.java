/*
 * Holds one source record and its nested parts as public fields that are set from outside and read
 * back through the Source API interfaces. SourceImpl points to an AuthImpl with credentials, an
 * EndpointImpl with incoming and outgoing EndpointInfoImpl entries, and an Extra flag holder. Most
 * getters return the stored field as it is, and only a few add a fallback of their own.
 * EndpointInfoImpl finds folder names by looking up its Tag list by key. The toString methods
 * build readable dumps, and the credentials dump hides secret values.
 */
package me.belrora.yoc.support.serversdk.impl.entity;

import java.util.Date;
import java.util.List;

import me.belrora.yoc.support.serversdk.api.entity.Source;

@SuppressWarnings("unused")
public class SourceImpl implements Source {
    public String id;
    public String name;
    public String description;
    /**
     * This field and dataType are primitives, so an unset value reads as 0, and getType and
     * getDataType box them, so those getters never return null.
     */
    public int type;
    public int dataType;
    public Extra extra;
    public AuthImpl auth;
    public EndpointImpl endpoint = null;
    /**
     * Defaults to false, but as a boxed Boolean it can still be set to null, and isPnEnabled
     * returns it unchanged.
     */
    public Boolean pnEnabled = false;
    public Date updated;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Integer getType() {
        return type;
    }

    public Integer getDataType() {
        return dataType;
    }

    public Auth getAuth() {
        return auth;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public Boolean isPnEnabled() {
        return pnEnabled;
    }

    public Date getUpdated() {
        return updated;
    }

    /**
     * Reads through the optional Extra holder: null when extra is absent, otherwise its
     * isPublicEmail, which starts as false.
     */
    public Boolean isPublicEmail() {
        return extra == null ? null : extra.isPublicEmail;
    }

    @Override
    public String toString() {
        // The auth part prints through AuthImpl.toString, so credential values stay hidden in this
        // dump too.
        return "SourceImpl{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", type=" + type +
                ", dataType=" + dataType +
                ", auth=" + auth +
                ", endpoint=" + endpoint +
                ", pnEnabled=" + pnEnabled +
                ", updated=" + updated +
                ", extra=" + extra +
                '}';
    }

    public static class Extra {
        public Boolean isPublicEmail = false;

        @Override
        public String toString() {
            return "Extra{" +
                    "isPublicEmail=" + isPublicEmail +
                    '}';
        }
    }

    public static class AuthImpl implements Auth {
        public String alias;
        public String type;
        public String name;
        public String password;
        public String rtoken;
        public String atoken;
        public Date updated;

        public String getAlias() {
            return alias;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getAtoken() {
            return atoken;
        }

        public String getRtoken() {
            return rtoken;
        }

        public String getPassword() {
            return password;
        }

        public Date getUpdated() {
            return updated;
        }

        @Override
        public String toString() {
            // Password and tokens print only as null or a fixed placeholder, so a log of this
            // object shows whether a secret is present but not its value.
            return "AuthImpl{" +
                    "alias='" + alias + '\'' +
                    ", type='" + type + '\'' +
                    ", name='" + name + '\'' +
                    ", password=" + (password == null ? "null" : "'***'") +
                    ", rtoken=" + (rtoken == null ? "null" : "'***'") +
                    ", atoken=" + (atoken == null ? "null" : "'***'") +
                    ", updated=" + updated +
                    '}';
        }
    }

    public static class Tag {
        public String cname;
        public String name;

        @Override
        public String toString() {
            return "Tag{" +
                    "cname='" + cname + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * One connection target with protocol, security setting, host and port, plus tags that map
     * fixed keys to folder names.
     */
    public static class EndpointInfoImpl implements EndpointInfo {
        public String protocol;
        public String secure;
        public String host;
        public int port;
        public List<Tag> tags;

        public String getProtocol() {
            return protocol;
        }

        public String getSecure() {
            return secure;
        }

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }

        public String getInboxTagName() {
            return _getTagName("inbox");
        }


        public String getSentTagName() {
            return _getTagName("sent");
        }

        /**
         * Scans tags in order and returns the name of the first tag whose cname equals the key
         * exactly, with case counting. Returns an empty string when tags is null or nothing
         * matches. With tags inbox to "INBOX" and sent to "Sent Items", getSentTagName gives "Sent
         * Items" and getTrashTagName gives "".
         */
        private String _getTagName(String cname) {
            if (tags != null) {
                for (Tag t : tags) {
                    if (t.cname.equals(cname)) {
                        return t.name;
                    }
                }
            }
            return "";
        }

        public String getTrashTagName() {
            return _getTagName("trash");
        }

        @Override
        public String toString() {
            // Tags are left out of this dump.
            return "EndpointInfoImpl{" +
                    "protocol='" + protocol + '\'' +
                    ", secure='" + secure + '\'' +
                    ", host='" + host + '\'' +
                    ", port=" + port +
                    '}';
        }
    }

    /**
     * Pairs the incoming and outgoing EndpointInfoImpl of a source, and getIn and getOut expose
     * them through the EndpointInfo interface.
     */
    public static class EndpointImpl implements Endpoint {
        public EndpointInfoImpl in;
        public EndpointInfoImpl out;
        public Boolean mutesHostChange;
        public Date updated;

        public EndpointInfo getIn() {
            return in;
        }

        public EndpointInfo getOut() {
            return out;
        }

        public Date getUpdated() {
            return updated;
        }

        /**
         * Turns the three-state field into a plain answer: null and false both give false, so
         * callers never get null here.
         */
        public Boolean isMutesHostChange() {
            return mutesHostChange != null && mutesHostChange;
        }

        @Override
        public String toString() {
            // mutesHostChange is not part of this dump.
            return "EndpointImpl{" +
                    "in=" + in +
                    ", out=" + out +
                    ", updated=" + updated +
                    '}';
        }
    }

}
