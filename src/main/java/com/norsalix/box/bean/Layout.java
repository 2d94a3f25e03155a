/*
 * Mutable data of one paint splash. The fields are public, and angles starts empty so callers can
 * add to it at once.
 */
package com.norsalix.box.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One paint splash: colour, particle size, particle angles, cell row and column, distance and
 * alpha.
 */
public class Layout {
    public int color;
    public float size;
    public List<Integer> angles = new ArrayList<>();
    public int row;
    public int col;
    public float distance;
    public float alpha;
}
