/*
 * Logs the user out locally. On the main thread it first shuts down purchase handling (unless
 * "disable_purchase" is set), the customer-service loop, addiction prevention, real-name checks
 * and server-state polling. It then removes the session headers, clears the current and saved
 * accounts, and resets the market user id. The callback always ends with the same success message
 * after these steps, delivered on the main thread.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.app.ThreadUtil;
import com.branelin.addition_event.MarketManager;
import com.branelin.sdk.addiction.BranelinSDKAddictionPreventionManager;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.customer.CSerLoopManager;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.branelin.sdk.serveState.ServeStateManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;

public class CmdClearLoginInfo extends BaseTask<BaseTaskStartInfo, String> {


    @Override
    protected void onStart(final BaseTaskStartInfo startInfo , final CallbackHelper callbackHelper) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Purchase recycling runs unless the "disable_purchase" config is true; a missing
                // key defaults to false, so it runs.
                if(!SubSDKConfigManager.getInstance().getBooleanConfig("disable_purchase" , false , startInfo.getContext())){
                    BranelinSDKPaymentManager.getInstance().waitToRecycle();//先清除支付相关的
                }
                CSerLoopManager.getInstance().stopListen();//停止监听客服系统变化
                BranelinSDKAddictionPreventionManager.getInstance().closePrevention();//关闭防沉迷
                BranelinSDKRealNameManager.getInstance().closePrevention();//实名认证
                ServeStateManager.getInstance(startInfo.getContext()).stopLoop();//关闭服状态轮询服务


                // Once both headers are removed, later requests built from HeaderManager carry no
                // session token or game account id.
                HeaderManager.getInstance().removeHeader("session-token");
                HeaderManager.getInstance().removeHeader("game-account-id");
                // The current account is cleared in both managers, and the saved history list is
                // emptied too, so no earlier account is left to restore.
                CommonLoginManager.getInstance().setCurrentAccount(null);
                CommonAccountManager.getInstance(null).setCurrentAccount(null , false);
                CommonAccountManager.getInstance(null).cleanHistroyAccount();
                //清除统计用的用户标识
                MarketManager.setUserUniqueID(null ,-1);


                // This only runs after every step above returns; an exception in any of them would
                // stop the callback from being sent.
                callbackHelper.onFinish("clear loginInfo successful");
            }
        });
    }

    @Override
    public String getTaskName() {
        return null;
    }
}
