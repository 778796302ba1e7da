/*
 * Receives the result of a drama list request: the model on success, or an error code and message.
 */
package unnamed;

/**
 * 短剧列表请求的回调
 */
public interface IDPDramaListener {
    void onSuccess(DPWidgetDramaListModel model);

    void onError(int code, String msg);
}
