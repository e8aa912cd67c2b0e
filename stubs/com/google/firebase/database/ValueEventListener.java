package com.google.firebase.database;

// Stand-in for a listener of the value at a query.
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
