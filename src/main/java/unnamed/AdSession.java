package unnamed;

/**
 * The state of one showing of a reward card.
 */
public class AdSession {
    private final AdOrder ad;
    private boolean popStarted = false;

    public AdSession(AdOrder ad) {
        this.ad = ad;
    }

    /**
     * The layout family for {@link ViewState#from}.
     */
    public int getStyleConfig() {
        return ad.getRewardPlayingStyle();
    }

    /**
     * Whether Back may leave the card.
     */
    public boolean canExit() {
        return true;
    }

    /**
     * The timer the card starts at this second of the video (-1: when it closes): once, from the order's
     * last click point on, the order's pop style (1 continuous, 2 timed, 5 the end card's); else 0.
     */
    public int getTimerMode(int second) {
        int point = ad.getLastClickPoint();
        if (popStarted || (second < 0) != (point < 0) || second < point) {
            return 0;
        }
        popStarted = true;
        return ad.getRewardPopStyle();
    }
}
