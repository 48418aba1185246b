// Stand-in for the SMS code SDK: makes a random 4-digit code per phone, "sends" it by printing
// "SMSSDK code for <phone>: <code>" to System.out, and checks submitted codes. Like the SDK's service,
// it keeps each unused code outside the app (a file a phone under java.io.tmpdir/smssdk-codes), so a
// later run can submit it. Events reach the registered handlers on a background thread, as the SDK
// delivers them.
package cn.smssdk;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SMSSDK {
    private static final int EVENT_GET_VERIFICATION_CODE = 2;
    private static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    private static final int EVENT_GET_VOICE_VERIFICATION_CODE = 8;
    private static final int RESULT_COMPLETE = -1;
    private static final int RESULT_ERROR = 0;

    private static final List<EventHandler> sHandlers = new CopyOnWriteArrayList<>();
    private static final File CODES = new File(System.getProperty("java.io.tmpdir"), "smssdk-codes");
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "SMSSDK");
        thread.setDaemon(true);
        return thread;
    });
    private static final SecureRandom sRandom = new SecureRandom();

    public static void registerEventHandler(EventHandler handler) {
        sHandlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        sHandlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        sendCode(EVENT_GET_VERIFICATION_CODE, country, phone);
    }

    public static void getVoiceVerifyCode(String country, String phone) {
        sendCode(EVENT_GET_VOICE_VERIFICATION_CODE, country, phone);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        sExecutor.execute(() -> {
            File sent = new File(CODES, country + phone);
            if (code == null || !code.equals(read(sent)) || !sent.delete()) {
                fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("验证码错误"));
                return;
            }
            Map<String, Object> data = new HashMap<>();
            data.put("country", country);
            data.put("phone", phone);
            fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        });
    }

    private static void sendCode(int event, String country, String phone) {
        sExecutor.execute(() -> {
            String code = String.format("%04d", sRandom.nextInt(10000));
            try {
                CODES.mkdirs();
                Files.write(new File(CODES, country + phone).toPath(), code.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                fire(event, RESULT_ERROR, e);
                return;
            }
            System.out.println("SMSSDK code for " + phone + ": " + code);
            fire(event, RESULT_COMPLETE, false);
        });
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static void fire(int event, int result, Object data) {
        for (EventHandler handler : sHandlers) {
            handler.afterEvent(event, result, data);
        }
    }
}
