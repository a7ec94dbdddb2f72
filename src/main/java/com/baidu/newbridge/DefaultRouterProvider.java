/*
 * Maps route names to activity classes for PageRouter. ensureRegistered is the entry point. It
 * returns early once "main" is known, creates a default RouterModule when none is set, and then
 * calls registerPages on the provider that RouterFactory.create returns. registerPages only
 * records name-to-class pairs and reads no extras itself. Several names may point at one class, as
 * "script" and "script/detail" do.
 */
package com.baidu.newbridge;

import com.baidu.newbridge.activity.image.pre.ImageDetailActivity;
import com.baidu.newbridge.activity.login.activity.OtherPhoneLoginActivity;
import com.baidu.newbridge.activity.login.activity.VerifyCodeActivity;
import com.baidu.newbridge.activity.pop.RewriteMsgPopActivity;
import com.baidu.newbridge.activity.web.WebViewActivity;
import com.baidu.newbridge.modules.crop.CropActivity;
import com.baidu.newbridge.modules.main.MainFastActivity;
import com.baidu.newbridge.modules.main.main.contentpreference.activity.ContentPreferenceActivity;
import com.baidu.newbridge.modules.main.main.set.activity.AboutActivity;
import com.baidu.newbridge.modules.main.main.set.activity.MsgSetActivity;
import com.baidu.newbridge.modules.main.main.set.activity.SettingActivity;
import com.baidu.newbridge.modules.relation.activity.UserRelationActivity;
import com.baidu.newbridge.modules.script.backtrace.activity.BackTraceActivity;
import com.baidu.newbridge.modules.script.detail.activity.ScriptDetailActivity;
import com.baidu.newbridge.modules.square.activity.SquareActivity;
import com.baidu.newbridge.modules.square.activity.SquareSearchActivity;
import com.baidu.newbridge.modules.teen.main.activity.TeenModeMainActivity;
import com.baidu.newbridge.modules.teen.pwd.activity.TeenModeSetPwdActivity;
import com.baidu.newbridge.modules.ugc.ai.activity.UgcAiActivity;
import com.baidu.newbridge.modules.ugc.bgm.activity.UgcBGMActivity;
import com.baidu.newbridge.modules.ugc.create.activity.UGCCreateActivity;
import com.baidu.newbridge.modules.ugc.draft.activity.UgcDraftActivity;
import com.baidu.newbridge.modules.ugc.timbre.UGCTimbreActivity;
import com.baidu.newbridge.modules.usercenter.activity.AuthorActivity;
import com.baidu.newbridge.modules.usercenter.activity.BigAvatarActivity;
import com.baidu.newbridge.modules.usercenter.activity.EditUserInfoActivity;
import com.baidu.newbridge.modules.usercenter.activity.EditUserNameActivity;

/**
 * The app's page table. A route name is the module, or "module/page" when the caller sets a page;
 * the parameters each screen reads are noted beside it.
 */
public class DefaultRouterProvider implements RouterProvider {

    /**
     * Registers the table once per process; the router module must be set before the first
     * registration.
     */
    public static synchronized void ensureRegistered() {
        // "main" serves as the marker that the table exists, so any later call, including one that
        // waited on the lock, returns here.
        if (PageRouter.getModel("main") != null) {
            return;
        }
        // A module set earlier is kept; a new one with a BasePage default config is built only
        // when none exists.
        if (PageRouter.getModule() == null) {
            PageRouter.setModule(new RouterModule().setDefaultConfig(new BasePage()));
        }
        // Runs inside the synchronized method, so two threads cannot register the table at the
        // same time.
        RouterFactory.create().registerPages();
    }

    /**
     * Routes match by exact string, so "bigImage" and "userCenter/bigImage" open different
     * screens.
     */
    @Override
    public void registerPages() {
        // tab: the main tab to select ("home", "square", "msg", "mine")
        PageRouter.createModel("main", MainFastActivity.class);

        // The bare module name opens the settings root; its sub-pages use the "set/..." form.
        PageRouter.createModel("set", SettingActivity.class);
        // MODE: SET_PWD, RECONFIRM_PWD (with PWD) or ENTER_PWD
        PageRouter.createModel("set/teenmodePwd", TeenModeSetPwdActivity.class);
        PageRouter.createModel("set/teenmode", TeenModeMainActivity.class);
        PageRouter.createModel("set/notificationSet", MsgSetActivity.class);
        PageRouter.createModel("set/about", AboutActivity.class);
        // userInfoModel (UserInfoModel); returns userInfo as JSON
        PageRouter.createModel("set/prefer", ContentPreferenceActivity.class);

        // agentId, appStart, from, campaign_id, noSug, backMain
        PageRouter.createModel("script", ScriptDetailActivity.class);
        // Same activity as "script", so both names open the script detail screen and read the same
        // extras.
        PageRouter.createModel("script/detail", ScriptDetailActivity.class);
        // agentId, preview
        PageRouter.createModel("script/backtrace", BackTraceActivity.class);
        // content, msgId, threadId, roleId, chapterId, agentId, traceMap
        PageRouter.createModel("script/rewrite", RewriteMsgPopActivity.class);

        // agentId (a draft or work to edit)
        PageRouter.createModel("ugc", UGCCreateActivity.class);
        // The draft list takes no listed extras.
        PageRouter.createModel("ugc/draft", UgcDraftActivity.class);
        // intentData (VoiceModel), content
        PageRouter.createModel("ugc/characterTimbre", UGCTimbreActivity.class);
        PageRouter.createModel("ugc/bgm", UgcBGMActivity.class);
        // INTENT_NAME, INTENT_CHARACTER, INTENT_PROLOGUE, INTENT_ABSTRACT, INTENT_INIT_MODEL
        PageRouter.createModel("ugc/aiImage", UgcAiActivity.class);

        // INTENT_CHECK_EDIT
        PageRouter.createModel("userCenter", EditUserInfoActivity.class);
        // yid, yname, yicon, agentId
        PageRouter.createModel("userCenter/other", AuthorActivity.class);
        // userInfo (UserInfoModel); returns userInfo as JSON
        PageRouter.createModel("userCenter/editUserName", EditUserNameActivity.class);
        // image, mine, author
        PageRouter.createModel("userCenter/bigImage", BigAvatarActivity.class);
        // tab ("fans" for the fans, else the follows)
        PageRouter.createModel("userCenter/relationList", UserRelationActivity.class);

        // INTENT_FILE_DATA (IntentImages), INTENT_FILE_TRACE_DATA, INTENT_SHOW_DOWN_BTN,
        // INTENT_SHOW_SELECT_BTN, INTENT_DEFAULT_SHOW_POSITION, INTENT_FULL_HEIGHT
        PageRouter.createModel("bigImage", ImageDetailActivity.class);

        // tab
        PageRouter.createModel("square", SquareActivity.class);
        // presetWord, word
        PageRouter.createModel("square/search", SquareSearchActivity.class);

        // INTENT_URL, INTENT_AVATAR, INTENT_ROTATE, INTENT_NO_RISK, INTENT_CHECK
        PageRouter.createModel("crop", CropActivity.class);

        // scriptId, from
        PageRouter.createModel("login", OtherPhoneLoginActivity.class);
        // phone
        PageRouter.createModel("login/verifyCode", VerifyCodeActivity.class);

        // INTENT_URL, INTENT_TITLE and the other INTENT_* options of WebViewFragment
        PageRouter.createModel("web", WebViewActivity.class);
    }
}
