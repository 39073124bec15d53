/*
 * Launch activity that, when it is the root of its task, opens AppActivity and closes itself;
 * otherwise it simply closes.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 空白启动Activity类，启动后跳转到 AppActivity
 */
public class BlankActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 不是任务栈的根页面时直接结束，不再重复启动 AppActivity
        if(!isTaskRoot()){
            finish();
            return;
        }

        startActivity(new Intent(this, AppActivity.class));
        // Finishing right after the start leaves AppActivity alone in the task.
        finish();
    }
}
