/*
 * Imports shared content into the app cache in two steps chosen by mode. Mode 0 copies each URI
 * into the cache's incoming folder, then posts a new mode 1 task carrying the copied files to the
 * UI thread. Mode 1 appends those files to the activity's pending list while holding its lock. It
 * notifies the page only if the app is already initialized; otherwise the files wait for
 * CacheCleanupTask's initialization step to deliver them.
 */
package unnamed;

import android.net.Uri;

import com.prabhattiwari.paperos.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public final class IncomingCopyTask implements Runnable {
    public final MainActivity activity;
    public final ArrayList uris;

    public IncomingCopyTask(MainActivity activity, ArrayList uris, byte mode) {
        this.mode = mode;
        this.activity = activity;
        this.uris = uris;
    }

    public final byte mode;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Copies the shared content URIs into the cache, then hands the copies to the UI thread
                File dir = new File(activity.getCacheDir(), "incoming");
                dir.mkdirs();
                ArrayList<File> copied = new ArrayList<>();
                for (Uri uri : (Iterable<Uri>)uris) {
                    try {
                        String name = activity.resolveDisplayName(uri);
                        File out = new File(dir,
                                System.currentTimeMillis() + "_" + name.replaceAll("[^\\w.\\- ()]+", "_"));
                        try (InputStream in = activity.getContentResolver().openInputStream(uri);
                             FileOutputStream fos = new FileOutputStream(out)) {
                            byte[] buf = new byte[65536];
                            int r;
                            while ((r = in.read(buf)) > 0)
                                fos.write(buf, 0, r);
                        }
                        // Only fully copied files are listed; any exception for a URI skips just
                        // that URI.
                        copied.add(out);
                    } catch (Exception ignored) {
                    }
                }
                activity.runOnUiThread(new IncomingCopyTask(activity, copied, (byte) 1));
                break;
            default:
                ArrayList files = this.uris;
                synchronized (activity.pendingIncomingFiles) {
                    activity.pendingIncomingFiles.addAll(files);
                }
                // Before initialization the files simply stay queued in pendingIncomingFiles.
                if (activity.initialized) activity.notifyIncomingFiles();
                break;
        }
    }
}
