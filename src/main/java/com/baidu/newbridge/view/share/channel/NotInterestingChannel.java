/*
 * A share channel of type 15, offered for every resource type, that opens a "not interested"
 * feedback panel. Users who are not logged in are routed through ActionRouter instead of seeing
 * the panel. The panel lists five fixed reasons. Toggling a reason turns the submit area on or off
 * through its selected state, and submitting sends the checked reasons and the agent id through
 * FeedbackRequest. On success it posts a DeleteAgentEvent and dismisses the dialog. Dismissal
 * restores the system bar color and cancels any in-flight request through the stored handle.
 */
package com.baidu.newbridge.view.share.channel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.newbridge.AccountManager;
import com.baidu.newbridge.ActionRouter;
import com.baidu.newbridge.BooleanCallback;
import com.baidu.newbridge.DialogBuilder;
import com.baidu.newbridge.DialogFactory;
import com.baidu.newbridge.EventBusHelper;
import com.baidu.newbridge.RequestHandle;
import com.baidu.newbridge.ResponseCallback;
import com.baidu.newbridge.ShareChannel;
import com.baidu.newbridge.ShareContentData;
import com.baidu.newbridge.ShareData;
import com.baidu.newbridge.ShareListener;
import com.baidu.newbridge.ShareSetting;
import com.baidu.newbridge.StatisticsUtil;
import com.baidu.newbridge.ToastUtil;
import kotlin.Unit;
import com.baidu.newbridge.activity.BaseFragActivity;
import com.baidu.newbridge.modules.main.main.event.DeleteAgentEvent;
import com.baidu.newbridge.view.share.notinteresting.NotInterestingAdapter;
import com.baidu.newbridge.view.share.notinteresting.NotInterestingModel;
import com.baidu.newbridge.view.share.notinteresting.model.FeedbackModel;
import com.baidu.newbridge.view.share.notinteresting.request.FeedbackRequest;
import com.baidu.yuexia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 不感兴趣
 */
public class NotInterestingChannel extends ShareChannel {

    /**
     * Replaced on every onShare call; the submit handler reads the checked reasons from it.
     */
    private NotInterestingAdapter adapter;
    /**
     * Replaced on every onShare call and used to send the feedback.
     */
    FeedbackRequest request = null;
    /**
     * Handle of the latest feedback request, cancelled when the dialog is dismissed.
     */
    private RequestHandle requestBridege;


    @Override
    public int getChannelType() {
        return 15;
    }

    @Override
    public int getBtnImage() {
        return R.drawable.ic_not_interesting;
    }

    @Override
    public void initShare(Context context, ShareSetting setting) {

    }


    @Override
    public boolean checkSupport(Context context, String type) {
        return true;
    }

    @Override
    public String getBtnText() {
        return "不感兴趣";
    }

