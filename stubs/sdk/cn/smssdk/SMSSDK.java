package cn.smssdk;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the SMSSDK (the SMS verification service): no SMS is sent. getVerificationCode
 * makes a random 4-digit code for the phone and keeps it, and in lastCode for tests (the "SMS"
 * the user reads); submitVerificationCode checks the typed code against the last one made for
 * that country and phone. The outcome reaches every registered EventHandler on a background
 * thread (one for all requests, in order), with the real SDK's event and result values.
 */
public class SMSSDK {

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    /** The last code made, for any phone. */
    public static volatile String lastCode;

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Code by country + "|" + phone. */
    private static final Map<String, String> sCodes = new ConcurrentHashMap<String, String>();
    private static final List<EventHandler> sHandlers = new CopyOnWriteArrayList<EventHandler>();
    /** One background thread, so the outcomes arrive in the order of the requests. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "SMSSDK");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void registerEventHandler(EventHandler handler) {
        sHandlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        sHandlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        // The real SDK has its service text the code to the phone; here it is made locally and
        // only kept.
        String code = String.format("%04d", RANDOM.nextInt(10000));
        sCodes.put(country + "|" + phone, code);
        lastCode = code;
        afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
    }

    /**
     * A wrong code, or a phone no code was made for, gives RESULT_ERROR with a Throwable whose
     * message is the real SDK's error JSON (status 468, wrong code).
     */
    public static void submitVerificationCode(String country, String phone, String code) {
        String expected = sCodes.get(country + "|" + phone);
        if (expected != null && expected.equals(code)) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("country", country);
            data.put("phone", phone);
            afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new Throwable("{\"status\":468,\"detail\":\"验证码错误\"}"));
        }
    }

    private static void afterEvent(final int event, final int result, final Object data) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : sHandlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}
