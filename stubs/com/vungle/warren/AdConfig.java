// Stand-in for Vungle's per-play ad settings.
package com.vungle.warren;

public class AdConfig {
}
