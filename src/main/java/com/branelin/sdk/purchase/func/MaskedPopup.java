/*
 * A popup that shows only the SDK loading layout, with no views wired, so it just covers the
 * screen; dismissal is left to BasePopup and its listener.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.view.View;

import com.branelin.sdk.R;
import com.branelin.sdk.special_popup.BasePopup;

public class MaskedPopup extends BasePopup {
    public MaskedPopup(Activity activity, OnDismissListener listener) {
        super(activity, listener);
    }

    @Override
    public int getPopupLayoutId(Activity activity) {
        return R.layout.branelin_activity_loading_view;
    }

    @Override
    public void initView(View contentView) {

    }
}
