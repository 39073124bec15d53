package com.huawei.hmf.tasks;

/** Stand-in for Huawei hmf tasks' OnSuccessListener (HMS Core). */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
