/*
 * Keeps the process-wide FirebaseRemoteConfig instance in a static field, set in onCreate before
 * any activity starts, so other classes can read it.
 */
package com.free.camera.translator;

import android.app.Application;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class MyApplication extends Application {
    /** Gives the service URLs that Const holds once fetched. */
    public static FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    }
}
