package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prabhattiwari.paperos.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public final class AssetWebViewClient extends WebViewClient {
    public AssetWebViewClient(MainActivity activity, RouteRegistry routes) {
        this.activity = activity;
        this.routes = routes;
    }

    public final MainActivity activity;
    public final RouteRegistry routes;

    @Override
    public final void onPageFinished(WebView view, String url) {
        // The first load initializes the app on this UI thread, which injects the insets itself.
        if (!activity.initialized) {
            // Mode 1 of CacheCleanupTask sets initialized, injects the insets and delivers pending
            // incoming files, so returning here avoids injecting the insets twice.
            new CacheCleanupTask(activity, (byte) 1).run();
            return;
        }
        activity.injectSafeAreaInsets();
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        // Route order matters: when prefixes overlap, the earlier route is tried first, and a
        // later one is reached only if the earlier produced no response.
        ArrayList routes = this.routes.entries;
        int routeCount = routes.size();
        for (int ri = 0; ri < routeCount; ri++) {
            Route route = (Route) routes.get(ri);
            String prefix = route.prefix;
            // Only https requests to the app-assets host below the route's prefix are handled
            RequestHandler handler;
            if (!uri.getScheme().equals("https") || !uri.getAuthority().equals("appassets.androidplatform.net")
                    || !uri.getPath().startsWith(prefix)) {
                handler = null;
            } else {
                handler = route.handler;
            }
            if (handler == null) continue;
            // replaceFirst treats the prefix as a regular expression; for prefix "/files/" and
            // path "/files/a/b.pdf" the relative part is "a/b.pdf".
            String relative = uri.getPath().replaceFirst(prefix, "");
            WebResourceResponse response = null;
            Context context = handler.context;
            switch (handler.mode) {
                case 0:
                    {
                        // Serves copied incoming files, refusing paths that leave the incoming directory
                        File file = new File(context.getCacheDir(), "incoming/" + relative);
                        try {
                            // A relative path such as "../x" resolves outside the incoming folder,
                            // so the check fails and the response stays null, letting later routes
                            // or the WebView handle the request.
                            if (file.getCanonicalPath()
                                    .startsWith(new File(context.getCacheDir(), "incoming").getCanonicalPath())) {
                                response = new WebResourceResponse(MainActivity.guessMimeType(file.getName()), null,
                                        new FileInputStream(file));
                            }
                        } catch (IOException e) {
                            // Both a failed canonical-path lookup and a missing file
                            // (FileNotFoundException is an IOException) end up as a 404.
                            response = new WebResourceResponse("text/plain", "utf-8", 404, "Not Found", null, null);
                        }
                        break;
                    }
                default:
                    // Serves bundled assets from the www folder
                    if (relative.isEmpty() || relative.endsWith("/")) {
                        relative = relative.concat("index.html");
                    }
                    try {
                        InputStream stream = context.getAssets().open("www/".concat(relative));
                        String mimeType = MainActivity.guessMimeType(relative);
                        // Only text types are given a UTF-8 charset; binary types such as images
                        // carry no encoding.
                        String encoding = mimeType.startsWith("text") ? "utf-8" : null;
                        response = new WebResourceResponse(mimeType, encoding, stream);
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Cache-Control", "no-cache");
                        headers.put("Access-Control-Allow-Origin", "*");
                        response.setResponseHeaders(headers);
                    } catch (IOException e) {
                        response = new WebResourceResponse("text/plain", "utf-8", 404, "Not Found", null, null);
                    }
                    break;
            }
            // A null response from this route falls through to the next one.
            if (response != null) return response;
        }
        return null;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        // Navigations within the app-assets origin return false, so the WebView loads them. Any
        // other URL is cancelled by returning true and offered to an ACTION_VIEW intent instead,
        // and a failure to start one is ignored.
        if ("https://appassets.androidplatform.net".equals(uri.getScheme() + "://" + uri.getHost())) return false;
        try { activity.startActivity(new Intent(Intent.ACTION_VIEW, uri)); } catch (Exception ignored) {}
        return true;
    }
}
