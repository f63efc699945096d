/*
 * Drives the model layer through DbProvider and the brimevo.db database: Model's static save,
 * saveAll, query and delete helpers, the loader that re-delivers rows after a change, schema
 * creation on first use, schema update when the stored DB_HASH differs from Model.schemaHash(), a
 * wipe when ModelProvider.version rises, and parcelling. Models with an integer id get an
 * autoincrement id on their first save and are updated in place afterwards. HistoryModel rows are
 * keyed by a string id, and a save with an existing id replaces that row.
 */
package com.calvotor.common_lib.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.preference.PreferenceManager;

import com.brimevo.browser.model.DbProvider;
import com.brimevo.browser.model.HistoryModel;
import com.brimevo.browser.model.HomePageModel;
import com.brimevo.browser.model.RotatorModel;
import com.brimevo.light.AppTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * The ORM through DbProvider as the manifest registers it.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelProviderTest extends AppTestCase {

    /** A history row; the model itself has no setters, the browser writes them. */
    public static class Visit extends HistoryModel {
        public Visit() {
        }

        /**
         * Writes the values array directly: slot 0 holds the URL that serves as the string id,
         * slot 1 the title and slot 2 a fixed date.
         */
        public Visit(String url, String title) {
            values[0] = url;
            values[1] = title;
            values[2] = new Date(1000);
        }
    }

    private static HomePageModel page(String title, String url) {
        HomePageModel model = new HomePageModel();
        model.setTitle(title);
        model.setUrl(url);
        return model;
    }

    /**
     * Raw list from the query helpers; each element is cast to HomePageModel.
     */
    private List<String> titles(ArrayList models) {
        List<String> titles = new ArrayList<>();
        for (Object model : models) titles.add(((HomePageModel) model).getTitle());
        return titles;
    }

    @Test
    public void saveInsertsAutoincrementModelThenUpdatesIt() {
        HomePageModel model = page("A", "http://a.example");
        Model.save(model, app);
        int id = model.getId();
        // The first save inserts and writes the generated id back into the model.
        assertTrue(id > 0);

        model.setTitle("B");
        // With an id set, the second save updates the same row, so one row remains with title B.
        Model.save(model, app);
        ArrayList rows = Model.queryAllSorted(app, HomePageModel.class, null);
        assertEquals(1, rows.size());
        assertEquals(id, (int) ((HomePageModel) rows.get(0)).getId());
        assertEquals("B", ((HomePageModel) rows.get(0)).getTitle());
    }

    @Test
    public void stringIdModelIsKeptByItsId() {
        Model.save(new Visit("http://a.example/", "A"), app);
        Model.save(new Visit("http://b.example/", "B"), app);
        // Same URL as the first visit, so it replaces that row: two rows remain and the first has
        // title A2.
        Model.save(new Visit("http://a.example/", "A2"), app);

        // Sorting by _id, the string-id column, puts the a address before the b one.
        ArrayList rows = Model.queryAllSorted(app, HistoryModel.class, "_id");
        assertEquals(2, rows.size());
        assertEquals("http://a.example/", ((HistoryModel) rows.get(0)).getStringId());
        assertEquals("A2", ((HistoryModel) rows.get(0)).getTitle());

        Model.delete(app, (Model) rows.get(0));
        rows = Model.queryAll(app, HistoryModel.class);
        assertEquals(1, rows.size());
        assertEquals("http://b.example/", ((HistoryModel) rows.get(0)).getStringId());
    }

    @Test
    public void saveAllQueryWhereAndDeletes() {
        HomePageModel stored = page("stored", "http://s.example");
        Model.save(stored, app);
        stored.setTitle("stored2");
        HomePageModel first = page("first", "http://f.example");
        HomePageModel second = page("second", "http://g.example");
        // The list mixes an already stored model, whose changed title is updated, with two new
        // ones, which get distinct ids.
        Model.saveAll(Arrays.asList(stored, first, second), app);

        assertTrue(first.getId() > 0);
        assertTrue(second.getId() > 0);
        assertNotEquals(first.getId(), second.getId());
        assertEquals(Arrays.asList("stored2", "second", "first"),
                titles(Model.queryAllSorted(app, HomePageModel.class, "title DESC")));

        ArrayList found = Model.queryWhere(app, HomePageModel.class, "url=?", new String[]{"http://g.example"});
        assertEquals(Arrays.asList("second"), titles(found));

        // deleteWhere returns the number of rows removed: 1, then 0 once the row is gone.
        assertEquals(1, Model.deleteWhere(app, HomePageModel.class, "title=?", new String[]{"first"}));
        assertEquals(0, Model.deleteWhere(app, HomePageModel.class, "title=?", new String[]{"first"}));
        Model.delete(app, stored);
        assertEquals(Arrays.asList("second"), titles(Model.queryAll(app, HomePageModel.class)));
    }

    @Test
    public void loaderDeliversRowsAndReloadsAfterASave() throws Exception {
        Model.save(page("one", "http://1.example"), app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<ArrayList> deliveries = new ArrayList<>();
        // The LIKE pattern matches both addresses, and rows come sorted by title.
        new ListLoaderCallbacks(activity, activity.getLoaderManager(), 1, HomePageModel.class, "url LIKE ?",
                new String[]{"%example"}, "title") {
            @Override
            public void onDataLoaded(ArrayList list) {
                deliveries.add(list);
            }
        };
        // Loads finish on another thread, so the test waits for each delivery.
        waitFor(() -> deliveries.size() == 1);
        assertEquals(Arrays.asList("one"), titles(deliveries.get(0)));

        // A save through the provider makes the loader deliver again, now with both rows.
        Model.save(page("two", "http://2.example"), app);
        waitFor(() -> deliveries.size() == 2);
        assertEquals(Arrays.asList("one", "two"), titles(deliveries.get(1)));

        // A query that finds no provider gives an empty list, and the loader can still let it go.
        EntityCursorLoader nowhere = new EntityCursorLoader(app, android.net.Uri.parse("content://nowhere.example/items"),
                null, null, null, null, new EntityCursorMapper(HomePageModel.class));
        // The unknown authority resolves to no provider, yet the loader still returns a
        // CachingCursor, here empty.
        CachingCursor none = (CachingCursor) nowhere.loadInBackground();
        assertTrue(none.toList().isEmpty());
        nowhere.onCanceled(none);
        nowhere.deliverResult(nowhere.loadInBackground());
    }

    private SQLiteDatabase openDatabase() {
        // Opened read-only to inspect what the provider created.
        return SQLiteDatabase.openDatabase(app.getDatabasePath("brimevo.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    private static HashSet<String> names(SQLiteDatabase db, String type) {
        HashSet<String> names = new HashSet<>();
        // sqlite_master lists every schema object with its type, such as table or index.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type=?", new String[]{type});
        while (c.moveToNext()) names.add(c.getString(0));
        c.close();
        return names;
    }

    @Test
    public void tablesAndIndexesAreCreatedOnFirstUse() {
        // The file does not exist until the first query, which creates all tables, not only the
        // one queried.
        assertFalse(app.getDatabasePath("brimevo.db").exists());
        Model.queryAll(app, HomePageModel.class);

        SQLiteDatabase db = openDatabase();
        assertTrue(names(db, "table").containsAll(Arrays.asList("history_table", "home_page_table4", "rotator_table",
                "favorite_table", "favorite_group_table", "keystore_table", "torrent_table")));
        assertTrue(names(db, "index").contains("torrent_table_INDEX"));
        db.close();
    }

    @Test
    public void aFieldAddedToAModelReachesAnExistingTable() {
        // Builds an old rotator_table without a type column, holding one row, plus a stored hash
        // that cannot match the current schema.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("brimevo.db"), null);
        old.execSQL("CREATE TABLE rotator_table ( _id integer primary key autoincrement, title text, url text,"
                + " frame_number integer, favorite blob, is_extra integer, parent_id text);");
        old.execSQL("INSERT INTO rotator_table (title, url, frame_number, parent_id) VALUES ('old', 'http://o.example', 0, 'r')");
        old.setVersion(1);
        old.close();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DB_HASH", "before the type column").commit();

        ContentValues values = new ContentValues();
        values.put("parent_id", "r");
        values.put("frame_number", 1);
        values.put("type", "ads");
        // The insert with the new type column succeeds, so the column was added to the existing
        // table when the provider opened.
        app.getContentResolver().insert(android.net.Uri.parse("content://com.brimevo.light.model.DbProvider/rotator_table"), values);

        ArrayList frames = Model.queryAllSorted(app, RotatorModel.class, "frame_number");
        // Ordering by frame_number puts the old row (0) first and the new one (1) second.
        assertEquals(2, frames.size());
        assertEquals("old", ((RotatorModel) frames.get(0)).getTitle());
        assertEquals("ads", ((RotatorModel) frames.get(1)).getType());
        // After the update the stored hash equals the current schema hash and the missing tables
        // exist.
        assertEquals(Model.schemaHash(), PreferenceManager.getDefaultSharedPreferences(app).getString("DB_HASH", ""));
        SQLiteDatabase db = openDatabase();
        assertTrue(names(db, "table").contains("home_page_table4"));
        db.close();
    }

    @Test
    public void aNewDatabaseVersionWipesTheDatabase() throws Exception {
        Model.save(page("kept until the update", "http://k.example"), app);
        assertEquals(1, Model.queryAll(app, HomePageModel.class).size());

        // The provider is created again after restartProcess, now seeing version 2.
        restartProcess();
        ModelProvider.version = 2;
        try {
            Robolectric.buildContentProvider(DbProvider.class).create("com.brimevo.light.model.DbProvider");
            assertEquals(0, Model.queryAll(app, HomePageModel.class).size());
            assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("DB_VERSION", 1));
        } finally {
            // Restored in finally because version is static and would leak into later tests.
            ModelProvider.version = 1;
        }
    }

    @Test
    public void aParcelledModelComesBackWithTheSameValues() {
        HomePageModel model = page("Title", "http://p.example");
        model.setExtra(true);
        model.setServerOrder(3);
        model.setRotatorTs(new Date(123456));
        model.setIcon(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Model.save(model, app);

        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        // Rewinds so reading starts at the first value written.
        parcel.setDataPosition(0);
        HomePageModel copy = (HomePageModel) HomePageModel.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // The copy keeps the id, flags, date and icon size, not just the text fields.
        assertEquals(model.getId(), copy.getId());
        assertEquals("Title", copy.getTitle());
        assertEquals("http://p.example", copy.getUrl());
        assertTrue(copy.isExtra());
        assertEquals(3, copy.getServerOrder());
        assertEquals(123456, copy.getRotatorTs().getTime());
        assertEquals(4, copy.getIcon().getWidth());
    }
}
