/*
 * Immutable holder of a username and password: both fields are set once in the constructor and
 * only read afterwards, and null values are accepted unchanged.
 */
package com.quavafen;

/**
 * The platform login that the page hands to the app (MoveEffectWebInterface.setUserCredentials).
 */
public class UserCredentials {
    private final String username;
    private final String password;

    public UserCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
