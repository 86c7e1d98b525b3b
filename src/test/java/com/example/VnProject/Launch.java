/*
 * Drives MainActivity under Robolectric with intent extras taken from system properties, and
 * prints the text the screen ends up showing. LoginTest reuses screen.
 */
package com.example.VnProject;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Starts MainActivity with the extras given as -D properties and prints what its screen shows.
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws InterruptedException {
        Intent intent = new Intent();
        for (String name : new String[] {"url", "fqdn", "password", "new_password", "query", "retry"}) {
            // A property that is not given makes a null extra, which MainActivity then turns into
            // an empty field.
            intent.putExtra(name, System.getProperty(name));
        }
        System.out.println(screen(intent));
    }

    // Runs MainActivity as the program does and waits, a few seconds at most, for the answer it shows
    static String screen(Intent intent) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The TextView is the content frame's only child, because setContentView received it
        // directly.
        TextView textView = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // This polls at most 500 times at 20 ms each, about ten seconds, and runs the posted
        // main-looper tasks each time so the answer can reach the screen. If nothing appears in
        // that time, an empty string comes back.
        for (int wait = 0; wait < 500 && textView.getText().length() == 0; wait++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return textView.getText().toString();
    }
}
