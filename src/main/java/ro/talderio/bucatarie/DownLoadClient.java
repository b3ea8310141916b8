/*
 * Downloads a report for an access key over HTTPS and saves it under external storage as
 * RPT_<key>.<ext>. downloadFile opens the connection, removes any earlier copy, and passes the
 * response stream to writeStreamToFile, which copies it and reports success as a boolean. Failures
 * come back as strings starting with "error" rather than as exceptions.
 */
package ro.talderio.bucatarie;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownLoadClient {

    public DownLoadClient() {
        // This JVM-wide property is set only when an instance is built; calling the static
        // downloadFile does not set it.
        System.setProperty("jsse.enableSNIExtension", "false");
    }

    public static String downloadFile(String cheieAcces, String fisExt) {

        HttpURLConnection urlConnection = null;
        try {
            URL connectURL;

            connectURL = new URL("https://www.reports.example/sfa/raport_android.php?cod="+cheieAcces);

            urlConnection = (HttpsURLConnection) connectURL.openConnection();

            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(10000);

            urlConnection.setRequestMethod("GET");
            urlConnection.setUseCaches(false);
            urlConnection.setDoOutput(true);

            urlConnection.connect();

            // For key "A1" and extension "pdf" this gives <external>/TaldeRio/SFA/RPT_A1.pdf; the
            // same name without the directory is returned on success.
            String pathLocal = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TaldeRio/SFA/RPT_" + cheieAcces + "." + fisExt;

            File outputFile = new File(pathLocal);

            if(outputFile.exists()){
                outputFile.delete();
            }

            // getInputStream throws for HTTP error statuses, which lands in the catch block below.
            if (!writeStreamToFile(urlConnection.getInputStream(), outputFile)) {
                return "error writeStreamToFile";
            } else {
                return "RPT_" + cheieAcces + "." + fisExt;
            }

        } catch (Exception e) {
            e.printStackTrace();
            String retResponse = "error " + e.getMessage();
            // Caps the error text at 1000 characters; a null exception message yields "error
            // null".
            return retResponse.substring(0, Math.min(retResponse.length(), 1000));
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    static boolean writeStreamToFile(InputStream input, File outfile) {
        boolean isOk = true;
        try (OutputStream output = new FileOutputStream(outfile)) {
            byte[] buffer = new byte[4 * 1024];// or other buffer size
            int read;

            // read returns -1 only at end of stream, so each partial chunk is written with its own
            // length.
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }

            output.flush();
        } catch (FileNotFoundException e1) {
            isOk = false;
            e1.printStackTrace();
        } catch (IOException e1) {
            isOk = false;
            e1.printStackTrace();
        } finally {
            // a failure closing the input also counts as a failed write
            try {
                // The input is closed here even when writing fails, so callers need not close it.
                input.close();
            } catch (IOException e) {
                isOk = false;
                e.printStackTrace();
            }
        }
        return isOk;
    }
}
