// Stand-in for Audience Network's build info, which the parser looks up to find the SDK.
package com.facebook.ads;

public final class BuildConfig {
}
