/*
 * Fetches a post-login configuration for a game character and turns the server reply into a
 * LoggedConfigBean. getLoggedConfig builds a JSON body from the character's id, server, level,
 * online time and login-day count, signs it through getRequestBodyString and the header sign, and
 * queues the call with the retry helper. When the server answers with a success state, the data
 * string is parsed by LoggedConfigBean.parseInfo and passed to callback.success. Body-building
 * errors, parse errors, server-state errors, HTTP errors and transport failures are each reported
 * through callback.failure, with a client or server error domain.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.branelin.sdk.commond.Info.CharacterStartInfo;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.LoggedConfigRequest;

import org.json.JSONObject;

public class CmdLoggedConfig {

    /**
     * Errors raised while the body is being built are caught and reported as a client-domain
     * failure carrying the exception text, and no request is sent.
     */
    public void getLoggedConfig(CharacterStartInfo startInfo, final BranelinCoreCallback<LoggedConfigBean> callback) {
        String requestBodyString = null;
        try {
            if (null != callback) {
                requestBodyString = getRequestBodyString(startInfo);
                if (TextUtils.isEmpty(requestBodyString)) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient").setDomainCode(100002).setDomainMessage("requestBody is null").build());
                    return;
                }
            }
        } catch (Exception e) {
            callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient").setDomainCode(100002).setDomainMessage(e.toString()).build());
            return;
        }
        // The header sign is computed from the exact body string that is sent, so the body must
        // not be changed between signing and sending.
        SDKRetrofitHelper.getInstance().retryEnqueue(
                SdkUrlManager.getOriginRetrofit().create(LoggedConfigRequest.class)
                        .getLoggedConfig(HeaderManager.getInstance().getHeaderSign(requestBodyString), requestBodyString),
                new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {

                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        if (response.isSuccessful()) {
                            // The reply's data field is a JSON string of its own, parsed
                            // separately from the outer response.
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                String result = response.body().getData();
                                LogUtil.i("CmdLoggedConfig data:" + result);
                                try {
                                    // parseInfo throws when any required key is missing, which is
                                    // turned into a server-domain failure with code 100011 rather
                                    // than a success with partial data.
                                    LoggedConfigBean loggedConfigInfo = LoggedConfigBean.parseInfo(result);

                                    if (null != callback) {
                                        callback.success(loggedConfigInfo);
                                    }
                                } catch (Exception e) {
                                    if (null != callback) {
                                        callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(100011).setDomainMessage("repose data is error").build());
                                    }
                                }
                            } else {
                                if (null != callback) {
                                    // A non-success state forwards the server's own code and
                                    // message unchanged.
                                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(response.body().getState().getCode()).setDomainMessage(response.body().getState().getMsg()).build());
                                }
                            }
                        } else {
                            if (null != callback) {
                                // A non-2xx reply reports the HTTP status code together with the
                                // response text.
                                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(response.code()).setDomainMessage(SDKRetrofitHelper.responseText(response)).build());
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        if (null != callback) {
                            // Transport failures such as timeouts arrive here and are reported as
                            // client-domain errors with the Throwable's text.
                            callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient").setDomainCode(100010).setDomainMessage(t.toString()).build());
                        }
                    }

                    // A fixed 2 second value is returned for every retry count, and the final
                    // argument 3 is passed to the retry helper alongside it.
                    @Override
                    public long onRetryDelay(int reTryTime) {
                        return 2 * 1000;
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryTime) {

                    }


                }, 3);

    }

    /**
     * Builds a two-level body: a nested characterInfo object and a top-level timestamp in whole
     * seconds. The whole object then goes through WebUtil.encryptMD5WithNetworkHeader before it is
     * serialised, so the returned string reflects whatever that call leaves in requestInfo.
     */
    private String getRequestBodyString(CharacterStartInfo characterInfoToSet) throws Exception {
        JSONObject characterInfo = new JSONObject();

        JSONObject requestInfo = new JSONObject();

        characterInfo.put("character_id", characterInfoToSet.getCharacterId());

        characterInfo.put("server_id", characterInfoToSet.getServerId());

        //角色等级
        characterInfo.put("level", characterInfoToSet.getCharacterLevel());

        //玩家在线时长
        characterInfo.put("duration", JMData.getOnlineTime());

        //在线天数
        int days = PreferencesUtil.getInt(ApplicationContextHolder.get(), "user_total_login_count", 0);
        characterInfo.put("days", days);

        requestInfo.put("characterInfo", characterInfo);
        requestInfo.put("timestamp", System.currentTimeMillis() / 1000);

        WebUtil.encryptMD5WithNetworkHeader(requestInfo);

        return requestInfo.toString();
    }

    /**
     * Holds the parsed post-login configuration and cannot be changed after parsing. The
     * constructor is private, so parseInfo is the only way to create one.
     */
    public static class LoggedConfigBean {
        private String  content;
        private String  link;
        private boolean webview;
        private String  btn_txt;
        private String  imgLink;
        private String  title;
        // 是否是悬浮效果
        private boolean floatMode;

        /**
         * The parameter order (btn_txt before webview, title last but one) differs from the field
         * order, so callers must match this signature and not the field list. The content_title
         * parameter is stored as title.
         */
        private LoggedConfigBean(String content,
                                 String link,
                                 String btn_txt,
                                 boolean webview,
                                 String imgLink,
                                 String content_title,
                                 boolean floatMode) {
            this.content = content;
            this.link = link;
            this.webview = webview;
            this.btn_txt = btn_txt;
            this.imgLink = imgLink;
            this.title = content_title;
            this.floatMode = floatMode;
        }

        /**
         * content, title, link, button, imgLink and webview are required, since
         * JSONObject.getString throws when a key is absent. floatMode is optional and falls back
         * to false.
         */
        public static LoggedConfigBean parseInfo(String json) throws Exception {

            JSONObject obj = new JSONObject(json);
            String content = obj.getString("content");
            String content_title = obj.getString("title");
            String link = obj.getString("link");
            String btn_txt = obj.getString("button");
            String imgLink = obj.getString("imgLink");
            // getString turns a JSON boolean into text as well, so both true and the string "TRUE"
            // give webview true, while any other value such as "1" gives false.
            boolean webview = "true".equalsIgnoreCase(obj.getString("webview"));
            boolean floatMode = obj.optBoolean("floatMode");
            LoggedConfigBean loggedConfigInfo =
                    new LoggedConfigBean(content, link, btn_txt, webview,imgLink,content_title,floatMode);
            return loggedConfigInfo;
        }

        public String getBtn_txt() {
            return btn_txt;
        }

        public String getContent() {
            return content;
        }

        public String getLink() {
            return link;
        }

        public boolean isWebview() {
            return webview;
        }

        public String getImgLink() {
            return imgLink;
        }

        public String getTitle() {
            return title;
        }

        public boolean isFloatMode() {
            return floatMode;
        }

        /**
         * Lists every field in one line, which the success path relies on for logging.
         */
        @Override
        public String toString() {
            return "LoggedConfigBean{" +
                    "content='" + content + '\'' +
                    ", title='" + title + '\'' +
                    ", link='" + link + '\'' +
                    ", webview=" + webview +
                    ", btn_txt='" + btn_txt + '\'' +
                    ", imgLink='" + imgLink + '\'' +
                    ", floatMode=" + floatMode +
                    '}';
        }
    }


}
