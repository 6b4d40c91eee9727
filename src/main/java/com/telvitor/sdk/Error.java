/*
 * Fixed result codes, each pairing a message with a numeric index from 0 down to -5, plus a static
 * lookup from index to message.
 */
package com.telvitor.sdk;

public enum Error {

    OK( "ok",0),
    UNKNOWN_ERROR( "unknown_error",-1),
    NETWORK_ERROR( "network error",-2),
    PARAMS_ERROR( "params error",-3),
    TOKEN_INVALID( "token is invalid",-4),
    NOT_LOGGED_IN("Not logged in",-5);

    private String name;
    private int index;

    // 构造方法
    private Error(String name, int index) {
        this.name = name;
        this.index = index;
    }
    /**
     * Searches values() in order; an index that matches no constant, for example 7, returns the
     * UNKNOWN_ERROR message.
     */
    public static String getName(int index) {
        for (Error c : Error.values()) {
            if (c.getIndex() == index) {
                return c.name;
            }
        }
        return Error.UNKNOWN_ERROR.name;
    }
    // get set 方法
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
