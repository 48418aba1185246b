package com.renbevia.studyspace.svo;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Profile texts; voice is a resource URI ending in _<seconds>.<ext>. Null fields are left out when
 * written, so a partly filled instance changes only its own fields.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProfileVo {
    private String signature;
    private String hometown;
    private String education;
    private String emotion;
    private String career;
    private String voice;

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getEmotion() {
        return emotion;
    }

    public void setEmotion(String emotion) {
        this.emotion = emotion;
    }

    public String getCareer() {
        return career;
    }

    public void setCareer(String career) {
        this.career = career;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }
}
