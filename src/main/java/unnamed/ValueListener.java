/*
 * Callback that receives a new value of type T when it changes.
 */
package unnamed;

/** 数值回调 */
public interface ValueListener<T> {
    void onIndexChanged(T value);
}
