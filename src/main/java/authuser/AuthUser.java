/*
 * Holds a user's uid, fixed once at construction.
 */
package authuser;

public class AuthUser {
    public final String uid;

    public AuthUser(String uid) {
        this.uid = uid;
    }
}
