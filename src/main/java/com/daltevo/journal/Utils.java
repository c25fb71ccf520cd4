package com.daltevo.journal;

import android.support.design.widget.Snackbar;
import android.view.View;

import java.util.ArrayList;

/**
 * Helpers shared by the activities and adapters.
 */
public class Utils {

    /**
     * Shows the generic error message to the user, on the screen that holds the view.
     */
    public static void showErrorMessage(View view) {
        Snackbar.make(view, R.string.text_error, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Tag ids travel in intent extras as an Integer list; DbHelper takes them as Longs.
     */
    public static ArrayList<Long> integerListToLong(ArrayList<Integer> list) {
        ArrayList<Long> result = new ArrayList<>();
        for (Integer id : list)
            result.add(id.longValue());
        return result;
    }

    /**
     * The reverse of integerListToLong, for putting the ids into an intent.
     */
    public static ArrayList<Integer> longListToInteger(ArrayList<Long> list) {
        ArrayList<Integer> result = new ArrayList<>();
        for (Long id : list)
            result.add(id.intValue());
        return result;
    }
}
