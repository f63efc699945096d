/*
 * Base class for table-backed entities. Each subclass supplies a table name and an ordered Column
 * array, and values holds one Object per column at the same index, with slot 0 used as the _id
 * key. That one column list drives every conversion: fromCursor fills a new instance from a cursor
 * row, toValuesExcluding builds ContentValues for writes, the Parcel methods read and write the
 * fields, and the SQL helpers build CREATE TABLE, CREATE INDEX and ALTER statements. The static
 * query, save and delete helpers reach data through content URIs built from
 * ModelProvider.authority and the table name. The schema helpers iterate ModelProvider.models, so
 * that list and the authority must be set before any of them run. Most failures go to onError and
 * come back as null, an empty list, zero or no change instead of an exception.
 */
package com.calvotor.common_lib.database;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.StrictMode;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import static com.calvotor.common_lib.util.Utils.md5Hex;
import static com.calvotor.common_lib.util.Utils.onError;
import static com.calvotor.common_lib.util.Utils.toBoolean;
import static com.calvotor.common_lib.util.Utils.toDouble;
import static com.calvotor.common_lib.util.Utils.toFloat;
import static com.calvotor.common_lib.util.Utils.toInteger;
import static com.calvotor.common_lib.util.Utils.toLong;
import static com.calvotor.common_lib.util.Utils.toText;

public abstract class Model implements Parcelable {

    /**
     * Index-aligned with getFields(). Slot 0 holds the id, where -1 means not yet stored. Other
     * slots hold the Java form of the column: Integer, String, byte[] or null, Float, Double,
     * Date, Boolean or a List of String.
     */
    protected Object[] values;

    /**
     * When true and the id is still -1, writes leave the id column out so the database assigns it,
     * and CREATE TABLE adds autoincrement to the key. initDefaults sets it to true, so a subclass
     * must change it after the base constructor runs.
     */
    protected boolean autoIncrement;

    /**
     * Also the last path segment of the content URI, and the key that ModelProvider's matcher maps
     * back.
     */
    public abstract String getTableName();

    /**
     * Column 0 is always treated as the primary key matched by "_id=?". The order fixes the values
     * index, the Parcel layout and the CREATE TABLE column order, so reordering changes all three.
     */
    public abstract Column[] getFields();

    public Model() {
        // Calls getFields() while the base constructor runs, before subclass field initializers
        // run. getFields() must therefore not depend on subclass instance fields.
        initDefaults();
    }

    public Model(Parcel parcel) {
        // Defaults come first so the array is sized and every slot is typed before the parcel
        // overwrites each field in column order.
        initDefaults();
        readFromParcel(parcel);
    }

    /**
     * Allocates values to the column count and fills each slot with a typed default. The loop
     * starts at 1, so column 0's declared type is ignored and it always gets the Integer -1. An
     * unknown type throws IllegalStateException.
     */
    public void initDefaults() {
        autoIncrement = true;
        values = new Object[getFields().length];
        // -1 marks an unsaved row. toValuesExcluding checks for it to skip the id. In save, the
        // update selects "_id=-1", matches no row and falls through to an insert.
        values[0] = -1;
        Column[] f = getFields();
        for (int j = 1; j < f.length; j++) {
            switch (f[j].type) {
                case STRING:
                    values[j] = "";
                    break;
                case INT:
                    values[j] = 0;
                    break;
                case BLOB:
                    values[j] = null;
                    break;
                case LONG:
                    values[j] = 0;
                    break;
                case FLOAT:
                    values[j] = 0f;
                    break;
                case DOUBLE:
                    values[j] = 0.0d;
                    break;
                case DATE:
                    // Epoch zero: a Date with getTime() == 0.
                    values[j] = toDate(0L);
                    break;
                case BOOLEAN:
                    values[j] = false;
                    break;
                case ARRAY_OF_STRING:
                    // A mutable ArrayList, unlike the fixed-size list fromCursor stores for the
                    // same type.
                    values[j] = new ArrayList();
                    break;
                default:
                    throw new IllegalStateException("Wrong type");
            }
        }
    }

    /**
     * Slot 0 goes through toInteger, so a String or Long id is converted here.
     */
    public final Integer getId() {
        return toInteger(values[0]);
    }

    protected final int getInt(int index) {
        return toInteger(values[index]);
    }

    protected final boolean getBoolean(int index) {
        return toBoolean(values[index]);
    }

