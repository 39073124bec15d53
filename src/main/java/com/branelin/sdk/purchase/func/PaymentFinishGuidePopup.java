/*
 * Builds a guide popup from a PaymentGuideInfo. It shows a title, content text, a close button,
 * and one generated button per link entry. Tapping a link button logs a "Tap_Boot" event with the
 * link type, passes the link and its webview value to OnGuideListener.onGuide, then closes with
 * dismissNoFallback. The close button uses plain dismiss. All resources are found by name at
 * runtime.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.graphics.Color;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.utils.app.ResourceUtil;
import com.valderia.core.utils.io.ReflectUtil;
import com.valderia.core.utils.ui.DensityUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.sdk.purchase.PaymentGuideInfo;
import com.branelin.sdk.special_popup.BasePopup;

import java.util.List;
import java.util.Map;

public class PaymentFinishGuidePopup extends BasePopup {
    public PaymentFinishGuidePopup(Activity activity, PaymentGuideInfo extraData, OnGuideListener listener) {
        super(activity, extraData, listener);
    }

    public interface OnGuideListener extends OnDismissListener{
        void onGuide(String link, String functionName);
    }

    @Override
    public int getPopupLayoutId(Activity activity) {
        // A result of 0 means the base-view layout was not found, so the method falls back to
        // "popup_finish_guide"; if both lookups fail, 0 is returned.
        int layoutId = ReflectUtil.getBaseViewLayoutId(activity, "payment_finish_guid");
        if (layoutId == 0) {
            layoutId = ResourceUtil.getIdByReflection(ApplicationContextHolder.get(), "layout", "popup_finish_guide");
        }
        return layoutId;
    }

    @Override
    public void initView(View contentView) {
        // extraObj is the PaymentGuideInfo given to the constructor, which accepts only that type.
        // Literal backslash-n sequences in the content are turned into real line breaks before
        // display.
        PaymentGuideInfo tempExtraObj = (PaymentGuideInfo) extraObj;
        ((TextView)contentView.findViewById(ResourceUtil.getIdByReflection(ApplicationContextHolder.get(), "id", "tv_guide_title"))).setText(tempExtraObj.getTitle());
        ((TextView)contentView.findViewById(ResourceUtil.getIdByReflection(ApplicationContextHolder.get(), "id", "tv_guide_content"))).setText(tempExtraObj.getContent().replace("\\n", "\n"));
        ImageView close = contentView.findViewById(ResourceUtil.getIdByReflection(ApplicationContextHolder.get(), "id", "btn_guide_close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ScrollView scrollView = contentView.findViewById(ResourceUtil.getIdByReflection(ApplicationContextHolder.get(), "id", "payment_guide_scroll_view"));
        View container = contentView.findViewById(ResourceUtil.getIdByReflection(ApplicationContextHolder.get(), "id", "payment_guide_content_container"));
        // Posted so the check runs after layout, when canScrollVertically reflects the measured
        // size. A false result for direction 1 means nothing is hidden below, so the container is
        // centered instead of staying at the top. The cast requires the container's parent to be a
        // FrameLayout.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // Center the content when it fits without scrolling
                if (!scrollView.canScrollVertically(1)) {
                    FrameLayout.LayoutParams   layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
                    layoutParams.gravity = Gravity.CENTER;
                    container.setLayoutParams(layoutParams);
                }
            }
        });


        LinearLayout btnContainer = contentView.findViewById(ResourceUtil.getIdByReflection(ApplicationContextHolder.get(), "id", "guide_type_btn_container"));
        // One params object is shared by every generated button: 172dp wide and wrap-content high.
        LinearLayout.LayoutParams  layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(ApplicationContextHolder.get(), 172), LinearLayout.LayoutParams.WRAP_CONTENT);
        List<PaymentGuideInfo.LinksInfo> list = tempExtraObj.getLinksInfoList();
        // An empty list adds no buttons, leaving only the close button to dismiss the popup.
        for (int i = 0; i < list.size(); i++) {
            PaymentGuideInfo.LinksInfo info = list.get(i);
            TextView btn = new TextView(contentView.getContext());
            btn.setText(info.getType());
            btn.setBackground(contentView.getResources().getDrawable(ResourceUtil.getIdByReflection(ApplicationContextHolder.get(),
                    "drawable", "payment_guide_btn_bg")));
            btn.setTextColor(Color.parseColor("#FFD78F"));
            btn.setTextSize(19);
            btn.setGravity(Gravity.CENTER);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> properties = new ArrayMap<>();
                    properties.put("type", info.getType());
                    BranelinSDKEvents.logCustomEvent("Tap_Boot", properties);
                    ((OnGuideListener) listener).onGuide(info.getLink(), info.getWebview());
                    dismissNoFallback();
                }
            });
            btnContainer.addView(btn, layoutParams);
        }
    }
}
