/*
 * Declares the operations a client uses to drive an EMV kernel instance: start, cancel and end a
 * transaction, pass messages to and from the kernel, exchange raw bytes, feed back an online
 * response, and release it with close.
 */
package io.weldaria.spin;

import io.weldaria.spin.msg.SpinEMVMessage;

public interface ISpinEMV {
    void cancelTransaction();

    boolean check_connection();

    void close();

    void endTransaction();

    SpinEMVConfig getConfig();

    int getCountryCode();

    int getDefaultCurrencyCode();

    byte[] handleOnlineResponse(byte[] paramArrayOfByte);

    void onMessage(byte[] paramArrayOfByte);

    SpinEMVMessage popMessageFromKernel();

    void sendMessageToKernel(SpinEMVMessage paramSpinEMVMessage);

    void setMessageListener(SpinEMVMessageListener paramSpinEMVMessageListener);

    boolean startTransaction(SpinEMVTransactionData paramSpinEMVTransactionData);

    byte[] transceive(int paramInt, byte[] paramArrayOfByte);

    void unsetMessageListener();
}
