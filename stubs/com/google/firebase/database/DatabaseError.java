// Replacement for the Firebase Realtime Database: what onCancelled is handed when a read fails.
package com.google.firebase.database;

public class DatabaseError {
}
