/*
 * Wraps one page of the list of questions answered wrongly. BaseBean is extended with a DataBean
 * that holds the rows and a PageBean for paging, with one ListBean per question. Each row gives
 * the question's stem and type together with its wrong and right counts and the time of its last
 * answer. Every nested level starts as null until set, so callers walk data, then list, checking
 * each step.
 */
package com.talretix.lexueui.vo.exercise;

import com.talretix.lexuelibrary.base.BaseBean;
import com.talretix.lexuelibrary.base.PageBean;

import java.util.List;

public class WrongTopicExerciseListBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Null when the response omits the list, so an empty page and a missing list look
         * different to callers.
         */
        private List<ListBean> list;
        /**
         * Paging state comes from the shared PageBean type, whose fields are defined outside this
         * class.
         */
        private PageBean page;

        public List<ListBean> getList() {
            return list;
        }

        public PageBean getPage() {
            return page;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public void setPage(PageBean page) {
            this.page = page;
        }

        public static class ListBean {
            /**
             * errorAmount and rightAmount are separate counters, and nothing here derives one from
             * the other or a total; a row with errorAmount 3 and rightAmount 1 reports exactly
             * those two numbers.
             */
            private int errorAmount;
            private long id;  // 题目ID
            /**
             * Stored as a raw long with no unit conversion here, unlike IMMsgHistoryBean rows,
             * which offer timeInMillis().
             */
            private long lastAnswerTime;
            private int questionType;
            private int rightAmount;
            private String stemName;

            public int getErrorAmount() {
                return errorAmount;
            }

            public long getId() {
                return id;
            }

            public long getLastAnswerTime() {
                return lastAnswerTime;
            }

            public int getQuestionType() {
                return questionType;
            }

            public int getRightAmount() {
                return rightAmount;
            }

            public String getStemName() {
                return stemName;
            }

            public void setErrorAmount(int errorAmount) {
                this.errorAmount = errorAmount;
            }

            public void setId(long id) {
                this.id = id;
            }

            public void setLastAnswerTime(long lastAnswerTime) {
                this.lastAnswerTime = lastAnswerTime;
            }

            public void setQuestionType(int questionType) {
                this.questionType = questionType;
            }

            public void setRightAmount(int rightAmount) {
                this.rightAmount = rightAmount;
            }

            public void setStemName(String stemName) {
                this.stemName = stemName;
            }
        }
    }
}
