/*
 * Adds the config key for the ads host to the shared ConfigName keys.
 */
package com.valderia.ads.common;

import com.valderia.core.config.info.ConfigName;

public interface SubConfigName extends ConfigName {

    String KEY_ADS_HOST = "ads_host";
}
