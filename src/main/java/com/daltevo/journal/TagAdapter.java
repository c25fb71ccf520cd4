/*
 * Shows a list of tag ids as removable chips, looking up each tag's name in the database when its
 * row is bound. The list is held by reference, so a delete click changes the caller's own list as
 * well as the display.
 */
package com.daltevo.journal;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter that is responsible for adding tags
 */
public class TagAdapter extends RecyclerView.Adapter<TagAdapter.ViewHolder> {

    private Context context;
    /**
     * The caller's list, not a copy: removals made here are seen by whoever passed it in.
     */
    private ArrayList<Long> tagList;

    TagAdapter(ArrayList<Long> tagList, Context context) {
        this.tagList = tagList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Init view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cross_chips,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Retrieve name
        Cursor cursor = DbHelper.getInstance(context).getTag(tagList.get(position));
        // Moves to the first row and reads its name, so the id is expected to match a stored tag.
        cursor.moveToNext();
        String name = cursor.getString(cursor.getColumnIndex("name"));
        holder.tvTag.setText(name);
        // Each bind opens its own cursor, so it is closed right after the name is read.
        cursor.close();
    }

    @Override
    public int getItemCount() {
        return tagList.size();
    }

    /**
     * Describes the content, by stating the each of the attributes that can be populated
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTag;
        ImageView ivDelete;

        ViewHolder(View itemView) {
            super(itemView);
            tvTag = itemView.findViewById(R.id.tv_tag);
            ivDelete = itemView.findViewById(R.id.iv_delete);

            // Remove the tag when the delete icon is clicked
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Remove from ArrayList and notify the change
                    tagList.remove(getLayoutPosition());
                    notifyItemRemoved(getLayoutPosition());
                }
            });

        }


    }
}
