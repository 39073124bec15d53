package com.valderia.core.config.info;

/**
 * Keys of the core's entries in the config asset sdkinfo.res. Modules extend it with their own
 * keys (SubConfigName).
 */
public interface ConfigName {

    String KEY_GAMEID = "game_id";
    String KEY_PUBLISHER = "publisher";
    String KEY_SDK_HOST = "sdk_host";
}
