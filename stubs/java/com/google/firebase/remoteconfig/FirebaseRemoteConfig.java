// Stand-in for Firebase Remote Config (firebase-config): there is no config server, so a fetch
// completes with nothing fetched and every key stays unset (a long reads as 0, as unset keys do).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    public long getLong(String key) {
        return 0L;
    }
}
