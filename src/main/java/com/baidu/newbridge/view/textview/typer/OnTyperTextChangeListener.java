/*
 * Empty defaults for onStart and onFinish, so subclasses override only the callbacks they need.
 */
package com.baidu.newbridge.view.textview.typer;

import com.baidu.newbridge.OnTextPrintListener;

public abstract class OnTyperTextChangeListener implements OnTextPrintListener {

    public void onStart() {

    }

    public void onFinish() {

    }

}
