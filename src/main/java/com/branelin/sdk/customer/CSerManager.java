/*
 * Drives the customer service WebView screen. The static entry points check that the service is
 * enabled and that no launch is pending, then verify the session or perform a custom login before
 * starting one of three web activities with the URL and transit page extras. Email and custom info
 * go into static fields for CSerDataModel. An instance wraps one activity and its WebView: it
 * enables JavaScript, registers the bridge as "customer", and handles file chooser requests
 * through a dialog, permission prompts and startActivityForResult. The host activity must forward
 * onActivityResult so that the pending chooser callback gets answered.
 */
package com.branelin.sdk.customer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valderia.core.func.permission.PermissionFactory;
import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.inteface.IPermRequestCallBackExt;
import com.valderia.core.utils.LogUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.R;
import com.branelin.sdk.commond.Info.LogUnlinkInfo;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.network.SdkUrlManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.FileProvider;

/**
 * 客服WebView基础类，支持客服消息
 */
public class CSerManager implements CSerInternalCallback {
    //支持的请求码
    private final static int TYPE_IMAGE_CAPTURE = 1;
    /**
     * These request codes link each startActivityForResult call in showOptions to its branch in
     * onActivityResult; the two capture codes take their result from fileUri, and the two pick
     * codes take it from the returned intent.
     */
    private final static int TYPE_GALLERY = 2;
    private final static int TYPE_VIDEO = 3;
    private final static int TYPE_VIDEO_CAPTURE = 4;
    //页面是否需要过渡页面
    private final static String SHOW_PAGE_KEY = "show_transit_page";
    //需要的过渡页面类型
    private final static String PAGE_TYPE_KEY = "transit_page_type";
    /**
     * Intent extra key under which openWebViewActivity passes the page URL to the started
     * activity.
     */
    public static final String CUSTOMER_URL = "customer_url";
    //客服入口
    private static String customerUrl;
    //防止重复点击
    static boolean enableClick = true;
    //是否开启客服系统
    private static boolean enableCustomer;

    /**
     * Replaced as a whole by setCallback; only the backToSignIn message iterates it.
     */
    private static List<BranelinSDKCustomerUnreadMessageCallback> callback = new ArrayList<>();

    //email
    static String email;

    //自定义字段
    static Map<String, String> customMap = new HashMap<>();

    //webView控件
    private WebView wb;

    //主页面的activity
    private Activity activity;

