package com.talretix.lexuelibrary.base;

/**
 * Paging info of a list answer.
 */
public class PageBean {
    private int totalItem;

    public int getTotalItem() {
        return totalItem;
    }
}
