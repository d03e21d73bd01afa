package unnamed;

import java.util.ArrayList;

/**
 * The routes that AssetWebViewClient tries, in order.
 */
public final class RouteRegistry {
    public RouteRegistry(ArrayList entries) {
        this.entries = entries;
    }

    public final ArrayList entries;
}
