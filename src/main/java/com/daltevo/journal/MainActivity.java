/*
 * Each onResume reloads every entry from DbHelper into a new SearchableAdapter, and each change of
 * the search text replaces that adapter with one holding the matches for that text. The no-entry
 * text follows the cursor's row count on every swap. The tag, date and favorites menu items each
 * start another activity and pass their filter as an intent extra.
 */
package com.daltevo.journal;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The start screen: every entry, newest first, with the FAB for a new entry and a menu to search,
 * browse tags, and list a day's entries or the favorites.
 */
public class MainActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private TextView tvNoEntry;
    /**
     * The activity itself, kept so the anonymous listeners can use it where this would be the
     * listener.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;

        tvNoEntry = findViewById(R.id.tv_no_entry);
        recyclerView = findViewById(R.id.rv_main_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No key_id: the edit screen starts a new entry
                startActivity(new Intent(context, EntryActivityEdit.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded each time the screen comes back, so added, edited and deleted entries show
        updateRecyclerView(DbHelper.getInstance(this).getAllEntries(), "");
    }

    private void updateRecyclerView(Cursor cursor, String query) {
        // The count is read before the adapter takes the cursor; with 0 rows the no-entry text
        // shows over the empty list.
        tvNoEntry.setVisibility(cursor.getCount() > 0 ? View.GONE : View.VISIBLE);
        // A whole new adapter on each call, so the list always reflects the cursor of the latest
        // query.
        recyclerView.setAdapter(new SearchableAdapter(this, cursor, query));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // If the item has no action view, the search listener is never set and the list is never
        // filtered.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        if (searchView != null) {
            searchView.setQueryHint(getString(R.string.search_entry_hint));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Returning false lets the SearchView do its default submit action; the list
                    // has already followed each keystroke.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Every keystroke runs a new word search and rebuilds the list; clearing the
                    // field passes "" to searchByWord.
                    updateRecyclerView(DbHelper.getInstance(context).searchByWord(s), s);
                    return false;
                }
            });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_tags:
                startActivity(new Intent(this, TagListActivity.class));
                return true;

            case R.id.action_date:
                Calendar today = Calendar.getInstance();
                // The picker opens on today's date.
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar day = Calendar.getInstance();
                        // DatePicker and Calendar both count months from 0, so the month passes on
                        // unchanged; month 2 with day 5 formats as "-03-05".
                        day.set(year, month, dayOfMonth);
                        // The form insertToDatabase writes, which searchByDate matches exactly
                        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day.getTime());
                        Intent intent = new Intent(context, SearchableActivity.class);
                        intent.putExtra(getString(R.string.key_date), date);
                        startActivity(intent);
                    }
                }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
                return true;

            case R.id.action_favorites:
                Intent intent = new Intent(this, SearchableActivity.class);
                // SearchableActivity checks this flag before it looks for a date or a tag.
                intent.putExtra(getString(R.string.key_favorite), true);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
