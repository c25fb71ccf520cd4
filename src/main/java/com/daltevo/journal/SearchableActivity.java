/*
 * Reads the intent extras in a fixed order: the favorites flag, then a date string, else a tag id.
 * It runs the matching DbHelper query and sets the title to that filter. The cursor goes unchanged
 * into a SearchableAdapter with the date as its query, which is null for favorites and tags.
 */
package com.daltevo.journal;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lists the favorite entries (key_favorite), the entries of a yyyy-MM-dd date (key_date) or those
 * of a tag (key_tag) in a {@link SearchableAdapter}.
 */
public class SearchableActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchable);

        Intent intent = getIntent();
        DbHelper dbHelper = DbHelper.getInstance(this);
        String date = intent.getStringExtra(getString(R.string.key_date));
        Cursor cursor;
        // An intent with the favorites flag shows favorites, even if it also carries a date or a
        // tag.
        if (intent.getBooleanExtra(getString(R.string.key_favorite), false)) {
            cursor = dbHelper.searchFavoriteEntryByWord("");
            setTitle(R.string.text_favorites);
        } else if (date != null) {
            cursor = dbHelper.searchByDate(date);
            setTitle(date);
        } else {
            // With no tag extra the id is -1.
            long tagId = intent.getLongExtra(getString(R.string.key_tag), -1);
            cursor = dbHelper.getEntryByTag(tagId);
            Cursor tagCursor = dbHelper.getTag(tagId);
            // The title is set only when the tag row is found; otherwise the activity's default
            // title stays.
            if (tagCursor.moveToFirst())
                setTitle(tagCursor.getString(tagCursor.getColumnIndex("name")));
            tagCursor.close();
        }

        // The empty state follows the cursor count, as on the main screen.
        findViewById(R.id.tv_no_entry).setVisibility(cursor.getCount() > 0 ? View.GONE : View.VISIBLE);
        RecyclerView recyclerView = findViewById(R.id.rv_main_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new SearchableAdapter(this, cursor, date));
    }
}
