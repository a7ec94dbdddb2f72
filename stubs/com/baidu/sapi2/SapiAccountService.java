// Stand-in for the Baidu passport (sapi2) SDK's account service, which can't be had. It does the
// passport's part itself: getDynamicPwd checks the phone number, makes a 6-digit code valid for
// five minutes and hands it to the SmsSender (by default it is written to the log, as there is no
// SMS gateway); dynamicPwdLogin checks the code and signs in, with a session (bduss) that tells a
// backend who signed in. Results arrive on the main thread.
package com.baidu.sapi2;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.baidu.sapi2.callback.DynamicPwdLoginCallback;
import com.baidu.sapi2.callback.GetDynamicPwdCallback;
import com.baidu.sapi2.result.DynamicPwdLoginResult;
import com.baidu.sapi2.result.GetDynamicPwdResult;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class SapiAccountService {
    public static final int CODE_LENGTH = 6;
    public static final long CODE_VALID_MILLIS = 5 * 60 * 1000L;
    public static final long RESEND_INTERVAL_MILLIS = 60 * 1000L;

    /** Where a code goes once made. */
    public interface SmsSender {
        void send(String phone, String code);
    }

    private static final class SentCode {
        final String code;
        final long sentAt;

        SentCode(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    private final SapiAccountManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private final Map<String, SentCode> sentCodes = new HashMap<>();
    private SmsSender smsSender = new SmsSender() {
        @Override
        public void send(String phone, String code) {
            Log.i("sapi2", "SMS code for " + phone + ": " + code);
        }
    };

    SapiAccountService(SapiAccountManager manager) {
        this.manager = manager;
    }

    public void setSmsSender(SmsSender smsSender) {
        this.smsSender = smsSender;
    }

    /**
     * Result codes: 0 sent, 3 not a mainland mobile number, 4 asked again within a minute.
     */
    public void getDynamicPwd(final GetDynamicPwdCallback callback, final String phone) {
        final GetDynamicPwdResult result = new GetDynamicPwdResult();
        long now = System.currentTimeMillis();
        synchronized (sentCodes) {
            SentCode last = sentCodes.get(phone);
            if (!isPhoneNumber(phone)) {
                result.setResultCode(3);
                result.setResultMsg("手机号格式不正确");
            } else if (last != null && now - last.sentAt < RESEND_INTERVAL_MILLIS) {
                result.setResultCode(4);
                result.setResultMsg("发送太频繁");
            } else {
                String code = newCode();
                sentCodes.put(phone, new SentCode(code, now));
                smsSender.send(phone, code);
                result.setResultCode(0);
                result.setResultMsg("发送成功");
            }
        }
        callback.onStart();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (result.getResultCode() == 0) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result);
                }
                callback.onFinish();
            }
        });
    }

    /**
     * Result codes: 0 signed in, 3 bad phone number, 12 wrong or expired code. A code signs in
     * once.
     */
    public void dynamicPwdLogin(final DynamicPwdLoginCallback callback, final String phone,
            final String code, Map<String, String> extras) {
        final DynamicPwdLoginResult result = new DynamicPwdLoginResult();
        synchronized (sentCodes) {
            SentCode sent = sentCodes.get(phone);
            if (!isPhoneNumber(phone)) {
                result.setResultCode(3);
                result.setResultMsg("手机号格式不正确");
            } else if (sent == null || code == null || !sent.code.equals(code)
                    || System.currentTimeMillis() - sent.sentAt > CODE_VALID_MILLIS) {
                result.setResultCode(12);
                result.setResultMsg("验证码错误");
            } else {
                sentCodes.remove(phone);
                SapiAccount account = new SapiAccount();
                account.phone = phone;
                account.uid = uidOf(phone);
                account.displayname = phone.substring(0, 3) + "****" + phone.substring(7);
                account.bduss = sessionOf(account);
                manager.setSession(account);
                result.setResultCode(0);
                result.setResultMsg("登录成功");
                result.setAccount(account);
            }
        }
        callback.onStart();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (result.getResultCode() == 0) {
                    manager.notifyLogin(result.getAccount());
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result);
                }
                callback.onFinish();
            }
        });
    }

    /**
     * The passport's web check (asked for with result code 5) needs its web pages, which this
     * stand-in does not have; it reports failure. This stand-in never asks for it.
     */
    public void webAuth(String phone, final WebAuthListener listener) {
        final WebAuthResult result = new WebAuthResult();
        result.setResultCode(-1);
        result.setResultMsg("不支持网页验证");
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(result);
            }
        });
    }

    /**
     * The session a backend is given (as the BDUSS cookie): URL-safe base64 of the uid, the name
     * shown and a random part, so the backend can tell who signed in.
     */
    private static String sessionOf(SapiAccount account) {
        String session = account.uid + "|" + account.displayname + "|" + UUID.randomUUID().toString().replace("-", "");
        return Base64.encodeToString(session.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private String newCode() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            builder.append(random.nextInt(10));
        }
        return builder.toString();
    }

    private static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * A stable uid for a phone number: the first 8 bytes of its SHA-256, as a positive number.
     */
    private static String uidOf(String phone) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(phone.getBytes("UTF-8"));
            byte[] head = new byte[8];
            System.arraycopy(digest, 0, head, 0, 8);
            return new BigInteger(1, head).shiftRight(1).toString();
        } catch (Exception e) {
            return String.format(Locale.ROOT, "%d", Math.abs((long) phone.hashCode()));
        }
    }
}
