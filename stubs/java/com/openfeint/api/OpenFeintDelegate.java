package com.openfeint.api;

/** Stand-in for OpenFeint's delegate: told when a user has logged in. */
public abstract class OpenFeintDelegate {
    public void userLoggedIn(String userName) {
    }
}
