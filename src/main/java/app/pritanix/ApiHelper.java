/*
 * Thin static wrappers over platform calls that read process exit history, change system bar
 * appearance bits, add a vibration primitive and set insets on a builder. Each method passes its
 * arguments straight through.
 */
package app.pritanix;

import android.app.ActivityManager;
import android.graphics.Insets;
import android.os.VibrationEffect;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import java.util.List;

public abstract class ApiHelper {

  /**
   * A null package with zero pid and zero max count asks for the caller's own exit history over
   * all processes with no limit, and the raw list comes back as is.
   */
  public static List historicalProcessExitReasons(ActivityManager activityManager) {
    return activityManager.getHistoricalProcessExitReasons(null, 0, 0);
  }

  public static void setNavigationBarsAppearance(WindowInsetsController windowInsetsController,
      int semAppearance) {
    // The second argument is the mask, so only bits inside 16 change and any other bits in
    // semAppearance are ignored. The status bar variant below works the same way with mask 8.
    windowInsetsController.setSystemBarsAppearance(semAppearance, 16);
  }

  public static void setStatusBarsAppearance(WindowInsetsController windowInsetsController,
      int semAppearance) {
    windowInsetsController.setSystemBarsAppearance(semAppearance, 8);
  }

  public static void addPrimitive(VibrationEffect.Composition composition, int primitiveId,
      float scale, int delay) {
    composition.addPrimitive(primitiveId, scale, delay);
  }

  public static void setInsets(WindowInsets.Builder builder, int typeMask,
      Insets insets) {
    builder.setInsets(typeMask, insets);
  }

  public static void setSystemBarsAppearanceMask(WindowInsetsController windowInsetsController,
      int semAppearance) {
    // Passes 0 as the value and semAppearance as the mask, which clears every appearance bit named
    // in semAppearance.
    windowInsetsController.setSystemBarsAppearance(0, semAppearance);
  }
}
