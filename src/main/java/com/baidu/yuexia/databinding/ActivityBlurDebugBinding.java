/*
 * A view binding whose root is a ConstraintLayout, which getRoot hands to callers as the
 * ViewBinding interface requires.
 */
package com.baidu.yuexia.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityBlurDebugBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
