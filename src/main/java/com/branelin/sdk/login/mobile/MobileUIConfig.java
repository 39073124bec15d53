package com.branelin.sdk.login.mobile;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Look of the one-key (carrier) login page, set by the UI before each one-key login. Colours are
 * ARGB ints, sizes dp; *Path fields name drawables; AuthRegisterXmlConfig is the custom layout and
 * AuthRegisterXmlConfigMap maps a view id in it to listeners keyed by action ("close" closes the
 * page before the listener runs).
 */
public class MobileUIConfig {
    public static boolean customUI;
    public static boolean NavReturnHidden;
    public static int SloganTextColor;
    public static int SloganOffsetY;
    public static int NumberSizeDp;
    public static int NumFieldOffsetY;
    public static int LogBtnTextSizeDp;
    public static int LogBtnHeight;
    public static int LogBtnWidth;
    public static int LogBtnOffsetY;
    public static int PrivacyOffsetY;
    public static String UncheckedImgPath;
    public static String CheckedImgPath;
    public static int AppPrivacyColorFir;
    public static String PrivacyBefore;
    public static int PrivacyTextSize;
    public static String AppPrivacyOneFir;
    public static String AppPrivacyOneSec;
    public static String AppPrivacyTwoFir;
    public static String AppPrivacyTwoSec;
    public static boolean setPrivacyState;
    public static int PrivacyMargin;
    public static int DialogWidth;
    public static int DialogHeight;
    public static int NavTextColor;
    public static int setWebNavColor;
    public static int setWebNavTextColor;
    public static int NumberColor;
    public static int LogBtnTextColor;
    public static String LogBtnBackgroundPath;
    public static int AppPrivacyColorSec;
    public static String LogBtnText;
    public static boolean isHiddenNav;
    public static String dialogBgPath;
    public static int AuthRegisterXmlConfig;
    public static final Map<Integer, HashMap<String, XmlConfigListener>> AuthRegisterXmlConfigMap = new HashMap<>();

    /**
     * Called with the view to set it up, and with null when it is clicked.
     */
    public interface XmlConfigListener {
        void onSuccess(View view);
    }
}
