/*
 * Callback receiving kernel messages and user-interface actions, the latter answered with a byte
 * array.
 */
package io.weldaria.spin;

import io.weldaria.spin.msg.SpinEMVMessage;
import io.weldaria.spin.msg.SpinEMVUIAction;

public interface SpinEMVMessageListener {
  void onMessage(SpinEMVMessage paramSpinEMVMessage);

  byte[] onUserAction(SpinEMVUIAction paramSpinEMVUIAction);
}
