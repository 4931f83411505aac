/*
 * Tracks app lifecycle, page and custom events for the TellaNix facade: each call opens or closes
 * a span in DurationManager and writes a record through RecordSaver, and end calls pass the
 * measured duration along. Both helpers are fetched once in init, and most entry points initialize
 * lazily from the context they receive. onPageStart and onPageEnd do not, so initialization must
 * come first. Spans pair by key: onResume with onPause under "onResume", onCreate with onDestroy
 * under "onCreate", and event starts and ends by id and tag.
 */
package com.tellanix;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.tellanix.util.GLog;
import com.tellanix.util.ToastUtil;

import java.util.Date;
import java.util.Map;

/**
 * Backs the static TellaNix facade. Each call saves a numeric record type with a timestamp: 13
 * onCreate, 12 onDestroy, 5 onResume, 6 onPause, 7 and 8 page start and end, 11 event, 9 and 10
 * timed event start and end.
 */
class RealAgent implements CrashListener{


    /**
     * Set once init has run, so the helpers are fetched and the app, misc and device info saved
     * only once.
     */
    private boolean isInitialized;

    private Context ctx;
    private RecordSaver recordSaver;
    private DurationManager durationManager;
    /**
     * Static, so it applies to every RealAgent; it only decides whether toasts appear, never
     * whether records are saved.
     */
    private static boolean showReport = false;

    static void setShowReport(boolean isShow)
    {
        showReport = isShow;
    }

    /**
     * Later calls are ignored even with a different context; the application context is kept, not
     * the one passed in.
     */
    public void init(Context context) {
        if (isInitialized) {
            return;
        }
        ctx = context.getApplicationContext();
        recordSaver = RecordSaver.getInstance(ctx);
        durationManager = DurationManager.getInstance();
        isInitialized = true;
        // Each info record takes its own timestamp, so the three may differ by a few milliseconds.
        recordSaver.saveAppInfo(new Date().getTime());
        recordSaver.saveMiscInfo(new Date().getTime());
        recordSaver.saveDeviceInfo(new Date().getTime());
    }

    Context getCtx() {
        return ctx;
    }

    /**
     * Checks showReport itself, so a toast never appears while reporting display is off.
     */
    private void showToast(String message)
    {
        if(!showReport)
            return;
        ToastUtil.show(ctx, message);
    }

    /**
     * Formats entries in the map's iteration order with no quoting: a=1 and b=2 give "{a:1,b:2}",
     * an empty map gives "{}", null gives "".
     */
    private String toMapString(Map<String,String> data)
    {
        if(data == null)
            return "";
        String separator = "";
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        for( Map.Entry<String, String>entry: data.entrySet()) {
            String k = entry.getKey();
            String v = entry.getValue();
            sb.append(separator);
            sb.append(k);
            sb.append(":");
            sb.append(v);
            separator = ",";
        }
        sb.append("}");
        return sb.toString();
    }

    void onCreate(Activity activity) {
        onCreate(activity, null);
    }

    void onCreate(Activity activity, Map<String,String> data) {
        // A null activity is logged and skipped, so no span is opened and no record saved.
        if (activity == null) {
            GLog.e("TellaNix", "unexpected null activity in onCreate"); // activity should not be null here
            return;
        }
        // Lazy init from the component, so lifecycle tracking also works if TellaNix.init was never
        // called.
        if (!isInitialized) {
            init(activity.getApplicationContext());
        }
        // Opens the "onCreate" span that onDestroy closes for the same activity.
        durationManager.startContext(activity, "onCreate");
        recordSaver.save(13, "onCreate", new Date().getTime(), null, data);
    }

    void onCreate(Fragment fragment) {
        onCreate(fragment, null);
    }

    void onCreate(Fragment fragment, Map<String,String> data) {
        if (fragment == null) {
            GLog.e("TellaNix", "unexpected null fragment in onCreate"); // fragment should not be null here
            return;
        }
        if (!isInitialized) {
            // Lazy init reads the host activity, so if the agent is not yet initialized the
            // fragment must already be attached.
            init(fragment.getActivity().getApplicationContext());
        }
        durationManager.startContext(fragment, "onCreate");
        recordSaver.save(13, "onCreate", new Date().getTime(), null, data);
    }

    void onDestroy(Activity activity) {
        onDestroy(activity, null);
    }

