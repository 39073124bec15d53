/*
 * Hosts the SDK's screens and dialogs for one activity and reports their outcomes to the game
 * through uiListener. Layout screens and the loading spinner go on one clickable FrameLayout added
 * over android.R.id.content; it is created with the first view and removed with the last, and the
 * spinner is kept on top. Agreement, real-name, payment, notice and play-time flows are
 * AlertDialogs whose buttons call the SDK managers or the dismiss listeners. The real-name flow
 * loops through one shared callback, so each submission is judged by the same status switch as the
 * first query.
 */
package com.valderia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.core.utils.activity.MyWebViewActivity;
import com.valderia.core.utils.app.ResourceUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.ui.chn.LoginAccountCenterUI;
import com.valderia.ui.inner.BaseViewHolder;
import com.valderia.ui.listener.UIListener;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.authcore.info.LinkResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.event_bus.ShowPayMethodListUIInfo;
import com.branelin.sdk.event_bus.ShowPaymentGuidUIInfo;
import com.branelin.sdk.gameterm.TermManager;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;
import com.branelin.sdk.purchase.func.PaymentFinishGuidePopup;
import com.branelin.sdk.realname.BranelinSDKRealNameInfo;
import com.branelin.sdk.realname.BranelinSDKRealNameInfoCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;

import java.util.List;

/**
 * The SDK screens of one activity. Layout screens (full-screen, dimmed by their own background)
 * are stacked on a layer over the activity's content; short questions use dialogs. Results go to
 * the game through uiListener.
 */
public class BaseView {
    /**
     * Key in the default preferences file; once it is true, later starts skip the agreement
     * dialog.
     */
    private static final String PREF_GUID_AGREED = "uicore_guid_agreed";

    /**
     * Every view and dialog here is built with this activity.
     */
    private final Activity activity;
    /**
     * Public and nullable; callBack reports nothing while it is null.
     */
    public UIListener uiListener;
    /**
     * Created on first use by getLoginUI and released in onDestroyed.
     */
    private BaseViewHolder loginUI;
    /**
     * Full-screen clickable container over the activity content; null whenever no screen is shown.
     */
    private FrameLayout layer;
    /**
     * The spinner view while it shows; it lives on the layer above every screen.
     */
    private View loadingView;
    /**
     * Set by showFloatButtonUI so the button is added only once per BaseView.
     */
    private View floatButton;

