/*
 * Wraps a native kernel instance identified by the address handle, forwarding each transaction
 * call to a native method together with that handle. The handle is assigned by SpinEMVFactory
 * after construction. Until then, and after close or finalize zero it, check makes every
 * forwarding method throw IllegalStateException. Kernel output arrives through onMessage and
 * onUserAction, which deserialize the bytes and hand them to whichever listener is registered at
 * that moment.
 */
package io.weldaria.spin;

import io.weldaria.spin.msg.SpinEMVMessage;
import io.weldaria.spin.msg.SpinEMVMessageSerialization;
import io.weldaria.spin.msg.SpinEMVUIAction;

import java.util.concurrent.atomic.AtomicReference;

public class SpinEMV implements ISpinEMV {
  /**
   * Handle of the native instance; zero means none, which check treats as unusable.
   */
  protected long address = 0L;

  private SpinEMVConfig config = null;

  private boolean dead = false;

  private final AtomicReference<SpinEMVMessageListener> listenerRef = new AtomicReference<>(null);

  static {
    // Runs when the class is first initialized, so a missing native library fails there rather
    // than at the first native call.
    System.loadLibrary("spinj");
  }

  private SpinEMV() {
  }

  protected SpinEMV(SpinEMVConfig config) {
    this.config = config;
  }

  public void setMessageListener(SpinEMVMessageListener messageListener) {
    this.listenerRef.set(messageListener);
  }

  public void unsetMessageListener() {
    this.listenerRef.set(null);
  }

  public void endTransaction() {
    check();
    nEndTransaction(address);
  }

  public void close() {
    finalize();
  }

  /**
   * Releases the native instance at most once. Zeroing the address after nFinalize means a repeat
   * call from close or from the garbage collector skips the native free, while dead stays set
   * either way.
   */
  public void finalize() {
    if (address != 0L) {
      nFinalize(address);
      address = 0L;
    }
    dead = true;
  }

  public void onMessage(byte[] message) {
    // The listener is read once into a local, so an unsetMessageListener on another thread between
    // the null test and the call cannot cause a NullPointerException.
    SpinEMVMessageListener listener = listenerRef.get();
    if (listener != null) {
      SpinEMVMessage msg = SpinEMVMessageSerialization.deserialize(this, message);
      listener.onMessage(msg);
    } else
      throw new Error("there is no listener for SpinEmv user application selection");
  }

  public byte[] onUserAction(byte[] message) {
    SpinEMVMessageListener listener = listenerRef.get();
    if (listener != null) {
      // The cast assumes the bytes deserialize to a SpinEMVUIAction; any other message type raises
      // ClassCastException. The listener's returned bytes are passed back unchanged.
      SpinEMVUIAction ret = (SpinEMVUIAction)SpinEMVMessageSerialization.deserialize(this, message);
      return listener.onUserAction(ret);
    }

    throw new Error("there is no listener for SpinEmv messages");
  }

  public int getCountryCode() {
    return config.getCountryCode();
  }

  public int getDefaultCurrencyCode() {
    return config.getDefaultCurrencyCode();
  }

  protected native long nCreateInstance(String terminalConfigJson);

  private native void nFinalize(long addressInternal);

  private native void nEndTransaction(long addressInternal);

  protected static native String nGetVersion();

  public static String version() {
    return nGetVersion();
  }

  private native byte[] nTranscieve(long addressInternal, int instruction, byte[] sendBuf);

  public byte[] transceive(int instruction, byte[] sendBuf) {
    check();
    return nTranscieve(this.address, instruction, sendBuf);
  }

  private native byte[] nPopMessageFromKernelSerialized(long addressInternal);

  public SpinEMVMessage popMessageFromKernel() {
    check();
    return SpinEMVMessage.deserialize(this, nPopMessageFromKernelSerialized(address));
  }

  private native void nPushMessageToKernelSerialized(long addressInternal, byte[] messageSerialized);

  public void sendMessageToKernel(SpinEMVMessage msg) {
    check();
    byte[] serialized = msg.serialize();
    nPushMessageToKernelSerialized(address, serialized);
  }

  private native byte[] nHandleOnlineResponse(long addressInternal, byte[] response);

  public byte[] handleOnlineResponse(byte[] response) {
    check();
    return nHandleOnlineResponse(address, response);
  }

  public SpinEMVConfig getConfig() {
    return this.config;
  }

  private native void nCancelTransaction(long addressInternal);

  public void cancelTransaction() {
    check();
    nCancelTransaction(address);
  }

  private native int nStartTransaction(long addressInternal, long amountAuthorizedScaled, long amountOtherScaled, int currencyCode, int currencyExponent, int transactionType, byte[] transactionTimestamp, int transactionTimestampOffset, byte[] upn_8bytes, long transactionSequenceCounter, boolean isForcedOnline, boolean isRestart, byte[] trdEncoded);

  public boolean startTransaction(SpinEMVTransactionData transactionData) {
    check();
    // The transaction type's byte is widened to int with sign extension, so type values of 0x80
    // and above arrive as negative ints. A null type throws NullPointerException here.
    int err = nStartTransaction(this.address, transactionData.getAmountAuthorizedScaled(), transactionData.getAmountOtherScaled(), transactionData.getCurrencyCode(), transactionData.getCurrencyExponent(), transactionData.getTransactionType().byteValue(), SpinUtils.longToLE8ByteArray(transactionData.getTransactionTimestamp()), transactionData.getTransactionTimestampOffset(), transactionData.getUPN(), transactionData.getTransactionSequenceCounter(), transactionData.isForcedOnline(), transactionData.isRestarted(), transactionData.getTlvEncoded());

    // Any nonzero native result maps to false, so the specific error code is dropped.
    if (err != 0) {
      return false;
    }
    return true;
  }

  private void check() {
    if (dead || address == 0L)
      throw new IllegalStateException("object was finalized");
  }

  public boolean check_connection() {
    return true;
  }
}
