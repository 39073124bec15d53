/*
 * Switches the app's display language, and later re-applies that choice to a context. onStart maps
 * a language key to a Locale and writes it into the context's resource configuration. It also
 * stores a region-tagged code under "refresh_language". The static fixLocaleToContext reads that
 * stored code back and builds a context with the matching locale, so the saved choice only exists
 * once onStart has run. Unknown keys fall back to US English.
 */
package com.branelin.sdk.commond.task;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.sdk.commond.Info.LanguageStartInfo;
import com.branelin.sdk.task.BaseTask;

import java.util.Locale;

/**
 * 切换语言相关的逻辑
 * */
public class CmdChangLanguage extends BaseTask<LanguageStartInfo, Object> {

    @Override
    protected void onStart(LanguageStartInfo info , CallbackHelper callbackHelper) {
        Context context = info.getContext();
        String mLangKey = info.getLang();

        // With no context or a blank key the task ends here, without touching configuration or
        // preferences and without calling the callback.
        if(context == null || StringUtil.isBlank(mLangKey)){
            return;
        }

        Locale locale;
        String refreshLan;
        // Keys are matched case-sensitively and exactly, so "zh-Hans" gives SIMPLIFIED_CHINESE
        // stored as "zh-CN", while "ZH-HANS" or "en" fall through to the US default.
        if (mLangKey.equals("zh-Hans")) {
            locale = Locale.SIMPLIFIED_CHINESE;
            refreshLan = "zh-CN";

        } else if (mLangKey.equals("zh-Hant")) {
            locale = Locale.TRADITIONAL_CHINESE;
            refreshLan = "zh-TW";

        } else if (mLangKey.equals("ja")) {
            locale = Locale.JAPAN;
            refreshLan = "ja-JP";

        } else if (mLangKey.equals("ko")) {
            locale = Locale.KOREA;
            refreshLan = "ko-KR";

        } else if (mLangKey.equals("th")) {
            locale = new Locale("th", "TH");
            refreshLan = "th-TH";

        } else if (mLangKey.equals("vi")) {
            locale = new Locale("vi", "VN");
            refreshLan = "vi-VN";

        } else if (mLangKey.equals("es")) {
            locale = new Locale("es", "ES");
            refreshLan = "es-ES";

        } else {
            // Every key not matched above, including "en", ends up as Locale.US and the stored
            // code "en-US".
            locale = Locale.US;
            refreshLan = "en-US";
        }
        Configuration configuration = context.getResources().getConfiguration();
        // From API 24 (N) the locale is set as a single-entry LocaleList; older versions only
        // support the single-locale setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        }else{
            configuration.setLocale(locale);
        }

        // Passing null display metrics changes only the configuration; the new locale applies to
        // resources loaded through this context's Resources from now on.
        context.getResources().updateConfiguration(configuration, null);

        // The stored code is what fixLocaleToContext reads back, so each refreshLan value here
        // needs a matching branch there, or it would reload as Locale.US.
        PreferencesUtil.putString(context, "refresh_language", refreshLan);
    }

    /**
     * 语言切换，需要修正context中的变量
     * */
    public static Context fixLocaleToContext(Context context1 , boolean useSystemLanguage) {
        Context context = context1;
        LogUtil.i("fixLocaleToContext---start");
        Configuration configuration = context.getResources().getConfiguration();
        // Reads the code that onStart stored; when it is blank, or the caller wants the system
        // language, the configuration is passed on unchanged.
        String refreshLanguage = PreferencesUtil.getString(context, "refresh_language");
        if (!useSystemLanguage && !StringUtil.isBlank(refreshLanguage)) {
            Locale locale;
            // This is the reverse of the mapping in onStart; for example "ja-JP" gives
            // Locale.JAPAN, and an unknown code gives Locale.US.
            if (refreshLanguage.equals("zh-CN")) {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else if (refreshLanguage.equals("zh-TW")) {
                locale = Locale.TRADITIONAL_CHINESE;
            } else if (refreshLanguage.equals("ja-JP")) {
                locale = Locale.JAPAN;
            } else if (refreshLanguage.equals("ko-KR")) {
                locale = Locale.KOREA;
            } else if (refreshLanguage.equals("th-TH")) {
                locale = new Locale("th", "TH");
            } else if (refreshLanguage.equals("vi-VN")) {
                locale = new Locale("vi", "VN");
            } else if (refreshLanguage.equals("es-ES")) {
                locale = new Locale("es", "ES");
            }else {
                locale = Locale.US;
            }
            configuration.setLocale(locale);
            context.getResources().updateConfiguration(configuration, null);
            LogUtil.i("fixLocaleToContext---createConfigurationContext---success");
        }

        // A configuration context is built in both branches, so callers must use the returned
        // context rather than the one they passed in.
        context = context.createConfigurationContext(configuration);
        return context;
    }

    @Override
    public String getTaskName() {
        return null;
    }
}