    /**
     * Null or zero-length bytes give null. A decode failure, an OutOfMemoryError or a slot that is
     * not a byte[] (ClassCastException) is reported through onError and also gives null.
     */
    protected final Bitmap getBitmap(int index) {
        Bitmap bm = null;
        try {
            byte[] bf = (byte[]) values[index];
            if (bf != null && bf.length != 0) {
                bm = BitmapFactory.decodeByteArray(bf, 0, bf.length);
            }
        } catch (Exception | OutOfMemoryError e) {
            onError();
        }
        return bm;
    }

    protected final void setBitmap(int i, Bitmap bitmap) {
        if (bitmap == null) values[i] = null;
        else {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so Bitmap.compress ignores the quality value 50 and stores the full
            // image.
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
            values[i] = stream.toByteArray();
        }
    }

    //fromCursor

    public static Model fromCursor(Cursor cursor, Class clazz) {
        Model m = null;
        try {
            m = (Model) clazz.newInstance();
            Column[] f = m.getFields();
            for (int i = 0; i < f.length; i++) {
                int index = cursor.getColumnIndex(f[i].name);
                // Columns absent from the cursor, such as when a narrower projection is used, keep
                // their initDefaults value.
                if (index < 0) continue;
                switch (f[i].type) {
                    case BLOB:
                        try {
                            m.values[i] = cursor.getBlob(index);
                        } catch (Exception e) {
                            m.values[i] = null;
                        }
                        break;
                    case INT:
                        m.values[i] = cursor.getInt(index);
                        break;
                    case LONG:
                        m.values[i] = cursor.getLong(index);
                        break;
                    case STRING:
                        m.values[i] = cursor.getString(index);
                        break;
                    case FLOAT:
                        m.values[i] = cursor.getFloat(index);
                        break;
                    case DOUBLE:
                        m.values[i] = cursor.getDouble(index);
                        break;
                    case DATE:
                        // Dates are stored as text holding epoch milliseconds; for example, "1000"
                        // becomes a Date 1000 ms after the epoch. A non-numeric or null value
                        // makes parseLong throw NumberFormatException, and the field then gets the
                        // current time.
                        String v = cursor.getString(index);
                        try {
                            m.values[i] = toDate(Long.parseLong(v));
                        } catch (NumberFormatException e) {
                            m.values[i] = new Date();
                        }
                        break;
                    case BOOLEAN:
                        m.values[i] = (cursor.getInt(index) != 0);
                        break;
                    case ARRAY_OF_STRING:
                        String t = cursor.getString(index);
                        // The text is split on ";", so "a;b" becomes ["a","b"] and an empty string
                        // becomes an empty list. Arrays.asList returns a fixed-size list, so add
                        // or remove on it throws.
                        String[] array = TextUtils.split(t, ";");
                        m.values[i] = Arrays.asList(array);
                        break;
                    default:
                        throw new IllegalStateException("Wrong type");
                }
            }
        } catch (Exception e) {
            onError();
            m = null;
        }
        return m;
    }

    //convert

    private ContentValues toValues() {
        // Same as toValuesExcluding with no exclusions.
        return toValuesExcluding(null);
    }

    /**
     * Builds ContentValues keyed by column name, leaving out any names in excluding (null excludes
     * none). Each slot is converted to the column's storage form, matching what fromCursor reads
     * back.
     */
    private ContentValues toValuesExcluding(HashSet excluding) {
        ContentValues values = new ContentValues();
        // With autoIncrement set, slot 0 must hold an Integer, or this cast throws
        // ClassCastException.
        boolean skipId = (autoIncrement) && ((Integer) this.values[0]) == -1;
        Column[] f = getFields();
        // Starting at 1 leaves _id out of the insert, so SQLite assigns the next key.
        for (int i = skipId ? 1 : 0; i < f.length; i++) {
            if (excluding != null && excluding.contains(f[i].name)) continue;
            switch (f[i].type) {
                case INT:
                    values.put(f[i].name, toInteger(this.values[i]));
                    break;
                case STRING:
                    values.put(f[i].name, toText(this.values[i]));
                    break;
                case BLOB:
                    values.put(f[i].name, (byte[]) this.values[i]);
                    break;
                case LONG:
                    values.put(f[i].name, toLong(this.values[i]));
                    break;
                case FLOAT:
                    values.put(f[i].name, toFloat(this.values[i]));
                    break;
                case DOUBLE:
                    values.put(f[i].name, toDouble(this.values[i]));
                    break;
                case DATE:
                    Date d = (Date) this.values[i];
                    // Written as decimal milliseconds text, the form that fromCursor parses with
                    // Long.parseLong.
                    String l = Long.toString(d.getTime());
                    values.put(f[i].name, l);
                    break;
                case BOOLEAN:
                    // Stored in an integer column; fromCursor reads it back as true for any
                    // nonzero value.
                    values.put(f[i].name, toBoolean(this.values[i]));
                    break;
                case ARRAY_OF_STRING:
                    // The inverse of fromCursor's split: ["a","b"] gives "a;b", and an empty list
                    // gives "".
                    String str = TextUtils.join(";", (List) this.values[i]);
                    values.put(f[i].name, str);
                    break;
                default:
                    throw new IllegalStateException("Wrong type");
            }
        }
        return values;
    }

