/*
 * Base fragment for router pages that remembers the activity it is attached to and answers
 * parameter lookups from two sources. getParam looks in the fragment's arguments first and falls
 * back to the host activity's intent extras. The typed getters hasParam, getStringParam and
 * getBooleanParamOr all go through getParam. onResume and onHiddenChanged both feed the one
 * onPageResume hook, so a subclass gets a single visibility callback whether the page appears
 * through the lifecycle or through show and hide.
 */
package com.baidu.barouter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Router page fragment: keeps its host activity and reads its parameters from the arguments, then
 * from the host activity's intent extras (a page started through the router gets them there).
 */
public abstract class BABaseFragment extends Fragment {
    /**
     * Set in onAttach only when the context is an Activity; it stays null before attach and for
     * other contexts, and then getParam skips the intent fallback.
     */
    protected Activity hostActivity;

    public abstract int getLayoutId();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            hostActivity = (Activity) context;
        }
    }

    /**
     * Runs each time the page becomes visible: on resume while shown, and when it is shown again.
     */
    public void onPageResume() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment still gets onResume when its activity resumes, so this check limits
        // the hook to pages that are actually shown.
        if (!isHidden()) {
            onPageResume();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment shown while its host is paused is skipped here; onResume calls the hook
        // later, so it does not run twice.
        if (!hidden && isResumed()) {
            onPageResume();
        }
    }

    /**
     * Arguments win over intent extras: with key "id" in both, the argument's value is returned.
     * containsKey is used rather than a null check, so a key stored with a null value in the
     * arguments returns null without looking at the intent.
     */
    protected Object getParam(String key) {
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(key)) {
            return arguments.get(key);
        }
        if (hostActivity != null) {
            Intent intent = hostActivity.getIntent();
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey(key)) {
                return intent.getExtras().get(key);
            }
        }
        return null;
    }

    /**
     * The context a presenter of this page works with.
     */
    public Context getViewContext() {
        return getContext();
    }

    public boolean hasParam(String key) {
        // A key stored with a null value counts as absent.
        return getParam(key) != null;
    }

    public String getStringParam(String key) {
        Object value = getParam(key);
        // Any non-null value becomes its String.valueOf text, so an Integer 5 gives "5".
        return value == null ? null : String.valueOf(value);
    }

    /**
     * A Boolean is taken as it is and a string is parsed ("true"/"false"); anything else, or no
     * value, gives the default.
     */
    public boolean getBooleanParamOr(String key, boolean defaultValue) {
        Object value = getParam(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // parseBoolean ignores case and turns any other string into false rather than the
            // default: "yes" returns false.
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }
}
