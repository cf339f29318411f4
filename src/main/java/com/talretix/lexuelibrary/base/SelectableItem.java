/*
 * Wraps a bean that is fixed at construction, together with a selected flag that starts false.
 * isSelected and getSelected both return that same flag.
 */
package com.talretix.lexuelibrary.base;

/**
 * A bean with a selected flag, for filter lists.
 */
public class SelectableItem<T> {
    private final T bean;
    private boolean selected;

    public SelectableItem(T bean) {
        this.bean = bean;
    }

    public T getBean() {
        return bean;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
