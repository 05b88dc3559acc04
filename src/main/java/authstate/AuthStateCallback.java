/*
 * Callback that receives the FirebaseAuth instance when its state changes.
 */
package authstate;

import com.google.firebase.auth.FirebaseAuth;

public interface AuthStateCallback {
    void onStateChanged(FirebaseAuth auth);
}
