/*
 * Realm-stored user record holding a username plus token data, whose fields Gson maps from
 * snake_case keys such as access_token and expires_in.
 */
package com.raltetia.sectormentor.model.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class User extends RealmObject {
    /**
     * As the primary key, the username allows a Realm to hold at most one User for each name.
     */
    @PrimaryKey
    private String username;
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("token_type")
    private String tokenType;
    /**
     * Kept as the raw int received; no expiry time is computed from it here.
     */
    @SerializedName("expires_in")
    private int expiresIn;
    private String scope;

    public User() {
    }

    /**
     * Sets only the username. The tokens, token type and scope stay null and expiresIn stays 0
     * until the setters fill them.
     */
    public User(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
