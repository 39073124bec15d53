/*
 * Produces digests of the signing certificates of the calling app's own package as colon-separated
 * uppercase hex. getSignInfo reads the signatures through PackageManager and hashes each with the
 * algorithm named by type. The three instance getters keep only the first result for MD5, SHA1 or
 * SHA256. Lookup and digest errors are logged through LogUtil rather than thrown.
 */
package com.valderia.core.utils.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.valderia.core.utils.LogUtil;

import java.security.MessageDigest;
import java.util.ArrayList;

public class AppSg {

    private static Signature[] getPackageSignatures(Context context, String packageName) {
        Signature[] signatures;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            signatures = packageInfo.signatures;
        } catch (Exception e) {
            LogUtil.e(e.toString());
            return null;
        }
        return signatures;
    }

    public static ArrayList<String> getSignInfo(Context context, String type) {
        String packageName;
        ArrayList<String> signStrs;
        // A null context, type or package name gives null instead of a list; the package name
        // comes from the context, so only this app's signatures are read.
        if (context == null || type == null || (packageName = context.getPackageName()) == null) return null;
        signStrs = new ArrayList<>();

        Signature[] signatures;

        try {
            signatures = getPackageSignatures(context, packageName);
            // If the lookup returned null, this loop throws, the catch logs it and an empty list
            // is returned; an unrecognised type adds the literal error! for each signature.
            for (Signature sig : signatures) {
                String sign = md5Name.equals(type) ? digestSignature(sig, md5Name)
                        : sha1Name.equals(type) ? digestSignature(sig, sha1Name)
                        : sha256Name.equals(type) ? digestSignature(sig, sha256Name)
                        : "error!";
                signStrs.add(sign);

            }
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }

        return signStrs;

    }


    private static final String md5Name = "MD5";
    private static final String sha1Name = "SHA1";
    private static final String sha256Name = "SHA256";

    public AppSg() {
    }
    /**
     * Like getS1 and getS2, a null or empty result from getSignInfo becomes an empty string.
     */
    public String getM5(Context context) {
        ArrayList<String> signInfo = getSignInfo(context, md5Name);
        return signInfo == null || signInfo.size() == 0 ? "" : signInfo.get(0);
    }
    public String getS1(Context context) {
        ArrayList<String> signInfo = getSignInfo(context, sha1Name);
        return signInfo == null || signInfo.size() == 0 ? "" : signInfo.get(0);
    }
    public String getS2(Context context) {
        ArrayList<String> signInfo = getSignInfo(context, sha256Name);
        return signInfo == null || signInfo.size() == 0 ? "" : signInfo.get(0);
    }

    /**
     * @param sig，signature
     * @param name，摘要类型
     */
    private static String digestSignature(Signature sig, String name) {
        byte[] signatureBytes = sig.toByteArray();
        // error! stays the result whenever the digest cannot be computed.
        String signStr = "error!";

        try {
            MessageDigest messageDigest = MessageDigest.getInstance(name);
            if (messageDigest != null) {
                byte[] digestBytes = messageDigest.digest(signatureBytes);

                StringBuilder hexString = new StringBuilder();
                for (byte digestByte : digestBytes) {
                    // Adding 0x100 keeps three hex digits, so substring(1,3) yields two with a
                    // leading zero: byte 0x0A gives 10a, then 0A.
                    hexString.append(Integer.toHexString(0x0100 + (digestByte & 0x00FF)).substring(1, 3).toUpperCase());
                    hexString.append(":");
                }
                // Removes the final colon, so a 16-byte MD5 digest becomes 47 characters.
                hexString = new StringBuilder(hexString.substring(0, hexString.length() - 1));
                signStr = hexString.toString();

            }
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
        return signStr;
    }
}
