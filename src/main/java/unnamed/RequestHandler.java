package unnamed;

import android.content.Context;

/**
 * Mode 0 serves files copied into cache/incoming. Any other mode serves the bundled assets under www.
 */
public final class RequestHandler {
    public RequestHandler(Context context, byte mode) {
        this.mode = mode;
        this.context = context;
    }

    public final byte mode;
    public final Context context;
}
