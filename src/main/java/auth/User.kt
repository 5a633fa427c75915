/*
 * A user, known only by the uid that mutations and overlays key on.
 */
package auth

class User(@JvmField val uid: String)
