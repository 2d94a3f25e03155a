// Stand-in for the GameAnalytics-style resource flow type that GameTracker.addResourceEvent takes.
package analytics.game.sdk;

public enum ResourceFlowType {
    Source
}
