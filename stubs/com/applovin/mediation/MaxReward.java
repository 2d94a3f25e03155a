// Stand-in for AppLovin MAX's reward handle (com.applovin.mediation.MaxReward).
package com.applovin.mediation;

public interface MaxReward {
}
