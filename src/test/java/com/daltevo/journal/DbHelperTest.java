/*
 * Checks DbHelper's write paths: an update sets an entry's title, tag links and image rows to the
 * given lists. Removing an entry or a tag also removes its link and image rows and leaves other
 * entries alone. column returns strings, so ids are compared through String.valueOf.
 */
package com.daltevo.journal;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DbHelperTest extends JournalTestBase {

    @Test
    public void updateReplacesTagLinksAndDiffsImages() {
        long a = db.createTag("a");
        long b = db.createTag("b");
        long c = db.createTag("c");
        long entry = db.insertToDatabase("t", "c", ids(a, b), list("img/a", "img/b"));

        // updateDatabaseRow takes the id as an int and must report 1 changed row.
        assertEquals(1, db.updateDatabaseRow((int) entry, "new", "text", ids(c), list("img/b", "img/c")));
        assertEquals(list(String.valueOf(c)), column(db.getEntryTag(entry), "tagId"));
        // img/b is in both lists and stays, img/a goes and img/c is added, leaving b then c.
        assertEquals(list("img/b", "img/c"), column(db.getEntryImage(entry), "image"));
        assertEquals(list("new"), column(db.getEntry((int) entry), "title"));

        // Empty lists clear every link and image row of the entry.
        db.updateDatabaseRow((int) entry, "new", "text", ids(), list());
        assertEquals(list(), column(db.getEntryTag(entry), "tagId"));
        assertEquals(list(), column(db.getEntryImage(entry), "image"));
    }

    @Test
    public void removeEntryAndRemoveTagLeaveNoLinksBehind() {
        long a = db.createTag("a");
        long b = db.createTag("b");
        long kept = db.insertToDatabase("kept", "x", ids(a, b), list("img/kept"));
        long gone = db.insertToDatabase("gone", "x", ids(a), list("img/gone"));

        assertEquals(1, db.removeEntry(gone));
        assertEquals(list(), column(db.getEntryTag(gone), "tagId"));
        assertEquals(list(), column(db.getEntryImage(gone), "image"));
        assertEquals(list("img/kept"), column(db.getEntryImage(kept), "image"));

        // Removing tag a leaves the kept entry with only its link to b.
        assertEquals(1, db.removeTag(a));
        assertEquals(list(String.valueOf(b)), column(db.getEntryTag(kept), "tagId"));
        assertEquals(list("b"), column(db.getAllTags(), "name"));
    }

    @Test
    public void entriesOfATagCarryTheEntryOwnId() {
        long tag = db.createTag("t");
        // This untagged entry makes entry ids differ from link ids (entry 2 holds link 1), so the
        // check fails if _id were the link row's.
        db.insertToDatabase("first", "x", ids(), list());
        long second = db.insertToDatabase("second", "x", ids(tag), list());
        assertEquals(list(String.valueOf(second)), column(db.getEntryByTag(tag), "_id"));
    }
}
