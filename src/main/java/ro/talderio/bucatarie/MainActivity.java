/*
 * Hosts a server-side web application in a full-screen WebView and links it to device features
 * through a JavaScript bridge and injected script calls. Settings from the default shared
 * preferences build the start, connection and back-navigation URLs, and a repeating handler timer
 * injects a notification poll into the page every few seconds. The page reaches native code
 * through the WEB2Android object for toasts, sounds, navigation, Bluetooth text printing, file
 * downloads and QR scanning. Native code answers by loading "javascript:" URLs on the UI thread
 * through raspuns2Web. A QR scan started from the page comes back through onActivityResult, and
 * downloads run in an AsyncTask that opens the saved file with a chooser.
 */
package ro.talderio.bucatarie;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.BLUETOOTH;
import static android.Manifest.permission.BLUETOOTH_ADMIN;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.INTERNET;

public class MainActivity extends AppCompatActivity {
    /**
     * Reference to this activity, used by inner classes and bridge callbacks to reach
     * runOnUiThread, isFinishing and setTitle.
     */
    public  Activity mainActivity = this;
    public  Context mainContext;
    /**
     * Static so that every callback, runnable and inner class uses the same WebView; onCreate
     * reassigns it on each activity creation.
     */
    public static WebView myWebView;
    public ScannerBTSPPUtils scanBTSPP = null;
    public final JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface();
    private static final int REQUEST_IMAGE = 100;
    private static final int REQUEST_QR = 200;
    private static final int REQUEST_BARCODE = 300;
    private static final int REQUEST_MULTIPLE_PERMISSION = 500;
    /**
     * Records which native request was last started, so onActivityResult can tell what a returned
     * scan is for; cameraQR4API sets it to REQUEST_QR before scanning.
     */
    private static int currentRequest = 0;
    private static File storageDir;
    private Toolbar toolbar;

    /**
     * Defaults only; readSettings rebuilds urlIndex and urlConexiuni from the stored server URL
     * before any page loads.
     */
    public String urlIndex = "https://app.example/init";  // url init
    /**
     * Empty means the back button falls through to the default activity behaviour; onPageStarted
     * clears it each time a page starts loading online.
     */
    public String urlGoBack = "";                          // url loaded on back press
    public String urlConexiuni = "https://app.example/login/setari.php";  // url conexiune (login/setari.php)
    public String urlServer = "";
    public Boolean useringtone = true;
    /**
     * Seconds between notification polls, kept by readSettings in the range 10 to 3200.
     */
    public Integer timenotif = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainContext = getApplicationContext();
        readSettings() ;

        storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        // On recreation the WebView history is restored from the bundle, and the initial load
        // below is skipped so the restored page stays.
        if (savedInstanceState!=null) {
            myWebView = findViewById(R.id.webView);
            myWebView.restoreState(savedInstanceState);
        }
        myWebView = findViewById(R.id.webView);
        prepareWebView();

