/*
 * Determines the locale the app should display, using platform APIs reached by reflection on API
 * 24 and later. init must be called first to supply Resources and a Context; without it, or on
 * older releases, Locale.getDefault() is returned. When the system locale list has several
 * entries, the app's asset locale names are matched against it. Otherwise, or if that fails, the
 * first locale of the current configuration is used, and any further failure falls back to the
 * default locale. Reflected handles are cached in static fields and filled lazily on first use.
 */
package com.valderia.core.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class LocaleUtil
{
  /**
   * Holds the application context set by init; getLocale skips the reflective path while this or
   * resources is null.
   */
  private static Context context;
  /**
   * Reflected handles are kept across calls so each lookup runs at most once after it succeeds.
   */
  private static Method configGetLocalesMethod;
  private static Method configSetLocalesMethod;
  private static Method assetGetNonSystemLocalesMethod;
  private static Method getFirstMatchMethod;
  private static Method isPseudoLocalesOnlyMethod;
  private static Method localeListGetDefaultMethod;
  private static Method localeListGetMethod;
  private static Method localeListIsEmptyMethod;
  /**
   * Also guards the first lookup block: once this is set, those lookups are not repeated.
   */
  private static Class localeListClass;
  private static Method spareMethod;
  private static Method localeListSizeMethod;
  /**
   * Supplies the AssetManager whose locale names are matched; it is set by init.
   */
  private static Resources resources;

  public static Locale getLocale() {

    // LocaleList and Configuration.getLocales exist from API 24 (N); older releases go straight to
    // Locale.getDefault().
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      boolean initialized = false;
      try {
        if (localeListClass == null) {
          localeListClass = Class.forName("android.os.LocaleList");
          configGetLocalesMethod = Configuration.class.getDeclaredMethod("getLocales", new Class[0]);
          configGetLocalesMethod.setAccessible(true);
          localeListGetMethod = localeListClass.getDeclaredMethod("get", new Class[] { Integer.TYPE });
        }

        // Throwing here leaves initialized false, which skips both reflective attempts and ends at
        // Locale.getDefault().
        if ((resources == null) || (context == null)) {
          throw new Exception("need to init LocalUtil");
        }
        initialized = true;
      }
      catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e1) {
        e1.printStackTrace();
      } catch (InvocationTargetException e1) {
        e1.printStackTrace();
      } catch (ClassNotFoundException e1) {
        e1.printStackTrace();
      } catch (Exception e1) {
        e1.printStackTrace();
      }

      if (initialized) {
        try {
          // localeListIsEmptyMethod guards this batch, which fetches the hidden LocaleList,
          // Configuration and AssetManager members in one pass.
          if (localeListIsEmptyMethod == null) {
            localeListIsEmptyMethod = localeListClass.getDeclaredMethod("isEmpty", new Class[0]);
            localeListIsEmptyMethod.setAccessible(true);
            localeListGetDefaultMethod = localeListClass.getDeclaredMethod("getDefault", new Class[0]);
            localeListGetDefaultMethod.setAccessible(true);
            configSetLocalesMethod = Configuration.class.getDeclaredMethod("setLocales", new Class[] { localeListClass });
            configSetLocalesMethod.setAccessible(true);
            localeListSizeMethod = localeListClass.getDeclaredMethod("size", new Class[0]);
            localeListSizeMethod.setAccessible(true);
            assetGetNonSystemLocalesMethod = AssetManager.class.getDeclaredMethod("getNonSystemLocales", new Class[0]);
            assetGetNonSystemLocalesMethod.setAccessible(true);
            isPseudoLocalesOnlyMethod = localeListClass.getDeclaredMethod("isPseudoLocalesOnly", new Class[] { String[].class });
            isPseudoLocalesOnlyMethod.setAccessible(true);
            getFirstMatchMethod = localeListClass.getDeclaredMethod("getFirstMatchWithEnglishSupported", new Class[] { String[].class });
            getFirstMatchMethod.setAccessible(true);
          }
          Object localeList = localeListGetDefaultMethod.invoke(null, new Object[0]);
          String[] localeNames;
          // Matching against the app's own locales is tried only when the default list holds more
          // than one locale; with one entry, the configuration's first locale is used below.
          if (((Integer)localeListSizeMethod.invoke(localeList, new Object[0])).intValue() > 1) {
            localeNames = (String[])assetGetNonSystemLocalesMethod.invoke(resources.getAssets(), new Object[0]);
            // If the app's non-system asset locales are only pseudo locales, all asset locales are
            // tried; if those are pseudo-only as well, matching is skipped.
            if (((Boolean)isPseudoLocalesOnlyMethod.invoke(null, new Object[] { localeNames })).booleanValue()) {
              localeNames = resources.getAssets().getLocales();
              if (((Boolean)isPseudoLocalesOnlyMethod.invoke(null, new Object[] { localeNames })).booleanValue())
                localeNames = null;
            }
            if (localeNames != null) {
              // Picks the first locale in the user's list that the app's locale names can serve.
              Locale locale = (Locale)getFirstMatchMethod.invoke(localeList, new Object[] { localeNames });

              LogUtil.d(new StringBuilder().append("getlocal from bestLocale succeeed:").append(locale).toString());
              return locale;
            }
          }
        }
        catch (NoSuchMethodException e) {
          e.printStackTrace();
        } catch (InvocationTargetException e1) {
          e1.printStackTrace();
        } catch (IllegalAccessException e1) {
          e1.printStackTrace();
        } catch (Exception e1) {
          e1.printStackTrace();
        }
        try
        {
          // The fallback takes the first entry of the configuration's LocaleList, read through the
          // context given to init rather than through resources.
          Configuration configuration = context.getResources().getConfiguration();
          Object localeList = configGetLocalesMethod.invoke(configuration, new Object[0]);
          Locale local = (Locale)localeListGetMethod.invoke(localeList, new Object[] { Integer.valueOf(0) });

          LogUtil.d("getlocal from LocaleList succeeed");
          return local;
        }
        catch (IllegalAccessException e1) {
          e1.printStackTrace();
        } catch (InvocationTargetException e1) {
          e1.printStackTrace();
        } catch (Exception e1) {
          e1.printStackTrace();
        }
      }
    }

    // This is reached on API 24+ only when init was missing or both reflective attempts threw.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      LogUtil.d("getlocal from LocaleList fail");
    }

    return Locale.getDefault();
  }

  public static void init(Context context, Resources mResource)
  {
    // resources is assigned first, so it is kept even if reading the application context throws.
    try {
      resources = mResource;
      // Keeps the application context, so the static field does not hold the caller's own context.
      LocaleUtil.context = context.getApplicationContext();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
