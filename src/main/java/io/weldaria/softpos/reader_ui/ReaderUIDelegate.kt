/*
 * Wraps a ReaderCore built at construction from keystore, environment and country settings, and
 * runs card reads through a separate ReaderStateActivity screen. readCard stores its params,
 * fetches the reader config synchronously for currency and scheme codes, registers two lambdas in
 * CallbackRegistry under a random key and starts ReaderStateActivity with the amount, texts and
 * that key as extras. When the state activity reports creation, the onCreate lambda keeps a weak
 * reference to it and starts the ReaderCore read with it. It also wraps the caller's
 * ReaderJobCallBack so each state change and error goes to UIStateManager on a one-at-a-time
 * coroutine scope. readPin and dismissReaderUi use that stored activity, and requestJWT and
 * translate reach ReaderCore members by reflection.
 */
package io.weldaria.softpos.reader_ui

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.util.Log

import com.neovisionaries.i18n.CurrencyCode

import io.weldaria.softpos.library.Country
import io.weldaria.softpos.library.DisconnectCallBack
import io.weldaria.softpos.library.GetConfigCallBack
import io.weldaria.softpos.library.LinkDeviceCallBack
import io.weldaria.softpos.library.PaymentText
import io.weldaria.softpos.library.ProvisionCallBack
import io.weldaria.softpos.library.ReadPinParams
import io.weldaria.softpos.library.ReadVasParams
import io.weldaria.softpos.library.ReaderConfig
import io.weldaria.softpos.library.ReaderCore
import io.weldaria.softpos.library.ReaderEnvelope
import io.weldaria.softpos.library.ReaderJobCallBack
import io.weldaria.softpos.library.ReaderJobState
import io.weldaria.softpos.library.TransactionType
import io.weldaria.softpos.library.TransactionUiMessage
import io.weldaria.softpos.reader_ui.utils.CallbackRegistry
import io.weldaria.softpos.reader_ui.utils.Localizer
import io.weldaria.softpos.utils.Environment
import io.weldaria.softpos.utils.WeldaRiaError

import java.lang.ref.WeakReference
import java.util.UUID

import kotlin.reflect.full.callSuspend
import kotlin.reflect.full.declaredMembers
import kotlin.reflect.jvm.isAccessible

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds the settings that initReaderCore passes into ReaderCore.Builder; the keystore values are
 * Ints, passed as they are to the builder.
 */
