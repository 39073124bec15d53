package com.huawei.hmf.tasks;

/** Stand-in for Huawei hmf tasks' OnFailureListener (HMS Core). */
public interface OnFailureListener {
    void onFailure(Exception e);
}
