package ro.talderio.bucatarie;

import android.content.Context;
import android.webkit.WebView;

import java.io.File;

public class ClearCache {

    // deletes the app's cached files older than numDays days (all of them for 0); returns how many
    public static int clearCache(Context context, int numDays) {
        return clearFolder(context.getCacheDir(), System.currentTimeMillis() - numDays * 24L * 3600 * 1000);
    }

    private static int clearFolder(File dir, long olderThan) {
        int deleted = 0;
        File[] children = dir.listFiles();
        if (children == null) return 0;
        for (File child : children) {
            if (child.isDirectory()) {
                deleted += clearFolder(child, olderThan);
                child.delete();  // only when it is empty now
            } else if (child.lastModified() <= olderThan && child.delete()) {
                deleted++;
            }
        }
        return deleted;
    }

    public static void clearWebView(WebView webView) {
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
    }
}
