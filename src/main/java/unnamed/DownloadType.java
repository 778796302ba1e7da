package unnamed;

/** What a click on an order does; AdOrder maps the server's clickThroughType to it. */
public enum DownloadType {
    /** Not clickable. */
    UNKNOWN,
    /** Opens the landing page. */
    DEFAULT,
    DIRECT_DOWNLOAD,
    DEEPLINK,
    REGISTRATION
}
