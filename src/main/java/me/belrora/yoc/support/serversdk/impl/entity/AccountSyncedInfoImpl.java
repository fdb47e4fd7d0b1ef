/*
 * Carries an account sync result in public fields behind the AccountSyncedInfo getters. Regular
 * sources and file sources each arrive as a SourcesImpl delta: ids of removed sources plus lists
 * of added and updated SourceImpl objects. The profile and a CfgImpl wrapping a ShareImpl come as
 * whole objects. Each getter returns its field directly, with no copy and no null check.
 */
package me.belrora.yoc.support.serversdk.impl.entity;

import java.util.Date;
import java.util.List;

import me.belrora.yoc.support.serversdk.api.entity.AccountSyncedInfo;
import me.belrora.yoc.support.serversdk.api.entity.Source;

public class AccountSyncedInfoImpl implements AccountSyncedInfo {

    public String comDomain;
    public ProfileImpl profile;
    public SourcesImpl sources;
    public SourcesImpl fileSources;
    public CfgImpl cfg;

    public AccountSyncedInfoImpl() {
    }

    @Override
    public String getComDomain() {
        return comDomain;
    }

    @Override
    public Profile getProfile() {
        return profile;
    }

    @Override
    public Sources getSources() {
        return sources;
    }

    /**
     * Declares the concrete SourcesImpl as its return type, unlike getSources, so callers holding
     * this class can reach the public lists without a cast.
     */
    @Override
    public SourcesImpl getFileSources() {
        return fileSources;
    }

    @Override
    public Cfg getConfig() {
        return cfg;
    }

    /**
     * Delta of one source list: removed entries are plain id strings, while added and updated
     * entries are full SourceImpl objects.
     */
    public static class SourcesImpl implements Sources {

        public List<String> removed;
        public List<SourceImpl> added;
        public List<SourceImpl> updated;

        public SourcesImpl() {
        }

        @Override
        public List<String> getRemoved() {
            return removed;
        }

        @Override
        public List<? extends Source> getAdded() {
            return added;
        }

        @Override
        public List<? extends Source> getUpdated() {
            return updated;
        }
    }

    /**
     * Has the same fields as AccountImpl.ProfileImpl but is a separate class, so an instance of
     * one cannot stand in for the other.
     */
    public static class ProfileImpl implements Profile {

        public String name;
        public String avatarId;
        /**
         * These primitive flags read false when never set; they back showsSignatureAvatar and
         * showsSignaturePromo.
         */
        public boolean sigAvatar;
        public boolean sigPromo;
        public String company;
        public String department;
        public String jobTitle;
        public String phone;
        public String extra;
        public Date updated;

        public ProfileImpl() {
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAvatarId() {
            return avatarId;
        }

        @Override
        public boolean showsSignatureAvatar() {
            return sigAvatar;
        }

        @Override
        public boolean showsSignaturePromo() {
            return sigPromo;
        }

        @Override
        public String getCompany() {
            return company;
        }

        @Override
        public String getDepartment() {
            return department;
        }

        @Override
        public String getJobTitle() {
            return jobTitle;
        }

        @Override
        public String getPhone() {
            return phone;
        }

        @Override
        public String getExtra() {
            return extra;
        }

        @Override
        public Date getUpdated() {
            return updated;
        }
    }

    /**
     * Holds a single ShareImpl, which getShare returns with its concrete type.
     */
    public static class CfgImpl implements Cfg {

        public ShareImpl share;

        public CfgImpl() {
        }

        @Override
        public ShareImpl getShare() {
            return share;
        }
    }
}
