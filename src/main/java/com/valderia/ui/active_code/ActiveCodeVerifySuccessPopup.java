/*
 * Shows a one-button message that the account was activated. It reuses the two-button popup
 * layout: initView sets the message, hides btn0 and makes btn1 a confirm button that calls
 * BasePopup's dismiss(). The listener given to the constructor is passed straight to BasePopup.
 */
package com.valderia.ui.active_code;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valderia.ui.R;
import com.branelin.sdk.special_popup.BasePopup;

/**
 * Tells a new player the account was activated; closing it calls the dismiss listener.
 */
public class ActiveCodeVerifySuccessPopup extends BasePopup {

    public ActiveCodeVerifySuccessPopup(Activity activity, OnDismissListener listener) {
        super(activity, listener);
    }

    @Override
    public int getPopupLayoutId(Activity activity) {
        return R.layout.chn_xieyi_popview;
    }

    @Override
    public void initView(View view) {
        ((TextView) view.findViewById(R.id.tv0)).setText("账号激活成功，欢迎进入游戏！");
        // btn0 is removed from the layout with GONE, leaving the confirm button as the only way to
        // close the popup.
        view.findViewById(R.id.btn0).setVisibility(View.GONE);
        Button confirm = view.findViewById(R.id.btn1);
        confirm.setText("确认");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
