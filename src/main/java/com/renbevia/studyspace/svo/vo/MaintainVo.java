/*
 * Plain bean for the maintenance notice, with a title and message to show while c is nonzero.
 */
package com.renbevia.studyspace.svo.vo;

/**
 * Content of maintain.txt; c != 0 means the service is under maintenance.
 */
public class MaintainVo {
    /**
     * An instance whose c was never set keeps the int default 0 and so reads as not under
     * maintenance.
     */
    private int c;
    private String title;
    private String msg;

    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
