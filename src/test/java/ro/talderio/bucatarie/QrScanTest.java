/*
 * Checks the QR connection flow. The cameraQR4API bridge call starts the barcode capture activity
 * for a result and shows a snackbar prompt, and the scanned text decides what follows. Text of
 * four parts split by "//" goes, quoted, to the page's raspCameraQR4API script, then init reloads
 * and a toast names the API host. Any other text only gets a toast naming it.
 */
package ro.talderio.bucatarie;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class QrScanTest extends AppTest {
    // the page asks for a scan; the capture activity answers with text
    private void scan(String text) throws Exception {
        start();
        shadowOf(activity).setCurrentFocus(webView);
        bridge("cameraQR4API", "1");
        // Runs the main looper's pending tasks before the started intent and the snackbar are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Scaneaz\u0103 Codul QR Conexiune", snackbar.getText().toString());
        // Cleared so that only loads caused by the scan result are seen.
        loaded().clear();
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, text));
    }

    @Test
    public void connectionQrIsHandedToThePageAndInitReloaded() throws Exception {
        scan("api.example//kitchen1//ana//O'Brien");
        // The apostrophe in the last part is escaped with a backslash, keeping the JavaScript
        // string literal whole.
        assertEquals(Arrays.asList("javascript:raspCameraQR4API('api.example','kitchen1','ana','O\\'Brien')",
                "https://app.example/init"), loaded());
        assertEquals("Am setat conexiunea API api.example", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherTextIsAWrongQr() throws Exception {
        scan("just-text");
        assertEquals("QR incorect just-text", ShadowToast.getTextOfLatestToast());
        // A wrong QR loads neither the script nor the init page.
        assertEquals(Arrays.asList(), loaded());
    }
}