    //parcelable

    private void readFromParcel(Parcel in) {
        Column[] f = getFields();
        for (int i = 0; i < f.length; i++) {
            switch (f[i].type) {
                case BLOB:
                    // A zero length prefix stands for both null and empty arrays, so both come
                    // back as null.
                    int length = in.readInt();
                    if (length > 0) {
                        byte[] tmp = new byte[length];
                        // Consumes the length that writeByteArray wrote and checks it against the
                        // array sized from the prefix above.
                        in.readByteArray(tmp);
                        values[i] = tmp;
                    } else values[i] = null;
                    break;
                case INT:
                    values[i] = in.readInt();
                    break;
                case STRING:
                    values[i] = in.readString();
                    break;
                case LONG:
                    values[i] = in.readLong();
                    break;
                case FLOAT:
                    values[i] = in.readFloat();
                    break;
                case DOUBLE:
                    values[i] = in.readDouble();
                    break;
                case DATE:
                    values[i] = toDate(in.readLong());
                    break;
                case BOOLEAN:
                    values[i] = in.readInt() != 0;
                    break;
                case ARRAY_OF_STRING:
                    ArrayList<String> list = new ArrayList();
                    // Always yields a mutable ArrayList, even if the sender held a fixed-size
                    // list.
                    in.readStringList(list);
                    values[i] = list;
                    break;
                default:
                    throw new IllegalStateException("Wrong type");
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Column[] f = getFields();
        for (int i = 0; i < f.length; i++) {
            switch (f[i].type) {
                case BLOB:
                    byte[] l = (byte[]) values[i];
                    if (l == null) dest.writeInt(0);
                    else {
                        dest.writeInt(l.length);
                        // writeByteArray adds its own length before the bytes, so the stream
                        // carries the length twice. A null array writes only the 0 prefix.
                        if (l.length > 0) dest.writeByteArray(l);
                    }
                    break;
                case INT:
                    dest.writeInt(getInt(i));
                    break;
                case STRING:
                    dest.writeString(toText(values[i]));
                    break;
                case LONG:
                    dest.writeLong(toLong(values[i]));
                    break;
                case FLOAT:
                    dest.writeFloat((Float) values[i]);
                    break;
                case DOUBLE:
                    dest.writeDouble((Double) values[i]);
                    break;
                case DATE:
                    long d = ((Date) values[i]).getTime();
                    dest.writeLong(d);
                    break;
                case BOOLEAN:
                    boolean b = (boolean) values[i];
                    dest.writeInt(b ? 1 : 0);
                    break;
                case ARRAY_OF_STRING:
                    dest.writeStringList((List) values[i]);
                    break;
                default:
                    throw new IllegalStateException("Wrong type");
            }
        }
    }

    /**
     * Maps a ColumnType to the SQL type name used by CREATE TABLE and ALTER TABLE. DATE and
     * ARRAY_OF_STRING are text because both are stored as strings. SQLite accepts "long" as a type
     * name and gives it numeric affinity.
     */
    private static String columnType(ColumnType type) {
        switch (type) {
            case BLOB:
                return "blob";
            case INT:
                return "integer";
            case STRING:
                return "text";
            case LONG:
                return "long";
            case FLOAT:
                return "real";
            case DOUBLE:
                return "real";
            case DATE:
                return "text";
            case BOOLEAN:
                return "integer";
            case ARRAY_OF_STRING:
                return "text";
            default:
                throw new IllegalStateException("Wrong type");
        }
    }

    //Uri

    private Uri getUri() {
        return Uri.parse("content://" + ModelProvider.authority + "/" + getTableName());
    }

    private static Uri buildUri(String name) {
        return Uri.parse("content://" + ModelProvider.authority + "/" + name);
    }

    //select all with custom cursor mapper

    public static EntityCursorLoader createLoader(Context context, Class clazz, String where, String[] whereArgs, String order) {
        EntityCursorLoader loader = null;
        try {
            Model instance = (Model) clazz.newInstance();
            loader = new EntityCursorLoader(context, instance.getUri(), null, where, whereArgs, order, new EntityCursorMapper(clazz));
        } catch (Exception e) {
            onError();
        }
        return loader;
    }

    //save

    private String[] getIdArgs() {
        // For an unsaved model this is "-1", which matches no stored row.
        return new String[]{String.valueOf(values[0])};
    }

    /**
     * An upsert in two batches: first an update by _id, then an insert if that update changed no
     * row. For example, a new model with id -1 updates 0 rows and is inserted without the id. The
     * provider returns a URI ending in the new key, such as 7, and values[0] becomes 7. A null
     * model is ignored.
     */
    public static void save(Model model, Context context) {
        if (model == null) return;
        Uri uri = buildUri(model.getTableName());
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newUpdate(uri).withSelection("_id=?", model.getIdArgs()).
                withValues(model.toValuesExcluding(null)).build());
        try {
            ContentProviderResult[] result = context.getContentResolver().applyBatch(ModelProvider.authority, ops);
            if (result == null || result.length <= 0) return;
            ops = new ArrayList<>();
            for (ContentProviderResult res : result) {
                // The single update yields one result; a count of 0 means no row has that id.
                if (res.count == 0) {
                    ops.add(ContentProviderOperation.newInsert(uri).withValues(model.toValues()).build());
                }
            }
            if (ops.size() > 0) result = context.getContentResolver().applyBatch(ModelProvider.authority, ops);
            else return;
            if (result == null || result.length <= 0) return;
            uri = result[0].uri;
            // The provider's insert appends the new row id as the last path segment.
            int k = Integer.decode(uri.getLastPathSegment());
            // Only Integer ids are replaced; String or Long ids stay as set.
            if (model.values[0] instanceof Integer) {
                model.values[0] = k;
            }
        } catch (Exception e) {
            onError();
        }
    }

    /**
     * The batched form of save. All updates run in one batch, then only the models whose update
     * changed no row are inserted in a second batch. The table URI comes from the first item, so
     * the collection must hold a single model type. Results are matched to items by position
     * across two iterations, so the collection must iterate in the same order both times.
     */
    public static void saveAll(Collection collection, Context context) {

        if (collection == null || collection.size() == 0) return;
        Uri uri = null;
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            for (Object item : collection) {
                Model m = (Model) item;
                if (uri == null) uri = buildUri(m.getTableName());
                ops.add(ContentProviderOperation.newUpdate(uri).withSelection("_id=?", m.getIdArgs()).
                        withValues(m.toValuesExcluding(null)).build());
            }
            ContentProviderResult[] result = context.getContentResolver().applyBatch(ModelProvider.authority, ops);
            if (result == null || result.length <= 0) return;
            ops = new ArrayList<>();
            // Records which models were inserted, so insert result j belongs to list item j.
            ArrayList<Model> list = new ArrayList<>();
            int i = 0;
            for (Object item : collection) {
                Model m = (Model) item;
                if (i < result.length && result[i].count == 0) {
                    if (uri == null) uri = buildUri(m.getTableName());
                    list.add(m);
                    ops.add(ContentProviderOperation.newInsert(uri).withValues(m.toValues()).build());
                }
                i++;
            }
            if (ops.size() > 0) result = context.getContentResolver().applyBatch(ModelProvider.authority, ops);
            else return;
            if (result == null) return;
            int j = 0;
            for (Model item : list) {
                Model m = item;
                // Insert results carry a URI and a null count, while update results carry a count.
                // The null check keeps only results that produced a new row.
                if (j < result.length && result[j].count == null) {
                    Uri newUri = result[j].uri;
                    int k = Integer.decode(newUri.getLastPathSegment());
                    if (m.values[0] instanceof Integer) {
                        m.values[0] = k;
                    }
                }
                j++;
            }
        } catch (Exception e) {
            onError();
        }
    }

