/*
 * Resolves the package's launch intent to its activity class and sets that activity up under
 * Robolectric while a Station streams tone.wav on loopback port 8024. It then waits until the
 * player button leaves its loading image or an alert appears, and prints what shows at that
 * moment: the activity name, the button image's resource name and whether it is disabled, the
 * volume progress against its max, and the alert message or none.
 */
package com.obtedor.radio6tenerife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.SeekBar;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import station.Station;

/**
 * Starts the app in Robolectric as Android's launcher would, with the station stand-in serving the
 * stream, and prints what the screen then shows. Run alone by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        try (Station station = new Station(8024, Paths.get("stubs/station/tone.wav"))) {
            Context context = RuntimeEnvironment.getApplication();
            // Null if the package declares no launcher activity, and then the next line throws.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives the activity through create, start and resume, so its views exist for
            // lookup.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(main, launch).setup();
            Activity screen = controller.get();
            ImageButton button = screen.findViewById(R.id.ui_button_player);
            // At most 200 rounds of 25 ms, about 5 s; each round idles the main looper so that
            // tasks posted to it run and can swap the image or show the alert.
            for (int i = 0; i < 200 && image(button) == R.drawable.ic_button_player_load && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            SeekBar volume = screen.findViewById(R.id.ui_seekbar_volume);
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("Screen: " + main.getSimpleName());
            System.out.println("Button: " + screen.getResources().getResourceEntryName(image(button)) + (button.isEnabled() ? "" : " (disabled)"));
            System.out.println("Volume bar: " + volume.getProgress() + " of " + volume.getMax());
            System.out.println("Alert: " + (alert == null ? "none" : shadowOf(alert).getMessage()));
            // Runs inside the try so the activity is torn down while the station still serves; the
            // station closes afterwards.
            controller.pause().stop().destroy();
        }
    }

    private static int image(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }
}
