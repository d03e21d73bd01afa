package unnamed;

/**
 * Sends requests whose path starts with prefix to handler.
 */
public final class Route {
    public Route(String prefix, RequestHandler handler) {
        this.prefix = prefix;
        this.handler = handler;
    }

    public final String prefix;
    public final RequestHandler handler;
}
