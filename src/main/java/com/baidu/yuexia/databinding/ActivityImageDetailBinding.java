/*
 * Implements ViewBinding by handing back the ConstraintLayout stored in rootView as the binding's
 * root view through getRoot.
 */
package com.baidu.yuexia.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityImageDetailBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
