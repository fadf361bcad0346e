/*
 * Account and nickname pair set once in the constructor with no checks and no setters, so either
 * may be null.
 */
package com.taldelor.live.core.model;

public class User {

    private String account;
    private String nickname;

    public User(String account, String nickname) {
        this.account = account;
        this.nickname = nickname;
    }

    public String getAccount() {
        return account;
    }

    public String getNickname() {
        return nickname;
    }
}
