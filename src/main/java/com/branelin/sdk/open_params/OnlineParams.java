/*
 * Holds one process-wide set of online configuration values, parsed from a server JSON object into
 * three inner value types: login-screen settings, the first entry of a notice list and a
 * notification-permission flag. The singleton starts with default login settings, while the notice
 * and notification stay null until parseJsonInfo sees their keys. Each parseJsonInfo call replaces
 * only the parts whose keys are present, so values from an earlier call persist for absent keys. A
 * JSONException stops parsing midway, leaving parts already handled in that call applied.
 */
package com.branelin.sdk.open_params;

import com.IPublic;
import com.valderia.core.utils.LogUtil;
import com.branelin.authcore.BranelinSDKAccountType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线参数
 */
@Deprecated
public class OnlineParams implements IPublic
{
	private LoginParams  loginParams;
	private NoticeListData  noticeListData;
	private Notification notification;

	/**
	 * Non-static inner class, so each instance keeps a reference to its enclosing OnlineParams and
	 * can only be built from inside it.
	 */
	public class LoginParams implements IPublic
	{

		private BranelinSDKAccountType priorityLoginType;
		private boolean                showRewarded;
		private String                 pasteboardGiftCode;

		private LoginParams(BranelinSDKAccountType priorityLoginType, boolean showRewarded, String pasteboardGiftCode)
		{
			this.priorityLoginType = priorityLoginType;
			this.showRewarded = showRewarded;
			this.pasteboardGiftCode = pasteboardGiftCode;
		}

		public BranelinSDKAccountType getPriorityLoginType()
		{
			return priorityLoginType;
		}

		public boolean isShowRewarded()
		{
			return showRewarded;
		}

		public String getPasteboardGiftCode()
		{
			return pasteboardGiftCode;
		}

		@Override
		public String toString()
		{
			return "LoginParams{" +
					"priorityLoginType=" + priorityLoginType +
					", showRewarded=" + showRewarded +
					", pasteboardGiftCode='" + pasteboardGiftCode + '\'' +
					'}';
		}
	}

	public class NoticeListData implements IPublic
	{
		public String getTitle()
		{
			return title;
		}

		public String getContent()
		{
			return content;
		}

		public String getLink()
		{
			return link;
		}

		public String getOpenTime()
		{
			return openTime;
		}

		public String getAbove_btn_txt()
		{
			return above_btn_txt;
		}

		public String getBtn_txt()
		{
			return btn_txt;
		}

		@Override
		public String toString()
		{
			return "NoticeListData{" +
					"title='" + title + '\'' +
					", content='" + content + '\'' +
					", link='" + link + '\'' +
					", openTime='" + openTime + '\'' +
					", above_btn_txt='" + above_btn_txt + '\'' +
					", btn_txt='" + btn_txt + '\'' +
					'}';
		}

		String title;
		String content;
		String link;
		String openTime;
		String above_btn_txt;
		String btn_txt;

		public NoticeListData(String title, String content, String link, String openTime, String above_btn_txt, String btn_txt)
		{
			this.title = title;
			this.content = content;
			this.link = link;
			this.openTime = openTime;
			this.above_btn_txt = above_btn_txt;
			this.btn_txt = btn_txt;
		}
	}

	public class Notification implements IPublic
	{
		@Override
		public String toString()
		{
			return "Notification{" +
					"isOpen=" + isOpen +
					'}';
		}

		private boolean isOpen;

		public Notification( boolean isOpen )
		{
			this.isOpen = isOpen;
		}

		public boolean isOpen()
		{
			return isOpen;
		}
	}


	/**
	 * Holder class: the JVM creates the singleton on the first getInstance call, and class
	 * initialization makes that creation happen once.
	 */
	private static class Instance
	{
		private static OnlineParams instance = new OnlineParams();
	}

	public static OnlineParams getInstance()
	{
		return Instance.instance;
	}