    public BaseView(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setUIListener(UIListener uiListener) {
        this.uiListener = uiListener;
    }

    /**
     * The current account's linked account of this type, or null.
     */
    public static BranelinSDKThirdPartyAccount getLinkAccount(BranelinSDKAccountType type) {
        // No token means nobody is logged in, and a token may have no linked accounts; both cases
        // give null instead of a failed lookup.
        BranelinSDKAccessToken token = BranelinSDKAccessToken.currentAccessToken();
        if (token == null || token.getLinkedAccount() == null) {
            return null;
        }
        return token.getLinkedAccount().getAccountWithType(type);
    }

    private BaseViewHolder getLoginUI() {
        if (loginUI == null) {
            // Built once with this BaseView, so the login view and the account centre share one
            // instance.
            loginUI = new LoginAccountCenterUI(this);
        }
        return loginUI;
    }

    /**
     * Puts a screen on top of the layer; the layer is created with the first screen.
     */
    public void addView(final View view) {
        // Posted to the UI thread so callers on other threads can add screens; runOnUiThread runs
        // at once when the caller is already on it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (layer == null) {
                    layer = new FrameLayout(activity);
                    // Clickable so touches on empty parts of the layer don't reach the game
                    // underneath.
                    layer.setClickable(true);
                    ((ViewGroup) activity.findViewById(android.R.id.content)).addView(layer,
                            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                // A view still attached elsewhere cannot be added again, so it is detached first;
                // adding a screen already on the layer moves it to the top.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                layer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // The loading view stays on top of every screen.
                if (loadingView != null) {
                    // Screens added later would cover the spinner, so it is raised after each
                    // addition.
                    loadingView.bringToFront();
                }
            }
        });
    }

    /**
     * Takes a screen off; the layer goes when its last view goes.
     */
    public void removeView(final View view) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Views not on the layer, including ones already removed, are ignored, so removing
                // twice does nothing.
                if (layer == null || view == null || view.getParent() != layer) {
                    return;
                }
                layer.removeView(view);
                removeEmptyLayer();
            }
        });
    }

    /**
     * Taking the empty layer off gives touches back to the game; the next addView makes a fresh
     * one.
     */
    private void removeEmptyLayer() {
        if (layer != null && layer.getChildCount() == 0) {
            ((ViewGroup) layer.getParent()).removeView(layer);
            layer = null;
        }
    }

    /**
     * The activity argument is not used; the spinner always goes on this BaseView's activity.
     */
    public void addLoadingView(Activity ignored) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one spinner at a time: a call while it shows does nothing.
                if (loadingView == null) {
                    FrameLayout loading = new FrameLayout(activity);
                    loading.setClickable(true);
                    // A clickable frame with a centred ProgressBar, so taps are swallowed while it
                    // shows.
                    loading.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                    // Assigned before addView, so addView's bringToFront already treats it as the
                    // spinner.
                    loadingView = loading;
                    addView(loadingView);
                }
            }
        });
    }

    public void removeLoadingView(Activity ignored) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null) {
                    // Already on the UI thread here, so removeView runs at once and the spinner is
                    // gone before the field is cleared.
                    removeView(loadingView);
                    loadingView = null;
                }
            }
        });
    }

    public void showToastViewWithView(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The layout the SDK popups use for a key (see BaseViewLayoutIdType): the layout named like
     * the key, or 0 when there is none.
     */
    public int showLayoutId(String type) {
        return ResourceUtil.getIdByReflection(activity, "layout", type);
    }

    /**
     * The first-start agreement: accepting reports GuidAgree and is remembered, so later starts
     * report it at once; refusing closes the game's activity.
     */
    public void showGuidPageView() {
        // Already agreed: GuidAgree is reported at once without a dialog, so the game goes on the
        // same way in both cases.
        if (PreferencesUtil.getBoolean(activity, PREF_GUID_AGREED)) {
            callBack(UIListener.CallBackType.GuidAgree, "");
            return;
        }
        TextView message = new TextView(activity);
        // Padding is in raw pixels, not dp.
        message.setPadding(48, 32, 48, 0);
        message.setText("欢迎来到游戏！请阅读《用户协议》和《隐私政策》，同意后开始游戏。");
        new AlertDialog.Builder(activity)
                .setTitle("用户协议与隐私政策")
                .setView(message)
                .setCancelable(false)
                .setNeutralButton("查看协议", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TermManager.getInstance().showUserPolicyWebView(activity);
                        // Any AlertDialog button closes the dialog, so after the policy page opens
                        // the agreement is shown again; the stored flag is still false, so the
                        // dialog comes back.
                        showGuidPageView();
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refusing only finishes this activity; the game gets no callback.
                        activity.finish();
                    }
                })
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored before the callback, so the agreement is remembered whatever the
                        // game does next; the commit's result is not checked.
                        PreferencesUtil.putBoolean(activity, PREF_GUID_AGREED, true);
                        callBack(UIListener.CallBackType.GuidAgree, "");
                    }
                })
                .show();
    }

    public void showLoginView() {
        getLoginUI().showLoginView();
    }

    public void showAccountCenter() {
        getLoginUI().showAccountCenter();
    }

    /**
     * Checks the logged-in player's real name: verified players (or those whose check is still
     * running) get AddictionNormal, players under play limits Addiction; players without a valid
     * name are asked for name and ID card number, with the server's reason when there is one.
     */
    public void showRealNameView() {
        // The spinner stays until onSuccess or onFail of the shared callback removes it.
        addLoadingView(activity);
        BranelinSDKRealNameManager.getInstance().queryRealnameInfo(realNameCallback);
    }

    /**
     * One callback serves both the first query and each form submission, so a rejected submission
     * leads back to the form with the server's message.
     */
    private final BranelinSDKRealNameInfoCallback realNameCallback = new BranelinSDKRealNameInfoCallback() {
        @Override
        public void onSuccess(final BranelinSDKRealNameInfo info) {
            // Removed before any dialog or callback, so the spinner never sits over the next step.
            removeLoadingView(activity);
            // Dialogs must be built on the UI thread, whatever thread this callback arrives on.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (info.getStatus()) {
                        case Verified:
                        // All three statuses let the game run on: an ID already on file or a check
                        // still running counts like a verified one.
                        case IDExist:
                        case Verifying:
                            callBack(UIListener.CallBackType.AddictionNormal, "");
                            break;
                        case AddictionPrevent:
                            // The server's message is shown to the player and also passed to the
                            // game with Addiction.
                            showMessage(info.getMsg());
                            callBack(UIListener.CallBackType.Addiction, info.getMsg());
                            break;
                        case NotAuthentication:
                            // No hint: the player has simply not verified yet.
                            showRealNameForm(null);
                            break;
                        default:
                            // Any other status reopens the form with the server's message in red
                            // above the fields.
                            showRealNameForm(info.getMsg());
                            break;
                    }
                }
            });
        }

        @Override
        public void onFail(BranelinSDKError error) {
            removeLoadingView(activity);
            // The toast posts itself to the UI thread, so no runOnUiThread is needed here.
            SDKErrorToast(error);
            // The game gets the error's string form as the info text.
            callBack(UIListener.CallBackType.Error, String.valueOf(error));
        }
    };

    /**
     * A null or blank hint means no hint line; the form cannot be cancelled and has only one
     * submit button, so submitting is the only way out.
     */
    private void showRealNameForm(String hint) {
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(48, 16, 48, 0);
        final EditText name = new EditText(activity);
        name.setHint("姓名");
        final EditText idCard = new EditText(activity);
        idCard.setHint("身份证号");
        // the form is built in code: ids let a host or a test find its two fields
        name.setId(android.R.id.text1);
        idCard.setId(android.R.id.text2);
        idCard.setInputType(InputType.TYPE_CLASS_TEXT);
        if (!StringUtil.isBlank(hint)) {
            TextView hintView = new TextView(activity);
            hintView.setText(hint);
            hintView.setTextColor(Color.RED);
            form.addView(hintView);
        }
        form.addView(name);
        form.addView(idCard);
        new AlertDialog.Builder(activity)
                .setTitle("实名认证")
                .setView(form)
                .setCancelable(false)
                .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The spinner shows until the shared callback reports the result.
                        addLoadingView(activity);
                        // Both values are trimmed; nothing is checked locally before sending.
                        BranelinSDKRealNameManager.getInstance().realnameAuthentication(name.getText().toString().trim(),
                                idCard.getText().toString().trim(), realNameCallback);
                    }
                })
                .show();
    }

    /**
     * Shows the uid of the logged-in account for three seconds at the top of the screen.
     */
    public void showUidTagView() {
        // Read on the caller's thread before posting; without a token nothing is shown.
        final BranelinSDKAccessToken token = BranelinSDKAccessToken.currentAccessToken();
        if (token == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final TextView tag = new TextView(activity);
                tag.setText("UID: " + token.getUid());
                tag.setTextColor(Color.WHITE);
                tag.setBackgroundColor(0x99000000);
                tag.setPadding(24, 8, 24, 8);
                // Added straight to the content view, not the layer, so it neither keeps the layer
                // alive nor counts toward its removal.
                final ViewGroup content = activity.findViewById(android.R.id.content);
                content.addView(tag, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
                // Taken off after 3000 ms by a message posted on the tag itself.
                tag.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        content.removeView(tag);
                    }
                }, 3000);
            }
        });
    }

    /**
     * After a payment, offers to link Facebook when the account has neither Facebook nor email
     * linked. The listener gets "success" after a link and "cancel" otherwise.
     */
    public void showPayBindFacebookEmailUI(boolean show, final SDKUIDismissListener listener) {
        // No offer when show is false or either link already exists; the listener is called
        // directly, so callers must pass one that is not null.
        if (!show || getLinkAccount(BranelinSDKAccountType.Facebook) != null || getLinkAccount(BranelinSDKAccountType.Email) != null) {
            listener.onDismiss("cancel");
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("绑定 Facebook 账号，保护您的购买记录")
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDismiss("cancel");
                    }
                })
                .setPositiveButton("绑定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only Facebook is offered, even though an email link would also have kept
                        // the dialog away.
                        BranelinSDKLoginManager.getInstance().linkFacebook(activity, new BranelinSDKCallback<LinkResult>() {
                            @Override
                            public void success(LinkResult linkResult) {
                                // The game hears of the link first, then the dismiss listener gets
                                // "success".
                                callBack(UIListener.CallBackType.LinkSuccessful, BranelinSDKAccountType.Facebook.getName());
                                listener.onDismiss("success");
                            }

                            @Override
                            public void failure(BranelinSDKError error) {
                                // A failed link reaches the listener as "cancel", the same as
                                // declining.
                                listener.onDismiss("cancel");
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * The post-payment guide; a guide button opens its link in the web view.
     */
    public void showPayFinishGuidUI(final ShowPaymentGuidUIInfo info) {
        new PaymentFinishGuidePopup(activity, info.getPaymentGuideInfo(), new PaymentFinishGuidePopup.OnGuideListener() {
            @Override
            public void onGuide(String link, String webview) {
                MyWebViewActivity.startActivity(activity, link);
                // After the link opens, the dismiss listener gets "guide"; a plain close gives ""
                // instead.
                notifyDismiss(info.getDismissListener(), "guide");
            }

            @Override
            public void onDismiss() {
                notifyDismiss(info.getDismissListener(), "");
            }
        }).show();
    }

    /**
     * The payment methods with their prices; choosing one goes to the action, backing out
     * cancels the payment with 100001.
     */
    public void showPayMethodListUI(final ShowPayMethodListUIInfo info) {
        final List<BranelinSDKPaymentMethods> methods = info.getListBranelinSDKPaymentMethods();
        // names is built in list order, so the tapped index maps straight back to methods.
        String[] names = new String[methods.size()];
        for (int i = 0; i < names.length; i++) {
            // Each row reads display name, two spaces, formatted price.
            names[i] = methods.get(i).getDisplayName() + "  " + methods.get(i).getFormattedPrice();
        }
        new AlertDialog.Builder(activity)
                .setTitle(info.getDetails().getDisplayName())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping an item closes the list; that is a dismiss, not a cancel, so
                        // onCancel does not fire after a choice.
                        info.getAction().onItemClick(info.getSdkOrderId(), methods.get(which));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or a touch outside cancels the dialog and reports client error
                        // 100001 with domain SDKErrorDomainSDKClient.
                        info.getAction().onCancel(BranelinSDKError.newBuilder(100001)
                                .setClientMessage("cancel")
                                .setErrorDomain("SDKErrorDomainSDKClient")
                                .build());
                    }
                })
                .show();
    }

    /**
     * Toasts the error: the server's message for server errors, the client message otherwise.
     */
    public void SDKErrorToast(BranelinSDKError error) {
        if (error == null) {
            return;
        }
        // Errors in the server domain show their domain message; every other domain shows the
        // client message.
        String message = "SDKErrorDomainSDKServer".equals(error.getErrorDomain()) ? error.getDomainMessage() : error.getClientMessage();
        // A blank message falls back to the client code, so an error with code 100001 and no text
        // toasts "100001".
        showToastViewWithView(StringUtil.isBlank(message) ? String.valueOf(error.getClientCode()) : message);
    }

    /**
     * The notice from the online params, if any; its second button opens its link. The listener
     * is told when the notice closes, or at once when there is none.
     */
    public void showLoginNotice(final SDKUIDismissListener listener) {
        final OnlineParams.NoticeListData notice = OnlineParams.getInstance().getNoticeListData();
        // No notice or blank content: the listener is told at once with "" and nothing is shown.
        if (notice == null || StringUtil.isBlank(notice.getContent())) {
            notifyDismiss(listener, "");
            return;
        }
        // It cannot be cancelled, so only its buttons close it; a blank button text falls back to
        // the default label.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(notice.getTitle())
                .setMessage(notice.getContent())
                .setCancelable(false)
                .setPositiveButton(StringUtil.isBlank(notice.getBtn_txt()) ? "确定" : notice.getBtn_txt(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyDismiss(listener, "");
                    }
                });
        // The second button needs both its text and its link; if either is blank it is left out.
        if (!StringUtil.isBlank(notice.getBtn2_txt()) && !StringUtil.isBlank(notice.getBtn2_link())) {
            builder.setNeutralButton(notice.getBtn2_txt(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MyWebViewActivity.startActivity(activity, notice.getBtn2_link());
                    // Every button closes the notice with "", including the one that opens the
                    // link.
                    notifyDismiss(listener, "");
                }
            });
        }
        builder.show();
    }

    /**
     * A small floating button at the screen edge that opens the account centre; shown once.
     */
    public void showFloatButtonUI() {
        if (floatButton != null) {
            return;
        }
        // This touches views directly without posting, so it must run on the UI thread.
        TextView button = new TextView(activity);
        button.setText("账号");
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0xCC43C9C9);
        button.setPadding(24, 16, 24, 16);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountCenter();
            }
        });
        // Added to the content view, not the layer, so removing screens never takes it away.
        floatButton = button;
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(button,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.START | Gravity.CENTER_VERTICAL));
    }

    /**
     * Play-time limit reached: "return" ends the game, "continue" only reminds the player.
     */
    public void showYueNanOnlineView(String rule) {
        // Only the exact string "return" exits; any other rule, null included, shows the reminder.
        boolean exit = "return".equals(rule);
        // The reminder passes a null listener, so its button only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("游戏时间提醒")
                .setMessage(exit ? "今日游戏时间已用完，请退出游戏休息。" : "您已游戏较长时间，请注意休息。")
                .setCancelable(false)
                .setPositiveButton(exit ? "退出游戏" : "继续游戏", exit ? new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes this activity and those below it in the same task.
                        activity.finishAffinity();
                    }
                } : null)
                .show();
    }

    private void showMessage(String message) {
        // A blank message shows nothing instead of an empty dialog.
        if (!StringUtil.isBlank(message)) {
            new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("确定", null).show();
        }
    }

    /**
     * Null listeners are allowed here, unlike the direct calls in showPayBindFacebookEmailUI.
     */
    private void notifyDismiss(SDKUIDismissListener listener, String result) {
        if (listener != null) {
            listener.onDismiss(result);
        }
    }

    private void callBack(UIListener.CallBackType type, String info) {
        if (uiListener != null) {
            uiListener.onCallBack(type, info);
        }
    }

    public void onDestroyed() {
        // Releases the login UI so it is rebuilt on next use; the layer, spinner and button are
        // only forgotten here, not detached from the activity's views.
        if (loginUI != null) {
            loginUI.onDestroyed();
            loginUI = null;
        }
        layer = null;
        loadingView = null;
        floatButton = null;
    }
}
