/*
 * Hosts a WebView that runs an inline script, gathers device traits into JSON and calls back into
 * Java through the bridge named "land". onRead parses that JSON on the UI thread, passes the
 * result to SEAttributeSDK's callback and finishes, so the activity lives for one reading only.
 */
package com.valderia.core.func.attribute;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.valderia.core.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the web view's traits for attribution with a small page run in a WebView, hands them to
 * SEAttributeSDK as a LandReadInfo (which uploads the attribute data) and closes.
 */
public class WebActivity extends Activity {

    /**
     * Each trait except the screen sits in its own try block, so a missing API gives an empty
     * string instead of stopping the script. h folds long text into an unsigned 32-bit decimal
     * string, which keeps the canvas and font readings short.
     */
    private static final String READ_PAGE = "<html><body><script>"
            + "function h(s){var x=0;for(var i=0;i<s.length;i++){x=(x*31+s.charCodeAt(i))|0}return String(x>>>0)}"
            + "var r={};"
            + "try{var c=document.createElement('canvas');var g=c.getContext('2d');g.textBaseline='top';g.font='14px Arial';"
            + "g.fillStyle='#f60';g.fillRect(0,0,80,20);g.fillStyle='#069';g.fillText('attribute',2,2);r.ca=h(c.toDataURL())}catch(e){r.ca=''}"
            + "try{var gl=document.createElement('canvas').getContext('webgl');r.wg=gl.getParameter(gl.VENDOR)+'|'+gl.getParameter(gl.RENDERER)}catch(e){r.wg=''}"
            + "try{var p=[];for(var i=0;i<navigator.plugins.length;i++){p.push(navigator.plugins[i].name)}r.pi=p.join(',')}catch(e){r.pi=''}"
            + "try{var a=new (window.AudioContext||window.webkitAudioContext)();r.ao=a.sampleRate+'|'+a.destination.maxChannelCount;a.close()}catch(e){r.ao=''}"
            + "r.se=screen.width+'x'+screen.height+'x'+screen.colorDepth+'x'+window.devicePixelRatio;"
            + "try{var f=['monospace','serif','sans-serif','Roboto','Noto Sans CJK SC','Droid Sans'],m=document.createElement('canvas').getContext('2d'),w=[];"
            + "for(var i=0;i<f.length;i++){m.font='16px '+f[i];w.push(m.measureText('mmmmmlli10O').width)}r.ft=h(w.join(','))}catch(e){r.ft=''}"
            + "land.onRead(JSON.stringify(r));"
            + "</script></body></html>";

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge has to exist before the page loads, because the script calls land.onRead as
        // soon as it runs.
        webView.addJavascriptInterface(this, "land");
        webView.loadDataWithBaseURL(null, READ_PAGE, "text/html", "utf-8", null);
    }

    /**
     * Called by the page with its readings as JSON.
     */
    @JavascriptInterface
    public void onRead(final String json) {
        // JavascriptInterface methods run on a WebView background thread, so the work moves to the
        // UI thread before finish is called.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LandReadInfo info = null;
                try {
                    JSONObject read = new JSONObject(json);
                    info = new LandReadInfo(read.optString("ca"), read.optString("wg"), read.optString("pi"),
                            read.optString("ao"), read.optString("se"), read.optString("ft"));
                } catch (JSONException e) {
                    LogUtil.e("attribute", "land read error:" + e);
                }
                // success is called even when the JSON did not parse; in that case info is null.
                SEAttributeSDK.getInstance().landReadInfoBranelinSDKCallback.success(info);
                finish();
            }
        });
    }
}
