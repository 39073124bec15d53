/*
 * Opens the store rating page for the configured appid, preferring the installed store app and
 * falling back to a web link, after logging a click event. The region from BranelinSDKCore decides
 * which store app is checked and which link prefix openBrowser uses; the two methods share that
 * choice through the static isCN field.
 */
package com.branelin.sdk.market.rating.taptap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.tds.common.utils.TapGameUtil;

import java.util.HashMap;

public class TapTapRating {

  /**
   * Returns false, with no event logged, when appid is blank; otherwise it returns the TapGameUtil
   * result or, when the app path is not taken, the openBrowser result.
   */
  public static boolean openRating(final Context activity) {
    LogUtil.d("taptap appid:" + appid);
    if (StringUtil.isBlank(appid)) {
      return false;
    }

    BranelinSDKEvents.logCustomEvent("SDK_RatingClickRate", new HashMap() {
      {
      put("shop", "TAPTAP");
      put("appid", appid);
      }
    });

    // Must be set before openBrowser runs, because that method reads isCN to pick the link;
    // calling equals on the literal makes a null region count as not CN.
    isCN = "CN".equals(BranelinSDKCore.getInstance().getRegion());

    if (isCN) {//中国大陆安装了tap则跳转app评分，否则跳转browser
      LogUtil.d("打开中国大陆taptap商店评分");
      // A context that is not an Activity skips the app path and goes straight to the browser
      // link.
      if (activity instanceof Activity && TapGameUtil.isTapTapInstalled(activity)) {
        return TapGameUtil.openReviewInTapTap((Activity) activity, appid);
      }
    } else { //非中国大陆安装了需要跳转到app评分，否则跳转tap browser
      LogUtil.d("打开非中国大陆taptap商店评分");
      if (activity instanceof Activity && TapGameUtil.isTapGlobalInstalled(activity)) {
        return TapGameUtil.openReviewInTapGlobal((Activity) activity, appid);
      }
    }

    return openBrowser(activity, appid);
  }

  //都使用直接跳转商店
  private static boolean openBrowser(Context context, String appId) {
    // The appid is appended as given after the subc1= key, e.g. appid 12345 yields the chosen
    // prefix followed by 12345.
    String url = (isCN ? MarketCnyUrl : MarketIntUrl) + appId;
    try {
      Uri uri = Uri.parse(url);
      Intent intent = new Intent("android.intent.action.VIEW", uri);
      // NEW_TASK is needed so a plain Context, not only an Activity, can start the view intent.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
      return true;
    } catch (Exception ex) {
      // Any failure, such as no app able to handle the link, is printed and reported as false.
      ex.printStackTrace();
    }
    return false;
  }

  public static String appid;

  //是否是中国大陆的，在openRating中赋值
  private static boolean isCN = false;
  private static final String MarketCnyUrl = "https://l.taptap.com/5d1NGyET?subc1=";
  private static final String MarketIntUrl = "https://l.taptap.io/GNYwFaZr?subc1=";
}
