/*
 * Callback told of a change, given the FirebaseAuth instance involved.
 */
package authstate;

import com.google.firebase.auth.FirebaseAuth;

public interface AuthChangeListener {
    void onAuthChanged(FirebaseAuth auth);
}
