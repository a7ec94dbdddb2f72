package com.baidu.newbridge.view.textview.typer;

/**
 * Callbacks default to no-ops, so subclasses override only what they need.
 */
public abstract class OnTyperTextChangeListener {

    public void onStart() {

    }

    public void onFinish() {

    }

}
