// Replacement for the Firebase Realtime Database (its server can't be had here): the database is one
// JSON document read from the URL in the system property firebase.database.url (file: or http://localhost).
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
