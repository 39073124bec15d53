/*
 * Popup whose text the caller sets with updateTip; the confirm button closes it through dismiss().
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valderia.core.utils.io.ReflectUtil;
import com.branelin.sdk.R;
import com.branelin.sdk.special_popup.BasePopup;

/**
 * Tells the player why the server refused a payment (recharge limits for minors); closing it
 * calls the dismiss listener.
 */
public class ChargeTipPopup extends BasePopup {

    /**
     * Assigned only in initView, so calling updateTip before the view exists throws
     * NullPointerException.
     */
    private TextView tipText;

    public ChargeTipPopup(Activity activity, OnDismissListener listener) {
        super(activity, listener);
    }

    @Override
    public int getPopupLayoutId(Activity activity) {
        // The id comes from the layout name at runtime through ReflectUtil, not from a
        // compile-time R constant.
        return ReflectUtil.getBaseViewLayoutId(activity, "popup_reminder");
    }

    @Override
    public void initView(View contentView) {
        tipText = contentView.findViewById(R.id.textView4);
        contentView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void updateTip(String tip) {
        tipText.setText(tip);
    }
}
