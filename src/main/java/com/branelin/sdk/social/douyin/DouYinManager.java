/*
 * Opens a profile page in another app by chaining two HTTP requests to DOUYIN_HOST through
 * CoreUrlManager and SDKRetrofitHelper. jumpPreSonalHome hands off to getUserPage, which first
 * calls getClientToken and builds the second request only inside that callback's success, so a
 * token exists before the page request is sent. A successful page reply carries a schema string,
 * which is launched as a VIEW intent from the application context. Each handled failure (HTTP
 * status, network error, bad JSON or an error code in the body) is reported through
 * callback.failure with domain "BranelinErrorDomainServer", and every callback call is skipped
 * when the callback is null.
 */
package com.branelin.sdk.social.douyin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and keeps no state between calls; each call builds fresh headers, bodies
 * and Retrofit calls.
 */
public class DouYinManager {

    /**
     * Base URL for both the client-token request and the profile-page request below.
     */
    public static final String DOUYIN_HOST = "https://open.douyin.com";
    public static final String DOUYIN_HOST_SAND = "https://open-sandbox.douyin.com";

    /**
     * Starts the token and profile-page chain. The callback receives "" once the page has been
     * launched, or a BranelinCoreError if either request fails.
     */
    public static void jumpPreSonalHome(Activity activity, BranelinCoreCallback<String> callback) {
        getUserPage(callback);
    }

