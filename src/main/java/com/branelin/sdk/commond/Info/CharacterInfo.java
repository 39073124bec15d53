/*
 * Deprecated task start info with a character id, server id, level and a cpScene string. The ids
 * and level can change through setters, while cpScene is set only by the constructors.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.branelin.sdk.task.BaseTaskStartInfo;

@Deprecated
public class CharacterInfo extends BaseTaskStartInfo {
    private String character_id ;
    private String server_id;

    public String getCharacter_id() {
        return character_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public int getLevel() {
        return level;
    }

    public void setCharacter_id(String character_id) {
        this.character_id = character_id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    private int  level ;
    private String cpScene;

    /**
     * Leaves both ids null and level 0 until the setters are called.
     */
    public CharacterInfo(Context context,String cpScene) {
        super(context);
        this.cpScene = cpScene;
    }

    public CharacterInfo(Context context, String character_id, String server_id, int level, String cpScene) {
        super(context);
        this.character_id = character_id;
        this.server_id = server_id;
        this.level = level;
        this.cpScene = cpScene;
    }

    /**
     * Leaves cpScene null, and no setter exists to fill it later.
     */
    public CharacterInfo(Context context, String character_id, String server_id, int level) {
        super(context);
        this.character_id = character_id;
        this.server_id = server_id;
        this.level = level;
    }

    public String getCpScene() {
        return cpScene;
    }
}
