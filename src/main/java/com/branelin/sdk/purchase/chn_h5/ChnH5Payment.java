/*
 * Runs a WeChat or Alipay web payment inside a host activity. On create it fetches payment
 * parameters from the server. A code URL becomes a WeChat barcode UI event posted on EventBus;
 * otherwise the returned page or HTML form is loaded into a transparent WebView laid over the
 * whole window. Links with `weixin` or `alipay` schemes open the matching app for a result. When
 * the activity resumes afterwards, a delayed handler message starts server-side receipt
 * validation. Each outcome goes to the listener, and `checkFinishPage` closes the page once a pay
 * step has begun.
 */
package com.branelin.sdk.purchase.chn_h5;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.greenrobot.eventbus.EventBus;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.ui.ToastUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateAliPayReceipt;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;
import com.branelin.sdk.event_bus.WechatBarCodePayInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.wechat.WechatValidateBillListener;

import java.util.HashMap;
import java.util.Map;

public class ChnH5Payment implements PaymentAction {

	private static final String TAG = "ChnH5Payment";
	/**
	 * The request codes tag `startActivityForResult` calls and the message codes are Handler
	 * `what` values; they share numbers but are never compared with each other.
	 */
	private static final int REQUEST_WECHAT_PAY = 1;
	private static final int REQUEST_ALI_PAY = 2;
	private static final int CHECK_WECHAT_PAY_RESULT = 1;
	private static final int CHECK_ALI_PAY_RESULT = 2;

	private FrameLayout m_layout;
	private WebView mPayWebView;
	/**
	 * Becomes true once the user reaches a pay step, either by launching an app or by dismissing
	 * the barcode UI; `checkFinishPage` only closes the page when it is true.
	 */
	private boolean firstVisitH5PayUrl = false;
	private BranelinPayInfo info;
	private PaymentUIAction uiAction;
	private boolean isFromInit;
	private BasePayManager.OnPayResultInternalListener listener;
	private Activity mActivity;
	private String mPaymentId;

	/**
	 * `isOnResume` gates the delayed checks; the two flags below record that an app returned and
	 * which one, so the next resume knows which check to schedule.
	 */
	private boolean isOnResume;
	private boolean isOnActivityResult;
	private boolean isWechatPay;

	/**
	 * Non-null only after a matching deep link was intercepted; the checks use it to tell whether
	 * the app was opened at all.
	 */
	private Uri mWechatPayUri;
	private Uri mAliPayUri;
	private Handler mHandler;

	ChnH5Payment(BranelinPayInfo info, PaymentAction.PaymentUIAction uiAction, boolean isFromInit,
			BasePayManager.OnPayResultInternalListener listener) {
		this.info = info;
		this.uiAction = uiAction;
		this.isFromInit = isFromInit;
		this.listener = listener;
	}

	@Override
	public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
		mActivity = activity;
		// The decor view is the container, so the WebView added later covers the whole window.
		m_layout = ((FrameLayout)activity.getWindow().getDecorView());

		// The fetch answers through a callback, while `mHandler` is created right after it here,
		// before the first resume that uses it.
		onPaymentParamsFetch();

		mHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				// A check runs only if the activity is still resumed when the two-second delay
				// ends; a pause also removes any pending message.
				switch (msg.what) {
					case CHECK_WECHAT_PAY_RESULT:
						if (isOnResume) {
							checkWechatPayResult();
						}
						break;
					case CHECK_ALI_PAY_RESULT:
						if (isOnResume) {
							checkAliPayResult();
						}
						break;
					default:
						break;
				}
			}
		};
	}

	@Override
	public void onActivityResume(Activity activity) {
		isOnResume = true;
		// Example: returning from WeChat with request code 1 sets both flags true before this
		// resume, so `CHECK_WECHAT_PAY_RESULT` fires 2000 ms later. The flags are not reset
		// afterwards, so every later resume schedules another check.
		if (isOnActivityResult) {
			if (isWechatPay) {
				mHandler.sendEmptyMessageDelayed(CHECK_WECHAT_PAY_RESULT, 2 * 1000);
			} else {
				mHandler.sendEmptyMessageDelayed(CHECK_ALI_PAY_RESULT, 2 * 1000);
			}
		}
	}

	@Override
	public void onActivityPause(Activity activity) {
		isOnResume = false;
		// Dropping all pending messages keeps a check from running while paused; the next resume
		// schedules it again.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onActivityDestroy(Activity activity) {
		// Detaches the WebView from the decor view before the host is told to finish.
		if (m_layout != null && mPayWebView != null) {
			m_layout.removeView(mPayWebView);
		}
		uiAction.exit();
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Android delivers this before `onResume`, so the flags set here decide what
		// `onActivityResume` schedules. Any other request code only closes the page if a pay step
		// had already begun.
		if (requestCode == REQUEST_WECHAT_PAY) {
			isOnActivityResult = true;
			isWechatPay = true;
		} else if (requestCode == REQUEST_ALI_PAY) {
			isOnActivityResult = true;
			isWechatPay = false;
		} else {
			checkFinishPage();
		}
	}

	@Override
	public void onPaymentParamsFetch() {
		CmdPurchaseGetPaymentParams cmdPurchaseGetPaymentParams = new CmdPurchaseGetPaymentParams();
		cmdPurchaseGetPaymentParams.getPaymentParams(mActivity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
			@Override
			public void onSucceed(BranelinSDKPaymentParams createPaymentParams) {
				LogUtil.d("微信支付宝H5——拉取支付参数成功，发起支付");
				mPaymentId = createPaymentParams.getPaymentId();
				LogUtil.d("支付ID为:" + mPaymentId);

				BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentParamsSuc", new HashMap() {
					{
						put("sdkOrderID", info.getSdkOrderId());
					}
				}, new BranelinSDKModuleInfo("sdk", "purchase"));

				String codeUrl = createPaymentParams.getCode_url();
				// A non-empty code URL selects the WeChat barcode flow. It needs the item's cached
				// details; if they are missing, this callback returns with nothing further done.
				if (!TextUtils.isEmpty(codeUrl)) {
					final BranelinSDKPaymentItemDetails paymentItemDetail = SDKPurchaseDelegate.getInstance()
							.getCachedPaymentItemMap().get(info.getItemId());
					if (paymentItemDetail == null) {
						return;
					}
					Object event = new SDKEventBusMsgInfo(SubSDKEventBusMsgType.SHOW_WECHAT_BARCODE_PAY_UI,
							new WechatBarCodePayInfo(mActivity, paymentItemDetail.getDisplayName(),
									codeUrl, paymentItemDetail.getFormattedPrice(), mPaymentId, paymentItemDetail.getItemID(),
									createPaymentParams.getCode_expire(), "WEB_WECHAT_PAY", new SDKUIDismissListener() {
								@Override
								public void onDismiss(String s) {
									firstVisitH5PayUrl = true;
									if ("success".equals(s)) {
										listener.onSuccess(BasePayManager.TYPE_OF_VALIDATE_RECEIPT_SUC);
										checkFinishPage();
									} else if ("failed".equals(s)) {
										validateWechatPayReceipt(mPaymentId, null);
									} else if ("back".equals(s)) {
										validateWechatPayReceipt(mPaymentId, null);
									}
								}
							}));

					EventBus.getDefault().post(event);
					return;
				}

				// Falls back to the HTML form when there is no `mweb` URL. `buyInventory` treats
				// the string as a URL only when a referer domain is present; otherwise it loads
				// the string as HTML content.
				String mweb_url = createPaymentParams.getMweb_url();
				if (mweb_url == null) {
					mweb_url = createPaymentParams.getForm();
				}
				buyInventory(mweb_url, createPaymentParams.getReferer_domain());
			}

			@Override
			public void onFail(final BranelinSDKError branelinSDKError) {
				// A parameter fetch failure is reported, logged, and then the page closes.
				listener.onFail(BasePayManager.TYPE_OF_GET_PAYMENT_PARAMS_FAIL, branelinSDKError);
				BranelinSDKEvents.logSDKError("SDK_fetchPaymentParamsError", new HashMap() {
					{
						put("sdkOrderID", info.getSdkOrderId());
					}
				}, branelinSDKError, new BranelinSDKModuleInfo("sdk", "purchase"));
				uiAction.exit();
			}
		}, info.getSdkOrderId(), info.getPayLoad(), info.getPrice(),
				info.getCurrency(), info.getRegion());
	}

	private void buyInventory(final String payUrl, final String referer_domain) {
		// The WebView is built and attached on the main thread, whatever thread delivered the
		// fetch callback.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mPayWebView = new WebView(mActivity);
				mPayWebView.getSettings().setJavaScriptEnabled(true);
				mPayWebView.getSettings().setDefaultTextEncodingName("utf-8");
				mPayWebView.setWebChromeClient(new WebChromeClient());
				mPayWebView.getSettings().setSupportZoom(true);
				mPayWebView.getSettings().setBuiltInZoomControls(true);
				LogUtil.d("payUrl:" + payUrl);
				if (referer_domain != null) {
					Map<String, String> extraHeaders = new HashMap<String, String>();
					extraHeaders.put("Referer", referer_domain);
					mPayWebView.loadUrl(payUrl, extraHeaders);
				} else {
					mPayWebView.loadDataWithBaseURL(null, payUrl, "text/html", "utf-8", null);
				}

				mPayWebView.requestFocus();
				// Fully transparent while it covers the window, so the activity's loading image
				// underneath stays visible.
				mPayWebView.setAlpha(0);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				m_layout.addView(mPayWebView, layoutParams);

				mPayWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
						LogUtil.d("shouldOverrideUrlLoading(WebView view, WebResourceRequest request)"
								+ request.getUrl().getHost() + " " + request.getUrl().getScheme());
						LogUtil.d("shouldOverrideUrlLoading->url:" + request.getUrl().toString());
						String urlData = request.getUrl().toString();
						// http(s) links are reloaded in this same WebView with the Referer header
						// kept; any other scheme goes to `handleOverrideUrlLoading`. Returning
						// true stops the WebView from loading the request itself.
						if (urlData.startsWith("http") || urlData.startsWith("https")) {
							loadUrl(urlData, referer_domain);
							return true;
						} else {
							return handleOverrideUrlLoading(request.getUrl());
						}
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						LogUtil.d("shouldOverrideUrlLoading(WebView view, String url)" + url);
						if (url.startsWith("http") || url.startsWith("https")) {
							loadUrl(url, referer_domain);
							return true;
						} else {
							return handleOverrideUrlLoading(Uri.parse(url));
						}
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						LogUtil.e("onPageFinished");
					}

					@Override
					public void onReceivedHttpError(WebView view, WebResourceRequest request,
							WebResourceResponse errorResponse) {

						LogUtil.i("onReceivedHttpError---" +
								"code:" + errorResponse.getStatusCode() + "---" +
								"reason:" + errorResponse.getReasonPhrase()

						);
					}

					@Override
					public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
						LogUtil.e("onReceivedSslError---" + error);
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						// A load error ends the whole payment: the failure is reported with the
						// WebView's error code and description, and the page closes.
						LogUtil.e("onReceivedError---" + description);
						listener.onFail(BasePayManager.TYPE_OF_WEB_PAY_LOAD_FAIL,
								BranelinSDKError.newBuilder(10052)
										.setErrorDomain("SDKErrorDomainSDKClient")
										.setDomainCode(errorCode)
										.setClientMessage(description)
										.build());
						uiAction.exit();
					}
				});
			}
		});
	}

	private void loadUrl(String url, String referer_domain) {
		// Uses the same Referer rule as the first load, except that a null referer here means a
		// plain URL load rather than HTML data.
		if (referer_domain != null) {
			Map<String, String> extraHeaders = new HashMap<String, String>();
			extraHeaders.put("Referer", referer_domain);
			mPayWebView.loadUrl(url, extraHeaders);
		} else {
			mPayWebView.loadUrl(url);
		}
	}

	private boolean handleOverrideUrlLoading(Uri u) {
		// A `weixin` link opens WeChat with `REQUEST_WECHAT_PAY`, and `alipays` or `alipay` opens
		// Alipay with `REQUEST_ALI_PAY`. If no app handles the link, the launch throws, so the
		// user sees a toast, a failure is reported and the page closes. Other non-http schemes are
		// swallowed. A null scheme or an http(s) link returns false, so the WebView loads it.
		String scheme = u.getScheme();
		if (scheme != null && scheme.equals("weixin")) {
			mWechatPayUri = u;
			try {
				// Set before the launch, so the later result check is able to close the page.
				firstVisitH5PayUrl = true;
				mActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, u), REQUEST_WECHAT_PAY);
				return true;
			} catch (Exception e) {
				ToastUtil.center("未安装微信", mActivity);
				listener.onFail(BasePayManager.TYPE_OF_WEB_PAY_LOAD_FAIL,
						BranelinSDKError.newBuilder(10052)
								.setErrorDomain("SDKErrorDomainSDKClient")
								.setClientMessage("该手机没有安装微信")
								.build());
				uiAction.exit();
				return true;
			}
		} else if (scheme != null && (scheme.equals("alipays") || scheme.equals("alipay"))) {
			mAliPayUri = u;
			try {
				firstVisitH5PayUrl = true;
				mActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, u), REQUEST_ALI_PAY);
				return true;
			} catch (Exception e) {
				ToastUtil.center("未安装支付宝", mActivity);
				listener.onFail(BasePayManager.TYPE_OF_WEB_PAY_LOAD_FAIL,
						BranelinSDKError.newBuilder(10052)
								.setErrorDomain("SDKErrorDomainSDKClient")
								.setClientMessage("该手机没有安装支付宝")
								.build());
				uiAction.exit();
				return true;
			}
		} else if (scheme != null && !(scheme.equals("http") || scheme.equals("https"))) {
			return true;
		}

		return false;
	}

	private void checkWechatPayResult() {
		// With no intercepted WeChat link there is nothing to validate, so this only closes the
		// page if a pay step began.
		if (mWechatPayUri == null) {
			checkFinishPage();
		} else {
			validateWechatPayReceipt(mPaymentId, null);
		}
	}

	private void checkAliPayResult() {
		if (mAliPayUri == null) {
			checkFinishPage();
		} else {
			// The trade number argument comes first here and is null; only the payment id
			// identifies the order, the reverse argument order from the WeChat call.
			validateAliPayReceipt(null, mPaymentId);
		}
	}

	private void checkFinishPage() {
		// Example: an unknown request-code result that arrives before any app launch or barcode
		// dismissal finds this false, so the page stays open.
		if (firstVisitH5PayUrl) {
			uiAction.exit();
		}
	}

	private void validateWechatPayReceipt(final String paymentId, final String outTradeNo) {
		LogUtil.d("微信开始验证" + paymentId + "  " + outTradeNo);
		// Validation goes through the payment manager, keyed by payment id and item id. Success
		// and failure both report to the listener and then close the page if a pay step began.
		BranelinSDKPaymentManager.getInstance().validateWechatPayReceipt(paymentId, outTradeNo, info.getItemId(), "WEB_WECHAT_PAY",
				new WechatValidateBillListener() {
					@Override
					public void onSuccess() {
						listener.onSuccess(BasePayManager.TYPE_OF_VALIDATE_RECEIPT_SUC);
						checkFinishPage();
					}

					@Override
					public void onFailed(BranelinSDKError error) {
						listener.onFail(BasePayManager.TYPE_OF_WEB_PAY_VERIFY_FAILED, error);
						checkFinishPage();
					}
				});
	}

	private void validateAliPayReceipt(final String tradeNo, final String paymentId) {
		LogUtil.d("支付宝开始验证" + tradeNo + "  " + paymentId);
		CmdValidateAliPayReceipt cmd = new CmdValidateAliPayReceipt();
		// Alipay validation uses a command object instead of the payment manager. Each outcome is
		// logged as an SDK event with the item id, falling back to an empty string when there is
		// no info.
		cmd.validateAliPayReceipt(new CmdValidateAliPayReceipt.ValidateAliPayReceiptListener() {
			@Override
			public void onSuccess() {
				BranelinSDKEvents.logSDKInfo("SDK_validateAliPayReceiptSuccess", new HashMap() {
					{
						put("itemID", info != null ? info.getItemId() : "");
					}
				}, new BranelinSDKModuleInfo("sdk", "purchase"));
				LogUtil.d("回调onValidateAliPayReceiptSuccess");
				listener.onSuccess(BasePayManager.TYPE_OF_VALIDATE_RECEIPT_SUC);
				checkFinishPage();
			}

			@Override
			public void onFail(final BranelinSDKError branelinSDKError) {
				BranelinSDKEvents.logSDKError("SDK_validateAliPayReceiptFail", new HashMap() {
					{
						put("itemID", info != null ? info.getItemId() : "");
					}
				}, branelinSDKError, new BranelinSDKModuleInfo("sdk", "purchase"));
				LogUtil.e("验证失败：" + branelinSDKError.toString());
				listener.onFail(BasePayManager.TYPE_OF_WEB_PAY_VERIFY_FAILED, branelinSDKError);

				checkFinishPage();
			}
		}, tradeNo, paymentId, "WEB_ALI_PAY");

	}
}
