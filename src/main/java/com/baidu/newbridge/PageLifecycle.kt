/*
 * Base Fragment for pager pages. onCreateView inflates getLayoutId() without attaching it, leaving
 * the fragment manager to add it. onViewCreated stores the root view and host activity before
 * calling the init hooks, so both can be used inside them. findViewById and findView look up ids
 * in that root and give null before the view exists.
 */
package com.baidu.newbridge

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.baidu.newbridge.activity.BaseFragActivity

/**
 * A pager page: inflates getLayoutId(), then initView runs with the host activity, then initList
 * and onInitData; onPageResume follows each resume.
 */
abstract class PageLifecycle : Fragment() {
    /**
     * Set only in onViewCreated; reading it, or pageContext, earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mActivity: BaseFragActivity
    private var rootView: View? = null

    abstract fun getLayoutId(): Int

    abstract fun initView(activity: BaseFragActivity)

    open fun initList() {
    }

    open fun onInitData() {
    }

    open fun onPageResume() {
    }

    val pageContext: Context
        get() = mActivity

    fun findViewById(id: Int): View? {
        return rootView?.findViewById(id)
    }

    fun findView(id: Int): View? = findViewById(id)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        // The host must be a BaseFragActivity; any other activity makes this cast throw
        // ClassCastException.
        mActivity = requireActivity() as BaseFragActivity
        initView(mActivity)
        initList()
        onInitData()
    }

    override fun onResume() {
        super.onResume()
        onPageResume()
    }
}
