// Stand-in for Flurry's event record status, the value FlurryAgent.logEvent returns.
package com.flurry.android;

/**
 * Only two of Flurry's record statuses exist in this stub.
 */
public enum FlurryEventRecordStatus {
    kFlurryEventFailed,
    kFlurryEventRecorded
}
