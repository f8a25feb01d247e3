package io.ixrenor.tlv;

/**
 * BerTag Factory
 */
public interface BerTagFactory
{

    /**
     * Creates new instance of {@link BerTag} from given byte array
     * Every byte has index from {@code aStartOffet} to {@code aStartOffet + aSize -1}
     *
     * @param aBytes
     * @param aStartOffet
     * @param aSize
     * @return new instance ob {@link BerTag}
     */
    public BerTag createTag(byte[] aBytes, int aStartOffet, int aSize);

}
