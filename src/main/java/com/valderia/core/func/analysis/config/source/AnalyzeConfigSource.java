package com.valderia.core.func.analysis.config.source;

/**
 * Where the analytics module reads its identity and upload addresses from.
 */
public interface AnalyzeConfigSource {

    String getCpid();

    String getGameId();

    String getPuid();

    /**
     * The analytics host, ending with "/".
     */
    String getHost();

    String getPostUrl();

    String getTimeUrl();
}
