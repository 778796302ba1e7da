package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Carries out a click on an order of the reward card.
 */
public final class ClickHandler {
    private ClickHandler() {
    }

    /**
     * Opens the order's deeplink (4), downloads its app with the end card's task (2) or opens its landing
     * page (1); -1 when there is nothing to open.
     */
    public static int handleClick(Activity activity, AdOrder ad, AdClickEvent event) {
        if (ad.getClickType() == DownloadType.DEEPLINK && open(activity, ad.downloadDeepLink)) {
            return 4;
        }
        if (ad.getClickType() == DownloadType.DIRECT_DOWNLOAD && event.downloadInfo != null) {
            event.downloadInfo.start();
            return 2;
        }
        return open(activity, ad.getClickThroughUrl()) ? 1 : -1;
    }

    private static boolean open(Activity activity, String uri) {
        if (AdTextUtils.isEmpty(uri)) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
