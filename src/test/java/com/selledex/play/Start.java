package com.selledex.play;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.VideoView;

import example.backend.Backend;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a phone would, in Robolectric, against the backend stand-in started with the
 * offer link -Doffer (none: no link), and prints what the screen shows. Not one of the tests:
 * mvn test -Dtest=Start -Doffer=http://casino-one.example/ -Dlink='selledex://open?$deeplink_path=promo7'
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Launches the activity that the manifest's launcher intent names, with link as its data. */
    static Activity launch(String link) throws ClassNotFoundException, InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (link != null) {
            intent.setData(Uri.parse(link));
        }
        // Takes the class the manifest names, so the launcher activity is never named here.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = Robolectric.buildActivity(activity, intent).setup().get();
        // waits for the backend call, which runs on its own thread, and for what it hands to the screen
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("makeCall")) {
                // Joins only the threads alive at this moment; a makeCall thread started later is
                // not waited for.
                thread.join();
            }
        }
        // Runs what that thread posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(System.getProperty("offer"));
        try {
            Activity activity = launch(System.getProperty("link"));
            VideoView video = activity.findViewById(R.id.videoview);
            // Only the splash layout has a video view; without one, the web view layout is
            // showing.
            if (video == null) {
                System.out.println("The web view loaded " + ((WebView) activity.findViewById(R.id.webview)).getUrl());
                return;
            }
            System.out.println("The splash plays " + shadowOf(video).getVideoURIString());
            // Twenty seconds, as in the test, covers the delayed start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            System.out.println("20 s later " + shadowOf(activity).getNextStartedActivity().getComponent().getClassName() + " starts");
        } finally {
            backend.stop();
        }
    }
}
