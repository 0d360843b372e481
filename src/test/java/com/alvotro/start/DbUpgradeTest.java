/*
 * For each older version from 1 to 4, builds the "vcloud" file with raw SQLite, using tables
 * derived from the entity classes minus the columns of later versions, adds one message and one
 * group, and stamps the version. It then reads both rows back through the app's DAOs, opens the
 * app's DbManager and checks for version 5, every later column and the unique message index. Each
 * round deletes the database so the next one starts from an empty path.
 */
package com.alvotro.start;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvotro.dao.ChatMessageDao;
import com.alvotro.dao.GroupDao;
import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.Group;
import com.alvotro.vcloud.AlvotroApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.DbManager;
import org.xutils.db.annotation.Column;
import org.xutils.x;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The "vcloud" database of an older version (1 to 4), as that app left it, is upgraded to version 5 when the app
 * opens it: the columns of the later versions are added, the unique message index exists, and the rows are kept.
 */
@RunWith(RobolectricTestRunner.class)
public class DbUpgradeTest {
    /** What the upgrade steps add: version 2 the first three, version 4 the next three, version 5 the last. */
    private static final List<String> V2 = Arrays.asList("send_state", "json_file", "speaking_permission");
    private static final List<String> V4 = Arrays.asList("json_files", "image_package_success_urlsjson", "the_other_uid");
    private static final List<String> V5 = Arrays.asList("json_creator");

    @Test
    public void olderDatabasesAreUpgradedAndKeepTheirRows() throws Exception {
        AlvotroApplication app = (AlvotroApplication) RuntimeEnvironment.getApplication();
        for (int version = 1; version <= 4; version++) {
            File file = app.getDatabasePath("vcloud");
            file.getParentFile().mkdirs();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            old.execSQL(create("chat_message", ChatMessage.class, version));
            old.execSQL(create("group", Group.class, version));
            // The index exists from version 2 on, so at version 1 the upgrade must create it.
            if (version > 1) {
                old.execSQL("create unique index idx_chatmessage_mid on chat_message(mid,gid,record_owner)");
            }
            // Fills only columns that every version has, so one insert works on all four schemas.
            // "group" is quoted because it is an SQL keyword.
            old.execSQL("INSERT INTO chat_message(record_owner, gid, mid, content, send_time) VALUES (10001, 1, 5, 'kept', 1)");
            old.execSQL("INSERT INTO \"group\"(record_owner, gid, name) VALUES (10001, 1, 'Team')");
            old.setVersion(version);
            old.close();

            // The rows are read through the DAOs before anything else opens the file, so whatever
            // the first open does must keep them.
            assertEquals("version " + version, "kept", new ChatMessageDao(10001, 1).getLatestMessages(30).get(0).getContent());
            assertEquals("Team", new GroupDao(10001).getGroupInfo(1).getName());
            DbManager db = x.getDb(app.getDaoConfig());
            SQLiteDatabase upgraded = db.getDatabase();
            assertEquals(5, upgraded.getVersion());
            // The two tables' columns are merged because the lists do not say which table each
            // name belongs to.
            Set<String> columns = columns(upgraded, "chat_message");
            columns.addAll(columns(upgraded, "group"));
            assertTrue("version " + version + ": " + columns, columns.containsAll(V2) && columns.containsAll(V4) && columns.containsAll(V5));
            try (Cursor c = upgraded.rawQuery("SELECT name FROM sqlite_master WHERE type = 'index' AND name = 'idx_chatmessage_mid'", null)) {
                assertEquals(1, c.getCount());
            }
            // Closed before the delete so the next round opens a new file at the same path.
            db.close();
            app.deleteDatabase("vcloud");
        }
    }

    /** The table as the app of that version created it: every column of the entity but those added later. */
    private static String create(String table, Class<?> entity, int version) {
        // LinkedHashSet keeps declared field order and drops a column name given twice.
        Set<String> columns = new LinkedHashSet<>();
        for (Field f : entity.getDeclaredFields()) {
            Column c = f.getAnnotation(Column.class);
            // The id column is left out because the statement writes it itself as the
            // autoincrement key.
            if (c != null && !c.isId()) {
                columns.add(c.name());
            }
        }
        // Version 3 loses V5 and V4 but keeps V2; version 4 loses only V5; version 1 loses all
        // three lists.
        columns.removeAll(V5);
        if (version < 4) {
            columns.removeAll(V4);
        }
        if (version == 1) {
            columns.removeAll(V2);
        }
        // Columns have no declared type, which SQLite allows.
        return "CREATE TABLE \"" + table + "\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"" + String.join("\", \"", columns) + "\")";
    }

    private static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> columns = new LinkedHashSet<>();
        // One row per column, its name in the "name" field.
        try (Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null)) {
            while (c.moveToNext()) {
                columns.add(c.getString(c.getColumnIndex("name")));
            }
        }
        return columns;
    }
}
