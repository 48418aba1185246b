/*
 * Bean that Jackson fills from both the notes and the note replies. Fields are boxed or text, so
 * anything the reply omits stays null.
 */
package com.renbevia.studyspace.svo;

/**
 * A note; the list (getAllNoteBriefs) carries brief, a single note (getNote) carries content.
 */
public class NoteVo {
    private Integer id;
    /**
     * Holds what saveNote and updateNote send as subject, taken from their title argument.
     */
    private String subject;
    private String content;
    private String brief;
    private String t;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }
}
