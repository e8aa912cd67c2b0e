package com.google.firebase.auth;

// Stand-in for the result of an email sign-in; the app only checks that there is one.
public interface AuthResult {
}
