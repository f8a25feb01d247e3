package io.weldaria.spin

import com.payneteasy.tlv.BerTag
import com.payneteasy.tlv.BerTlvParser
import io.weldaria.softpos.kernelsdk.KernelNativeGuard
import io.weldaria.softpos.kernelsdk.createEmv
import io.weldaria.spin.msg.SpinEMVKernelID
import io.weldaria.spin.msg.SpinEMVMessage
import io.weldaria.spin.msg.SpinEMVMessageID
import io.weldaria.spin.msg.SpinEMVMessageIdentifier
import io.weldaria.spin.msg.SpinEMVMessageSerialization
import io.weldaria.spin.msg.SpinEMVMessageSignal
import io.weldaria.spin.msg.SpinEMVOutcomeSet
import io.weldaria.spin.msg.SpinEMVStatus
import io.weldaria.spin.msg.SpinEMVUIAction
import io.weldaria.spin.rand.UPN
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Collections
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The EMV kernel wrapper through the native stand-in (stubs/native/spinj.c, loaded from the
 * build's native folder), created the way the kernel SDK creates it (createEmv).
 */
@RunWith(RobolectricTestRunner::class)
class SpinKernelTest {
    private val config = JSONObject(
        """{"application":{"default_currency":840,"autorun":true},"kernels":[{"terminal_country_code":682}]}"""
    )

    /** A Visa card's answer to SELECT PPSE: FCI naming the AID A0000000031010, then 90 00. */
    private val ppseAnswer = hex("6F23840E325041592E5359532E4444463031A511BF0C0E610C4F07A0000000031010870101" + "9000")

    private fun hex(s: String) = SpinUtils.hexStringToByteArray(s)

    private fun purchase() =
        SpinEMVTransactionData(1234, 0, 840, 2, 0x00, 1_700_000_000_000, 0, false, UPN(byteArrayOf(1, 2, 3, 4)), 7L)

    /** A kernel with a listener that keeps what the kernel hands to onMessage. */
    private fun kernel(): Pair<ISpinEMV, MutableList<SpinEMVMessage>> {
        val received = mutableListOf<SpinEMVMessage>()
        val emv = createEmv(config)
        emv.setMessageListener(object : SpinEMVMessageListener {
            override fun onMessage(message: SpinEMVMessage) {
                received += message
            }

            override fun onUserAction(action: SpinEMVUIAction): ByteArray = byteArrayOf()
        })
        return emv to received
    }

    @Test
    fun purchaseRunsFromCardSelectionToApprovedOutcome() {
        assertTrue(SpinEMVFactory.version().isNotBlank())
        val (emv, received) = kernel()
        assertEquals(682, emv.countryCode)
        assertEquals(840, emv.defaultCurrencyCode)

        assertTrue(emv.startTransaction(purchase()))
        // First exchange: the kernel asks the card to select the payment system environment.
        assertArrayEquals(hex("00A404000E325041592E5359532E444446303100"), emv.transceive(0, null))
        val present = received.single() as SpinEMVMessageSignal
        assertEquals(SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_PRESENT_CARD, present.messageIdentifier)
        assertEquals(SpinEMVStatus.SP_MSG_STATUS_READY_TO_READ, present.status)

        received.clear()
        assertEquals(0, emv.transceive(0, ppseAnswer).size)
        assertEquals(SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_CARD_READ_OK, (received[0] as SpinEMVMessageSignal).messageIdentifier)
        val online = received[1] as SpinEMVOutcomeSet
        assertEquals(SpinEMVMessageID.SP_MSG_OUTCOME_ONLINE_REQUEST, online.messageID)
        assertEquals(SpinEMVKernelID.VISA_KERNEL_ID, online.kernelID)
        assertArrayEquals(hex("A0000000031010"), online.aid)
        assertArrayEquals(hex("000000001234"), online.dataRecordTlv.find(BerTag(0x9F, 0x02)).bytesValue)

        emv.handleOnlineResponse(hex("8A023030"))
        val approved = emv.popMessageFromKernel() as SpinEMVOutcomeSet
        assertEquals(SpinEMVMessageID.SP_MSG_OUTCOME_ONLINE_APPROVED, approved.messageID)
        assertEquals(SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_APPROVED, approved.uiMessage.messageIdentifier)
        assertNull(emv.popMessageFromKernel())

        emv.close()
        assertThrows(IllegalStateException::class.java) { emv.transceive(0, null) }
    }

    @Test
    fun refusedCardOrHostEndsWithoutApproval() {
        val (emv, received) = kernel()
        emv.startTransaction(purchase())
        emv.transceive(0, null)
        received.clear()
        emv.transceive(0, hex("6A82"))
        assertEquals(SpinEMVMessageID.SP_MSG_OUTCOME_END_APPLICATION, received.single().messageID)

        emv.startTransaction(purchase())
        emv.transceive(0, null)
        emv.transceive(0, ppseAnswer)
        emv.handleOnlineResponse(hex("8A023035"))
        assertEquals(SpinEMVMessageID.SP_MSG_OUTCOME_DECLINED, emv.popMessageFromKernel().messageID)
        emv.close()
    }

    @Test
    fun messageCodecReadsOptionalBlocksInBitOrder() {
        // An outcome with only the bit 6 (UI on restart) and bit 4 (discretionary data) blocks:
        // the blocks are read in bit order, lengths in the machine's byte order.
        val ui = byteArrayOf(0x21, 0x02, 0, 0, 5) + ByteArray(8) + byteArrayOf(0) + ByteArray(6) + byteArrayOf(0x08, 0x40)
        val discretionary = hex("9F0607A0000000041010")
        val outcome = ByteBuffer.allocate(2 + 15 + ui.size + 4 + discretionary.size).order(ByteOrder.nativeOrder())
            .put(byteArrayOf(0x10, 0x02, 0x70, 0xF0.toByte(), 0xF0.toByte(), 0x00, 0x50, 0xF0.toByte(), 0xF0.toByte(), 0, 1))
            .put(ByteArray(6)).put(ui).putInt(discretionary.size).put(discretionary).array()
        val tryAgain = SpinEMVMessageSerialization.deserialize(null, outcome) as SpinEMVOutcomeSet
        assertEquals(SpinEMVMessageID.SP_MSG_OUTCOME_TRY_AGAIN, tryAgain.messageID)
        assertEquals(SpinEMVKernelID.MASTERCARD_KERNEL_ID, tryAgain.kernelID)
        assertNull(tryAgain.uiMessage)
        assertEquals(SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_PRESENT_CARD_AGAIN, tryAgain.uiRestartMessage.messageIdentifier)
        assertEquals(500L, tryAgain.uiRestartMessage.holdTime)
        assertNull(tryAgain.aid)
        assertArrayEquals(hex("A0000000041010"), tryAgain.discretionaryDataTlv.find(BerTag(0x9F, 0x06)).bytesValue)

        assertThrows(BufferUnderflowException::class.java) { SpinEMVMessageSerialization.deserialize(null, outcome.copyOf(outcome.size - 1)) }
        assertThrows(RuntimeException::class.java) { SpinEMVMessageSerialization.deserialize(null, byteArrayOf(0x55, 0x03)) }
    }

    @Test
    fun uiSignalHoldTimeReadsItsBytesUnsigned() {
        // A UI signal holding 200 units (last hold byte 0xC8) of 100 ms each.
        val signal = byteArrayOf(0x00, 0x03, 0x15, 0x02, 0, 0, 0xC8.toByte()) + ByteArray(8) + byteArrayOf(0) + ByteArray(6) + byteArrayOf(0x08, 0x40)
        val present = SpinEMVMessageSerialization.deserialize(null, signal) as SpinEMVMessageSignal
        assertEquals(SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_PRESENT_CARD, present.messageIdentifier)
        assertEquals(20_000L, present.holdTime)
    }

    @Test
    fun transactionDataTlvFollowsItsFields() {
        val data = purchase()
        fun tag(hexTag: String) = BerTlvParser().parse(data.tlvEncoded).find(BerTag(hex(hexTag))).bytesValue
        assertArrayEquals(hex("000000001234"), tag("9F02"))
        assertArrayEquals(hex("000000000000"), tag("9F03"))
        assertArrayEquals(hex("0840"), tag("5F2A"))
        assertArrayEquals(hex("02"), tag("5F36"))
        assertArrayEquals(hex("00"), tag("9C"))
        assertArrayEquals(hex("01020304"), tag("9F37"))
        // Every setter re-encodes the TLV handed to the kernel.
        data.setAmount(99)
        data.setTransactionType(0x20)
        assertArrayEquals(hex("000000000099"), tag("9F02"))
        assertArrayEquals(hex("20"), tag("9C"))
        assertThrows(IllegalArgumentException::class.java) { data.updateUPN(null) }
        assertThrows(IllegalArgumentException::class.java) {
            SpinEMVTransactionData(1, 0, 840, -1, 0x00, 0, 0, false, UPN(byteArrayOf(1, 2, 3, 4)), 1L)
        }
    }

    @Test
    fun kernelGuardRunsABlockThatWaitedForTheLock() {
        val (emv, _) = kernel()
        val inFirst = CountDownLatch(1)
        val release = CountDownLatch(1)
        val ran = Collections.synchronizedList(mutableListOf<String>())
        val first = thread { KernelNativeGuard.runExclusive(emv) { inFirst.countDown(); release.await(); ran += "first" } }
        inFirst.await()
        val second = thread { KernelNativeGuard.runExclusive(emv) { ran += "second" } }
        while (second.state != Thread.State.WAITING && second.isAlive) Thread.sleep(5)
        release.countDown()
        first.join(5_000)
        second.join(5_000)
        assertEquals(listOf("first", "second"), ran)
    }
}
