/*
 * Shows a popup whose single confirm button dismisses it.
 */
package com.branelin.sdk.special_popup;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valderia.core.utils.io.ReflectUtil;
import com.branelin.sdk.R;

public class ReminderPopup extends  BasePopup {

    public ReminderPopup(Activity activity, OnDismissListener listener) {
        super(activity, listener);
    }

    @Override
    public int getPopupLayoutId(Activity activity) {
        // The layout id comes from ReflectUtil given the name "popup_reminder", while the button
        // id in initView comes from R.
        return ReflectUtil.getBaseViewLayoutId(activity,"popup_reminder");
    }

    @Override
    public void initView(View view) {
        TextView btnConfirm = view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
