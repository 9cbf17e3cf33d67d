package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for Firebase Remote Config, which no registry here serves: fetch reads the
 * values from the properties file named by the system property "remote.config" (by default
 * stubs/remote_config.properties) and answers with a completed Task, failed when the file can't
 * be read. Only the members this app calls.
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private Properties fetched;
    private Properties active = new Properties();

    /**
     * Unlike Firebase, whose getInstance needs the default FirebaseApp set up first and throws
     * otherwise, this stub makes its single instance on the first call with no setup.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** The values are read anew at each fetch, so the cache expiration is not used. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("remote.config", "stubs/remote_config.properties"))) {
            properties.load(in);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        fetched = properties;
        return Tasks.forResult(null);
    }

    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public String getString(String key) {
        return active.getProperty(key, "");
    }
}
