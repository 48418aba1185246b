// Stand-in for WeChat's OAuth endpoints that the app's QQWXController calls: https://api.weixin.qq.com
// /sns/oauth2/access_token (a one-time code for an access token and the user's open id) and /sns/userinfo,
// on 127.0.0.1:443 with the certificate that start.sh makes; the hosts file and the trust store given to the
// app's JVM (README) point that host here. /stub/code stands for the WeChat app: it gives a one-time code for
// the WeChat user it is told of (openid, nickname, sex 1/2, headimgurl), as WeChat does once that user agrees.
// WeChat's users always have a picture: without a headimgurl the user gets one of the resource server's.
package studyspace.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WeChat {
    static final Map<String, Map<String, Object>> CODES = new ConcurrentHashMap<>(), TOKENS = new ConcurrentHashMap<>();

    static void start(String keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer hs = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        hs.setHttpsConfigurator(new HttpsConfigurator(ssl));
        hs.createContext("/", WeChat::handle);
        hs.start();
    }

    static void handle(HttpExchange ex) {
        try {
            Server.Req r = Server.parse(ex);
            Object out;
            switch (ex.getRequestURI().getPath()) {
                case "/stub/code": {
                    String code = UUID.randomUUID().toString().replace("-", "");
                    CODES.put(code, Server.m("openid", r.need("openid"), "nickname", r.need("nickname"),
                            "sex", r.i("sex", 1), "headimgurl", r.s("headimgurl") == null
                                    ? "http://127.0.0.1:8086/res/image/wx_headimg.png" : r.s("headimgurl")));
                    out = Server.m("code", code);
                    break;
                }
                case "/sns/oauth2/access_token": {
                    Map<String, Object> user = r.s("code") == null || !"authorization_code".equals(r.s("grant_type"))
                            ? null : CODES.remove(r.s("code"));
                    if (user == null) {
                        out = Server.m("errcode", 40029, "errmsg", "invalid code");
                        break;
                    }
                    String token = UUID.randomUUID().toString().replace("-", "");
                    TOKENS.put(token, user);
                    out = Server.m("access_token", token, "expires_in", 7200, "refresh_token", UUID.randomUUID().toString(),
                            "openid", user.get("openid"), "scope", "snsapi_userinfo");
                    break;
                }
                case "/sns/userinfo": {
                    Map<String, Object> user = r.s("access_token") == null ? null : TOKENS.get(r.s("access_token"));
                    out = user == null || !user.get("openid").equals(r.s("openid"))
                            ? Server.m("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest")
                            : user;
                    break;
                }
                default:
                    throw new Server.Fail(404, "no " + ex.getRequestURI().getPath());
            }
            Server.send(ex, 200, Server.M.writeValueAsBytes(out), "application/json; charset=utf-8");
        } catch (Server.Fail f) {
            Server.send(ex, f.code, f.getMessage().getBytes(), "text/plain");
        } catch (Exception e) {
            e.printStackTrace();
            Server.send(ex, 500, String.valueOf(e).getBytes(), "text/plain");
        }
    }
}
