/*
 * Base for full-screen activities whose layout a subclass supplies through getLayoutId. onCreate
 * removes the title, keeps the screen on and hides the bars in sticky immersive mode. It then lets
 * content extend into the display cutout before setting the layout. Resume and pause are forwarded
 * to JMData, and destroy is forwarded to ReflectUtil, each after the platform callback.
 */
package com.branelin.sdk.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.io.ReflectUtil;

public abstract class BaseMaskActivity extends Activity {
    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 窗口特征：没有标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature is requested above because Android accepts window features only before
        // any content is added.
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //获取到DecorView，它也是Activity中最顶层的View
        View decorView = getWindow().getDecorView();
        //沉浸式全屏
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // On Android 9 and later this call replaces the whole system UI flag set with only the
        // stable and fullscreen layout flags. That also clears the hide-navigation, fullscreen and
        // immersive flags set just above.
        setWindowLayoutInDisplayCutoutMode(this,WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);

        //设置布局id
        this.setContentView(getLayoutId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        JMData.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JMData.onPause();
    }


    /**
     * 刘海屏布局设置
     * @param activity 目标Activity
     * @param layoutMode 刘海屏布局模式
     */
    public void setWindowLayoutInDisplayCutoutMode(Activity activity, int layoutMode) {
        // 9.0或以上执行
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = layoutMode;
            activity.getWindow().setAttributes(params);
            //布局延伸到状态栏下
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReflectUtil.getBaseViewActivityDestroyed(this);
    }
}
