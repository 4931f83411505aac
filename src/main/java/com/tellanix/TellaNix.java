package com.tellanix;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.tellanix.util.GLog;

import java.util.Map;

/**
 * GReport统计sdk入口
 *
 */
public class TellaNix {

    /**
     * One shared agent; every static method here delegates to it.
     */
    private static final RealAgent agent = new RealAgent();
    /**
     * Only read back through isDebug. It is separate from GLog.debug, which setLoggingEnabled
     * sets.
     */
    private static boolean debug = false;

    /**
     * URLs and ids are stored before agent.init, so they are already set when its startup saves
     * run. A second call still overwrites the URLs and ids, but agent.init returns early after the
     * first call. If any lifecycle or event method runs first, the agent initializes itself
     * without the values set here.
     */
    public static void init(Context context, String appId, String bundle, String url, String reportPrefix, String reportAnr) {
        setReportUrl(url,reportPrefix, reportAnr);
        TellaNixConfig.GAPP_ID = appId;
        TellaNixConfig.RAPP_ID = bundle;
        agent.init(context);
    }

    /**
     * 设置数据上报url
     * @param url
     */
    public static void setReportUrl(String url, String reportPrefix, String reportAnr){
        TellaNixConfig.UPLOAD_URL = url;
        TellaNixConfig.UPLOAD_ERROR_URL_PREFIX = reportPrefix;
        TellaNixConfig.UPLOAD_URL_ANR = reportAnr;
    }

    /**
     * 是否开启上报日志
     * @param isEnabled
     */
    public static void setLoggingEnabled(boolean isEnabled) {
        // Sets a global GLog flag, so it affects all GLog output, not only reporting.
        GLog.debug = isEnabled;
    }

    /**
     * 是否以Toast显示上报内容
     */
    public static void showReport(boolean showReport){
        // Static on RealAgent, so it takes effect even before init.
        RealAgent.setShowReport(showReport);
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean isDebug) {
        TellaNix.debug = isDebug;
    }

    /**
     * activity onCreate
     * 只调用一次
     *
     * @param activity activity
     */
    public static void onCreate(Activity activity) {
        // Lazy init uses the activity's application context. A null activity is logged and
        // ignored.
        agent.onCreate(activity);
    }

    public static void onCreate(Activity activity, Map<String,String> data) {
        agent.onCreate(activity, data);
    }

    /**
     * fragment onCreate
     * 只调用一次
     *
     * @param fragment fragment
     */
    public static void onCreate(Fragment fragment) {
        // Fragment overloads need an attached fragment, because lazy init goes through
        // getActivity().
        agent.onCreate(fragment);
    }

    public static void onCreate(Fragment fragment, Map<String,String> data) {
        agent.onCreate(fragment, data);
    }

    /**
     * activity onDestroy
     * 只调用一次
     *
     * @param activity activity
     */
    public static void onDestroy(Activity activity) {
        agent.onDestroy(activity);
    }

    public static void onDestroy(Activity activity, Map<String,String> data) {
        agent.onDestroy(activity, data);
    }

    /**
     * fragment onDestroy
     *
     * @param fragment
     */
    public static void onDestroy(Fragment fragment) {
        agent.onDestroy(fragment);
    }

    public static void onDestroy(Fragment fragment, Map<String,String> data) {
        agent.onDestroy(fragment, data);
    }

    /**
     * activity onResume
     *  可多次调用
     * @param activity activity
     */
    public static void onResume(Activity activity) {
        agent.onResume(activity);
    }

    public static void onResume(Activity activity, Map<String,String> data) {
        agent.onResume(activity, data);
    }

    /**
     * fragment onResume
     * 可多次调用
     *
     * @param fragment fragment
     */
    public static void onResume(Fragment fragment) {
        agent.onResume(fragment);
    }

    public static void onResume(Fragment fragment, Map<String,String> data) {
        agent.onResume(fragment, data);
    }

    /**
     * activity onPause
     * 可多次调用
     *
     * @param activity
     */
    public static void onPause(Activity activity) {
        // The reported duration runs from the matching onResume of the same activity.
        agent.onPause(activity);
    }

    public static void onPause(Activity activity, Map<String,String> data) {
        agent.onPause(activity, data);
    }

