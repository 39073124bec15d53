package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.activity.MyWebViewActivity;
import com.valderia.core.utils.io.PreferencesUtil;
import com.branelin.sdk.purchase.PaymentGuideInfo;

import java.util.Calendar;

/**
 * Holds the guide that the latest payment config carried and shows it after a payment, at most
 * as often as its frequencies allow ("day", "week" or "month"; any other period counts for good).
 */
public class PaymentGuideManager {

    private static final String KEY_PREFIX = "payment_guide_shown_";

    private PaymentGuideInfo guideInfo;

    private PaymentGuideManager() {
    }

    private static class Instance {
        static PaymentGuideManager instance = new PaymentGuideManager();
    }

    public static PaymentGuideManager getInstance() {
        return Instance.instance;
    }

    /**
     * A config without a guide gives null, which stops the popup.
     */
    public void setGuideInfo(PaymentGuideInfo guideInfo) {
        this.guideInfo = guideInfo;
    }

    public void showPaymentFinishGuidePopup(final Activity activity) {
        final PaymentGuideInfo info = guideInfo;
        if (info == null || !takeShowChance(activity, info)) {
            return;
        }
        new PaymentFinishGuidePopup(activity, info, new PaymentFinishGuidePopup.OnGuideListener() {
            @Override
            public void onGuide(String link, String webview) {
                LogUtil.d("purchase", "payment guide opens " + link);
                if ("1".equals(webview) || "true".equalsIgnoreCase(webview)) {
                    MyWebViewActivity.startActivity(activity, link);
                } else {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDismiss() {
                LogUtil.d("purchase", "payment guide closed");
            }
        }).show();
    }

    /**
     * True when every frequency still has a show left in its current period; the show is then
     * counted against each of them.
     */
    private boolean takeShowChance(Activity activity, PaymentGuideInfo info) {
        for (PaymentGuideInfo.Frequencies frequency : info.getFrequenciesList()) {
            if (shownCount(activity, frequency.getPeriod()) >= frequency.getCount()) {
                return false;
            }
        }
        for (PaymentGuideInfo.Frequencies frequency : info.getFrequenciesList()) {
            int shown = shownCount(activity, frequency.getPeriod());
            PreferencesUtil.putString(activity, KEY_PREFIX + frequency.getPeriod(), periodStamp(frequency.getPeriod()) + " " + (shown + 1));
        }
        return true;
    }

    /**
     * Shows counted in the current period, stored as "stamp count".
     */
    private static int shownCount(Activity activity, String period) {
        String saved = PreferencesUtil.getString(activity, KEY_PREFIX + period);
        String[] parts = saved == null ? new String[0] : saved.split(" ");
        return (parts.length == 2 && parts[0].equals(periodStamp(period))) ? Integer.parseInt(parts[1]) : 0;
    }

    private static String periodStamp(String period) {
        Calendar now = Calendar.getInstance();
        if ("day".equalsIgnoreCase(period)) {
            return now.get(Calendar.YEAR) + "-" + now.get(Calendar.DAY_OF_YEAR);
        } else if ("week".equalsIgnoreCase(period)) {
            return now.get(Calendar.YEAR) + "-w" + now.get(Calendar.WEEK_OF_YEAR);
        } else if ("month".equalsIgnoreCase(period)) {
            return now.get(Calendar.YEAR) + "-m" + now.get(Calendar.MONTH);
        }
        return "all";
    }
}
