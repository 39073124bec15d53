package com.nearme.game.sdk.callback;

/** Stand-in for the OPPO game union SDK's GameExitCallback: the player confirmed leaving the game. */
public interface GameExitCallback {
    void exitGame();
}
