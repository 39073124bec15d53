/*
 * Task start info describing an account unlink for logging. The unlink flag and type are fixed at
 * construction, while the current account type and game account id are filled in later through
 * setters.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.IPublic;
import com.branelin.sdk.task.BaseTaskStartInfo;

public class LogUnlinkInfo extends BaseTaskStartInfo implements IPublic {
    private boolean unLink ;
    private String curr_account_type ;
    private String curr_game_account_id ;
    private String type ;

    public LogUnlinkInfo(Context context, boolean unLink, String type) {
        super(context);
        this.unLink = unLink;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getCurr_account_type() {
        return curr_account_type;
    }

    public String getCurr_game_account_id() {
        return curr_game_account_id;
    }

    public void setCurr_account_type(String curr_account_type) {
        this.curr_account_type = curr_account_type;
    }

    public void setCurr_game_account_id(String curr_game_account_id) {
        this.curr_game_account_id = curr_game_account_id;
    }

    @Override
    public String toString() {
        // Lists all four fields; the account fields print as null if their setters were never
        // called.
        return "LogUnlinkInfo{" +
                "unLink=" + unLink +
                ", curr_account_type='" + curr_account_type + '\'' +
                ", curr_game_account_id='" + curr_game_account_id + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    public boolean isUnLink() {
        return unLink;
    }
}
