package com.prabhattiwari.paperos;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.WindowInsets;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient.FileChooserParams;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.AssetWebViewClient;
import unnamed.CacheCleanupTask;
import unnamed.FileChooserChromeClient;
import unnamed.IncomingCopyTask;
import unnamed.RequestHandler;
import unnamed.Route;
import unnamed.RouteRegistry;

/**
 * A full-screen WebView showing the bundled page from the app-assets origin.
 */
public final class MainActivity extends Activity {
    public static final String ORIGIN = "https://appassets.androidplatform.net";
    public static final int REQUEST_CHOOSER = 1;
    public static final int REQUEST_CAMERA = 2;

    public WebView webView;
    // Set by CacheCleanupTask mode 1 once the page has loaded; shares wait in
    // pendingIncomingFiles until then.
    public boolean initialized;
    public final ArrayList<File> pendingIncomingFiles = new ArrayList<>();
    public ValueCallback<Uri[]> filePathCallback;
    public Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page draws under the system bars and keeps clear of them through the injected insets.
        getWindow().setDecorFitsSystemWindows(false);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        ArrayList routes = new ArrayList();
        routes.add(new Route("/incoming/", new RequestHandler(this, (byte) 0)));
        routes.add(new Route("/", new RequestHandler(this, (byte) 1)));
        webView.setWebViewClient(new AssetWebViewClient(this, new RouteRegistry(routes)));
        webView.setWebChromeClient(new FileChooserChromeClient(this));
        setContentView(webView);
        new Thread(new CacheCleanupTask(this, (byte) 0)).start();
        copySharedFiles(getIntent());
        webView.loadUrl(ORIGIN + "/");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        copySharedFiles(intent);
    }

    /**
     * ACTION_SEND brings one EXTRA_STREAM and ACTION_SEND_MULTIPLE a list; either is copied on a
     * worker thread.
     */
    private void copySharedFiles(Intent intent) {
        ArrayList uris = null;
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                uris = new ArrayList();
                uris.add(uri);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        }
        if (uris != null) new Thread(new IncomingCopyTask(this, uris, (byte) 0)).start();
    }

    /**
     * By extension, so "a.JS" gives text/javascript; the web types are listed here, since
     * MimeTypeMap may not know them, and anything unknown is application/octet-stream.
     */
    public static String guessMimeType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (extension) {
            case "html": case "htm": return "text/html";
            case "js": case "mjs": return "text/javascript";
            case "css": return "text/css";
            case "txt": return "text/plain";
            case "json": return "application/json";
            case "svg": return "image/svg+xml";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "ico": return "image/x-icon";
            case "woff": return "font/woff";
            case "woff2": return "font/woff2";
            case "ttf": return "font/ttf";
            case "otf": return "font/otf";
            default:
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                return type != null ? type : "application/octet-stream";
        }
    }

    /**
     * Sets --safe-top, --safe-right, --safe-bottom and --safe-left on the page's root element, in
     * CSS pixels: a 48 px status bar at density 2 gives 24px.
     */
    public void injectSafeAreaInsets() {
        WindowInsets windowInsets = webView.getRootWindowInsets();
        if (windowInsets == null) return;
        Insets insets = windowInsets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
        float density = getResources().getDisplayMetrics().density;
        webView.evaluateJavascript(String.format(Locale.ROOT, "(function(s){s.setProperty('--safe-top','%.1fpx');"
                + "s.setProperty('--safe-right','%.1fpx');s.setProperty('--safe-bottom','%.1fpx');"
                + "s.setProperty('--safe-left','%.1fpx')})(document.documentElement.style)",
                insets.top / density, insets.right / density, insets.bottom / density, insets.left / density), null);
    }

    /**
     * Hands the waiting files' URLs to the page's onIncomingFiles in one call, and forgets them.
     */
    public void notifyIncomingFiles() {
        JSONArray urls = new JSONArray();
        synchronized (pendingIncomingFiles) {
            for (File file : pendingIncomingFiles) urls.put(ORIGIN + "/incoming/" + Uri.encode(file.getName()));
            pendingIncomingFiles.clear();
        }
        if (urls.length() > 0) webView.evaluateJavascript("window.onIncomingFiles(" + urls + ")", null);
    }

    /**
     * The provider's display name, else the URI's last path segment.
     */
    public String resolveDisplayName(Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
        }
        return uri.getLastPathSegment();
    }

    public void launchFileChooser(FileChooserParams params) {
        startActivityForResult(params.createIntent(), REQUEST_CHOOSER);
    }

    /**
     * The camera writes to a new file under cache/cam, shared with it through the FileProvider.
     */
    public void launchCamera(FileChooserParams params) {
        File dir = new File(getCacheDir(), "cam");
        dir.mkdirs();
        cameraUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
                new File(dir, System.currentTimeMillis() + ".jpg"));
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAMERA);
    }

    /**
     * Answers filePathCallback once and clears it: the picked URI, each of a multiple pick, the
     * camera's file, or null on cancel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ValueCallback<Uri[]> callback = filePathCallback;
        if (callback == null) return;
        filePathCallback = null;
        Uri[] result = null;
        if (resultCode == RESULT_OK && requestCode == REQUEST_CAMERA) {
            result = new Uri[] {cameraUri};
        } else if (resultCode == RESULT_OK && data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            result = new Uri[clip.getItemCount()];
            for (int i = 0; i < result.length; i++) result[i] = clip.getItemAt(i).getUri();
        } else if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            result = new Uri[] {data.getData()};
        }
        callback.onReceiveValue(result);
    }
}
