// Stands for Firebase Realtime Database's ValueEventListener (SDK not served): told of a location's value.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
