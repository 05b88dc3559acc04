// Stand-in for the Firebase Storage instance: the app it belongs to.
package com.google.firebase.storage;

import firebase.AppInstance;

public class F_2 {
    public final AppInstance a;

    public F_2(AppInstance app) {
        this.a = app;
    }
}
