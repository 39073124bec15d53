/*
 * Asks the user to confirm a payment, using two buttons looked up by resource name at runtime.
 * Confirm calls the listener's onConfirm and then dismissNoFallback. The question button calls
 * plain dismiss, which leaves the outcome to BasePopup and the OnDismissListener.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.view.View;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.utils.app.ResourceUtil;
import com.valderia.core.utils.io.ReflectUtil;
import com.branelin.sdk.special_popup.BasePopup;

public class PaymentConfirmPopup extends BasePopup {
    public PaymentConfirmPopup(Activity activity, OnConfirmListener listener) {
        super(activity, listener);
    }

    /**
     * The constructor accepts only this type, so the cast in initView holds for whatever listener
     * BasePopup stored.
     */
    public interface OnConfirmListener extends OnDismissListener{
        void onConfirm();
    }

    @Override
    public int getPopupLayoutId(Activity activity) {
        return ReflectUtil.getBaseViewLayoutId(activity, "payment_confirm");
    }

    @Override
    public void initView(View contentView) {
        contentView.findViewById(ResourceUtil.getResourceViewID(ApplicationContextHolder.get(), "btn_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onConfirm runs before the popup closes, and it is skipped when no listener was
                // given.
                if (listener != null) {
                    ((OnConfirmListener) listener).onConfirm();
                }
                dismissNoFallback();
            }
        });

        contentView.findViewById(ResourceUtil.getResourceViewID(ApplicationContextHolder.get(), "btn_question")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
