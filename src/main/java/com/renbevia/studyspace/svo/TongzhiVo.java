package com.renbevia.studyspace.svo;

/**
 * Announcement (getLatestTongzhi).
 */
public class TongzhiVo {
    private Integer id;
    private String title;
    private String content;
    private String t;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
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

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }
}
