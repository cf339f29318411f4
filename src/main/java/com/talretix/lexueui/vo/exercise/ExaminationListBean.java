/*
 * Wraps a list of examination summaries. The top-level object extends BaseBean and holds one
 * DataBean, which holds the list of ListBean entries. Each entry carries an id, names, scores,
 * times and a finish flag read through isFinish. Nothing here orders, filters or validates the
 * entries; they stay in the order the list was given.
 */
package com.talretix.lexueui.vo.exercise;

import com.talretix.lexuelibrary.base.BaseBean;

import java.util.List;

public class ExaminationListBean extends BaseBean {

    /**
     * Null until setData is called. Callers reach the entries through getData().getList(), and
     * either step can return null.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {

            private long id;
            private String examinationName;
            private String courseName;
            /**
             * Held as a long, unlike the int score in ExaminationResultListBean. A value moved
             * from here into that class needs a narrowing cast.
             */
            private long score;
            /**
             * A long with no unit given in this class. createTime and deadline share that type, so
             * they can be compared directly.
             */
            private long createTime;
            private int isFinish;
            private long deadline;
            private long objectiveScore;

            public String getCourseName() {
                return courseName;
            }

            public long getCreateTime() {
                return createTime;
            }

            public long getDeadline() {
                return deadline;
            }

            public String getExaminationName() {
                return examinationName;
            }

            public long getId() {
                return id;
            }

            public int getIsFinish() {
                return isFinish;
            }

            public long getObjectiveScore() {
                return objectiveScore;
            }

            public long getScore() {
                return score;
            }

            /**
             * Only 1 counts as finished. The default 0, for an entry whose field was never set,
             * reads as unfinished.
             */
            public boolean isFinish() {
                return isFinish == 1;
            }

            public void setCourseName(String courseName) {
                this.courseName = courseName;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public void setDeadline(long deadline) {
                this.deadline = deadline;
            }

            public void setExaminationName(String examinationName) {
                this.examinationName = examinationName;
            }

            public void setId(long id) {
                this.id = id;
            }

            public void setIsFinish(int isFinish) {
                this.isFinish = isFinish;
            }

            public void setObjectiveScore(long objectiveScore) {
                this.objectiveScore = objectiveScore;
            }

            public void setScore(long score) {
                this.score = score;
            }

        }
    }


}
