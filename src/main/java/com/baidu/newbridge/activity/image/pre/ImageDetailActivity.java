/*
 * Full-screen activity with black system bars that previews a list of images passed in the intent,
 * with optional download and select buttons. It has no layout of its own; init hands the images
 * and options to ImagePreview and logs a show event. Selecting an image returns its URL to the
 * caller and closes the activity, and downloads are logged with the same tracking params.
 */
package com.baidu.newbridge.activity.image.pre;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.baidu.newbridge.CollectionUtil;
import com.baidu.newbridge.ImageActionHandler;
import com.baidu.newbridge.ImagePreview;
import com.baidu.newbridge.OnImageDownloadListener;
import com.baidu.newbridge.OnImageSelectListener;
import com.baidu.newbridge.StatisticsUtil;
import com.baidu.newbridge.activity.BaseFragActivity;
import com.baidu.newbridge.modules.main.main.home.model.init.ScriptInitModel;
import com.baidu.newbridge.modules.script.detail.activity.ScriptDetailActivity;
import com.baidu.yuexia.R;

import java.util.HashMap;

public class ImageDetailActivity extends BaseFragActivity {
    private ScriptInitModel scriptInitModel;

    @Override
    public void initIntent() {
    }

    @Override
    protected int getStatusBarColorId() {
        return R.color.black;
    }

    @Override
    public int getLayoutId() {
        // No layout ID; what the user sees is the preview that init shows.
        return 0;
    }

    @Override
    protected int getNavigationBarColorId() {
        return R.color.black;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    protected void setupStatusBar() {
    }

    @Override
    public void initListener() {
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    public HashMap<String, Object> getTrackParams() {
        // Built from the trace model read in init; a ScriptDetailActivity on top adds its campaign
        // params, otherwise the scene is marked as home.
        HashMap<String, Object> hashMap = StatisticsUtil.buildScriptParams(this.scriptInitModel);
        Activity topActivity = BaseFragActivity.getTopActivity();
        if (topActivity instanceof ScriptDetailActivity) {
            ((ScriptDetailActivity) topActivity).fillCampaignParams(hashMap);
        } else {
            hashMap.put("visit_scene", "home");
        }
        return hashMap;
    }

    @Override
    protected void init() {
        IntentImages data = getObjectParam("INTENT_FILE_DATA", IntentImages.class);
        // Without at least one image there is nothing to preview, so the activity closes at once.
        if (data == null || CollectionUtil.isEmptyList(data.images)) {
            finish();
            return;
        }
        this.scriptInitModel = getObjectParam("INTENT_FILE_TRACE_DATA", ScriptInitModel.class);
        try {
            // Intent defaults: start at position 0, download button shown, select button hidden,
            // normal height.
            ImagePreview.create().setActivity(this).setImages(data.images).setDefaultPosition(getIntParam("INTENT_DEFAULT_SHOW_POSITION", 0)).setShowDownloadButton(getBooleanParam("INTENT_SHOW_DOWN_BTN", true)).setShowSelectButton(getBooleanParam("INTENT_SHOW_SELECT_BTN", false)).setFullHeight(getBooleanParam("INTENT_FULL_HEIGHT", false)).setShowIndicator(true).setDownloadListener(new OnImageDownloadListener(){

                @Override
                public boolean interceptDownload() {
                    return false;
                }

                @Override
                public void onDownload(@NonNull Activity activity, @NonNull View view, int position) {
                    StatisticsUtil.onClickEvent("aitheatre_chat", "image_download", ImageDetailActivity.this.getTrackParams());
                }
            }).setActionHandler(new ImageActionHandler(this)).setSelectListener(new OnImageSelectListener(){

                @Override
                public void onSelect(@NonNull Activity activity, String url) {
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_IMAGE_URL", url);
                    // -1 is Activity.RESULT_OK; the caller reads the chosen URL from
                    // INTENT_IMAGE_URL.
                    ImageDetailActivity.this.setResult(-1, intent);
                    ImageDetailActivity.this.finish();
                }
            }).show();
            StatisticsUtil.onShowEvent("aitheatre_chat", "check_image", getTrackParams());
        } catch (Exception exception) {
            // A failure while building or showing the preview is only printed; the activity stays
            // open and the show event is skipped.
            exception.printStackTrace();
        }
    }
}
