/*
 * Covers the read screen from both sides. It opens the screen from a row of the main list, and
 * leaves it for the edit screen. Then it checks what the update wrote to the database and what the
 * main list shows.
 */
package com.daltevo.journal;


import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EntryActivityReadTest extends JournalTestBase {

    @Test
    public void tappingAMainRowShowsThatEntry() {
        long walk = db.createTag("walk");
        long sea = db.createTag("sea");
        db.insertToDatabase("Other", "not this one", ids(), list());
        long entry = db.insertToDatabase("Beach", "Long walk", ids(walk, sea), list());
        // Newest first puts Newest at row 0, Beach at row 1 and Other at row 2.
        db.insertToDatabase("Newest", "not this one", ids(), list());

        MainActivity main = launch(MainActivity.class);
        row(main, R.id.rv_main_recycler, 1).performClick();
        EntryActivityRead read = follow(main, EntryActivityRead.class);

        assertEquals("Beach", text(read, R.id.tv_title));
        assertEquals("Long walk", text(read, R.id.tv_content));
        // The date is set on insert, so the expected text is read back from the row.
        assertEquals(column(db.getEntry((int) entry), "date").get(0), text(read, R.id.tv_date));
        // Tag names appear in link order, joined by a comma and a space.
        assertEquals("walk, sea", text(read, R.id.tv_tags));
    }

    @Test
    public void editFromTheReadScreenUpdatesTitleTagsAndImages() {
        long walk = db.createTag("walk");
        long sea = db.createTag("sea");
        long hills = db.createTag("hills");
        long entry = db.insertToDatabase("Beach", "Long walk", ids(walk, sea),
                list("content://media/1", "content://media/2"));
        EntryActivityRead read = launch(EntryActivityRead.class, entry);
        clickMenu(read, R.id.action_edit);
        // The read screen ends as soon as the edit screen starts.
        assertTrue(read.isFinishing());
        EntryActivityEdit edit = follow(read, EntryActivityEdit.class);

        assertEquals("Update entry", edit.getSupportActionBar().getTitle());
        assertEquals("Beach", text(edit, R.id.et_title));
        assertEquals("Long walk", text(edit, R.id.et_content));
        assertEquals(list("walk", "sea"), rowTexts(edit, R.id.rv_tag, R.id.tv_tag));
        assertEquals(list("content://media/1", "content://media/2"), edit.pathList);
        assertEquals("Update", text(edit, R.id.bt_submit));

        EntryActivityEditTest.type(edit, "Hills", "Long walk");
        EntryActivityEditTest.pickTags(edit, walk, hills);
        EntryActivityEditTest.removeImage(edit, 0);
        edit.findViewById(R.id.bt_submit).performClick();

        // Submitting an update leads to the main list, not back to the read screen.
        MainActivity main = follow(edit, MainActivity.class);
        assertEquals(list("Hills"), rowTexts(main, R.id.rv_main_recycler, R.id.tv_title));
        assertEquals(list(String.valueOf(walk), String.valueOf(hills)), column(db.getEntryTag(entry), "tagId"));
        // Only media/2 remains, and the links are now walk then hills.
        assertEquals(list("content://media/2"), column(db.getEntryImage(entry), "image"));
    }
}
