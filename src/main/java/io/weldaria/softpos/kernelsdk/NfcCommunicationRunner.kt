package io.weldaria.softpos.kernelsdk

import io.weldaria.softpos.kernelsdk.data.CardType
import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import io.weldaria.softpos.kernelsdk.utils.toHexString
import io.weldaria.spin.msg.SpinEMVKernelID
import io.weldaria.spin.msg.SpinEMVMessageIdentifier
import io.weldaria.spin.msg.SpinEMVMessageSignal
import io.weldaria.spin.msg.SpinEMVStatus
import io.weldaria.spin.msg.SpinEMVValueQuantifier
import kotlinx.coroutines.yield

/**
 * Runs the card/kernel exchange loop for one read generation. Each round takes the next
 * command (a parked continuation command or one fetched from the kernel), sends it to the
 * card and keeps the card's response for the next round. The loop ends once its generation
 * is no longer current, the reader went online or a stop was requested, and the loop exit
 * then decides whether to report a stop, restart reading or deliver a pending signal.
 */
internal suspend fun InternalReader.runNfcCommunication(generation: Int) {
    // Set once an empty contact response has been forwarded after going online;
    // a second empty response then fails the exchange.
    var pastOnlineAuth = false
    // Card response from the previous round, passed to the kernel on the next fetch; null means
    // there is nothing to pass on.
    var deviceResponse: ByteArray? = null
    // Whether this round's command came from [pendingCommand] instead of the kernel.
    var consumedPendingCommand = false
    KernelLogger.logInfo("InternalReader nfcCommunicationRunner started cardType=${cardType} isRestarted=${restartState.isRestarted()} awaitingOnline=${awaitingOnline.get()}")
    setState(KernelState.Reading)
    resetReadState()
    // Only a loop whose generation is still current marks the gate as active.
    synchronized(readGenerationLock) {
        if (readGeneration.get() == generation) loopActive.set(true)
    }
    while (generation.isCurrentGeneration && !onlineSent.get() && !stopRequested.get()) {
        // Gives cancellation and other coroutines a chance to run between rounds.
        yield()
        try {
            // A contact continuation may have parked the next command; it is taken
            // only while this generation is still current.
            val nextCommand = synchronized(readGenerationLock) {
                if (generation.isCurrentGeneration) pendingCommand.getAndSet(null) else null
            }
            // Set for every round so the failure handler knows whether this round used parked
            // continuation data.
            consumedPendingCommand = nextCommand != null
            val fromKernel = if (nextCommand != null) {
                KernelLogger.logInfo(
                    "ContactContinuation resumingCardExchange nextCommandLen=${nextCommand.size} " +
                    "nextCommandHex=${nextCommand.toHexString()}"
                )
                nextCommand
            } else {
                KernelNativeGuard.withLock(kernelOf(this)) {
                    transceiveCommand(generation, deviceResponse)
                }
            }
            // A stale generation or a null or empty command means no card exchange this round, so
            // any kernel waiting on this generation is released.
            if (!generation.isCurrentGeneration || fromKernel == null || fromKernel.isEmpty()) {
                deviceResponse = null
                unlockWaitingKernelIfNeeded(generation)
            } else {
                val cardResponse = try {
                    // A null deviceManager gives a null response, which is handled like an empty
                    // one.
                    deviceManager?.transceive(fromKernel)
                } catch (throwable: Throwable) {
                    // A failed contact transceive is handled like an empty response below.
                    if (cardType != CardType.CONTACT) throw throwable
                    KernelLogger.logWarning("InternalReader contact transceive failed; treating as empty card response: ${throwable.message}")
                    null
                }
                deviceResponse = cardResponse
                if (cardResponse == null || cardResponse.isEmpty()) {
                    val isCurrent = synchronized(readGenerationLock) { generation.isCurrentGeneration }
                    // A stale loop stops here without reporting anything; the current loop owns
                    // the outcome.
                    if (!isCurrent) break
                    if (cardType != CardType.CONTACT) {
                        // An empty contactless response goes to the failure handler, which
                        // restarts with a present-card-again signal.
                        throw Throwable("<--From Card:\n empty card response! \n --->")
                    }
                    if (!onlineStarted.get()) {
                        KernelLogger.logWarning("InternalReader empty contact card response before online; failing with CardRemovedError")
                        // Removal is reported only when claimCardRemoval returns true, so it is
                        // not reported twice.
                        if (claimCardRemoval(generation)) {
                            notifyCardRemoved()
                        }
                        break
                    }
                    if (pastOnlineAuth) {
                        throw Throwable("<--From Card:\n empty card response! \n --->")
                    }
                    KernelLogger.logWarning("InternalReader empty contact card response after online; forwarding to SpinEMV")
                    // An empty array, not null, so the kernel receives an explicit empty response.
                    deviceResponse = ByteArray(0)
                    pastOnlineAuth = true
                }
            }
        } catch (e: Throwable) {
            if (!stopRequested.get()) {
                // The failure action is chosen only while this generation still owns the transaction.
                val action = synchronized(readGenerationLock) {
                    if (!generation.isCurrentGeneration) {
                        null
                    } else {
                        val isContact = cardType == CardType.CONTACT
                        val fallbackRestart = fallbackMode.get() && isContact
                        // Contact without fallback, or fallback after consuming continuation data,
                        // counts as card removal. Fallback without consumed data restarts on the
                        // contact kernel. Other card types restart reading.
                        if ((!fallbackMode.get() && isContact) || (fallbackRestart && consumedPendingCommand)) {
                            cardRemoved.set(true)
                            InternalReader.ReadFailureAction.CARD_REMOVED
                        } else if (fallbackRestart) {
                            // Advancing the generation under the lock makes this loop stale before
                            // the restart begins.
                            advanceGeneration(fallbackGeneration, generation)
                            InternalReader.ReadFailureAction.CONTACT_FALLBACK_RESTART
                        } else {
                            advanceGeneration(restartGeneration, generation)
                            InternalReader.ReadFailureAction.RESTART
                        }
                    }
                }
                if (action == null) {
                    KernelLogger.logWarning("InternalReader stale loop generation=$generation swallowing ${e.message} — a newer loop owns the transaction")
                } else {
                    KernelLogger.logWarning("ContactFallback card exchange failed fallbackMode=${fallbackMode.get()} cardType=${cardType} consumedContinuationData=$consumedPendingCommand throwable=${e.message}")
                    if (action == InternalReader.ReadFailureAction.CARD_REMOVED) {
                        KernelLogger.logError("InternalReader card removed during contact transaction")
                        notifyCardRemoved()
                    } else if (action == InternalReader.ReadFailureAction.CONTACT_FALLBACK_RESTART) {
                        restartWithKernel(SpinEMVKernelID.CONTACT_KERNEL_ID)
                    } else {
                        // Every field except the identifier and status is zero-filled with no
                        // value quantifier; the signal only asks for the card to be presented
                        // again.
                        sendSignal(
                            SpinEMVMessageSignal(
                                SpinEMVKernelID.UNKNOWN_KERNEL_ID,
                                SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_PRESENT_CARD_AGAIN,
                                SpinEMVStatus.SP_MSG_STATUS_READY_TO_READ,
                                ByteArray(4),
                                ByteArray(6),
                                SpinEMVValueQuantifier.SP_MSG_VALUE_QUANTIFIER_NONE,
                                ByteArray(4),
                                ByteArray(2),
                            )
                        )
                    }
                }
            }
            // Any failure ends this loop, including one caught while a stop was requested.
            break
        }
    }
    val exit = finishReadLoop(generation)
    // No exit state: a newer loop owns the reading gate, so nothing is finalised here.
    if (exit == null) {
        KernelLogger.logInfo("InternalReader read loop generation=$generation exited stale — a newer loop owns the gate")
        return
    }
    when {
        // Only the first matching branch runs: stop, then restart, then signal. None of them runs
        // once online was sent or a stop was requested, except signal delivery.
        exit.stopped && !onlineSent.get() && !stopRequested.get() -> {
            notifyStopped()
        }
        exit.flagged && !onlineSent.get() && !stopRequested.get() -> {
            restartReading()
        }
        // A pending signal is dropped if the reader was cancelled.
        exit.signal != null && !isCancelled.get() -> {
            deliverExitSignal(exit.signal)
        }
    }
}
