/*
 * onAdEvent receives each built AdClickEvent, and onIndexChanged receives a changed index.
 */
package unnamed;

/** 放置广告视图的一方: 接收点击事件和转发的数值 */
public interface AdEventListener {
    void onIndexChanged(int index);

    void onAdEvent(AdClickEvent event);
}
