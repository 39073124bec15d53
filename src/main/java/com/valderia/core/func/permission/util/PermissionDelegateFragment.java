/*
 * Asks the user for a list of runtime permissions one at a time, with a hint line naming the
 * purpose of each. request() resets the per-run state and builds a task that keeps only the
 * permissions not yet granted. The task runs at once if the view exists; otherwise it waits in
 * pendingTasks until onViewCreated. Each single request ends in onRequestPermissionsResult, which
 * records the outcome through PermissionHelper and then asks for the next permission. After the
 * last one it reports the denied list, or success, to the callback stored under currentKey.
 */
package com.valderia.core.func.permission.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valderia.core.R;
import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.inteface.PermissionCallBack;
import com.valderia.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.core.content.ContextCompat;

/**
 * 权限代理Fragment
 * 负责实际申请权限
 */
public class PermissionDelegateFragment extends Fragment {

    /**
     * Shared by every single-permission request so onRequestPermissionsResult can tell its own
     * results from others.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 10001;

    /**
     * Collects names refused during the current run; request() clears it, and it is passed to
     * onDenied once the last permission is answered.
     */
    private final List<String> deniedPermissions = new ArrayList<>();
    /**
     * Permissions still to be asked in this run, read in order by index; the request task replaces
     * it with only the ungranted ones.
     */
    private PermissionPurposeBean[] permissions;
    private int index = 0;
    /**
     * Set once onViewCreated runs; until then request() queues its work because hintView does not
     * yet exist.
     */
    private boolean viewCreated;
    private TextView hintView;
    /**
     * Callbacks keyed by the concatenated names of all permissions in a request (see
     * PermissionHelper.joinNames); only the entry for currentKey is read when a run ends.
     */
    private HashMap<String, PermissionCallBack> callbacks;
    private List<Runnable> pendingTasks;
    private String currentKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d("permission", "PermissionDelegateFragment---onCreateView");
        // Inflates the hint layout and keeps its text view; showHintAndRequest writes into it, so
        // it must exist before any request is made.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.mobile_permission_hint_view, container, false);
        hintView = (TextView) view.findViewById(R.id.tv_hint_content);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Activity activity = getActivity();
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // Requests go out one permission at a time, so a normal result holds one entry; an
            // empty result is only logged, and the run stops with no callback.
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permissions[i]);
                    }
                    // Stores true for a refused permission and false for a granted one, in the
                    // preferences read by PermissionHelper.wasDenied.
                    PermissionHelper.savePermissionState(activity, permissions[i], grantResults[i] != PackageManager.PERMISSION_GRANTED);
                }
                int size = this.permissions.length;
                // Example: asking for A and C (B already granted) gives permissions of length 2;
                // after A's answer index becomes 1 and C is asked; after C's answer index is 2 and
                // the callback is chosen.
                if (++index < size) {
                    showHintAndRequest(this.permissions[index]);
                } else {
                    PermissionCallBack callBack = callbacks.get(currentKey);
                    if (callBack != null) {
                        if (deniedPermissions.size() > 0) {
                            // Any refusal in the run also sets the global refused flag read by
                            // PermissionHelper.hasRefused.
                            PermissionHelper.markRefused(activity);
                            callBack.onDenied(deniedPermissions);
                        } else {
                            callBack.onGranted();
                        }
                    }
                }
            } else {
                LogUtil.e("permission", "onRequestPermissionsResult---grant result size is 0");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.d("permission", "PermissionDelegateFragment---onViewCreated");
        viewCreated = true;
        try {
            // Runs requests that arrived before the view existed, in arrival order; an exception
            // in one task stops the remaining ones and is only printed.
            if (pendingTasks != null && !pendingTasks.isEmpty()) {
                for (int i = 0; i < pendingTasks.size(); i++) {
                    pendingTasks.get(i).run();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new run, discarding the denied names and position of any previous one; the real
     * work is deferred into a task because it needs hintView.
     */
    public void request(final Context context, final PermissionCallBack callback, final PermissionPurposeBean[] purposeBeans) {
        index = 0;
        deniedPermissions.clear();
        permissions = purposeBeans;
        if (pendingTasks == null) {
            pendingTasks = new ArrayList<>();
        }
        if (callbacks == null) {
            callbacks = new HashMap<>();
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Checks each permission against the context; requiredPermission keeps all names,
                // granted or not, so the callback key covers the whole request.
                List<PermissionPurposeBean> purposes = new ArrayList<>();
                String[] requiredPermission = new String[purposeBeans.length];
                for (int i = 0; i < purposeBeans.length; i++) {
                    requiredPermission[i] = purposeBeans[i].getPermissionName();
                    if (ContextCompat.checkSelfPermission(context, purposeBeans[i].getPermissionName()) != PackageManager.PERMISSION_GRANTED) {
                        purposes.add(purposeBeans[i]);
                    }
                }
                if (purposes.size() > 0) {
                    // 只逐个申请尚未授予的权限
                    permissions = purposes.toArray(new PermissionPurposeBean[0]);
                    currentKey = PermissionHelper.joinNames(requiredPermission);
                    callbacks.put(currentKey, callback);
                    PermissionDelegateFragment.this.showHintAndRequest(purposes.get(index));
                } else {
                    // Nothing left to ask, so success is reported directly, without storing the
                    // callback or touching preferences.
                    callback.onGranted();
                }
            }
        };
        if (viewCreated) {
            task.run();
        } else {
            pendingTasks.add(task);
        }
    }

    /**
     * Updates the hint text with the purpose title, then asks the system for this one permission;
     * the answer returns through onRequestPermissionsResult.
     */
    private void showHintAndRequest(PermissionPurposeBean purposeBean) {
        hintView.setText(getResources().getString(R.string.mobile_permission_hint_for) + purposeBean.getPurposeTitle());
        requestPermissions(new String[]{purposeBean.getPermissionName()}, REQUEST_CODE_PERMISSIONS);
    }
}
