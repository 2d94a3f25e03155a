/*
 * Chooses between two lazily supplied values by an orientation fixed in the constructor.
 */
package app.ads2.base;

import android.content.res.Configuration;

/**
 * Picks the portrait or the landscape ad for the orientation it was built with.
 */
public class AdSwitcher {

    public interface AdProvider<T> {
        T get();
    }

    private final int orientation;

    public AdSwitcher(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Only the chosen provider's get runs. For example, ORIENTATION_LANDSCAPE returns
     * landscape.get(), and any other value returns portrait.get().
     */
    public <T> T select(AdProvider<T> portrait, AdProvider<T> landscape) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? landscape.get() : portrait.get();
    }
}
