/*
 * Holds what the floating play bar shows (cover, title and info text) and what it opens: the
 * course id, the full lesson detail and the video picked in it. Every field is filled one by one
 * through its setter and starts as null or 0, so readers must cope with an unset data or
 * selectedVideo.
 */
package com.talretix.lexueui.vo;

/**
 * What the floating play bar shows and opens: a course video or a live lesson.
 */
public class LessenVideoBundle {

    private String cover;
    private String title;
    private String info;
    /**
     * A primitive long, so a bundle that was never given a course reports 0 rather than null.
     */
    private long courseId;
    private LessenDetailBean data;
    private LessenDetailBean.DataBean.CourseUnitListBean.VideoResourceListBean selectedVideo;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public LessenDetailBean getData() {
        return data;
    }

    public void setData(LessenDetailBean data) {
        this.data = data;
    }

    public LessenDetailBean.DataBean.CourseUnitListBean.VideoResourceListBean getSelectedVideo() {
        return selectedVideo;
    }

    public void setSelectedVideo(LessenDetailBean.DataBean.CourseUnitListBean.VideoResourceListBean selectedVideo) {
        this.selectedVideo = selectedVideo;
    }
}