    //model provider support

    public static void createTables(SQLiteDatabase db) {
        for (Class m : (List<Class>) ModelProvider.models) {
            try {
                Model model = (Model) m.newInstance();
                String sql = model.buildCreateTableSql();
                db.execSQL(sql);
                sql = model.buildIndexSql();
                if (sql != null) db.execSQL(sql);
            } catch (Exception e) {
                onError();
            }
        }
    }

    /**
     * An additive migration. Missing tables are created with their index, and columns present in
     * getFields() but absent from the table are added with ALTER TABLE. Existing columns are never
     * dropped, renamed or retyped.
     */
    public static void upgradeTables(SQLiteDatabase db) {
        for (Class m : (List<Class>) ModelProvider.models) {
            try {
                Model model = (Model) m.newInstance();
                HashSet<String> names = getColumnNames(db, model.getTableName());
                // getColumnNames returns null when the query fails, as it does for a table that
                // does not exist yet, so that case leads to creation.
                if (names == null || names.size() == 0) {
                    try {
                        String sql = model.buildCreateTableSql();
                        db.execSQL(sql);
                        sql = model.buildIndexSql();
                        if (sql != null) db.execSQL(sql);
                    } catch (Exception e) {
                        onError();
                    }
                } else
                    for (int i = 0; i < model.getFields().length; i++) {
                        Column c = model.getFields()[i];
                        if (!names.contains(c.name)) {
                            try {
                                // Existing rows get NULL in the new column.
                                db.execSQL("ALTER TABLE " + model.getTableName() + " ADD COLUMN " + model.getFields()[i].name + " " + columnType(model.getFields()[i].type));
                                // Named for its column, since the table's own index may already exist.
                                if (c.indexed)
                                    db.execSQL("CREATE INDEX " + model.getTableName() + "_" + c.name + "_INDEX" + " ON " + model.getTableName() + "(" + model.getFields()[i].name + ");");
                            } catch (Exception e) {
                                onError();
                            }
                        }
                    }
            } catch (Exception e) {
                onError();
            }
        }
    }

