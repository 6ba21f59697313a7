package com.cydario.lecturenotestrial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start command (README): starts LectureNotes as the launcher does, with the storage
 * mounted, follows each activity that it starts as Android would, and writes a PNG of the screen
 * it rests on to target/start-<Activity>.png. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Starts the launcher activity and follows the activities it starts; returns the last one. */
    static Activity start(Intent launch) throws Exception {
        // The storage state is set before the first activity is built, so LectureNotes already
        // sees external storage as mounted in its onCreate.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(LectureNotes.class, launch).setup().get();
        while (true) {
            // Running the main looper first lets posted work call startActivity, so the next
            // started intent is recorded before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only an intent with an explicit component can be built here; no intent, or an
            // implicit one, ends the chain at the activity shown last.
            if (next == null || next.getComponent() == null)
                return activity;
            // asSubclass throws ClassCastException if the component names a class that is not an
            // Activity.
            Class<? extends Activity> target = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(target, next).setup().get();
        }
    }

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LectureNotes.class.getName());
    }

    /** Draws the activity's window into a PNG named after the activity. */
    static File screenshot(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            // An activity that has not been laid out has a zero-sized decor, and createBitmap
            // throws on a zero width or height, so it is laid out at 1280 by 800.
            decor.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1280, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream throws if target does
        // not exist there.
        File file = new File("target", "start-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void start() throws Exception {
        Activity activity = start(launcherIntent());
        System.out.println("Started " + activity.getClass().getSimpleName() + ", screen written to " + screenshot(activity));
    }
}
