/*
 * Prints, rather than asserts, what the demo screen shows at three moments: after start, just
 * after the login button is clicked, and after the main looper has run five seconds of delayed
 * work. Each print gives the latest toast and the text of every visible TextView, found by a
 * depth-first walk from the window's decor view.
 */
package com.example.supersdk210.aligames.demo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Starts the demo screen, signs in, and prints what the screen shows: mvn test -Dtest=DemoScreenExample */
@RunWith(RobolectricTestRunner.class)
public class DemoScreenExample {

    @Test
    public void run() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        print("started", activity);
        activity.findViewById(R.id.right_side).performClick();
        print("login clicked", activity);
        // Idling the paused main looper for five seconds runs the delayed steps that follow login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        print("5 s later", activity);
    }

    private static void print(String when, MainActivity activity) {
        System.out.println("== " + when + " | toast: " + ShadowToast.getTextOfLatestToast());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Buttons and EditTexts are TextViews, so their text is printed too. isShown is false when
        // any ancestor is hidden, so text inside gone layouts is skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("   [" + ((TextView) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
