package unnamed;

/**
 * Events from the player and the card: PlayerView hands the reward card the controller's state codes
 * (-1 error, 3 ready, 4 playing, 8 completed), the position in ms and clicks; the app card's events are
 * the names below.
 */
public interface ViewEvents {
    void onPlayerEvent(int event);

    void onProgress(int progressMs);

    void onAdClick(AdClickEvent event);

    static String cardShown() {
        return "cardShown";
    }

    static String endCardShown() {
        return "endCardShown";
    }
}