    /**
     * fragment onPause
     * 可多次调用
     *
     * @param fragment fragment
     */
    public static void onPause(Fragment fragment) {
        agent.onPause(fragment);
    }

    public static void onPause(Fragment fragment, Map<String,String> data) {
        agent.onPause(fragment, data);
    }

    /**
     * 页面开始
     * 可结合onEventStart，onEventEnd使用
     *
     * @param pageName 页面名称
     */
    public static void onPageStart(String pageName) {
        // Page calls take no Context and do not initialize the agent, so init or another tracked
        // call must come first.
        agent.onPageStart(pageName);
    }

    /**
     * 页面结束统计
     *
     * @param pageName 页面名称
     */
    public static void onPageEnd(String pageName) {
        // The duration comes from the onPageStart with the same name.
        agent.onPageEnd(pageName);
    }

    /**
     * 事件发生
     *
     * @param eventId 事件id, 字符型常量
     */
    public static void onEvent(Context context, String eventId) {
        // Initializes the agent from context if needed. A null context is logged and the event is
        // dropped.
        agent.onEvent(context, eventId);
    }

    /**
     * 事件发生
     *
     * @param eventId 事件id, 字符型常量
     * @param label tag
     */
    public static void onEvent(Context context, String eventId, String label) {
        agent.onEvent(context, eventId, label);
    }

    /**
     * 事件发生，自定义属性
     *
     * @param eventId 事件id, 字符型常量
     * @param attributes 自定义属性，键值对形式
     */
    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        agent.onEvent(context, eventId, attributes);
    }

    /**
     * 事件发生，自定义属性
     *
     * @param eventId 事件id, 字符型常量
     * @param attributes 自定义属性，键值对形式
     * @param label tag
     */
    public static void onEvent(Context context, String eventId, String label, Map<String, String> attributes) {
        agent.onEvent(context, eventId, label, attributes);
    }

    /**
     * 事件统计开始
     * 可结合onEventEnd统计时长
     *
     * @param context
     * @param eventId 事件id, 字符型常量
     */
    public static void onEventStart(Context context, String eventId) {
        agent.onEventStart(context, eventId);
    }

    /**
     * 事件统计结束
     * 与onEventStart配合使用
     *
     * @param context
     * @param eventId 事件id, 字符型常量
     */
    public static void onEventEnd(Context context, String eventId) {
        // Pairs with onEventStart by eventId. The tagged overloads pair by eventId and tag.
        agent.onEventEnd(context, eventId);
    }

    /**
     * 事件统计开始
     * 可结合onEventEnd统计时长
     *
     * @param context
     * @param eventId 事件id, 字符型常量
     * @param tag
     */
    public static void onEventStart(Context context, String eventId, String tag) {
        agent.onEventStart(context, eventId, tag);
    }

    /**
     * 事件统计结束
     * 与onEventStart配合使用
     *
     * @param context
     * @param eventId 事件id, 字符型常量
     * @param tag
     */
    public static void onEventEnd(Context context, String eventId, String tag) {
        agent.onEventEnd(context, eventId, tag);

    }

    /**
     * 事件统计开始
     * 可结合onKVEventEnd统计时长
     *
     * @param context
     * @param eventId 事件id, 字符型常量
     * @param attributes 自定义属性，键值对形式
     * @param tag
     */
    public static void onKVEventStart(Context context, String eventId, Map<String, String> attributes, String tag) {
        agent.onKVEventStart(context, eventId, attributes, tag);
    }

    /**
     * 事件统计结束
     * 与onKVEventStart配合使用
     *
     * @param context
     * @param eventId 事件id, 字符型常量
     * @param tag
     */
    public static void onKVEventEnd(Context context, String eventId, String tag) {
        // Attributes are recorded only on the start record. This call closes a start that has the
        // same eventId and tag.
        agent.onKVEventEnd(context, eventId, tag);
    }

    /**
     * 异常上报
     */
    public static void reportError(Context context, String error) {
        // The error is stored with the current time, and the agent is initialized from context if
        // needed.
        agent.reportError(context, error);
    }

    /**
     * 异常上报
     */
    public static void reportError(Context context, Throwable throwable) {
        agent.reportError(context, throwable);
    }
}
