// Stand-in for Firebase Storage's reference: the storage it belongs to.
package com.google.firebase.storage;

public class K_2 {
    public final F_2 b;

    public K_2(F_2 storage) {
        this.b = storage;
    }
}
