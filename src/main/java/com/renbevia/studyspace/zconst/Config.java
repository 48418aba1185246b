package com.renbevia.studyspace.zconst;

/**
 * Server addresses. The host comes from the setting studyspace.server (a system property), so
 * that the API, resource and XMPP servers can be pointed at this machine.
 */
public class Config {
    private static final String HOST = System.getProperty("studyspace.server", "127.0.0.1");

    public static String getApiServer() {
        return "http://" + HOST + ":8086/api/";
    }

    /**
     * Ends with "/": resources are named relative to it ("img/a.png").
     */
    public static String getResServer() {
        return "http://" + HOST + ":8086/res/";
    }

    public static String getXmppIPHost() {
        return HOST;
    }
}
