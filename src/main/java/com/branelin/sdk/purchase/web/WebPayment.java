/*
 * Fetches the payment parameters for one order from the server and opens the returned pay URL,
 * either in an in-app web view or through an external VIEW intent. onActivityCreate stores the
 * host activity and starts the fetch. The fetch callbacks report the outcome to the listener and
 * then ask the host UI to exit. onActivityDestroy clears the stored activity, which those
 * callbacks read.
 */
package com.branelin.sdk.purchase.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.activity.MyWebViewActivity;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

import java.util.HashMap;

public class WebPayment implements PaymentAction {
    private final BranelinPayInfo info;
    private final BasePayManager.OnPayResultInternalListener listener;
    private final PaymentUIAction uiAction;
    /**
     * Set in onActivityCreate and cleared in onActivityDestroy; used as the context for the fetch
     * and to start the pay screens.
     */
    private Activity activity;

    public WebPayment(BranelinPayInfo info, PaymentUIAction action, BasePayManager.OnPayResultInternalListener listener) {
        this.info = info;
        this.uiAction = action;
        this.listener = listener;
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        // The fetch must come after the assignment above, because it passes this activity to the
        // request.
        onPaymentParamsFetch();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onActivityPause(Activity activity) {

    }

    @Override
    public void onActivityResume(Activity activity) {

    }

    @Override
    public void onActivityDestroy(Activity activity) {
        this.activity = null;
    }

    @Override
    public void onPaymentParamsFetch() {
        // The request carries the order ID, payload, price, currency, region and web view mode
        // from the pay info; its result arrives in one of the two callbacks below.
        new CmdPurchaseGetPaymentParams()
                .getPaymentParams(activity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
                    @Override
                    public void onSucceed(BranelinSDKPaymentParams params) {
                        LogUtil.d("xsolla——拉取支付参数成功，发起支付");
                        String payUrl = params.getPayUrl();
                        String payType = info.getPayType();
                        if (!StringUtil.isBlank(payUrl)) {
                            // Web view mode "1" keeps the page inside the app; any other value,
                            // including null, takes the external-intent path below.
                            if ("1".equals(info.getWebViewMode())){
                                MyWebViewActivity.startActivity(activity,payUrl);
                                // Success here means only that the pay page was opened, not that
                                // the payment completed.
                                listener.onSuccess(BasePayManager.TYPE_OF_WEB_PAY_FINISH);
                            }else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(payUrl));
                                // For this pay type, the URL is aimed at the wallet package when
                                // isAppCoinsWalletInstalled finds it; otherwise any app that
                                // handles the URL may take it.
                                if ("CATAPPULT_PAY".equals(payType) && isAppCoinsWalletInstalled(activity)) {
                                    intent.setPackage("com.appcoins.wallet");
                                }

                                PackageManager packageManager = activity.getPackageManager();
                                // resolveActivity returns null when no installed app can handle
                                // the intent; checking first avoids the ActivityNotFoundException
                                // that startActivity would throw.
                                if (packageManager.resolveActivity(intent, 0) != null) {
                                    activity.startActivity(intent);
                                    listener.onSuccess(BasePayManager.TYPE_OF_WEB_PAY_FINISH);
                                } else {
                                    listener.onFail(BasePayManager.TYPE_OF_WEB_PAY_LOAD_FAIL, BranelinSDKError
                                            .newBuilder(10052)
                                            .setClientMessage("can not load xsolla page")
                                            .build());
                                }
                            }
                        } else {
                            listener.onFail(BasePayManager.TYPE_OF_GET_PAYMENT_PARAMS_FAIL, BranelinSDKError
                                    .newBuilder(10030)
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .setClientMessage("xsolla pay url is null")
                                    .build());
                        }

                        // Runs after every branch above, so the host closes whether the page
                        // opened or the call failed; the success event is logged even when the URL
                        // was blank.
                        uiAction.exit();
                        BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentParamsSuc", new HashMap() {
                            {
                                put("sdkOrderID", info.getSdkOrderId());
                            }
                        },new BranelinSDKModuleInfo("sdk","purchase"));
                    }

                    @Override
                    public void onFail(BranelinSDKError sdkError) {
                        listener.onFail(BasePayManager.TYPE_OF_GET_PAYMENT_PARAMS_FAIL, sdkError);
                        BranelinSDKEvents.logSDKError("SDK_fetchPaymentParamsError", new HashMap() {
                            {
                                put("sdkOrderID", info.getSdkOrderId());
                            }
                        },sdkError,new BranelinSDKModuleInfo("sdk","purchase"));
                        uiAction.exit();
                    }
                }, info.getSdkOrderId(), info.getPayLoad(), info.getPrice(), info.getCurrency(), info.getRegion(),info.getWebViewMode());
    }

    /**
     * Returns true only when some app handles a plain VIEW intent and the wallet package's info
     * can be read; any exception from the lookup, such as the package being absent, yields false.
     */
    private static boolean isAppCoinsWalletInstalled(Activity activity) {
        PackageManager packageManager = activity.getApplicationContext().getPackageManager();
        Intent intent = new Intent("android.intent.action.VIEW");
        if (intent.resolveActivity(packageManager) != null) {
            try {
                packageManager.getPackageInfo("com.appcoins.wallet", 1);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }
}
