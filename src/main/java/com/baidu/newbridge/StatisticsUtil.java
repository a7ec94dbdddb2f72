/*
 * Turns every tracking call in the app into one JSON event and hands it to StatisticsManager. The
 * many public methods differ only in the event type they pass and in whether they carry an element
 * value, params, a realtime flag or a Flow; all of them end in the private upload. A caller can
 * keep a duration statistic open across calls, report under it with trackEvent(Flow, ...) and
 * close it with endFlow. The buildMap family only prepares param maps from story, chapter or
 * script models to be passed back in as params.
 */
package com.baidu.newbridge;

import android.util.Log;

import com.baidu.newbridge.modules.main.main.home.model.chat.HintChapterModel;
import com.baidu.newbridge.modules.main.main.home.model.chat.HintStoryModel;
import com.baidu.newbridge.modules.main.main.home.model.init.ScriptInitModel;
import com.baidu.ubc.Flow;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 打点统计。每条事件整理成 JSON：type（click 点击 / show 展现 / page 页面 / page_end 页面离开 /
 * event 自定义 / flow 时长）、page 页面、value 元素、ext 参数，realtime 表示需要实时上报，
 * 再交给 StatisticsManager 上报。
 * 各页面沿用的方法名不同，按类型归到同一种事件。
 */
public final class StatisticsUtil {
    /**
     * Log tag for the debug line of each sent event and for the warning when an event cannot be
     * built.
     */
    private static final String TAG = "StatisticsUtil";

    /**
     * Values written to the event's type key; TYPE_FLOW is used only by endFlow and
     * trackEvent(Flow, ...), which also attach the flow's id and duration.
     */
    private static final String TYPE_CLICK = "click";
    private static final String TYPE_SHOW = "show";
    private static final String TYPE_PAGE = "page";
    private static final String TYPE_PAGE_END = "page_end";
    private static final String TYPE_EVENT = "event";
    private static final String TYPE_FLOW = "flow";

    private StatisticsUtil() {
    }

    /**
     * clickEvent through trackClickWithParams are name variants of one call: a click with page,
     * element value and params, not realtime and without a flow.
     */
    public static void clickEvent(String page, String value, Map<String, ?> params) {
        upload(TYPE_CLICK, page, value, params, false, null);
    }

    public static void onClickEvent(String page, String value, Map<String, ?> params) {
        upload(TYPE_CLICK, page, value, params, false, null);
    }

    public static void onClickWithParams(String page, String value, Map<String, ?> params) {
        upload(TYPE_CLICK, page, value, params, false, null);
    }

    public static void onEventClick(String page, String value, Map<String, ?> params) {
        upload(TYPE_CLICK, page, value, params, false, null);
    }

    public static void recordClick(String page, String value, Map<String, ?> params) {
        upload(TYPE_CLICK, page, value, params, false, null);
    }

    public static void traceClick(String page, String value, Map<String, ?> params) {
        upload(TYPE_CLICK, page, value, params, false, null);
    }

    public static void trackClick(String page, String value, Map<String, ?> params) {
        upload(TYPE_CLICK, page, value, params, false, null);
    }

    public static void trackClickWithParams(String page, String value, Map<String, ?> params) {
        upload(TYPE_CLICK, page, value, params, false, null);
    }

    /**
     * showEvent through trackShowWithParams do the same for exposures: type show, not realtime.
     */
    public static void showEvent(String page, String value, Map<String, ?> params) {
        upload(TYPE_SHOW, page, value, params, false, null);
    }

    public static void onShowEvent(String page, String value, Map<String, ?> params) {
        upload(TYPE_SHOW, page, value, params, false, null);
    }

    public static void onShowEventWithMap(String page, String value, Map<String, ?> params) {
        upload(TYPE_SHOW, page, value, params, false, null);
    }

    public static void onEventShow(String page, String value, Map<String, ?> params) {
        upload(TYPE_SHOW, page, value, params, false, null);
    }

