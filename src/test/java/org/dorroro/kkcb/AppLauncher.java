package org.dorroro.kkcb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MangoAdServer;

/**
 * Starts the app in its host, Robolectric, as the launcher would, with the stand-in Mango ad
 * server on a free loopback port, and prints what the screen shows. Run: mvn -B test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        MangoAdServer server = new MangoAdServer(Files.createTempDirectory("mangoe").toFile(), 0);
        // Setting the property before the activity starts sends every AdServer URL built during
        // startup to this server.
        System.setProperty("mangoe.server", server.url());
        System.out.println("Mango ad server stand-in: " + server.url());
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the manifest's launch intent, so the launcher is found without
        // naming it here. asSubclass throws at once if the class is not an Activity.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        System.out.println("Screen of " + main.getName() + ":");
        print(activity.findViewById(android.R.id.content), "  ");
        server.stop();
    }

    private static void print(View view, String indent) {
        // A view without an id has getId of -1 (View.NO_ID) and prints no name.
        String id = view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        // Each level of recursion adds two spaces of indent, so the printout mirrors the view
        // nesting.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
