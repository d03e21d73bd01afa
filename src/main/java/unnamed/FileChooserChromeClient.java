/*
 * Routes the WebView's file-input requests to the activity. It opens the camera when capture is
 * enabled and an image type is accepted, and a file picker otherwise. Only one callback is kept in
 * activity.filePathCallback, and the newest request replaces the older.
 */
package unnamed;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.prabhattiwari.paperos.MainActivity;

public final class FileChooserChromeClient extends WebChromeClient {

    public FileChooserChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    public final MainActivity activity;

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        ValueCallback<Uri[]> pending = activity.filePathCallback;
        // A callback still waiting is answered with null, which cancels that earlier request
        // before it is replaced.
        if (pending != null) pending.onReceiveValue(null);
        activity.filePathCallback = filePathCallback;
        boolean acceptsImage = false;
        String[] types = params.getAcceptTypes();
        for (int ti = 0, tCount = types.length; ti < tCount; ti++) {
            String t = types[ti];
            if (t != null && t.startsWith("image")) {
                acceptsImage = true;
            }
        }
        if (params.isCaptureEnabled() && acceptsImage) {
            activity.launchCamera(params);
            return true;
        }
        activity.launchFileChooser(params);
        return true;
    }
}
