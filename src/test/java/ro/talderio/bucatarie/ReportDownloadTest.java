/*
 * Checks that report requests made by the page download the report, save it under TaldeRio/SFA as
 * RPT_ with the code and extension, and offer it in a chooser holding a share intent with a
 * content URI. A ReportsServer starts once for the class over a temporary folder with one PDF and
 * one CSV report, and HTTPS connections are made to trust its certificate. Each test runs
 * download, which expects the load panel shown during the request and hidden afterwards. An
 * unknown code gives an error toast and starts nothing.
 */
package ro.talderio.bucatarie;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.net.ssl.HttpsURLConnection;

import reports.ReportsServer;

// The reports server is the stand-in from stubs/, reached through the hosts file in surefire's argLine.
// The JDK's own TLS stands in for the phone's: Robolectric's Conscrypt provider breaks it.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ReportDownloadTest extends AppTest {
    /**
     * The saved file is compared with these bytes one for one, so any text conversion on the way
     * would fail the test.
     */
    private static final byte[] PDF = "%PDF-1.4\n%\u00e2\u00e3\n1 0 obj <<>> endobj\n%%EOF\n".getBytes();
    private static ReportsServer server;

    @BeforeClass
    public static void serveReports() throws Exception {
        Path folder = Files.createTempDirectory("reports");
        Files.write(folder.resolve("A1"), PDF);
        Files.write(folder.resolve("B2"), "masa;produs\n4;ciorba\n".getBytes());
        server = new ReportsServer(folder);
        // The default socket factory applies to every HttpsURLConnection in the JVM, so the app's
        // download trusts the certificate that keytool made for the server.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.trustingContext().getSocketFactory());
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.server.stop(0);
    }

    // asks for a report as the page does; the download runs on the calling thread here
    private Intent download(String method, Object... args) throws Exception {
        // With this executor the background step runs inside the bridge call, while the step that
        // hides the panel waits until the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start();
        // Cleared so the intent returned below can only come from this download.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        bridge(method, args);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadPanel).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.loadPanel).getVisibility());
        // Null when the download started no activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertOffered(Intent chooser, String type, String file) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(type, share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI uses the file provider's authority and its sfa path, followed by the saved
        // file's name.
        assertEquals("content://ro.talderio.bucatarie.fileprovider/sfa/" + file, stream.toString());
    }

    @Test
    public void reportsAreSavedAndOffered() throws Exception {
        File sfa = new File(Environment.getExternalStorageDirectory(), "TaldeRio/SFA");
        assertOffered(download("deshidePdf", "A1"), "application/pdf", "RPT_A1.pdf");
        assertArrayEquals(PDF, Files.readAllBytes(new File(sfa, "RPT_A1.pdf").toPath()));
        // A CSV report is offered as text/plain.
        assertOffered(download("deschideFisArhiva", "B2", "csv"), "text/plain", "RPT_B2.csv");
        assertTrue(new File(sfa, "RPT_B2.csv").isFile());
    }

    @Test
    public void unknownReportShowsTheErrorAndOffersNothing() throws Exception {
        // The server has no file named ZZ and answers 404, so no chooser is started.
        assertNull(download("deshidePdf", "ZZ"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("error"));
    }
}
