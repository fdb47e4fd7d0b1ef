/*
 * In-memory account model holding identity, tokens, a profile and the list of sources, with
 * lookups over that list. Sources are split by type code: type 1 counts as an email source and
 * type 3 as a storage source. setSources both replaces the list and stores it in a MutableValue,
 * which getSourceList$ exposes as an observable. addSource and removeSource change the list in
 * place and then call createSubject on that value. The list-based lookups iterate sources
 * directly, so the list must be set first.
 */
package me.belrora.yoc.account.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import me.belrora.yoc.app.model.MutableValue;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.util.annotations.Encrypt;

import rx.Observable;

/**
 * Boring data object of Account.
 */
public class Account {
    @Encrypt
    public String id;
    @Encrypt
    public String accessToken;
    @Encrypt
    public String sbAtoken;
    public Date updated;
    public String comDomain;
    public String loginSrcId;
    public String mainMsgSrcId;
    public Profile profile;
    public List<Source> sources;
    /**
     * Private, so observers reach the source list only through getSourceList$.
     */
    private MutableValue<List<Source>> sourcesValue = new MutableValue<>();

    // whether this is the first login
    public Boolean firstLogin;

    /**
     * Looks only at storage sources (type 3) and reports whether any of them has the given
     * dataType. With no storage sources the answer is false.
     */
    public boolean isAuth(int type) {
        boolean result = false;
        for (Source source : getStorageSources()) {
            if (source.dataType == type) {
                result = true;
                break;
            }
        }
        return result;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public String getComDomain() {
        return comDomain;
    }

    public void setComDomain(String comDomain) {
        this.comDomain = comDomain;
    }

    public String getLoginSrcId() {
        return loginSrcId;
    }

    public void setLoginSrcId(String loginSrcId) {
        this.loginSrcId = loginSrcId;
    }

    public String getMainMsgSrcId() {
        return mainMsgSrcId;
    }

    public void setMainMsgSrcId(String mainMsgSrcId) {
        this.mainMsgSrcId = mainMsgSrcId;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public List<Source> getSources() {
        return sources;
    }

    public void setSources(List<Source> sources) {
        this.sources = sources;
        sourcesValue.storeValue(sources);
    }

    public List<Source> getEmailSources() {
        List<Source> result = new ArrayList<>();
        for (Source source : sources) {
            if (source.type == 1) {
                result.add(source);
            }
        }
        return result;
    }

    public List<Source> getStorageSources() {
        List<Source> result = new ArrayList<>();
        for (Source source : sources) {
            if (source.type == 3) {
                result.add(source);
            }
        }
        return result;
    }

    public String getSbAtoken() {
        return sbAtoken;
    }

    public void setSbAtoken(String sbAtoken) {
        this.sbAtoken = sbAtoken;
    }

    /**
     * Linear scan returning the first source whose id equals the argument, or null when none does.
     * Objects.equals makes a null id match a source whose id is also null.
     */
    public Source getSourceById(String id) {
        for (Source source : getSources()) {
            if (Objects.equals(source.getId(), id)) {
                return source;
            }
        }
        return null;
    }

    /**
     * Builds a fresh Contact using the source's auth name as the email and the account profile
     * name as the name. The source id must exist, because the lookup result is dereferenced
     * directly.
     */
    public Contact getSourceContact(String sourceId) {
        Source source = getSourceById(sourceId);
        Contact contact = new Contact();
        contact.setEmail(source.getAuth().getName());
        contact.setName(getProfile().getName());

        return contact;
    }

    /**
     * Returns true when some email source's auth name contains the query, or the profile name
     * contains it. The profile check sits inside the loop, so an account with no email sources
     * returns false even if its profile name matches.
     */
    public boolean matchSourceEmail(String query) {
        for (Source source : getEmailSources()) {
            if (source.getAuth().getName().contains(query) ||
                    profile.getName().contains(query)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive comparison against each email source's auth name. A null address
     * matches only an email source whose auth name is null.
     */
    public boolean isMyself(String emailAddress) {
        for (Source source : getEmailSources()) {
            if (Objects.equals(emailAddress, source.getAuth().getName())) {
                return true;
            }
        }
        return false;
    }

    public Boolean getFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(Boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    @JsonIgnore
    public String getMainSourcesId() {
        return getEmailSources().get(0).getAuth().getName();
    }

    @JsonIgnore
    public Observable<List<Source>> getSourceList$() {
        return sourcesValue.observe();
    }

    /**
     * Upserts by id: a source whose id matches an existing one replaces it at the same position;
     * otherwise it is appended. For example, [a, b] plus a new object with b's id gives [a, b'].
     * getId is called on each stored source, so every stored source needs a non-null id.
     */
    public void addSource(Source source) {
        List<Source> old = new ArrayList<>(sources);
        int index = -1;
        final int max = old.size();
        for (int i = 0; i < max; i++) {
            if (old.get(i).getId().equals(source.getId())) {
                index = i;
                break;
            }
        }

        if (index == -1) {
            sources.add(source);
        } else {
            sources.set(index, source);
        }

        sourcesValue.createSubject();
    }

    /**
     * Inserts without checking for an existing id and shifts later sources right. Per List.add,
     * the index must be between 0 and the list size.
     */
    public void addSource(Source source, int at) {
        sources.add(at, source);
        sourcesValue.createSubject();
    }

    /**
     * Removes the first element equal to the argument under Source's equals. When none matches,
     * the list is unchanged but createSubject still runs.
     */
    public void removeSource(Source source) {
        sources.remove(source);
        sourcesValue.createSubject();
    }

    /**
     * Goes through getSourceById, so an unknown id is a silent no-op.
     */
    public void removeSourceById(String sourceId) {
        Source toRemove = getSourceById(sourceId);
        if (toRemove != null) {
            removeSource(toRemove);
        }
    }

    /**
     * Serializable nested profile; sigPromo defaults to true, while sigAvatar is false until set.
     */
    public static class Profile implements Serializable {
        public String name;
        public String avatarId;
        public boolean sigAvatar;
        public String company;
        public String department;
        public String jobTitle;
        public String phone;
        public String extra;
        public Date updated;
        public boolean sigPromo = true;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatarId() {
            return avatarId;
        }

        public void setAvatarId(String avatarId) {
            this.avatarId = avatarId;
        }

        public boolean isSigAvatar() {
            return sigAvatar;
        }

        public void setSigAvatar(boolean sigAvatar) {
            this.sigAvatar = sigAvatar;
        }

        public boolean isSigPromo() {
            return sigPromo;
        }

        public void setSigPromo(boolean sigPromo) {
            this.sigPromo = sigPromo;
        }

        public String getCompany() {
            return company;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public String getDepartment() {
            return department;
        }

        public void setDepartment(String department) {
            this.department = department;
        }

        public String getJobTitle() {
            return jobTitle;
        }

        public void setJobTitle(String jobTitle) {
            this.jobTitle = jobTitle;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public Date getUpdated() {
            return updated;
        }

        public void setUpdated(Date updated) {
            this.updated = updated;
        }

        @Override
        public String toString() {
            return "Profile{" +
                    "name='" + name + '\'' +
                    ", avatarId='" + avatarId + '\'' +
                    ", sigAvatar=" + sigAvatar +
                    ", company='" + company + '\'' +
                    ", department='" + department + '\'' +
                    ", jobTitle='" + jobTitle + '\'' +
                    ", phone='" + phone + '\'' +
                    ", extra='" + extra + '\'' +
                    ", updated=" + updated +
                    ", sigPromo=" + sigPromo +
                    '}';
        }
    }
}
