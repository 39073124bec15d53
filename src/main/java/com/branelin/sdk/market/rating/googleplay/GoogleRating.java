/*
 * Serves two Google Play rating paths: openRating sends the user straight to the Play Store
 * listing, while openRatingView starts this same class as an activity that asks the user to rate
 * or to leave feedback. The prompt is shown only while isEnableRating is true and the stored
 * KEY_SHOULD_SHOW flag, true by default, has not been cleared. Inside the activity, openRate and
 * openFeedback swap which views are visible; submitting feedback logs it as an event and clears
 * the flag, while cancel only closes. The store target is serPkg when set, otherwise the app's own
 * package name.
 */
package com.branelin.sdk.market.rating.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.MarketUtil;
import com.valderia.core.utils.app.ResourceUtil;
import com.valderia.core.utils.device.FingerInfo;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.ui.ToastUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.sdk.R;
import com.branelin.sdk.base.BaseMaskActivity;

import java.util.HashMap;
import java.util.Map;

import androidx.core.content.ContextCompat;

public class GoogleRating extends BaseMaskActivity {
    private static final String TAG = "RatingActivity";
    /**
     * Preference key whose false value suppresses the prompt; it is written only by setDontShow.
     */
    private static String KEY_SHOULD_SHOW = "KEY_SHOULD_SHOW";
    public static boolean isEnableRating=true;//<是否启用评分功能
    /**
     * Own package name, captured by shouldShow or openRating and used as the store target when
     * serPkg is blank. It is static, so the value set before the activity launch is still there
     * when openPlayStore runs in the new instance.
     */
    private static String mNormalPac="";
    public static String serPkg;//<从商店配置获得包名
    private Button btnFeedback, btnRate, btnFeedbackSubmit, btnFeedbackBack;
    private EditText etFeedback;
    private ImageView imgStar;
    private RatingBar ratingBar;
    private TextView tvTitle,tvRateMsg;
    /**
     * Becomes true once the rating bar reports any change, so the uploaded feedback can tell a
     * touched bar from an untouched one.
     */
    private boolean ratingByUser = false;
    /**
     * Returns true only when the prompt activity was started: the context must be a non-null
     * Activity and shouldShow must pass. Any exception is logged and yields false.
     */
    public static boolean openRatingView(Context mContext){
        BranelinSDKEvents.logCustomEvent("SDK_openRatingCall", new HashMap<String, String>(){{put("shop", "GOOGLEPLAY");}});
        try {
            if (mContext == null) {
                LogUtil.e(TAG + "-context-nul");
                return false;
            }
            if (mContext instanceof Activity) {
                if (shouldShow(mContext)) {
                    showRateView(mContext);
                    return true;
                } else {
                    Log.e(TAG, TAG + "---showDialogWhenLoginIfSuitable---Context is not instanceof Activity");
                    return false;
                }
            } else {
                LogUtil.e(TAG + "-context-not-act");
            }
        }catch (Exception e){
            LogUtil.d(TAG + "-showIfSuit-e:" + e.toString());
        }
        return false;
    }
    /**
     * Skips the prompt and opens the Play Store directly. Returns true whenever rating is enabled
     * and no exception occurs, whatever gotoMarket returned.
     */
    public static boolean openRating(Context mContext){
        try{
            if (mContext == null) {
                LogUtil.e(TAG+"-context-nul");
                return false;
            }
            if (isEnableRating) {
                BranelinSDKEvents.logCustomEvent("SDK_RatingClickRate", new HashMap<String, String>() {
                    {
                        put("shop", "GOOGLEPLAY");
                        put("appid", serPkg);
                    }
                });
                mNormalPac = mContext.getPackageName();
                // -2 stays as the logged result when neither package name is set, meaning no
                // market call happened.
                int res=-2;
                if(!StringUtil.isBlank(serPkg)){
                    res = MarketUtil.gotoMarket(mContext, serPkg, "com.android.vending", false);
                }else if(!StringUtil.isBlank(mNormalPac)) {
                    res = MarketUtil.gotoMarket(mContext, mNormalPac, "com.android.vending", false);
                }
                Log.i(TAG,"goToMarket res:"+res);
                return true;
            }else{
                Log.e(TAG, TAG + "---showDialogWhenLoginIfSuitable---false");
                return false;
            }
        }catch (Exception e){
            LogUtil.d(TAG+"-showIfSuit-e:"+e.toString());
        }
        return false;
    }
    private static void showRateView(Context mContext) {
        // Explicit intent to this same class; openRatingView only reaches here with an Activity
        // context, so no new-task flag is added.
        Intent intentFloat = new Intent(mContext, GoogleRating.class);
        mContext.startActivity(intentFloat);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        BranelinSDKEvents.logCustomEvent("SDK_RatingViewShown", null);
    }
    @Override
    public int getLayoutId() {
        return R.layout.branelin_play_dialog_ask_to_rate;
    }
    /**
     * Also records the package name as a side effect, which openPlayStore later falls back on.
     */
    private static boolean shouldShow(Context mContext) {
        if (mContext == null) {
            LogUtil.e(TAG + "-context-nul");
            return false;
        }
        if(!isEnableRating){
            Log.d(TAG, TAG + "--enableRating--false");
            return false;
        }
        mNormalPac = mContext.getPackageName();
        // A missing preference counts as true, so the prompt keeps showing until setDontShow has
        // run once.
        return PreferencesUtil.getBoolean(mContext, KEY_SHOULD_SHOW, true);
    }
    private void setDontShow(Context mContext) {
        PreferencesUtil.putBoolean(mContext, KEY_SHOULD_SHOW, false);
    }
    /**
     * Feedback mode shows the rating bar, the text box and the submit and back buttons, and hides
     * the message, the rate and feedback buttons and the star image; openRate is its exact
     * reverse.
     */
    public void openFeedback() {
        tvTitle.setBackground(ContextCompat.getDrawable(this, ResourceUtil.getIdByReflection(this, "drawable", "ask_rate_feedback_title_background")));
        tvRateMsg.setVisibility(View.GONE);
        ratingBar.setVisibility(View.VISIBLE);
        etFeedback.setVisibility(View.VISIBLE);
        btnFeedback.setVisibility(View.GONE);
        btnRate.setVisibility(View.GONE);
        btnFeedbackSubmit.setVisibility(View.VISIBLE);
        imgStar.setVisibility(View.GONE);
        btnFeedbackBack.setVisibility(View.VISIBLE);
    }
    public void openRate() {
        tvTitle.setBackground(ContextCompat.getDrawable(this, ResourceUtil.getIdByReflection(this, "drawable", "ask_rate_title_background")));
        tvRateMsg.setVisibility(View.VISIBLE);
        ratingBar.setVisibility(View.GONE);
        etFeedback.setVisibility(View.GONE);
        btnFeedback.setVisibility(View.VISIBLE);
        btnRate.setVisibility(View.VISIBLE);
        btnFeedbackSubmit.setVisibility(View.GONE);
        imgStar.setVisibility(View.VISIBLE);
        btnFeedbackBack.setVisibility(View.GONE);
        // The keyboard may still be up from typing feedback, so it is dismissed when returning to
        // rate mode.
        hideSoftInput(etFeedback);
    }
    public void initView() {
        // Views are looked up by resource name at runtime; if any lookup or cast fails, the
        // exception lands in the catch below and the remaining listeners are not attached.
        try {
            tvTitle = (TextView) findViewById(ResourceUtil.getIdByReflection(this, "id", "tv_asktobingaccount_title"));
            tvRateMsg = (TextView) findViewById(ResourceUtil.getIdByReflection(this, "id", "tv_asktorate_content"));
            ratingBar = (RatingBar) findViewById(ResourceUtil.getIdByReflection(this, "id", "branelin_play_dialog_ask_rate_rating_bar"));
            // The progress drawable is cast to a layer list and layer 2 is tinted, which needs the
            // rating bar to use a layered drawable with at least three layers.
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(-15165096, PorterDuff.Mode.SRC_ATOP);
            etFeedback = (EditText) findViewById(ResourceUtil.getIdByReflection(this, "id", "branelin_play_dialog_ask_rate_et_feedback"));
            btnFeedback = (Button) findViewById(ResourceUtil.getIdByReflection(this, "id", "branelin_play_bt_ask_rate_feedback"));
            btnRate = (Button) findViewById(ResourceUtil.getIdByReflection(this, "id", "bt_asktorate_torate"));
            btnFeedbackSubmit = (Button) findViewById(ResourceUtil.getIdByReflection(this, "id", "bt_asktorate_feedback_submit"));
            btnFeedbackBack = (Button) findViewById(ResourceUtil.getIdByReflection(this, "id", "bt_asktorate_feedback_back"));
            imgStar = (ImageView) findViewById(ResourceUtil.getIdByReflection(this, "id", "branelin_play_dialog_ask_rate_img_star"));
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Set for any change, including ones where fromUser is false.
                    ratingByUser = true;
                }
            });
            btnFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                      BranelinSDKEvents.logCustomEvent("SDK_RatingClickFeedback", null);
                      openFeedback();
                    }catch (Exception e){
                        LogUtil.e("closeRatingActivity--error:" + e.toString());
                    }
                }
            });
            btnFeedbackBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        BranelinSDKEvents.logCustomEvent("SDK_RatingClickBack", null);
                        openRate();
                    }catch (Exception e){
                        LogUtil.e("closeRatingActivity--error:" + e.toString());
                    }
                }
            });
            btnRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        BranelinSDKEvents.logCustomEvent("SDK_RatingClickRate", null);
                        openPlayStore();
                    }catch (Exception e){
                        LogUtil.e("closeRatingActivity--error:" + e.toString());
                    }
                }
            });

            btnFeedbackSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    try{
                      BranelinSDKEvents.logCustomEvent("SDK_RatingClickSubmit", null);
                      String feedback = etFeedback.getText().toString();
                      // Feedback over 200 characters is refused with a toast and the activity
                      // stays open; length is counted before trimming, so surrounding spaces count
                      // too.
                      if (feedback.length() > 200) {
                        toast(ResourceUtil.getResourceString(GoogleRating.this, "branelin_play_dialog_rate_tip_more_than", "More than 200 words"));
                        return;
                      }
                      float rating = ratingBar.getRating();
                      submitFeedback(feedback, rating);
                    }catch (Exception e){
                         LogUtil.e("cls-e:"+e.toString());
                    }
                }
            });
            // Cancel closes without clearing the flag, so the prompt can appear again on a later
            // call.
            Button btnCancel = (Button) findViewById(ResourceUtil.getIdByReflection(this, "id", "bt_asktorate_feedback_cancel"));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        BranelinSDKEvents.logCustomEvent("SDK_RatingClickCancel", null);
                        saveAndExit(false);
                    }catch (Exception e){
                        LogUtil.e("closeRatingActivity--error:" + e.toString());
                    }
                }
            });
        } catch (Exception e) {
             LogUtil.e(TAG+"--initView--error:"+e.toString());
        }
    }
    private void openPlayStore() {
        // Same target choice as openRating: serPkg first, then the own package name.
        int res=-2;
        saveAndExit(false);
        if(!StringUtil.isBlank(serPkg)){
            res = MarketUtil.gotoMarket(this, serPkg, "com.android.vending", false);
        }else if(!StringUtil.isBlank(mNormalPac)) {
            res = MarketUtil.gotoMarket(this, mNormalPac, "com.android.vending", false);
        }
        Log.i(TAG,"goToMarket res:"+res);
        // A result of 0 counts as the store having opened; only then is the prompt suppressed for
        // the future, otherwise it can come back.
        final boolean marketOpened = res == 0;
        saveAndExit(marketOpened);
    }
    private void submitFeedback(String feedback, float rating) {
        // Trimming first means whitespace-only input is rejected with the input-hint toast.
        feedback = feedback.trim();
        if (StringUtil.isEmpty(feedback)) {
            String inputStr = ResourceUtil.getResourceString(this, "branelin_play_dialog_rate_tip_input_msg");
            if (StringUtil.isBlank(inputStr)) {
                // Fallback text used when the resource string is blank or absent.
                inputStr = "Please input your feedback";
            }
            toast(inputStr);
            return;
        }
        try {
            // The device uid is fetched before logging; if this or the event call throws, the
            // failure toast shows and the activity stays open for another try.
            String puid = FingerInfo.getFinger(this).getUid(this);
            Map logArgs = new HashMap();
            logArgs.put("puid", puid);
            logArgs.put("feedback", feedback);
            logArgs.put("rating", String.valueOf(rating));
            // Sent as 1 or 0; for example, a bar never touched sends its initial rating together
            // with ratingByUser 0.
            logArgs.put("ratingByUser", String.valueOf(ratingByUser?1:0));
            BranelinSDKEvents.logCustomEvent("SDK_feedbackInfo_upload", logArgs);
            toast(ResourceUtil.getResourceString(this, "branelin_play_dialog_rate_tip_sent_suc", "Sent successfully"));
            // A successful send counts as a finished prompt, so it is not shown again.
            saveAndExit(true);
        } catch (Exception e) {
            toast(ResourceUtil.getResourceString(this, "branelin_play_dialog_rate_tip_sent_failed", "Failed to send"));
            Log.e(TAG, "submitFeedback---" + e.toString());
        }
    }
    private void saveAndExit(final boolean notShowAgain) {
        // Only the flag depends on the argument; the activity closes in every case.
        if (notShowAgain) {
            setDontShow(this);
        }
        this.finish();
    }
    public void toast(final String text) {
        ToastUtil.center(text, this);
    }
    private void hideSoftInput(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        IBinder iBinder = view.getWindowToken();
        inputMethodManager.hideSoftInputFromWindow(iBinder, 0);
    }
}
