package com.branelin.sdk.customer;

import com.IPublic;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.branelin.sdk.base.UnreadMessageTaskLooper;
import com.branelin.sdk.login.CommonLoginManager;

import java.util.List;
import java.util.Map;

/*
 * 客户服务系统主动循环监听类
 * */
public class CSerLoopManager implements IPublic {
    private static CSerLoopManager manager;
    private UnreadMessageTaskLooper looper = new UnreadMessageTaskLooper(60);

    private CSerLoopManager() {

    }

    public static CSerLoopManager getInstance() {
        if (manager == null) {
            manager = new CSerLoopManager();
        }
        return manager;
    }

    /**
     * 设置轮询结果回调监听
     *
     * @param branelinSDKCustomerUnreadMessageCallbackList 轮询结果回调
     */
    public void setListener(final List<BranelinSDKCustomerUnreadMessageCallback> branelinSDKCustomerUnreadMessageCallbackList) {
        looper.setUnreadMessageCallback(new UnreadMessageTaskLooper.UnreadMessageCallback() {
            @Override
            public void onUnreadMessageUpdate(final Map<String, Integer> newMessageMap) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        for (BranelinSDKCustomerUnreadMessageCallback branelinSDKCustomerUnreadMessageCallback : branelinSDKCustomerUnreadMessageCallbackList) {
                            branelinSDKCustomerUnreadMessageCallback.onUnreadMessageUpdate(newMessageMap);
                        }
                    }
                });
            }

            @Override
            public void onUnreadMessageNull() {
                for (BranelinSDKCustomerUnreadMessageCallback branelinSDKCustomerUnreadMessageCallback : branelinSDKCustomerUnreadMessageCallbackList) {
                    branelinSDKCustomerUnreadMessageCallback.onUnreadMessageNull();
                }
            }
        });
    }

    /*
     * 开始轮询
     * */
    public void starListen() {
        if (!CSerManager.isEnableCustomer()) {
            LogUtil.d("Customer service system is not enabled");
            return;
        }
        if (CommonLoginManager.getInstance().getCurrentAccount() == null) {
            LogUtil.d("Customer service system---SDK is not logged in");
            return;
        }
        LogUtil.d("UnreadMessage---start loop");
        looper.startLoop();
    }

    /*
     * 停止轮询
     * */
    public void stopListen() {
        if (!CSerManager.isEnableCustomer()) {
            LogUtil.d("Customer service system is not enabled");
            return;
        }
        LogUtil.d("UnreadMessage---stop loop");
        looper.stopLoop();
    }

}
