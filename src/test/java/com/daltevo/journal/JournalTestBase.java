package com.daltevo.journal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app's real screens under Robolectric. DbHelper and Glide keep process-wide
 * singletons that Robolectric does not reset between tests, so each test gets fresh ones.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JournalTestBase {
    protected DbHelper db;

    @Before
    public void openDatabase() {
        db = DbHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void resetSingletons() throws Exception {
        Glide.tearDown();
        db.close();
        Field instance = DbHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Opens the screen of the given entry id under key_id. */
    protected static <T extends Activity> T launch(Class<T> type, long entryId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        return launch(type, intent.putExtra(RuntimeEnvironment.getApplication().getString(R.string.key_id), (int) entryId));
    }

    /** Starts the activity that the given one started last, as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        return launch(type, next);
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected static void clickMenu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** Clicks the menu item that starts a screen for a result and hands data back as its result. */
    protected static Intent handResult(Activity activity, int menuId, Intent data) {
        clickMenu(activity, menuId);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        idle();
        return request;
    }

    /** The real options menu lives on AppCompat's decor Toolbar. */
    protected static View actionView(Activity activity, int id) {
        Toolbar toolbar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return toolbar.getMenu().findItem(id).getActionView();
    }

    /** Presses a button of the support AlertDialog shown last. */
    protected static void pressDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    protected static void confirm() {
        pressDialog(DialogInterface.BUTTON_POSITIVE);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the given view in each row of the list. */
    protected static ArrayList<String> rowTexts(Activity activity, int listId, int textId) {
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount(); i++)
            texts.add(text(row(activity, listId, i), textId));
        return texts;
    }

    /** The values of one column, as strings; closes the cursor. */
    protected static ArrayList<String> column(Cursor cursor, String name) {
        ArrayList<String> values = new ArrayList<>();
        while (cursor.moveToNext())
            values.add(cursor.getString(cursor.getColumnIndex(name)));
        cursor.close();
        return values;
    }

    protected static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    protected static ArrayList<Long> ids(Long... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** The first view of the given type under root. */
    protected static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root))
            return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            V found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }
}
