/*
 * Stand-in for the Firebase Realtime Database's reference to one path (see FirebaseDatabase).
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    /** Stores the value as it is now: a list is copied, as the database would serialize it. */
    public void setValue(Object value) {
        database.values.put(path, value instanceof List ? new ArrayList<>((List<?>) value) : value);
    }

    /** What was last stored here, or null; the real database reads through listeners. */
    public Object getValue() {
        return database.values.get(path);
    }
}
