package io.weldaria.terminalsdk.remote.idempotency

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Manages idempotency for remote proxy job processing.
 * Stores jobId -> intentId and transactionUuid -> intentId mappings in SharedPreferences,
 * grouped into daily buckets. Buckets older than yesterday are removed by [cleanupOldData].
 */
internal class IdempotencyManager(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Locale.US keeps the date digits ASCII, so bucket keys stay the same if the device locale
     * changes. SimpleDateFormat is not thread-safe, and every call to it happens under lock.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    private val lock = Any()

    private fun buildKey(timeMillis: Long): String =
        "$KEY_PREFIX${dateFormat.format(Date(timeMillis))}"

    private fun newDailyKey(): String = buildKey(System.currentTimeMillis())

    /**
     * Goes back exactly 24 hours, so yesterday's bucket comes from the local-time date of that
     * instant.
     */
    private fun yesterdayKey(): String = buildKey(System.currentTimeMillis() - 24 * 60 * 60 * 1000L)

    private fun loadMap(key: String): JSONObject {
        val json = prefs.getString(key, null) ?: return JSONObject()
        return try {
            JSONObject(json)
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse idempotency map")
            JSONObject()
        }
    }

    private fun saveMap(key: String, map: JSONObject): Boolean {
        // commit() writes synchronously and reports the result, so saveMapping can return it.
        return prefs.edit().putString(key, map.toString()).commit()
    }

    /**
     * Saves the jobId -> intentId and transactionUuid -> intentId mappings.
     * Both mappings are stored in the same JSONObject of today's bucket.
     * @param transactionUuid optional; when given, the intentId can also be looked up by it
     * @return true if the bucket was written successfully
     */
    fun saveMapping(jobId: String, intentId: String, transactionUuid: String?): Boolean {
        synchronized(lock) {
            val key = newDailyKey()
            // Read-modify-write of the whole bucket happens under lock, so concurrent saves don't
            // drop each other's entries.
            val map = loadMap(key)
            val entry = JSONObject().apply {
                put("intentId", intentId)
                put("timestamp", System.currentTimeMillis())
                if (transactionUuid != null) put("transactionUuid", transactionUuid)
            }
            map.put(jobId, entry)
            if (transactionUuid != null) {
                // The same entry is stored under a prefixed key, so a uuid cannot collide with a
                // jobId unless that jobId starts with the prefix.
                map.put("$TXN_PREFIX$transactionUuid", entry)
            }
            val success = saveMap(key, map)
            if (success) {
                Timber.d("Idempotency saved: jobId=$jobId -> intentId=$intentId")
            } else {
                Timber.e("Idempotency write failed: jobId=$jobId -> intentId=$intentId")
            }
            return success
        }
    }

    /**
     * Looks up an intentId by jobId. Checks today and yesterday's daily maps.
     */
    fun getIntentIdByJobId(jobId: String): String? {
        synchronized(lock) {
            return findIntentId(jobId)
        }
    }

    /**
     * Looks up an intentId by transactionUuid.
     * Checks today and yesterday's daily maps.
     */
    fun getIntentIdByTransactionUuid(uuid: String): String? {
        synchronized(lock) {
            return findIntentId("$TXN_PREFIX$uuid")
        }
    }

    private fun findIntentId(key: String): String? {
        // Today is checked first, so the newer bucket wins if both days hold the key.
        for (dailyKey in listOf(newDailyKey(), yesterdayKey())) {
            val map = loadMap(dailyKey)
            val entry = map.optJSONObject(key)
            if (entry != null && entry.has("intentId")) {
                return entry.getString("intentId")
            }
        }
        return null
    }

    /**
     * Cleans up daily buckets older than yesterday.
     */
    fun cleanupOldData() {
        synchronized(lock) {
            val today = newDailyKey()
            val yesterday = yesterdayKey()
            // Only keys with KEY_PREFIX are considered, so other entries in the prefs file are
            // left alone.
            val stale = prefs.all.keys.filter {
                it.startsWith(KEY_PREFIX) && it != today && it != yesterday
            }
            if (stale.isEmpty()) return
            val editor = prefs.edit()
            stale.forEach { editor.remove(it) }
            editor.apply()
            Timber.d("Idempotency cleanup: removed ${stale.size} old daily buckets")
        }
    }

    companion object {
        private const val PREFS_NAME = "weldaria_remote_idempotency"
        private const val KEY_PREFIX = "remote-idempotency/"
        private const val TXN_PREFIX = "txn:"
    }
}
