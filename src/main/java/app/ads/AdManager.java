/*
 * Lazily created singleton holding the remote CloudConfig and the debug flag that AdEventLogger
 * reads. initialize must run before start or getConfig, since config stays null until then; it
 * logs the library version, builds the config and passes it to app.ads2.AdManager.
 */
package app.ads;

import android.content.Context;

import app.cloudconfig.CloudConfig;

import com.utility.ad.parser.AdParser;

import java.util.List;

public class AdManager {

    private static AdManager instance;
    private CloudConfig config;

    private boolean debug;

    private AdManager() {
        // make private
    }

    public static AdManager getInstance() {
        if (instance == null) instance = new AdManager();
        return instance;
    }

    public CloudConfig getConfig() {
        return config;
    }

    public void start(Context ctx) {
        config.refreshIfDue(ctx);
    }

    public void initialize(Context ctx, String packageName, String urlBase, List<AdParser> parser) {
        AdEventLogger.logConfigLibraryVersion("1.2.25");

        config = new CloudConfig(ctx, urlBase, packageName);

        // A null parser list selects the plain init; otherwise the parsers go to initWithParsers.
        if (parser == null) {
            app.ads2.AdManager.init(ctx, config);
        } else {
            app.ads2.AdManager.initWithParsers(ctx, config, parser);
        }
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }
}
