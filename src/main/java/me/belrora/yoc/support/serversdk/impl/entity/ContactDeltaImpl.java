/*
 * Holds one contact change in public fields, each returned unchanged by its ContactDelta getter.
 */
package me.belrora.yoc.support.serversdk.impl.entity;

import java.util.Date;

import me.belrora.yoc.support.serversdk.api.entity.ContactDelta;

public class ContactDeltaImpl implements ContactDelta {

    public String email;
    public String name;
    public String nickname;
    /**
     * isUser and removed are boxed Booleans that stay null when unset, so unboxing either one in a
     * condition throws NullPointerException.
     */
    public Boolean isUser;
    public String avatarId;
    public String company;
    public String department;
    public String jobTitle;
    public String phone;
    public String extra;
    /**
     * The from and to sides each pair an updated Date with an Integer count; the counts and weight
     * are boxed, so absent values stay null rather than 0.
     */
    public Date fromUpdated;
    public Date toUpdated;
    public Integer fromCount;
    public Integer toCount;
    public Long weight;
    public Boolean removed;

    public ContactDeltaImpl() {
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNickname() {
        return nickname;
    }

    @Override
    public String getAvatarId() {
        return avatarId;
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
    public Integer getToCount() {
        return toCount;
    }

    @Override
    public Date getToUpdated() {
        return toUpdated;
    }

    @Override
    public Integer getFromCount() {
        return fromCount;
    }

    @Override
    public Date getFromUpdated() {
        return fromUpdated;
    }

    @Override
    public Long getWeight() {
        return weight;
    }

    /**
     * The method and the field share the name isUser, which Java keeps apart; the method may
     * return null.
     */
    @Override
    public Boolean isUser() {
        return isUser;
    }

    /**
     * Null here means the removed field was never set, which is different from FALSE.
     */
    @Override
    public Boolean isRemoved() {
        return removed;
    }
}