	private OnlineParams()
	{
		// Defaults used until a "loginui_config" key is parsed: an Unknow login type, no rewarded
		// display and an empty gift code.
		loginParams = new LoginParams(BranelinSDKAccountType.Unknow, false, "");
	}

	public LoginParams getLoginParams()
	{
		return loginParams;
	}

	public NoticeListData getNoticeListData()
	{
		return noticeListData;
	}

	public Notification getNotification()
	{
		return notification;
	}

	/**
	 * 主动解析JSON数据
	 */
	public void parseJsonInfo(JSONObject jsonObject) throws JSONException
	{
		//登录界面配置
		if (jsonObject.has("loginui_config"))
		{
			// getJSONObject throws if the value is not an object, and loginParams then keeps its
			// previous value.
			JSONObject loginui_config = jsonObject.getJSONObject("loginui_config");
			String priorityLoginType = loginui_config.optString("priorityLoginType");
			String showRewarded = loginui_config.optString("showRewarded");
			String pasteboardGiftCode = loginui_config.optString("pasteboardGiftCode");
			// showRewarded is true only for the exact string "1", so "true" or a missing key
			// (optString gives "") yields false. The type name is upper-cased first, so "google"
			// is looked up as "GOOGLE".
			loginParams = new LoginParams(BranelinSDKAccountType.parse(priorityLoginType.toUpperCase()), ("1").equals(showRewarded),
					pasteboardGiftCode);
			LogUtil.i("OnlineParams loginui_config:" + loginParams);
		}

		//notice_list
		if (jsonObject.has("noticeList"))
		{
			JSONArray noticeList = jsonObject.getJSONArray("noticeList");
			// Only the first element is used; an empty array makes getJSONObject throw
			// JSONException, which reaches the caller.
			JSONObject noticeJson = noticeList.getJSONObject(0);
			LogUtil.i("OnlineParams sdkParamsJson noticeList:" + noticeJson);
			if (noticeJson != null)
			{
				String title = noticeJson.optString("title");
				String content = noticeJson.optString("content");
				String link = noticeJson.optString("link");

				// These stay empty when there is no "params" array or no entry names them.
				String openTime = "";
				String above_btn_txt = "";
				String btn_txt = "";
				if (noticeJson.has("params"))
				{
					JSONArray params = noticeJson.getJSONArray("params");
					for (int i = 0; i < params.length(); i++)
					{
						// Each entry must hold a "kv" string of the form key=value; getString
						// throws if it is missing.
						String paramsStr = params.getJSONObject(i).getString("kv");
						String[] arr = paramsStr.split("=");
						// Only a single "=" is accepted: "btn_txt=Go" sets btn_txt to "Go", while
						// "link=a=b" (three parts) and "openTime=" (split drops the trailing empty
						// part, leaving one) are ignored. A repeated key keeps its last value.
						if (arr.length == 2)
						{
							if ("openTime".equals(arr[0]))
							{
								openTime = arr[1];
							}
							if ("above_btn_txt".equals(arr[0]))
							{
								above_btn_txt = arr[1];
							}
							if ("btn_txt".equals(arr[0]))
							{
								btn_txt = arr[1];
							}
						}
					}
				}

				noticeListData = new NoticeListData(title, content, link, openTime, above_btn_txt, btn_txt);

				LogUtil.i("OnlineParams noticeListData:" + noticeListData);
			}
		}

		if (jsonObject.has("notification_permission"))
		{
			JSONArray notification_permission = jsonObject.getJSONArray("notification_permission");
			JSONObject notificationJson = notification_permission.getJSONObject(0);
			LogUtil.i("OnlineParams sdkParamsJson notification_permission:" + notificationJson);
			if (notificationJson != null)
			{
				// The flag sits under a key of the same name inside the first array element;
				// getBoolean throws if it is absent or not a boolean.
				notification = new Notification(notificationJson.getBoolean("notification_permission"));
				LogUtil.i("OnlineParams notification_permission:" + notification);
			}
		}
	}
}
