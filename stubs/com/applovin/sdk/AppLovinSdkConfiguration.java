// Stand-in for the AppLovin SDK configuration handed to the init listener.
package com.applovin.sdk;

/**
 * The configuration has no members in this stub, unlike AppLovin's, which reports details such as
 * the country code.
 */
public class AppLovinSdkConfiguration {
}