    public static void onExposure(String page, String value, Map<String, ?> params) {
        upload(TYPE_SHOW, page, value, params, false, null);
    }

    public static void recordShow(String page, String value, Map<String, ?> params) {
        upload(TYPE_SHOW, page, value, params, false, null);
    }

    public static void traceShow(String page, String value, Map<String, ?> params) {
        upload(TYPE_SHOW, page, value, params, false, null);
    }

    public static void trackExposure(String page, String value, Map<String, ?> params) {
        upload(TYPE_SHOW, page, value, params, false, null);
    }

    public static void trackShow(String page, String value, Map<String, ?> params) {
        upload(TYPE_SHOW, page, value, params, false, null);
    }

    public static void trackShowWithParams(String page, String value, Map<String, ?> params) {
        upload(TYPE_SHOW, page, value, params, false, null);
    }

    /**
     * customEvent through trackEventWithParams send the custom event type with page, value and
     * params, not realtime.
     */
    public static void customEvent(String page, String value, Map<String, ?> params) {
        upload(TYPE_EVENT, page, value, params, false, null);
    }

    public static void onEvent(String page, String value, Map<String, ?> params) {
        upload(TYPE_EVENT, page, value, params, false, null);
    }

    public static void onEventWithMap(String page, String value, Map<String, ?> params) {
        upload(TYPE_EVENT, page, value, params, false, null);
    }

    public static void onEventWithParams(String page, String value, Map<String, ?> params) {
        upload(TYPE_EVENT, page, value, params, false, null);
    }

    public static void reportEvent(String page, String value, Map<String, ?> params) {
        upload(TYPE_EVENT, page, value, params, false, null);
    }

    public static void sendEvent(String page, String value, Map<String, ?> params) {
        upload(TYPE_EVENT, page, value, params, false, null);
    }

    public static void track(String page, String value, Map<String, ?> params) {
        upload(TYPE_EVENT, page, value, params, false, null);
    }

    public static void trackEvent(String page, String value, Map<String, ?> params) {
        upload(TYPE_EVENT, page, value, params, false, null);
    }

    public static void trackEventWithParams(String page, String value, Map<String, ?> params) {
        upload(TYPE_EVENT, page, value, params, false, null);
    }

    /**
     * A page event that, unlike onPageShow, also carries an element value.
     */
    public static void trackPageViewWithParams(String page, String value, Map<String, ?> params) {
        upload(TYPE_PAGE, page, value, params, false, null);
    }

    /**
     * The three-argument onClick and onShow overload the realtime versions below; these always
     * send realtime as false.
     */
    public static void onClick(String page, String value, Map<String, ?> params) {
        upload(TYPE_CLICK, page, value, params, false, null);
    }

    public static void onShow(String page, String value, Map<String, ?> params) {
        upload(TYPE_SHOW, page, value, params, false, null);
    }

    /**
     * With realtime true, "realtime":1 is added to the event; false leaves the key out rather than
     * sending 0.
     */
    public static void onClick(String page, String value, Map<String, ?> params, boolean realtime) {
        upload(TYPE_CLICK, page, value, params, realtime, null);
    }

    public static void traceClickWithFlag(String page, String value, Map<String, ?> params, boolean realtime) {
        upload(TYPE_CLICK, page, value, params, realtime, null);
    }

    public static void onShow(String page, String value, Map<String, ?> params, boolean realtime) {
        upload(TYPE_SHOW, page, value, params, realtime, null);
    }

    public static void trackShow(String page, String value, Map<String, ?> params, boolean realtime) {
        upload(TYPE_SHOW, page, value, params, realtime, null);
    }

    public static void traceShowWithFlag(String page, String value, Map<String, ?> params, boolean realtime) {
        upload(TYPE_SHOW, page, value, params, realtime, null);
    }

    public static void trackEvent(String page, String value, Map<String, ?> params, boolean realtime) {
        upload(TYPE_EVENT, page, value, params, realtime, null);
    }

