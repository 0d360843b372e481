/*
 * Lets Robolectric tests seed the device's content providers with fixed rows. A test builds rows
 * with row(), then serve() stores them under a URI path in the static ROWS map and registers
 * Tables for an authority. Later queries against that authority read the map back, filtered and
 * sorted. ROWS is written only by serve(), which replaces a path's whole list.
 */
package com.alvotro.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The phone around the app: its own content (media, contacts). */
final class Phone {
    private Phone() {
    }

    /** A row of a content table: column, value, column, value... */
    static Map<String, Object> row(Object... columnsAndValues) {
        // LinkedHashMap keeps the columns in the order given, and that order becomes the cursor's
        // columns when no projection is asked for. An odd argument count throws on the missing
        // value.
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            // Keys are cast to String, so a non-String in a key position throws
            // ClassCastException.
            r.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        return r;
    }

    /**
     * A content provider of fixed tables by URI path (as MediaStore or Contacts hold them): answers the
     * projection asked for, a "column = ?" selection and a "column [DESC]" order.
     */
    static class Tables extends ContentProvider {
        static final Map<String, List<Map<String, Object>>> ROWS = new HashMap<>();

        static void serve(String authority, String path, List<Map<String, Object>> rows) {
            // Keyed by path alone, so the same path served under two authorities shares one list.
            ROWS.put(path, rows);
            Robolectric.setupContentProvider(Tables.class, authority);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Works on a copy, so filtering and sorting never change the served rows. An unknown
            // path yields an empty cursor.
            List<Map<String, Object>> rows = new ArrayList<>(ROWS.getOrDefault(uri.getPath(), new ArrayList<>()));
            if (selection != null) {
                // Only a single "column = ?" is understood. The column is what is left after
                // removing "= ?", and args[0] is compared with equals. For example, "video_id = ?"
                // with args {"5"} drops a row whose video_id is 5L, because a String never equals
                // a Long.
                rows.removeIf(r -> !args[0].equals(r.get(selection.replace("= ?", "").trim())));
            }
            if (sort != null) {
                String[] by = sort.split(" ");
                // The sort column is cast to Number, so a String value there throws. Any second
                // word, such as DESC, reverses the order.
                Comparator<Map<String, Object>> c = Comparator.comparingLong(r -> ((Number) r.get(by[0])).longValue());
                rows.sort(by.length > 1 ? c.reversed() : c);
            }
            // Without a projection the columns come from the first remaining row: extra keys in
            // later rows are dropped, and an empty result has no columns.
            String[] columns = projection != null ? projection : rows.isEmpty() ? new String[0] : rows.get(0).keySet().toArray(new String[0]);
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Map<String, Object> r : rows) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // A column the row lacks is filled with null.
                    values[i] = r.get(columns[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
