/*
 * Turns video playback events into calls on one listener: start, click, close and complete each
 * send the event's name with a context to onChange, and play errors go to onError with their code
 * and message. It is Parcelable, but writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so no state crosses a Parcel.
 */
package com.valderia.ads.jmopub.info;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class VideoStatusModel implements Parcelable {
    /**
     * Receives every event and is set only by the public constructor.
     */
    private OnStatusChangeListener listener;

    public interface OnStatusChangeListener {
        void onChange(String name, Context context);

        void onError(int errorCode, String errorMsg);
    }


    public VideoStatusModel(OnStatusChangeListener listener) {
        this.listener = listener;
    }


    protected VideoStatusModel(Parcel in) {
    }


    public void onVideoStart(Context context) {
        listener.onChange("onVideoStart", context);
    }

    public void onVideoClick(Context context) {
        listener.onChange("onVideoClick", context);
    }

    public void onVideoClose(Context context) {
        listener.onChange("onVideoClose", context);
    }

    public void onVideoComplete(Context context) {
        listener.onChange("onVideoComplete", context);
    }

    public void onVideoPlayError(int errorCode, String errorMsg) {
        listener.onError(errorCode, errorMsg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }


    /**
     * Rebuilds instances through the Parcel constructor, which sets no listener.
     */
    public static final Creator<VideoStatusModel> CREATOR = new Creator<VideoStatusModel>() {
        @Override
        public VideoStatusModel createFromParcel(Parcel in) {
            return new VideoStatusModel(in);
        }

        @Override
        public VideoStatusModel[] newArray(int size) {
            return new VideoStatusModel[size];
        }
    };
}