    public static void trackEventWithFlag(String page, String value, Map<String, ?> params, boolean realtime) {
        upload(TYPE_EVENT, page, value, params, realtime, null);
    }

    /**
     * recordStart and recordEnd both send a plain event type with the realtime flag; neither
     * creates nor ends a Flow, so no duration is reported through them.
     */
    public static void recordStart(String page, String value, Map<String, ?> params, boolean realtime) {
        upload(TYPE_EVENT, page, value, params, realtime, null);
    }

    public static void recordEnd(String page, String value, Map<String, ?> params, boolean realtime) {
        upload(TYPE_EVENT, page, value, params, realtime, null);
    }

    public static void trackPageEvent(String page, String value, Map<String, ?> params, boolean realtime) {
        upload(TYPE_PAGE, page, value, params, realtime, null);
    }

    /**
     * The two-argument forms pass null params, which still yields an empty ext object in the sent
     * event.
     */
    public static void onClick(String page, String value) {
        upload(TYPE_CLICK, page, value, null, false, null);
    }

    public static void trackClick(String page, String value) {
        upload(TYPE_CLICK, page, value, null, false, null);
    }

    public static void trackShow(String page, String value) {
        upload(TYPE_SHOW, page, value, null, false, null);
    }

    public static void onEvent(String page, String value) {
        upload(TYPE_EVENT, page, value, null, false, null);
    }

    public static void trackEvent(String page, String value) {
        upload(TYPE_EVENT, page, value, null, false, null);
    }

    public static void trackPageView(String page, String value) {
        upload(TYPE_PAGE, page, value, null, false, null);
    }

    /**
     * 页面展现，params 可为 null
     */
    public static void onPageShow(String page, Map<String, ?> params) {
        // Page events without a value leave the value key out entirely; with null params the ext
        // object is empty.
        upload(TYPE_PAGE, page, null, params, false, null);
    }

    public static void onPageShow(String page) {
        upload(TYPE_PAGE, page, null, null, false, null);
    }

    /**
     * trackPage and trackPageParams send exactly what onPageShow(page, params) sends;
     * BaseFragment.trackPage reaches here with a HashMap copy of its params.
     */
    public static void trackPage(String page, Map<String, ?> params) {
        upload(TYPE_PAGE, page, null, params, false, null);
    }

    public static void trackPageParams(String page, Map<String, ?> params) {
        upload(TYPE_PAGE, page, null, params, false, null);
    }

    /**
     * 页面离开或隐藏，params 可为 null
     */
    public static void trackPageEnd(String page, Map<String, ?> params) {
        // The only sender of page_end; BaseFragment.trackPageEnd and trackPageHide both end here.
        upload(TYPE_PAGE_END, page, null, params, false, null);
    }

    /**
     * pageStart and startPageTrack equal onPageShow(page): a page event with no value and an empty
     * ext.
     */
    public static void pageStart(String page) {
        upload(TYPE_PAGE, page, null, null, false, null);
    }

    public static void startPageTrack(String page) {
        upload(TYPE_PAGE, page, null, null, false, null);
    }

    /**
     * 页面级自定义事件（只有页面和参数）
     */
    public static void trackEvent(String page, Map<String, ?> params) {
        // A call written as trackEvent(page, null) does not compile, because the literal null
        // matches both this overload and trackEvent(String, String); cast the null to pick one.
        upload(TYPE_EVENT, page, null, params, false, null);
    }

    /**
     * 开始一段时长统计，ubcId 为统计项编号
     */
    public static Flow createFlow(String ubcId) {
        // Each call returns a new Flow for the given ubcId. Nothing here keeps a reference, so the
        // caller must hold it and later pass it to endFlow, or to trackEvent(Flow, ...) for events
        // in between.
        return new Flow(ubcId);
    }

    public static Flow beginFlow(String ubcId) {
        return createFlow(ubcId);
    }

