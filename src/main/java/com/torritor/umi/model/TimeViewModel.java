package com.torritor.umi.model;

/**
 * Countdown of a burning post: list row index and seconds left.
 */
public class TimeViewModel {
    private int index;
    private String time;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
