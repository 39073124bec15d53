/*
 * Wraps the MdidSdkHelper identifier SDK to fetch device identifiers and pass the OAID to the
 * AppIdsUpdater given at construction. loadLibrary has to run first: it sets the static
 * isArchSupport flag and loads the native library, and getDeviceIds returns at once while that
 * flag is false. getDeviceIds initializes the SDK certificate from the static cert string until
 * that succeeds for the instance, then starts the SDK with idListener. idListener is handed to
 * InitSdk and is also called directly with a new IdSupplierImpl on the error codes. Certificate
 * details and the init result are reported as events through JMData.onEvent.
 */
package com.valderia.core.utils.device;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.text.StringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class MsaHelper_v2 {

    public static final String TAG = "DemoHelper";
    /**
     * PEM text read by getDeviceIds, both for the certificate event and for InitCert;
     * loadPemFromAssetFile can supply it.
     */
    public static String cert = "";
    /**
     * Set only by loadLibrary and false by default, so getDeviceIds does nothing until loadLibrary
     * has run on a non-x86 ABI.
     */
    public static boolean isArchSupport;

    /**
     * Once InitCert returns true, later getDeviceIds calls on this instance skip the cert event
     * and the re-initialization; while it is false, each call retries both.
     */
    private boolean certReady = false;

    /**
     * Passed to InitSdk as its log flag.
     */
    public boolean isSDKLogOn = true;

    /**
     * Reads the support flag, the limit flag and the three ids, logs them, and forwards only the
     * OAID to callback. A null supplier or a null callback ends the call with a warning.
     */
    private IIdentifierListener idListener = new IIdentifierListener() {
        @Override
        public void onSupport(IdSupplier ids) {
            if (null == ids) {
                Log.w(TAG, "onSupport: supplier is null");
                return;
            }

            if (null == callback) {
                Log.w(TAG, "onSupport: callbackListener is null");
                return;
            }

            boolean isSupport = ids.isSupported();
            boolean limit = ids.isLimited();
            String oaid = ids.getOAID();
            String vaid = ids.getVAID();
            String aaid = ids.getAAID();

            StringBuilder builder = new StringBuilder();
            builder.append("support: ").append(isSupport ? "true" : "false").append("\n");
            builder.append("limit: ").append(limit ? "true" : "false").append("\n");
            builder.append("OAID: ").append(oaid).append("\n");
            builder.append("VAID: ").append(vaid).append("\n");
            builder.append("AAID: ").append(aaid).append("\n");

            Log.d(TAG, "onSupport: ids: \n" + builder);

            callback.onIdsValid(oaid);
        }
    };

    /**
     * Reads ro.product.cpu.abi through reflection on SystemProperties. An ABI containing x86 skips
     * the native load. Any Throwable, including a failed loadLibrary after the flag was set to
     * true, leaves isArchSupport false.
     */
    public static void loadLibrary() {
        try {
            Class clz = Class.forName("android.os.SystemProperties");
            String abi = (String) clz.getMethod("get", String.class, String.class)
                    .invoke(clz, "ro.product.cpu.abi", "");
            if (abi.contains("x86")) {
                isArchSupport = false;
            } else {
                isArchSupport = true;
                System.loadLibrary("msaoaidsec");
            }
        } catch (Throwable ignored) {
            isArchSupport = false;
        }
    }

    /**
     * Reads the asset line by line and appends '\n' after each line. An empty asset gives an empty
     * string, and an IOException also returns an empty string.
     */
    public static String loadPemFromAssetFile(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName);
             BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
            Log.e(TAG, "loadPemFromAssetFile succ:" + builder);
            return builder.toString();

        } catch (IOException e) {
            Log.e(TAG, "loadPemFromAssetFile failed");
            return "";
        }
    }

    /**
     * Returns a readable summary instead of throwing. Blank input gives "certInfo is null" and
     * unparsable input gives "[Cert Format Error]". Otherwise the result holds the subject name
     * and validity dates, followed by [Expired], [NotYetValid] or [Valid] from checking against
     * the current time.
     */
    public static String getCertInfo(String gmCert) {
        if (StringUtil.isBlank(gmCert)) {
            return "certInfo is null";
        }

        InputStream inputStream;
        X509Certificate x509Cert;
        inputStream = new ByteArrayInputStream(gmCert.getBytes());

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            x509Cert = (X509Certificate) cf.generateCertificate(inputStream);
        } catch (CertificateException e) {
            return "[Cert Format Error]";
        }

        StringBuilder builder = new StringBuilder();
        // Dates are formatted in the device's default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        builder.append("Cert: \n");
        builder.append("SubjectName: ").append(x509Cert.getSubjectX500Principal().getName()).append("\n");
        builder.append("Not Before: ").append(df.format(x509Cert.getNotBefore())).append("\n");
        builder.append("Not After: ").append(df.format(x509Cert.getNotAfter()));

        try {
            x509Cert.checkValidity();
        } catch (CertificateExpiredException e) {
            builder.append("\n[Expired]");
            return builder.toString();
        } catch (CertificateNotYetValidException e) {
            builder.append("\n[NotYetValid]");
            return builder.toString();
        }
        builder.append("\n[Valid]");
        return builder.toString();
    }

    public void getDeviceIds(Context cxt) {
        getDeviceIds(cxt, true, true, true);
    }

    /**
     * The three flags choose which identifiers InitSdk is asked for.
     */
    public void getDeviceIds(Context cxt, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID) {
        if (!isArchSupport) {
            return;
        }

        if (!certReady) {
            // Sent before InitCert on every call until the certificate is ready, so each failed
            // attempt reports the certificate status again.
            JMData.onEvent("oaid_cert_status", new HashMap<String, String>() {{
                put("info", getCertInfo(cert));
            }});

            // Only Error subclasses are caught here, and certReady then stays false; an Exception
            // from InitCert would propagate out of this method.
            try {
                certReady = MdidSdkHelper.InitCert(cxt, cert);
            } catch (Error e) {
                e.printStackTrace();
            }
            if (!certReady) {
                Log.w(TAG, "getDeviceIds: cert init failed");
            }
        }
        // If InitSdk throws an Error, code stays 0. That falls to the unknown-code branch and is
        // reported as code 0 with msg "unKnow".
        int code = 0;
        String msg = "unKnow";
        try {
            // 设置请求超时时间
            MdidSdkHelper.setGlobalTimeout(5000L);
        } catch (Error e) {
            e.printStackTrace();
        }
        try {
            code = MdidSdkHelper.InitSdk(cxt, isSDKLogOn, isGetOAID, isGetVAID, isGetAAID, idListener);
        } catch (Error e) {
            e.printStackTrace();
        }

        // Each error branch passes this new supplier to idListener so callback still hears from
        // this call. The two INIT_INFO codes do not call the listener here.
        IdSupplierImpl _supplier = new IdSupplierImpl();
        if (1008616 == code) {
            Log.w(TAG, "cert not init or check not pass");
            idListener.onSupport(_supplier);
            msg = "INIT_ERROR_CERT_ERROR";
        } else if (1008612 == code) {
            Log.w(TAG, "device not supported");
            idListener.onSupport(_supplier);
            msg = "INIT_ERROR_DEVICE_NOSUPPORT";
        } else if (1008613 == code) {
            Log.w(TAG, "failed to load config file");
            idListener.onSupport(_supplier);
            msg = "INIT_ERROR_LOAD_CONFIGFILE";
        } else if (1008611 == code) {
            Log.w(TAG, "manufacturer not supported");
            idListener.onSupport(_supplier);
            msg = "INIT_ERROR_MANUFACTURER_NOSUPPORT";
        } else if (1008615 == code) {
            Log.w(TAG, "sdk call error");
            idListener.onSupport(_supplier);
            msg = "INIT_ERROR_SDK_CALL_ERROR";
        } else if (1008614 == code) {
            Log.i(TAG, "result delay (async)");
            msg = "INIT_INFO_RESULT_DELAY";
        } else if (1008610 == code) {
            Log.i(TAG, "result ok (sync)");
            msg = "INIT_INFO_RESULT_OK";
        } else {
            Log.w(TAG, "getDeviceIds: unknown code: " + code);
        }
        // Copied into effectively final locals because the anonymous HashMap initializer captures
        // them, and code and msg are reassigned above.
        int finalCode = code;
        String finalMsg = msg;
        JMData.onEvent("oaid_get_status", new HashMap<String, Object>() {{
            put("code", finalCode);
            put("msg", finalMsg);
        }});
    }

    /**
     * Set once in the constructor and may be null; in that case onSupport only logs a warning.
     */
    private final AppIdsUpdater callback;

    public MsaHelper_v2(AppIdsUpdater idsUpdater) {
        this.callback = idsUpdater;
    }

    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }
}
