package com.daltevo.journal;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Adapter that is responsible for on and off boarding data in {@link SearchableActivity}
 */
public class SearchableAdapter extends RecyclerView.Adapter<SearchableAdapter.ViewHolder> {
    /**
     * Limits count the trailing "...", so a 120-character content shows its first 97 characters
     * plus "...".
     */
    private final int CONTENT_MAX_LENGTH = 100;
    /**
     * A 40-character title shows its first 32 characters plus "..." for 35 in all.
     */
    private final int TITLE_MAX_LENGTH = 35;

    /**
     * Read by position in every bind and click, so whoever uses it must move it to the row first;
     * this class never closes it.
     */
    private Cursor cursor;
    private Context context;

    SearchableAdapter(Context context, Cursor cursor, String query) {
        this.cursor = cursor;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Init view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_recycler_item,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Get entry details
        cursor.moveToPosition(position);
        // The image and favorite lookups below both use this id.
        final int id = cursor.getInt(cursor.getColumnIndex("_id"));
        ArrayList<String> imageList = new ArrayList<>();

        // Get images associated to this entry
        Cursor cursorImg = DbHelper.getInstance(context).getEntryImage(id);
        // Append the retrieved path to the list
        while (cursorImg.moveToNext())
            imageList.add(cursorImg.getString(cursorImg.getColumnIndex("image")));

        // Display only when there is at least 1 image
        if (imageList.size() > 0) {
            // Show an error drawable when loading fails
            RequestOptions requestOptions = new RequestOptions().error(R.drawable.baseline_error_black_48);
            // Load first image using Glide
            Glide.with(context).load(imageList.get(0)).apply(requestOptions).into(holder.ivHeader);
        } else {
            // A recycled row may still show the image of the entry it held before.
            Glide.with(context).clear(holder.ivHeader);
        }

        // Set title
        String title = cursor.getString(cursor.getColumnIndex("title"));
        holder.tvTitle.setText(limitStringLength(title, TITLE_MAX_LENGTH));

        // Set content
        String content = cursor.getString(cursor.getColumnIndex("content"));
        holder.tvContent.setText(limitStringLength(content, CONTENT_MAX_LENGTH));

        // Set date details
        Calendar calendar = Calendar.getInstance();
        // The time is stored as text and parsed here; a non-numeric value throws
        // NumberFormatException.
        calendar.setTimeInMillis(Long.valueOf(cursor.getString(cursor.getColumnIndex("dateMilliseconds"))));

        // The slash-separated fields split into [0] weekday, [1] year, [2] month name, [3] day,
        // [4] HH:mm; the indexes below rely on no field containing a slash.
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE/yyyy/MMMM/dd/HH:mm", Locale.getDefault());
        String dateString = formatter.format(calendar.getTime());
        String[] date = dateString.split("/");
        // Only [2] and [0] are rewritten, so [1] and [4] are still the raw year and time when
        // read.
        date[2] += ", " + date[1];
        date[0] += " " + date[4];

        // For "Monday/<year>/March/04/09:30" this shows "04", "March, <year>" and "Monday 09:30".
        holder.tvDate.setText(date[3]);
        holder.tvMonth.setText(date[2]);
        holder.tvDay.setText(date[0]);

        // Detach the listener of a recycled view so setting the state does not touch another entry
        holder.tbFavorite.setOnCheckedChangeListener(null);

        // Set favorite status
        Cursor cursorFavorite = DbHelper.getInstance(context).getFavorite(id);
        // Set background according to the favorite status
        if (cursorFavorite.getCount() > 0) {
            // No listener is attached at this point, so setting the state writes nothing to the
            // database.
            holder.tbFavorite.setChecked(true);
            holder.tbFavorite.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.baseline_favorite_white_24));
        } else {
            holder.tbFavorite.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.baseline_favorite_border_black_24));
            holder.tbFavorite.setChecked(false);
        }

        // Close cursors
        cursorFavorite.close();
        // The image paths were already copied into imageList, so the cursor can be closed.
        cursorImg.close();

        // Attached only after the state is set, so only user toggles create or remove favorites.
        holder.tbFavorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both database calls return -1 on failure, which shows an error message.
                long errorStatus;
                if (isChecked) {
                    holder.tbFavorite.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.baseline_favorite_white_24));
                    // Add to database
                    errorStatus = DbHelper.getInstance(context).createFavorite(id);
                } else {
                    // Remove from database
                    holder.tbFavorite.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.baseline_favorite_border_black_24));
                    errorStatus = DbHelper.getInstance(context).removeFavoriteByEntry(id);
                }
                // Something went wrong
                if (errorStatus == -1)
                    Utils.showErrorMessage(buttonView);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count always follows the cursor.
        return cursor.getCount();
    }

    /**
     * Limit the amount of text
     *
     * @param string content to be shortened
     * @param maxLength max length of the text
     * @return shortened string
     */
    private String limitStringLength(String string, int maxLength) {
        // maxLength must be at least 3 and string must not be null.
        if (string.length() > maxLength)
            return string.substring(0, maxLength - 3) + "...";
        return string;
    }

    /**
     * Describes the content, by stating the each of the attributes that can be populated
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvContent;
        TextView tvDate;
        TextView tvMonth;
        TextView tvDay;
        ImageView ivHeader;
        ToggleButton tbFavorite;

        /**
         * Row clicks use the adapter's shared cursor, not values captured at bind time.
         */
        ViewHolder(View itemView) {
            super(itemView);
            ivHeader = itemView.findViewById(R.id.iv_header);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvDay = itemView.findViewById(R.id.tv_day);
            tvMonth = itemView.findViewById(R.id.tv_month);
            tbFavorite = itemView.findViewById(R.id.tb_favorite);

            // Attach event listener
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigate to EntryActivityRead which has the full details of the entry
                    cursor.moveToPosition(getLayoutPosition());
                    // The shared cursor was just moved to this row, so the id below belongs to the
                    // clicked item.
                    Intent intent = new Intent(context, EntryActivityRead.class);
                    intent.putExtra(context.getString(R.string.key_id), cursor.getInt(cursor.getColumnIndex("_id")));
                    context.startActivity(intent);
                }
            });

        }
    }

}
