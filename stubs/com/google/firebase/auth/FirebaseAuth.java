// Stand-in for Firebase Auth: one per app, with its current user. No sign-in service: tokens fail.
package com.google.firebase.auth;

import authuser.AuthUser;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import firebase.AppException;
import firebase.AppInstance;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final Map<AppInstance, FirebaseAuth> INSTANCES = new HashMap<>();
    public volatile AuthUser f;

    public static synchronized FirebaseAuth getInstance(AppInstance app) {
        return INSTANCES.computeIfAbsent(app, a -> new FirebaseAuth());
    }

    public Task<String> i(AuthUser user, boolean forceRefresh) {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setException(new AppException("No sign-in service: cannot get a token for " + user.uid));
        return source.getTask();
    }
}
