/*
 * Pairs a sort-letter key with a list of items of any type; the fields are set either through the
 * two-argument constructor or later through the setters.
 */
package com.torritor.umi.model;

import java.util.ArrayList;

public class ClassifyItems<T> {

    private String sortLetters;
    private ArrayList<T> list;

    public ClassifyItems() {
    }

    public ClassifyItems(String sortLetters, ArrayList<T> list) {
        this.sortLetters = sortLetters;
        this.list = list;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public ArrayList<T> getList() {
        return list;
    }

    public void setList(ArrayList<T> list) {
        this.list = list;
    }
}
