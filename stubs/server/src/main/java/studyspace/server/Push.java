// Stand-in for the app's backend, push part: logs into the XMPP server as backend@messaging.example
// (registered in band the first time) and sends headline messages to <uid>@messaging.example/a.
// When the XMPP server is down the pushes are dropped quietly and the next push tries again.
// The library rooms are the backend's: the first time one is used, the backend makes it (a persistent room, so
// it outlives its occupants), gives it its subject (which the XMPP server sends from the room's own address,
// stubs/xmpp/mod_backend_subject.lua) and leaves it.
package studyspace.server;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.form.FillableForm;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.jid.parts.Resourcepart;

public class Push {
    static final String DOMAIN = "messaging.example";
    static final String USER = "backend";
    static final String PWD = System.getProperty("studyspace.backendPwd", "backend-pwd");
    static final ExecutorService POOL = Executors.newSingleThreadExecutor();
    static String sHost;
    static XMPPTCPConnection sConn;
    static final Set<Integer> NAMED = ConcurrentHashMap.newKeySet();

    static void start(String host) {
        sHost = host;
        POOL.execute(Push::ensure);
    }

    static void all(List<Integer> uids, String body) {
        POOL.execute(() -> {
            if (!ensure()) {
                System.out.println("push dropped (no XMPP): " + body);
                return;
            }
            for (Integer uid : uids) {
                try {
                    Message msg = sConn.getStanzaFactory().buildMessageStanza()
                            .to(JidCreate.entityFullFrom(uid + "@" + DOMAIN + "/a"))
                            .ofType(Message.Type.headline).setBody(body).build();
                    sConn.sendStanza(msg);
                } catch (Exception e) {
                    System.out.println("push to " + uid + " failed: " + e);
                }
            }
        });
    }

    // Names a library's room (see above); the caller waits, so that the room is the backend's before the user's
    // client joins it. A room that someone else made is left unnamed, and the next use tries again.
    static void name(int room, String subject) {
        if (NAMED.contains(room)) return;
        try {
            POOL.submit(() -> {
                if (!ensure()) return null;
                MultiUserChat muc = MultiUserChatManager.getInstanceFor(sConn)
                        .getMultiUserChat(JidCreate.entityBareFrom(room + "@conference." + DOMAIN));
                boolean made = muc.createOrJoin(Resourcepart.from(USER)) != null;
                try {
                    if (made) {
                        FillableForm form = muc.getConfigurationForm().getFillableForm();
                        form.setAnswer("muc#roomconfig_persistentroom", true);
                        muc.sendConfigurationForm(form);
                    }
                    muc.changeSubject(subject);
                    NAMED.add(room);
                } finally {
                    muc.leave();
                }
                return null;
            }).get();
        } catch (Exception e) {
            System.out.println("room " + room + " not named: " + e);
        }
    }

    static boolean ensure() {
        if (sConn != null && sConn.isAuthenticated()) return true;
        try {
            if (sConn != null) sConn.disconnect();
            sConn = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setHost(sHost).setPort(5422).setXmppDomain(DOMAIN).setResource("backend")
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                    .setConnectTimeout(3000).build());
            sConn.connect();
            try {
                sConn.login(USER, PWD);
            } catch (Exception e) {
                // First start against this XMPP server: make the backend's account, then log in.
                AccountManager.getInstance(sConn).createAccount(Localpart.from(USER), PWD);
                sConn.login(USER, PWD);
            }
            System.out.println("XMPP: logged in as " + USER + "@" + DOMAIN);
            return true;
        } catch (Exception e) {
            System.out.println("XMPP not available: " + e);
            return false;
        }
    }
}
