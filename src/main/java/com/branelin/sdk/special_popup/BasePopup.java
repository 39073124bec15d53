/*
 * Overlays an inflated layout on an activity's content frame as an in-window popup rather than a
 * dialog. Each constructor stores its optional extra data and the dismiss listener, then calls
 * init. init inflates the subclass layout, so getPopupLayoutId and initView run during
 * construction and cannot rely on subclass fields that the subclass constructor sets. show,
 * dismiss and dismissNoFallback post their work to the main thread. They treat being attached to a
 * window as the shown state, so a repeated call does nothing.
 */
package com.branelin.sdk.special_popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valderia.core.utils.app.ThreadUtil;

import java.util.Map;

import androidx.core.view.ViewCompat;

public abstract class  BasePopup {

    protected Map<String,String> extraText;

    protected Object extraObj;

    private ViewGroup container;

    private View childView;

    protected OnDismissListener listener;

    public BasePopup(Activity activity, OnDismissListener listener){
        // The Object cast selects the extraObj constructor; a bare null would be ambiguous between
        // it and the Map constructor.
        this(activity, (Object) null, listener);
    }

    public BasePopup(Activity activity, Object extraObj, OnDismissListener listener){
        this.extraObj = extraObj;
        this.listener = listener;
        init(activity);
    }

    public BasePopup(Activity activity,Map<String,String> text, OnDismissListener listener){
        this.extraText = text;
        this.listener = listener;
        init(activity);
    }

    private void init(Activity activity){
        container = activity.findViewById(android.R.id.content);
        // The container is passed only so that layout params are generated for that parent;
        // attachToRoot false keeps the view detached until show adds it.
        childView = LayoutInflater.from(activity).inflate(getPopupLayoutId(activity),container,false);
        // Consume touches so they do not reach the views below the popup
        childView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        initView(childView);
    }

    public void show(){
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // If the popup is already attached, nothing happens. Otherwise any old parent is
                // removed first, because addView throws on a view that still has a parent.
                if(!isShown()){
                    if(childView.getParent() != null)
                        ((ViewGroup)childView.getParent()).removeView(childView);
                    container.addView(childView);
                }
            }
        });
    }

    public void dismiss(){
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(isShown()){
                    container.removeView(childView);
                    // The listener fires only when the popup was actually showing, so a second
                    // dismiss does not call it again.
                    if(listener != null)
                        listener.onDismiss();
                }
            }
        });
    }

    /**
     * Removes the popup the same way dismiss does, but never notifies the listener.
     */
    public void dismissNoFallback(){
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(isShown()){
                    container.removeView(childView);
                }
            }
        });
    }


    public boolean isShown(){
        // This becomes true only once addView has attached the view to a window, so it can still
        // read false right after show is called.
        return ViewCompat.isAttachedToWindow(childView);
    }

    public View getView(){
        return  childView;
    }

    public abstract int getPopupLayoutId(Activity activity);

    public abstract void initView(View view);

    public interface OnDismissListener{
        void onDismiss();
    }
}
