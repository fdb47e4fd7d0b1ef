/*
 * Holds one account's data in public mutable fields and exposes it through the Account getters,
 * which return those fields directly except where noted. Profile details sit in the nested
 * ProfileImpl, which backs Account.Profile the same way. Sources are stored as two lists, regular
 * and file, and getSources joins them into a fresh list on each call. The toString methods render
 * the fields, with the account's output embedding the profile's.
 */
package me.belrora.yoc.support.serversdk.impl.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.belrora.yoc.support.serversdk.api.entity.Account;
import me.belrora.yoc.support.serversdk.api.entity.Source;

public class AccountImpl implements Account {

    public String id;
    /**
     * Read through getAccessToken rather than a getter named after the field.
     */
    public String atoken;
    public String sbAtoken;
    public Date updated;
    public String comDomain;
    public String loginSrcId;
    public String mainMsgSrcId;
    public ProfileImpl profile;
    /**
     * Both lists are read by getSources, which needs each to be non-null; if either is null it
     * throws NullPointerException.
     */
    public List<SourceImpl> sources;
    public List<SourceImpl> fileSources;
    /**
     * Primitive, so it is false when never set, and isFirstLogin can never return null.
     */
    public boolean firstLogin;

    /**
     * Leaves every field at its default of null or false; because the fields are public, callers
     * assign them directly afterwards.
     */
    public AccountImpl() {
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getAccessToken() {
        return atoken;
    }

    @Override
    public String getSBAtoken() {
        return sbAtoken;
    }

    @Override
    public Date getUpdated() {
        return updated;
    }

    @Override
    public String getCompanyDomain() {
        return comDomain;
    }

    @Override
    public String getLoginSourceId() {
        return loginSrcId;
    }

    @Override
    public String getMainMessageSourceId() {
        return mainMsgSrcId;
    }

    @Override
    public Profile getProfile() {
        // Returns the same ProfileImpl object typed as Account.Profile, not a copy.
        return profile;
    }

    // Regular sources followed by file sources
    @Override
    public List<? extends Source> getSources() {
        // Copying into a new ArrayList lets callers add to or remove from the result without
        // touching either field, although the SourceImpl elements are shared. For example, sources
        // [a, b] and fileSources [c] give [a, b, c].
        List<SourceImpl> result = new ArrayList<>(sources);
        // When fileSources is empty, the result equals a copy of sources.
        result.addAll(fileSources);
        return result;
    }

    @Override
    public Boolean isFirstLogin() {
        // Autoboxes the primitive field, so the result is TRUE or FALSE and never null.
        return firstLogin;
    }

    @Override
    public String toString() {
        // Prints the atoken field under the label accessToken, the name its getter uses.
        return "AccountImpl{" +
            "id='" + id + '\'' +
            ", accessToken='" + atoken + '\'' +
            ", sbAtoken='" + sbAtoken + '\'' +
            ", updated=" + updated +
            ", comDomain='" + comDomain + '\'' +
            ", loginSrcId='" + loginSrcId + '\'' +
            ", mainMsgSrcId='" + mainMsgSrcId + '\'' +
            ", profile=" + profile +
            ", sources=" + sources +
            '}';
    }

    /**
     * Profile details in public fields, each returned unchanged by its Account.Profile getter.
     */
    public static class ProfileImpl implements Account.Profile {

        public String name;
        public String avatarId;
        /**
         * sigAvatar and sigPromo back showsSignatureAvatar and showsSignaturePromo; as primitives
         * they read false when never set.
         */
        public boolean sigAvatar;
        public boolean sigPromo;
        public String company;
        public String department;
        public String jobTitle;
        public String phone;
        public String extra;
        /**
         * The profile's own updated Date, kept apart from the account-level updated field.
         */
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

        @Override
        public String toString() {
            // Called implicitly when AccountImpl.toString concatenates profile; if profile is
            // null, that output shows null and this method is not called.
            return "ProfileImpl{" +
                "name='" + name + '\'' +
                ", avatarId='" + avatarId + '\'' +
                ", sigAvatar=" + sigAvatar +
                ", company='" + company + '\'' +
                ", department='" + department + '\'' +
                ", jobTitle='" + jobTitle + '\'' +
                ", phone='" + phone + '\'' +
                ", extra='" + extra + '\'' +
                ", updated=" + updated +
                '}';
        }
    }
}