    private static void getUserPage(BranelinCoreCallback<String> callback) {
        // The token request runs first and the page request is built only in success(), so the two
        // requests never overlap.
        getClientToken(new BranelinCoreCallback<String>() {
            @Override
            public void success(String s) {

                // s is the access_token value parsed in getClientToken; it is sent in the
                // access-token header of the page request.
                Map<String, String> headers = new HashMap<>();
                headers.put("content-type", "application/json");
                headers.put("access-token", s);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("open_id", "");
                } catch (JSONException e) {
                    //nothing to do
                }

                String jsonStr = jsonObject.toString();

                // Despite the method name, this call comes from GetUserProfileRequest, not
                // ClientTokenRequest, and carries the page-request body built above.
                Call<SDKServerResponse> call = CoreUrlManager.getRetrofitFromUrl(DOUYIN_HOST)
                        .create(GetUserProfileRequest.class)
                        .getClientToken(headers, jsonStr);

                // The result comes from onResponse and onFailure; onRetryFailure does nothing and
                // onRetryDelay returns 0 for every try count.
                SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        // isSuccessful covers HTTP 2xx only; a 2xx reply can still report an
                        // application error through err_no, which is checked below.
                        if (response.isSuccessful()) {
                            try {
                                // Parses the raw response text from getOriginData; this local
                                // shadows the request body object of the same name.
                                JSONObject jsonObject = new JSONObject(response.body().getOriginData());
                                int errNo = jsonObject.getInt("err_no");
                                // err_no 0 means success; any other value becomes the domain code,
                                // e.g. err_no 123 with err_msg "x" gives an error with code 123
                                // and message "x".
                                if (0 == errNo) {
                                    String schema = jsonObject.getJSONObject("data").getString("schema");
                                    // Parsing the schema or starting the activity can fail, for
                                    // example with ActivityNotFoundException when no installed app
                                    // handles it; that case is reported as code -1 with the
                                    // exception text.
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schema));
                                        // The intent is started from the application context
                                        // rather than an Activity, which Android allows only with
                                        // FLAG_ACTIVITY_NEW_TASK.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        ApplicationContextHolder.get().startActivity(intent);
                                        if (null != callback) {
                                            // Success carries an empty string; the schema itself
                                            // is not handed to the caller.
                                            callback.success("");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (null != callback) {
                                            BranelinCoreError error = BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                                    .setDomainCode(-1)
                                                    .setDomainMessage(e.toString())
                                                    .build();
                                            callback.failure(error);
                                        }
                                    }
                                } else {
                                    String errMsg = jsonObject.getString("err_msg");
                                    if (null != callback) {
                                        BranelinCoreError error = BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                                .setDomainCode(errNo)
                                                .setDomainMessage(errMsg)
                                                .build();
                                        callback.failure(error);
                                    }
                                }
                            } catch (JSONException jsonException) {
                                // Reached when the body is not JSON or lacks err_no, data.schema
                                // or err_msg; reported as code -1.
                                if (null != callback) {
                                    BranelinCoreError error = BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                            .setDomainCode(-1)
                                            .setDomainMessage(jsonException.toString())
                                            .build();
                                    callback.failure(error);
                                }
                            }
                        } else {
                            // For non-2xx replies the HTTP status, e.g. 401, becomes the domain
                            // code, and the message is body().toString() or "" when there is no
                            // body.
                            int code = response.code();
                            String result = response.body() != null ? response.body().toString() : "";

                            if (null != callback) {
                                BranelinCoreError error = BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                        .setDomainCode(code)
                                        .setDomainMessage(result)
                                        .build();
                                callback.failure(error);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        // Network or conversion failure of the page request: code -1 with the
                        // throwable's text.
                        if (null != callback) {
                            BranelinCoreError error = BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                    .setDomainCode(-1)
                                    .setDomainMessage(t.toString())
                                    .build();
                            callback.failure(error);
                        }
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryCount) {

                    }

                    @Override
                    public long onRetryDelay(int tryCount) {
                        return 0;
                    }
                }, 0);
            }

            @Override
            public void failure(BranelinCoreError error) {
                // A token failure is forwarded unchanged and the page request is never sent.
                if (null != callback) {
                    callback.failure(error);
                }
            }
        });

    }

    /**
     * Requests a client access token with grant_type client_credential and passes the access_token
     * string to callback.success.
     */
    private static void getClientToken(BranelinCoreCallback<String> callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("content-type", "application/json");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client_key", "");
            jsonObject.put("client_secret", "");
            jsonObject.put("grant_type", "client_credential");
        } catch (JSONException e) {
            //nothing to do
        }

        String jsonStr = jsonObject.toString();

        // Built from ClientTokenRequest against the same DOUYIN_HOST as the page request.
        Call<SDKServerResponse> call = CoreUrlManager.getRetrofitFromUrl(DOUYIN_HOST)
                .create(ClientTokenRequest.class)
                .getClientToken(headers, jsonStr);

        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().getOriginData());

                        String message = jsonObject.getString("message");
                        // data is read before message is checked, so a reply without a data object
                        // ends in the JSONException branch (code -1) whatever its message says.
                        JSONObject data = jsonObject.getJSONObject("data");

                        // Success is decided by message being exactly "success", unlike the page
                        // request, which checks a numeric err_no.
                        if ("success".equals(message)) {
                            String accessToken = data.getString("access_token");

                            if (null != callback) {
                                callback.success(accessToken);
                            }


                        } else {
                            //获取不成功,返回原因
                            int errorCode = data.getInt("error_code");
                            // error_code and description come from inside data; a missing
                            // description or a non-integer error_code also ends in the
                            // JSONException branch.
                            String description = data.getString("description");
                            if (null != callback) {
                                BranelinCoreError error = BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                        .setDomainCode(errorCode)
                                        .setDomainMessage(description)
                                        .build();
                                callback.failure(error);
                            }
                        }

                    } catch (JSONException jsonException) {
                        if (null != callback) {
                            BranelinCoreError error = BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                    .setDomainCode(-1)
                                    .setDomainMessage(jsonException.toString())
                                    .build();
                            callback.failure(error);
                        }
                    }
                } else {
                    // Same mapping as the page request: HTTP status as the code, body text or ""
                    // as the message.
                    int code = response.code();
                    String result = response.body() != null ? response.body().toString() : "";
                    if (null != callback) {
                        BranelinCoreError error = BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                .setDomainCode(code)
                                .setDomainMessage(result)
                                .build();
                        callback.failure(error);
                    }
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                // Network failure of the token request: code -1; getUserPage's failure() forwards
                // this error to its own caller.
                if (null != callback) {
                    BranelinCoreError error = BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                            .setDomainCode(-1)
                            .setDomainMessage(t.toString())
                            .build();
                    callback.failure(error);
                }
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryCount) {

            }

            @Override
            public long onRetryDelay(int tryCount) {
                return 0;
            }
        }, 0);
    }

}
