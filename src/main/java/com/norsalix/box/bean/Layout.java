package com.norsalix.box.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One paint splash: colour (depth), particle size (rate), particle angles (values), cell row
 * (height) and column (width), distance (weight) and alpha (scale).
 */
public class Layout {
    public int depth;
    public float rate;
    public List<Integer> values = new ArrayList<>();
    public int height;
    public int width;
    public float weight;
    public float scale;
}
