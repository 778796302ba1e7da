package unnamed;

/**
 * 隐私协议的结果: what AdSdkHelper.checkAgreement reports.
 */
public interface AdAgreementListener {
    void onAccepted();

    void onDeclined();

    void onClosed();

    void onRetry();

    /** The ad channel changed to channel. */
    void onChannel(String channel);
}
