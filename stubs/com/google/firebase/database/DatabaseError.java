package com.google.firebase.database;

// Stand-in for a database error; the in-memory database never raises one.
public class DatabaseError {

    private final String mMessage;

    DatabaseError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
