/*
 * Asks the current user to pick a date and, on confirm, stores that date in preferences along with
 * a flag marking the popup as answered. PopupManager checks the same flag key, so once a user
 * confirms, the popup is not shown again for that uid. Cancel only dismisses and leaves the flag
 * unset. Both buttons go through dismiss, so the listener fires in either case.
 */
package com.branelin.sdk.special_popup;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.ui.DensityUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.sdk.R;
import com.branelin.sdk.date_picker.DatePickerView;

import java.util.Calendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class JPRechargeLimitPopup extends  BasePopup{

    public JPRechargeLimitPopup(Activity activity, OnDismissListener listener) {
        super(activity, listener);
    }

    @Override
    public int getPopupLayoutId(Activity activity) {
        return R.layout.popup_recharge_limit;
    }

    /**
     * The last date the picker reported, as year, 1-based month and day; only the picker callback
     * sets it.
     */
    private int[] selectDate;

    @Override
    public void initView(final View view) {
        View root = view.findViewById(R.id.root_recharge_limit);
        int orientation = view.getResources().getConfiguration().orientation;
        // In landscape the root becomes 346dp wide and full height, with 21dp top and bottom
        // margins. The cast assumes the root's parent is a FrameLayout.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) root.getLayoutParams();
            layoutParams.width = DensityUtil.dip2px(view.getContext(),346f);
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.setMargins(0,DensityUtil.dip2px(view.getContext(),21f),0,DensityUtil.dip2px(view.getContext(),21f));
            root.setLayoutParams(layoutParams);
        }
        DatePickerView datePickerView = view.findViewById(R.id.date_picker_view);
        datePickerView.setListener(new Function1<int[], Unit>() {
            @Override
            public Unit invoke(int[] ints) {
                selectDate = ints;
                return null;
            }
        });
        TextView btnConfirm = view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = BranelinSDKAccessToken.currentAccessToken().getUid();
                String key = uid + "_jp_rechargeLimitAge";
                String key2 = uid + "_isShowJPRechargeLimitPopup";
                PreferencesUtil.putBoolean(view.getContext(),key2,true);

                Calendar calendar = Calendar.getInstance();
                // Calendar months are 0-based, so a picked month of 3 becomes 2. Hour, minute and
                // second keep the current time taken from getInstance.
                calendar.set(selectDate[0],selectDate[1] - 1,selectDate[2]);

                // The date is stored as epoch milliseconds under the uid followed by
                // "_jp_rechargeLimitAge".
                PreferencesUtil.putLong(view.getContext(),key,calendar.getTimeInMillis());
                dismiss();
            }
        });

        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
