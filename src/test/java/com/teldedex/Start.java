/*
 * Boots the app under Robolectric as a device launch would and prints what it built: the launcher
 * activity, found through the package manager, runs its full create-to-resume setup, and then the
 * weather cache is read once a background write has made it.
 */
package com.teldedex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.weather.WeatherServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start, not a test: launches the app, prints its views and cached weather line. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Must come before the launch, since it sets the JVM proxy that the activity's weather
        // fetch goes through.
        WeatherServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Takes the launcher component by name, so this runs whatever activity the manifest marks
        // as main.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        View view = activity.findViewById(android.R.id.content);
        // Follows only child 0 at each level, indenting two more spaces per level, and stops after
        // printing the first view that is not a group.
        for (String indent = ""; view instanceof ViewGroup; indent += "  ") {
            view = ((ViewGroup) view).getChildAt(0);
            System.out.println(indent + view.getClass().getName());
        }
        Path weather = activity.getFilesDir().toPath().resolve("weather.config");
        // Polls at most 50 times at 100 ms, five seconds in all; if the file never appears,
        // readString throws.
        for (int i = 0; i < 50 && !Files.exists(weather); i++) Thread.sleep(100);
        System.out.println("weather.config: " + Files.readString(weather));
    }
}
