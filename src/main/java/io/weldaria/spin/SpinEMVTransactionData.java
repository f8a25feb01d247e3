/*
 * Holds the inputs of one EMV transaction and keeps a BER-TLV encoding of them in tlvEncoded. The
 * constructor and every field setter rebuild it through encode, so the bytes track the fields.
 * SpinEMV.startTransaction passes both the plain getters and that encoding to native code. Amounts
 * are stored scaled, as integers in minor units, with currencyExponent giving the decimal places.
 * The date and time tags take the current clock at each encode, not transactionTimestamp.
 */
package io.weldaria.spin;

import io.weldaria.spin.rand.UPN;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvBuilder;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

public class SpinEMVTransactionData {
    /**
     * Tag bytes for the outer template and the data objects that encode writes inside it.
     */
    final byte[] TAG_TRD_TEMPLATE = new byte[]{-1, -126, 97};

    final byte[] TAG_TRANSACTION_CURRENCY_CODE = new byte[]{95, 42};

    final byte[] TAG_TRANSACTION_CURRENCY_EXPONENT = new byte[]{95, 54};

    final byte[] TAG_AMOUNT_AUTHORIZED_NUMERIC = new byte[]{-97, 2};

    final byte[] TAG_TRANSACTION_DATE = new byte[]{-102};

    final byte[] TAG_TRANSACTION_TIME = new byte[]{-97, 33};

    final byte[] TAG_TRANSACTION_TYPE = new byte[]{-100};

    final byte[] TAG_UNPREDICTABLE_NUMBER = new byte[]{-97, 55};

    final byte[] TAG_AMOUNT_OTHER_NUMERIC = new byte[]{-97, 3};
    /**
     * Amount in minor units; with exponent 2 a value of 1234 means 12.34.
     */
    private long amount;

    private long amountOther;

    private int currency;

    private int currencyExponent;

    private Byte transactionType;

    private long transactionTimestamp;

    private int transactionTimestampOffsetSeconds;

    /**
     * Unpredictable number; the constructor and updateUPN require exactly four bytes.
     */
    private byte[] upn_4bytes;

    private long tsc;

    /**
     * Not part of the TLV encoding, so setRestarted does not re-encode.
     */
    private boolean isRestarted;

    private boolean isForcedOnline;

    private byte[] tlvEncoded;

    private SpinEMVTransactionData() {
    }

    public SpinEMVTransactionData(long amount, long amountOther, int currency, int currencyExponent, Byte transactionType, long transactionTimestamp, int transactionTimestampOffsetSeconds, boolean isForcedOnline, UPN upn, Long transactionSequenceCounter) {
        if (currencyExponent < 0)
            throw new IllegalArgumentException("currency exponent must be >= 0");
        // Both the UPN object and its byte array are checked. A null or wrong-length array is
        // rejected before any field is set.
        if (upn == null || upn.getBytes() == null || upn.getBytes().length != 4)
            throw new IllegalArgumentException("upn_4bytes.length must equal 4");
        this.amount = amount;
        this.amountOther = amountOther;
        this.currency = currency;
        this.currencyExponent = currencyExponent;
        this.transactionType = transactionType;
        this.transactionTimestamp = transactionTimestamp;
        this.transactionTimestampOffsetSeconds = transactionTimestampOffsetSeconds;
        this.upn_4bytes = upn.getBytes();
        // The Long parameter is auto-unboxed here, so a null sequence counter throws
        // NullPointerException.
        this.tsc = transactionSequenceCounter;
        this.isForcedOnline = isForcedOnline;
        encode();
    }

    public long getAmountAuthorizedScaled() {
        return this.amount;
    }

    public long getAmountOtherScaled() {
        return this.amountOther;
    }

    public BigDecimal getAmountAuthorized() {
        // BigDecimal.valueOf treats amount as the unscaled value, so 1234 with exponent 2 gives
        // 12.34 and with exponent 0 gives 1234.
        return BigDecimal.valueOf(this.amount, this.currencyExponent);
    }

    public BigDecimal getAmountOther() {
        return BigDecimal.valueOf(this.amountOther, this.currencyExponent);
    }

    public int getCurrencyCode() {
        return this.currency;
    }

    public int getCurrencyExponent() {
        return this.currencyExponent;
    }

    public long getTransactionTimestamp() {
        return this.transactionTimestamp;
    }

    public int getTransactionTimestampOffset() {
        return this.transactionTimestampOffsetSeconds;
    }

    public Byte getTransactionType() {
        return this.transactionType;
    }

    public byte[] getUPN() {
        return this.upn_4bytes;
    }

    public boolean isRestarted() {
        return this.isRestarted;
    }

    public void setRestarted(boolean restarted) {
        this.isRestarted = restarted;
    }

    public byte[] getTlvEncoded() {
        return this.tlvEncoded;
    }

