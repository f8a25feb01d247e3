package io.weldaria.softpos.kernelsdk

import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import common.support.holder.IndexHolder
import io.weldaria.softpos.kernelsdk.data.CardSwipeData
import io.weldaria.softpos.kernelsdk.utils.CellInfoList
import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import io.weldaria.spin.ISpinEMV
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ExecutorService
import java.util.concurrent.locks.ReentrantLock

/**
 * `withLock`, `runExclusive` and `runOrdered` protect kernel access per
 * [ISpinEMV] instance.
 *
 * [runExclusive] holds the per-SDK lock for the full duration of the block, so a
 * parallel caller blocks until the current block returns.
 */
object KernelNativeGuard {

    private val encodedChars = charArrayOf()
    private const val CIPHER_KEY = -7042385592553280775L

    private val locksByEmv = ConcurrentHashMap<ISpinEMV, ReentrantLock>()
    private val lockExecutor: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(
            runnable,
            decodeString(
                (29683 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                22 - (ViewConfiguration.getScrollBarSize() shr 8),
                72 - View.resolveSize(0, 0),
            ).intern(),
        ).apply { isDaemon = true }
    }

    /**
     * Runs [block] under a per-SDK lock that is held for the full duration of
     * the call.
     *
     * Concurrent calls on the same [ISpinEMV] are serialized — callers block
     * until the current operation returns. The lock entry is removed afterwards.
     */
    @JvmStatic
    fun runExclusive(emv: ISpinEMV, block: (ISpinEMV) -> Unit) {
        val lock = locksByEmv.getOrPut(emv) { ReentrantLock() }
        lock.lock()
        try {
            if (locksByEmv[emv] !== lock) return runExclusive(emv, block)
            try {
                block(emv)
            } catch (e: Throwable) {
                locksByEmv.remove(emv, lock)
                throw e
            }
            locksByEmv.remove(emv, lock)
        } finally {
            lock.unlock()
        }
    }

    /**
     * Runs [block] under the per-SDK lock and returns its result. Retries with a
     * fresh lock if the one taken was replaced in the meantime.
     */
    @JvmStatic
    fun <T> withLock(emv: ISpinEMV, block: () -> T): T {
        while (true) {
            val lock = locksByEmv.getOrPut(emv) { ReentrantLock() }
            lock.lock()
            try {
                if (locksByEmv[emv] !== lock) {
                    continue
                }
                return block()
            } finally {
                lock.unlock()
            }
        }
    }

    /**
     * Runs [block] under the per-SDK lock when it is free, otherwise submits it
     * to a background executor so the calling thread is not blocked.
     */
    @JvmStatic
    fun runOrdered(emv: ISpinEMV, block: (ISpinEMV) -> Unit) {
        val lock = locksByEmv.getOrPut(emv) { ReentrantLock() }
        if (lock.tryLock()) {
            try {
                if (locksByEmv[emv] === lock) {
                    try {
                        block(emv)
                    } catch (e: Throwable) {
                        locksByEmv.remove(emv, lock)
                        throw e
                    }
                    locksByEmv.remove(emv, lock)
                } else {
                    runOrdered(emv, block)
                }
            } finally {
                lock.unlock()
            }
            return
        }

        KernelLogger.log(
            decodeString(
                (19928 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                72 - Color.blue(0),
                ViewConfiguration.getEdgeSlop() shr 16,
            ).intern()
        )
        lockExecutor.execute { runDeferred(lock, emv, block) }
    }

    private fun runDeferred(lock: ReentrantLock, emv: ISpinEMV, block: (ISpinEMV) -> Unit) {
        lock.lock()
        try {
            if (locksByEmv[emv] !== lock) return runExclusive(emv, block)
            try {
                block(emv)
            } catch (e: Throwable) {
                locksByEmv.remove(emv, lock)
                throw e
            }
            locksByEmv.remove(emv, lock)
        } finally {
            lock.unlock()
        }
    }

    /** Decodes [length] characters of [encodedChars] starting at [offset]. */
    private fun decodeString(seed: Char, length: Int, offset: Int): String {
        val cursor = IndexHolder()
        val codes = LongArray(length)
        cursor.index = 0
        while (cursor.index < length) {
            val position = cursor.index
            codes[position] = CellInfoList.mixChar(
                CardSwipeData.charCode(encodedChars[offset + position]),
                position,
                CIPHER_KEY,
                seed,
            )
            `KernelCrashReporting$createSentry8$1`.advance(cursor, cursor)
        }
        val chars = CharArray(length)
        cursor.index = 0
        while (cursor.index < length) {
            chars[cursor.index] = codes[cursor.index].toInt().toChar()
            `KernelCrashReporting$createSentry8$1`.advance(cursor, cursor)
        }
        return String(chars)
    }
}