class ReaderUIDelegate(
    private val activity: Activity,
    private val googleCloudProjectNumber: Long,
    private val huaweiSafetyDetectApiKey: String?,
    private val environment: Environment,
    private val country: Country,
    private val clientKeystore: Int,
    private val clientKeystorePassword: String,
    private val trustKeyStore: Int,
    private val trustKeystorePassword: String,
    private val readerUrl: String?,
    private val trustUrl: String?
) {
    /**
     * Assigned once in init from the builder; every forwarding method uses a safe call on it, so
     * each becomes a no-op if it is null.
     */
    private var readerCore: ReaderCore? = null
    /**
     * Set by readCard before the state screen starts; the reader config lookup and both registry
     * lambdas read it, so touching them before any readCard throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mReadCardUIParams: ReadCardUIParams

    /**
     * Uses the Default dispatcher limited to one coroutine at a time, so UIStateManager updates
     * launched here run off the main thread and in the order they were launched.
     */
    internal val scope: CoroutineScope = CoroutineScope(Dispatchers.Default.limitedParallelism(1))

    /**
     * Points at the ReaderStateActivity passed to onCreateLambda; it is weak so a closed screen
     * can still be garbage collected, and get() then returns null.
     */
    private var hostStateActivityRef: WeakReference<Activity>? = null

    /**
     * Runs during construction, so the ReaderCore exists before any public method can be called.
     */
    init {
        initReaderCore()
    }

    private fun initReaderCore() {
        val readerCoreBuilder = ReaderCore.Builder()
            .activity(activity)
            .environment(environment)
            .clientKeystore(clientKeystore)
            .clientKeystorePassword(clientKeystorePassword)
            .trustKeystore(trustKeyStore)
            .trustKeystorePassword(trustKeystorePassword)
            .googleCloudProjectNumber(googleCloudProjectNumber)
            .country(country)

        try {
            // The builder's readerUrl and trustUrl methods are looked up by name and made
            // accessible; if either lookup or call throws, the catch logs it and building goes on
            // with the builder's own URLs.
            readerCoreBuilder::class.java.getDeclaredMethod("readerUrl", String::class.java).also {
                it.isAccessible = true
            }.invoke(readerCoreBuilder, readerUrl)

            // Sits in the same try as readerUrl, so a failure there means trustUrl is never
            // attempted.
            readerCoreBuilder::class.java.getDeclaredMethod("trustUrl", String::class.java).also {
                it.isAccessible = true
            }.invoke(readerCoreBuilder, trustUrl)
        } catch (e: Exception) {
            Log.d("ReaderUI", "Not setting internal urls: $e")
        }

        // Sets the language before any reader screen opens, so later getLocalizedName calls return
        // text for this country.
        Localizer.setLanguage(country)

        // The Huawei key is only given to the builder when one was supplied.
        huaweiSafetyDetectApiKey?.let {
            readerCoreBuilder.huaweiSafetyDetectApiKey(it)
        }

        readerCore = readerCoreBuilder.build()
    }

    suspend fun requestJWT(): String? {
        val readerCore = this.readerCore ?: return null

        // Looks up the member by name among those declared on the runtime class of readerCore; if
        // none matches, the method returns null.
        val member = readerCore::class.declaredMembers.find { it.name == "requestJWT" } ?: return null
        member.apply {
            isAccessible = true
        }

        // callSuspend suspends until the member finishes; toString turns a null result into the
        // text "null", not null.
        return member.callSuspend(readerCore).toString()

    }

    suspend fun translate(readerEnvelope: ReaderEnvelope?): String? {
        val readerCore = this.readerCore ?: return null

        // Same reflective lookup as requestJWT; readerEnvelope is passed through even when it is
        // null.
        val member = readerCore::class.declaredMembers.find { it.name == "translate" } ?: return null
        member.apply {
            isAccessible = true
        }

        return member.callSuspend(readerCore, readerEnvelope).toString()
    }


    internal fun provision(provisionCallBack: ProvisionCallBack) {
        readerCore?.provision(provisionCallBack = provisionCallBack)
    }

    internal fun linkTerminal(terminalJWT: String, linkDeviceCallBack: LinkDeviceCallBack) {
        readerCore?.linkTerminal(
            terminalJWT,
            linkDeviceCallBack
        )
    }


    internal fun disconnectTerminal(profileId: String, callback: DisconnectCallBack) {

        readerCore?.disconnectTerminal(profileId, callback)

    }

    /**
     * The params are stored before showStateModal because it reads profileId from them, and the
     * lambdas read them again once the screen exists.
     */
    internal fun readCard(readCardUIParams: ReadCardUIParams) {
        mReadCardUIParams = readCardUIParams
        showStateModal(
            type = readCardUIParams.type,
            amount = readCardUIParams.amount,
            currencyNumericCode = readCardUIParams.currencyNumericCode,
            activity = activity,
            currencyDefaultFractionDigits = readCardUIParams.currencyDefaultFractionDigits,
            paymentText = readCardUIParams.paymentText,
            enableUiDismiss = mReadCardUIParams.enableUiDismiss
        )
    }

    internal fun readPin(params: ReadPinParams) {
        // Use activity from ReaderStateActivity if available, otherwise keep the activity in params
        val activityToUse = hostStateActivityRef?.get()
        
        // Swapping in the live reader screen makes the PIN step run on top of that screen; with no
        // screen yet, the caller's activity is used.
        val updatedParams = if (activityToUse != null) {
            params.copy(activity = activityToUse)
        } else {
            params
        }
        readerCore?.readPin(updatedParams)

    }


    internal fun readVas(params: ReadVasParams) {
        readerCore?.readVas(params)
    }

    /**
     * Public pass-through with a callback; the private overload below blocks for the result
     * instead.
     */
    internal fun getReaderConfig(profileId: String, callback: io.weldaria.softpos.library.GetConfigCallBack) {
        readerCore?.getReaderConfig(profileId, callback)
    }

    /**
     * Asks the showing ReaderStateFragment to close its activity. Without a live state activity
     * nothing is sent, so no close request is left over for the next reader screen.
     */
    internal fun dismissReaderUi() {
        val stateActivity = hostStateActivityRef?.get() ?: return
        if (stateActivity.isFinishing || stateActivity.isDestroyed) return
        // Launching on the one-at-a-time scope makes closeUi run after any earlier queued
        // updateReaderState calls.
        scope.launch {
            UIStateManager.closeUi()
        }
    }


    private fun showStateModal(
        type: TransactionType,
        amount: Long,
        currencyNumericCode: Int?,
        currencyDefaultFractionDigits: Int,
        activity: Activity? = null,
        paymentText: PaymentText? = null,
        enableUiDismiss: Boolean?
    ) {
        // Fetch kernelCurrencyCode and schemeCodes from ReaderCore
        val readerConfig = readerCore?.let { getReaderConfig(mReadCardUIParams.profileId, it) }
        // Null when the config fetch failed, in which case the extra is put as null.
        val kernelCurrencyCode = readerConfig?.currencyNumericCode
        // Scheme codes are made distinct before becoming an array extra, e.g. codes a, a, b give
        // an array of two.
        val schemeCodes = readerConfig?.schemes?.map { it.code }?.toSet()?.toTypedArray()
        
        // The enum constant name doubles as the localization key.
        val paymentTypeName = Localizer.getLocalizedName(type.name)
        val paymentText = paymentText ?: PaymentText(
            localizedPaymentText = Localizer.getLocalizedName("DEFAULT_PAYMENT_TEXT"),
            englishPaymentText = "Tap Card / Device On Back"
        )
        
        // Register callbacks with unique key
        val callbackKey = UUID.randomUUID().toString()
        // A new key is made for each launch and sent in the intent, so the screen can reach this
        // launch's lambdas.
        CallbackRegistry.register(
            key = callbackKey,
            onCreate = onCreateLambda,
            onFinish = onFinishLambda
        )
        
        val intent = Intent(activity, ReaderStateActivity::class.java).apply {
            putExtra("amount", amount)
            putExtra("defaultFractionDigits", currencyDefaultFractionDigits)
            // Null when the numeric code is missing or unknown.
            putExtra("currencyCode", getCurrencySymbol(currencyNumericCode))
            putExtra("paymentType", paymentTypeName)
            putExtra("environment", environment.toString())
            putExtra("paymentTextAr", paymentText.localizedPaymentText)
            putExtra("paymentTextEn", paymentText.englishPaymentText)
            putExtra("enableUiDismiss", enableUiDismiss)
            putExtra("kernelCurrencyCode", kernelCurrencyCode)
            putExtra("schemeCodes", schemeCodes)
            putExtra("callbackKey", callbackKey)
        }

        // Create animation options for slide up from bottom
        val animationOptions = ActivityOptions.makeCustomAnimation(
            activity?.applicationContext,
            io.weldaria.softpos.R.anim.reader_core_slide_up_enter,
            io.weldaria.softpos.R.anim.reader_core_slide_down_exit
        )

        // Starts the screen with the slide-up enter and slide-down exit animations; nothing starts
        // when activity is null.
        activity?.startActivity(intent, animationOptions.toBundle())

    }


    /**
     * Helper method to get currency symbol from numeric ISO 4217 code
     */
    private fun getCurrencySymbol(currencyNumericCode: Int?): String? {
        // A null code gives null. An unknown code makes getByCode return null, so reading currency
        // throws and the catch returns null. The symbol comes from java.util.Currency, so for 840
        // it depends on the default locale.
        return currencyNumericCode?.let { code ->
            try {
                CurrencyCode.getByCode(code.toInt()).currency.symbol
            } catch (e: Exception) {
                // Return null if currency code is not found
                null
            }
        }
    }

    /**
     * Blocks the calling thread until ReaderCore calls back; any onError gives a null config
     * rather than an exception.
     */
    private fun getReaderConfig(profileId: String, readerCore: ReaderCore): ReaderConfig? {
        val deferred = kotlinx.coroutines.CompletableDeferred<ReaderConfig?>()

        readerCore.getReaderConfig(profileId, object : GetConfigCallBack {
            override fun onSuccess(readerConfig: ReaderConfig) {
                deferred.complete(readerConfig)
            }

            override fun onError(error: WeldaRiaError) {
                deferred.complete(null)
            }
        })

        // Wait for the asynchronous result
        return kotlinx.coroutines.runBlocking {
            deferred.await()
        }
    }

    // Callback Lambdas for ReaderStateActivity
    private val onCreateLambda: (Activity) -> Unit = { stateActivity ->
        android.util.Log.d("CLOSEISSUE", "ReaderUIDelegate onCreateLambda")
        // Store the state activity reference for readPin
        hostStateActivityRef = java.lang.ref.WeakReference(stateActivity)

        // Notify the display listener that the reader UI is shown
        mReadCardUIParams.readerUIDisplayListener?.onDisplayed()

        // Create a wrapper callback that handles both reader callbacks and UI visual states
        val wrappedReaderJobCallBack = object : ReaderJobCallBack {
            // The UI update runs later on the scope, so the caller's callback may see a state
            // before the screen shows it.
            override fun onReaderStateChanged(state: ReaderJobState) {
                // Update UI visual state based on state changes
                scope.launch {
                    UIStateManager.updateReaderState(state)
                }

                // Call the original callback
                mReadCardUIParams.readerJobCallBack.onReaderStateChanged(state)
            }

            override fun onPaymentNetwork(networkName: String?) {
                mReadCardUIParams.readerJobCallBack.onPaymentNetwork(networkName)
            }

            override fun onTransactionUiMessage(message: TransactionUiMessage?) {
                // No UI state change needed for this
                mReadCardUIParams.readerJobCallBack.onTransactionUiMessage(message)
            }

            // Errors are turned into a Reader.Error state so the screen shows them through the
            // same path as other states.
            override fun onReaderError(error: WeldaRiaError) {
                // Update UI to show error state
                scope.launch {
                    UIStateManager.updateReaderState(ReaderJobState.Reader.Error(error))
                }

                // Call the original callback
                mReadCardUIParams.readerJobCallBack.onReaderError(error)
            }


        }

        readerCore?.let {
            // Call the actual readCard logic
            it.readCard(
                readerParams = mReadCardUIParams.copy(
                    activity = stateActivity,
                    readerJobCallBack = wrappedReaderJobCallBack
                )
                    .toReaderParams()
            )
        }
    }

    /**
     * Both arguments are ignored; this only tells the display listener that the screen closed.
     */
    private val onFinishLambda: (Int, android.os.Bundle?) -> Unit = { _, _ ->
        android.util.Log.d("CLOSEISSUE", "ReaderUIDelegate onFinishLambda")
        // Notify the display listener that the reader UI is closed
        mReadCardUIParams.readerUIDisplayListener?.onClosed()
        println("ReaderUICallbackImpl onFinish")
    }






}
