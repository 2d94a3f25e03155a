/*
 * Root of the ad types: each reports a description, its unit id and the AdNetwork that serves it.
 */
package app.ads2.base;

/**
 * Base of every ad kind that names its network and unit.
 */
public abstract class AdBase {

    public enum AdNetwork {
        ADP_INNER,
        ADP_GOOGLE,
        ADP_FACEBOOK,
        ADP_APPLOVIN,
        ADP_UNITY,
        ADP_VUNGLE
    }

    public abstract String describe();

    public abstract String getUnitId();

    public abstract AdNetwork getNetwork();
}
