/*
 * Response data for one course's detail page, laid out as nested beans: the course, its catalogue
 * entries and its units. Each unit has a live lesson, videos, examinations and coursewares. Every
 * class here implements Serializable, so the whole tree can be placed in a Bundle or Intent extra.
 * Only VideoResourceListBean has setters, and it compares by id alone, so a list of videos can be
 * searched with a bean that holds nothing but an id.
 */
package com.talretix.lexueui.vo;

import com.talretix.lexuelibrary.base.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable must hold for this class and every nested class, because writing the tree throws
 * NotSerializableException if any object it reaches is not serializable.
 */
public class LessenDetailBean extends BaseBean implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * A course: its intro, and its units with their videos, examinations, coursewares and live
     * lesson. awaitVideoResource is the id of the video to go on with.
     */
    public static class DataBean implements Serializable {

        private long id;
        private String courseName;
        private String coverUrl;
        private String introduction;
        private String teacherName;
        private String teacherIntroduction;
        private String teacherPortraitUrl;
        private int learningProgress;
        private int outCourseUnitCount;
        /**
         * Because VideoResourceListBean.equals compares ids only, a bean built with
         * setId(awaitVideoResource) finds the matching video through List.indexOf or contains.
         */
        private long awaitVideoResource;
        /**
         * Null when absent, like every list in this tree; nothing substitutes an empty list.
         */
        private List<CourseCataloguesBean> courseCatalogues;
        private List<CourseUnitListBean> courseUnitList;

        public long getId() {
            return id;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getIntroduction() {
            return introduction;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public String getTeacherIntroduction() {
            return teacherIntroduction;
        }

        public String getTeacherPortraitUrl() {
            return teacherPortraitUrl;
        }

        public int getLearningProgress() {
            return learningProgress;
        }

        public int getOutCourseUnitCount() {
            return outCourseUnitCount;
        }

        public long getAwaitVideoResource() {
            return awaitVideoResource;
        }

        public List<CourseCataloguesBean> getCourseCatalogues() {
            return courseCatalogues;
        }

        public List<CourseUnitListBean> getCourseUnitList() {
            return courseUnitList;
        }

        public static class CourseCataloguesBean implements Serializable {

            private String title;
            private String content;

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }
        }

        public static class CourseUnitListBean implements Serializable {

            private long id;
            private String title;
            private boolean started;
            /**
             * A reference that stays null when absent, so check it before calling willStart,
             * isLiving or isEnd.
             */
            private LiveArrangeBean liveArrange;
            private List<VideoResourceListBean> videoResourceList;
            private List<ExaminationsBean> examinations;
            private List<CoursewareListBean> coursewareList;

            public long getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            /**
             * Taken straight from the data; nothing here derives it from liveArrange or from video
             * progress.
             */
            public boolean isStarted() {
                return started;
            }

            public LiveArrangeBean getLiveArrange() {
                return liveArrange;
            }

            public List<VideoResourceListBean> getVideoResourceList() {
                return videoResourceList;
            }

            public List<ExaminationsBean> getExaminations() {
                return examinations;
            }

            public List<CoursewareListBean> getCoursewareList() {
                return coursewareList;
            }

            /**
             * The unit's live lesson (times in ms). liveStatus: 1 not started, 2 living, 3 ended.
             */
            public static class LiveArrangeBean implements Serializable {

                private String courseUnitName;
                /**
                 * liveStatus, not these times, drives willStart, isLiving and isEnd.
                 */
                private long startTime;
                private long endTime;
                private int liveStatus;

                public String getCourseUnitName() {
                    return courseUnitName;
                }

                public long getStartTime() {
                    return startTime;
                }

                public long getEndTime() {
                    return endTime;
                }

                /**
                 * A liveStatus other than 1, 2 or 3, including the default 0, makes all three
                 * methods return false.
                 */
                public boolean willStart() {
                    return liveStatus == 1;
                }

                public boolean isLiving() {
                    return liveStatus == 2;
                }

                public boolean isEnd() {
                    return liveStatus == 3;
                }
            }

            /**
             * A video (duration in s, progress in percent). Two beans with the same id are the same
             * video: screens select one by a bean that holds only its id.
             */
            public static class VideoResourceListBean implements Serializable {

                /**
                 * The id alone defines both equality and the hash.
                 */
                private long id;
                private String videoName;
                private long videoDuration;
                private int videoProgress;

                public long getId() {
                    return id;
                }

                /**
                 * Changing the id of a bean that is already in a HashSet, or used as a HashMap
                 * key, changes its hash, so it can no longer be found there.
                 */
                public void setId(long id) {
                    this.id = id;
                }

                public String getVideoName() {
                    return videoName;
                }

                public long getVideoDuration() {
                    return videoDuration;
                }

                /**
                 * Duration and progress can be updated in place; neither affects equals or
                 * hashCode.
                 */
                public void setVideoDuration(long videoDuration) {
                    this.videoDuration = videoDuration;
                }

                public int getVideoProgress() {
                    return videoProgress;
                }

                public void setVideoProgress(int videoProgress) {
                    this.videoProgress = videoProgress;
                }

                @Override
                public boolean equals(Object o) {
                    // Only the id is compared, so two beans with id 7 are equal even if their
                    // names or progress differ. instanceof also makes a null argument return
                    // false.
                    return o instanceof VideoResourceListBean && ((VideoResourceListBean) o).id == id;
                }

                @Override
                public int hashCode() {
                    // Folds the 64-bit id into 32 bits the way Long.hashCode does. For example, id
                    // 2^32 + 5 gives 1 ^ 5 = 4, and equal ids always give equal hashes.
                    return (int) (id ^ (id >>> 32));
                }
            }

            public static class ExaminationsBean implements Serializable {

                private long id;
                private String examinationName;
                /**
                 * completed, pass and unlock are separate flags with no rule here tying them
                 * together. For example, a bean may be unlocked but not completed.
                 */
                private boolean completed;
                private boolean pass;
                private boolean unlock;
                private int questionCount;
                /**
                 * finishQuestionCount is not checked against questionCount, and accuracy has no
                 * range enforced.
                 */
                private int finishQuestionCount;
                private int accuracy;

                public long getId() {
                    return id;
                }

                public String getExaminationName() {
                    return examinationName;
                }

                public boolean isCompleted() {
                    return completed;
                }

                public boolean isPass() {
                    return pass;
                }

                public boolean isUnlock() {
                    return unlock;
                }

                public int getQuestionCount() {
                    return questionCount;
                }

                public int getFinishQuestionCount() {
                    return finishQuestionCount;
                }

                public int getAccuracy() {
                    return accuracy;
                }
            }

            /**
             * A document of the unit (size in bytes).
             */
            public static class CoursewareListBean implements Serializable {

                private long id;
                private String title;
                private String coursewareUrl;
                /**
                 * Held as a long, so sizes above 2 GB still fit.
                 */
                private long fileSize;

                public long getId() {
                    return id;
                }

                public String getTitle() {
                    return title;
                }

                public String getCoursewareUrl() {
                    return coursewareUrl;
                }

                public long getFileSize() {
                    return fileSize;
                }

                /**
                 * The mark of the last thing learned in a course.
                 */
                public String generateMark(long lessenId) {
                    // Built from the course id passed in and this courseware's id. For example,
                    // course 12 and courseware 34 give courseware_12_34, so coursewares with the
                    // same id in different courses get different marks.
                    return "courseware_" + lessenId + "_" + id;
                }
            }
        }
    }
}
