/*
 * Holds a user's uid, which filters mutation rows by owner.
 */
package auth

class Account(@JvmField val uid: String)
