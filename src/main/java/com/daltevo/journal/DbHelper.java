package com.daltevo.journal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 *   A helper class to manage database creation and version management.
 *
 *   You create a subclass implementing onCreate(SQLiteDatabase), onUpgrade(SQLiteDatabase, int, int) and
 *   optionally onOpen(SQLiteDatabase), and this class will take care of opening the database if it exists,
 *   creating it if it does not, and upgrading it as necessary.
 *
 *  Creates an Entry/Journal Table + Entry-image Table + Tag Table + Entry-Tag Table + Favorite Table
 *  Note that Entry Table and Tag Table are independent. There is a many-to-many relationship between them.
 *
 */
public class DbHelper extends SQLiteOpenHelper {

    //         --------------------------------------------------------------
    //         ----    FIELDS    --------------------------------------------
    //         --------------------------------------------------------------

    private static final String DATABASE_NAME = "journal.db";
    // Any change to the database schema/structure, then change this number as well
    private static final int DATABASE_VERSION = 12;
    /**
     * Shared by all callers. getInstance is synchronized so that two threads calling it first
     * cannot create two helpers.
     */
    private static DbHelper sInstance;

    /**
     * Singleton mode
     */
    public static synchronized DbHelper getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            // The application context lives as long as the process, so this single helper never
            // holds on to an Activity.
            sInstance = new DbHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Constructor is private, and only Dbhelper class itself can call it to create an instance
     */
    private DbHelper(Context context) {
        // No cursor factory is passed, so queries return the default cursor type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // dB created lazily (on demand) when it is needed. It is not created automatically when the instance is created.
    }

    /**
     * Create all the tables of database
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // entry table
        String CREATE_ENTRY_TABLE = "CREATE TABLE journal(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "title TEXT NOT NULL, " +
                "content TEXT NOT NULL, " +
                "date TEXT NOT NULL, " +
                "dateMilliseconds TEXT NOT NULL" +
                " );" ;

        // tag table
        String CREATE_TAG_TABLE = "CREATE TABLE tag(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT NOT NULL" +
                " );" ;

        // entry-tag table
        String CREATE_ENTRY_TAG_TABLE = "CREATE TABLE entryTag(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "entryId INTEGER NOT NULL, " +
                "tagId INTEGER NOT NULL" +
                " );" ;

        // entry-image table
        String CREATE_ENTRY_IMAGE_TABLE = "CREATE TABLE entryImage(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "entryId INTEGER NOT NULL, " +
                "image TEXT NOT NULL" +
                " );" ;

        // favorite table
        String CREATE_FAVORITE_TABLE = "CREATE TABLE entryFavorite(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "entryId INTEGER NOT NULL" +
                " );" ;

        // The tables have no foreign keys. Links between them live only in the entryId and tagId
        // columns and are cleaned up by removeEntry, removeTag and updateDatabaseRow.
        db.execSQL(CREATE_ENTRY_TABLE);
        db.execSQL(CREATE_TAG_TABLE);
        db.execSQL(CREATE_ENTRY_TAG_TABLE);
        db.execSQL(CREATE_ENTRY_IMAGE_TABLE);
        db.execSQL(CREATE_FAVORITE_TABLE);
    }

    /**
     * If database needs an upgrade , e.g. Add a table/Change an attribute like 'Primary key'/create attribute in table, etc.
     * Then just drop all tables and create them from scratch .
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version change drops all five tables and recreates them, so all saved entries,
        // tags, links, images and favorites are lost on upgrade, whatever oldVersion and
        // newVersion are.
        db.execSQL("DROP TABLE IF EXISTS journal");
        db.execSQL("DROP TABLE IF EXISTS tag");
        db.execSQL("DROP TABLE IF EXISTS entryTag");
        db.execSQL("DROP TABLE IF EXISTS entryImage");
        db.execSQL("DROP TABLE IF EXISTS entryFavorite");
        onCreate(db);
    }

    /*
        *      ------------------------------------------------
        *      ---- GETTTER FUNCTIONS
        *      ------------------------------------------------
        */

    /**
     * Returns all entries ordered by ID (last become first)
     */
    public Cursor getAllEntries() {
        SQLiteDatabase db = this.getReadableDatabase();
        // AUTOINCREMENT never reuses an id, so ordering by _id descending lists the newest entry
        // first.
        return db.query("journal", null, null,
                null, null, null, "_id DESC");
    }