    @Override
    public void onShare(Context context, String resourceType, ShareData data, ShareListener listener) {
        // When isLogin is false, ActionRouter is started with a null target and an empty result
        // callback. The method then returns without showing the panel or notifying the listener.
        if (!AccountManager.getInstance().isLogin()) {
            ActionRouter.startActivityForResult(context, null, (resultCode, intent) -> {
            });
            return;
        }
        // The codes "1" to "5" match the 1-based positions of the five reasons added below. The
        // show event reports all of them as offered.
        List<String> list = new ArrayList<>();
        list.add("1");
        list.add("2");
        list.add("3");
        list.add("4");
        list.add("5");
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("nointerest_type", list);
        StatisticsUtil.onShowEventWithMap("aitheatre_chat", "nointerest_panel", maps);
        request = new FeedbackRequest(context);
        DialogBuilder builder = new DialogBuilder();
        View view_not_interesting = LayoutInflater.from(context).inflate(R.layout.view_not_interesting, null);
        View cancel_btn = view_not_interesting.findViewById(R.id.cancel_btn);
        RecyclerView rvMain = view_not_interesting.findViewById(R.id.rvMain);
        View publicLayout = view_not_interesting.findViewById(R.id.publicLayout);
        TextView tvSubmit = view_not_interesting.findViewById(R.id.tvSubmit);
        LottieAnimationView progress = view_not_interesting.findViewById(R.id.progress);
        progress.setVisibility(View.GONE);
        rvMain.setLayoutManager(new LinearLayoutManager(view_not_interesting.getContext()));
        List<NotInterestingModel> items = new ArrayList<>();
        items.add(new NotInterestingModel("内容/题材不感兴趣"));
        items.add(new NotInterestingModel("画风不喜欢"));
        items.add(new NotInterestingModel("内容质量差"));
        items.add(new NotInterestingModel("低俗/色情/擦边"));
        items.add(new NotInterestingModel("血腥/暴力/不符合价值观"));
        // The adapter reports the tapped position. If that reason was checked, it is unchecked and
        // the submit area stays enabled only if another reason is still checked. For example, with
        // reasons 1 and 3 checked, unchecking 3 leaves 1 checked, so the area stays selected at
        // alpha 1. An unchecked reason is simply checked, and the submit area is enabled.
        adapter = new NotInterestingAdapter(items, new BooleanCallback<Integer, Unit>() {
            @Override
            public Unit invoke(Integer integer) {
                if (items.get(integer).isChecked()) {
                    items.get(integer).setChecked(false);
                    publicLayout.setSelected(false);
                    tvSubmit.setAlpha(0.4f);
                    for (NotInterestingModel item : items) {
                        if (item.isChecked()) {
                            publicLayout.setSelected(true);
                            tvSubmit.setAlpha(1);

                        }
                    }
                    rvMain.getAdapter().notifyDataSetChanged();
                    return null;
                }

                publicLayout.setSelected(true);
                tvSubmit.setAlpha(1);
                items.get(integer).setChecked(true);
                rvMain.getAdapter().notifyDataSetChanged();
                return null;
            }
        });
        rvMain.setAdapter(adapter);
        // The submit area starts disabled, because its selected flag is what the submit click
        // checks.
        publicLayout.setSelected(false);
        tvSubmit.setAlpha(0.4f);

        builder.setView(view_not_interesting);
        builder.setCancelable(true);
        Dialog dialog = DialogFactory.create(context, builder);
        dialog.show();
        // The system bar turns black while the panel is shown, and onDismiss restores the
        // activity's default color.
        if (context instanceof BaseFragActivity) {
            ((BaseFragActivity) context).setSystemBarColorRes(R.color.black);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface paramAnonymousDialogInterface) {
                if (context instanceof BaseFragActivity) {
                    ((BaseFragActivity) context).setSystemBarColor(((BaseFragActivity) context).getDefaultSystemBarColor());
                }
                // This runs on every dismissal, including the one after a successful submit, so
                // any unfinished request is cancelled.
                if (requestBridege != null) {
                    requestBridege.cancel();
                }
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                dialogDismiss(dialog);
            }
        });
        publicLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                // The click is ignored while nothing is checked or while a request is in flight.
                if (!publicLayout.isSelected()) {
                    return;
                }
                StringBuilder sb = new StringBuilder();
                List<String> list = new ArrayList<>();
                for (NotInterestingModel item : adapter.getDataList()) {
                    if (Boolean.TRUE.equals(item.isChecked())) {
                        // Each name is prepended, so names come out in reverse list order, while
                        // the codes are appended in forward order. For example, checking reasons 1
                        // and 3 gives "reason 3,reason 1," and ["1", "3"].
                        sb.insert(0, item.getName() + ",");
                        String num = adapter.getDataList().indexOf(item) + 1 + "";
                        list.add(num);
                    }
                }
                HashMap<String, Object> maps = new HashMap<>();
                maps.put("nointerest_type", list);
                StatisticsUtil.onEventWithMap("aitheatre_chat", "nointerest_panel_submit", maps);
                String type = removeLastChar(sb.toString());
                // The share content is cast to ShareContentData to read the agent id for the
                // request and the event.
                ShareContentData shareContentData = (ShareContentData) data.getContent();
                DeleteAgentEvent mDeleteAgentEvent = new DeleteAgentEvent();
                // The progress view shows and the submit area is disabled until the request calls
                // back, which blocks repeat submits.
                progress.setVisibility(View.VISIBLE);
                publicLayout.setSelected(false);
                tvSubmit.setAlpha(0.4f);
                requestBridege = request.feedback(2, shareContentData.getAgentId(), type.toString(), "", new ResponseCallback<FeedbackModel>() {
                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                        // On failure the submit area is re-enabled and the checked reasons are
                        // kept, so the user can retry.
                        publicLayout.setSelected(true);
                        tvSubmit.setAlpha(1);
                        progress.setVisibility(View.GONE);
                        ToastUtil.show("网络错误，请稍后重试");
                    }

                    @Override
                    public void onSuccess(FeedbackModel model) {
                        publicLayout.setSelected(true);
                        tvSubmit.setAlpha(1);
                        progress.setVisibility(View.GONE);
                        // The agent id is set on the event only after success. Dismissing the
                        // dialog here also triggers onDismiss.
                        mDeleteAgentEvent.setAgentId(shareContentData.getAgentId());
                        EventBusHelper.getInstance().post(mDeleteAgentEvent);
                        dialog.dismiss();
                        ToastUtil.show("反馈成功，我们将尽量为您减少\n此类推荐~");
                    }
                });
            }
        });
    }

    /**
     * Only the cancel button goes through here, so only that path logs the close event. Back-press
     * and outside-tap dismissals do not log it.
     */
    private static void dialogDismiss(Dialog paramDialog) {
        if (paramDialog != null) {
            StatisticsUtil.onEvent("aitheatre_chat", "nointerest_panel_close");
            paramDialog.dismiss();
        }
    }

    /**
     * Drops the final character if there is one. For example, "a,b," becomes "a,b"; null and empty
     * strings are returned unchanged.
     */
    public static String removeLastChar(String s) {
        if (s != null && s.length() > 0) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }
}
