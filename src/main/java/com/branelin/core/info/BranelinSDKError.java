/*
 * Carries an SDK error: a client code and message, plus an optional domain, domain code, domain
 * message and cause. The constructor is private, so instances come only from the nested Builder.
 * parseBranelinCoreError converts a core error into this form. showErrorToast hands an error to
 * the UI by posting an event on the default EventBus.
 */
package com.branelin.core.info;

import android.app.Activity;
import android.content.Context;

import com.IPublic;
import org.greenrobot.eventbus.EventBus;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.listener.SDKUIDismissListener;
import com.branelin.sdk.event_bus.ShowSDKErrorUIInfo;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;

import java.util.Locale;

@Deprecated
public class BranelinSDKError implements
		IPublic {

	public static class BranelinSDKErrorDomain implements IPublic {
		public static final String BranelinSDKErrorDomainSDKServer = "SDKErrorDomainSDKServer";
		public static final String BranelinSDKErrorDomainSDKClient = "SDKErrorDomainSDKClient";
		public static final String BranelinSDKErrorDomainSDKSystem = "SDKErrorDomainSDKSystem";
	}

	private String errorDomain;
	/**
	 * Always set, from the Builder's constructor argument. The other fields stay null or 0 unless
	 * a setter is called.
	 */
	private int clientCode; // mandatory
	private String clientMessage;

	private int domainCode;
	private String domainMessage;
	private Throwable exception;

	private BranelinSDKError(int clientCode) {
		this.clientCode = clientCode;
	}

	public String getErrorDomain() {
		return errorDomain;
	}

	public int getDomainCode() {
		return domainCode;
	}

	public String getDomainMessage() {
		return domainMessage;
	}

	public int getClientCode() {
		return clientCode;
	}

	public String getClientMessage() {
		return clientMessage;
	}

	public Throwable getException() {
		return exception;
	}

	public static Builder newBuilder(int code) {
		return new Builder(code);
	}

	public static class Builder implements IPublic {
		BranelinSDKError error = null;

		public Builder(int code) {
			// The instance is created once here and build returns that same instance, so setter
			// calls made after build still change the returned error.
			error = new BranelinSDKError(code);
		}

		public Builder setClientMessage(String clientMessgae) {
			error.clientMessage = clientMessgae;
			return this;
		}

		public Builder setDomainCode(int domainCode) {
			error.domainCode = domainCode;
			return this;
		}

		public Builder setDomainMessage(String domainMessage) {
			error.domainMessage = domainMessage;
			return this;
		}

		public Builder setException(Throwable exception) {
			error.exception = exception;
			return this;
		}

		public Builder setErrorDomain(String domain) {
			error.errorDomain = domain;
			return this;
		}

		public BranelinSDKError build() {
			return error;
		}

	}

	@Override
	public String toString() {
		// The last value is the cause's toString when an exception is set, and otherwise the
		// domain message. For example, message "timeout", code 3, no domain and no cause gives
		// "Error: timeout (code: 3, domain: null, domainCode: 0, domainMsg: null)".
		return String
				.format(Locale.getDefault(),
						"Error: %s (code: %d, domain: %s, domainCode: %d, domainMsg: %s)",
						clientMessage, clientCode, errorDomain, domainCode,
						exception != null ? exception.toString() : domainMessage);
	}

	/**
	 * 弹出错误提示
	 */
	public static void showErrorToast(BranelinSDKError error, Context context) {
		// Only an Activity context posts the toast event. Any other context, including null, does
		// nothing.
		if (context instanceof Activity){
			EventBus.getDefault().post(new SDKEventBusMsgInfo(
					SubSDKEventBusMsgType.SDKERRORTOAST, new ShowSDKErrorUIInfo(
					(Activity) context, new SDKUIDismissListener() {
						@Override
						public void onDismiss(String info) {
						}
					}, error)));
		}
	}

	public static BranelinSDKError parseBranelinCoreError(BranelinCoreError branelinCoreError){
		// The core error's domain must be non-null because equals is called on it. A server-domain
		// error gets client code 0 and keeps its domain code and message. Any other domain moves
		// the core domain code into the client code and the domain message into the client
		// message, so domain code 42 becomes client code 42 under the client domain.
		if (branelinCoreError.getErrorDomain().equals("BranelinErrorDomainServer")){
			return BranelinSDKError.newBuilder(0)
					.setDomainCode(branelinCoreError.getDomainCode())
					.setDomainMessage(branelinCoreError.getDomainMessage())
					.setErrorDomain(BranelinSDKErrorDomain.BranelinSDKErrorDomainSDKServer)
					.build();
		} else {
			return BranelinSDKError.newBuilder(branelinCoreError.getDomainCode())
					.setClientMessage(branelinCoreError.getDomainMessage())
					.setErrorDomain(BranelinSDKErrorDomain.BranelinSDKErrorDomainSDKClient)
					.build();
		}

	}

}
