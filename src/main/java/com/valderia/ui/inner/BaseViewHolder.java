package com.valderia.ui.inner;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valderia.ui.BaseView;
import com.valderia.ui.R;
import com.valderia.ui.listener.UIDismissListener;

/**
 * A set of screens drawn on a BaseView: the holder builds views, the BaseView puts them on the
 * activity.
 */
public abstract class BaseViewHolder {
    protected final BaseView baseView;

    public BaseViewHolder(BaseView baseView) {
        this.baseView = baseView;
    }

    public Activity getActivity() {
        return baseView.getActivity();
    }

    public void addView(View view) {
        baseView.addView(view);
    }

    public void removeView(View view) {
        baseView.removeView(view);
    }

    public void addLoadingView(Activity activity) {
        baseView.addLoadingView(activity);
    }

    public void removeLoadingView(Activity activity) {
        baseView.removeLoadingView(activity);
    }

    public void showToastViewWithView(String text) {
        baseView.showToastViewWithView(text);
    }

    /**
     * A message with one button; the button closes it and calls the listener with null.
     */
    public void showPopView(String message, String buttonText, final UIDismissListener listener) {
        final View popView = View.inflate(getActivity(), R.layout.chn_xieyi_popview, null);
        ((TextView) popView.findViewById(R.id.tv0)).setText(message);
        popView.findViewById(R.id.btn0).setVisibility(View.GONE);
        Button confirm = popView.findViewById(R.id.btn1);
        confirm.setText(buttonText);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeView(popView);
                if (listener != null) {
                    listener.onDismiss(null);
                }
            }
        });
        addView(popView);
    }

    public abstract void showLoginView();

    public abstract void showAccountCenter();

    /**
     * The activity is going away: release listeners and views.
     */
    public abstract void onDestroyed();
}
