/*
 * Error codes whose text form is a mutable message. Each enum constant is a single shared
 * instance, so modifyMessage replaces the text for every holder of that constant.
 */
package com.valderia.ads.common;

import com.IPublic;

public enum EraSuperErrorCode implements IPublic {

    VIDEO_PLAYBACK_ERROR("Error playing a video."),

    UNSPECIFIED("Unspecified error.");

    private String message;

    EraSuperErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }

    public void modifyMessage(String msg){
        message = msg;
    }

}
