/*
 * Records every live BaseActivity in a static list, in creation order.
 */
package com.baidu.newbridge;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's Activities: keeps the stack of open pages, oldest first.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * An activity stays listed until its onDestroy. A recreated activity is added again at the
     * end, so the order follows creation, not which page is on top.
     */
    protected static final List<Activity> ACTIVITY_STACK = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ACTIVITY_STACK.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ACTIVITY_STACK.remove(this);
    }
}
