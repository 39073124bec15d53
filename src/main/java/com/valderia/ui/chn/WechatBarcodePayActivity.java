/*
 * Displays one WeChat Pay order as a QR code. startActivity parks the order in a static field, and
 * onCreate takes it once and builds the page in code: product and price, a 600-pixel QR bitmap
 * from qrBitmap, a hint and a "paid" button. A positive expireTime starts a one-second countdown
 * that updates the hint. The paid button, the back key and the countdown's end all go through
 * report, which notifies the listener at most once and finishes the activity.
 */
package com.valderia.ui.chn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.branelin.sdk.event_bus.WechatBarCodePayInfo;

/**
 * Shows the WeChat Pay QR code of an order for another phone to scan. The order's listener gets
 * "success" when the player says the payment is done, "back" when the page is left and "failed"
 * when the code expires; the page then closes.
 */
public class WechatBarcodePayActivity extends Activity {
    /**
     * The order object goes through this static field instead of the Intent. It is cleared as soon
     * as onCreate reads it.
     */
    private static WechatBarCodePayInfo pendingInfo;

    private WechatBarCodePayInfo info;
    private CountDownTimer expireTimer;
    private boolean reported;

    public static void startActivity(Activity activity, WechatBarCodePayInfo info) {
        pendingInfo = info;
        activity.startActivity(new Intent(activity, WechatBarcodePayActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        info = pendingInfo;
        // Clearing the field means a recreated activity, such as after a configuration change,
        // finds null and closes at once. It never reports to the listener.
        pendingInfo = null;
        if (info == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(48, 48, 48, 48);

        TextView product = new TextView(this);
        product.setText(info.getProductName() + "  " + info.getFormattedPrice());
        product.setTextSize(18);
        root.addView(product);

        ImageView qrCode = new ImageView(this);
        qrCode.setImageBitmap(qrBitmap(info.getBarCodeUrl(), 600));
        root.addView(qrCode);

        final TextView hint = new TextView(this);
        hint.setText("请使用微信扫码支付");
        root.addView(hint);

        Button paid = new Button(this);
        paid.setText("我已完成支付");
        paid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("success");
            }
        });
        root.addView(paid);
        setContentView(root);

        // The code stays valid for expireTime seconds; without an expiry it stays until left.
        if (info.getExpireTime() <= 0) {
            return;
        }
        // expireTime is in seconds: 60 gives a 60000 ms timer ticking every second.
        expireTimer = new CountDownTimer(info.getExpireTime() * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remainder: 59400 ms left shows as 59 seconds.
                hint.setText("请使用微信扫码支付（" + millisUntilFinished / 1000 + "秒后失效）");
            }

            @Override
            public void onFinish() {
                report("failed");
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        report("back");
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from reporting "failed" after the page has gone.
        if (expireTimer != null) {
            expireTimer.cancel();
        }
        super.onDestroy();
    }

    private void report(String result) {
        // Only the first result reaches the listener. For example, if the timer ends right after
        // the back key, "back" is reported and "failed" is dropped. Every call still finishes the
        // activity.
        if (!reported) {
            reported = true;
            if (info.getListener() != null) {
                info.getListener().onDismiss(result);
            }
        }
        finish();
    }

    private static Bitmap qrBitmap(String content, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        try {
            // QRCodeWriter returns a size by size matrix with quiet margins included. If encoding
            // fails, the bitmap is returned with no pixels set.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    // The matrix is copied one pixel at a time: 600 by 600 is 360000 setPixel
                    // calls on the UI thread.
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
