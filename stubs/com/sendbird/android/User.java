// Stand-in for the SendBird Android SDK v3 (not served by any registry): a chat user, known by id.
package com.sendbird.android;

public class User {

    private final String userId;
    private volatile String nickname;
    private volatile String profileUrl;

    User(String userId, String nickname, String profileUrl) {
        this.userId = userId;
        this.nickname = nickname != null ? nickname : "";
        this.profileUrl = profileUrl != null ? profileUrl : "";
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    void setNickname(String nickname) {
        this.nickname = nickname != null ? nickname : "";
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof User && ((User) other).userId.equals(userId);
    }

    @Override
    public int hashCode() {
        return userId.hashCode();
    }

    @Override
    public String toString() {
        return "User{" + userId + "}";
    }
}
