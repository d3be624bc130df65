/*
 * Generic callback passing a name, a value and a position.
 */
package videoeditor.aspiration.com.videoeditor.listener;

public interface SingleCallback<T, V, P> {
    void onSingleCallback(T callbackName, V value, P position);
}
