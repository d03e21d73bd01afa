/*
 * Drives MainActivity under Robolectric and plays the host's part. Helpers build requests and ask
 * the activity's WebView client for responses, and they fake shared content URIs with a stream and
 * a display name. Others fake file chooser parameters and record callback answers. Tests cover the
 * WebView setup, serving assets and incoming copies, outside links and inset injection. They also
 * cover shared files waiting for the first page load, chooser and camera results, and clearing old
 * cache files. Results from worker threads are awaited by polling the main looper.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.prabhattiwari.paperos.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String ORIGIN = "https://appassets.androidplatform.net";

    /**
     * setup() takes the activity through create, start and resume, so onCreate, and with it
     * copySharedFiles on the intent, has run before this returns.
     */
    static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    // The host's part: WebView asks the client for each request.
    static WebResourceResponse load(MainActivity activity, String url) {
        return shadowOf(activity.webView).getWebViewClient().shouldInterceptRequest(activity.webView, request(url));
    }

    /**
     * A main-frame GET with no headers; only the URL varies between tests.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /**
     * Reads the whole response stream as UTF-8 text.
     */
    static String body(WebResourceResponse response) throws Exception {
        return new String(response.getData().readAllBytes(), "UTF-8");
    }

    /**
     * Stands in for the WebView finishing the bundled page by calling the client's onPageFinished
     * with the origin's root URL.
     */
    static void pageLoaded(MainActivity activity) {
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, ORIGIN + "/");
    }

    /**
     * Null until a script has been evaluated; each evaluation replaces it, so tests see only the
     * newest.
     */
    static String lastScript(MainActivity activity) {
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    // A worker thread's result reaches the UI thread only once the looper idles.
    static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
        // At most 500 rounds of a 10 ms sleep and a main looper idle, about five seconds, before
        // the final assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static Uri share(String name, String text) {
        // The last segment is the name's hash code, so each name gets its own URI. The registered
        // cursor gives resolveDisplayName the name itself rather than that segment.
        Uri uri = Uri.parse("content://shares/" + name.hashCode());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(text.getBytes()));
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME));
        cursor.setResults(new Object[][] {{name}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, cursor);
        return uri;
    }

    static File write(File file, String text) throws Exception {
        // Parent directories are made first, so paths such as incoming/pic.png can be written into
        // a fresh cache.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        return file;
    }

    /**
     * The mode is always open-multiple and createIntent a GET_CONTENT for any type. capture marks
     * the calls for which the tests expect the camera.
     */
    static class Params extends WebChromeClient.FileChooserParams {
        final boolean capture;
        final String[] types;

        Params(boolean capture, String... types) {
            this.capture = capture;
            this.types = types;
        }

        public int getMode() { return MODE_OPEN_MULTIPLE; }
        public String[] getAcceptTypes() { return types; }
        public boolean isCaptureEnabled() { return capture; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
    }

    /**
     * Keeps every value passed, so a test can check that a callback was answered once, and with
     * what.
     */
    static class Answer implements ValueCallback<Uri[]> {
        final ArrayList<Uri[]> values = new ArrayList<>();

        public void onReceiveValue(Uri[] value) { values.add(value); }
    }

    @Test
    public void startShowsTheBundledPageInAConfiguredWebView() throws Exception {
        MainActivity activity = start(new Intent());
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals(ORIGIN + "/", web.getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(activity.webView.getSettings().getDomStorageEnabled());
        assertTrue(web.getWebViewClient() instanceof AssetWebViewClient);
        assertTrue(web.getWebChromeClient() instanceof FileChooserChromeClient);
        // What the README's start command shows.
        System.out.println("MainActivity shows " + web.getLastLoadedUrl() + ":\n" + body(load(activity, web.getLastLoadedUrl())));
    }

    @Test
    public void bundledPageIsServedWithTypeAndHeaders() throws Exception {
        MainActivity activity = start(new Intent());
        WebResourceResponse page = load(activity, ORIGIN + "/");
        assertEquals("text/html", page.getMimeType());
        assertEquals("utf-8", page.getEncoding());
        assertEquals("no-cache", page.getResponseHeaders().get("Cache-Control"));
        assertEquals("*", page.getResponseHeaders().get("Access-Control-Allow-Origin"));
        assertTrue(body(page).contains("onIncomingFiles"));
        // A path missing from the assets answers with status 404 rather than null.
        assertEquals(404, load(activity, ORIGIN + "/missing.js").getStatusCode());
        // Null leaves a request to another origin to the WebView's own loading.
        assertNull(load(activity, "https://example.com/"));
    }

    @Test
    public void incomingRouteServesCopiesAndRefusesEscapes() throws Exception {
        MainActivity activity = start(new Intent());
        write(new File(activity.getCacheDir(), "incoming/pic.png"), "png");
        write(new File(activity.getCacheDir(), "secret.txt"), "secret");
        WebResourceResponse pic = load(activity, ORIGIN + "/incoming/pic.png");
        assertEquals("image/png", pic.getMimeType());
        // Incoming copies carry no encoding, unlike the utf-8 of the bundled page.
        assertNull(pic.getEncoding());
        assertEquals("png", body(pic));
        // Refused by the incoming route, the request falls to the assets, which lack it.
        assertEquals(404, load(activity, ORIGIN + "/incoming/../secret.txt").getStatusCode());
        // A missing file under incoming also ends in 404.
        assertEquals(404, load(activity, ORIGIN + "/incoming/gone.pdf").getStatusCode());
    }

    @Test
    public void outsideLinksOpenThroughActionView() {
        MainActivity activity = start(new Intent());
        WebView view = activity.webView;
        // True keeps the WebView from loading the link; the activity hands it on with ACTION_VIEW.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request("https://example.com/a")));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/a", started.getDataString());
        // Links on the app's own origin stay inside the WebView.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(ORIGIN + "/b.html")));
    }

    @Test
    public void insetsReachThePageAfterALoad() {
        MainActivity activity = start(new Intent());
        pageLoaded(activity);
        // The test expects zero insets here; the %.1f format in injectSafeAreaInsets prints 0 /
        // density as 0.0px.
        assertTrue(lastScript(activity).contains("'--safe-top','0.0px'"));
    }

    @Test
    public void sharedFilesAreCopiedAndWaitForInitialization() throws Exception {
        // The display name "a/b:c.pdf" checks that a slash and a colon do not survive into the
        // copy's name.
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(share("a/b:c.pdf", "pdf"), share("note.txt", "note")));
        MainActivity activity = start(new Intent(Intent.ACTION_SEND_MULTIPLE).putExtra(Intent.EXTRA_STREAM, uris));
        // The copies run on a thread started from copySharedFiles, so the test polls until both
        // files are pending, in the order they were shared.
        idleUntil(() -> activity.pendingIncomingFiles.size() == 2);
        File pdf = activity.pendingIncomingFiles.get(0);
        // The name is the failure message; the expected form is digits, an underscore, then
        // a_b_c.pdf.
        assertTrue(pdf.getName(), pdf.getName().matches("\\d+_a_b_c\\.pdf"));
        assertEquals(new File(activity.getCacheDir(), "incoming"), pdf.getParentFile());
        assertEquals("note", new String(java.nio.file.Files.readAllBytes(activity.pendingIncomingFiles.get(1).toPath())));
        // No script has been evaluated yet, since initialized is still false.
        assertNull(lastScript(activity));
        pageLoaded(activity);
        // The load delivers both waiting files in a single script.
        assertTrue(lastScript(activity).contains(pdf.getName()));
        assertTrue(lastScript(activity).contains("_note.txt"));
    }

    @Test
    public void initializationOnFirstLoadThenSharesGoStraightToThePage() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        pageLoaded(activity);
        assertTrue(activity.initialized);
        // Once initialized, a new ACTION_SEND arrives through onNewIntent and its copy goes
        // straight to the page.
        controller.newIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, share("later file.txt", "x")));
        // notifyIncomingFiles passes the name through Uri.encode, so the space in "later file.txt"
        // appears as %20.
        idleUntil(() -> lastScript(activity).contains("_later%20file.txt"));
        // notifyIncomingFiles clears the list, so nothing stays waiting.
        assertTrue(activity.pendingIncomingFiles.isEmpty());
    }

    @Test
    public void fileChooserAnswersEachCallbackOnce() {
        MainActivity activity = start(new Intent());
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        Answer first = new Answer();
        Answer second = new Answer();
        chrome.onShowFileChooser(activity.webView, first, new Params(false, "image/*"));
        // Opening a second chooser while the first is open is expected to answer the first with
        // null.
        chrome.onShowFileChooser(activity.webView, second, new Params(false));
        assertEquals(1, first.values.size());
        assertNull(first.values.get(0));
        ShadowActivity shadow = shadowOf(activity);
        // Discards the first chooser's request, so the next one read belongs to the second.
        shadow.getNextStartedActivityForResult();
        Intent picked = new Intent();
        // A two-URI clip stands for a multiple pick; onActivityResult reads the clip before
        // getData.
        picked.setClipData(ClipData.newRawUri(null, Uri.parse("content://x/1")));
        picked.getClipData().addItem(new ClipData.Item(Uri.parse("content://x/2")));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        assertArrayEquals(new Uri[] {Uri.parse("content://x/1"), Uri.parse("content://x/2")}, second.values.get(0));
        Answer third = new Answer();
        chrome.onShowFileChooser(activity.webView, third, new Params(false, ""));
        // A cancel with no data answers null, and filePathCallback is then cleared, as the last
        // assertion checks.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, third.values.size());
        assertNull(third.values.get(0));
        assertNull(activity.filePathCallback);
    }

    @Test
    public void cameraWritesToANewCamFile() {
        MainActivity activity = start(new Intent());
        Answer answer = new Answer();
        shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, answer, new Params(true, "image/*"));
        ShadowActivity shadow = shadowOf(activity);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The path starts with cam, the directory launchCamera makes under the cache.
        assertTrue(output.toString(), output.getPath().startsWith("/cam/"));
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // No data is needed: for REQUEST_CAMERA onActivityResult answers with cameraUri.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[] {output}, answer.values.get(0));
    }

    @Test
    public void startDeletesCacheFilesOlderThanADay() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        File old = write(new File(cache, "cam/old.jpg"), "old");
        // 25 hours is past the day limit in the test name; fresh keeps the current time.
        old.setLastModified(System.currentTimeMillis() - 25L * 60 * 60 * 1000);
        File fresh = write(new File(cache, "out/fresh.txt"), "fresh");
        start(new Intent());
        // Cleanup runs on the thread started in onCreate, so the test waits for the old file to
        // go.
        idleUntil(() -> !old.exists());
        assertTrue(fresh.exists());
    }
}
