/*
 * Sends one not-interested feedback to the backend: feedback copies its four arguments into a
 * FeedbackParam and hands it to the inherited executeRequest, whose returned handle and callback
 * carry the outcome as a FeedbackModel.
 */
package com.baidu.newbridge.view.share.notinteresting.request;

import android.content.Context;

import com.baidu.crm.okhttp.ProtocolRegistry;
import com.baidu.newbridge.RequestHandle;
import com.baidu.newbridge.ResponseCallback;
import com.baidu.newbridge.utils.net.BaseNetRequest;
import com.baidu.newbridge.view.share.notinteresting.model.FeedbackModel;
import com.baidu.newbridge.view.share.notinteresting.request.param.FeedbackParam;

/**
 * 内容反馈（不感兴趣）
 */
public class FeedbackRequest extends BaseNetRequest {

    static {
        // Runs once when the class loads, before any instance exists, binding FeedbackParam to the
        // feedback path with FeedbackModel as its reply type.
        ProtocolRegistry.addProtocol("反馈", FeedbackParam.class,
                BaseNetRequest.createUrlModel("/capi/v1/client/feedback"), FeedbackModel.class);
    }

    public FeedbackRequest(Context context) {
        super(context);
    }

    public RequestHandle feedback(int type, String agentId, String reason, String content,
                                  ResponseCallback<FeedbackModel> callback) {
        FeedbackParam param = new FeedbackParam();
        param.setType(type);
        param.setAgentId(agentId);
        param.setReason(reason);
        param.setContent(content);
        return executeRequest(param, false, callback);
    }
}
