/*
 * Holds the member list of a live room. BaseBean is extended with a DataBean that pairs the rows
 * with a totalCount, and each ListBean holds one member's ban state, identity and display details.
 * Boolean helpers turn the numeric codes into checks, and because isTeacher and isHeadTeacher
 * overlap, a member can match both.
 */
package com.talretix.lexueui.vo.livechatting;

import com.talretix.lexuelibrary.base.BaseBean;

import java.util.List;

public class LiveMemberListBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private List<ListBean> list;
        /**
         * Stored apart from list.size(): a page of 20 rows may report a larger total, and nothing
         * here checks the two against each other.
         */
        private int totalCount;

        public List<ListBean> getList() {
            return list;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public static class ListBean {

            private int banStatus;
            private int identityType;
            private int isLecturer;
            private String memberId;
            private String nickName;
            private String portraitUrl;

            /**
             * 禁言状态
             * @return 0:未被禁言, 1:被禁言
             */
            public int getBanStatus() {
                return banStatus;
            }

            /**
             * @return 0 普通学生 1 助教 2 老师 3班主任 4工作人员
             */
            public int getIdentityType() {
                return identityType;
            }

            /**
             * 是否主讲 0:非主讲 1：主讲
             */
            public int getIsLecturer() {
                return isLecturer;
            }

            public String getMemberId() {
                return memberId;
            }

            public String getNickName() {
                return nickName;
            }

            public String getPortraitUrl() {
                return portraitUrl;
            }

            /**
             * True only for 1; any other value, including an unlisted code, reads as not banned.
             */
            public boolean isBan() {
                return banStatus == 1;
            }

            /**
             * Only identityType 3; when the two cases need different handling, check this before
             * isTeacher, which also returns true for 3.
             */
            public boolean isHeadTeacher() {
                return identityType == 3;
            }

            /**
             * True for 2 and 3: identityType 1 gives false here, while 3 gives true both here and
             * in isHeadTeacher.
             */
            public boolean isTeacher() {
                return identityType == 2 || identityType == 3;
            }

            public void setBanStatus(int banStatus) {
                this.banStatus = banStatus;
            }

            public void setIdentityType(int identityType) {
                this.identityType = identityType;
            }

            public void setIsLecturer(int isLecturer) {
                this.isLecturer = isLecturer;
            }

            public void setMemberId(String memberId) {
                this.memberId = memberId;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public void setPortraitUrl(String portraitUrl) {
                this.portraitUrl = portraitUrl;
            }
        }
    }
}
