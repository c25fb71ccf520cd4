/*
 * Loads one journal entry by the int id from the intent and fills the read screen from three
 * DbHelper queries: the entry row, its tag links (each resolved to a name), and its image rows, of
 * which only the first is shown. Each cursor is closed once read. The edit action hands the same
 * id to the edit screen and ends this one.
 */
package com.daltevo.journal;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

/**
 * Shows one entry (key_id): title, date, tag names, content and first image; its menu opens the
 * entry in {@link EntryActivityEdit}.
 */
public class EntryActivityRead extends BaseActivity {
    /**
     * Kept from the intent so the edit action can pass the same id on; it is -1 when the extra is
     * absent.
     */
    private int entryID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_read);

        entryID = getIntent().getIntExtra(getString(R.string.key_id), -1);
        DbHelper dbHelper = DbHelper.getInstance(this);

        // getEntry takes the id as an int, while the link and image queries below receive it
        // widened to a long.
        Cursor cursor = dbHelper.getEntry(entryID);
        cursor.moveToFirst();
        ((TextView) findViewById(R.id.tv_title)).setText(cursor.getString(cursor.getColumnIndex("title")));
        ((TextView) findViewById(R.id.tv_content)).setText(cursor.getString(cursor.getColumnIndex("content")));
        ((TextView) findViewById(R.id.tv_date)).setText(cursor.getString(cursor.getColumnIndex("date")));
        cursor.close();

        ArrayList<String> tagNames = new ArrayList<>();
        cursor = dbHelper.getEntryTag(entryID);
        while (cursor.moveToNext()) {
            // Each link row holds only a tagId, so every name costs one more query; the names are
            // added in link order, so tags walk and sea read "walk, sea".
            Cursor tagCursor = dbHelper.getTag(cursor.getLong(cursor.getColumnIndex("tagId")));
            // A link whose tag row is not found adds no name instead of failing.
            if (tagCursor.moveToFirst())
                tagNames.add(tagCursor.getString(tagCursor.getColumnIndex("name")));
            tagCursor.close();
        }
        cursor.close();
        ((TextView) findViewById(R.id.tv_tags)).setText(TextUtils.join(", ", tagNames));

        ImageView ivHeader = findViewById(R.id.iv_header);
        cursor = dbHelper.getEntryImage(entryID);
        // Only the first image row is loaded into the header; with no image the header is removed
        // from the layout, so it takes no space.
        if (cursor.moveToFirst()) {
            // A path that Glide cannot load shows the error drawable in place of the image.
            RequestOptions requestOptions = new RequestOptions().error(R.drawable.baseline_error_black_48);
            Glide.with(this).load(cursor.getString(cursor.getColumnIndex("image"))).apply(requestOptions).into(ivHeader);
        } else {
            ivHeader.setVisibility(View.GONE);
        }
        cursor.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_entry_read, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            Intent intent = new Intent(this, EntryActivityEdit.class);
            intent.putExtra(getString(R.string.key_id), entryID);
            startActivity(intent);
            // The edit screen ends in the main list (update) or deletes the entry, so this screen
            // would only show stale details.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
