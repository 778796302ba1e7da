package unnamed;

import android.content.res.Configuration;

/**
 * The layout type of the reward card: the creative's orientation "IN" the screen's orientation.
 * The card switches on the ordinal, so the order of the constants is fixed: full screen (0-3),
 * split screen (4-7), auto-open (8-9).
 */
public enum ViewState {
    QY_REWARD_PORTRAIT_IN_PORTRAIT,
    QY_REWARD_LANDSCAPE_IN_PORTRAIT,
    QY_REWARD_LANDSCAPE_IN_LANDSCAPE,
    QY_REWARD_PORTRAIT_IN_LANDSCAPE,
    QY_REWARD_LANDSCAPE_IN_PORTRAIT_SPLIT,
    QY_REWARD_PORTRAIT_IN_PORTRAIT_SPLIT,
    QY_REWARD_LANDSCAPE_IN_LANDSCAPE_SPLIT,
    QY_REWARD_PORTRAIT_IN_LANDSCAPE_SPLIT,
    QY_REWARD_LANDSCAPE_IN_PORTRAIT_AUTO_OPEN,
    QY_REWARD_PORTRAIT_IN_PORTRAIT_AUTO_OPEN;

    /**
     * @param style               the screen orientation (Configuration.ORIENTATION_LANDSCAPE, else portrait)
     * @param creativeOrientation the creative's orientation (2 = portrait, else landscape)
     * @param playingStyle        the layout family: 0 full screen, 1 split screen, 2 auto-open (portrait screen only)
     */
    public static ViewState from(int style, int creativeOrientation, int playingStyle) {
        boolean landscapeScreen = style == Configuration.ORIENTATION_LANDSCAPE;
        int family = playingStyle == 1 || (playingStyle == 2 && !landscapeScreen) ? playingStyle * 4 : 0;
        int offset = creativeOrientation == 2 ? 1 : 0;
        if (landscapeScreen) {
            offset += 2;
        } else if (family == 0) {
            offset = 1 - offset;
        }
        return values()[family + offset];
    }
}
