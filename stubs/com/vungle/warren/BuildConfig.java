// Stand-in for Vungle's build info, which the parser looks up to find the SDK.
package com.vungle.warren;

public final class BuildConfig {
}