    //运行时存储(调用相机)的路径。
    private Uri fileUri;
    /**
     * The WebView's pending file chooser callback, stored by onShowFileChooser; it is answered
     * with URIs or null, and most paths set the field back to null after answering so it is not
     * answered twice.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    //页面是否需要过渡页面
    private boolean showTransitPage;
    //需要的过渡页面类型
    private String transitPageType;

    /**
     * 在WebView的基础上初始化CService
     *
     * @param activity 使用CService的activity
     * @param webView  打开客服的webView
     */
    @SuppressLint("SetJavaScriptEnabled")
    CSerManager(final Activity activity, WebView webView) {
        this.activity = activity;
        this.wb = webView;
        // openWebViewActivity sets both extras only when a page type was given; otherwise
        // showTransitPage is false and transitPageType is null, and both values are reported to
        // the page by CSerDataModel.
        showTransitPage = activity.getIntent().getBooleanExtra(SHOW_PAGE_KEY, false);
        transitPageType = activity.getIntent().getStringExtra(PAGE_TYPE_KEY);

        WebSettings settings = wb.getSettings();
        //支持JavaScript脚本。从JavaScript到Android是可以的，先注册内部类，然后JavaScript里面才可以识别，
        settings.setJavaScriptEnabled(true);

        // DOM storage lets the page use localStorage and sessionStorage.
        settings.setDomStorageEnabled(true);
        //不使用缓存，只从网络获取数据。
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //是否允许访问文件
        settings.setAllowFileAccess(true);
        // 支持缩放， 默认为true，是下面那个的前提。
        settings.setSupportZoom(true);
        // 显示内置的缩放控件
        settings.setDisplayZoomControls(true);

        // 原生和js之间交互的桥梁
        wb.addJavascriptInterface(new CSerJSToAndroid(this), "customer");
        // Load errors are only logged. The two overloads cover the request-based callback on newer
        // API levels and the older code-based one.
        wb.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtil.e("CSerManager----onReceivedError---" + error.toString());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil.e("CSerManager----onReceivedError---" + description);
            }

        });

        // JS: push photo
        wb.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation to whichever origin asks, without prompting the user; retain
                // is false, so the grant is not remembered for later requests.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;
                // On API 29 and below, write permission to external storage is requested before
                // the dialog is shown; newer API levels go straight to the options.
                if (Build.VERSION.SDK_INT <= 29) {
                    PermissionPurposeBean[] purposeStrArr = new PermissionPurposeBean[]{
                            new PermissionPurposeBean(activity.getResources().getString(R.string.branelin_permission_for_kefu_send_pic), Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    };
                    PermissionFactory.create(activity, purposeStrArr).askPermission(activity, new IPermRequestCallBackExt() {
                        //所有需要的权限都获取
                        @Override
                        public void onFinishPermissionAsk() {
                            LogUtil.e("CSerManager---权限已获取");
                            showOptions();
                        }

                        @Override
                        public void onCancel() {
                            // If permission is refused, the page's request is answered with null
                            // so that its upload attempt ends.
                            filePathCallback.onReceiveValue(null);
                            LogUtil.e("CSerManager---权限未获取");
                        }
                    });
                } else {
                    showOptions();
                }

                // Returning true tells the WebView that this code will answer filePathCallback
                // itself.
                return true;
            }
        });
    }


    /**
     * Lets the user choose the upload source by item index: 0 picks a video, 1 picks an image from
     * the gallery, and 2 or 3 capture a photo or a video after the camera permission is granted.
     */
    private void showOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Dismissing the dialog without a choice still answers the chooser with null, so the
        // page's request completes.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mUploadCallbackAboveL != null) {
                    mUploadCallbackAboveL.onReceiveValue(null);
                    mUploadCallbackAboveL = null;
                }
            }
        });
        builder.setTitle(R.string.branelin_play_dialog_choose_file_title);
        builder.setItems(R.array.options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
                // The 'which' argument contains the index position of the selected item
                if (which == 0) {
                    // Index 0: the picked item comes back through onActivityResult as the intent
                    // data under TYPE_VIDEO.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(intent, TYPE_VIDEO);
                    return;
                }

                //return image as below
                if (which == 1) {
                    //this is the intent to choose gallery
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(intent, TYPE_GALLERY);
                    return;
                }

                //else take a picture or video after the camera permission is granted
                PermissionPurposeBean[] purposeStrArr = new PermissionPurposeBean[]{
                        new PermissionPurposeBean(activity.getResources().getString(R.string.branelin_permission_for_kefu_send_pic), Manifest.permission.CAMERA),
                };
                // Indices 2 and above first need the camera permission; which is final so the
                // permission callback can still branch on it.
                PermissionFactory.create(activity, purposeStrArr).askPermission(activity, new IPermRequestCallBackExt() {
                    //所有需要的权限都获取
                    @Override
                    public void onFinishPermissionAsk() {
                        LogUtil.e("CSerManager---权限已获取");
                        switch (which) {

                            case 2: {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // fileUri must be set before the launch, because the camera writes
                                // to EXTRA_OUTPUT and onActivityResult reads fileUri rather than
                                // the returned intent.
                                fileUri = getOutputMediaFileUri(".jpg");
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                                activity.startActivityForResult(intent, TYPE_IMAGE_CAPTURE);
                                break;
                            }
                            case 3: {
                                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                fileUri = getOutputMediaFileUri(".mp4");
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                                activity.startActivityForResult(intent, TYPE_VIDEO_CAPTURE);
                                break;
                            }
                            // Other indices start no activity.
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onCancel() {
                        // A refused camera permission answers the chooser with null and clears it.
                        if (mUploadCallbackAboveL != null) {
                            mUploadCallbackAboveL.onReceiveValue(null);
                            mUploadCallbackAboveL = null;
                        }

                        LogUtil.e("CSerManager---权限未获取");
                    }
                });
            }
        });
        builder.show();
    }

    private Uri getOutputMediaFileUri(String s) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(FileManager.getFileUri(s));

        } else {
            // The authority is the package name followed by ".CustomerProvider", so the manifest
            // must declare a FileProvider with that authority.
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".CustomerProvider", FileManager.getFileUri(s));
        }
    }

    /*
     * 获取SDK相关信息，并传给客服
     * */
    @Override
    public void notifyGetSDKInfo() {
        LogUtil.i("CSerManager----notifyGetSDKInfo");
        // Builds the payload from this activity's transit page extras plus the shared static email
        // and custom map.
        JSONObject SDKInfo = CSerDataModel.createSDKInfoByJSON(activity, showTransitPage, transitPageType);
        LogUtil.i("CSerManager---SDKInfo---" + SDKInfo.toString());
        // The JSON text is inserted as a JavaScript object literal, for example
        // sendSDKInfo({"os_type":"Android",...}), so the page must define a global sendSDKInfo
        // function.
        final String script = String.format("sendSDKInfo(%s)", SDKInfo.toString());
        wb.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                LogUtil.d("CSerManager---onReceiveValue:" + s);
            }
        });
    }


    @Override
    public void notifyCloseView() {
        LogUtil.i("CSerManager----notifyCloseView");
        // Finishing the host activity closes the customer screen; nothing is sent to the page.
        activity.finish();
    }

    @Override
    public void notifyLogCustomEvents(String eventName, String eventParams) {
        LogUtil.i("CSerManager----notifyLogCustomEvents---eventName:" + eventName + "---eventParams:" + eventParams);
        // Parses the page's event JSON and logs it through BranelinSDKEvents.
        CSerDataModel.parseAndLogSDKEvents(eventName, eventParams);
    }

    @Override
    public void sendClientMessage(String message, String params) {
        // Two message names are handled and any other is ignored; params is not read by either
        // case.
        switch (message) {
            case "deleteAccount":
                // The outcome is posted back to the page through its sendClientMessage function,
                // so the page learns whether deletion succeeded.
                BranelinSDKLoginManager.getInstance().deleteAccount(activity, new BranelinSDKCallback<LogUnlinkInfo>() {
                    @Override
                    public void success(LogUnlinkInfo s) {
                        LogUtil.e("CSerManager----deleteAccount success");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("success", "true");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Example script: sendClientMessage('deleteAccount','{"success":"true"}'),
                        // with the JSON passed inside single quotes as a string.
                        final String script = String.format("sendClientMessage('deleteAccount','%s')", jsonObject.toString());
                        wb.evaluateJavascript(script, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                LogUtil.d("CSerManager---onReceiveValue:" + s);
                            }
                        });
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        LogUtil.e("CSerManager----deleteAccount error:" + error);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("success", "false");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The same call is sent with "false"; the error details are only logged
                        // and are not sent to the page.
                        final String script = String.format("sendClientMessage('deleteAccount','%s')", jsonObject.toString());
                        wb.evaluateJavascript(script, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                LogUtil.d("CSerManager---onReceiveValue:" + s);
                            }
                        });
                    }
                });
                break;
            case "backToSignIn":
                LogUtil.i("CSerManager----backToSignIn");
                // For each registered callback, the activity is finished and deleteAccountSuccess
                // is reported. With an empty list nothing happens at all; with several callbacks,
                // finish is called once per callback.
                for (BranelinSDKCustomerUnreadMessageCallback branelinSDKCustomerUnreadMessageCallback : callback) {
                    notifyCloseView();
                    branelinSDKCustomerUnreadMessageCallback.deleteAccountSuccess();
                }
                break;
        }
    }

    /**
     * Answers the pending chooser from the result of the activity launched in showOptions. The
     * capture and pick codes deliver a URI, and any non-OK result answers with null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TYPE_IMAGE_CAPTURE:
                case TYPE_VIDEO_CAPTURE:
                    // Capture results ignore the intent and deliver the fileUri created before the
                    // launch.
                    onActivityCallBack(true, null);
                    break;

                case TYPE_GALLERY:
                case TYPE_VIDEO:
                    if (intent != null) {
                        Uri result = intent.getData();
                        if (result != null) {
                            onActivityCallBack(false, result);
                        } else {
                            LogUtil.e("CSerManager---uri is null");
                        }
                    }
                    // The callback is still set here only when no URI was delivered above, because
                    // onActivityCallBack clears it; in that case the page gets null.
                    if (mUploadCallbackAboveL != null) {
                        mUploadCallbackAboveL.onReceiveValue(null);
                        mUploadCallbackAboveL = null;
                    }
                    break;

                default:
                    break;
            }

        } else {
            // A cancelled result, for example backing out of the camera or the picker, answers
            // with null.
            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
            }
        }
    }

    /**
     * isTakePhoto selects the stored fileUri over the passed URI. The callback receives a
     * one-element array and is then cleared so it is answered only once.
     */
    private void onActivityCallBack(boolean isTakePhoto, Uri iuri) {
        Uri uri = iuri;
        if (isTakePhoto) {
            uri = fileUri;
        }
        LogUtil.d("CSerManager---fileUri=" + uri);
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(new Uri[]{uri});
            mUploadCallbackAboveL = null;
        } else {
            LogUtil.e("CSerManager---callback is null");
        }
    }

    /**
     * 设置是否开启客服系统
     *
     * @param enableCustomer 是否开启
     */
    public static void setEnableCustomer(boolean enableCustomer) {
        CSerManager.enableCustomer = enableCustomer;
    }


    /**
     * 设置客服入口
     *
     * @param customerUrl 客服入口
     */
    public static void setCustomerUrl(String customerUrl) {
        // A null or empty URL makes openWebViewActivity fall back to SdkUrlManager's customer
        // host.
        CSerManager.customerUrl = customerUrl;
    }

    /**
     * 获取客服系统是否开启
     *
     * @return true开启
     */
    public static boolean isEnableCustomer() {
        // launchCustomerWithTransitPage checks this value before any launch.
        return enableCustomer;
    }


    /**
     * Opens the service for the current account without a transit page. The email comes from the
     * account's linked entries of type "EMAIL", and the page orientation is passed through
     * unchanged.
     */
    static void launchCustomer(final Context context, final int pageOrientation) {
        CommonAccount currentAccount = CommonLoginManager.getInstance().getCurrentAccount();
        String email = null;
        if (currentAccount != null) {
            for (int i = 0; i < currentAccount.linkAccountInfos.size(); i++) {
                // If several email links exist, the last one in the list is used.
                if ("EMAIL".equals(currentAccount.linkAccountInfos.get(i).getType().getName())) {
                    email = currentAccount.linkAccountInfos.get(i).getId();
                }
            }
        }
        // Passing a null custom map makes openWebViewActivity store null in customMap, so the page
        // receives no "custom" key.
        launchCustomerWithTransitPage(context, null, email, null, pageOrientation);
    }

    /**
     * Orientation 2 selects the horizontal activity, 1 the vertical one, and any other value the
     * plain CSerWebActivity. A non-null pageType sets both transit extras that the constructor
     * reads back.
     */
    static void openWebViewActivity(Map<String, String> customInfoMap, final Context context, final int pageOrientation, final String pageType) {
        email = email;
        // The static map is replaced even when the new value is null; CSerDataModel reads it
        // later, when the page asks for SDK info.
        customMap = customInfoMap;
        Intent intent = new Intent(context, CSerWebActivity.class);
        if (pageOrientation == 2) {
            intent.setClass(context, HorizontalCSerWebActivity.class);
        } else if (pageOrientation == 1) {
            intent.setClass(context, VerticalCSerWebActivity.class);
        }
        if (pageType != null) {
            intent.putExtra(CSerManager.SHOW_PAGE_KEY, true);
            intent.putExtra(CSerManager.PAGE_TYPE_KEY, pageType);
        }
        // The URL set through setCustomerUrl takes precedence; if it is empty, the SDK's customer
        // host is used.
        if (!TextUtils.isEmpty(customerUrl)) {
            intent.putExtra(CSerManager.CUSTOMER_URL, customerUrl);
        } else {
            intent.putExtra(CSerManager.CUSTOMER_URL, SdkUrlManager.getCustomerHost());
        }
        context.startActivity(intent);
    }


    /**
     * 打开用户服务系统(跳转过渡页面)
     *
     * @param context         上下文Context
     * @param pageType        过渡页面类型，可为null
     * @param email           当前账号绑定的邮箱，可为null
     * @param customInfoMap   基于当前账号所携带的自定义信息，可为null
     * @param pageOrientation 页面方向
     */
    static void launchCustomerWithTransitPage(final Context context, final String pageType, final String email,
                                        final Map<String, String> customInfoMap, final int pageOrientation) {
        // Nothing happens except a debug log when the service is disabled or an earlier launch is
        // still waiting for its answer.
        if (CSerManager.isEnableCustomer() && CSerManager.enableClick) {
            // enableClick stays false until the asynchronous verify or login answers, and each
            // callback branch sets it back to true, so repeated taps in the meantime are ignored.
            CSerManager.enableClick = false;
            // The email is stored before the session check finishes, so it is in place when the
            // page later requests SDK info.
            CSerManager.email = email;
            BranelinSDKAccessToken branelinSDKAccessToken = BranelinSDKAccessToken.currentAccessToken();
            if (branelinSDKAccessToken != null) {
                // An existing token is checked with the server first, and the screen opens only if
                // the check succeeds.
                BranelinSDKLoginManager.getInstance().verifySessionToken(context, branelinSDKAccessToken.getSessionToken(), new BranelinSDKCallback<String>() {
                    @Override
                    public void success(String s) {
                        //这里是已登录的账号，会有一个账号的id
                        openWebViewActivity(customInfoMap, context, pageOrientation, pageType);
                        CSerManager.enableClick = true;
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        // For errors in the SDKErrorDomainSDKServer domain with code 1003 or 5006,
                        // the saved login is cleared without a toast; any other error shows a
                        // toast. In both cases the screen stays closed.
                        CSerManager.enableClick = true;
                        //如果是token过期或token不合法，清除上次登录信息
                        if ("SDKErrorDomainSDKServer".equals(error.getErrorDomain())
                                && (error.getDomainCode() == 1003 || error.getDomainCode() == 5006)) {
                            BranelinSDKLoginManager.getInstance().clearLoginInfo(context);
                        } else {
                            BranelinSDKError.showErrorToast(error, context);
                        }
                    }
                });
            } else {
                //没有登录，会有一个初始状态下的id
                BranelinSDKLoginManager.getInstance().loginWithCustomSVC(context, new BranelinSDKCallback<BranelinSDKLoginResult>() {

                    // Without a token, a custom login runs first and the screen opens only if it
                    // succeeds.
                    @Override
                    public void success(final BranelinSDKLoginResult branelinSDKLoginResult) {
                        openWebViewActivity(customInfoMap, context, pageOrientation, pageType);
                        CSerManager.enableClick = true;
                    }

                    @Override
                    public void failure(BranelinSDKError customResult) {
                        BranelinSDKError.showErrorToast(customResult, context);
                        CSerManager.enableClick = true;
                    }

                });
            }
            // Logged as soon as the launch starts, whatever the outcome of the asynchronous call.
            BranelinSDKEvents.logCustomEvent("sdk_customer", null);
        } else {
            LogUtil.d("Customer service system is not enabled");
        }
    }

    /**
     * The caller's list is stored as is, so any later change the caller makes to it is seen by
     * backToSignIn.
     */
    static void setCallback(List<BranelinSDKCustomerUnreadMessageCallback> listener) {
        callback = listener;
    }
}
