/*
 * Wraps a live room announcement in the usual BaseBean envelope. Unlike most response beans here,
 * data and most of its fields have setters, so code can build an announcement itself as well as
 * read one.
 */
package com.talretix.lexueui.vo.livechatting;

import com.talretix.lexuelibrary.base.BaseBean;

/**
 * The live room's current announcement (notice). The same DataBean fields are read from an
 * announcement pushed to the room.
 */
public class LiveAnnouncementBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * The id and createTime are primitives, so an announcement without them reads 0.
         */
        private long id;
        private String title;
        private String content;
        /**
         * Epoch milliseconds.
         */
        private long createTime;
        /**
         * Has only a getter, so a DataBean built through its constructor and setters always
         * reports false.
         */
        private boolean isRead;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public boolean isRead() {
            return isRead;
        }
    }
}
