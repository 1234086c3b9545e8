package com.ew.commonlogsdk.report;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ew.commonlogsdk.util.Logger;
import com.ew.commonlogsdk.util.ThreadUtils;
import com.ew.commonlogsdk.util.ToastUtils;

/**
 * SDK 全局引用：应用 Context、主线程 Handler 与测试模式提示。
 */
public class SdkContext {

    private static Context appContext;
    private static Handler mainHandler;

    private SdkContext() {}

    /**
     * 初始化 SDK：设置应用 Context、初始化日志、读取 SDK 配置。
     *
     * @param context 上下文（内部会取 Application Context）
     */
    public static void initialize(Context context) {
        // init must run first, because SdkConfigs.getInstance() reads the context through
        // getContext().
        init(context);
        Logger.init(context);
        SdkConfigs.getInstance();
    }

    /**
     * 初始化应用 Context（供 {@link #getContext()} 使用）。
     * 由 {@link #initialize(Context)} 内部调用。
     *
     * @param context 上下文（内部会取 Application Context）
     */
    public static void init(Context context) {
        // context must not be null. Keeping the application context means no Activity is held.
        appContext = context.getApplicationContext();
    }

    /**
     * 获取应用 Context。
     *
     * @return 已通过 {@link #initialize(Context)} 或 {@link #init(Context)} 设置的 ApplicationContext，未初始化时为 null
     */
    public static Context getContext() {
        return appContext;
    }

    /**
     * 获取主线程 Handler（懒加载，与 Looper.getMainLooper() 绑定）。
     *
     * @return 主线程 Handler 单例
     */
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * 在主线程执行任务：若当前已在主线程则直接执行，否则通过主线程 Handler 投递。
     *
     * @param action 要执行的 Runnable，若为 null 则直接返回不执行
     */
    public static void runOnUiThread(Runnable action) {
        if (action == null) {
            return;
        }
        if (ThreadUtils.isMainThread()) {
            action.run();
        } else {
            getMainHandler().post(action);
        }
    }

    /**
     * Always returns true. An empty action gives the warning with no prefix. getContext() is used,
     * so initialize must have run.
     */
    public static boolean showTestModeToast(String requestAction) {
        String msg = TextUtils.isEmpty(requestAction) ? "" : requestAction + ": ";
        msg += "数据测试模式,切记关掉!";
        ToastUtils.show(getContext(), msg);
        return true;
    }

}
