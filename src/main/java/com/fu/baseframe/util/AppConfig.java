/*
 * Eagerly created singleton with no state; getInstance always returns the same object.
 */
package com.fu.baseframe.util;

/**
 * Application-wide configuration, one instance for the process.
 */
public final class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }
}
