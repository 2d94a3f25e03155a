/*
 * Plain serializable holder of a picture's target data. It has no logic, and its fields are filled
 * directly.
 */
package com.norsalix.box.bean;

import java.io.Serializable;

/**
 * The target picture (content.json): the palette as ARGB colours, the grid of palette indices
 * ([row][col], -1 = empty cell) and the count of non-empty cells.
 */
public class Board implements Serializable {
    public int[] cells;
    public int[][] grid;
    public int size;
}
