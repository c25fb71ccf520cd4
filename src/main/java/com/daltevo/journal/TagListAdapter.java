package com.daltevo.journal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter that is responsible for listing tags
 */
public class TagListAdapter extends RecyclerView.Adapter<TagListAdapter.ViewHolder> {

    private boolean tagSelection;
    private Context context;
    private Cursor cursor;
    /**
     * Shared with the activity; checking and deleting here change the list it returns.
     */
    private ArrayList<Long> tagIDList;
    /**
     * Shown when the last listed tag is deleted, since the activity is not told of deletions.
     */
    private TextView tvNoTag;

    TagListAdapter(Context context, boolean tagSelection, ArrayList<Long> tagIDList, Cursor cursor, TextView tvNoTag) {
        this.cursor = cursor;
        this.context = context;
        this.tagSelection = tagSelection;
        this.tagIDList = tagIDList;
        this.tvNoTag = tvNoTag;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Init view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_item,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Retrieve name
        cursor.moveToPosition(position);
        // Each bind runs one query per tag to count its entries.
        Cursor entryCursor = DbHelper.getInstance(context).getEntryByTag(cursor.getLong(cursor.getColumnIndex("_id")));

        // Display the number of entries for each tag
        String display;
        // Exactly one uses the singular text; zero and more are prefixed with the count.
        if (entryCursor.getCount() == 1) {
            display = context.getString(R.string.text_story_found);
        } else {
            display = entryCursor.getCount() + context.getString(R.string.text_stories_found);
        }
        holder.tvTagCount.setText(display);
        entryCursor.close();

        holder.tvTagName.setText(cursor.getString(cursor.getColumnIndex("name")));
        // Check the checkbox if the tag was already selected before
        if (tagIDList.contains(cursor.getLong(cursor.getColumnIndex("_id")))) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    /**
     * Describes the content, by stating the each of the attributes that can be populated
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTagName;
        TextView tvTagCount;
        CheckBox checkBox;
        ImageView ivDelete;

        ViewHolder(View itemView) {
            super(itemView);
            tvTagName = itemView.findViewById(R.id.tv_tag_name);
            tvTagCount = itemView.findViewById(R.id.tv_count);
            checkBox = itemView.findViewById(R.id.cb_tag);
            ivDelete = itemView.findViewById(R.id.iv_delete);

            // Attach delete function to the icon
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.text_delete_tag));
                    builder.setPositiveButton(context.getString(R.string.text_delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            int position = getLayoutPosition();
                            // Binding moves the shared cursor, so it is repositioned to this row
                            // first.
                            cursor.moveToPosition(position);
                            int tagID = cursor.getInt(cursor.getColumnIndex("_id"));

                            // Remove tag from db
                            long errorStatus = DbHelper.getInstance(context).removeTag(tagID);
                            if (errorStatus != -1) {
                                // Tag removed successfully, run the cursor's own query again so
                                // a search filter stays in force
                                cursor.requery();
                                for (int i = 0; i < tagIDList.size(); i++) {
                                    // Remove tagID from list if it is in there
                                    if (tagID == tagIDList.get(i)) {
                                        tagIDList.remove(i);
                                        break;
                                    }
                                }
                                // Notified only after the cursor and list are updated.
                                notifyItemRemoved(position);
                                // Display no tag TextView
                                if (cursor.getCount() <= 0)
                                    tvNoTag.setVisibility(View.VISIBLE);
                            } else {
                                Utils.showErrorMessage(v);
                            }

                        }
                    });
                    builder.setNegativeButton(context.getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    // Show the dialog
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });

            // Hide checkbox when not selecting tags
            if (!tagSelection) {
                // Keep the space of the checkbox in the layout
                checkBox.setVisibility(View.INVISIBLE);

                // During selection, the tags are not clickable
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Binding moves the shared cursor, so it is repositioned before reading
                        // the id.
                        cursor.moveToPosition(getLayoutPosition());

                        // Show a list of articles from this tag
                        Intent intent = new Intent(context, SearchableActivity.class);
                        intent.putExtra(context.getString(R.string.key_tag), cursor.getLong(cursor.getColumnIndex("_id")));
                        context.startActivity(intent);
                    }
                });

            } else {
                // Trigger when tag is checked
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click listener runs after the box toggles, so isChecked below is the
                        // new state.
                        cursor.moveToPosition(getLayoutPosition());
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        // Tag has just been removed, remove id from list
                        if (!checkBox.isChecked()) {
                            for (int i = 0; i < tagIDList.size(); i++) {
                                // Remove tagID from list if it is in there
                                if (id == tagIDList.get(i)) {
                                    tagIDList.remove(i);
                                    break;
                                }
                            }
                        } else {
                            // Only reached when the box goes from unchecked to checked, which bind
                            // sets only when the id is absent.
                            tagIDList.add(id);
                        }

                    }
                });
            }
        }
    }
}
