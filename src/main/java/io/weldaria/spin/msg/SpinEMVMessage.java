/*
 * Base type for decoded messages. The static deserialize passes the buffer to
 * SpinEMVMessageSerialization, which picks the subclass from the first byte.
 */
package io.weldaria.spin.msg;

import io.weldaria.spin.SpinEMV;

abstract public class SpinEMVMessage {
    protected SpinEMVMessage() {
    }

    abstract public byte[] serialize();

    public static SpinEMVMessage deserialize(SpinEMV spEmv, byte[] buf) {
        return SpinEMVMessageSerialization.deserialize(spEmv, buf);
    }

    abstract public String dump();

    abstract public SpinEMVMessageID getMessageID();

    abstract public SpinEMVMessageSignal getUIMessage();
}
