/* Stand-in for Firebase Auth's AuthResult (com.google.firebase.auth): a plain local replacement written from this app's calls; no network. */
package com.google.firebase.auth;

/**
 * There is no getUser, unlike Firebase's.
 */
public interface AuthResult {
}
