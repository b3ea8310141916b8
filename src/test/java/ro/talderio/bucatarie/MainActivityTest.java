/*
 * Drives MainActivity end to end through Robolectric. The tests cover its toolbar, menu and back
 * key, the JavaScript bridge, the timed poll that loads the notification script, the
 * WebViewClient's offline, link and certificate handling, downloads, rotation, the settings screen
 * and cache clearing. Every test but the last calls start first. Results are read from the WebView
 * shadow's loaded URLs, started intents, toasts, the activity title and the files on disk. The
 * last test calls ClearCache directly on the application's cache directory.
 */
package ro.talderio.bucatarie;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MainActivityTest extends AppTest {
    @Test
    public void startsWithToolbarMenuBridgeFoldersAndFirstPoll() {
        start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(5, toolbar.getMenu().size());
        assertEquals("Nexus Bucatarie T", toolbar.getTitle().toString());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(webView).getJavascriptInterface("WEB2Android"));
        // Order matters here: the first poll script is loaded before the init page.
        assertEquals(Arrays.asList("javascript:cron_get_notificari()", "https://app.example/init"), loaded());
        File root = Environment.getExternalStorageDirectory();
        for (String folder : new String[] {"TaldeRio", "TaldeRio/Imagini", "TaldeRio/SFA"}) {
            // Start-up creates these three folders under the external storage root.
            assertTrue(folder, new File(root, folder).isDirectory());
        }
    }

    @Test
    public void menuItemsLoadTheirPagesAndScripts() {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_conexiuni);
        assertEquals("https://app.example/login/setari.php", lastUrl());
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        assertEquals("javascript:Logout()", lastUrl());
        shadowOf(activity).clickMenuItem(R.id.action_exit);
        assertEquals("javascript:Exit()", lastUrl());
        // The exit item loads the page's Exit script and also finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backLoadsThePageThatThePageSetOrLeaves() throws Exception {
        start();
        // A path with and without a leading slash must give the same URL, so the activity joins it
        // to the base with one slash.
        for (String path : new String[] {"comenzi/list.php", "/comenzi/list.php"}) {
            bridge("goback", path);
            webView.loadUrl("https://app.example/other");
            activity.onBackPressed();
            assertEquals("https://app.example/comenzi/list.php", lastUrl());
        }
        // Once the page sets an empty path, back finishes the activity instead of loading a page.
        bridge("goback", "");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeShowsToastsAndGoesToPages() throws Exception {
        start();
        bridge("showToast", "Comanda noua");
        assertEquals("Comanda noua", ShadowToast.getTextOfLatestToast());
        bridge("goToPage", "https://app.example/comenzi/list.php");
        assertEquals("https://app.example/comenzi/list.php", lastUrl());
    }

    @Test
    public void ringMePlaysTheNotificationSoundOnlyWhenSwitchedOn() throws Exception {
        // Gives the shadow media player media info for the default notification sound's URI, so
        // that a player using that source can be prepared and started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every media player created from here on, so the test can tell
        // whether ringMe made one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        start();
        // The ring stream volume is set above zero before ringMe is called.
        activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        bridge("ringMe");
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("useringtone", false).commit();
        // The preference is committed first, then refresh makes the activity read settings again;
        // after that, ringMe creates no player at all.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        players.clear();
        bridge("ringMe");
        assertTrue(players.isEmpty());
    }

    @Test
    public void pollsThePageEveryTenSecondsUntilDestroyed() {
        start();
        runToNextPoll();
        loaded().clear();
        // Measured from just after a poll, 9999 ms brings no load and one more millisecond brings
        // exactly one, so polls come every 10 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9999));
        assertEquals(Arrays.asList(), loaded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList("javascript:cron_get_notificari()"), loaded());
        controller.pause().stop().destroy();
        loaded().clear();
        // Thirty seconds after destroy bring no load, so the polling stops with the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(loaded().isEmpty());
    }

    @Test
    public void clientShowsTheOfflinePageOrTheLoadingTitles() {
        start();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // With no active network info the device counts as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        long started = System.nanoTime();
        client.onPageStarted(webView, "https://app.example/init", null);
        // onPageStarted must return within a second, so any wait before the offline page can't
        // block the caller.
        assertTrue(System.nanoTime() - started < 1_000_000_000L);
        assertEquals("Re\u00eencerc\u0103m conectarea ...", activity.getTitle().toString());
        // The offline page is loaded as data only after the looper runs on for two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("Nu exista conexiune la internet!"));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        client.onPageStarted(webView, "https://app.example/init", null);
        assertEquals("Se \u00eencarc\u0103 ...", activity.getTitle().toString());
        client.onPageFinished(webView, "https://app.example/init");
        assertEquals("Nexus Bucatarie T", activity.getTitle().toString());
    }

    @Test
    public void telAndMailtoLinksOpenTheirAppsAndWebLinksStay() {
        start();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The client returns true for tel: and mailto: links, meaning it handles them by starting
        // an intent; an https link returns false and stays in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0722000000"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0722000000", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:bucatarie@app.example"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://app.example/comenzi/list.php"));
    }

    @Test
    public void untrustedCertificateIsCancelledButForALocalhostOneOnTheLan() {
        start();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Each case pairs a certificate name with a page URL; only a localhost certificate on a
        // 192.168 address proceeds, and even a name that matches the host is cancelled when it is
        // untrusted.
        String[][] cases = {{"app.example", "https://app.example/init"}, {"other.example", "https://app.example/init"},
                {"localhost", "https://192.168.1.10/init"}};
        for (String[] c : cases) {
            String[] answer = {"none"};
            SslErrorHandler handler = new SslErrorHandler() {
                @Override public void proceed() { answer[0] = "proceed"; }
                @Override public void cancel() { answer[0] = "cancel"; }
            };
            SslCertificate certificate = new SslCertificate("CN=" + c[0], "CN=" + c[0], new Date(0), new Date());
            client.onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED, certificate, c[1]));
            assertEquals(c[0], c[0].equals("localhost") ? "proceed" : "cancel", answer[0]);
        }
    }

    @Test
    public void downloadsStartedByThePageAreRefused() {
        start();
        // The download listener answers with a toast.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://app.example/f.pdf", "", "", "application/pdf", 10);
        assertEquals("Descarcarea este interzisa :(", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotationRestoresTheWebViewInsteadOfLoadingInit() {
        start();
        shadowOf(webView).pushEntryToHistory("https://app.example/comenzi/list.php");
        // Recreating the activity rebuilds it from saved state, so the restored WebView keeps its
        // page and init is not loaded again.
        controller.recreate();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
        assertEquals("https://app.example/comenzi/list.php", webView.getOriginalUrl());
        assertFalse(loaded().contains("https://app.example/init"));
    }

    @Test
    public void settingsScreenSetsTheServerAndKeepsPollsWithinBounds() {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        // The settings screen holds exactly three preferences, with the keys checked below.
        assertEquals(3, screen.getPreferenceScreen().getPreferenceCount());
        for (String key : new String[] {"urlserver", "useringtone", "timenotif"}) {
            assertNotNull(key, screen.findPreference(key));
        }
        ((EditTextPreference) screen.findPreference("urlserver")).setText("http://bucatarie.local:8080/kitchen");
        ((EditTextPreference) screen.findPreference("timenotif")).setText("5");
        screen.finish();

        // Refresh makes the activity read the new server value, and both the init and setari pages
        // are built on that base, path included.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals("http://bucatarie.local:8080/kitchen/init", lastUrl());
        shadowOf(activity).clickMenuItem(R.id.action_conexiuni);
        assertEquals("http://bucatarie.local:8080/kitchen/login/setari.php", lastUrl());
        runToNextPoll();
        loaded().clear();
        // With timenotif set to 5, still no poll comes within 9999 ms, so the interval does not
        // drop to five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9999));
        assertEquals(Arrays.asList(), loaded());
    }

    @Test
    public void refreshAndClearCashEmptyTheCachesAndReloadInit() throws Exception {
        start();
        File cache = activity.getCacheDir();
        File nested = new File(cache, "sub/page.html");
        for (String path : new String[] {"menu", "bridge"}) {
            // The single & runs all three creations every round, and each returns true only if it
            // creates something, so the second round passes only if the first left the cache fully
            // empty.
            assertTrue(nested.getParentFile().mkdirs() & new File(cache, "old.js").createNewFile() & nested.createNewFile());
            webView.loadUrl("https://app.example/other");
            if (path.equals("menu")) {
                shadowOf(activity).clickMenuItem(R.id.action_refresh);
            } else {
                bridge("clearCash");
            }
            // Nothing is left in the cache, not even the emptied subfolder.
            assertEquals(path, 0, cache.list().length);
            assertEquals("https://app.example/init", lastUrl());
        }
        // Besides the cache files, the WebView's disk cache, history and form data are cleared.
        assertTrue(shadowOf(webView).didClearCacheIncludeDiskFiles());
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        assertTrue(shadowOf(webView).wasClearFormDataCalled());
    }

    @Test
    public void clearCacheKeepsFilesNewerThanTheGivenDays() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        File old = new File(cache, "old.js");
        File recent = new File(cache, "recent.js");
        assertTrue(old.createNewFile() && recent.createNewFile());
        // The old file is three days old. With two days, the cutoff is now minus 172,800,000 ms.
        // The old file's time is at or before the cutoff, so it is deleted. The new file is later,
        // so it stays, and the count returned is 1.
        assertTrue(old.setLastModified(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L));
        assertEquals(1, ClearCache.clearCache(RuntimeEnvironment.getApplication(), 2));
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }
}
