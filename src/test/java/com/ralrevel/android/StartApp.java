package com.ralrevel.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrevel.android.activity.LoadingActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The start command's runner (README): starts the stand-in server, launches the launcher activity
 * in Robolectric with nohttp.server pointing at it and prints what shows. Not part of the test
 * suite (its name matches no test pattern); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The port comes from the standin.port system property and is 8089 when that property is
        // not set.
        StandInServer server = StandInServer.start(Integer.getInteger("standin.port", 8089));
        System.setProperty("nohttp.server", server.url());
        Activity activity = Robolectric.buildActivity(LoadingActivity_.class).setup().get();
        // Runs the work that starting the activity posted to the main looper before anything is
        // printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("=== Screen ===");
        System.out.println("Activity: " + activity.getClass().getSimpleName());
        System.out.println("Texts: " + texts(activity.getWindow().getDecorView(), new StringBuilder()));
        // Only dialogs owned by a DialogFragment and currently showing are printed, each labelled
        // with the fragment's tag.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog " + fragment.getTag() + ": "
                        + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
            }
        }
        server.stop();
    }

    /**
     * Walks the view tree depth first, skipping any view that is not VISIBLE together with
     * everything under it, and appends each non-empty TextView text in brackets; buttons count
     * too, since they are TextViews. Example output: "[Settings] [1.0] ".
     */
    private static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
