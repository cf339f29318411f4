// Stand-in for Matisse's IncapableCause (com.zhihu.matisse, not served): why an item was refused
// and how to show it.
package com.zhihu.matisse.internal.entity;

public class IncapableCause {
    public final int form;
    public final String message;

    public IncapableCause(int form, String message) {
        this.form = form;
        this.message = message;
    }
}