    void onDestroy(Activity activity, Map<String,String> data) {
        if (activity == null) {
            GLog.e("TellaNix", "unexpected null activity in onDestroy"); // activity should not be null here
            return;
        }
        if (!isInitialized) {
            init(activity.getApplicationContext());
        }
        // Closes the "onCreate" span; unlike onPause, the returned duration is not passed to the
        // onDestroy record.
        durationManager.endContext(activity, "onCreate");
        recordSaver.save(12, "onDestroy", new Date().getTime(), null, data);
    }

    void onDestroy(Fragment fragment) {
        onDestroy(fragment, null);
    }

    void onDestroy(Fragment fragment, Map<String,String> data) {
        if (fragment == null) {
            GLog.e("TellaNix", "unexpected null fragment in onDestroy"); // fragment should not be null here
            return;
        }
        if (!isInitialized) {
            init(fragment.getActivity().getApplicationContext());
        }
        // Same as for activities: the span is closed but its duration is not stored.
        durationManager.endContext(fragment, "onCreate");
        recordSaver.save(12, "onDestroy", new Date().getTime(), null, data);
    }

    void onResume(Activity activity){
        onResume(activity, null);
    }

    void onResume(Activity activity, Map<String,String> data) {
        if (activity == null) {
            GLog.e("TellaNix", "unexpected null activity in onResume"); // activity should not be null here
            return;
        }
        if (!isInitialized) {
            init(activity.getApplicationContext());
        }
        // Opens the "onResume" span that onPause closes and measures.
        durationManager.startContext(activity, "onResume");
        recordSaver.save(5, "onResume", new Date().getTime(), null, data);
    }

    void onResume(Fragment fragment) {
        onResume(fragment, null);
    }

    void onResume(Fragment fragment, Map<String,String> data) {
        if (fragment == null) {
            GLog.e("TellaNix", "unexpected null fragment in onResume"); // fragment should not be null here
            return;
        }
        if (!isInitialized) {
            init(fragment.getActivity().getApplicationContext());
        }
        durationManager.startContext(fragment, "onResume");
        recordSaver.save(5, "onResume", new Date().getTime(), null, data);
    }

    void onPause(Activity activity){
        onPause(activity, null);
    }

    void onPause(Activity activity, Map<String,String> data) {
        if (activity == null) {
            GLog.e("TellaNix", "unexpected null activity in onPause"); // activity should not be null here
            return;
        }
        if (!isInitialized) {
            init(activity.getApplicationContext());
        }
        // The elapsed time of this activity's "onResume" span is stored with the onPause record.
        long duration = durationManager.endContext(activity, "onResume");
        recordSaver.save(6, "onPause", new Date().getTime(), null, duration, data);
    }

    void onPause(Fragment fragment) {
        onPause(fragment, null);
    }

    void onPause(Fragment fragment, Map<String,String> data) {
        if (fragment == null) {
            GLog.e("TellaNix", "unexpected null fragment in onPause"); // fragment should not be null here
            return;
        }
        if (!isInitialized) {
            init(fragment.getActivity().getApplicationContext());
        }
        // The fragment's "onResume" span gives the duration stored with this record.
        long duration = durationManager.endContext(fragment, "onResume");
        recordSaver.save(6, "onPause", new Date().getTime(), null, duration, data);

    }

    /**
     * Takes no context and does not initialize, so init or another tracking call must have run
     * before this.
     */
    void onPageStart(String pageName) {
        if(showReport)
        {
            showToast("pageStart:"+pageName);
        }
        // Pages are keyed by name alone, so onPageEnd must pass the same string to close this
        // span.
        durationManager.startPage(pageName);
        recordSaver.save(7, pageName, new Date().getTime(), null);
    }

    void onPageEnd(String pageName) {
        if(showReport)
        {
            showToast("pageEnd:"+pageName);
        }
        // The span opened by onPageStart for this name gives the duration saved with the end
        // record.
        long duration = durationManager.endPage(pageName);
        recordSaver.save(8, pageName, new Date().getTime(), null, duration);
    }

    /**
     * Saves an event record with no label or attributes and opens no span.
     */
    void onEvent(Context context, String eventId) {
        if (context == null) {
            GLog.e("TellaNix", "unexpected null context in onEvent"); // context should not be null here
            return;
        }
        if (!isInitialized) {
            init(context);
        }
        if(showReport)
        {
            showToast("event:"+eventId);
        }
        recordSaver.save(11, eventId, new Date().getTime(), null);
    }

