/*
 * Plain bean with no interface, holding sync state largely as Date stamps rather than whole
 * objects. The profile and the config's share are each a single Date. Each Source carries its id,
 * auth and endpoint Dates, a pnEnabled flag and an Extra with a public-email flag. Every public
 * field also has a getter and setter pair.
 */
package me.belrora.yoc.support.serversdk.impl.entity;

import java.util.Date;
import java.util.List;

public class AccountSyncedParams {

    public String comDomain;
    public Date profile;
    public Config cfg;
    /**
     * Holds the nested AccountSyncedParams.Source, not the api entity Source, which this file does
     * not import.
     */
    public List<Source> sources;

    public String getComDomain() {
        return comDomain;
    }

    public void setComDomain(String comDomain) {
        this.comDomain = comDomain;
    }

    public Date getProfile() {
        return profile;
    }

    public void setProfile(Date profile) {
        this.profile = profile;
    }

    /**
     * The accessors are named for config while the field is cfg; the setter follows the same
     * naming.
     */
    public Config getConfig() {
        return cfg;
    }

    public void setConfig(Config cfg) {
        this.cfg = cfg;
    }

    public List<Source> getSources() {
        return sources;
    }

    public void setSources(List<Source> sources) {
        this.sources = sources;
    }

    public static class Source {

        public String id;
        public Date auth;
        public Date endpoint;
        public boolean pnEnabled;
        public Extra extra;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Date getAuth() {
            return auth;
        }

        public void setAuth(Date auth) {
            this.auth = auth;
        }

        public Date getEndpoint() {
            return endpoint;
        }

        public void setEndpoint(Date endpoint) {
            this.endpoint = endpoint;
        }

        public boolean isPnEnabled() {
            return pnEnabled;
        }

        public void setPnEnabled(boolean pnEnabled) {
            this.pnEnabled = pnEnabled;
        }

        public Extra getExtra() {
            return extra;
        }

        public void setExtra(Extra extra) {
            this.extra = extra;
        }
    }

    public static class Extra {

        /**
         * The field and its getter share the name isPublicEmail, which Java allows because fields
         * and methods have separate namespaces; the setter is setPublicEmail.
         */
        public boolean isPublicEmail;

        public boolean isPublicEmail() {
            return isPublicEmail;
        }

        public void setPublicEmail(boolean publicEmail) {
            isPublicEmail = publicEmail;
        }
    }

    public static class Config {

        /**
         * Only a Date here, whereas CfgImpl in AccountSyncedInfoImpl holds a full ShareImpl.
         */
        public Date share;

        public Date getShare() {
            return share;
        }

        public void setShare(Date share) {
            this.share = share;
        }
    }
}
