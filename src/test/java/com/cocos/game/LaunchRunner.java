/*
 * Gives a plain main method that runs the single launch test through JUnitCore, so Robolectric
 * sets up the app as it would for a test. main prints any failure traces and exits with 0 on
 * success or 1 otherwise. launch resolves the manifest's launcher activity, builds it from the
 * launch intent, and prints the app name. When the consent dialog is showing, it also prints the
 * dialog's text and both button labels.
 */
package com.cocos.game;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: starts the app under Robolectric as the launcher does on a fresh
 * install and prints what the screen shows. Not a test; the test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchRunner {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(LaunchRunner.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is loaded by name, so whatever the manifest declares as launcher is the
        // activity that starts, not a fixed class.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Launched " + activity.getClass().getSimpleName());
        System.out.println("App: " + app.getString(R.string.app_name));
        // A null dialog means none was shown, as when consent is already stored. A hidden dialog
        // means it was shown and then closed.
        if (dialog == null || !dialog.isShowing()) {
            System.out.println("No consent dialog is showing.");
            return;
        }
        System.out.println("Consent dialog:");
        // Concatenating the text into a String drops its link spans, so only the words are
        // printed.
        System.out.println("  " + ((TextView) dialog.findViewById(R.id.tv_agree)).getText());
        System.out.println("  [" + ((Button) dialog.findViewById(R.id.btn_cancel)).getText() + "]  ["
                + ((Button) dialog.findViewById(R.id.btn_confirm)).getText() + "]");
    }
}
