/*
 * Runs the login and account-center flow as a view holder: each screen is built by inflating a
 * layout, wiring its listeners and adding it through the base holder, and it is removed when the
 * user moves on. Entry comes through showLoginView or showAccountCenter. Both reload the online
 * config into otherLogin and backgroundImage before any screen reads them. The one-key, TapTap,
 * SMS-code, password, register, reset and bind screens hand off to each other by removing
 * themselves and calling the next show method. Every successful sign-in ends in loginSucc, which
 * reports to the BaseView's UI listener, while the shared isReadPrivacy flag gates most login
 * requests.
 */
package com.valderia.ui.chn;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.activity.MyWebViewActivity;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.view.UrlImageView;
import com.valderia.ui.BaseView;
import com.valderia.ui.R;
import com.valderia.ui.BranelinSDKUILoginAccessToken;
import com.valderia.ui.active_code.ActiveCodeManager;
import com.valderia.ui.active_code.ActiveCodeVerifySuccessPopup;
import com.valderia.ui.inner.BaseViewHolder;
import com.valderia.ui.inner.OnThrottleClickListener;
import com.valderia.ui.listener.UIDismissListener;
import com.valderia.ui.listener.UIListener;
import com.valderia.ui.oversea.Item;
import com.valderia.ui.oversea.ItemAdapter;
import com.valderia.ui.utils.HistoryAccount;
import com.valderia.ui.utils.ViewUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.authcore.info.LinkResult;
import com.branelin.authcore.info.LinkWithMobileRequest;
import com.branelin.authcore.info.LoginWithDeviceRequest;
import com.branelin.authcore.info.LoginWithMobileRequest;
import com.branelin.authcore.info.LoginWithTapTapRequest;
import com.branelin.authcore.info.LoginWithWeChatRequest;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.customer.BranelinSDKCustomerManager;
import com.branelin.sdk.customer.BranelinSDKCustomerUnreadMessageCallback;
import com.branelin.sdk.gameterm.TermManager;
import com.branelin.sdk.login.mobile.MobileUIConfig;
import com.branelin.sdk.login.taptap.TapTapNetLoginManager;
import com.branelin.sdk.special_popup.BasePopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state that the screens share. Each instance registers an unread-message listener when
 * it is built, and onDestroyed must run to unregister it.
 */
public class LoginAccountCenterUI extends BaseViewHolder {
    /**
     * Consent for the agreement row on the current screen. showXieYiView resets it to false each
     * time it wires a checkbox, the checkbox flips it, and the agreement popup's confirm button
     * sets it to true. While it is false, the TapTap, WeChat, guest, password-login, register and
     * SMS-code-entry handlers stop and show that popup.
     */
    public boolean isReadPrivacy = false;
    /**
     * Last state pushed by the unread-message listener: true after an update, false after a null
     * report. It starts false until the customer service module reports.
     */
    public boolean customerUnread = false;

    /**
     * Holds the latest account-center view. Each showAccountCenterUI call replaces it, so the
     * delete-account callback can only remove the newest one.
     */
    public View chn_account_center;//账号中心
    /**
     * Assigned by both the SMS-code and the password screens, as is loginPhoneAuthUI_include0, so
     * these fields hold views of whichever screen was built last. onDestroyed clears them.
     */
    public LinearLayout loginPhoneAuthUI_linear0;//手机注册界面
    /**
     * The contact button of the code-entry view, rebound on each showLoginPhoneAuthUI call.
     */
    public TextView chn_authcode_tv5;//验证码界面联系客服
    public View loginPhoneAuthUI_include0;
    /**
     * The get-code button of the latest SMS-code screen. Its click goes to onGetAuthCodeClick.
     */
    public Button loginPhoneAuthUI_button0;
    /**
     * Login method names read from the online config by getOnlineParams. The field is null until
     * that method first runs, so taptapEnable, showAccountCenterUI and showLoginOtherUI depend on
     * an entry method having called it first.
     */
    public List<String> otherLogin;
    /**
     * Banner image address from the config. A blank value makes every banner fall back to the
     * built-in default image address.
     */
    public String backgroundImage;
    public TextView chn_login_phone_authcode_tv_kefu;


    /**
     * Registers the unread-message listener for the life of this holder. Field initializers run as
     * soon as super returns, so the listener object passed here already exists. onDestroyed
     * removes the same instance.
     */
    public LoginAccountCenterUI(BaseView baseView) {
        super(baseView);
        BranelinSDKCustomerManager.setCustomerUnreadMessageCallback(branelinSDKCustomerUnreadMessageCallback);
    }

