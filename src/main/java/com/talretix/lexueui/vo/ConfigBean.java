/*
 * Response data holding a single setting, picResizeable, read through getData().isPicResizeable().
 * It stays false when not set.
 */
package com.talretix.lexueui.vo;

import com.talretix.lexuelibrary.base.BaseBean;

public class ConfigBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private boolean picResizeable;

        public boolean isPicResizeable() {
            return picResizeable;
        }
    }
}
