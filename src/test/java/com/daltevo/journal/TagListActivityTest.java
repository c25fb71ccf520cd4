/*
 * Robolectric tests for the tag list screen. They cover browsing with story counts, creating tags
 * through the fab dialog, deleting with confirmation, live search and tapping a tag through to its
 * entries. The createTag helper drives the fab, dialog, text field and confirm steps in that
 * order. One test launches in selection mode with preselected tag ids and then checks the result
 * intent that going home leaves behind.
 */
package com.daltevo.journal;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class TagListActivityTest extends JournalTestBase {

    private static void createTag(TagListActivity tags, String name) {
        // idle runs after the click so the dialog exists before getLatestDialog is read.
        tags.findViewById(R.id.fab).performClick();
        idle();
        // The name goes into the EditText inside the dialog's decor view.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(name);
        confirm();
    }

    @Test
    public void browseFromTheMainMenuShowsEachTagWithItsStoryCount() {
        MainActivity main = launch(MainActivity.class);
        clickMenu(main, R.id.action_tags);
        TagListActivity tags = follow(main, TagListActivity.class);
        assertEquals(View.VISIBLE, tags.findViewById(R.id.tv_no_entry).getVisibility());
        // With no tags yet, the empty-state text shows this message.
        assertEquals("No tags yet", text(tags, R.id.tv_no_entry));

        long one = db.createTag("one");
        long two = db.createTag("two");
        // "none" is linked to no entry, so its count must be zero.
        db.createTag("none");
        db.insertToDatabase("a", "a", ids(one, two), list());
        db.insertToDatabase("b", "b", ids(two), list());
        tags = launch(TagListActivity.class);
        assertEquals(View.GONE, tags.findViewById(R.id.tv_no_entry).getVisibility());
        // Tags are listed in creation order, and a tag with no stories is still listed.
        assertEquals(list("one", "two", "none"), rowTexts(tags, R.id.rv_main_recycler, R.id.tv_tag_name));
        // A count of one takes the singular "story"; zero and two take "stories".
        assertEquals(list("1 story", "2 stories", "0 stories"), rowTexts(tags, R.id.rv_main_recycler, R.id.tv_count));
    }

    @Test
    public void fabCreatesANamedTagAndIgnoresABlankName() {
        TagListActivity tags = launch(TagListActivity.class);
        createTag(tags, "travel");
        // A whitespace-only name and an empty one both create nothing, so only "travel" reaches
        // both the list and the database.
        createTag(tags, "   ");
        createTag(tags, "");
        assertEquals(list("travel"), rowTexts(tags, R.id.rv_main_recycler, R.id.tv_tag_name));
        assertEquals(list("travel"), column(db.getAllTags(), "name"));
    }

    @Test
    public void deletingATagRemovesItsLinksAndDropsItFromTheSelection() {
        long work = db.createTag("work");
        long home = db.createTag("home");
        long entry = db.insertToDatabase("a", "a", ids(work, home), list());
        // Launches in selection mode with both tags preselected; the ids are converted to Integer
        // because the extra is an Integer array list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagListActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.key_tag_selection), true)
                .putIntegerArrayListExtra(RuntimeEnvironment.getApplication().getString(R.string.key_tag_id_list),
                        Utils.longListToInteger(ids(work, home)));
        TagListActivity tags = launch(TagListActivity.class, intent);

        // Row 0 is "work", the first tag created. Its delete icon opens a dialog that confirm
        // accepts once idle has shown it.
        row(tags, R.id.rv_main_recycler, 0).findViewById(R.id.iv_delete).performClick();
        idle();
        confirm();
        assertEquals(list("home"), rowTexts(tags, R.id.rv_main_recycler, R.id.tv_tag_name));
        // Only the link to "home" remains for the entry.
        assertEquals(list(String.valueOf(home)), column(db.getEntryTag(entry), "tagId"));
        // The deleted tag's own row is gone, so the lookup yields no names.
        assertEquals(list(), column(db.getTag(work), "name"));

        // Going home ends the selection, and the result list leaves out the deleted "work" id.
        clickMenu(tags, android.R.id.home);
        assertEquals(Collections.singletonList((int) home),
                shadowOf(tags).getResultIntent().getIntegerArrayListExtra(tags.getString(R.string.key_tag_id_list)));
    }

    @Test
    public void searchViewFiltersTagsLiveAndADeleteKeepsTheFilter() {
        db.createTag("work");
        db.createTag("homework");
        db.createTag("family");
        TagListActivity tags = launch(TagListActivity.class);
        ((SearchView) actionView(tags, R.id.action_search)).setQuery("work", false);
        idle();
        // "work" matches "homework" as a substring, but not "family".
        assertEquals(list("work", "homework"), rowTexts(tags, R.id.rv_main_recycler, R.id.tv_tag_name));

        row(tags, R.id.rv_main_recycler, 0).findViewById(R.id.iv_delete).performClick();
        idle();
        confirm();
        // After the delete the filter still applies, so "family" does not come back.
        assertEquals(list("homework"), rowTexts(tags, R.id.rv_main_recycler, R.id.tv_tag_name));
    }

    @Test
    public void tappingATagListsItsEntriesAndEachOpensItself() {
        long sea = db.createTag("sea");
        long beach = db.insertToDatabase("Beach", "x", ids(sea), list());
        // "Office" has no tag, so it must not appear under "sea".
        db.insertToDatabase("Office", "x", ids(), list());
        long boat = db.insertToDatabase("Boat", "x", ids(sea), list());
        TagListActivity tags = launch(TagListActivity.class);
        row(tags, R.id.rv_main_recycler, 0).performClick();
        SearchableActivity found = follow(tags, SearchableActivity.class);

        // The entries screen takes the tapped tag's name as its title.
        assertEquals("sea", found.getTitle().toString());
        assertEquals(list("Beach", "Boat"), rowTexts(found, R.id.rv_main_recycler, R.id.tv_title));
        long[] expected = {beach, boat};
        for (int i = 0; i < expected.length; i++) {
            row(found, R.id.rv_main_recycler, i).performClick();
            // Each row click starts one screen whose id extra matches that row's entry, in row
            // order; -1 marks a missing extra.
            assertEquals(expected[i], shadowOf(found).getNextStartedActivity()
                    .getIntExtra(found.getString(R.string.key_id), -1));
        }
        // No launch beyond the two clicked rows is queued.
        assertNull(shadowOf(found).getNextStartedActivity());
    }
}
