// Stand-in for GameAnalytics' resource flow type (com.gameanalytics.sdk.GAResourceFlowType) that GameAnalytics.addResourceEvent takes.
package com.gameanalytics.sdk;

/**
 * Sink, GameAnalytics' other flow type, does not exist in this stub.
 */
public enum GAResourceFlowType {
    Source
}