    /**
     * Reads the table's column names from the cursor header of a query with no selection. Any
     * error gives null. The cursor is closed on both paths.
     */
    private static HashSet<String> getColumnNames(SQLiteDatabase db, String table) {
        HashSet<String> names = null;
        Cursor cursor = null;
        try {
            cursor = db.query(table, null, null, null, null, null, null);
            String[] ns = cursor.getColumnNames();
            names = new HashSet<>(ns.length);
            Collections.addAll(names, ns);
        } catch (Exception e) {
        }
        if (cursor != null) cursor.close();
        return names;
    }

    /**
     * Uses each class's position in models as its match code; for example, with [A, B], A's table
     * path maps to 0. getTableNameAt turns the code back into a name, so both depend on the list
     * keeping its order. A class that fails to instantiate gets no entry.
     */
    public static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        for (int i = 0; i < ModelProvider.models.size(); i++) {
            try {
                Model model = (Model) ((Class) ModelProvider.models.get(i)).newInstance();
                matcher.addURI(ModelProvider.authority, model.getTableName(), i);
            } catch (Exception e) {
                onError();
            }
        }
        return matcher;
    }

    /**
     * An out-of-range index, including UriMatcher.NO_MATCH (-1), throws inside the try, is
     * reported and gives null.
     */
    public static String getTableNameAt(int index) {
        String tableName = null;
        try {
            Model model = (Model) ((Class) ModelProvider.models.get(index)).newInstance();
            tableName = model.getTableName();
        } catch (Exception e) {
            onError();
        }
        return tableName;
    }

    //select all

    private static ArrayList cursorToList(Cursor c, Class clz) {
        ArrayList result = new ArrayList();
        if (c == null) return result;
        if (!c.moveToFirst()) {
            c.close();
            return result;
        }
        do {
            result.add(fromCursor(c, clz));
        } while (c.moveToNext());
        c.close();
        return result;
    }

    public static ArrayList queryAll(Context context, Class clz) {
        return queryAllSorted(context, clz, null);
    }

    /**
     * Temporarily lets the calling thread touch disk under StrictMode, then restores the policy
     * captured before either change. The result is never null; failures give an empty list.
     */
    public static ArrayList queryAllSorted(Context context, Class clazz, String orderBy) {
        ArrayList result = null;
        // allowThreadDiskWrites returns the prior policy; the second call's return value is not
        // needed.
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        StrictMode.allowThreadDiskReads();
        try {
            Model model = (Model) clazz.newInstance();
            result = cursorToList(context.getContentResolver().query(model.getUri(), null, null, null, orderBy, null), clazz);
        } catch (Exception e) {
            onError();
        }
        StrictMode.setThreadPolicy(old);
        return result == null ? new ArrayList() : result;
    }

    /**
     * Filters with a selection and its arguments, in no particular order. The result is empty on
     * failure.
     */
    public static ArrayList queryWhere(Context context, Class clazz, String where, String[] whereArgs) {
        return queryList(context, clazz, where, whereArgs, null);
    }

    private static ArrayList queryList(Context context, Class clazz, String selection, String[] selectionArgs, String orderBy) {
        ArrayList result = new ArrayList();
        try {
            Model model = (Model) clazz.newInstance();
            result = cursorToList(context.getContentResolver().query(model.getUri(), null, selection, selectionArgs, null), clazz);
        } catch (Exception e) {
            onError();
        }
        return result;
    }

    /**
     * Returns the number of deleted rows, or 0 on failure. A null where clause deletes every row
     * in the table.
     */
    public static int deleteWhere(Context context, Class clazz, String where, String[] whereArgs) {
        int num = 0;
        try {
            Model model = (Model) clazz.newInstance();
            Uri uri = model.getUri();
            num = context.getContentResolver().delete(uri, where, whereArgs);
        } catch (Exception e) {
            onError();
        }
        return num;
    }

    //delete

    public static void delete(Context context, Model model) {
        Object value = model.values[0];
        String[] args = null;
        if (value instanceof String) {
            args = new String[]{(String) model.values[0]};
        } else if (value instanceof Long) {
            Long val = (Long) model.values[0];
            args = new String[]{Long.toString(val)};
        } else {
            int id = model.getId();
            args = new String[]{Integer.toString(id)};
        }
        deleteWhere(context, model.getClass(), "_id=?", args);
    }

    //helpers

    private String buildIndexSql() {
        ArrayList<Integer> indexes = new ArrayList<>();
        Column[] f = getFields();
        for (int i = 1; i < f.length; i++) {
            if (f[i].indexed) indexes.add(i);
        }
        if (indexes.size() == 0) return null;
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE INDEX ").append(getTableName()).append("_INDEX").append(" ON ").
                append(getTableName()).append("(");
        int j = 0;
        // Stops before the last column so it can be appended without a trailing comma; j is left
        // pointing at it.
        for (j = 0; j < indexes.size() - 1; j++) {
            sb.append(f[indexes.get(j)].name + ",");
        }
        sb.append(f[indexes.get(j)].name).append(");");
        return sb.toString();
    }

    /**
     * Builds the table from getFields() in order, making column 0 the primary key. For example,
     * _id INT and name STRING give "CREATE TABLE person ( _id integer primary key  autoincrement
     * ,name text);". SQLite allows AUTOINCREMENT only on an INTEGER PRIMARY KEY, so with
     * autoIncrement set, column 0 must be INT.
     */
    private String buildCreateTableSql() {
        Column[] f = getFields();
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE " + getTableName() + " ( ");
        for (int i = 0; i < f.length; i++) {
            sb.append(f[i].name + " " + columnType(f[i].type));
            if (i == 0) {
                sb.append(" primary key ");
                if (autoIncrement) sb.append(" autoincrement ");
            }
            if (i != f.length - 1) sb.append(",");
            else sb.append(");");
        }
        return sb.toString();
    }

    /**
     * Unboxes from, so a null argument throws NullPointerException.
     */
    private static Date toDate(Long from) {
        Date date = new Date();
        date.setTime(from);
        return date;
    }

    //others

    public static String schemaHash() {
        String result = "";
        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ModelProvider.models.size(); i++) {
                Model m = (Model) ((Class) ModelProvider.models.get(i)).newInstance();
                sb.append("|" + m.getTableName() + m.autoIncrement);
                for (Column f : m.getFields()) {
                    sb.append(f.name + f.type + f.indexed);
                }
            }
            result = md5Hex(sb.toString());
        } catch (Exception e) {
            onError();
        }
        return result;
    }
}