        // Pages call native methods as WEB2Android.methodName(...); the object must be added
        // before the first page load so the page sees it.
        myWebView.addJavascriptInterface(myJavaScriptInterface, "WEB2Android");
        if (savedInstanceState==null) {
            // The initial load is posted to the view's queue, so it runs after onCreate returns
            // and after the first timer tick started below.
            myWebView.post(new Runnable() {
                @Override public void run() {myWebView.loadUrl(urlIndex);}
            });
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // If any one of the listed permissions is missing, all of them are requested together in
        // one dialog under REQUEST_MULTIPLE_PERMISSION.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                ||(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=PackageManager.PERMISSION_GRANTED)
                ||(ContextCompat.checkSelfPermission(this, ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED)
                ||(ContextCompat.checkSelfPermission(this, INTERNET) != PackageManager.PERMISSION_GRANTED)
                ||(ContextCompat.checkSelfPermission(this, BLUETOOTH) != PackageManager.PERMISSION_GRANTED)
                ||(ContextCompat.checkSelfPermission(this, BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED)
                ||(ContextCompat.checkSelfPermission(this, CAMERA) !=PackageManager.PERMISSION_GRANTED)
        ) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    ACCESS_NETWORK_STATE,
                    INTERNET,
                    BLUETOOTH,
                    BLUETOOTH_ADMIN,
                    CAMERA
            }, REQUEST_MULTIPLE_PERMISSION);
        }
        // Creates the TaldeRio folder tree on external storage; the SFA subfolder is where
        // ExecuteAsyncDownLoad expects downloaded files to be found.
        File nexusFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/TaldeRio");
        if(!nexusFolder.isDirectory()) {
            nexusFolder.mkdirs();
        }
        nexusFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/TaldeRio/Imagini");
        if(!nexusFolder.isDirectory()) {
            nexusFolder.mkdirs();
        }
        new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/TaldeRio/SFA").mkdirs();
        // The first tick runs synchronously here, and each tick reschedules itself.
        startTimer();

    }

    void readSettings() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        urlServer = sp.getString("urlserver", "https://app.example/");
        useringtone= sp.getBoolean("useringtone",true);
        String stimenotif = sp.getString("timenotif", "10");
        // If the stored text is not a number, timenotif keeps its previous value, which then still
        // passes through the range check below.
        try {timenotif = Integer.parseInt(stimenotif); } catch (NumberFormatException ex) {  ; }

        if (urlServer.isEmpty()==true) {urlServer = "https://app.example/";}
        // Values outside 10 to 3200 seconds fall back to 10; for example "5" becomes 10.
        if (timenotif < 10 || timenotif> 3200) timenotif = 10;
        urlServer += urlServer.endsWith("/") ? "" : "/";
        // Any back target set by an earlier page is dropped, because it was built from the old
        // server URL.
        urlGoBack = "";
        urlIndex = urlServer + "init";
        urlConexiuni = urlServer + "login/setari.php";


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView back/forward state so onCreate or onRestoreInstanceState can restore
        // it after recreation.
        myWebView.saveState(outState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        myWebView.restoreState(savedInstanceState);
    }

    // resolve notification timers
    private Handler timerHandler;
    /**
     * Schedules tick every timenotif seconds on a main-thread handler; with timenotif 10 the delay
     * is 10000 ms. The interval is read each time, so a new value from readSettings applies from
     * the next reschedule.
     */
    private void startTimer() {
        timerHandler = new Handler();
        Runnable r = new Runnable() {
            // Each runnable remembers the handler it was created with and stops rescheduling once
            // timerHandler has been replaced or set to null.
            private final Handler ownHandler = timerHandler;
            public void run() {
                if (timerHandler == ownHandler) {
                    tick();
                    timerHandler.postDelayed(this, timenotif * 1000);
                }
            }
        };  r.run();
    }

    /**
     * Removing all callbacks and clearing the field stops the loop; a run already in progress then
     * sees the mismatch and does not post again.
     */
    private void stopTimer() {
        timerHandler.removeCallbacksAndMessages(null);
        timerHandler = null;
    }
    @Override
    protected void onDestroy() {
        // The timer is stopped before the activity is torn down so no further script injections
        // are posted to a destroyed WebView.
        stopTimer();
        super.onDestroy();
    }
    private void tick() {
        System.out.println("Tick " + System.currentTimeMillis());
        // Asks the page to fetch notifications; the page may answer by calling ringMe through the
        // bridge.
        raspuns2Web("cron_get_notificari()");
    }

    /**
     * Plays the system default notification sound once; ringMe calls it only when the useringtone
     * preference is on.
     */
    public void ringNotification() {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(),notification);
        r.play();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu item is handled and returns true; unknown items go to the superclass.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            Intent in = new Intent(this,SettingsActivity.class);
            startActivity(in);
            return true;
        }
        if (id == R.id.action_conexiuni) {
            myWebView.loadUrl(urlConexiuni);
            return true;
        }
        // Refresh rereads settings first, so a server URL changed in SettingsActivity takes
        // effect, then clears caches and loads the new urlIndex.
        if (id == R.id.action_refresh) {
            readSettings() ;
            ClearCache.clearCache(mainContext, 0);
            ClearCache.clearWebView(myWebView);
            myWebView.loadUrl(urlIndex);
            return true;
        }
        if (id == R.id.action_logout) {
            raspuns2Web("Logout()");
            return true;
        }
        if (id == R.id.action_exit) {
            // Exit() is injected before finish() because raspuns2Web does nothing once the
            // activity is finishing.
            raspuns2Web("Exit()");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A back target set by the page through goback takes priority over closing the activity.
        if (urlGoBack.isEmpty() == false) {
            mainActivity.runOnUiThread(new Runnable(){
                @Override public void run(){ myWebView.loadUrl(urlGoBack);} });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled; the scanner library decodes the result, and
        // currentRequest decides what to do with its contents.
        if (resultCode == RESULT_OK) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                if (result.getContents() == null) {
                    Toast.makeText(mainContext, "scanare \u00eentrerupta", Toast.LENGTH_LONG).show();
                } else {
                    switch (currentRequest) {
                        case REQUEST_QR:
                            String scanResult = result.getContents();
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mainContext);
                            // The QR text must hold exactly four fields separated by "//", e.g.
                            // "a//b//c//d" gives raspCameraQR4API('a','b','c','d'). A field that
                            // itself contains "//" gives more than four parts and the code is
                            // rejected.
                            String[] scanResults = scanResult.split("//");
                            if (scanResults.length == 4) {
                                String scriptSrc = "raspCameraQR4API('"+jsEscape(scanResults[0])+"','"+jsEscape(scanResults[1])+"','"+jsEscape(scanResults[2])+"','"+jsEscape(scanResults[3])+"')";
                                raspuns2Web(scriptSrc);
                                Toast.makeText(mainContext, "Am setat conexiunea API " + scanResults[0], Toast.LENGTH_SHORT).show();
                                // Reloads the start page after the connection script has been
                                // issued, so the page starts again with the new API setting.
                                myWebView.loadUrl(urlIndex);
                            } else {
                                Toast.makeText(mainContext, "QR incorect " + scanResult, Toast.LENGTH_SHORT).show();
                            }
                            break;

                    }   // end switch
                }
            }
        }
    }

    // escapes a value for use inside a single-quoted JavaScript string literal
    private static String jsEscape(String value) {
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not escaped again; for example it'x becomes it\'x.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Runs a script in the current page by loading it as a "javascript:" URL on the UI thread,
     * since WebView calls must run there. Nothing is sent once the activity is finishing.
     */
    public void raspuns2Web(String scriptSrc){
        if (mainActivity.isFinishing()==false ) {
            mainActivity.runOnUiThread(new Runnable(){
                @Override public void run() {myWebView.loadUrl("javascript:" + scriptSrc);} });
        }
    }

    private class JavaScriptInterface {
        @JavascriptInterface
        public void showToast(String webMessage) {
            Toast.makeText(mainContext, webMessage, Toast.LENGTH_SHORT).show();
        }
        @JavascriptInterface
        public void ringMe() {
            if (useringtone == true) { ringNotification();}
        }
        /**
         * Same effect as the Refresh menu item but without rereading settings, so urlIndex keeps
         * its current value.
         */
        @JavascriptInterface
        public void clearCash() {
            if (mainActivity.isFinishing()==false ) {
                mainActivity.runOnUiThread(new Runnable(){
                    @Override public void run() {
                        ClearCache.clearCache(mainContext, 0);
                        ClearCache.clearWebView(myWebView);
                        myWebView.loadUrl(urlIndex);
                    }
                });
            }
        }
        @JavascriptInterface
        public void goToPage(String urltogo) {
            // The special value "exit" sends the task to the back and ends the process; any other
            // value is loaded as a URL.
            if (mainActivity.isFinishing()==false) {
                if (urltogo.equals("exit")) {
                    moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                } else {
                    mainActivity.runOnUiThread(new Runnable(){
                        @Override public void run() { myWebView.loadUrl(urltogo);}
                    });
                }  // fin urltogo.equals("exit")
            }
        }
        @JavascriptInterface
        public void goback(String _urlGoBack) {
            if (_urlGoBack.isEmpty() == true) {
                urlGoBack = "";
            } else {
               urlGoBack = urlIndex.replace("/init","") + (_urlGoBack.startsWith("/") ? _urlGoBack : "/" + _urlGoBack);
            }
        }
        @JavascriptInterface
        public void tiparesteRaportText(String numeImprimanta, String raportTxt) {
            try {
                PrintTextBTUtils p = new PrintTextBTUtils(mainContext);
                p.findBT(numeImprimanta);
                if (p.mmDevice != null) {
                    p.openBT();
                    if (p.mmSocket != null) {
                        p.sendData(raportTxt);
                        p.closeBT();
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        @JavascriptInterface
        public void deschideFisArhiva(String cod, String fisExt) {
            Toast.makeText(mainContext, "Descarc & deschid fi\u015fierul ...", Toast.LENGTH_SHORT).show();
            mainActivity.runOnUiThread(new Runnable(){
                @Override public void run() {
                    new ExecuteAsyncDownLoad(new DownLoadClient(), cod, fisExt).execute();
                }
            });
        }
        @JavascriptInterface
        public void deshidePdf(String cod) {
            Toast.makeText(mainContext, "Descarc & deschid fi\u015fierul ...", Toast.LENGTH_SHORT).show();
            mainActivity.runOnUiThread(new Runnable(){
                @Override public void run() { new ExecuteAsyncDownLoad(new DownLoadClient(),cod,"pdf").execute(); }
            });
        }

        @JavascriptInterface
        public void cameraQR4API(String id_conex) {
            Snackbar.make(getCurrentFocus(), "Scaneaz\u0103 Codul QR Conexiune", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            currentRequest = REQUEST_QR;
            try {
                IntentIntegrator integrator = new IntentIntegrator(mainActivity);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                integrator.setPrompt("Scaneaz\u0103 QR Code");
                integrator.setOrientationLocked(true);
                integrator.setBarcodeImageEnabled(false);
                integrator.setBeepEnabled(true);
                integrator.setCameraId(0);  // Use a specific camera of the device
                integrator.initiateScan();
            } catch (ActivityNotFoundException anfe) {
                Log.e("scanBar", anfe.getMessage());
            }
        }

    }


    /**
     * Downloads a file off the UI thread while showing the loading panel, then opens the saved
     * file in an app chosen by the user.
     */
    public class ExecuteAsyncDownLoad extends AsyncTask<Void, Void, String> {
        private DownLoadClient downLoadClient;
        /**
         * Carries the download outcome from doInBackground to onPostExecute instead of the task
         * result: empty means failure, a value starting with "error" is a message to show,
         * anything else is a file name in TaldeRio/SFA.
         */
        private String downloadResult = "";
        private String cheieAcces = "";
        private String fisExt = "";

        public ExecuteAsyncDownLoad(DownLoadClient downLoadClient,String cheieAcces, String fisExt) {
            this.downLoadClient = downLoadClient;
            this.cheieAcces = cheieAcces;
            this.fisExt = fisExt;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.loadPanel).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Any exception leaves downloadResult empty, which onPostExecute reports as the
                // generic failure toast.
                downloadResult =downLoadClient.downloadFile(cheieAcces,fisExt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            findViewById(R.id.loadPanel).setVisibility(View.GONE);
            if(TextUtils.isEmpty(downloadResult)) {
                Toast.makeText(mainContext, "Ceva nu a mers bine!", Toast.LENGTH_LONG).show();
                return;
            } else {
                if (downloadResult.startsWith("error"))
                {
                    Toast.makeText(mainContext,downloadResult, Toast.LENGTH_LONG).show();
                } else {
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/TaldeRio/SFA/", downloadResult);
                    // The authority is the package name plus ".fileprovider" and must match a
                    // FileProvider declared for the app, or getUriForFile throws.
                    Uri contentUri = FileProvider.getUriForFile(mainContext,
                            mainContext.getApplicationContext().getPackageName() + ".fileprovider", file);
                    // Unknown extensions fall back to "application/" plus the extension, e.g.
                    // "docx" gives "application/docx"; known ones are matched ignoring case, so
                    // "JPG" gives "image/jpeg".
                    String mimeType = "application/" + fisExt;
                    if (fisExt.equalsIgnoreCase("pdf")) {
                        mimeType = "application/pdf";
                    } else if ((fisExt.equalsIgnoreCase("htm")) || (fisExt.equalsIgnoreCase("html"))) {
                        mimeType = "text/html";
                    } else if ((fisExt.equalsIgnoreCase("txt")) || (fisExt.equalsIgnoreCase("csv"))) {
                        mimeType = "text/plain";
                    } else if (fisExt.equalsIgnoreCase("xml")) {
                        mimeType = "text/xml";
                    } else if (fisExt.equalsIgnoreCase("png")) {
                        mimeType = "image/png";
                    } else if ((fisExt.equalsIgnoreCase("jpg")) || (fisExt.equalsIgnoreCase("jpeg")))  {
                        mimeType = "image/jpeg";
                    } else if (fisExt.equalsIgnoreCase("gif")) {
                        mimeType = "image/gif";
                    } else if (fisExt.equalsIgnoreCase("mpeg")) {
                        mimeType = "audio/mpeg";
                    } else if (fisExt.equalsIgnoreCase("aac")) {
                        mimeType = "audio/aac";
                    } else if (fisExt.equalsIgnoreCase("wav")) {
                        mimeType = "audio/wav";
                    } else if (fisExt.equalsIgnoreCase("ogg")) {
                        mimeType = "audio/ogg";
                    } else if (fisExt.equalsIgnoreCase("midi")) {
                        mimeType = "audio/midi";
                    } else if (fisExt.equalsIgnoreCase("wma")) {
                        mimeType = "audio/x-ms-wma";
                    } else if (fisExt.equalsIgnoreCase("mp4")) {
                        mimeType = "video/mp4";
                    } else if (fisExt.equalsIgnoreCase("wmv")) {
                        mimeType = "video/x-ms-wmv";
                    }
                    // The chooser is started from the application context, which needs
                    // FLAG_ACTIVITY_NEW_TASK, and the read grant lets the chosen app open the
                    // content URI.
                    Intent intent = ShareCompat.IntentBuilder.from(mainActivity)
                            .setType(mimeType)
                            .setStream(contentUri)
                            .setChooserTitle("Deschide fi\u015fierul " + fisExt.toUpperCase()).createChooserIntent()
                            .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) ;
                    try {
                        mainContext.startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(mainContext, ":( Nu sunt instalate aplica\u0163ii care deschis fi\u015fiere "+ fisExt.toUpperCase()+ ". Te rog s\u0103 instalezi, de ex., Samsung Print.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    // Web View
    private void prepareWebView() {
        // Configures JavaScript, DOM storage, pinch zoom without on-screen buttons and a wide
        // viewport fitted to the screen, then installs the page-loading client and the download
        // listener.
        myWebView.setInitialScale(1);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        myWebView.requestFocusFromTouch();
        myWebView.setPadding(0, 0, 0, 0);
        myWebView.setInitialScale(1);
        myWebView.getSettings().setTextZoom(100);

        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Only SSL_UNTRUSTED errors take the custom decision; every other SSL error goes
                // to the default handling.
                SslCertificate serverCertificate = error.getCertificate();
                if (error.hasError(SslError.SSL_UNTRUSTED)) {
                    String certDomain = serverCertificate.getIssuedTo().getCName();
                    String urlHost = "";
                    try {
                        urlHost = new URL(error.getUrl()).getHost();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    // accept an untrusted certificate only when it is a localhost one on a 192.168.* server
                    if (certDomain.equals("localhost") && urlHost.startsWith("192.168.")) {
                        handler.proceed();
                    } else {
                        handler.cancel();
                    }
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (isConnected()==false) {
                    myWebView.stopLoading();
                    String txtWebPage = "<!DOCTYPE html>" +
                                "<head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"+
                                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, "+
                                "maximum-scale=1.0, user-scalable=no\" />"+
                                "<title></title></head>"+
                                "<body><h1>Nu exista conexiune la internet!</h1><p>Dac\u0103 "+
                                "\u00een c\u00e2teva secunde nu se realizeaz\u0103 o conexiune, v\u0103 rug\u0103m s\u0103 \u00eenchide\u0163i"+
                                " aplica\u0163ia, s\u0103 remedia\u0163i problema \u015fi apoi s\u0103 reveni\u0163i.</p><p>V\u0103 mul\u0163umim!</p></body></html>";
                    mainActivity.setTitle("Re\u00eencerc\u0103m conectarea ...");
                    myWebView.postDelayed(new Runnable() {
                        public void run() {
                            myWebView.loadData(txtWebPage, "text/html", "UTF-8");
                        }
                    }, 2000);
                    return;
                } else {
                    mainActivity.setTitle("Se \u00eencarc\u0103 ...");
                    // Each new online page starts without a back target; the page must call goback
                    // again if it wants one.
                    urlGoBack = "";
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // When offline the title stays at the retry message set in onPageStarted.
                if (isConnected()==false) { return; }
                mainActivity.setTitle("Nexus Bucatarie T");
                super.onPageFinished(myWebView, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                return handleUri(uri);
            }

            // The request-based overload is used from API 24 on and the string overload before it;
            // both share handleUri so behaviour is the same on all versions.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                return handleUri(uri);
            }

            // Returns false to let the WebView load http and https URLs itself. tel opens the
            // dialer and mailto opens an email app, each followed by a reload, and every other
            // scheme is blocked by returning true.
            private boolean handleUri(Uri uri) {
                String scheme = uri.getScheme();
                if (scheme.startsWith("http")) {
                    return false;
                } else if (scheme.startsWith("tel")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                    myWebView.reload();
                }
                if (scheme.startsWith("mailto")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(intent);
                    myWebView.reload();
                }
                return true;
            }

        });
        // Downloads started by pages are refused with a toast; files are only fetched through the
        // bridge download methods.
        myWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Toast.makeText(mainContext, "Descarcarea este interzisa :(" , Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * True only when a connectivity service exists and reports an active, connected network;
     * onPageStarted and onPageFinished use it to decide between the real page and the offline
     * message.
     */
    public boolean isConnected() {
        ConnectivityManager connectivityMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityMgr != null){
            NetworkInfo networkInfo = connectivityMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }


}