    public void updateUPN(UPN newUpn) {
        if (newUpn == null || newUpn.getBytes() == null || newUpn.getBytes().length != 4)
            throw new IllegalArgumentException("upn_4bytes.length must equal 4");
        this.upn_4bytes = newUpn.getBytes();
        encode();
    }

    public void setAmount(long amount) {
        this.amount = amount;
        encode();
    }

    public void setAmountOther(long amountOther) {
        this.amountOther = amountOther;
        encode();
    }

    public void setCurrency(int currency) {
        this.currency = currency;
        encode();
    }

    public void setCurrencyExponent(int currencyExponent) {
        // Unlike the constructor, this does not reject a negative exponent.
        this.currencyExponent = currencyExponent;
        encode();
    }

    public void setTransactionType(Byte transactionType) {
        this.transactionType = transactionType;
        encode();
    }

    public void setTransactionTimestamp(long transactionTimestamp) {
        this.transactionTimestamp = transactionTimestamp;
        encode();
    }

    public void setTransactionTimestampOffsetSeconds(int transactionTimestampOffsetSeconds) {
        this.transactionTimestampOffsetSeconds = transactionTimestampOffsetSeconds;
        encode();
    }

    public void setUpn_4bytes(byte[] upn_4bytes) {
        // Accepts any array, including null or one not four bytes long; only the constructor and
        // updateUPN check the length.
        this.upn_4bytes = upn_4bytes;
        encode();
    }

    public long getTransactionSequenceCounter() {
        return this.tsc;
    }

    public boolean isForcedOnline() {
        return this.isForcedOnline;
    }

    public String addAmount(long amount, int len) {
        // Left-pads the decimal form with zeros to len characters: 1234 with len 12 gives
        // 000000001234. A longer number is returned whole, not truncated.
        StringBuilder amountBuilder = new StringBuilder(len);
        amountBuilder.append(amount);
        while (amountBuilder.length() < len)
            amountBuilder.insert(0, '0');
        return amountBuilder.toString();
    }

    private void encode() {
        BerTlvBuilder trbData = BerTlvBuilder.template(new BerTag(this.TAG_TRD_TEMPLATE));

        // Both tags use new Date(), so re-encoding after a setter refreshes date and time even
        // when only the amount changed.
        trbData.addTime(new BerTag(this.TAG_TRANSACTION_TIME), new Date());

        trbData.addDate(new BerTag(this.TAG_TRANSACTION_DATE), new Date());

        trbData.addBytes(new BerTag(this.TAG_UNPREDICTABLE_NUMBER), this.upn_4bytes);

        // The padded 12-digit string is read as hex, two digits per byte, so 1234 becomes the six
        // bytes 00 00 00 00 12 34.
        trbData.addHex(new BerTag(this.TAG_AMOUNT_AUTHORIZED_NUMERIC), addAmount(this.amount, 12));

        trbData.addHex(new BerTag(this.TAG_AMOUNT_OTHER_NUMERIC), addAmount(this.amountOther, 12));

        // %02X on a Byte prints negative values in their unsigned two-digit form, giving the
        // single byte the tag needs.
        trbData.addHex(new BerTag(this.TAG_TRANSACTION_TYPE), String.format("%02X", new Object[]{this.transactionType}));

        trbData.addIntAsHex(new BerTag(this.TAG_TRANSACTION_CURRENCY_CODE), this.currency, 2);

        // The currency code is written as two bytes and the exponent as one.
        trbData.addIntAsHex(new BerTag(this.TAG_TRANSACTION_CURRENCY_EXPONENT), this.currencyExponent, 1);

        // Children are emitted in the order added above, all wrapped in the template tag.
        this.tlvEncoded = trbData.buildArray();
    }

    /**
     * Debug text of the fields; transactionType is shown as two hex digits and the UPN bytes as
     * signed decimals.
     */
    public String dump() {
        return "SpinEMVTransactionData{amount=" + this.amount + ", amountOther=" + this.amountOther + ", currency=" + this.currency + ", currencyExponent=" + this.currencyExponent + ", transactionType=" + String.format("%02X", new Object[]{this.transactionType}) + ", transactionTimestamp=" + this.transactionTimestamp + ", transactionTimestampOffsetSeconds=" + this.transactionTimestampOffsetSeconds + ", upn_4bytes=" + Arrays.toString(this.upn_4bytes) + ", isRestarted=" + this.isRestarted + ", isForcedOnline=" + this.isForcedOnline + "}";
    }

    /*
     * Chaining steps of the hidden-string decoders in the kernel SDK and its device classes. The
     * decoder is not in the tree, so each step throws where it would run.
     */
    public static char chainFlagged(char value, char previous) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }

    public static char chainFlaggedChar(char value, char previous) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }

    public static char decodeMarked(char value, char previous) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }
}
