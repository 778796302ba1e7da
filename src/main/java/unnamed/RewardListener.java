package unnamed;

/**
 * The host of a reward card (QyTrueViewActivity), which the card calls back.
 */
public interface RewardListener {
}
