/*
 * Shows the tags stored in the local database in a RecyclerView, lets the user create tags through
 * a dialog and filter them by name through the action bar SearchView. The initial load, each
 * creation and each query change all go through updateRecyclerView, which wraps a fresh cursor in
 * a new adapter and closes the cursor it replaces. When started with the tag-selection extra, the
 * activity begins from the tag ids passed in, gives that same list object to every adapter it
 * builds, and sends it back when the up button is pressed.
 */
package com.daltevo.journal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The {@link TagListActivity} shows list of tags from the local database.
 */
public class TagListActivity extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * Read once from the launching intent; it decides whether tagIdList comes from the intent and
     * whether a result is returned on up.
     */
    private boolean tagSelection;
    /**
     * One instance is handed to every adapter, so it outlives each adapter replacement caused by
     * searching or creating.
     */
    private ArrayList<Long> tagIdList;
    private TextView tvNoTag;
    /**
     * The shown adapter's cursor, closed when a new one replaces it.
     */
    private Cursor tagCursor;
    // Used for creating AlertDialog
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_list);
        if (getSupportActionBar() != null) {
            // Enable back button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.text_tag_list);
        }

        // The anonymous listeners below need the activity as a Context, since this inside them
        // refers to the listener.
        context = this;

        tagSelection = getIntent().getBooleanExtra(getString(R.string.key_tag_selection), false);

        // Get previously selected tags
        if (tagSelection) {
            // Intent extras carry Integer lists, so ids are held as Long here and converted back
            // before being returned.
            tagIdList = Utils.integerListToLong(getIntent().getIntegerArrayListExtra(getString(R.string.key_tag_id_list)));
        } else {
            tagIdList = new ArrayList<>();
        }

        // Method for button click
        FloatingActionButton fabAdd = findViewById(R.id.fab);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Build dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Set up the input
                final EditText editText = new EditText(context);

                builder.setTitle(R.string.text_tag_title);
                builder.setView(editText);
                // Set up the buttons
                builder.setPositiveButton(R.string.text_create, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A name like "   " passes isEmpty but trims to "", so whitespace-only
                        // names also create nothing. On a real name the list is reloaded with all
                        // tags even when createTag reports -1, and the error message is shown
                        // afterwards.
                        if (editText.getText().toString().isEmpty() || editText.getText().toString().trim().equals("")) {
                            // Do not create tag with no name
                        } else {
                            // Insert into db
                            long errorStatus = DbHelper.getInstance(context).createTag(editText.getText().toString());

                            // Update RecyclerView
                            updateRecyclerView(DbHelper.getInstance(context).getAllTags());
                            // Something went wrong
                            if (errorStatus == -1)
                                Utils.showErrorMessage(view);
                        }
                    }
                });
                builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                // Show the dialog
                builder.show();
            }
        });

        tvNoTag = findViewById(R.id.tv_no_entry);
        // The shared empty-state view from the layout gets tag-specific text here.
        tvNoTag.setText(R.string.text_no_tag);

        // Divide the items in the RecyclerView using DividerItemDecoration
        LinearLayoutManager linearLayout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView = findViewById(R.id.rv_main_recycler);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(linearLayout);

        // Update RecyclerView
        updateRecyclerView(DbHelper.getInstance(context).getAllTags());
    }

    /**
     * Initialize RecyclerView
     *
     * @param cursor instance
     */
    private void updateRecyclerView(Cursor cursor) {
        // Display no tag TextView
        if (cursor.getCount() > 0) {
            tvNoTag.setVisibility(View.GONE);
        } else {
            // The message shows whenever the query or table yields zero rows, including after a
            // search that matches nothing.
            tvNoTag.setVisibility(View.VISIBLE);
        }
        // A new adapter is built on every call rather than swapping the cursor into the existing
        // one.
        TagListAdapter tagListAdapter = new TagListAdapter(this, tagSelection, tagIdList, cursor, tvNoTag);
        recyclerView.setAdapter(tagListAdapter);
        // The old cursor is closed only after the new adapter is attached, so the RecyclerView
        // never reads a closed cursor; on the first call there is nothing to close.
        if (tagCursor != null)
            tagCursor.close();
        tagCursor = cursor;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tag, menu);

        // Get the searchable configuration
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        if (searchView != null) {
            searchView.setQueryHint(getString(R.string.search_tag_hint));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Returning false leaves submit to the SearchView, since filtering already
                    // happens as the text changes.
                    return false;
                }

                // Every change runs a database search and rebuilds the adapter, so typing "wo"
                // issues two queries, and clearing the field issues a search with an empty string.
                @Override
                public boolean onQueryTextChange(String s) {
                    // Pass in the query from SearchView
                    updateRecyclerView(DbHelper.getInstance(context).searchTagByName(s));
                    return false;
                }
            });
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar up arrow, enabled in onCreate.
            case android.R.id.home:
                // Pass back tags that had been checked
                if (tagSelection) {
                    Intent resultIntent = new Intent();
                    resultIntent.putIntegerArrayListExtra(getString(R.string.key_tag_id_list), Utils.longListToInteger(tagIdList));
                    // A result is set only in selection mode; otherwise the caller receives no
                    // result intent.
                    setResult(RESULT_FIRST_USER, resultIntent);
                }
                // Back to previous page
                finish();
                return true;
            // Other items fall through to the superclass handler.
            default:
        }
        return super.onOptionsItemSelected(item);
    }

}
