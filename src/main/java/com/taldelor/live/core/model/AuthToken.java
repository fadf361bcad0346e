package com.taldelor.live.core.model;

/**
 * An access token from the AccessToken call; expiresIn is in seconds from the moment it is set.
 */
public class AuthToken {

    private String accessToken;
    private long expiresIn;
    private long expiresAt;
    private int userStatus;
    private Role role;
    /**
     * Stored as given and not used for expiry.
     */
    private long systemTime;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
        // Expiry counts from this call: 3600 makes the token expire an hour after it is set.
        expiresAt = System.currentTimeMillis() + expiresIn * 1000;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }

    /**
     * A token with no lifetime (such as the placeholder of a fetch under way) never expires.
     */
    public boolean isExpired() {
        // A negative lifetime also never expires.
        return expiresIn > 0 && System.currentTimeMillis() >= expiresAt;
    }
}
