package com.taldelor.live.core.model;

/**
 * 用户在房间中的角色，按服务器返回的数值对应
 */
public enum Role {
    /**
     * The order matches the server's numbers: Host 1, Assistant 2, Visitor 3.
     */
    Unknown, Host, Assistant, Visitor;

    /**
     * Values outside the known range read as Unknown.
     */
    public static Role getRole(int value) {
        return value > 0 && value < values().length ? values()[value] : Unknown;
    }
}