    /**
     * Picks the first screen. With no stored access token it goes straight to loginPopView.
     * Otherwise it asks the server to verify the stored session token, and then either finishes
     * login with the last used account type or falls back to a login screen.
     */
    public void showRelaLoginView() {
        // The config refresh comes first because loginPopView reads otherLogin through
        // taptapEnable.
        getOnlineParams();

        BranelinSDKAccessToken token = BranelinSDKAccessToken.currentAccessToken();
        if (token == null) {
            loginPopView();
            return;
        }

        // The loader stays up until one of the two verify callbacks removes it, and each does so
        // before deciding what to show.
        addLoadingView(getActivity());
        BranelinSDKLoginManager.getInstance().verifySessionToken(getActivity(), token.getSessionToken(), new BranelinSDKCallback<BranelinSDKAccessToken>() {
            @Override
            public void success(BranelinSDKAccessToken branelinSDKAccessToken) {
                removeLoadingView(getActivity());
                // The verified token does not say how the user signed in, so the type saved from
                // the last login is passed to loginSucc.
                BranelinSDKAccountType accountType = BranelinSDKLoginManager.getInstance().lastLoginType(getActivity());
                loginSucc(branelinSDKAccessToken, accountType);
            }

            @Override
            public void failure(BranelinSDKError error) {
                removeLoadingView(getActivity());
                // Client code 100010 shows a retry prompt. Dismissing it reruns this whole method,
                // including the config refresh and the token lookup.
                if (error.getClientCode() == 100010) {
                    showPopView("网络不佳，请重试", "重试", new UIDismissListener() {
                        @Override
                        public void onDismiss(Object obj) {
                            showRelaLoginView();
                        }
                    });
                } else if (error.getDomainCode() == 5202 || error.getDomainCode() == 5007) {
                    // Domain codes 5202 and 5007 show the account-blocked message first and open
                    // the login screen when it is dismissed. Any other failure opens the login
                    // screen directly.
                    showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), new UIDismissListener() {
                        @Override
                        public void onDismiss(Object obj) {
                            loginPopView();
                        }
                    });
                } else {
                    loginPopView();
                }
            }
        }, true);
    }

    /**
     * 显示登录界面
     */
    @Override
    public void showLoginView() {
        // Logs the activation event, then takes the same path as a session check, so a valid
        // stored token skips every login screen.
        BranelinSDKEvents.logCustomEvent("sdk_login_activate", null);
        showRelaLoginView();
    }

    /**
     * Has no body; the event it names is logged from showLoginView.
     */
    @Deprecated
    public void sdk_login_activate() {
    }

    /**
     * Rebuilds otherLogin from the loginui_config.otherLogin array in the SDK params JSON, taking
     * each entry's method string, and reads backgroundImage from the same object. For example,
     * [{"method":"A"},{"method":"B"}] gives the list [A, B]. otherLogin becomes a fresh empty list
     * on every call, so a missing config hides every optional login. backgroundImage keeps its
     * earlier value when loginui_config is absent.
     */
    public void getOnlineParams() {
        JSONObject paramsJson = OnlineParams.getInstance().getSdkParamsJson();
        otherLogin = new ArrayList<>();

        if (paramsJson != null && paramsJson.has("loginui_config")) {
            try {
                JSONObject loginJson = paramsJson.getJSONObject("loginui_config");
                // optString returns an empty string when the key is missing, and the banner code
                // treats that as "no custom image".
                backgroundImage = loginJson.optString("backgroundImage");
                JSONArray otherLoginArray = loginJson.optJSONArray("otherLogin");
                if (otherLoginArray != null) {
                    for (int i = 0; i < otherLoginArray.length(); i++) {
                        String method = otherLoginArray.getJSONObject(i).getString("method");
                        otherLogin.add(method);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The activation-code manager is set up again on every refresh, before any login flow asks
        // whether a user-verify round is needed.
        ActiveCodeManager.getInstance().init(getActivity());
    }

    /**
     * Shows the account center only after the linked-account request succeeds. On failure the
     * loader goes away and no screen appears.
     */
    @Override
    public void showAccountCenter() {
        getOnlineParams();

        addLoadingView(getActivity());
        BranelinSDKLoginManager.getInstance().linkAccountInfo(getActivity(), new BranelinSDKCallback<List<BranelinSDKThirdPartyAccount>>() {
            @Override
            public void success(List<BranelinSDKThirdPartyAccount> branelinSDKThirdPartyAccounts) {
                // The center is built while the loader is still up, and the loader is removed
                // right after.
                showAccountCenterUI();
                removeLoadingView(getActivity());
            }

            @Override
            public void failure(BranelinSDKError error) {
                removeLoadingView(getActivity());
            }
        });
    }

    /**
     * The TapTap screen comes first only when TapTap both initialises and is listed in the config.
     * Otherwise one-key login starts with an empty follow-up page, so a one-key failure that is
     * not a retry case lands on the SMS-code screen.
     */
    public void loginPopView() {
        if (taptapEnable()) {
            showTapTapLoginUI();
        } else {
            showOneKeyLogin("");
        }
    }

    /**
     * 显示banner
     */
    public void showBannerView(final View view, String viewFrom) {
        // Fills the banner header that several screens share: the background image, an underlined
        // contact link, and a corner button whose action depends on viewFrom. On the password
        // screen the button goes back to the SMS-code screen. On the SMS-code screen it goes to
        // one-key login with a TapTap follow-up. In the account center it closes the center. Any
        // other viewFrom value leaves the button without a listener.
        TextView tv0 = view.findViewById(R.id.chn_banner_textView0);
        ImageView imageView0 = view.findViewById(R.id.chn_banner_imageView0);
        UrlImageView urlImageView = view.findViewById(R.id.chn_banner_urlImageView);
        // A blank config value falls back to the built-in banner address. The code-screen close
        // handler and the one-key banner handler use the same fallback.
        if (!StringUtil.isBlank(backgroundImage)) {
            urlImageView.setImageURL(backgroundImage);
        } else {
            urlImageView.setImageURL("https://qyx-fbao.oss-cn-hangzhou.aliyuncs.com/image/chn_banner.webp");
        }

        // setFlags replaces every paint flag instead of adding one, which is why anti-aliasing is
        // switched back on right after.
        tv0.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tv0.getPaint().setAntiAlias(true);

        // This contact link is not throttled, unlike the one in the title bar.
        tv0.setOnClickListener(v -> BranelinSDKCustomerManager.launchCustomer(getActivity()));

        switch (viewFrom) {
            case "chn_login_zhangmi"://账密登录界面
                imageView0.setImageResource(R.drawable.chn_back);
                // Going back from password login removes this screen, then builds a fresh SMS-code
                // screen with new phone and timer state.
                imageView0.setOnClickListener(v -> {
                    LoginAccountCenterUI.this.removeView(view);
                    showLoginPhoneAuthUI();
                });
                break;
            case "chn_login_phone_authcode"://手机号注册界面
                imageView0.setImageResource(R.drawable.chn_back);
                imageView0.setOnClickListener(v -> {
                    LoginAccountCenterUI.this.removeView(view);
                    // Passing taptap means a one-key failure opens the TapTap screen when it is
                    // enabled, instead of the SMS-code screen.
                    showOneKeyLogin("taptap");
                });
                break;
            case "chn_account_center"://账号中心
                // No image is set for this case, so the button keeps the drawable from the layout.
                imageView0.setOnClickListener(v -> {
                    LoginAccountCenterUI.this.removeView(view);
                    BranelinSDKEvents.logCustomEvent("close_center", null);
                });
                break;
        }
    }

    /**
     * 显示 注册界面、验证码输入界面、修改密码界面、绑定手机号
     *
     * @param view
     * @param titleStr
     * @param closeListener
     */
    public void showTitleView(View view, String titleStr, View.OnClickListener closeListener) {
        // Wires the shared title bar: sets the title, makes the contact link throttled, and makes
        // the close icon remove the given view and then call closeListener with a null view.
        // Callers use closeListener to choose the next screen, and because removal happens first,
        // the next screen is added with this one already gone.
        TextView tv0 = view.findViewById(R.id.chn_title_tv1);//联系客服
        TextView title = view.findViewById(R.id.chn_title_tv0);//title标题
        ImageView imageView0 = view.findViewById(R.id.chn_title_iv0);//右上角关闭按钮

        title.setText(titleStr);

        tv0.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tv0.getPaint().setAntiAlias(true);
        tv0.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                BranelinSDKCustomerManager.launchCustomer(getActivity());
            }
        });

        imageView0.setOnClickListener(v -> {
            removeView(view);
            if (closeListener != null) {
                closeListener.onClick(null);
            }
        });
    }

    /**
     * 显示用户协议
     */
    public void showXieYiView(View view) {
        // Binds a screen's agreement row. Consent starts unticked, the checkbox swaps its image
        // and flips isReadPrivacy, and the two links open the user agreement and the privacy
        // policy in the web view activity. Because isReadPrivacy is shared, building any screen
        // with this row clears consent given on an earlier screen.
        isReadPrivacy = false;
        ImageView imageview1 = view.findViewById(R.id.xieyi_imageview1);//是否选择用户协议按钮

        TextView textView1 = view.findViewById(R.id.xieyi_textView1);//用户协议
        TextView textView2 = view.findViewById(R.id.xieyi_textView2);//隐私政策
        imageview1.setOnClickListener(v -> {
            // The image is picked from the value before the flip, so the checkbox image and
            // isReadPrivacy stay in step after each tap.
            if (isReadPrivacy) {
                imageview1.setImageResource(R.drawable.chn_weixuanzhong);
            } else {
                imageview1.setImageResource(R.drawable.chn_xuanzhong);
            }
            isReadPrivacy = !isReadPrivacy;
        });

        textView1.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                MyWebViewActivity.startActivity(getActivity(), TermManager.getInstance().getUserPolicyURL());
            }
        });

        textView2.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                MyWebViewActivity.startActivity(getActivity(), TermManager.getInstance().getPrivacyPolicyURL());
            }
        });
    }

    /**
     * 显示用户协议弹窗
     *
     * @param clickListener
     */
    public void showXieYIPopView(View.OnClickListener clickListener) {
        // Blocks an action until the user consents. Cancel only closes the popup and leaves
        // isReadPrivacy as it was. Confirm sets isReadPrivacy to true, runs clickListener so the
        // caller can tick its own checkbox image, and then closes the popup. The blocked action
        // does not resume; the user has to tap it again.
        View xieyiPopView = View.inflate(getActivity(), R.layout.chn_xieyi_popview, null);
        TextView xieyi_content = xieyiPopView.findViewById(R.id.tv0);
        Button xieyi_cancel = xieyiPopView.findViewById(R.id.btn0);
        Button xieyi_commit = xieyiPopView.findViewById(R.id.btn1);

        SpannableString spannableString = new SpannableString("根据平台相关协议规定，需同意《用户协议》以及《隐私政策》");
        //定义点击事件
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                MyWebViewActivity.startActivity(getActivity(), TermManager.getInstance().getUserPolicyURL());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The underline is turned off, and the colour spans below mark the links instead.
                ds.setUnderlineText(false);
            }
        };
        //定义点击事件
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                MyWebViewActivity.startActivity(getActivity(), TermManager.getInstance().getPrivacyPolicyURL());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // Offsets are character indices into the message, counted from 0 with the end excluded. 14
        // to 20 covers the six characters 《用户协议》 and 22 to 28 covers 《隐私政策》. Editing the sentence
        // means recounting these offsets and the matching colour spans.
        spannableString.setSpan(clickableSpan1, 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan2, 22, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(-12334647), 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(-12334647), 22, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //可点击（这一句必须加上）
        xieyi_content.setMovementMethod(LinkMovementMethod.getInstance());//注意，此处必须加
        xieyi_content.setText(spannableString);

        // Cancelling leaves the blocked action undone and the caller's checkbox unticked.
        xieyi_cancel.setOnClickListener(v -> {
            LoginAccountCenterUI.this.removeView(xieyiPopView);
            BranelinSDKEvents.logCustomEvent("click_gx_refuse", new HashMap() {
                {
                    put("type", "login");
                }
            });
        });

        xieyi_commit.setOnClickListener(v -> {
            // Consent is set before the callback runs, so anything the callback checks already
            // sees isReadPrivacy as true.
            isReadPrivacy = true;
            if (clickListener != null) {
                clickListener.onClick(null);
            }
            LoginAccountCenterUI.this.removeView(xieyiPopView);
            BranelinSDKEvents.logCustomEvent("click_gx_confirm", new HashMap() {
                {
                    put("type", "login");
                }
            });
        });

        // The popup is added over the calling screen, which is not removed and is still there once
        // the popup closes.
        addView(xieyiPopView);
        BranelinSDKEvents.logCustomEvent("show_gx_tips", new HashMap() {
            {
                put("type", "login");
            }
        });
    }

    /**
     * 显示账户已存在界面
     */
    public void showHasLinkUI() {
        // Reuses the agreement popup layout as a notice with a single button: cancel is hidden,
        // and confirm only closes the popup.
        View xieyiPopView = View.inflate(getActivity(), R.layout.chn_xieyi_popview, null);
        TextView xieyi_content = xieyiPopView.findViewById(R.id.tv0);
        Button xieyi_cancel = xieyiPopView.findViewById(R.id.btn0);
        Button xieyi_commit = xieyiPopView.findViewById(R.id.btn1);

        xieyi_content.setText("该账号已有游戏存档，暂不支持绑定，请重新选择");
        xieyi_cancel.setVisibility(View.GONE);
        xieyi_commit.setText("确认");

        xieyi_commit.setOnClickListener(v -> LoginAccountCenterUI.this.removeView(xieyiPopView));
        LoginAccountCenterUI.this.addView(xieyiPopView);
        BranelinSDKEvents.logCustomEvent("show_archive_tip", null);
    }

    /**
     * 显示账户中心主页面
     */
    public void showAccountCenterUI() {
        // Builds the account center from the current access token and the accounts BaseView
        // reports as linked. A linked phone, taking Mobile before MobileOneKey, is shown masked
        // and enables the password row; without one, the uid is shown and the password row is
        // hidden. Each call inflates a new view and stores it in chn_account_center, replacing the
        // earlier reference.
        chn_account_center = View.inflate(getActivity(), R.layout.chn_account_center, null);

        showBannerView(chn_account_center, "chn_account_center");

        TextView textView1 = chn_account_center.findViewById(R.id.textView1);
        RelativeLayout rl0 = chn_account_center.findViewById(R.id.rl0);
        RelativeLayout rl1 = chn_account_center.findViewById(R.id.rl1);
        RelativeLayout rl2 = chn_account_center.findViewById(R.id.rl2);
        TextView tv0 = chn_account_center.findViewById(R.id.tv0);
        TextView tv1 = chn_account_center.findViewById(R.id.tv1);

        // An empty config list hides the bind row entirely.
        if (otherLogin.size() == 0) {
            rl0.setVisibility(View.GONE);
        }

        String phoneNum = "";
        BranelinSDKAccessToken accessToken = BranelinSDKAccessToken.currentAccessToken();
        if (BaseView.getLinkAccount(BranelinSDKAccountType.Mobile) != null || BaseView.getLinkAccount(BranelinSDKAccountType.MobileOneKey) != null) {
            // requireNonNull guards the chosen account. Masking keeps the first three and last
            // four characters, so 13812345678 becomes 138****5678.
            phoneNum = Objects.requireNonNull(BaseView.getLinkAccount(BranelinSDKAccountType.Mobile) != null
                    ? BaseView.getLinkAccount(BranelinSDKAccountType.Mobile)
                    : BaseView.getLinkAccount(BranelinSDKAccountType.MobileOneKey)).getId();
            textView1.setText("天之梦账号：" + phoneNum.substring(0, 3) + "****" + phoneNum.substring(phoneNum.length() - 4));
        } else {
            // Without a linked phone the uid comes from the current token, so this screen needs a
            // current access token to exist.
            textView1.setText("天之梦账号：" + accessToken.getUid());
        }

        rl0.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                // Each row removes the center before opening its own screen, so the center and the
                // next screen are not shown together.
                removeView(chn_account_center);
                BranelinSDKEvents.logCustomEvent("click_bind_account", null);
                showLoginOtherUI(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing the bind list rebuilds the center from scratch, so linked
                        // accounts are read again.
                        showAccountCenterUI();
                    }
                }, true);
            }
        });

        // phoneNum stays empty when no phone is linked, which hides the set-password or
        // change-password row.
        rl1.setVisibility(StringUtil.isBlank(phoneNum) ? View.GONE : View.VISIBLE);
        // Copied into an effectively final local so the click listener can capture it.
        String finalPhoneNum = phoneNum;
        rl1.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                removeView(chn_account_center);
                // The title selects the mode in showResetPasswordUI: change password when the
                // token says a password exists, set password otherwise. Both pass the linked
                // phone, so the number field is read-only.
                showResetPasswordUI(accessToken.isHas_password() ? "修改密码" : "设置密码", finalPhoneNum);
                BranelinSDKEvents.logCustomEvent("click_reset_password", null);
            }
        });

        // Switching account calls clearLoginInfo before reporting Logout to the host. This handler
        // opens no login screen itself.
        rl2.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                BranelinSDKEvents.logCustomEvent("click_switch_account", null);
                LoginAccountCenterUI.this.removeView(chn_account_center);
                BranelinSDKLoginManager.getInstance().clearLoginInfo(getActivity());
                if (baseView.uiListener != null)
                    baseView.uiListener.onCallBack(UIListener.CallBackType.Logout, "");
            }
        });

        SpannableString spannableString = new SpannableString("天之梦用户协议与隐私政策");
        //定义点击事件
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                MyWebViewActivity.startActivity(getActivity(), TermManager.getInstance().getUserPolicyURL());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        //定义点击事件
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                MyWebViewActivity.startActivity(getActivity(), TermManager.getInstance().getPrivacyPolicyURL());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // In the 12-character label, 3 to 7 covers 用户协议 and 8 to 12 covers 隐私政策. The first three
        // characters and the 与 at index 7 stay plain text.
        spannableString.setSpan(clickableSpan1, 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan2, 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(-12334647), 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(-12334647), 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //可点击（这一句必须加上）
        tv0.setMovementMethod(LinkMovementMethod.getInstance());//注意，此处必须加
        tv0.setText(spannableString);

        // The same has_password flag that picks the mode for the password row also picks its label
        // here.
        tv1.setText(accessToken.isHas_password() ? "修改密码" : "设置密码");

        addView(chn_account_center);
        BranelinSDKEvents.logCustomEvent("show_center", null);
    }


    /**
     * 显示重置密码界面、注册界面、忘记密码界面、手机号绑定界面
     *
     * @param uiTitle
     * @param phoneNum
     */
    public void showResetPasswordUI(String uiTitle, String phoneNum) {
        // One form serves four modes, chosen by the exact title string. 修改密码 and 设置密码 reset the
        // password for the passed phone, 账号注册 registers, 忘记密码 resets by a typed phone, and 手机号绑定
        // links a typed phone. The title is compared with equals in several places, so a new or
        // renamed title falls into the default branches.
        View chn_resetpassword = View.inflate(getActivity(), R.layout.chn_resetpassword, null);
        EditText phoneNum_et = chn_resetpassword.findViewById(R.id.et0);//手机号
        EditText authCode_et = chn_resetpassword.findViewById(R.id.et1);//验证码
        EditText pwd_et = chn_resetpassword.findViewById(R.id.et2);//密码
        EditText repeat_et = chn_resetpassword.findViewById(R.id.et3);//重复密码
        Button getAuthCode_btn = chn_resetpassword.findViewById(R.id.btn1);//获取验证码按钮
        Button sure_btn = chn_resetpassword.findViewById(R.id.btn0);//提交按钮
        ImageView closeEye_iv = chn_resetpassword.findViewById(R.id.iv4);//闭眼按钮
        ImageView closeEye_iv5 = chn_resetpassword.findViewById(R.id.iv5);//闭眼按钮
        View in1 = chn_resetpassword.findViewById(R.id.in1);//分割线
        RelativeLayout rl2 = chn_resetpassword.findViewById(R.id.rl2);//重置密码第一行
        RelativeLayout rl3 = chn_resetpassword.findViewById(R.id.rl3);//重置密码第二行
        TextView textView16 = chn_resetpassword.findViewById(R.id.textView16);//重置密码文案
        ImageView imageview1 = chn_resetpassword.findViewById(R.id.xieyi_imageview1);//是否选择用户协议按钮

        // Close destination by mode: the reset modes reopen the account center, binding reopens
        // the bind list (whose close returns to the center), and register or forgot password go
        // back to password login.
        showTitleView(chn_resetpassword, uiTitle, view -> {
            if ("修改密码".equals(uiTitle) || "设置密码".equals(uiTitle)) {
                showAccountCenterUI();
            } else if ("手机号绑定".equals(uiTitle)) {
                showLoginOtherUI(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAccountCenterUI();
                    }
                }, true);
            } else {
                showLoginZhangMiUI();
            }
        });

        // Both password fields start masked, and each eye icon toggles only its own field.
        pwd_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
        repeat_et.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // A one-element array gives the lambda state it can change. true means the password is
        // shown as plain text, and the icon shows that state.
        boolean[] pwdIsOpen = {false};
        closeEye_iv.setOnClickListener(v -> {
            pwdIsOpen[0] = !pwdIsOpen[0];
            if (pwdIsOpen[0]) {//开眼
                closeEye_iv.setImageResource(R.drawable.icon_eye);
                ViewUtil.setCursorPosition(pwd_et, HideReturnsTransformationMethod.getInstance());
            } else {//闭眼
                closeEye_iv.setImageResource(R.drawable.v2_icon_close);
                ViewUtil.setCursorPosition(pwd_et, PasswordTransformationMethod.getInstance());
            }
        });

        boolean[] pwdIsOpen5 = {false};
        closeEye_iv5.setOnClickListener(v -> {
            pwdIsOpen5[0] = !pwdIsOpen5[0];
            if (pwdIsOpen5[0]) {//开眼
                closeEye_iv5.setImageResource(R.drawable.icon_eye);
                ViewUtil.setCursorPosition(repeat_et, HideReturnsTransformationMethod.getInstance());
            } else {//闭眼
                closeEye_iv5.setImageResource(R.drawable.v2_icon_close);
                ViewUtil.setCursorPosition(repeat_et, PasswordTransformationMethod.getInstance());
            }
        });

        // Sending the code is handled by sendAuthCode, which picks the phone the same way submit
        // does.
        getAuthCode_btn.setOnClickListener(v -> sendAuthCode(uiTitle, phoneNum, phoneNum_et, getAuthCode_btn, v));

        sure_btn.setOnClickListener(v -> {
            String newPhoneNum;
            // At this point only the analytics event differs by mode; the shared checks follow.
            if ("设置密码".equals(uiTitle) || "修改密码".equals(uiTitle)) {//重置密码
                BranelinSDKEvents.logCustomEvent("click_reset_confirm", null);
            } else if ("账号注册".equals(uiTitle)) {//注册界面点击注册
                BranelinSDKEvents.logCustomEvent("click_register_confirm", null);
            } else if ("忘记密码".equals(uiTitle)) {//忘记密码，点击确定
                BranelinSDKEvents.logCustomEvent("click_password_confirm", null);
            } else if ("手机号绑定".equals(uiTitle)) {//绑定手机号，点击绑定
                BranelinSDKEvents.logCustomEvent("click_bind_phone_confirm", null);
            }

            // The reset modes pass the linked phone, so the masked text in the field, such as
            // 138****5678, which would fail the pattern, is never parsed. The other modes read
            // what the user typed.
            if (StringUtil.isBlank(phoneNum)) {//phoneNum 为空
                //获取输入的手机号
                newPhoneNum = phoneNum_et.getText().toString().trim();
            } else {//phoneNum 不为空
                newPhoneNum = phoneNum;
            }

            // Accepts 11 digits that start with 1 and have an allowed second digit and, for some
            // second digits, an allowed third digit. 13812345678 matches through 3[0-9] followed
            // by eight digits; 12012345678 fails at the second digit.
            if (!Pattern.matches("^1(3[0-9]|4[0,1,4-9]|5[0-3,5-9]|6[2,5,6,7]|7[0-8]|8[0-9]|9[0-3,5-9])\\d{8}$", newPhoneNum)) {//手机号校验失败
                showToastViewWithView("请输入正确的手机号");
                return;
            }

            // Every field is trimmed, so " abc12 " becomes abc12 and then fails the 6-character
            // minimum.
            String authCode = authCode_et.getText().toString().trim();
            String pwd = pwd_et.getText().toString().trim();
            String newPwd = repeat_et.getText().toString().trim();

            // Every mode needs a code. Only binding skips the password checks below.
            if (StringUtil.isBlank(authCode)) {
                showToastViewWithView(getActivity().getString(R.string.uicore_authcode_isblank));
                return;
            }

            if (!"手机号绑定".equals(uiTitle)) {
                if (StringUtil.isBlank(pwd) || StringUtil.isBlank(newPwd)) {
                    showToastViewWithView(getActivity().getString(R.string.uicore_pwd_isblank));
                    return;
                }

                // Requires 6 to 16 characters that are not all digits, not all lowercase and not
                // all uppercase. abc123 passes, while 123456 and abcdef fail.
                if (!pwd.matches("^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)(?!([^(0-9a-zA-Z)])+$).{6,16}$")) {//密码校验
                    showToastViewWithView(getActivity().getString(R.string.uicore_reg_pass));
                    return;
                }

                // Both values were trimmed, so a trailing space in one field does not cause a
                // mismatch.
                if (!pwd.equals(newPwd)) { //密码重复校验
                    showToastViewWithView(getActivity().getString(R.string.uicore_pwd_different));
                    return;
                }
            }

            // Binding links the typed phone to the signed-in account, reports MOBILE to the host,
            // and then shows the bind list again with the account center as its close target.
            if ("手机号绑定".equals(uiTitle)) {//手机号绑定
                addLoadingView(getActivity());
                LinkWithMobileRequest linkWithMobileRequest = new LinkWithMobileRequest(newPhoneNum, authCode);
                BranelinSDKLoginManager.getInstance().linkMobile(
                        getActivity(), linkWithMobileRequest, new BranelinSDKCallback<LinkResult>() {
                            @Override
                            public void success(LinkResult linkResult) {
                                if (baseView.uiListener != null)
                                    baseView.uiListener.onCallBack(UIListener.CallBackType.LinkSuccessful, "MOBILE");
                                showToastViewWithView("绑定成功");
                                removeLoadingView(getActivity());

                                removeView(chn_resetpassword);
                                showLoginOtherUI(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showAccountCenterUI();
                                    }
                                }, true);
                            }

                            @Override
                            public void failure(BranelinSDKError error) {
                                removeLoadingView(getActivity());
                            }
                        }
                );
            } else if ("账号注册".equals(uiTitle)) {//注册界面点击注册

                // Consent is checked only after every field check passes, so the popup appears
                // just before the request would go out.
                if (!isReadPrivacy) {
                    showXieYIPopView(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imageview1.setImageResource(R.drawable.chn_xuanzhong);
                        }
                    });
                    return;
                }

                addLoadingView(getActivity());
                // The first request only runs user verification. A uid in the verify result means
                // the phone already has an account, and the user is told to log in instead.
                LoginWithMobileRequest request = new LoginWithMobileRequest(newPhoneNum, authCode, pwd, false);
                request.setUserVerify(true);
                BranelinSDKLoginManager.getInstance().loginWithMobile(getActivity(), request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                    @Override
                    public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                        removeLoadingView(getActivity());

                        BranelinSDKAccessToken accessToken = branelinSDKLoginResult.getAccessToken();
                        if (!StringUtil.isBlank(accessToken.getUserVerifyResult().getUid())) {
                            showToastViewWithView("该手机号已经注册过，请登录!");
                        } else {
                            // Otherwise the active-code step runs. Its result goes into a second
                            // request that creates the account, carrying the auth code from the
                            // verify result and the active code.
                            checkEnterActiveCode(accessToken, new UIDismissListener<String>() {
                                @Override
                                public void onDismiss(String activeCode) {
                                    addLoadingView(getActivity());
                                    LoginWithMobileRequest request = new LoginWithMobileRequest(newPhoneNum, "1234", pwd, false);
                                    request.setCreateAccount(true);
                                    request.setAuthCode(accessToken.getUserVerifyResult().getAuthCode());
                                    request.setActiveCode(activeCode);
                                    BranelinSDKLoginManager.getInstance().loginWithMobile(getActivity(), request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                                        @Override
                                        public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                                            removeLoadingView(getActivity());

                                            BranelinSDKAccessToken accessToken = branelinSDKLoginResult.getAccessToken();
                                            // A new account whose showActiveOK is 1 sees the
                                            // success popup first. Login completes, the phone is
                                            // saved to history and the form closes only when that
                                            // popup is dismissed.
                                            if (accessToken.isNew_account() && accessToken.getShowActiveOK() == 1) {
                                                new ActiveCodeVerifySuccessPopup(getActivity(), new BasePopup.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss() {
                                                        loginSucc(accessToken, BranelinSDKAccountType.Mobile);

                                                        // Saving the phone lets the password-login screen
                                                        // list it and prefill it later.
                                                        HistoryAccount.saveAccount(getActivity(), newPhoneNum, "");
                                                        removeView(chn_resetpassword);
                                                    }
                                                }).show();
                                            } else {
                                                loginSucc(accessToken, BranelinSDKAccountType.Mobile);

                                                HistoryAccount.saveAccount(getActivity(), newPhoneNum, "");
                                                removeView(chn_resetpassword);
                                            }
                                        }

                                        @Override
                                        public void failure(BranelinSDKError error) {
                                            removeLoadingView(getActivity());
                                        }
                                    });
                                }
                            });

                        }
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        removeLoadingView(getActivity());
                    }
                });
            } else {//重置密码、忘记密码

                addLoadingView(getActivity());
                // Reset and forgot password use the same request. On success, forgot password
                // returns to password login and the reset modes reload the account center.
                BranelinSDKLoginManager.getInstance().resetPasswordWithMobile(
                        getActivity(), newPhoneNum, authCode, pwd, new BranelinSDKCallback<String>() {
                            @Override
                            public void success(String s) {
                                removeLoadingView(getActivity());
                                showToastViewWithView(getActivity().getString(R.string.uicore_Reset_password_successfully_please_log_in_again));

                                removeView(chn_resetpassword);
                                if ("忘记密码".equals(uiTitle)) {
                                    showLoginZhangMiUI();
                                } else {
                                    // showAccountCenter reloads the config and linked accounts
                                    // before drawing the center, so the password row label can
                                    // change.
                                    showAccountCenter();//重置密码成功，显示账号中心
                                }
                            }

                            @Override
                            public void failure(BranelinSDKError error) {
                                removeLoadingView(getActivity());
                            }
                        }
                );
            }

        });

        // Mode-specific setup runs after the listeners are wired and before the view is added. The
        // bind mode hides both password rows and their label because submit skips the password
        // checks for binding.
        if ("设置密码".equals(uiTitle) || "修改密码".equals(uiTitle)) {//重置密码界面
            BranelinSDKEvents.logCustomEvent("show_reset_password", null);
            sure_btn.setText("确认");
            in1.setVisibility(View.GONE);

            //重置密码，这里显示手机号
            phoneNum_et.setText(phoneNum.substring(0, 3) + "****" + phoneNum.substring(phoneNum.length() - 4));
            // The reset modes need a phoneNum of at least seven characters for the masking above,
            // and the account center opens them only when a phone is linked. The field is not
            // focusable, and submit uses phoneNum anyway.
            phoneNum_et.setFocusable(false);
            phoneNum_et.setFocusableInTouchMode(false);
        } else if ("账号注册".equals(uiTitle)) {//注册界面
            BranelinSDKEvents.logCustomEvent("show_register", null);

            sure_btn.setText("注册");
            in1.setVisibility(View.VISIBLE);

            // Only register mode wires the agreement row, which also resets isReadPrivacy to false
            // for this form.
            showXieYiView(chn_resetpassword);
        } else if ("忘记密码".equals(uiTitle)) {//忘记密码
            BranelinSDKEvents.logCustomEvent("show_forget_password", null);
            sure_btn.setText("确认");
            in1.setVisibility(View.GONE);
        } else if ("手机号绑定".equals(uiTitle)) {//手机号绑定
            BranelinSDKEvents.logCustomEvent("show_bind_phone", null);
            sure_btn.setText("绑定");
            in1.setVisibility(View.GONE);
            rl2.setVisibility(View.GONE);
            rl3.setVisibility(View.GONE);
            textView16.setVisibility(View.GONE);
        }

        addView(chn_resetpassword);
    }

    /**
     * Sends an SMS code for the showResetPasswordUI form. It logs click_got_code with a from tag
     * for the mode, resolves and validates the phone the same way submit does, and on success
     * starts a countdown on the get-code button. On failure only the loader is removed.
     */
    void sendAuthCode(String uiTitle, String phoneNum, EditText phoneNum_et, Button getAuthCode_btn, View view) {
        // The from tag is resetpassword, register, forgetpassword or bind_phone; any other title
        // logs no click event.
        if ("修改密码".equals(uiTitle) || "设置密码".equals(uiTitle)) {
            BranelinSDKEvents.logCustomEvent("click_got_code", new HashMap() {
                {
                    put("type", "phone");
                    put("from", "resetpassword");
                }
            });
        } else if ("账号注册".equals(uiTitle)) {
            BranelinSDKEvents.logCustomEvent("click_got_code", new HashMap() {
                {
                    put("type", "phone");
                    put("from", "register");
                }
            });
        } else if ("忘记密码".equals(uiTitle)) {
            BranelinSDKEvents.logCustomEvent("click_got_code", new HashMap() {
                {
                    put("type", "phone");
                    put("from", "forgetpassword");
                }
            });
        } else if ("手机号绑定".equals(uiTitle)) {
            BranelinSDKEvents.logCustomEvent("click_got_code", new HashMap() {
                {
                    put("type", "phone");
                    put("from", "bind_phone");
                }
            });
        }

        String newPhoneNum;
        // Same rule as submit: a passed phone wins over the field, which in the reset modes holds
        // only a masked number.
        if (StringUtil.isBlank(phoneNum)) {//phoneNum 为空
            //获取输入的手机号
            newPhoneNum = phoneNum_et.getText().toString().trim();
        } else {//phoneNum 不为空
            newPhoneNum = phoneNum;
        }

        if (!Pattern.matches("^1(3[0-9]|4[0,1,4-9]|5[0-3,5-9]|6[2,5,6,7]|7[0-8]|8[0-9]|9[0-3,5-9])\\d{8}$", newPhoneNum)) {//手机号校验失败
            showToastViewWithView("请输入正确的手机号");
            return;
        }

        // The loader covers the form until either callback removes it.
        addLoadingView(getActivity());
        BranelinSDKLoginManager.getInstance().fetchMobileAuthCode(getActivity(), newPhoneNum,
                new BranelinSDKCallback<String>() {
                    @Override
                    public void success(String s) {
                        removeLoadingView(getActivity());
                        showToastViewWithView(getActivity().getString(R.string.uicore_authcode_send_succ));
                        ViewUtil.countTimer(getActivity(), getAuthCode_btn, "重新发送", -2500135,
                                -12334647, 60).start();
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        removeLoadingView(getActivity());
                    }
                });
    }

    /**
     * false：未安装
     * true：安装了taptap，并且后台可用
     */
    public boolean taptapEnable() {
        // TapTap initialisation runs first, and because of && the config list is checked only when
        // it returns true. Initialisation runs again on every call, and otherLogin must already
        // have been loaded by getOnlineParams.
        return TapTapNetLoginManager.getInstance().initTapTap(getActivity()) &&
                otherLogin.contains(BranelinSDKAccountType.TapTap.getName());
    }

    /**
     * 显示TapTap这一步
     */
    public void showTapTapLoginUI() {
        // Shows the TapTap entry screen with its own contact link and agreement row. Tapping the
        // TapTap row needs consent, then logs in with account creation allowed and finishes
        // through loginSucc as TapTap. The close icon switches to one-key login with an empty
        // follow-up page.
        View chn_login_taptap = View.inflate(getActivity(), R.layout.chn_login_taptap, null);
        LinearLayout ll = chn_login_taptap.findViewById(R.id.linear3);//TapTap登录
        ImageView imageView0 = chn_login_taptap.findViewById(R.id.chn_login_taptap_iv0);//关闭按钮
        TextView tv1 = chn_login_taptap.findViewById(R.id.chn_login_taptap_tv1);//联系客服
        showXieYiView(chn_login_taptap);
        tv1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tv1.getPaint().setAntiAlias(true);
        tv1.setOnClickListener(v -> BranelinSDKCustomerManager.launchCustomer(getActivity()));

        // Looked up here so the consent popup's callback can tick this screen's checkbox image.
        ImageView imageview1 = chn_login_taptap.findViewById(R.id.xieyi_imageview1);
        ll.setOnClickListener(v -> {
            BranelinSDKEvents.logCustomEvent("click_taptap", null);
            if (!isReadPrivacy) {
                showXieYIPopView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageview1.setImageResource(R.drawable.chn_xuanzhong);
                    }
                });
                return;
            }

            addLoadingView(getActivity());
            LoginWithTapTapRequest loginWithTapTapRequest = new LoginWithTapTapRequest();
            loginWithTapTapRequest.setCreateAccount(true);
            BranelinSDKLoginManager.getInstance().loginWithTaptap(getActivity(), loginWithTapTapRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                @Override
                public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                    removeLoadingView(getActivity());
                    removeView(chn_login_taptap);
                    // The screen is removed before loginSucc, so the host's callback runs with the
                    // TapTap screen already gone.
                    loginSucc(branelinSDKLoginResult.getAccessToken(), BranelinSDKAccountType.TapTap);
                }

                @Override
                public void failure(BranelinSDKError error) {
                    removeLoadingView(getActivity());
                }
            });
        });

        imageView0.setOnClickListener(v -> {
            showOneKeyLogin("");
            removeView(chn_login_taptap);
            BranelinSDKEvents.logCustomEvent("click_other_login", new HashMap() {
                {
                    put("type", "TAP_TAP");
                }
            });
        });

        addView(chn_login_taptap);
        BranelinSDKEvents.logCustomEvent("show_login", new HashMap() {
            {
                put("type", "TAP_TAP");
            }
        });
    }

    /**
     * Removes the listener registered in the constructor, so the customer service module stops
     * calling into this holder, and drops the held view references.
     */
    @Override
    public void onDestroyed() {
        BranelinSDKCustomerManager.removeCustomerUnreadMessageCallback(branelinSDKCustomerUnreadMessageCallback);
        chn_account_center = null;
        loginPhoneAuthUI_linear0 = null;
        chn_authcode_tv5 = null;
        loginPhoneAuthUI_include0 = null;
        loginPhoneAuthUI_button0 = null;
    }

    /**
     * 短信形式登录界面
     */
    public void showLoginPhoneAuthUI() {
        // Builds two views on each call, the phone-entry screen and the code-entry screen, and
        // swaps them with removeView and addView; only the entry screen is added at the end. The
        // one-element arrays are per-call state shared by the get-code handler, the resend button
        // and the code watcher. phoneNum holds the number the last code went to, and the timer
        // slot lets a new countdown cancel the old one. Typing the fourth code character starts
        // login.
        String[] phoneNum = {""};
        CountDownTimer[] countDownTimer = new CountDownTimer[1];

        View chn_login_phone_authcode = View.inflate(getActivity(), R.layout.chn_login_phone_authcode, null);
        UrlImageView chn_banner_urlImageView = chn_login_phone_authcode.findViewById(R.id.chn_banner_urlImageView);//背景图
        showBannerView(chn_login_phone_authcode, "chn_login_phone_authcode");
        showXieYiView(chn_login_phone_authcode);
        ImageView imageview1 = chn_login_phone_authcode.findViewById(R.id.xieyi_imageview1);//是否选择用户协议按钮
        EditText editText0 = chn_login_phone_authcode.findViewById(R.id.edittext0);//手机号输入框
        // Also stored in the field; the next call to this method replaces it.
        loginPhoneAuthUI_button0 = chn_login_phone_authcode.findViewById(R.id.button0); //获取验证码按钮
        TextView textView3 = chn_login_phone_authcode.findViewById(R.id.textView3);//账号登录
        TextView textView4 = chn_login_phone_authcode.findViewById(R.id.textView4);//其他登录方式
        TextView textView5 = chn_login_phone_authcode.findViewById(R.id.textView5);//其他登录方式两侧的横线
        chn_login_phone_authcode_tv_kefu = chn_login_phone_authcode.findViewById(R.id.chn_login_phone_authcode_tv_kefu);//右上角联系客服
        loginPhoneAuthUI_linear0 = chn_login_phone_authcode.findViewById(R.id.linear0);//if(TapTap){}的总容器
        loginPhoneAuthUI_include0 = chn_login_phone_authcode.findViewById(R.id.include0);//覆盖Taptap和账号登录的容器

        // The code screen is inflated now but added only after a code is sent, or when the
        // shortcut in onGetAuthCodeClick applies.
        View chn_authcode = View.inflate(getActivity(), R.layout.chn_authcode, null);
        TextView chn_title_tv1 = chn_authcode.findViewById(R.id.chn_title_tv1);
        TextView tv0 = chn_authcode.findViewById(R.id.tv0);//已发送手机号文本
        TextView tv1 = chn_authcode.findViewById(R.id.tv1);   //第一个框
        TextView tv2 = chn_authcode.findViewById(R.id.tv2);   //第二个框
        TextView tv3 = chn_authcode.findViewById(R.id.tv3);   //第三个框
        TextView tv4 = chn_authcode.findViewById(R.id.tv4);   //第四个框
        EditText et0 = chn_authcode.findViewById(R.id.et0); //验证码输入框
        Button btn0 = chn_authcode.findViewById(R.id.btn0); //重新发送验证码按钮
        chn_authcode_tv5 = chn_authcode.findViewById(R.id.tv5);//联系客服按钮
        // Order matters: the watcher fills these boxes by index from the typed code.
        TextView[] textViews = new TextView[]{tv1, tv2, tv3, tv4};

        //如果可配置的社交方式为空，则隐藏其他登录方式
        if (otherLogin == null || otherLogin.size() <= 0) {
            textView4.setVisibility(View.GONE);//其他登录方式
            textView5.setVisibility(View.GONE);//其他登录方式的左右两边的线
        } else {
            textView4.setVisibility(View.VISIBLE);
            textView5.setVisibility(View.VISIBLE);
        }
        //账号登录
        textView3.setOnClickListener(v -> {
            showLoginZhangMiUI();
            removeView(chn_login_phone_authcode);
            BranelinSDKEvents.logCustomEvent("click_account", null);
        });

        //其他登录方式
        textView4.setOnClickListener(v -> {
            removeView(chn_login_phone_authcode);
            BranelinSDKEvents.logCustomEvent("click_other_login", new HashMap() {
                {
                    put("type", "MOBILE");
                }
            });
            // Closing the alternative-login list builds a fresh SMS-code screen, with new phone
            // and timer state.
            showLoginOtherUI(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoginPhoneAuthUI();
                }
            }, false);
        });

        //获取验证码按钮
        loginPhoneAuthUI_button0.setOnClickListener(v -> onGetAuthCodeClick(btn0, phoneNum, editText0, chn_login_phone_authcode, chn_authcode, imageview1, countDownTimer, tv0, v));

        // Resend targets phoneNum[0], the number taken by the last get-code click, not what the
        // entry field holds now. It cancels any running countdown before starting a new one.
        btn0.setOnClickListener(v -> {//重新发送验证码的点击事件
            addLoadingView(getActivity());//显示加载动画
            BranelinSDKEvents.logCustomEvent("click_got_code", new HashMap() {
                {
                    put("type", "phone");
                    put("from", "code");
                }
            });
            BranelinSDKLoginManager.getInstance().fetchMobileAuthCode(getActivity(), phoneNum[0], new BranelinSDKCallback<String>() {
                @Override
                public void success(String s) {
                    removeLoadingView(getActivity());//隐藏加载动画

                    if (countDownTimer[0] != null) countDownTimer[0].cancel();

                    showToastViewWithView("发送验证码成功");
                    countDownTimer[0] = ViewUtil.countTimer(getActivity(), btn0, "重新发送",
                            -2500135,
                            -12566464, 60);
                    countDownTimer[0].start();
                }

                @Override
                public void failure(BranelinSDKError error) {
                    removeLoadingView(getActivity());//隐藏加载动画
                }
            });
        });

        //点击联系客服
        chn_authcode_tv5.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                BranelinSDKCustomerManager.launchCustomer(getActivity());
                BranelinSDKEvents.logCustomEvent("click_custom", new HashMap() {
                    {
                        put("from", "code");
                    }
                });
            }
        });

        // The code screen has its own contact button, so the title bar's link is hidden. INVISIBLE
        // keeps its layout space.
        chn_title_tv1.setVisibility(View.INVISIBLE);//右上角联系客服

        //显示输入验证码界面头部
        showTitleView(chn_authcode, "请输入短信验证码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the code screen brings back the same entry view, with the typed phone
                // still in it, and applies the banner image again.
                removeView(chn_authcode);

                if (StringUtil.isBlank(backgroundImage)) {
                    chn_banner_urlImageView.setImageURL("https://qyx-fbao.oss-cn-hangzhou.aliyuncs.com/image/chn_banner.webp");
                } else chn_banner_urlImageView.setImageURL(backgroundImage);
                addView(chn_login_phone_authcode);
            }
        });

        //验证码输入框et0
        et0.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Five spaces of padding guarantee at least four entries after splitting into
                // single characters, even after a leading entry is dropped. Boxes past the typed
                // length get a space: typing 12 gives 1, 2, space, space.
                String authCodeStr = s + "     ";
                String authCode = "";
                List<String> list = Arrays.asList(authCodeStr.split(""));
                List<String> strings = new ArrayList<String>(list);
                // On some Java runtimes split("") returns an empty first entry. Dropping a blank
                // first entry keeps box one aligned with the first typed character.
                if (StringUtil.isBlank(strings.get(0))) {
                    strings.remove(0);
                }
                for (int i = 0; i < 4; i++) {
                    textViews[i].setText(strings.get(i));
                    textViews[i].setBackground(LoginAccountCenterUI.this.getActivity().getDrawable(R.drawable.shape_b0b0b0_w1_r10));
                    // authCode joins all four boxes, spaces included, so it equals the typed code
                    // only once four characters are in; any characters beyond four are ignored.
                    authCode = authCode + textViews[i].getText().toString();
                }

                // Highlights the first box and every box up to one past the last filled one, so
                // the next box to type into is also lit. With 12 typed, i=0 lights boxes 0 and 1,
                // i=1 lights 1 and 2, and i=2 stops at a space.
                for (int i = 0; i < 3; i++) {
                    textViews[0].setBackground(LoginAccountCenterUI.this.getActivity().getDrawable(R.drawable.shape_43c9c9_w1_r10));
                    if (!StringUtil.isBlank(textViews[i].getText().toString())) {
                        textViews[i].setBackground(LoginAccountCenterUI.this.getActivity().getDrawable(R.drawable.shape_43c9c9_w1_r10));
                        textViews[i + 1].setBackground(LoginAccountCenterUI.this.getActivity().getDrawable(R.drawable.shape_43c9c9_w1_r10));
                    }
                }


                // A non-blank fourth box means four characters were typed, which sends the login
                // straight away with no submit button.
                if (!StringUtil.isBlank(tv4.getText().toString())) {
                    addLoadingView(getActivity());//显示加载动画
                    LoginWithMobileRequest loginWithMobileRequest = new LoginWithMobileRequest(phoneNum[0], authCode, true, false);
                    loginWithMobileRequest.setCreateAccount(true);
                    // The activation-code manager decides whether a verify round comes first. The
                    // success branch below asks the same question, so both read the same state.
                    loginWithMobileRequest.setUserVerify(ActiveCodeManager.getInstance().isNeedUserVerify());
                    BranelinSDKLoginManager.getInstance().loginWithMobile(getActivity(), loginWithMobileRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                        @Override
                        public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                            BranelinSDKAccessToken accessToken = branelinSDKLoginResult.getAccessToken();

                            // The keyboard is hidden on any success, before deciding whether a
                            // second round is needed.
                            ViewUtil.hideKeyboard(getActivity());
                            removeLoadingView(getActivity());//隐藏加载动画

                            if (!ActiveCodeManager.getInstance().isNeedUserVerify()) {
                                loginSucc(accessToken, BranelinSDKAccountType.Mobile);
                                removeView(chn_authcode);
                            } else {
                                // With verification, the phone and auth code for the
                                // account-creating request come from the verify result, not from
                                // phoneNum[0]. The active code goes with them.
                                String authCode = accessToken.getUserVerifyResult().getAuthCode();
                                String phoneNum = accessToken.getUserVerifyResult().getPhoneNum();
                                checkEnterActiveCode(accessToken, new UIDismissListener<String>() {
                                    @Override
                                    public void onDismiss(String activeCode) {
                                        addLoadingView(getActivity());
                                        LoginWithMobileRequest request = new LoginWithMobileRequest(phoneNum, "1234", true, false);
                                        request.setAuthCode(authCode);
                                        request.setActiveCode(activeCode);
                                        request.setCreateAccount(true);
                                        BranelinSDKLoginManager.getInstance().loginWithMobile(getActivity(), request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                                            @Override
                                            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                                                removeLoadingView(getActivity());
                                                BranelinSDKAccessToken accessToken = branelinSDKLoginResult.getAccessToken();
                                                if (accessToken.isNew_account() && accessToken.getShowActiveOK() == 1) {
                                                    new ActiveCodeVerifySuccessPopup(getActivity(), new BasePopup.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss() {
                                                            loginSucc(accessToken, BranelinSDKAccountType.Mobile);
                                                            removeView(chn_authcode);
                                                        }
                                                    }).show();
                                                } else {
                                                    loginSucc(accessToken, BranelinSDKAccountType.Mobile);
                                                    removeView(chn_authcode);
                                                }
                                            }

                                            @Override
                                            public void failure(BranelinSDKError error) {
                                                removeLoadingView(getActivity());
                                            }
                                        });
                                    }
                                });
                            }
                        }

                        @Override
                        public void failure(BranelinSDKError error) {
                            removeLoadingView(getActivity());//隐藏加载动画
                        }
                    });
                }
            }
        });

        addView(chn_login_phone_authcode);
    }

    /**
     * 获取验证码点击事件
     *
     * @param btn0                     重新发送按钮，显示倒计时
     * @param phoneNum                 获取手机号 （String）
     * @param editText0                获取手机号  （EditText）
     * @param chn_login_phone_authcode 作用：removeView
     * @param chn_authcode             作用：addView
     * @param imageview1               作用：勾选用户协议
     * @param countDownTimer           作用：清除 重新发送按钮上面的倒计时
     * @param tv0                      作用：显示发送手机号
     * @param view                     被点击的按钮
     */
    void onGetAuthCodeClick(Button btn0, String[] phoneNum, EditText editText0, View chn_login_phone_authcode, View chn_authcode,
                            ImageView imageview1, CountDownTimer[] countDownTimer, TextView tv0, View view) {
        // Logs the tap, then either reopens the code screen for the number a code was already sent
        // to, or validates the typed phone and consent, requests a code and swaps the entry screen
        // for the code screen.
        BranelinSDKEvents.logCustomEvent("click_mobile_login", null);
        // The shortcut reuses the code already sent, with no new request. It applies while the
        // resend button does not show its resend label and the field still holds the number that
        // code went to.
        if (!"重新发送".equals(btn0.getText().toString()) && phoneNum[0].equals(editText0.getText().toString().trim())) {//倒计时未结束且手机号未变
            removeView(chn_login_phone_authcode);
            addView(chn_authcode);
            BranelinSDKEvents.logCustomEvent("show_code", null);//显示输入验证码界面
            return;
        }

        // From here on the typed number is the shared target that resend and the code login use.
        phoneNum[0] = editText0.getText().toString().trim();

        if (!Pattern.matches("^1(3[0-9]|4[0,1,4-9]|5[0-3,5-9]|6[2,5,6,7]|7[0-8]|8[0-9]|9[0-3,5-9])\\d{8}$", phoneNum[0])) {
            showToastViewWithView("请输入正确的手机号");
            return;
        }

        // Consent is asked for only after the phone passes validation.
        if (!isReadPrivacy) {
            showXieYIPopView(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageview1.setImageResource(R.drawable.chn_xuanzhong);
                }
            });
            return;
        }

        addLoadingView(getActivity());//显示加载动画
        BranelinSDKEvents.logCustomEvent("click_got_code", new HashMap() {
            {
                put("type", "phone");
                put("from", "code");
            }
        });
        BranelinSDKLoginManager.getInstance().fetchMobileAuthCode(getActivity(), phoneNum[0], new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                // Any earlier countdown is cancelled so two timers never drive btn0 at once; the
                // resend handler follows the same rule.
                if (countDownTimer[0] != null) countDownTimer[0].cancel();

                showToastViewWithView("发送验证码成功");
                ViewUtil.hideKeyboard(getActivity());
                btn0.setText("重新发送");
                countDownTimer[0] = ViewUtil.countTimer(getActivity(), btn0, "重新发送",
                        -2500135,
                        -12566464, 60);
                countDownTimer[0].start();

                removeLoadingView(getActivity());//隐藏加载动画
                // The entry screen gives way to the code screen only after a successful send. A
                // failure keeps the user on the entry screen.
                removeView(chn_login_phone_authcode);
                addView(chn_authcode);
                BranelinSDKEvents.logCustomEvent("show_code", null);//显示输入验证码界面

                // Masked as the first three and last four digits, for example 已发送至 138****5678.
                tv0.setText("已发送至 " + phoneNum[0].substring(0, 3) + "****" + phoneNum[0].substring(phoneNum[0].length() - 4));
            }

            @Override
            public void failure(BranelinSDKError error) {
                removeLoadingView(getActivity());//隐藏加载动画
            }
        });
    }


    /**
     * 账号登录界面
     */
    public void showLoginZhangMiUI() {
        // Password login with a dropdown of past phones. Submit checks the phone pattern, a
        // non-blank password, the password rule and consent, in that order, then logs in and saves
        // the phone to history. The register and forgot-password links open showResetPasswordUI in
        // those modes, and the banner's back button returns to the SMS-code screen.
        View chn_login_zhangmi = View.inflate(getActivity(), R.layout.chn_login_zhangmi, null);
        EditText editText0 = chn_login_zhangmi.findViewById(R.id.edittext0);//第0行 手机号输入框
        EditText editText1 = chn_login_zhangmi.findViewById(R.id.edittext1);//第1行 密码输入框
        TextView button0 = chn_login_zhangmi.findViewById(R.id.button0);//登录按钮
        TextView textView3 = chn_login_zhangmi.findViewById(R.id.textView3);//新用户注册
        TextView textView4 = chn_login_zhangmi.findViewById(R.id.textView4);//忘记密码
        // Reassigned here, so after this screen is built these fields no longer point at the
        // SMS-code screen's views.
        loginPhoneAuthUI_linear0 = chn_login_zhangmi.findViewById(R.id.linear0);//if(TapTap){}的总容器
        loginPhoneAuthUI_include0 = chn_login_zhangmi.findViewById(R.id.include0);//覆盖Taptap和账号登录的容器

        showBannerView(chn_login_zhangmi, "chn_login_zhangmi");
        showXieYiView(chn_login_zhangmi);
        ImageView imageview1 = chn_login_zhangmi.findViewById(R.id.xieyi_imageview1);//是否选择用户协议
        ImageView iv0 = chn_login_zhangmi.findViewById(R.id.iv0);//历史记录展开箭头
        ImageView iv4 = chn_login_zhangmi.findViewById(R.id.iv4);//闭眼
        ListView listview0 = chn_login_zhangmi.findViewById(R.id.listview0);//历史记录

        editText1.setTransformationMethod(PasswordTransformationMethod.getInstance());
        editText1.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // true means plain text. The icon and the transformation method follow each toggle.
        boolean[] pwdIsOpen = {false};
        iv4.setOnClickListener(v -> {
            pwdIsOpen[0] = !pwdIsOpen[0];
            if (pwdIsOpen[0]) {//开眼
                iv4.setImageResource(R.drawable.icon_eye);
                ViewUtil.setCursorPosition(editText1, HideReturnsTransformationMethod.getInstance());
            } else {//闭眼
                iv4.setImageResource(R.drawable.v2_icon_close);
                ViewUtil.setCursorPosition(editText1, PasswordTransformationMethod.getInstance());
            }
        });

        textView3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        textView3.getPaint().setAntiAlias(true);
        // Register and forgot password both pass an empty phone, so the form reads the number the
        // user types.
        textView3.setOnClickListener(v -> {//新用户注册
            showResetPasswordUI("账号注册", "");
            removeView(chn_login_zhangmi);
            BranelinSDKEvents.logCustomEvent("click_register", null);
        });

        textView4.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        textView4.getPaint().setAntiAlias(true);
        textView4.setOnClickListener(v -> {
            showResetPasswordUI("忘记密码", "");
            removeView(chn_login_zhangmi);
            BranelinSDKEvents.logCustomEvent("click_forget_password", null);
        });

        button0.setOnClickListener(v -> {///登录按钮点击事件
            BranelinSDKEvents.logCustomEvent("click_account_login", null);

            // Trimmed before the checks, as in the registration form.
            String phoneNum = editText0.getText().toString().trim();
            String pwd = editText1.getText().toString().trim();

            if (!Pattern.matches("^1(3[0-9]|4[0,1,4-9]|5[0-3,5-9]|6[2,5,6,7]|7[0-8]|8[0-9]|9[0-3,5-9])\\d{8}$", phoneNum)) {//手机号校验失败
                showToastViewWithView("请输入正确的手机号");
                return;
            }

            if (StringUtil.isBlank(pwd)) {//密码校验失败
                showToastViewWithView("密码不能为空");
                return;
            }

            // Uses the same 6-to-16 character rule as registration, so a password registration
            // would reject is refused here before any request is sent.
            if (!pwd.matches("^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)(?!([^(0-9a-zA-Z)])+$).{6,16}$")) {//密码校验
                showToastViewWithView(getActivity().getString(R.string.uicore_reg_pass));
                return;
            }

            if (!isReadPrivacy) {
                showXieYIPopView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageview1.setImageResource(R.drawable.chn_xuanzhong);
                    }
                });
                return;
            }

            addLoadingView(getActivity());//显示加载动画
            LoginWithMobileRequest loginWithMobileRequest = new LoginWithMobileRequest(phoneNum, "", pwd, false);
            BranelinSDKLoginManager.getInstance().loginWithMobile(getActivity(), loginWithMobileRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                @Override
                public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                    BranelinSDKAccessToken accessToken = branelinSDKLoginResult.getAccessToken();
                    removeLoadingView(getActivity());//隐藏加载动画
                    removeView(chn_login_zhangmi);
                    loginSucc(accessToken, BranelinSDKAccountType.Mobile);

                    // The phone goes into history only after a successful login.
                    HistoryAccount.saveAccount(getActivity(), phoneNum, "");
                }

                @Override
                public void failure(BranelinSDKError error) {
                    removeLoadingView(getActivity());//隐藏加载动画
                }
            });
        });

        //显示历史记录
        showHistoryAccount(editText0, iv0, listview0, HistoryAccount.getHistoryAccount(getActivity()));

        addView(chn_login_zhangmi);
        BranelinSDKEvents.logCustomEvent("show_account_login", null);
    }

    /**
     * 显示其他登录方式、三方账号绑定列表
     *
     * @param onThrottleClickListener 关闭时回调
     * @param showBindView            是否显示绑定列表
     */
    public void showLoginOtherUI(View.OnClickListener onThrottleClickListener, boolean showBindView) {
        // Serves two lists from one layout. With showBindView false it is an alternative-login
        // screen, where WeChat and guest rows appear when listed in the config and both need
        // consent. With showBindView true it is the bind list for the signed-in account: WeChat,
        // phone and TapTap rows appear when listed, and TapTap also needs its SDK to initialise.
        // Each unlinked row starts a link, while a linked row only shows its state.
        View chn_login_other = View.inflate(getActivity(), R.layout.chn_login_other, null);
        ImageView imageview_close = chn_login_other.findViewById(R.id.iv0);
        View view1 = chn_login_other.findViewById(R.id.in0);

        ImageView imageview1 = chn_login_other.findViewById(R.id.xieyi_imageview1);
        LinearLayout othjerLogin0 = chn_login_other.findViewById(R.id.linear0);//linear0可能是微信登录
        LinearLayout othjerLogin1 = chn_login_other.findViewById(R.id.linear1);//linear1可能隐藏
        LinearLayout othjerLogin2 = chn_login_other.findViewById(R.id.linear3);//linear3可能是taptap登录
        ImageView imageView1 = chn_login_other.findViewById(R.id.clo_iv1);//(其他登录方式第二个登录方式前面的小icon)
        TextView otherLogin0 = chn_login_other.findViewById(R.id.clo_tv0);
        TextView otherLogin1 = chn_login_other.findViewById(R.id.clo_tv1);
        TextView otherLogin2 = chn_login_other.findViewById(R.id.clo_tv2);

        // The middle row, linear1, means guest login in this branch and phone binding in the
        // other. Its icon changes to the phone image only for binding.
        if (!showBindView) {
            BranelinSDKEvents.logCustomEvent("show_other_login", null);

            showXieYiView(chn_login_other);
            // Names are compared ignoring case. Entries matching neither WeChat nor Device are
            // ignored here, so TapTap is never offered in this list.
            for (String loginType : otherLogin) {
                if (BranelinSDKAccountType.WeChat.getName().equalsIgnoreCase(loginType)) {
                    othjerLogin0.setVisibility(View.VISIBLE);
                }

                if (BranelinSDKAccountType.Device.getName().equalsIgnoreCase(loginType)) {
                    othjerLogin1.setVisibility(View.VISIBLE);
                }
            }

            othjerLogin0.setOnClickListener(v -> {//微信登录
                BranelinSDKEvents.logCustomEvent("click_wechat", null);
                if (!isReadPrivacy) {
                    showXieYIPopView(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imageview1.setImageResource(R.drawable.chn_xuanzhong);
                        }
                    });
                    return;
                }

                addLoadingView(getActivity());
                LoginWithWeChatRequest loginWithWeChatRequest = new LoginWithWeChatRequest();
                loginWithWeChatRequest.setCreateAccount(true);
                BranelinSDKLoginManager.getInstance().loginWithWeChat(getActivity(), loginWithWeChatRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                    @Override
                    public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                        removeLoadingView(getActivity());
                        removeView(chn_login_other);
                        loginSucc(branelinSDKLoginResult.getAccessToken(), BranelinSDKAccountType.WeChat);
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        removeLoadingView(getActivity());
                    }
                });
            });

            //游客登录
            othjerLogin1.setOnClickListener(v -> {
                BranelinSDKEvents.logCustomEvent("click_guest", null);
                if (!isReadPrivacy) {
                    showXieYIPopView(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imageview1.setImageResource(R.drawable.chn_xuanzhong);
                        }
                    });
                    return;
                }

                addLoadingView(getActivity());
                LoginWithDeviceRequest request = new LoginWithDeviceRequest();
                request.setCreateAccount(true);
                BranelinSDKLoginManager.getInstance().loginWithDevice(getActivity(), request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                    @Override
                    public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                        removeLoadingView(getActivity());
                        removeView(chn_login_other);
                        loginSucc(branelinSDKLoginResult.getAccessToken(), BranelinSDKAccountType.Device);
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        removeLoadingView(getActivity());
                    }
                });
            });

        } else {
            //三方绑定列表
            BranelinSDKEvents.logCustomEvent("show_bind_account", null);
            // INVISIBLE hides the in0 view in the bind list but keeps its layout space.
            view1.setVisibility(View.INVISIBLE);

            for (String loginType : otherLogin) {
                if (BranelinSDKAccountType.WeChat.getName().equalsIgnoreCase(loginType)) {
                    othjerLogin0.setVisibility(View.VISIBLE);
                }

                if (BranelinSDKAccountType.Mobile.getName().equalsIgnoreCase(loginType)) {
                    othjerLogin1.setVisibility(View.VISIBLE);
                }

                // Because of &&, initTapTap runs only for a config entry that names TapTap.
                if (BranelinSDKAccountType.TapTap.getName().equalsIgnoreCase(loginType) && TapTapNetLoginManager.getInstance().initTapTap(getActivity())) {
                    othjerLogin2.setVisibility(View.VISIBLE);
                }
            }

            imageView1.setImageResource(R.drawable.login_shouji);
            // A linked WeChat account gets the bound label and no click listener, so tapping its
            // row does nothing.
            if (BaseView.getLinkAccount(BranelinSDKAccountType.WeChat) == null) {
                otherLogin0.setText("绑定微信");
                othjerLogin0.setOnClickListener(v -> {
                    BranelinSDKEvents.logCustomEvent("click_bind_wx", null);
                    addLoadingView(getActivity());

                    BranelinSDKLoginManager.getInstance().linkWeChat(getActivity(), new BranelinSDKCallback<LinkResult>() {
                        @Override
                        public void success(LinkResult linkResult) {
                            if (baseView.uiListener != null)
                                baseView.uiListener.onCallBack(UIListener.CallBackType.LinkSuccessful, "WECHAT");
                            showToastViewWithView("绑定成功");
                            otherLogin0.setText("已绑定微信");
                            // Disabling the row after a successful link prevents a second link
                            // attempt from this screen.
                            othjerLogin0.setEnabled(false);
                            removeLoadingView(getActivity());
                        }

                        @Override
                        public void failure(BranelinSDKError error) {
                            removeLoadingView(getActivity());
                        }
                    });
                });
            } else {
                otherLogin0.setText("已绑定微信");
            }

            if (BaseView.getLinkAccount(BranelinSDKAccountType.Mobile) == null) {
                otherLogin1.setText("绑定手机号");
                othjerLogin1.setOnClickListener(v -> {
                    BranelinSDKEvents.logCustomEvent("click_bind_phone", null);
                    removeView(chn_login_other);
                    // Binding closes this list first. The bind form's close and success paths both
                    // reopen a bind list.
                    showResetPasswordUI("手机号绑定", "");//用户输入手机号，而不是用仅显示手机号
                });
            } else {
                // Uses the same first-three and last-four masking as elsewhere, applied to the
                // linked phone's id.
                String phoneId = Objects.requireNonNull(BaseView.getLinkAccount(BranelinSDKAccountType.Mobile)).getId();

                otherLogin1.setText("已绑定手机号码" + phoneId.substring(0, 3) + "****" + phoneId.substring(phoneId.length() - 4));
            }

            if (BaseView.getLinkAccount(BranelinSDKAccountType.TapTap) == null) {
                otherLogin2.setText("绑定TapTap");
                othjerLogin2.setOnClickListener(v -> {
                    BranelinSDKEvents.logCustomEvent("click_bind_taptap", null);
                    addLoadingView(getActivity());
                    // Same link pattern as WeChat: report TAPTAP to the host, relabel the row and
                    // disable it.
                    BranelinSDKLoginManager.getInstance().linkTapTap(getActivity(), new BranelinSDKCallback<LinkResult>() {
                        @Override
                        public void success(LinkResult linkResult) {
                            if (baseView.uiListener != null)
                                baseView.uiListener.onCallBack(UIListener.CallBackType.LinkSuccessful, "TAPTAP");
                            showToastViewWithView("绑定成功");
                            otherLogin2.setText("已绑定TapTap");
                            othjerLogin2.setEnabled(false);
                            removeLoadingView(getActivity());
                        }

                        @Override
                        public void failure(BranelinSDKError error) {
                            removeLoadingView(getActivity());
                        }
                    });
                });
            } else {
                otherLogin2.setText("已绑定TapTap");
            }
        }

        // Runs in both modes. The listener decides where to return, for example the SMS-code
        // screen or the account center.
        imageview_close.setOnClickListener(v -> {
            removeView(chn_login_other);

            if (onThrottleClickListener != null) {
                onThrottleClickListener.onClick(null);
            }
        });

        addView(chn_login_other);
    }


    /**
     * Configures the one-key phone login through static MobileUIConfig fields, registers handlers
     * for views in its custom layout, then starts a mobile login with account creation allowed.
     * nextPage matters only when the first request fails: taptap leads to the TapTap screen when
     * it is enabled, anything else to the SMS-code screen. The config is static, so each call
     * overwrites what an earlier call set.
     */
    public void showOneKeyLogin(String nextPage) {
        MobileUIConfig.customUI = true;//是否开启自定义UI true：自定义UI   false：默认UI
        MobileUIConfig.NavReturnHidden = true;//自定义返回的关闭按钮是否隐藏
        MobileUIConfig.SloganTextColor = -5197648;//标语字体颜色
        MobileUIConfig.SloganOffsetY = 140;//标语下移距离顶部
        MobileUIConfig.NumberSizeDp = 24;//手机号字体大小，单位dp
        MobileUIConfig.NumFieldOffsetY = 110;//手机号码栏相对于标题栏下边缘y偏移
        MobileUIConfig.LogBtnTextSizeDp = 15;//登录按钮文字大小
        MobileUIConfig.LogBtnHeight = 45;//登录按钮高度
        MobileUIConfig.LogBtnWidth = 285;//登录按钮宽度
        MobileUIConfig.LogBtnOffsetY = 170;//登录按钮相对于标题栏下边缘y偏移
        MobileUIConfig.PrivacyOffsetY = 230;//隐私条款相对于标题
        MobileUIConfig.UncheckedImgPath = "chn_weixuanzhong";//checkbox未选中时的图片
        MobileUIConfig.CheckedImgPath = "chn_xuanzhong";//checkbox选中时的图片
        MobileUIConfig.AppPrivacyColorFir = -5197648;//隐私条款中前部分基本文字颜色
        MobileUIConfig.PrivacyBefore = "我已详细阅读并同意";//隐私条款中前部分基本文字
        MobileUIConfig.PrivacyTextSize = 12;//隐私条款中文字大小
        MobileUIConfig.AppPrivacyOneFir = "《用户协议》";//应用自身隐私条款名称一
        MobileUIConfig.AppPrivacyOneSec = TermManager.getInstance().getUserPolicyURL();
        MobileUIConfig.AppPrivacyTwoFir = "《隐私政策》";
        MobileUIConfig.AppPrivacyTwoSec = TermManager.getInstance().getPrivacyPolicyURL();
        // The one-key screen starts with its own agreement box unticked. isReadPrivacy is not
        // checked anywhere in this flow.
        MobileUIConfig.setPrivacyState = false;//隐私条款的checkbox状态，false为未选中
        MobileUIConfig.PrivacyMargin = 10;//隐私栏左右距离
        MobileUIConfig.DialogWidth = 300;//弹窗宽度 dp
        MobileUIConfig.DialogHeight = 366;//弹窗高度 dp
        MobileUIConfig.NavTextColor = -12334647;//导航栏文字颜色
        MobileUIConfig.setWebNavColor = Color.BLACK;//导航栏背景颜色
        MobileUIConfig.setWebNavTextColor = Color.WHITE;//导航栏字体颜色
        MobileUIConfig.NumberColor = -14408668;//手机号码字体颜色
        MobileUIConfig.LogBtnTextColor = -1;//登录按钮文字颜色
        MobileUIConfig.LogBtnBackgroundPath = "chn_blue";//登录按钮背景
        MobileUIConfig.AppPrivacyColorSec = -12334647;//隐私条款运营商协议文字颜色
        MobileUIConfig.LogBtnText = "本机号码一键登录";//登录按钮文字
        MobileUIConfig.isHiddenNav = true;//是否隐藏导航栏
        MobileUIConfig.dialogBgPath = "uicore_popup_bg_shape_white_10";//弹窗Dialog弹窗背景

        // The map links a view id in the custom layout to handlers keyed by a string. It is
        // cleared first so handlers from an earlier call, which hold a reference to this holder,
        // do not linger.
        MobileUIConfig.AuthRegisterXmlConfig = R.layout.chn_onekey_view;
        MobileUIConfig.AuthRegisterXmlConfigMap.clear();
        MobileUIConfig.AuthRegisterXmlConfigMap.put(R.id.tv0, new HashMap<String, MobileUIConfig.XmlConfigListener>() {
            {
                // The handlers in this map treat a null view as the signal to act and a non-null
                // view as a chance to set up the widget. This one acts only on null, logging the
                // switch and opening the SMS-code screen.
                put("close", new MobileUIConfig.XmlConfigListener() {
                    @Override
                    public void onSuccess(View view) {
                        if (view == null) {
                            BranelinSDKEvents.logCustomEvent("click_other_login", new HashMap() {
                                {
                                    put("type", "MOBILE_ONE_KEY");
                                }
                            });
                            showLoginPhoneAuthUI();
                        }
                    }
                });
            }
        });

        MobileUIConfig.AuthRegisterXmlConfigMap.put(R.id.chn_banner_imageView0, new HashMap<String, MobileUIConfig.XmlConfigListener>() {
            {
                put("close", new MobileUIConfig.XmlConfigListener() {
                    @Override
                    public void onSuccess(View view) {
                        if (view == null) {
                            showTapTapLoginUI();
                        } else {
                            ImageView imageView0 = (ImageView) view;
                            // When given a view, this handler shows the corner button only if
                            // taptapEnable holds. On null, it opens the TapTap screen.
                            int visible = taptapEnable() ? View.VISIBLE : View.GONE;
                            imageView0.setVisibility(visible);
                        }
                    }
                });
            }
        });

        // Registered under an empty key, unlike the close handlers above. On null it opens
        // customer service.
        MobileUIConfig.AuthRegisterXmlConfigMap.put(R.id.chn_banner_textView0, new HashMap<String, MobileUIConfig.XmlConfigListener>() {
            {
                put("", new MobileUIConfig.XmlConfigListener() {
                    @Override
                    public void onSuccess(View view) {
                        if (view == null) {
                            BranelinSDKCustomerManager.launchCustomer(getActivity());
                        }
                    }
                });
            }
        });

        // Gives the banner the configured background or the built-in default, as showBannerView
        // does.
        MobileUIConfig.AuthRegisterXmlConfigMap.put(R.id.chn_banner_urlImageView, new HashMap<String, MobileUIConfig.XmlConfigListener>() {
            {
                put("", new MobileUIConfig.XmlConfigListener() {
                    @Override
                    public void onSuccess(View view) {
                        if (view != null) {
                            UrlImageView urlImageView = (UrlImageView) view;
                            if (!StringUtil.isBlank(backgroundImage)) {
                                urlImageView.setImageURL(backgroundImage);
                            } else {
                                urlImageView.setImageURL("https://qyx-fbao.oss-cn-hangzhou.aliyuncs.com/image/chn_banner.webp");
                            }
                        }
                    }
                });
            }
        });

        addLoadingView(getActivity());
        LoginWithMobileRequest request = new LoginWithMobileRequest(null, null, false, true);
        request.setCreateAccount(true);
        // As in the SMS flow, the activation-code manager decides whether a verify round runs
        // before the account is created.
        request.setUserVerify(ActiveCodeManager.getInstance().isNeedUserVerify());
        BranelinSDKLoginManager.getInstance().loginWithMobile(getActivity(), request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult result) {
                removeLoadingView(getActivity());

                BranelinSDKAccessToken accessToken = result.getAccessToken();
                if (!ActiveCodeManager.getInstance().isNeedUserVerify()) {
                    loginSucc(accessToken, BranelinSDKAccountType.Mobile);
                } else {
                    String authCode = accessToken.getUserVerifyResult().getAuthCode();
                    String phoneNum = accessToken.getUserVerifyResult().getPhoneNum();
                    checkEnterActiveCode(accessToken, new UIDismissListener<String>() {
                        @Override
                        public void onDismiss(String activeCode) {
                            addLoadingView(getActivity());
                            // The retry carries the phone and auth code from the verify result,
                            // plus the active code.
                            LoginWithMobileRequest request = new LoginWithMobileRequest(phoneNum, null, false, true);
                            request.setAuthCode(authCode);
                            request.setActiveCode(activeCode);
                            request.setCreateAccount(true);
                            BranelinSDKLoginManager.getInstance().loginWithMobile(getActivity(), request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                                @Override
                                public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                                    removeLoadingView(getActivity());
                                    BranelinSDKAccessToken accessToken = branelinSDKLoginResult.getAccessToken();
                                    if (accessToken.isNew_account() && accessToken.getShowActiveOK() == 1) {
                                        new ActiveCodeVerifySuccessPopup(getActivity(), new BasePopup.OnDismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                loginSucc(accessToken, BranelinSDKAccountType.Mobile);
                                            }
                                        }).show();
                                    } else {
                                        loginSucc(accessToken, BranelinSDKAccountType.Mobile);
                                    }
                                }

                                @Override
                                public void failure(BranelinSDKError error) {
                                    removeLoadingView(getActivity());

                                    // In the second round, client code 100010 offers a retry of
                                    // the whole one-key flow with the same nextPage. Any other
                                    // failure goes to the SMS-code screen regardless of nextPage.
                                    if (error.getClientCode() == 100010) {
                                        showPopView("网络不佳，请重试", "重试", new UIDismissListener() {
                                            @Override
                                            public void onDismiss(Object ignored) {
                                                showOneKeyLogin(nextPage);
                                            }
                                        });
                                    } else {
                                        showLoginPhoneAuthUI();
                                    }
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void failure(BranelinSDKError error) {
                removeLoadingView(getActivity());

                // Client code 101018 ends the flow without a message, and no other login screen is
                // opened from here.
                if (error.getClientCode() == 101018) {
                    return;
                }

                if (error.getClientCode() == 100010) {
                    showPopView("网络不佳，请重试", "重试", new UIDismissListener() {
                        @Override
                        public void onDismiss(Object ignored) {
                            showOneKeyLogin(nextPage);
                        }
                    });
                } else {
                    // Only here does nextPage matter: taptap with TapTap enabled opens the TapTap
                    // screen, otherwise the SMS-code screen follows.
                    if ("taptap".equals(nextPage) && taptapEnable()) {
                        showTapTapLoginUI();
                    } else showLoginPhoneAuthUI();
                }
            }
        });

        // Logged as soon as the request is issued, not when either callback returns.
        BranelinSDKEvents.logCustomEvent("show_login", new HashMap() {
            {
                put("type", "MOBILE_ONE_KEY");
            }
        });
    }

    //登录成功
    public void loginSucc(BranelinSDKAccessToken branelinSDKAccessToken, BranelinSDKAccountType branelinSDKAccountType) {
        // Converts the SDK token and account type into the UI token. Only when a UI listener is
        // set does it show a toast, send the token as JSON to the host as LoginSuccess and show
        // the uid tag. The conversion runs even without a listener.
        BranelinSDKUILoginAccessToken accessToken = BranelinSDKUILoginAccessToken.sdkInfo2AccessToke(branelinSDKAccessToken, branelinSDKAccountType, getActivity());
        if (baseView.uiListener != null) {
            showToastViewWithView("登录成功");
            baseView.uiListener.onCallBack(UIListener.CallBackType.LoginSuccess, BranelinSDKUILoginAccessToken.info2Json(accessToken));
            baseView.showUidTagView();
        }
    }

    /**
     * A single listener instance, so the object the constructor registers is the same one
     * onDestroyed removes. Unread updates set customerUnread and forward to
     * notifyCustomerUnReadStateChange. A successful account deletion closes the account center and
     * reports Logout.
     */
    private final BranelinSDKCustomerUnreadMessageCallback branelinSDKCustomerUnreadMessageCallback = new BranelinSDKCustomerUnreadMessageCallback() {
        @Override
        public void onUnreadMessageUpdate(Map<String, Integer> map) {
            customerUnread = true;
            notifyCustomerUnReadStateChange(true);
        }

        @Override
        public void onUnreadMessageNull() {
            customerUnread = false;
            notifyCustomerUnReadStateChange(false);
        }

        @Override
        public void deleteAccountSuccess() {
            // Removes only the latest account-center view that chn_account_center holds.
            LoginAccountCenterUI.this.removeView(chn_account_center);
            if (null != baseView.uiListener) {
                baseView.uiListener.onCallBack(UIListener.CallBackType.Logout, "");
            }
        }
    };

    /**
     * Does nothing in this class. It receives true on unread updates and false on a null report.
     */
    public void notifyCustomerUnReadStateChange(boolean unread) {
    }

    /**
     * 显示历史账户
     *
     * @param editText0 存放手机号码
     * @param imageView iv0，显示箭头
     * @param listView  显示历史记录列表
     */
    public void showHistoryAccount(EditText editText0, ImageView imageView, ListView listView, List<Item> list) {
        // Wires the history dropdown for the phone field. The adapter lists saved accounts,
        // tapping one fills the field and collapses the list, the arrow toggles the list, and the
        // first entry prefills the field. Deleting an entry rewrites the history_account
        // preference from list without that name.
        listView.setAdapter(new ItemAdapter(getActivity(), R.layout.uicore_adapter_listview, list, new ItemAdapter.ImageOnclickListener() {
            @Override
            public void clickNotify(String account_name) {
                // If the field shows the name being deleted, it is cleared so a removed account is
                // not left prefilled.
                if (account_name.equals(editText0.getText().toString().trim())) {
                    //恰好输入框里就是要删除的
                    editText0.setText("");
                }
                JSONArray jsonArray = new JSONArray();
                for (Item item : list) {
                    JSONObject jsonObject0 = new JSONObject();

                    // Every entry whose name differs is kept, so all copies of the deleted name
                    // are dropped. For example, [a, b, a] with a deleted stores
                    // [{"account_name":"b"}].
                    if (!item.getAccount_name().equals(account_name)) {
                        try {
                            jsonObject0.put("account_name", item.getAccount_name());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            jsonArray.put(jsonObject0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // An empty result removes the key instead of storing an empty array.
                if (jsonArray.length() == 0) {
                    //要删除的是最后一个。
                    PreferencesUtil.removeKey(getActivity(), "history_account");
                } else {
                    PreferencesUtil.putString(getActivity(), "history_account", jsonArray.toString());
                }
            }
        }));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes list directly, so the adapter has to show the entries in list
                // order.
                editText0.setText(list.get(position).getAccount_name());
                listView.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.input_down);
                // The tag mirrors the arrow image so the arrow click can tell the two states
                // apart.
                imageView.setTag(R.drawable.input_down);
            }
        });

        // The first entry prefills the field; an empty list leaves the field as it is.
        if (list.size() > 0) {
            editText0.setText(list.get(0).getAccount_name());
        }

        //iv0 向下的小图标
        imageView.setImageResource(R.drawable.input_down);
        // The tag must be set before any click, because the listener casts getTag to int, and
        // unboxing a null tag would throw.
        imageView.setTag(R.drawable.input_down);
        imageView.setOnClickListener(v -> {
            int currentImageId = (int) imageView.getTag();
            // Any other tag value matches neither branch, and the click does nothing.
            if (currentImageId == R.drawable.input_down) {

                LogUtil.i("ui", "imageView getTag:" + "input_down");
                imageView.setImageResource(R.drawable.input_up);
                imageView.setTag(R.drawable.input_up);
                listView.setVisibility(View.VISIBLE);
            } else if (currentImageId == R.drawable.input_up) {
                LogUtil.i("ui", "imageView getTag:" + "input_up");
                imageView.setImageResource(R.drawable.input_down);
                imageView.setTag(R.drawable.input_down);
                listView.setVisibility(View.GONE);
            }

        });
    }


    /**
     * Passes an empty active code to result at once, with no UI. The register, SMS and one-key
     * flows then send their account-creating request with that empty value. A null result gets no
     * call, so a caller passing null would never continue.
     */
    public void checkEnterActiveCode(BranelinSDKAccessToken branelinSDKAccessToken, UIDismissListener<String> result) {
        if (result != null) {
            result.onDismiss("");
        }
    }

}
