package com.openfeint.api;

/** Stand-in for OpenFeint's settings: the game's name and dashboard keys, unused with no server. */
public class OpenFeintSettings {
    public OpenFeintSettings(String name, String key, String secret, String id) {
    }
}
