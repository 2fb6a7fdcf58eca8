// Replacement for the Firebase Realtime Database: reads the document named by the system property
// firebase.database.url off the main thread and hands the node at this path to the listener on it,
// unless the listener was removed before then. Reads run one at a time, in the order asked for.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DatabaseReference {
    private static final ExecutorService READER = Executors.newSingleThreadExecutor();
    private final String path;
    private final Set<ValueEventListener> attached = new HashSet<>();

    DatabaseReference(String path) {
        this.path = path;
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        attached.add(listener);
        READER.execute(() -> {
            try {
                String url = System.getProperty("firebase.database.url");
                if (url == null) throw new IllegalStateException("firebase.database.url is not set");
                JsonElement node;
                try (Reader reader = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
                    node = JsonParser.parseReader(reader);
                }
                for (String key : path.split("/")) {
                    if (key.isEmpty()) continue;
                    node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
                }
                DataSnapshot snapshot = new DataSnapshot(node);
                main.post(() -> { if (attached.contains(listener)) listener.onDataChange(snapshot); });
            } catch (Exception e) {
                DatabaseError error = new DatabaseError();
                main.post(() -> { if (attached.contains(listener)) listener.onCancelled(error); });
            }
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        attached.remove(listener);
    }
}
