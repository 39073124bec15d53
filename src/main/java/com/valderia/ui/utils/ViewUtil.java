package com.valderia.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

/**
 * Small view helpers for the login screens.
 */
public class ViewUtil {

    /**
     * Switches the field's transformation (e.g. password shown or hidden) and keeps the cursor at
     * the end of the text.
     */
    public static void setCursorPosition(EditText editText, TransformationMethod method) {
        editText.setTransformationMethod(method);
        editText.setSelection(editText.getText().length());
    }

    /**
     * A resend countdown for the button: while running the button is disabled, shows "Ns" in
     * runningColor; at the end it shows finishText in finishColor and is enabled again. The
     * caller starts it.
     */
    public static CountDownTimer countTimer(Activity activity, final Button button, final String finishText,
                                            final int runningColor, final int finishColor, int seconds) {
        return new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setEnabled(false);
                button.setTextColor(runningColor);
                button.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                button.setEnabled(true);
                button.setTextColor(finishColor);
                button.setText(finishText);
            }
        };
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
