// Stand-in for AppLovin MAX's loaded-ad handle (com.applovin.mediation.MaxAd).
package com.applovin.mediation;

public interface MaxAd {
}
