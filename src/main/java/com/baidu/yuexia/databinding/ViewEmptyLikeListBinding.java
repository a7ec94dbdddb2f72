/*
 * A view binding whose root is a LinearLayout, which getRoot returns to callers through the
 * ViewBinding interface.
 */
package com.baidu.yuexia.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewEmptyLikeListBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
