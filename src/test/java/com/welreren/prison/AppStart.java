package com.welreren.prison;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welreren.prison.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (README): launches MainActivity against the backend replacement, follows the screens
 * the app opens until it settles, and prints the screen it lands on with the texts it shows.
 * The default test run leaves it out.
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 10; i++) {
            long end = System.currentTimeMillis() + 3000;
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
                waitFor(() -> true);
                Thread.sleep(50);
            }
            if (next == null) {
                break;
            }
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
