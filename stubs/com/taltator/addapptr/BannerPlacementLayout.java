// Stand-in for the ad SDK (AATKit): the view that holds a banner placement's ad.
package com.taltator.addapptr;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BannerPlacementLayout extends FrameLayout {

  public BannerPlacementLayout(Context context) {
    super(context);
  }

  /** Takes the layout off its parent and drops its content. */
  public void destroy() {
    removeAllViews();
    if (getParent() instanceof ViewGroup) {
      ((ViewGroup) getParent()).removeView(this);
    }
  }
}
