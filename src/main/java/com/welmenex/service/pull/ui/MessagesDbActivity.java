/*
 * Shows the stored messages at once, then asks the server for newer ones, writes them into the
 * messages table and redraws the list. The database is opened in onCreate and closed in onDestroy,
 * and every redraw reads the whole table again, newest id first.
 */
package com.welmenex.service.pull.ui;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welmenex.network.JsonRequester;
import com.welmenex.services.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the service's messages: those stored before at once, then adds the newer ones it pulls
 * from the server into its SQLite table.
 */
public class MessagesDbActivity extends Activity {
    private SQLiteDatabase db;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.messages_title);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        setContentView(list);
        db = openOrCreateDatabase("messages.db", MODE_PRIVATE, null);
        // The table is created on the first run only; later runs reuse it with its rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS messages (id INTEGER PRIMARY KEY, title TEXT, body TEXT)");
        showMessages();
        // Only messages newer than the last one stored are pulled.
        Map<String, String> query = new HashMap<>();
        // IFNULL turns the MAX of an empty table into 0, so a first run sends since=0; with ids 5
        // and 9 stored it sends 9.
        query.put("since", String.valueOf(DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(id), 0) FROM messages", null)));
        JsonRequester.get(this, "service/messages", query, "MessagesDbActivity", new JsonRequester.Callback() {
            @Override
            public void onJson(JSONObject json) {
                // The answer can arrive after onDestroy has closed the database, so it is stored
                // and shown only while the activity is alive.
                if (!isDestroyed()) {
                    store(json.optJSONArray("messages"));
                    showMessages();
                }
            }

            @Override
            public void onFailure(String reason) {
                Log.w("MessagesDbActivity", "messages not pulled: " + reason);
            }
        });
    }

    private void store(JSONArray messages) {
        for (int i = 0; messages != null && i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            // INSERT OR REPLACE overwrites a message already stored under the same id; a message
            // without an id is stored under 0, since optLong defaults to 0.
            db.execSQL("INSERT OR REPLACE INTO messages (id, title, body) VALUES (?, ?, ?)",
                    new Object[]{message.optLong("id"), message.optString("title"), message.optString("body")});
        }
    }

    private void showMessages() {
        adapter.clear();
        try (Cursor cursor = db.rawQuery("SELECT title, body FROM messages ORDER BY id DESC", null)) {
            while (cursor.moveToNext()) {
                // Each row becomes one list line, with title and body split by a newline; a NULL
                // column shows as "null".
                adapter.add(cursor.getString(0) + "\n" + cursor.getString(1));
            }
        }
    }

    @Override
    protected void onDestroy() {
        db.close();
        super.onDestroy();
    }
}
