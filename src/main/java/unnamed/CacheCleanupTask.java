/*
 * Runnable with two jobs chosen by mode. Mode 0 deletes files older than a day from the out,
 * incoming and cam cache folders. Any other mode finishes app initialization by setting the flag,
 * injecting insets and delivering pending incoming files.
 */
package unnamed;

import com.prabhattiwari.paperos.MainActivity;

import java.io.File;

public final class CacheCleanupTask implements Runnable {
    public CacheCleanupTask(MainActivity activity, byte mode) {
        this.mode = mode;
        this.activity = activity;
    }

    public final byte mode;
    public final MainActivity activity;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Deletes cached files older than one day
                String[] subdirs = {"out", "incoming", "cam"};
                // 24 × 60 × 60 × 1000 = 86,400,000 ms before now.
                long cutoff = System.currentTimeMillis() - 24L * 60 * 60 * 1000;
                for (int i = 0, n = subdirs.length; i < n; i++) {
                    File[] files = new File(activity.getCacheDir(), subdirs[i]).listFiles();
                    // listFiles returns null when the folder does not exist yet, so absent folders
                    // are skipped.
                    if (files != null) {
                        for (File f : files) {
                            if (f.lastModified() < cutoff) {
                                f.delete();
                            }
                        }
                    }
                }
                return;
            default:
                // The flag is set before delivery, so IncomingCopyTask results arriving later
                // notify the page straight away instead of waiting.
                activity.initialized = true;
                activity.injectSafeAreaInsets();
                activity.notifyIncomingFiles();
                return;
        }
    }
}
