/*
 * Drives EntryActivityEdit through its real menus, dialogs and activity results: creating from the
 * main FAB, updating, deleting, discarding, picking images and tags, and recreating. The static
 * helpers hand back results the way the image picker and the tag list would, and
 * EntryActivityReadTest reuses them. Each test then checks the database through DbHelper, or the
 * screen's pathList, tagIdList and views.
 */
package com.daltevo.journal;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EntryActivityEditTest extends JournalTestBase {

    /**
     * Hands back a picker result with the URI as its data, and returns the request so a test can
     * inspect the picker intent.
     */
    static Intent pickImage(EntryActivityEdit edit, String uri) {
        return handResult(edit, R.id.action_image, new Intent().setData(Uri.parse(uri)));
    }

    static void pickTags(EntryActivityEdit edit, Long... tagIds) {
        // The ids go back as an Integer list under key_tag_id_list, converted from Longs by Utils.
        handResult(edit, R.id.action_label, new Intent().putIntegerArrayListExtra(
                edit.getString(R.string.key_tag_id_list), Utils.longListToInteger(ids(tagIds))));
    }

    static void type(EntryActivityEdit edit, String title, String content) {
        ((EditText) edit.findViewById(R.id.et_title)).setText(title);
        ((EditText) edit.findViewById(R.id.et_content)).setText(content);
    }

    /** Clicks iv_delete on the pager's page of the given position and confirms. */
    static void removeImage(EntryActivityEdit edit, int position) {
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // so this finds a page by its position.
        edit.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position)
                .getView().findViewById(R.id.iv_delete).performClick();
        // The image is removed only after the confirm dialog.
        confirm();
    }

    private static String dialogMessage() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    @Test
    public void newEntryFromTheMainFabIsSavedWithItsTagsAndImagesAndListed() {
        long work = db.createTag("work");
        long home = db.createTag("home");
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.fab).performClick();
        EntryActivityEdit edit = follow(main, EntryActivityEdit.class);
        // The FAB's intent has no key_id, which gives the new-entry title.
        assertEquals("New entry", edit.getSupportActionBar().getTitle());

        type(edit, "Trip", "By the sea");
        pickTags(edit, work, home);
        pickImage(edit, "content://media/1");
        pickImage(edit, "content://media/2");
        edit.findViewById(R.id.bt_submit).performClick();
        // Submit ends the edit screen and starts the main list, which follow then checks.
        assertTrue(edit.isFinishing());

        main = follow(edit, MainActivity.class);
        assertEquals(list("Trip"), rowTexts(main, R.id.rv_main_recycler, R.id.tv_title));
        // The first entry in this test's fresh database gets id 1; tags keep the order they were
        // picked in.
        assertEquals(list(String.valueOf(work), String.valueOf(home)), column(db.getEntryTag(1), "tagId"));
        assertEquals(list("content://media/1", "content://media/2"), column(db.getEntryImage(1), "image"));
    }

    @Test
    public void deleteFromTheMenuRemovesTheEntryWithItsLinksAndImages() {
        long entry = db.insertToDatabase("Gone", "soon", ids(db.createTag("t")), list("content://media/1"));
        EntryActivityEdit edit = launch(EntryActivityEdit.class, entry);
        clickMenu(edit, R.id.action_delete);
        confirm();

        assertTrue(edit.isFinishing());
        assertEquals(list(), column(db.getEntry((int) entry), "_id"));
        assertEquals(list(), column(db.getEntryTag(entry), "_id"));
        assertEquals(list(), column(db.getEntryImage(entry), "_id"));
    }

    @Test
    public void upClosesAtOnceOnlyWhenBothFieldsAreEmpty() {
        // -1 stands for no entry, the same as having no key_id.
        EntryActivityEdit edit = launch(EntryActivityEdit.class, -1);
        clickMenu(edit, android.R.id.home);
        assertTrue(edit.isFinishing());

        edit = launch(EntryActivityEdit.class, -1);
        // Content alone, with an empty title, is enough to make the screen ask before closing.
        type(edit, "", "a thought");
        clickMenu(edit, android.R.id.home);
        assertEquals("Discard this new entry?", dialogMessage());
        // The negative button keeps the screen open with its text.
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(edit.isFinishing());

        // For an existing entry the dialog shows even though nothing was changed.
        edit = launch(EntryActivityEdit.class, db.insertToDatabase("Kept", "text", ids(), list()));
        clickMenu(edit, android.R.id.home);
        assertEquals("Discard your changes?", dialogMessage());
        confirm();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void pickedImageJoinsThePathListOnceAndShowsInThePager() {
        EntryActivityEdit edit = launch(EntryActivityEdit.class, -1);
        ViewPager pager = edit.findViewById(R.id.pager);
        assertEquals(View.GONE, pager.getVisibility());

        // This result carries the read and persistable grant flags, so the screen can persist the
        // URI permission; the request is a chooser whose EXTRA_INTENT is the document picker.
        Intent picker = handResult(edit, R.id.action_image, new Intent().setData(Uri.parse("content://media/7")).addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION))
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // Handing back the same URI again must not add a second path.
        pickImage(edit, "content://media/7");

        assertEquals(Uri.parse("content://media/7"), edit.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertEquals(list("content://media/7"), edit.pathList);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void unsavedTagsAndImagesOutliveARotation() {
        long work = db.createTag("work");
        // setup() with no key_id opens a new entry.
        ActivityController<EntryActivityEdit> controller = Robolectric.buildActivity(EntryActivityEdit.class).setup();
        pickTags(controller.get(), work);
        pickImage(controller.get(), "content://media/3");
        // recreate destroys and rebuilds the activity as a rotation does, so the tags and images
        // must come back from saved state.
        EntryActivityEdit edit = controller.recreate().get();
        // Lets the tag list post its rows before they are read.
        idle();
        assertEquals(list("work"), rowTexts(edit, R.id.rv_tag, R.id.tv_tag));
        assertEquals(list("content://media/3"), edit.pathList);
    }

    @Test
    public void removedImageLeavesThePagerAndItsRowGoesOnUpdate() {
        long entry = db.insertToDatabase("Photos", "two", ids(), list("content://media/1", "content://media/2"));
        EntryActivityEdit edit = launch(EntryActivityEdit.class, entry);
        removeImage(edit, 0);
        assertEquals(list("content://media/2"), edit.pathList);
        assertEquals(1, ((ViewPager) edit.findViewById(R.id.pager)).getAdapter().getCount());
        // The database still holds both images until submit.
        assertEquals(2, column(db.getEntryImage(entry), "image").size());

        edit.findViewById(R.id.bt_submit).performClick();
        assertEquals(list("content://media/2"), column(db.getEntryImage(entry), "image"));
    }

    @Test
    public void tagChipsShowNamesAndDeleteDropsOne() {
        long work = db.createTag("work");
        long home = db.createTag("home");
        EntryActivityEdit edit = launch(EntryActivityEdit.class, db.insertToDatabase("Tagged", "x", ids(work, home), list()));
        assertEquals(list("work", "home"), rowTexts(edit, R.id.rv_tag, R.id.tv_tag));

        // Row 0 is work, the first tag linked.
        row(edit, R.id.rv_tag, 0).findViewById(R.id.iv_delete).performClick();
        idle();
        // tagIdList holds Longs, so it compares equal to ids().
        assertEquals(ids(home), edit.tagIdList);
        assertEquals(list("home"), rowTexts(edit, R.id.rv_tag, R.id.tv_tag));
    }

    @Test
    public void tagPickerStartsFromTheChosenTagsAndReturnsTheNewChoice() {
        long work = db.createTag("work");
        db.createTag("home");
        EntryActivityEdit edit = launch(EntryActivityEdit.class, db.insertToDatabase("Tagged", "x", ids(work), list()));
        clickMenu(edit, R.id.action_label);
        // The request for the tag picker is read back and started here, since Robolectric does not
        // launch it.
        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        TagListActivity picker = launch(TagListActivity.class, request);

        CheckBox workBox = row(picker, R.id.rv_main_recycler, 0).findViewById(R.id.cb_tag);
        CheckBox homeBox = row(picker, R.id.rv_main_recycler, 1).findViewById(R.id.cb_tag);
        // The picker opens with the entry's own tag already checked.
        assertTrue(workBox.isChecked());
        assertFalse(homeBox.isChecked());
        workBox.performClick();
        homeBox.performClick();
        clickMenu(picker, android.R.id.home);

        // Robolectric does not pass results between activities, so the picker's result code and
        // intent are handed to the edit screen here.
        shadowOf(edit).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        assertEquals(list("home"), rowTexts(edit, R.id.rv_tag, R.id.tv_tag));
    }
}
