/*
 * Response holding a single number, the count of unfinished examinations, in data.count. getData()
 * is null if the response had no data object.
 */
package com.talretix.lexueui.vo;

import com.talretix.lexuelibrary.base.BaseBean;

public class UnfinishExaminationCountBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int count;

        public int getCount() {
            return count;
        }
    }
}
