/*
 * Completion hook held by AdManager and returned from getCallback.
 */
package ads.core;

public interface Callback {
    void onComplete();
}
