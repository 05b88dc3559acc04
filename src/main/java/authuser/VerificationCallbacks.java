/*
 * Callback told when verification fails, with the AppException describing it.
 */
package authuser;

import firebase.AppException;

public interface VerificationCallbacks {
    void onVerificationFailed(AppException error);
}
