/*
 * Callback that receives a finished page's result code and returned Intent.
 */
package com.baidu.newbridge;

import android.content.Intent;

/**
 * Receives the result of a page started for a result through the router.
 */
public interface ActivityResultListener {

    void onResult(int resultCode, Intent data);
}
