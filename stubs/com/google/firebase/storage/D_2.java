// Stand-in for Firebase Storage's upload task: its reference and the two tokens it sends.
package com.google.firebase.storage;

public class D_2 {
    public final K_2 l;
    public final String q;
    public final String r;

    public D_2(K_2 reference, String authToken, String appCheckToken) {
        this.l = reference;
        this.q = authToken;
        this.r = appCheckToken;
    }
}
