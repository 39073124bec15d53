/*
 * Logs a player in with a login type chosen from distributor settings, Google Play services
 * availability, the previous login type and the requested type. onSdkinitFinish first checks the
 * context, the disable_login flag and the distributor, then works out a bind type, a login type
 * and a type to bind afterwards. It tries CommonLoginManager.loginAdditionAccount with the chosen
 * login type. If that fails, it falls back to loginDeviceAccount and, after reporting success, may
 * bind the chosen extra account in the background. If that is cancelled, it falls back to a device
 * login with no bind. Every path ends in exactly one onFinish or onError on callbackHelper.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.LoginInfo;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.login.BaseAdditionAccount.AccountType;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;

public class CmdLogin extends SdkinitDependentSingleTask<LoginInfo, CommonAccount> {

    @Override
    protected void onSdkinitFinish(final LoginInfo startInfo, final CallbackHelper callbackHelper) {
        LogUtil.e("testLog CmdLogin start");

        // Later steps cast the context to Activity, so a null or non-Activity context is rejected
        // before any cast happens.
        if (startInfo.getContext() == null || !(startInfo.getContext() instanceof Activity)) {
            callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextError").setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }

        //查看SDK配置是否允许登陆动作
        boolean isAllowLogin = !SubSDKConfigManager.getInstance().getBooleanConfig("disable_login", false, startInfo.getContext());
        if (!isAllowLogin) {
            LogUtil.d("testLog CmdLogin---disable login");
            callbackHelper.onError(BranelinSDKError.newBuilder(10050).setClientMessage("SDKNotAllowLogin").setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }


        String finalDistributor = SubSDKConfigManager.getInstance().getFinalDistributor(startInfo.getContext());
        if (finalDistributor == null) {
            callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("distributor is null").setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }

        // Splitting on runs of digits leaves the text before the first digit as the prefix:
        // "DUAOS12" gives "DUAOS", "123ABC" gives "", and an all-digit value gives an empty array,
        // which the length check turns into an empty prefix.
        String[] split = finalDistributor.split("\\d+");

        String prefix = "";
        if (split.length > 0) {
            prefix = split[0];
        }

        boolean hasGooglePlayService = false;
        // Play services are only queried for GOOGLE_PLAY or DUAOS distributors. For any other
        // distributor support_google stays false, so Google is never used as a login or bind type
        // there.
        if (finalDistributor.equals("GOOGLE_PLAY") || prefix.equals("DUAOS")) {

            int i = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(startInfo.getContext());
            hasGooglePlayService = (i == ConnectionResult.SUCCESS);
            LogUtil.e("Check whether Google services are normal:" + hasGooglePlayService);

        }
        final boolean support_google = hasGooglePlayService;

        final Activity activityToSet = (Activity) startInfo.getContext();
        AccountType lastLoginType = CommonLoginManager.getInstance().getLastLoginType(activityToSet);

        final AccountType startLoginType = startInfo.getLoginType();
        LogUtil.e("startLoginType:" + startLoginType);

        String google_client_id = SubSDKConfigManager.getInstance().getStringConfig("google_play_games_client_id", startInfo.getContext());
        AccountType defaultBindType = AccountType.ACCOUNT_TYPE_DEVICE;

        // Store distributors pick their own account type. The DUA check only matches a prefix of
        // exactly "DUA", because DUAOS was excluded just above. An empty distributor, GOOGLE_PLAY
        // or DUAOS falls to the else-if, which picks Google only when a games client id is
        // configured, or Facebook when that was the requested type.
        if (finalDistributor.length() != 0 && !finalDistributor.equals("GOOGLE_PLAY") && !prefix.equals("DUAOS")) {
            if (finalDistributor.equals("OPPO")) {
                defaultBindType = AccountType.ACCOUNT_TYPE_OPPO_NET;
            } else if (finalDistributor.equals("VIVO")) {
                defaultBindType = AccountType.ACCOUNT_TYPE_VIVO_NET;
            } else if (finalDistributor.equals("CHN_ANDROID") || prefix.equals("DUA")) {
                //检测是否有登陆过
                String wechatToken = PreferencesUtil.getString(startInfo.getContext(), "wx_openid");
                String loginToken = PreferencesUtil.getString(startInfo.getContext(), "wx_login_token");
                // WeChat is chosen when both stored WeChat values are present or the caller asked
                // for WeChat; otherwise the device account is used.
                if ((StringUtil.isBlank(wechatToken) || StringUtil.isBlank(loginToken)) &&
                        startLoginType != AccountType.ACCOUNT_TYPE_WECHAT) {
                    defaultBindType = AccountType.ACCOUNT_TYPE_DEVICE;
                } else {
                    defaultBindType = AccountType.ACCOUNT_TYPE_WECHAT;
                }
            } else {
                defaultBindType = AccountType.ACCOUNT_TYPE_DEVICE;
            }
        } else if (google_client_id != null) {
            defaultBindType = AccountType.ACCOUNT_TYPE_GOOGLE;
            if (startLoginType == AccountType.ACCOUNT_TYPE_FACEBOOK) {
                defaultBindType = AccountType.ACCOUNT_TYPE_FACEBOOK;
            }
        }

        // 不支持Google服务时以设备账号代替Google账号
        AccountType supportedBindType = defaultBindType;
        if (!support_google && defaultBindType == AccountType.ACCOUNT_TYPE_GOOGLE) {
            supportedBindType = AccountType.ACCOUNT_TYPE_DEVICE;
        }


        // The login type starts as the last type used. A valid supported bind type replaces it
        // with defaultBindType, which may still be Google here, and the check just below turns
        // Google into device when Play services are missing.
        AccountType defaultLoginType = lastLoginType;
        if (AccountType.isValidateAccountType(supportedBindType)) {
            defaultLoginType = defaultBindType;
        } else if (!AccountType.isValidateAccountType(lastLoginType)) {
            if (AccountType.isValidateAccountType(defaultBindType)) {
                defaultLoginType = supportedBindType;
            } else {
                defaultLoginType = AccountType.ACCOUNT_TYPE_DEVICE;
            }
        }

        if (!support_google && defaultLoginType == AccountType.ACCOUNT_TYPE_GOOGLE) {
            defaultLoginType = AccountType.ACCOUNT_TYPE_DEVICE;
        }

        // The bind target stays defaultBindType only when logging in with the device account and
        // that bind type is valid. Example: GOOGLE_PLAY with a client id but no Play services, if
        // isValidateAccountType accepts both types, gives defaultBindType GOOGLE,
        // supportedBindType DEVICE and a login type of DEVICE, so the target stays GOOGLE, yet the
        // bind below is skipped because support_google is false.
        AccountType finalBindLoginType = defaultBindType;
        if (AccountType.ACCOUNT_TYPE_DEVICE != defaultLoginType || !AccountType.isValidateAccountType(defaultBindType)) {
            if (AccountType.ACCOUNT_TYPE_DEVICE == defaultLoginType && AccountType.isValidateAccountType(supportedBindType)
                    || defaultLoginType == AccountType.ACCOUNT_TYPE_UNKNOW) {
                finalBindLoginType = supportedBindType;
            } else {
                finalBindLoginType = defaultLoginType;
            }
        }
        LogUtil.e("finalBindLoginType:" + finalBindLoginType);
        final AccountType final_bind_login_type = finalBindLoginType;
        // The first attempt uses defaultLoginType, not the bind type; the bind type only matters
        // after a fallback to the device account.
        CommonLoginManager.getInstance().loginAdditionAccount(activityToSet, defaultLoginType, false, null, new CommonLoginManager.LoginListener() {

            @Override
            public void onSucceed(CommonAccount commonAccount) {
                LogUtil.i("CmdLogin---loginAdditionAccount---onSucceed");
                callbackHelper.onFinish(commonAccount);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LogUtil.e("CmdLogin---loginAdditionAccount---onFail:" + error.toString());
                // The failure is only logged; whatever the error, the flow falls back to the
                // device account.
                error.getDomainCode();

                CommonLoginManager.getInstance().loginDeviceAccount(activityToSet, new CommonLoginManager.LoginListener() {

                    @Override
                    public void onSucceed(final CommonAccount commonAccount) {
                        LogUtil.i("CmdLogin---loginDeviceAccount---onSucceed");
                        // The caller is told about success before any bind starts, and the bind's
                        // own result is only logged, so a failed or cancelled bind never reaches
                        // callbackHelper.
                        callbackHelper.onFinish(commonAccount);

                        // Only Google (when Play services work), OPPO, VIVO, Facebook and WeChat
                        // targets trigger a bind after the device fallback; a DEVICE target binds
                        // nothing.
                        if ((support_google && final_bind_login_type == AccountType.ACCOUNT_TYPE_GOOGLE) || final_bind_login_type == AccountType.ACCOUNT_TYPE_OPPO_NET || final_bind_login_type == AccountType.ACCOUNT_TYPE_VIVO_NET || final_bind_login_type == AccountType.ACCOUNT_TYPE_FACEBOOK || final_bind_login_type == AccountType.ACCOUNT_TYPE_WECHAT) {
                            CommonLoginManager.getInstance().bindAdditionAccount(activityToSet, final_bind_login_type, new CommonLoginManager.BindAccountListener() {

                                @Override
                                public void onSucceed() {
                                    LogUtil.i("CmdLogin---bindAdditionAccount---onSucceed");
                                }

                                @Override
                                public void onFail(BranelinSDKError error) {
                                    LogUtil.e("CmdLogin---bindAdditionAccount---onFail" + error.toString());
                                }

                                @Override
                                public void onCancel() {
                                    LogUtil.e("CmdLogin---bindAdditionAccount---onCancel");
                                }

                            });
                        }
                    }

                    @Override
                    public void onFail(BranelinSDKError error) {
                        LogUtil.e("CmdLogin---loginDeviceAccount---onFail:" + error.toString());
                        callbackHelper.onError(error);
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.e("CmdLogin---loginDeviceAccount---onCancel");
                        callbackHelper.onError(BranelinSDKError.newBuilder(100001).setClientMessage("Operate Canceled").setErrorDomain("SDKErrorDomainSDKClient").build());
                    }
                });

            }

            @Override
            public void onCancel() {
                LogUtil.e("CmdLogin---loginAdditionAccount---onCancel");
                // When the player cancels the first login, a device login is made instead, and
                // unlike the failure path no extra account is bound afterwards.
                CommonLoginManager.getInstance().loginDeviceAccount(activityToSet, new CommonLoginManager.LoginListener() {

                    @Override
                    public void onSucceed(CommonAccount commonAccount) {
                        callbackHelper.onFinish(commonAccount);
                    }

                    @Override
                    public void onFail(BranelinSDKError error) {
                        callbackHelper.onError(error);
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling the fallback device login as well ends the task with a cancel
                        // error, code 100001.
                        callbackHelper.onError(BranelinSDKError.newBuilder(100001).setClientMessage("Operate Canceled").setErrorDomain("SDKErrorDomainSDKClient").build());
                    }
                });
            }

        });


    }


    @Override
    protected boolean onSdkinitError(LoginInfo startInfo, BranelinSDKError branelinSDKError) {
        return false;
    }

    @Override
    public String getTaskName() {
        return "CmdLogin";
    }

}
