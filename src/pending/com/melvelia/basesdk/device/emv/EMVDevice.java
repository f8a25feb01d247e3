/*
 * Declares, as abstract methods only, what an EMV device implementation must supply. That covers
 * managing stored CAPK, AID, Paywave reader-limit and IPK revocation entries, reading and writing
 * the terminal configuration and tag values, and running a transaction whose progress is reported
 * through an EMVTransListener. No behaviour or call order is fixed here; each subclass defines
 * both.
 */
package com.melvelia.basesdk.device.emv;

import java.util.List;

public abstract class EMVDevice {
    public abstract boolean addCAPK(CAPK capk);
    public abstract boolean removeCAPK(CAPK capk);
    public abstract List<CAPK> getCAPK();
    public abstract boolean removeAllCAPK();
    public abstract boolean addAID(AID aid);
    public abstract boolean removeAID(AID aid);
    public abstract List<AID> getAID();
    public abstract boolean removeAllAID();
    public abstract boolean addPaywareReaderLimit(PaywaveReaderLimit limit);
    public abstract boolean removePaywareReaderLimit(PaywaveReaderLimit limit);
    public abstract boolean removeAllPaywareReaderLimit();
    public abstract boolean addIPKRevoke(IPKRevoke revoke);
    public abstract boolean removeIPKRevoke(IPKRevoke revoke);
    public abstract boolean removeAllIPKRevoke();
    public abstract EMVTermConfig getTermConfig();
    public abstract boolean setTermConfig(EMVTermConfig termConfig);
    public abstract byte[] getTLV(int tag);
    public abstract boolean setTLV(int tag, byte[] value);
    /**
     * Takes several tags but returns a single byte array, so a caller must split the combined
     * result itself, following whatever layout the implementation produces.
     */
    public abstract byte[] getTLVList(int[] tagList);
    public abstract IccCardInfo getIccCardInfo();
    public abstract void process(EMVTransData emvTransData, EMVTransListener emvTransListener);
    /**
     * This overload passes an explicit int kernel id alongside the transaction data, even though
     * EMVTransData also carries its own kernelID field.
     */
    public abstract void process(EMVTransData emvTransData, int emvKernId, EMVTransListener emvTransListener);
    public abstract void processSecondGAC(EMVTransData emvTransData, EMVTransListener emvTransListener);
    public abstract void processPaywaveIUP(EMVTransData emvTransData, EMVTransListener emvTransListener);
    public abstract void processEnd();
    public abstract Balance queryECBalance(int ecAC);
    public abstract TradeResult getTradeResult();
    public abstract boolean setOnlineResponse(OnlineResponse onlineResponse);
    public abstract ScriptResult getScriptResult();
}
