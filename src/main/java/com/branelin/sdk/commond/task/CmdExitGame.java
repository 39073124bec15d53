/*
 * Runs the distributor-specific exit flow when the game asks to quit and reports the outcome to
 * the task callback as an ExitGameFinishMessage. The context must be an Activity because both
 * vendor SDK exit calls take one. For OPPO and VIVO the result arrives asynchronously from the
 * vendor callback; for any other distributor it is reported at once.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;
import android.util.Log;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.ExitGameFinishMessage;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;


public class CmdExitGame extends BaseTask<BaseTaskStartInfo, ExitGameFinishMessage>{

    @Override
    protected void onStart(BaseTaskStartInfo inputVar, final CallbackHelper cb) {

        // A null or non-Activity context fails with 100002 before any vendor SDK is called. The
        // return stops the flow, so no onFinish follows the error.
        if (inputVar.getContext() == null || !(inputVar.getContext() instanceof Activity)) {
            cb.onError(BranelinSDKError
                .newBuilder(100002)
                .setClientMessage("contextError")
                .build());
            return;
        }

        // Only "OPPO" and "VIVO" have a vendor exit flow; for any other distributor onFinish is
        // called directly.
        String distributor = SubSDKConfigManager.getInstance().getFinalDistributor(inputVar.getContext());
        //退出游戏的代码
        if(distributor.equals("OPPO")) {
            Log.e("LManager","OPPO exit game");
            // The OPPO callback offers only exitGame, so this path can finish but never reports an
            // error.
            GameCenterSDK.getInstance().onExit((Activity) inputVar.getContext(), new GameExitCallback() {
                @Override
                public void exitGame() {
                    cb.onFinish(new ExitGameFinishMessage("Oppo game exit finish"));
                }
            });
        } else if (distributor.equals("VIVO")){
            VivoUnionSDK.exit((Activity) inputVar.getContext(), new VivoExitCallback() {
                @Override
                public void onExitCancel() {
                    // Cancelling the vivo exit is reported as error 10048 rather than as a finish,
                    // so callers can tell a cancel from a confirmed exit.
                    cb.onError(BranelinSDKError.newBuilder(10048).setClientMessage("User cancels vivo game exit").build());
                }

                @Override
                public void onExitConfirm() {
                    cb.onFinish(new ExitGameFinishMessage("Vivo game exit finish"));
                }
            });
        } else {
            // Other distributors have no exit prompt here, so the task finishes immediately.
            cb.onFinish(new ExitGameFinishMessage("Game exit finish"));
        }
    }

    @Override
    public String getTaskName() {
        return "CmdExitGame";
    }
}
