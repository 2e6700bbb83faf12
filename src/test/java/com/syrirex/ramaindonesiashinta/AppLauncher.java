package com.syrirex.ramaindonesiashinta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;

import com.syrirex.ramaindonesiashinta.Model.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a phone would (see README): MainActivity first, then every screen the app opens. With
 * -Duser, -Dpassword and -Dlevel it types them on the login screen and presses login. Prints the screen reached and
 * saves it to target/screen.png. Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Phone.boot();
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.wait(Duration.ofSeconds(6));
        screen = follow(screen);
        if (screen instanceof LoginActivity && System.getProperty("user") != null) {
            Phone.type(screen, R.id.username_editText, System.getProperty("user"));
            Phone.type(screen, R.id.password_editText, System.getProperty("password"));
            Spinner levels = screen.findViewById(R.id.level_spinner);
            for (int i = 0; i < levels.getCount(); i++) {
                if (((ListItem) levels.getItemAtPosition(i)).getText().equalsIgnoreCase(System.getProperty("level", "Frontliner"))) {
                    levels.setSelection(i);
                }
            }
            screen.findViewById(R.id.login_button).performClick();
            screen = follow(screen);
        }
        Phone.until(() -> false, 3000); // lets the screen load what it shows
        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")"
                + (Phone.toast() != null ? ", last message: " + Phone.toast() : ""));
        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Phone.server.stop();
    }

    /** Brings up each screen the app opens, until it opens no more. */
    private static Activity follow(Activity screen) {
        Intent[] started = new Intent[1];
        while (Phone.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000)) {
            try {
                screen = Robolectric.buildActivity(AppLauncher.class.getClassLoader().loadClass(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return screen;
    }
}
