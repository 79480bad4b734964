/*
 * Keeps the running Application in a static field set in onCreate, so getInstance returns null
 * until the application has been created.
 */
package com.galvovex.nantongfabu;

import android.app.Application;

/**
 * Gives code without a context of its own, such as views and adapters, the application context.
 */
public class ReaderApplication extends Application {

    private static ReaderApplication instance;

    public static ReaderApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
