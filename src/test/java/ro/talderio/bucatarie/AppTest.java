/*
 * Shared base for the app's Robolectric tests, in which start must run first. It builds
 * MainActivity through its whole start-up lifecycle and keeps the controller, the activity and its
 * WebView in fields that every other helper reads. loaded reads the URL list kept by the
 * RecordingWebView shadow, lastUrl reads the shadow's last loaded URL, runToNextPoll steps the
 * main looper, and bridge calls the page-facing interface by reflection.
 */
package ro.talderio.bucatarie;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Method;
import java.util.List;

// Starts the app as its launcher does and drives it as the page and the user do.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    WebView webView;

    void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
    }

    List<String> loaded() {
        // The cast holds only while RecordingWebView is the active shadow for WebView.
        return ((RecordingWebView) Shadow.extract(webView)).loaded;
    }

    String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    void runToNextPoll() {
        // Runs one main-looper task at a time and stops right after the task that loads the poll
        // script, so later timing is measured from a poll; if no poll ever comes, it does not
        // return.
        do {
            shadowOf(Looper.getMainLooper()).runToNextTask();
        } while (!"javascript:cron_get_notificari()".equals(lastUrl()));
    }

    // calls a method of the object registered as WEB2Android, as the page's JavaScript does
    void bridge(String name, Object... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("WEB2Android");
        // Takes the first declared method with that name that carries the annotation, so overloads
        // are not told apart and args must fit its parameters.
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                method.setAccessible(true);
                method.invoke(bridge, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }
}
