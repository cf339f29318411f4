/*
 * Response data for one course's units, held as two lists, unfinished and finished. Each UnitsBean
 * carries a title, an int progress and whether the unit has a video. Only getters are declared.
 */
package com.talretix.lexueui.vo;

import com.talretix.lexuelibrary.base.BaseBean;

import java.util.List;

public class AttendanceBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The units of one course, split into unfinished and finished.
     */
    public static class DataBean {

        /**
         * Either list is null when absent; no empty-list default is provided.
         */
        private List<UnitsBean> notFinishUnits;
        private List<UnitsBean> finishUnits;

        public List<UnitsBean> getNotFinishUnits() {
            return notFinishUnits;
        }

        public List<UnitsBean> getFinishUnits() {
            return finishUnits;
        }

        public static class UnitsBean {

            private String title;
            private int learningProgress;
            /**
             * Read through isExistVideo, the boolean getter form.
             */
            private boolean existVideo;

            public String getTitle() {
                return title;
            }

            public int getLearningProgress() {
                return learningProgress;
            }

            public boolean isExistVideo() {
                return existVideo;
            }
        }
    }
}
