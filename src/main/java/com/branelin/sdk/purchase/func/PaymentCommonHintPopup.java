/*
 * Shows a message and a single button, with both texts passed to the constructor. The texts are
 * stored in BasePopup's extra-text map under two keys and read back in initView. The confirm
 * button uses dismiss and the close icon uses dismissNoFallback, the two dismissal paths BasePopup
 * offers.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valderia.core.utils.io.ReflectUtil;
import com.branelin.sdk.R;
import com.branelin.sdk.special_popup.BasePopup;

import java.util.HashMap;

public class PaymentCommonHintPopup extends BasePopup {
    public PaymentCommonHintPopup(Activity activity, String mainContent, String btnContent, OnDismissListener listener) {
        // The keys are static constants, so they are usable here even though they are declared
        // below the constructor.
        super(activity, new HashMap<String, String>() {{
            put(KEY_MAIN_CONTENT, mainContent);
            put(KEY_BTN_CONTENT, btnContent);
        }}, listener);
    }

    private static final String KEY_MAIN_CONTENT = "mainContent";
    private static final String KEY_BTN_CONTENT = "btnText";

    @Override
    public int getPopupLayoutId(Activity activity) {
        // The layout is resolved by name at runtime, not through R.layout.
        return ReflectUtil.getBaseViewLayoutId(activity, "popup_reminder");
    }

    @Override
    public void initView(View contentView) {
        String mainHintText = extraText.get(KEY_MAIN_CONTENT);
        String btnText = extraText.get(KEY_BTN_CONTENT);
        // These ids must exist in the resolved layout; otherwise findViewById returns null and
        // setText throws.
        TextView mainText = contentView.findViewById(R.id.textView4);
        mainText.setText(mainHintText);
        TextView confirmBtn = contentView.findViewById(R.id.btn_confirm);
        confirmBtn.setText(btnText);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        View close = contentView.findViewById(R.id.imageView);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissNoFallback();
            }
        });
    }

}
