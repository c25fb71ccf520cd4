/*
 * Robolectric tests for the main journal screen. Each test seeds entries through db, launches
 * MainActivity and reads the recycler rows by view id, or uses a menu action and checks the
 * SearchableActivity that follows. The favorite and entriesOfDay helpers wrap two steps the tests
 * repeat: reaching a row's toggle, and going through the date dialog. Wherever a test needs data
 * inserted after a launch, it launches a fresh instance so the list reflects the new rows.
 */
package com.daltevo.journal;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends JournalTestBase {

    /**
     * Returns the favorite toggle of the row at the given adapter position, so position 0 is the
     * newest entry.
     */
    private static ToggleButton favorite(MainActivity main, int position) {
        return row(main, R.id.rv_main_recycler, position).findViewById(R.id.tb_favorite);
    }

    /** Picks the day in the main menu's date dialog; returns the screen it opens. */
    private static SearchableActivity entriesOfDay(Calendar day) {
        MainActivity main = launch(MainActivity.class);
        clickMenu(main, R.id.action_date);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so the month
        // passes through unchanged.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the positive click run before the started screen is looked up.
        idle();
        return follow(main, SearchableActivity.class);
    }

    @Test
    public void startListsEntriesNewestFirstOrTheEmptyText() {
        MainActivity main = launch(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_entry).getVisibility());

        db.insertToDatabase("First", "old", ids(), list());
        db.insertToDatabase("Second", "new", ids(), list());
        main = launch(MainActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.tv_no_entry).getVisibility());
        // "Second" was inserted last and is listed first, which shows the newest-first order.
        assertEquals(list("Second", "First"), rowTexts(main, R.id.rv_main_recycler, R.id.tv_title));
    }

    @Test
    public void aRecycledRowDropsTheImageOfItsEarlierEntry() throws InterruptedException {
        db.insertToDatabase("Plain", "x", ids(), list());
        // Inserted second, "Photo" sits at adapter position 0 and "Plain" at position 1.
        db.insertToDatabase("Photo", "x", ids(), list("content://media/1"));
        RecyclerView rows = launch(MainActivity.class).findViewById(R.id.rv_main_recycler);
        RecyclerView.ViewHolder photoRow = rows.findViewHolderForAdapterPosition(0);
        ImageView header = photoRow.itemView.findViewById(R.id.iv_header);
        // The header image loads asynchronously, so this polls for up to 500 rounds of 10 ms
        // (about 5 s), running idle each round.
        for (int i = 0; i < 500 && header.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull(header.getDrawable());

        ((RecyclerView.Adapter) rows.getAdapter()).bindViewHolder(photoRow, 1);
        // Rebinding the same holder to position 1 ("Plain", no image) must clear the drawable left
        // over from "Photo".
        assertNull(header.getDrawable());
    }

    @Test
    public void favoriteToggleIsStoredAndKeptOnReload() {
        long entry = db.insertToDatabase("Loved", "x", ids(), list());
        MainActivity main = launch(MainActivity.class);
        assertFalse(favorite(main, 0).isChecked());
        favorite(main, 0).performClick();
        // The favorite row stores the entry id in its entryId column; the id is cast because
        // getFavorite takes an int.
        assertEquals(list(String.valueOf(entry)), column(db.getFavorite((int) entry), "entryId"));

        // A fresh launch shows that the checked state is read back from the stored favorite.
        main = launch(MainActivity.class);
        assertTrue(favorite(main, 0).isChecked());
        favorite(main, 0).performClick();
        // A second click deletes the favorite row, so the query returns nothing.
        assertEquals(list(), column(db.getFavorite((int) entry), "entryId"));
    }

    @Test
    public void searchViewFiltersEntriesByAWordInTitleOrContent() {
        db.insertToDatabase("Beach day", "sun", ids(), list());
        db.insertToDatabase("Office", "meeting", ids(), list());
        db.insertToDatabase("Walk", "along the beach", ids(), list());
        MainActivity main = launch(MainActivity.class);
        ((SearchView) actionView(main, R.id.action_search)).setQuery("beach", false);
        idle();
        // "beach" matches "Beach day" by title despite the case and "Walk" by content, but not
        // "Office". The filtered rows come in insertion order, unlike the newest-first start list.
        assertEquals(list("Beach day", "Walk"), rowTexts(main, R.id.rv_main_recycler, R.id.tv_title));
    }

    @Test
    public void dateMenuListsTheEntriesOfThePickedDay() {
        db.insertToDatabase("Today", "x", ids(), list());
        // The entry was inserted just now, so picking today's date must find it.
        SearchableActivity found = entriesOfDay(Calendar.getInstance());
        assertEquals(list("Today"), rowTexts(found, R.id.rv_main_recycler, R.id.tv_title));

        Calendar yesterday = Calendar.getInstance();
        // Calendar.add carries the change into the month or year when the day is the first of one.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        found = entriesOfDay(yesterday);
        assertEquals(list(), rowTexts(found, R.id.rv_main_recycler, R.id.tv_title));
        // An empty result shows the no-entry text.
        assertEquals(View.VISIBLE, found.findViewById(R.id.tv_no_entry).getVisibility());
    }

    @Test
    public void favoritesMenuListsExactlyTheToggledEntries() {
        db.insertToDatabase("One", "x", ids(), list());
        db.insertToDatabase("Two", "x", ids(), list());
        db.insertToDatabase("Three", "x", ids(), list());
        MainActivity main = launch(MainActivity.class);
        // In newest-first order, positions 0 and 2 are "Three" and "One".
        favorite(main, 0).performClick();
        favorite(main, 2).performClick();
        clickMenu(main, R.id.action_favorites);
        SearchableActivity found = follow(main, SearchableActivity.class);
        // Both sides are sets because the test checks only which entries the favorites screen
        // lists, not their order.
        assertEquals(new HashSet<>(list("One", "Three")),
                new HashSet<>(rowTexts(found, R.id.rv_main_recycler, R.id.tv_title)));
    }
}
