/*
 * Mutable progress value with a max fixed at construction. Progress starts at 0 unless the
 * two-argument constructor supplies it. setProgress stores any int without comparing it with max.
 */
package com.norsalix.box.bean.holder;

public class ProgressState {
    private int max;
    private int progress = 0;

    public ProgressState(int max) {
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public ProgressState(int max, int progress) {
        this.max = max;
        this.progress = progress;
    }
}
