/*
 * Launches the app through the manifest's launcher entry with native graphics, waits briefly for
 * the installed count, and writes the rendered screen to a PNG file.
 */
package com.torlatro.movil.destructaviruspro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app as Android would, through the manifest's launcher intent, and saves a
 * picture of its screen to target/start.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws if the launcher component isn't an Activity.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();

        // the installed count arrives from a background thread
        for (int i = 0; i < 50 && "-".equals(((TextView) activity.findViewById(R.id.installedResult)).getText().toString()); i++) {
            // While the count still reads "-", sleep gives the background thread time and idle
            // delivers its result. After 50 rounds of 100 ms, about 5 seconds, the picture is
            // taken anyway.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View screen = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; ARGB_8888 uses 4 bytes a pixel.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must exist or the stream throws; try-with-resources closes the
        // file.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + main.getName() + "; picture in target/start.png");
    }
}