    /**
     * Returns all tags
     */
    public Cursor getAllTags() {

        SQLiteDatabase db = this.getReadableDatabase();
        return db.query("tag", null, null,
                null, null, null, null);
    }

    /**
     * Returns all links between entries and tags
     */
    private Cursor getAllEntryTags() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query("entryTag",  null,  null, null, null,null,null);
    }

    /**
     * Returns all favorites
     */
    public Cursor getAllFavorites() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query("entryFavorite",  null,  null, null, null,null,null);
    }

    /**
     * Returns a single tag.
     */
    public Cursor getTag(long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query("tag", null,"_id = ? ",
                new String[]{String.valueOf(id)}, null, null, null);
    }

    /**
     * Returns all entries with a specific tag.
     */
    public Cursor getEntryByTag(long id) {

        // Only journal columns are returned (e.*), so _id is the entry's own id and rows have the
        // same shape as those from getAllEntries. The id is a long, so only digits are
        // concatenated into the SQL.
        String selectQuery = "SELECT  e.* FROM journal e, "
                + "tag t, "
                + "entryTag et WHERE t._id = "
                + id + " AND t._id = et.tagId AND e._id = et.entryId";
        SQLiteDatabase db = this.getReadableDatabase();

        return db.rawQuery(selectQuery, null);
    }

    /**
     *  Returns all entry-tag relations of a specific entry ID
     */
    public Cursor getEntryTag(long entryID) {
        SQLiteDatabase db = this.getReadableDatabase();

        return db.query("entryTag", null, "entryId = ? ",
                new String[]{String.valueOf(entryID)}, null, null, null);
    }

    /**
     * Returns a single entry
     */
    public Cursor getEntry(int entryID) {

        SQLiteDatabase db = this.getReadableDatabase();
        return db.query("journal", null, "_id = ? ",
                new String[]{String.valueOf(entryID)}, null, null, null);
    }

    /**
     * Returns a single favorite entry
     */
    public Cursor getFavorite(int entryID) {

        SQLiteDatabase db = this.getReadableDatabase();
        return db.query("entryFavorite", null, "entryId = ? ",
                new String[]{String.valueOf(entryID)}, null, null, null);
    }

    /**
     * Returns all images of an entry
     */
    public Cursor getEntryImage(long entryID) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query("entryImage", null, "entryId = ? ",
                new String[]{String.valueOf(entryID)}, null, null, null);
    }

    /*
    *      ------------------------------------------------
    *      ---- SEARCH FUNCTIONS
    *      ------------------------------------------------
    */

    // ------------------------------- search favorite ---------------------------------

    /**
     * Search a 'word' in Title or Content of a favorite entry
     */
    public Cursor searchFavoriteEntryByWord(String word) {
        SQLiteDatabase db = this.getReadableDatabase();

        // Only journal columns are returned (e.*), so rows have the same shape as those from
        // getAllEntries.
        String selectQuery = "SELECT e.* FROM journal e, " +
                "entryFavorite f" +
                " WHERE e._id = f.entryId" +
                " AND " +
                 "(e.title LIKE ?" +
                " OR " +
                "e.content LIKE ?)";

        // The word is wrapped in % on both sides, so it matches anywhere in the text. A % or _
        // inside the word also acts as a LIKE wildcard, and SQLite's LIKE ignores case for ASCII
        // letters.
        return db.rawQuery(selectQuery, new String[]{"%" + word + "%","%" + word + "%"});
    }

    // ------------------------------- search regular ---------------------------------

    /**
     * Search a 'word' in Title or Content of an entry
     */
    public Cursor searchByWord(String word) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query("journal", null, "title LIKE ? OR content LIKE ?",
                new String[]{"%" + word + "%","%" + word + "%"}, null, null, null);
    }

    /**
     * Search 'date' in entry
     */
    public Cursor searchByDate(String date) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Exact string match, so the argument has to use the yyyy-MM-dd form written by
        // insertToDatabase.
        return db.query("journal", null, "date = ? ",
                new String[]{date}, null, null, null);
    }

    // ------------------------------- Tags ---------------------------------

    /**
     * Search tags by name
     */
    public Cursor searchTagByName(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query("tag", null,
                "name LIKE ?", new String[]{"%" + name + "%"},
                null, null, null);
    }


    /*
     *   -----------------------------------------------------------
     *   ------  INSERT & DELETE & UPDATE database table functions
     *   -----------------------------------------------------------
     */

    public long createFavorite(int entryId) {
        ContentValues values = new ContentValues();
        values.put("entryId", entryId);
        return this.getWritableDatabase().insert("entryFavorite", null, values);
    }

    public long createTag(String name) {
        // Create a ContentValues object where column names are the keys
        // and entry attributes are the values.
        ContentValues values = new ContentValues();
        values.put("name", name);

        // Insert the new row into the database. The first argument is the table name.
        // The third argument (values) is the content values. The null here is the
        // 'nullColumnHack' parameter, and is only required if you want to be able to
        // insert a completely empty row (i.e. with no values other than
        // the primary key) into the database, hence it's null here.
        return this.getWritableDatabase().insert("tag", null, values);

    }

    private long createEntryTag(long entryId, long tagId) {
        ContentValues values = new ContentValues();
        values.put("entryId", entryId);
        values.put("tagId", tagId);

        return this.getWritableDatabase().insert("entryTag", null, values);
    }

    private long createEntryImage(long entryId, String path) {
        ContentValues values = new ContentValues();
        values.put("entryId", entryId);
        values.put("image", path);

        return this.getWritableDatabase().insert("entryImage", null, values);
    }

    /*
     *      -------------------------------------------------
     *      ---- DELETE functions
     *      -------------------------------------------------
     */

    private long removeFromDatabase(String tablename, long id) {
        // The id is a number concatenated into the where clause. delete returns the count of
        // removed rows, 0 when none matched.
        return this.getWritableDatabase().delete(tablename, "_id="+id, null);
    }

    public long removeFavoriteByEntry(long entryID) {
        return this.getWritableDatabase().delete("entryFavorite", "entryId = "+entryID, null);
    }

    /**
     * Delete the entry together with its entry-tag relations and images.
     */
    public long removeEntry(long id) {

        // delete all entry-tag relations from DB
        Cursor cursor = getEntryTag(id);

        // Link rows go first and the entry row last. The schema has no foreign keys, so this
        // method is what keeps entryTag and entryImage free of rows that point to a deleted entry.
        // Rows in entryFavorite are not touched here.
        while (cursor.moveToNext()) {

            long result = removeFromDatabase("entryTag",cursor.getInt(cursor.getColumnIndex("_id")));
            if (result == -1)
                Log.i("ERROR","Error: removeFromDatabase on removeEntry.1");
        }
        cursor.close();

        // remove all image uris from DB
        cursor = getEntryImage(id);
        while (cursor.moveToNext()) {

            long result = removeFromDatabase("entryImage",cursor.getInt(cursor.getColumnIndex("_id")));
            if (result == -1)
                Log.i("ERROR","Error: removeFromDatabase on removeEntry.2");
        }
        cursor.close();

        // delete entry itself from database
        return this.getWritableDatabase().delete("journal","_id="+id,null);
    }

    /**
     * Delete a tag from DB and from all links relevant to the tag
     */
    public long removeTag(long id) {

        // delete all entry-tag relations from DB
        Cursor cursor = getAllEntryTags();

        // Reads every link row and filters on tagId in Java, so the cost grows with the total
        // number of links, not with the links of this one tag.
        while (cursor.moveToNext()) {
            // if the current row contains the 'tag' i should delete
            if (cursor.getInt(cursor.getColumnIndex("tagId")) == id) {
                long result = removeFromDatabase("entryTag", cursor.getInt(cursor.getColumnIndex("_id")));
                if (result == -1)
                    Log.i("ERROR", "Error: removeFromDatabase on removeTag");
            }
        }
        cursor.close();

        // finally delete the tag from database
        return this.getWritableDatabase().delete("tag","_id="+id,null);
    }

    /**
     * Only entryId is concatenated; the image path is bound as an argument, so quotes in the path
     * need no escaping.
     */
    private long removeEntryImage(long entryID, String image) {
        return this.getWritableDatabase().delete("entryImage",
                "entryId="+entryID + " AND image=?",
                new String[]{image});
    }

    /*
     *      -------------------------------------------------
     *      ---- INSERT & UPDATE functions
     *      -------------------------------------------------
     */
    public long insertToDatabase(String title, String content, ArrayList<Long> tagIDList, ArrayList<String>pathList) {

        ContentValues values = new ContentValues();

        // Update the current date into database
        Calendar cal = Calendar.getInstance();
        long currentTime = cal.getTimeInMillis();
        // Stored as yyyy-MM-dd; searchByDate matches on this exact string.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(currentTime);

        values.put("title", title);
        values.put("content", content);
        values.put("date", date);
        // The column is declared TEXT, so SQLite stores this long as its decimal digits, and any
        // comparison or sort on it is textual.
        values.put("dateMilliseconds", currentTime);

        // insert returns the new row id, or -1 when the row could not be written. Nothing in this
        // method runs in a transaction, so each link and image row is written separately.
        long entryID = this.getWritableDatabase().insert("journal", null, values);
        // returns the row id of the inserted row

        for (int i = 0; i < tagIDList.size(); i++) {
            // A failed link insert is only logged and skipped; the entry row stays and the method
            // still returns its id.
            if (createEntryTag(entryID, tagIDList.get(i)) == -1)
                Log.i("ERROR","Error: createEntryTag(entryID, tagIDList.get(i)); on insertToDatabase");
        }

        for (int i = 0; i < pathList.size(); i++) {
            if (createEntryImage(entryID, pathList.get(i)) == -1)
                Log.i("ERROR","Error: createEntryImage(entryID, pathList.get(i)); on insertToDatabase");
        }


        return entryID;

    }


    /**
     * General function to update an entry, according to the given parameters
     */
    public long updateDatabaseRow(int entryID, String title, String content,
                                  ArrayList<Long> tagIDList, ArrayList<String> pathList) {

        // Tag links are replaced wholesale. Every existing link row for the entry is deleted and
        // the rows from tagIDList are inserted again, so an empty list leaves the entry with no
        // tags.
        Cursor cursor = getEntryTag(entryID);
        long result;
        // delete all existing entry-tag relations
        while(cursor.moveToNext()) {
            result = removeFromDatabase("entryTag",
                    cursor.getInt(cursor.getColumnIndex("_id")));
            if (result == -1)
                Log.i("ERROR","Error: removeFromDatabase on updateDatabaseRow");
        }
        cursor.close();


        // update new entry-tag relations from @param tagIDList
        for (int i = 0; i < tagIDList.size(); i++) {
            if (createEntryTag(entryID, tagIDList.get(i)) == -1)
                Log.i("ERROR","Error: createEntryTag(entryID, tagIDList.get(i)); on updateDatabaseRow");
        }

        // pathList here is a local list, and it is shortened locally whenever user removes an image
        // but the database still has all paths which might have been removed.
        // it is only after user clicks submit (on-click on 'bt_submit')
        // that we are calling the current function (update)
        // The most efficient way would be to compare the paths database against the local list,
        // to see which paths should be deleted.

        cursor = getEntryImage(entryID);
        // Holds the database paths that are still in pathList, so the loop below only inserts
        // paths that have no row yet. For example, rows {a, b} and pathList {b, c} delete a, keep
        // b and add c.
        ArrayList<String> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            String cursorPath = cursor.getString(cursor.getColumnIndex("image"));
            // go over all paths from the database
            if (pathList.contains(cursorPath)) {
                list.add(cursorPath);
            } else {
                // Deletes every row of this entry with that exact path string, so duplicate rows
                // of one path are removed together.
                result = removeEntryImage(entryID,cursorPath);
                if (result == -1)
                    Log.i("ERROR","Error: removeEntryImage(entryID, cursorPath);");
            }
        }
        cursor.close();

        for (int i = 0; i < pathList.size(); i++) {
            if (!list.contains(pathList.get(i))) {
                result = createEntryImage(entryID, pathList.get(i));
                if (result == -1)
                    Log.i("ERROR","Error: createEntryImage(entryID, pathList.get(i)) on updateDatabaseRow");
            }
        }


        // update new values for title & content
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("content", content);
        // The update function will return the number of rows affected, and not the row ID !
        return this.getWritableDatabase().update("journal", values, "_id="+entryID, null);
    }
}
