package com.branelin;

import com.IPublic;

/**
 * Rewarded video events for the game; entrance is the game's ad entry the video was asked for.
 */
public interface BraneLinRewardedVideoListener extends IPublic {

    void onRewardedVideoLoadSuccess(String entrance, BranelinAdInfo info);

    void onRewardedVideoLoadFailure(String entrance, int errorCode, String errorMessage);

    void onRewardedVideoStarted(String entrance, BranelinAdInfo info);

    void onRewardedVideoPlaybackError(String entrance, int errorCode, String errorMessage);

    /**
     * The video played to the end: the reward is due.
     */
    void onRewardedVideoCompleted(String entrance, BranelinAdInfo info);

    void onRewardedVideoClicked(String entrance, BranelinAdInfo info);

    void onRewardedVideoClosed(String entrance, BranelinAdInfo info);
}
