package com.renbevia.studyspace.svo;

/**
 * One comment of a zone post, stored as JSON inside ZoneVo.comment.
 */
public class ZoneCommentVo {
    private String nick;
    private String content;

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
