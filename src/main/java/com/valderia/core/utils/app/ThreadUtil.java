/*
 * Schedules Runnables on the calling thread's Looper, on a given Handler, on the main thread
 * through one shared main-thread Handler, or on a shared thread pool. The static initializer
 * records the main Looper's thread and a Handler bound to it once. isOnMainThread compares against
 * that recorded thread, and runOnMainThread uses it to run work inline when the caller is already
 * on the main thread. runInBackground can chain a callback after a pool task, optionally moving it
 * to the main thread. createMainThreadCallback wraps an interface so that its void calls reach the
 * target on the main thread.
 */
package com.valderia.core.utils.app;

import android.os.Handler;
import android.os.Looper;

import com.valderia.core.utils.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadUtil {
    /**
     * Starts with 3 core threads and has no upper bound. A SynchronousQueue holds no tasks, so
     * each execute hands the task to an idle thread or creates a new one. Threads beyond the core
     * count end after 60 seconds idle.
     */
    private static final ExecutorService threadPool = new ThreadPoolExecutor(3,
            Integer.MAX_VALUE,
            60L,
            TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());

    private static final Handler mainHandler;
    private static final Thread mainThread;

    static {
        ((ThreadPoolExecutor) threadPool).prestartCoreThread();

        Looper mainLooper = Looper.getMainLooper();
        mainThread = mainLooper.getThread();
        mainHandler = new Handler(mainLooper);
    }

    public static boolean isOnMainThread() {
        return mainThread == Thread.currentThread();
    }

    public static void removeCallbackOnMain(Runnable r) {
        mainHandler.removeCallbacks(r);
    }

    /**
     * 在当前线程执行任务
     */
    public static void run(final Runnable r) {
        // The Handler is bound to Looper.myLooper(), so the caller's thread needs a Looper. r runs
        // on a later pass of that loop, never inline.
        new Handler(Looper.myLooper()).post(r);
    }

    /**
     * 在当前线程执行任务，延迟
     */
    public static void run(final Runnable r, long delayMillis) {
        new Handler(Looper.myLooper()).postDelayed(r, delayMillis);
    }

    /***
     * 在Handler对应的线程中执行任务
     */
    public static void run(Handler handler, Runnable r) {
        handler.post(r);
    }

    /***
     * 延迟在Handler对应的线程中执行任务
     * Handler对应线程不能退出，否则任务不会被执行
     */
    public static void run(Handler handler, Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }

    public static void runInBackground(Runnable r) {
        threadPool.execute(r);
    }

    /**
     * task and then callback run on the same pool thread, unless onMainThread posts callback to
     * the main thread. If task throws, callback does not run.
     */
    public static void runInBackground(final Runnable task, final Runnable callback, final boolean onMainThread) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                task.run();
                if (onMainThread) {
                    ThreadUtil.runOnMainThread(callback);
                } else {
                    callback.run();
                }
            }
        });
    }

    public static void runOnMainThread(Runnable r) {
        // On the main thread, r runs synchronously before this method returns; from any other
        // thread it is queued and runs later.
        if (isOnMainThread()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    public static void runOnMainThread(Runnable r, long delayMillis) {
        // Unlike the one-argument overload, this always posts, even when called from the main
        // thread.
        mainHandler.postDelayed(r, delayMillis);
    }

    /**
     * 返回接口的代理，返回值为void的方法会在主线程上调用target；其他方法直接在当前线程调用
     */
    public static <T> T createMainThreadCallback(Class<T> interfaceClass, final T target) {
        // With a null interface or a null target there is nothing to proxy, so target is returned
        // unchanged.
        if (interfaceClass == null) {
            LogUtil.d("createMainThreadCallback Fail, interfaceClass should not be null");
            return target;
        }
        if (target == null) {
            LogUtil.d("createMainThreadCallback Fail, interfaceClass should not be null");
            return target;
        }
        return (T) Proxy.newProxyInstance(
                interfaceClass.getClassLoader(),
                new Class[]{interfaceClass},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
                        // A non-void method must hand a value back to its caller, so it is invoked
                        // directly on the calling thread and not dispatched.
                        if (!method.getReturnType().equals(Void.TYPE)) {
                            LogUtil.e("createMainThreadCallback Error, the returntype of " + method.getName() + " should be void");
                            return method.invoke(target, args);
                        }
                        // Void calls go through runOnMainThread, so they run inline on the main
                        // thread and are queued from other threads. The proxy returns null at
                        // once, and exceptions from target are printed rather than passed back to
                        // the caller.
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                method.setAccessible(true);
                                try {
                                    method.invoke(target, args);
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return null;
                    }
                });
    }

}
