package me.belrora.yoc.account.model;

import java.io.Serializable;

import me.belrora.yoc.support.util.StringUtils;

/**
 * What one login step hands to the next (Intent extra "login_info"): the address, the OAuth
 * authorization code or storage access token, and after a login the profile name and avatar.
 */
public class LoginInfo implements Serializable {
    private String email;
    private String authCode;
    private String accessToken;
    private String name;
    private String avatarUrl;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * An OAuth result can log in when it carries both the address and the authorization code.
     */
    public boolean isValidForLogin() {
        return StringUtils.isNotBlank(email) && StringUtils.isNotBlank(authCode);
    }
}
