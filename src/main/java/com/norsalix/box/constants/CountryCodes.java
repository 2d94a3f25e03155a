/*
 * Holds a fixed public array of nineteen two-letter country code strings.
 */
package com.norsalix.box.constants;

public class CountryCodes {
    public static final String[] codes = new String[] {"TR", "DE", "US", "GB", "AT", "IT", "RU", "AU", "FR", "CA", "JP", "SP", "SE", "FI", "NO", "BE", "NL", "TW", "GR"};
}
