/*
 * Holds a shared GuideStep that plays ITEM_MOVE with its title and body strings.
 */
package app.pritanix.guide;

import app.pritanix.staging.R;

public abstract class GuideStepsKt {

  public static final GuideStep itemMove =
      new GuideStep(
          GuideScene.ITEM_MOVE,
          R.string.guide_item_move_title,
          R.string.guide_item_move_body);
}
