/*
 * Creates a SpinEMV, asks native code for its handle using the config's JSON, and wraps any
 * failure, including a zero handle, in SpinEMVInitializationException after logging it.
 */
package io.weldaria.spin;

import android.util.Log;

public class SpinEMVFactory {
  public static ISpinEMV createInstance(SpinEMVConfig config) {
    // Constructing outside the try means a native-library load failure during class initialization
    // propagates unwrapped.
    SpinEMV spinEMV = new SpinEMV(config);
    try {
      spinEMV.address = spinEMV.nCreateInstance(config.getTerminalConfigJson());
      if (spinEMV.address == 0L)
        throw new Error("failed to initialize spinemv");
    } catch (Throwable e) {
      Log.e("SpinEMVFactory", "SpinEMVFactory createInstance",e);
      throw new SpinEMVInitializationException("Couldn't create spinemv instance", e);
    }
    return spinEMV;
  }

  public static String version() {
    return SpinEMV.nGetVersion();
  }
}
