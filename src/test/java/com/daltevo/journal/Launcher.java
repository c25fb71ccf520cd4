/*
 * Finds the launcher activity through the package manager at run time, so the activity the
 * manifest marks gets the same intent a home screen would send. After setup and a drained main
 * looper, the screen is read through the ids it must have: tv_no_entry, rv_main_recycler and the
 * row text views. NATIVE graphics mode lets the decor view draw real pixels into the bitmap.
 */
package com.daltevo.journal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, its host here, as the launcher does: opens the activity that the
 * manifest names as launcher, prints what the screen shows and saves the drawn screen to
 * target/screen.png. Not a test: it checks nothing. Run it with `mvn test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, start).setup().get();
        // Runs posted work, such as the first layout of the list rows, before anything is read.
        shadowOf(getMainLooper()).idle();

        System.out.println("== " + activity.getTitle() + " (" + type.getSimpleName() + ")");
        TextView empty = activity.findViewById(R.id.tv_no_entry);
        if (empty.getVisibility() == View.VISIBLE)
            System.out.println(empty.getText());
        RecyclerView list = activity.findViewById(R.id.rv_main_recycler);
        // getChildCount counts only the rows laid out on screen, not every item of the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(text(row, R.id.tv_date) + " " + text(row, R.id.tv_month) + " | "
                    + text(row, R.id.tv_title) + " | " + text(row, R.id.tv_content));
        }

        View decor = activity.getWindow().getDecorView();
        // Sized to the laid-out decor view, so the image matches the emulated screen.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the project root when run by
        // mvn.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png");
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
