/*
 * Holds a fixed public array of seven ascending integers, from 10 to 100.
 */
package com.norsalix.box.constants;

public class SizeSteps {
    public static final int[] values = new int[] {10, 20, 35, 40, 60, 80, 100 };
}