    /**
     * 结束时长统计并上报；flow 为 null（未开始）时不上报
     */
    public static void endFlow(Flow flow, String page, String value, Map<String, ?> params) {
        // A null flow means the caller never began one, so the event is dropped rather than sent
        // without flow data.
        if (flow == null) {
            return;
        }
        // end() runs before upload, so the flow_duration read there is taken after the flow has
        // ended.
        flow.end();
        upload(TYPE_FLOW, page, value, params, false, flow);
    }

    /**
     * 在进行中的时长统计下上报一次事件，flow 保持进行；flow 为 null 时不上报
     */
    public static void trackEvent(Flow flow, String page, String value, Map<String, ?> params) {
        if (flow == null) {
            return;
        }
        // Unlike endFlow, end() is not called, so the flow stays open and can be reported or ended
        // later; the duration sent is whatever the Flow reports at this moment.
        upload(TYPE_FLOW, page, value, params, false, flow);
    }

    /**
     * 剧本打点的公共参数，rank 为推荐位次
     */
    public static HashMap<String, Object> buildMap(String agentId, HintStoryModel story, HintChapterModel chapter,
                                                   String rank) {
        // Wrapping in a new HashMap copies the entries, so the caller can add keys without
        // changing the map StatisticsParams returned.
        return new HashMap<String, Object>(StatisticsParams.build(agentId, story, chapter, rank));
    }

    public static HashMap<String, Object> buildScriptParams(ScriptInitModel model) {
        return new HashMap<String, Object>(StatisticsParams.fromScript(model));
    }

    /**
     * buildTraceMap, createTraceMap and getScriptParams are aliases of buildScriptParams; each
     * call returns its own fresh copy.
     */
    public static HashMap<String, Object> buildTraceMap(ScriptInitModel model) {
        return buildScriptParams(model);
    }

    public static HashMap<String, Object> createTraceMap(ScriptInitModel model) {
        return buildScriptParams(model);
    }

    public static HashMap<String, Object> getScriptParams(ScriptInitModel model) {
        return buildScriptParams(model);
    }

    /**
     * Builds and sends one event. For example, onClick("home", "btn", {"id": 1}, true) produces
     * type click, page home, value btn, the current time, realtime 1 and ext {"id":1}. With value,
     * params and realtime all absent, only type, page, time and an empty ext remain.
     */
    private static void upload(String type, String page, String value, Map<String, ?> params, boolean realtime,
                               Flow flow) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", type);
            // A null page is sent as an empty string, so the page key is always present.
            event.put("page", page == null ? "" : page);
            if (value != null) {
                event.put("value", value);
            }
            // Epoch milliseconds, taken here when the event is built, not when a flow began.
            event.put("time", System.currentTimeMillis());
            if (realtime) {
                event.put("realtime", 1);
            }
            if (flow != null) {
                event.put("flow_id", flow.getId());
                event.put("flow_duration", flow.getDuration());
            }
            // ext is always attached, even when empty, so every event has the same shape.
            JSONObject ext = new JSONObject();
            if (params != null) {
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    // JSONObject.put throws on a null name, so null keys are skipped here instead
                    // of failing the whole event.
                    if (entry.getKey() != null) {
                        // Null values become JSON null instead of being dropped; JSONObject.wrap
                        // turns maps, collections and arrays into nested JSON.
                        ext.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : JSONObject.wrap(entry.getValue()));
                    }
                }
            }
            event.put("ext", ext);
        } catch (JSONException e) {
            // Any JSONException, such as a NaN or infinite number in params, drops the whole
            // event: it is logged as a warning and nothing is uploaded.
            Log.w(TAG, "bad statistic event " + page + "/" + value, e);
            return;
        }
        // Every event that was built is logged in full at debug level before it is handed on.
        Log.d(TAG, event.toString());
        // Delivery is left to the StatisticsManager singleton; this method neither waits for nor
        // checks its result.
        StatisticsManager.getInstance().uploadStatisticData(event);
    }
}