    void onEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label, null);
    }

    void onEvent(Context context, String eventId, Map<String, String> attributes) {
        onEvent(context, eventId, null, attributes);
    }

    /**
     * Label or attributes may be null, as the shorter overloads pass; in the toast a null label
     * shows as "null" and null attributes as an empty string.
     */
    void onEvent(Context context, String eventId, String label, Map<String, String> attributes) {
        if (context == null) {
            GLog.e("TellaNix", "unexpected null context in onEvent"); // context should not be null here
            return;
        }
        if (!isInitialized) {
            init(context);
        }
        if(showReport)
        {
            showToast("event:"+eventId+"; tag:"+label+"; data:"+toMapString(attributes));
        }
        recordSaver.save(11, eventId, new Date().getTime(), label, attributes);
    }

    void onEventStart(Context context, String eventId) {
        if (context == null) {
            GLog.e("TellaNix", "unexpected null context in onEventBegin"); // context should not be null here
            return;
        }
        if (!isInitialized) {
            init(context);
        }
        if(showReport)
        {
            showToast("startEvent:"+eventId);
        }
        // Untagged span; onEventEnd with the same id and no tag closes it.
        durationManager.startEvent(eventId);
        recordSaver.save(9, eventId, new Date().getTime(), null);
    }

    void onEventEnd(Context context, String eventId) {
        if (context == null) {
            GLog.e("TellaNix", "unexpected null context in onEventEnd"); // context should not be null here
            return;
        }
        if (!isInitialized) {
            init(context);
        }
        if(showReport)
        {
            showToast("endEvent:"+eventId);
        }
        // The elapsed time of the untagged span for this id is saved with the end record.
        long duration = durationManager.endEvent(eventId);
        recordSaver.save(10, eventId, new Date().getTime(), null, duration);
    }

    void onEventStart(Context context, String eventId, String tag) {
        if (context == null) {
            GLog.e("TellaNix", "unexpected null context in onEventBegin"); // context should not be null here
            return;
        }
        if (!isInitialized) {
            init(context);
        }
        if(showReport)
        {
            showToast("startEvent:"+eventId+"; tag:"+tag);
        }
        // The span is keyed by id and tag, so the matching end call must pass both unchanged.
        durationManager.startEvent(eventId, tag);
        recordSaver.save(9, eventId, new Date().getTime(), tag);
    }

    void onEventEnd(Context context, String eventId, String tag) {
        if (context == null) {
            GLog.e("TellaNix", "unexpected null context in onEventEnd"); // context should not be null here
            return;
        }
        if (!isInitialized) {
            init(context);
        }
        if(showReport)
        {
            showToast("endEvent:"+eventId+"; tag:"+tag);
        }
        // Closes the span for this id and tag and stores its duration.
        long duration = durationManager.endEvent(eventId, tag);
        recordSaver.save(10, eventId, new Date().getTime(), tag, duration);
    }

    void onKVEventStart(Context context, String eventId, Map<String, String> attributes, String tag) {
        if (context == null) {
            GLog.e("TellaNix", "unexpected null context in onKVEventBegin"); // context should not be null here
            return;
        }
        if (!isInitialized) {
            init(context);
        }
        if(showReport)
        {
            showToast("startEvent:"+eventId+"; tag:"+tag+"; data:"+toMapString(attributes));
        }
        // Opens the same id-and-tag span as the tagged onEventStart; the attributes go only into
        // this start record.
        durationManager.startEvent(eventId, tag);
        recordSaver.save(9, eventId, new Date().getTime(), tag, attributes);
    }

    void onKVEventEnd(Context context, String eventId, String tag) {
        if (context == null) {
            GLog.e("TellaNix", "unexpected null context in onKVEventEnd"); // context should not be null here
            return;
        }
        if (!isInitialized) {
            init(context);
        }
        if(showReport)
        {
            showToast("endEvent:"+eventId+"; tag:"+tag);
        }
        // Does the same as the tagged onEventEnd, so the end record holds only tag and duration.
        long duration = durationManager.endEvent(eventId, tag);
        recordSaver.save(10, eventId, new Date().getTime(), tag, duration);
    }

    /**
     * There is no null check, so context must be non-null whenever the agent is not yet
     * initialized.
     */
    void reportError(Context context, String error) {
        if (!isInitialized) {
            init(context);
        }
        // The error text is saved with the current time and no span is involved.
        recordSaver.saveError(error, new Date().getTime());
    }

    /**
     * Same precondition on context as the string overload; the Throwable itself goes to
     * RecordSaver.
     */
    void reportError(Context context, Throwable throwable) {
        if (!isInitialized) {
            init(context);
        }
        recordSaver.saveError(throwable, new Date().getTime());
    }

    @Override
    public void onAppCrash(Throwable ex) {

    }
}
