/*
 * Holds the saved progress of one picture and can produce a fully independent copy of it.
 */
package com.norsalix.box.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The painting record (record.json): the filled palette index of each cell ([row][col], -1 = not
 * filled) and the steps {row, col, colorIndex} in paint order.
 */
public class Backup implements Serializable, Cloneable {
    public int[][] grid;
    public List<int[]> rows;

    /**
     * Deep copy: painting keeps changing the live grid and step list while a copy is saved on
     * another thread.
     */
    @Override
    public Backup clone() throws CloneNotSupportedException {
        // super.clone copies only references, so without the steps below both objects would share
        // the grid and the step list.
        Backup copy = (Backup) super.clone();
        if (grid != null) {
            copy.grid = new int[grid.length][];
            for (int i = 0; i < grid.length; i++) {
                // Each row is cloned separately; a null row would throw NullPointerException here.
                copy.grid[i] = grid[i].clone();
            }
        }
        if (rows != null) {
            copy.rows = new ArrayList<>(rows.size());
            for (int[] row : rows) {
                // Each step array is copied too, so later edits to a step don't reach the copy.
                copy.rows.add(row.clone());
            }
        }
        return copy;
    }
}
