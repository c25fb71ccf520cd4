package com.daltevo.journal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;

public class EntryActivityEdit extends BaseActivity {

    RecyclerView recyclerView;
    Context context;
    EditText etTitle;
    EditText etContent;
    boolean isNewEntry = true; // Create
    int entryID;

    ImageView ivHeader;
    /**
     * These request codes tell the two pickers' results apart in onActivityResult, so they have to
     * stay distinct.
     */
    public static final int PICK_TAGS_REQUEST = 1;
    private final int PICK_IMAGE_REQUEST = 2;
    private static final String KEY_PATH_LIST = "pathList";
    ArrayList<Long> tagIdList;
    TagAdapter adapter;

    ViewPager viewPager;
    FragmentPagerAdapter pagerAdapter;
    public ArrayList<String> pathList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_edit);

        // ---------------------------------
        // ---- initialisation:
        // ---------------------------------
        context = this;
        etTitle = findViewById(R.id.et_title);
        etContent = findViewById(R.id.et_content);
        ivHeader = findViewById(R.id.iv_header);

        Intent intent = getIntent();
        // -1 marks a new entry; any other value is taken as an existing journal _id.
        entryID = intent.getIntExtra(context.getString(R.string.key_id), -1);

        // Checks if user clicked on an existing (created) entry
        if (entryID != -1) {
            isNewEntry = false;
            Cursor cursor = DbHelper.getInstance(this).getEntry(entryID);
            cursor.moveToFirst();
            etTitle.setText(cursor.getString(cursor.getColumnIndex("title")));
            etContent.setText(cursor.getString(cursor.getColumnIndex("content")));
            cursor.close();
        }

        // ---------------------------------
        // ---- Toolbar :
        // ---------------------------------

        // Toolbar
        // allows us to add navigation (left) icon to the action bar.
        // This icon is not part of the menu but is a standard icon,
        // like the navigation up arrow, used to navigate up the application UI hierarchy.
        if (getSupportActionBar() != null) {
            // Handle the support action bar being null
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            int title = isNewEntry ? R.string.text_new_entry : R.string.text_update_entry;
            getSupportActionBar().setTitle(title);
        }

        // ---------------------------------
        // ---- Tags :
        // ---------------------------------

        Cursor entryTagCursor = DbHelper.getInstance(this).getEntryTag(entryID);
        // When entryID is -1, the tag and image queries match no rows because AUTOINCREMENT ids
        // start at 1, so a new entry starts with empty lists.
        tagIdList = new ArrayList<>();
        while (entryTagCursor.moveToNext()) {
            // tagId is read as an int and widened to long for the list.
            long tagId = entryTagCursor.getInt(entryTagCursor.getColumnIndex("tagId"));
            tagIdList.add(tagId);
        }
        entryTagCursor.close();
        // After a rotation the unsaved choice is kept instead of the stored tags.
        if (savedInstanceState != null)
            tagIdList = Utils.integerListToLong(savedInstanceState.getIntegerArrayList(getString(R.string.key_tag_id_list)));

        // new adapter
        // Even if it's dummy (empty list), it cannot be null!
        adapter = new TagAdapter(tagIdList, context);


        // ---------------------------------
        // ---- Images List :
        // ---------------------------------
        pathList = new ArrayList<>();

        Cursor entryImageCursor = DbHelper.getInstance(this).getEntryImage(entryID);
        while(entryImageCursor.moveToNext()) {
            String path = entryImageCursor.getString(entryImageCursor.getColumnIndex("image"));
            pathList.add(path);
        }
        entryImageCursor.close();
        if (savedInstanceState != null)
            pathList = savedInstanceState.getStringArrayList(KEY_PATH_LIST);


        FlexboxLayoutManager manager = new FlexboxLayoutManager(this);
        manager.setFlexDirection(FlexDirection.ROW);
        manager.setFlexWrap(FlexWrap.WRAP);
        manager.setJustifyContent(JustifyContent.FLEX_END);

        recyclerView = findViewById(R.id.rv_tag);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter); // set adapter to avoid 'No adapter attached;' warning

        // ---------------------------------
        // ---- Submit button :
        // ---------------------------------
        Button btn = findViewById(R.id.bt_submit);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // insertToDatabase returns a row id and updateDatabaseRow returns a row count, so
                // -1 is the only value treated as failure in both modes.
                long index = isNewEntry? DbHelper.getInstance(context).insertToDatabase(etTitle.getText().toString(),
                        etContent.getText().toString(), tagIdList, pathList) :
                        DbHelper.getInstance(context).updateDatabaseRow(entryID,
                        etTitle.getText().toString(), etContent.getText().toString(), tagIdList, pathList);

                if (index == -1) {
                    Utils.showErrorMessage(view);

                } else {

                    Intent intent = new Intent(context,MainActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        });

        if (!isNewEntry)
            btn.setText(R.string.btn_update);

        // ---------------------------------
        // ---- ViewPager :
        // ---------------------------------
        viewPager = findViewById(R.id.pager);
        // Runs after pathList is filled, so the pager starts with the stored images and the right
        // visibility.
        updateViewPager();
    }

    /**
     * Updating the images when ViewPagerAdapter is activated or when an image is deleted.
     * It sets the 'viewPager' visible/unvisible according to image count.
     */
    public void updateViewPager() {

        // A new adapter is set on every change so that getCount reflects the current pathList
        // size. The pager is hidden when there are no images.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager() );
        viewPager.setAdapter(pagerAdapter);

        if (pathList.size() > 0) viewPager.setVisibility(View.VISIBLE);
        else viewPager.setVisibility(View.GONE);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntegerArrayList(getString(R.string.key_tag_id_list), Utils.longListToInteger(tagIdList));
        outState.putStringArrayList(KEY_PATH_LIST, pathList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Note that request code & result code are both many-to-one
        if (data != null) {
            // Only the presence of data is checked, not resultCode. A null data, as on a cancelled
            // pick, leaves tags and images unchanged.
            if (PICK_TAGS_REQUEST == requestCode) {
                // Intent extras carry the ids as an Integer list (see the tag picker launch), so
                // they are turned back into Longs for DbHelper.
                tagIdList = Utils.integerListToLong(data.getIntegerArrayListExtra(getString(R.string.key_tag_id_list)));

                // new adapter
                adapter = new TagAdapter(tagIdList, context);
                recyclerView.setAdapter(adapter);
            }
            else if (PICK_IMAGE_REQUEST == requestCode) {

                // data.getData()!=null is needed in case user has canceled the image choosing.
                if (data.getData() != null && !pathList.contains(data.getData().toString())) {
                    // user can upload the same picture several times,
                    // so it's important to check whether picture path already appeared in the local list

                    // In your DB, you should store the string value of the Uri, not the Bitmap
                    pathList.add(data.getData().toString());
                    // The picker's grant ends with this screen; a persistable one is kept so the
                    // stored path still loads after a restart.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (data.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0)
                        getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    updateViewPager();
                }

            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_entry_create, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_label:

                Intent intent = new Intent(EntryActivityEdit.this, TagListActivity.class);
                intent.putExtra(getString(R.string.key_tag_selection), true);
                // Passes the current selection so the picker can start from it; the result comes
                // back in onActivityResult under PICK_TAGS_REQUEST.
                intent.putIntegerArrayListExtra(getString(R.string.key_tag_id_list), Utils.longListToInteger(tagIdList));
                startActivityForResult(intent, PICK_TAGS_REQUEST);
                return true;

            case R.id.action_image:

                // ACTION_OPEN_DOCUMENT exists from API 19; older versions fall back to
                // ACTION_GET_CONTENT.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);

                } else {
                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                }

                intent.setType("image/*");

                startActivityForResult(Intent.createChooser(intent, getString(R.string.text_select_picture)), PICK_IMAGE_REQUEST);
                return true;

            case R.id.action_delete:

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.text_delete_entry));
                builder.setPositiveButton(context.getString(R.string.text_yes), new DialogInterface.OnClickListener() {
                    // The click listener can be passed directly to the builder using
                    // the setPositiveButton() methods.
                    public void onClick(DialogInterface dialog, int id) {

                        // removeEntry returns the count of deleted journal rows; any value other
                        // than -1 closes this screen.
                        long index = DbHelper.getInstance(context).removeEntry(entryID);

                        if (index == -1) {
                            Utils.showErrorMessage(getWindow().getDecorView().findViewById(android.R.id.content));

                        } else {
                            finish();
                        }


                    }
                });
                builder.setNegativeButton(context.getString(R.string.text_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();

                return true;

            case android.R.id.home:

                // If user didn't enter anything yet, then it's ok to finish.
                if (etTitle.getText().toString().equals("") && etContent.getText().toString().equals("")) {
                    // Both fields empty closes without asking, even when editing an existing
                    // entry. Changes to tags or images alone do not bring up the discard prompt.
                    finish();
                    return true;
                }
                builder = new AlertDialog.Builder(context);

                if (isNewEntry) builder.setMessage(R.string.text_discard_message);
                else builder.setMessage(R.string.text_discard_update);
                builder.setPositiveButton(R.string.text_discard, new DialogInterface.OnClickListener() {
                    // The click listener can be passed directly to the builder using
                    // the setPositiveButton() methods.
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                dialog = builder.create();
                dialog.show();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Inner class: This is an image slider which uses ViewPager and FragmentPagerAdapter
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a ImageFragment (defined as a static inner class below).
            return ImageFragment.newInstance(position,pathList.get(position),entryID);
        }

        @Override
        public int getCount() {
            return pathList.size();
        }

    }

    /**
     * A fragment containing a simple view.
     */
    public static class ImageFragment extends Fragment {

        private static final String ARG_POSITION = "position";
        private static final String ARG_ENTRY_ID = "entryID";


        /**
         * Returns a new instance of this fragment for the given position
         */
        public static ImageFragment newInstance(int position, String path, int entryID) {

            ImageFragment fragment = new ImageFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_POSITION, position);
            args.putInt(ARG_ENTRY_ID, entryID);

            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            //inflate is a layout you have in which there'll be an image view, so the container
            View rootView = inflater.inflate(R.layout.entry_image_item, container, false);
            final Context context = getContext();

            // Without arguments or an attached context, the page shows an error and returns the
            // layout with no image loaded.
            if (getArguments() == null || context == null) {
                Utils.showErrorMessage(container);

            } else {

                final int position = getArguments().getInt(ARG_POSITION);
                // The path is read by position from the host's current pathList, not from the
                // arguments. The host must therefore be an EntryActivityEdit, and the list must
                // still hold this index.
                String path = ((EntryActivityEdit)context).pathList.get(position);

                ImageView ivHeader = rootView.findViewById(R.id.iv_header2);

                // Image loading library.
                RequestOptions options = new RequestOptions()
                        .error(R.drawable.baseline_error_black_48);

                Glide.with(context)
                        .load(Uri.parse(path))
                        .apply(options)
                        .into(ivHeader);

                ImageView ivDelete = rootView.findViewById(R.id.iv_delete);
                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Removing an image only changes pathList in memory. The matching database
                        // row is deleted when submit runs the comparison in updateDatabaseRow, and
                        // leaving without submit keeps it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(context.getString(R.string.text_remove_picture));
                        builder.setPositiveButton(context.getString(R.string.text_remove), new DialogInterface.OnClickListener() {
                            // The click listener can be passed directly to the builder using
                            // the setPositiveButton() methods.
                            public void onClick(DialogInterface dialog, int id) {
                                // delete image relevant to entry ID only after clicking 'submit'
                                ((EntryActivityEdit)context).pathList.remove(position);
                                ((EntryActivityEdit)context).updateViewPager();
                            }
                        });
                        builder.setNegativeButton(context.getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });

            }


            return rootView;
        }
    }


}
