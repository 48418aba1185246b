/*
 * Constant URLs and the file provider authority. The URLs are built once, when this class is first
 * loaded, from Config's resource server base.
 */
package com.renbevia.studyspace.zconst;

public class Const {
    public static final String FILE_PROVIDER_AUTHORITY = "com.renbevia.studyspace.fileprovider";
    /**
     * Fixed at class load, so a studyspace.server property set afterwards does not change these
     * URLs.
     */
    public static final String URL_MAINTAIN_TXT = Config.getResServer() + "maintain.txt";
    public static final String URL_USER_PROTOCOL = Config.getResServer() + "user_protocol.html";
    public static final String URL_PRIVACY_POLICY = Config.getResServer() + "privacy_policy.html";
    public static final String URL_APP_LOGO = Config.getResServer() + "image/app_logo.png";
}
