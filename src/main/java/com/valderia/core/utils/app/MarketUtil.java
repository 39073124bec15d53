package com.valderia.core.utils.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.ui.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MarketUtil {
    /**
     * Package names, compared ignoring case, with the package of each resolved activity in the
     * matching goto...Market method.
     */
    static final String baiduMarketPackage = "com.baidu.appsearch";
    static final String wandoujiaMarketPackage = "com.wandoujia.phoenix2";
    static final String tencentMarketPackage = "com.tencent.android.qqdownloader";
    static final String pandaMarketPackage = "com.dragon.android.pandaspace";
    static final String qihooMarketPackage = "com.qihoo.appstore";
    static final String playMarketPackage = "com.android.vending";
    /**
     * Comparator results used by gotoMarket's sort: a positive value places the first argument
     * after the second, a negative value places it before.
     */
    public static int A_AFTER_B = 1;
    public static int A_BEFORE_B = -1;


    public static List<Intent> getMarkAppList(Context context, String apk_pkgName) {
        List<Intent> ml = new ArrayList<>();

        if (context == null)
            return ml;

        // 欲跳转market页面url
        String sMarketAddr = "market://details?id=" + apk_pkgName;

        PackageManager mPackageManager = context.getPackageManager();
        Intent itIntent = new Intent(Intent.ACTION_VIEW);
        itIntent.setData(Uri.parse(sMarketAddr));

        // Flags 0 returns every activity whose filter accepts the view action on this URI, in the
        // order PackageManager gives them.
        List<ResolveInfo> mInfo = mPackageManager.queryIntentActivities(
                itIntent, 0);

        int size = mInfo.size();
        for (int i = 0; i < size; i++) {
            ResolveInfo resolveInfo = mInfo.get(i);
            ActivityInfo activityInfo = resolveInfo.activityInfo;

            String apk_name = activityInfo.packageName;
            String market_name = activityInfo.name;

            // A new intent is built per match because setClassName changes the component in place;
            // reusing one object would leave every list entry aimed at the last match.
            Intent launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse(sMarketAddr));

            launchIntent.setClassName(apk_name, market_name);
            ml.add(launchIntent);
        }

        return ml;
    }

    public static List<Intent> getEnableSearchMarkets(Context context, String keyword) {
        List<Intent> ml = new ArrayList<>();

        if (context == null)
            return ml;

        // 欲跳转market页面url
        String sMarketAddr = "market://search?q=" + keyword;

        PackageManager mPackageManager = context.getPackageManager();
        Intent itIntent = new Intent(Intent.ACTION_VIEW);
        itIntent.setData(Uri.parse(sMarketAddr));

        List<ResolveInfo> mInfo = mPackageManager.queryIntentActivities(
                itIntent, 0);

        int size = mInfo.size();
        for (int i = 0; i < size; i++) {
            ResolveInfo resolveInfo = mInfo.get(i);
            ActivityInfo activityInfo = resolveInfo.activityInfo;

            String apk_name = activityInfo.packageName;
            String market_name = activityInfo.name;

            Intent launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse(sMarketAddr));

            launchIntent.setClassName(apk_name, market_name);
            ml.add(launchIntent);
        }

        return ml;
    }

    /**
     * Opens a keyword search in one installed market, shows a toast if none can handle it, and
     * logs any launch exception instead of throwing.
     */
    public static void searchOnMarket(final Context context, String keyword,  final String preferredPackage) {
        ArrayList<Intent> marketList = (ArrayList<Intent>) MarketUtil.getEnableSearchMarkets(context, keyword);

        if (marketList.size() <= 0) {
            ToastUtil.center("对不起，没有在手机中发现电子市场", context);
            return ;
        }

        // Captured once so the comparator can push this app itself to the end when it also handles
        // market URIs.
        final String currentPackage = context.getPackageName();
        // 执行排序
        Collections.sort(marketList, new Comparator() {
            // Checks run in a fixed order: preferred package first, own package last, then lower
            // valueofPkg first. For example, the package in playMarketPackage (rank 1) sorts ahead
            // of an unlisted market (rank 100).
            @Override
            public int compare(Object in1, Object in2) {
                Intent marketIntent1 = (Intent) in1;
                Intent marketIntent2 = (Intent) in2;

                String pkg1 = marketIntent1.getComponent().getPackageName();
                String pkg2 = marketIntent2.getComponent().getPackageName();

                final int pkg1Value = valueofPkg(context, pkg1);
                final int pkg2Value = valueofPkg(context, pkg2);


                // This test comes before the own-package test, so a preferred package that is also
                // this app still sorts first.
                if (pkg1.equalsIgnoreCase(preferredPackage)) {
                    return -1;
                }

                if (pkg2.equalsIgnoreCase(preferredPackage)) {
                    return 1;
                }

                if (pkg1.equalsIgnoreCase(currentPackage)) {
                    return 1;
                }

                if (pkg2.equalsIgnoreCase(currentPackage)) {
                    return -1;
                }

                // Equal ranks fall through to 1, so the first argument is placed after the second.
                if (pkg1Value < pkg2Value) {
                    return -1;
                }

                return 1;
            }
        });

        // The list is non-empty here because of the size check above.
        Intent marketIntent = marketList.get(0);

        try {
            // setFlags replaces any earlier flags; FLAG_ACTIVITY_NEW_TASK lets the start succeed
            // when context is not an Activity.
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);
        } catch (Exception e) {
            // The message starts with the stack frame of this line, so the log shows which launch
            // failed.
            LogUtil.e(new Throwable().getStackTrace()[0].toString() + " Exception ",
                    e);
        }
    }

    /**
     * Opens apk_pkgName's details page in the best-ranked market. Returns 1 when no market can
     * handle it, and 0 otherwise, including when the start threw and was only logged.
     */
    public static int gotoMarket(final Context context, String apk_pkgName, final String preferredPackage, final boolean needGrade) {
        ArrayList<Intent> marketList = (ArrayList<Intent>) MarketUtil.getMarkAppList(context, apk_pkgName);

        if (marketList.size() <= 0) {
            return 1;
        }


        final String currentPackage = context.getPackageName();
        // 执行排序
        Collections.sort(marketList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                Intent marketIntent1 = (Intent) lhs;
                Intent marketIntent2 = (Intent) rhs;

                String pkg1 = marketIntent1.getComponent().getPackageName();
                String pkg2 = marketIntent2.getComponent().getPackageName();

                final int pkg1Value = valueofPkg(context, pkg1);
                final int pkg2Value = valueofPkg(context, pkg2);

                // Identical packages compare equal before any ranking, so two activities from one
                // market keep a consistent order.
                if (pkg1.equalsIgnoreCase(pkg2)) {
                    return 0;
                }

                if (pkg1.equalsIgnoreCase(preferredPackage)) {
                    return A_BEFORE_B;
                }

                if (pkg2.equalsIgnoreCase(preferredPackage)) {
                    return A_AFTER_B;
                }

                if (pkg1.equalsIgnoreCase(currentPackage)) {
                    return A_AFTER_B;
                }

                if (pkg2.equalsIgnoreCase(currentPackage)) {
                    return A_BEFORE_B;
                }


                // With needGrade set, markets for which PreferencesUtil.isFeedbackedMarket is
                // false sort ahead of those for which it is true; ranking by valueofPkg applies
                // only when both are the same.
                if (!PreferencesUtil.isFeedbackedMarket(context, pkg1) && PreferencesUtil.isFeedbackedMarket(context, pkg2) && needGrade) {
                    return -1;
                }

                if (PreferencesUtil.isFeedbackedMarket(context, pkg1) && !PreferencesUtil.isFeedbackedMarket(context, pkg2) && needGrade) {
                    return 1;
                }

                if (pkg1Value < pkg2Value) {
                    return -1;
                }

                return 1;
            }
        });

        Intent marketIntent = marketList.get(0);

        try {
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Logs the full intent URI so the chosen market and component can be seen in the log.
            LogUtil.e(marketIntent.toUri(0));
            context.startActivity(marketIntent);
        } catch (Exception e) {
            LogUtil.e(new Throwable().getStackTrace()[0].toString() + " Exception ",
                    e);
        }

        // The chosen market is recorded as feedbacked, so later calls with needGrade sort it
        // behind markets not yet recorded. This happens whether or not the start above succeeded.
        if (needGrade) {
            String targetPkg = marketIntent.getComponent().getPackageName();
            if (!PreferencesUtil.isFeedbackedMarket(context, targetPkg)) {
                PreferencesUtil.setFeedbackMarket(context, targetPkg);
            }
        }

        return 0;
    }

    /**
     * Calls IntentUtil.startActivityByPackageName for the market in qihooMarketPackage with
     * FLAG_ACTIVITY_CLEAR_TOP, then starts the first details intent for pkg that resolves to that
     * same package, adding FLAG_ACTIVITY_CLEAR_TASK. If that market cannot show details, nothing
     * more is started.
     */
    public static void goto360Market(Activity activity, String pkg) {
        IntentUtil.startActivityByPackageName(activity, qihooMarketPackage, Intent.FLAG_ACTIVITY_CLEAR_TOP);

        List<Intent> marketList = MarketUtil.getMarkAppList(activity, pkg);

        if (marketList == null)
            return;

        for (Intent intent : marketList) {
            // The match ignores case, and the loop breaks after the first hit, so a market with
            // several matching activities gets only one start.
            if (qihooMarketPackage.equalsIgnoreCase(intent.getComponent().getPackageName())) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                break;
            }
        }
    }

    /**
     * Same two-step launch as goto360Market, aimed at baiduMarketPackage.
     */
    public static void gotoBaiduMarket(Activity activity, String pkg) {
        IntentUtil.startActivityByPackageName(activity, baiduMarketPackage, Intent.FLAG_ACTIVITY_CLEAR_TOP);

        List<Intent> marketList = MarketUtil.getMarkAppList(activity, pkg);

        if (marketList == null)
            return;

        for (Intent intent : marketList) {
            if (baiduMarketPackage.equalsIgnoreCase(intent.getComponent().getPackageName())) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                break;
            }
        }
    }

    /**
     * Same two-step launch as goto360Market, aimed at wandoujiaMarketPackage.
     */
    public static void gotoWdjMarket(Activity activity, String pkg) {
        IntentUtil.startActivityByPackageName(activity, wandoujiaMarketPackage, Intent.FLAG_ACTIVITY_CLEAR_TOP);

        List<Intent> marketList = MarketUtil.getMarkAppList(activity, pkg);

        if (marketList == null)
            return;

        for (Intent intent : marketList) {
            if (wandoujiaMarketPackage.equalsIgnoreCase(intent.getComponent().getPackageName())) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                break;
            }
        }
    }

    /**
     * Same two-step launch as goto360Market, aimed at tencentMarketPackage.
     */
    public static void gotoYybMarket(Activity activity, String pkg) {
        IntentUtil.startActivityByPackageName(activity, tencentMarketPackage, Intent.FLAG_ACTIVITY_CLEAR_TOP);

        List<Intent> marketList = MarketUtil.getMarkAppList(activity, pkg);

        if (marketList == null)
            return;

        for (Intent intent : marketList) {
            if (tencentMarketPackage.equalsIgnoreCase(intent.getComponent().getPackageName())) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                break;
            }
        }
    }

	/**
	 * Same two-step launch as goto360Market, aimed at pandaMarketPackage.
	 */
	public static void goto91Market(Activity activity, String pkg) {
		IntentUtil.startActivityByPackageName(activity, pandaMarketPackage, Intent.FLAG_ACTIVITY_CLEAR_TOP);

		List<Intent> marketList = MarketUtil.getMarkAppList(activity, pkg);

		if (marketList == null)
			return;

		for (Intent intent: marketList) {
			if (pandaMarketPackage.equalsIgnoreCase(intent.getComponent().getPackageName())) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				activity.startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Generic form of the goto...Market methods: packageName names the market to open and pkg is
	 * the app whose details page is wanted.
	 */
	public static void gotoOtherMarket(Activity activity, String packageName, String pkg) {
		// A blank packageName returns before anything is launched, so equalsIgnoreCase below is
		// never called on null.
		if (StringUtil.isBlank(packageName)) {
			return;
		}

		IntentUtil.startActivityByPackageName(activity, packageName, Intent.FLAG_ACTIVITY_CLEAR_TOP);

		List<Intent> marketList = MarketUtil.getMarkAppList(activity, pkg);

		if (marketList == null)
			return;

		for (Intent intent : marketList) {
			if (packageName.equalsIgnoreCase(intent.getComponent().getPackageName())) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				activity.startActivity(intent);
				break;
			}
		}
	}

    /**
     * Ranks a market package for sorting; lower sorts earlier. Listed packages get 1 to 50 and any
     * other package, including null, gets 100. For example, "com.tencent.android.qqdownloader"
     * gives 30, so it sorts after "com.android.vending" (1).
     */
    public static int valueofPkg(Context context, String pkg) {
        int value = 100;

        if ("com.android.vending".equalsIgnoreCase(pkg)) {
            value = 1;
        } else if ("com.hiapk.marketpho".equalsIgnoreCase(pkg)) {
            value = 10;
        } else if ("cn.goapk.market".equalsIgnoreCase(pkg)) {
            value = 20;
        } else if ("com.tencent.android.qqdownloader".equalsIgnoreCase(pkg)) {
            value = 30;
        } else if ("com.yingyonghui.market".equalsIgnoreCase(pkg)) {
            value = 35;
        } else if ("com.eoemobile.netmarket".equalsIgnoreCase(pkg)) {
            value = 40;
        } else if ("com.nduoa.nmarket".equalsIgnoreCase(pkg)) {
            value = 50;
        }

        return value;
    }

	/**
	 * Opens apk_pkgName's details page only in the market package prefMarket, returning 1 if that
	 * package has no matching activity and 0 otherwise. Unlike getMarkAppList, a null context is
	 * not guarded.
	 */
	public static int gotoPrefMarket(final Context context, String apk_pkgName, final String prefMarket) {
		List<Intent> ml = new ArrayList<>();
		// 欲跳转market页面url
		String sMarketAddr = "market://details?id=" + apk_pkgName;

		PackageManager mPackageManager = context.getPackageManager();
        Intent itIntent = new Intent(Intent.ACTION_VIEW);
        // setPackage limits the query to activities inside prefMarket, so no other market can
        // appear in the list.
        itIntent.setPackage(prefMarket);
        itIntent.setData(Uri.parse(sMarketAddr));

        List<ResolveInfo> mInfo = mPackageManager.queryIntentActivities(
				itIntent, 0);

		for (ResolveInfo resolveInfo : mInfo) {
			ActivityInfo activityInfo = resolveInfo.activityInfo;

			String apk_name = activityInfo.packageName;
			String market_name = activityInfo.name;

			Intent launchIntent = new Intent(Intent.ACTION_VIEW);
			launchIntent.setData(Uri.parse(sMarketAddr));

			launchIntent.setClassName(apk_name, market_name);
			ml.add(launchIntent);
		}

		if (ml.isEmpty()) {
			return 1;
		}

		// Takes the first matching activity as PackageManager returned it; no sorting is done
		// here.
		Intent marketIntent = ml.get(0);

		try {
			marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LogUtil.e(marketIntent.toUri(0));
			context.startActivity(marketIntent);
		} catch (Exception e) {
			LogUtil.e(new Throwable().getStackTrace()[0].toString() + " Exception ", e);
		}

		return 0;
	}

    /**
     * Sends the user to this app's own details page through gotoMarket with no preferred market
     * and needGrade on, so markets not yet recorded are tried first. Any exception is swallowed.
     */
    public static void gotoRate(Context context) {
        try {
            MarketUtil.gotoMarket(context, context.getPackageName(), null, true);
        } catch (Exception e) {

        }
    }
}
