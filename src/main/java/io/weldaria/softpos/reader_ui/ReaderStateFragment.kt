/*
 * Shows a card-reader payment screen: the amount and currency, a four-step progress bar with
 * bilingual prompts, a footer of accepted scheme icons, and a swappable action panel. Arguments
 * come in through newInstance and are read back in onViewCreated, which builds the static parts
 * and then calls observeState. observeState follows UIStateManager's reader state, and after a
 * reader result it also follows the transaction state. Each state maps to a showProgressAnimation
 * status and to one of three panels: read card, process payment or complete transaction.
 * currentUIState and the Job fields are shared by those panel methods, so each panel first cancels
 * the timers the others started before swapping the container's content.
 */
package io.weldaria.softpos.reader_ui

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.neovisionaries.i18n.CurrencyCode
import io.weldaria.softpos.R
import io.weldaria.softpos.databinding.LayoutProcessPaymentBinding
import io.weldaria.softpos.databinding.ReaderCoreFragmentTransactionReaderBinding
import io.weldaria.softpos.databinding.ReaderCoreLayoutCompleteTransactionBinding
import io.weldaria.softpos.library.ReaderJobState
import io.weldaria.softpos.reader_ui.utils.FinishViewTimer
import io.weldaria.softpos.reader_ui.utils.Localizer
import io.weldaria.softpos.reader_ui.utils.formatAmount
import io.weldaria.softpos.reader_ui.utils.safeCollection
import io.weldaria.softpos.reader_ui.utils.viewLifecycleLazy
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Expects its arguments from newInstance, because onViewCreated reads them back by the same string
 * keys.
 */
internal class ReaderStateFragment : Fragment(R.layout.reader_core_fragment_transaction_reader) {
    /**
     * Resolved from the fragment's current view, so it is only used between onViewCreated and
     * onDestroyView.
     */
    private val binding by viewLifecycleLazy(ReaderCoreFragmentTransactionReaderBinding::bind)

    /**
     * Assigned by showReadCard and showProcessPayment, and set to null by clearActionContainer;
     * showCompleteTransaction never assigns it.
     */
    private var actionContainerLayout: View? = null // Layout currently shown in the action container

    private var amount: Long? = null
    private var defaultFractionDigits: Int? = null
    private var currencyCode: String? = null
    private var paymentType: String? = null
    private var environment: String? = null
    private var paymentTextAr: String? = null
    private var paymentTextEn: String? = null
    private var kernelCurrencyCode: Int? = null
    private var schemeCodes: Array<String>? = null

    private var readerVersion: String? = null

    /**
     * Guards the panel methods: COMPLETING makes showCompleteTransaction a no-op, SENDING stops
     * showProcessPayment from inflating again, and NONE lets either proceed.
     */
    private var currentUIState = UIState.NONE
    /**
     * Delayed job that finishes the activity three seconds after the complete panel appears;
     * cancelled whenever another panel takes over.
     */
    private var completeTransactionJob: Job? = null
    /**
     * Countdown coroutine for the process-payment panel, cancelled by every other panel change.
     */
    private var onlineProcessTimer: Job? = null

    private enum class UIState {
        READING,
        COMPLETING,
        SENDING,
        NONE
    }

    companion object {
        private const val TAG = "ReaderStateFragment"

        /**
         * Keys are the scheme codes passed in schemeCodes, values are footer ImageView ids;
         * initFooter ignores any code that has no entry here.
         */
        private val schemeIconMap = mapOf(
            "P1" to R.id.mada_network_img,
            "VC" to R.id.visa_network_img,
            "AX" to R.id.amex_network_img,
            "APPLEPAY" to R.id.apple_pay_network_img,
            "MC" to R.id.mastercard_network_img,
            "TR" to R.id.troy_network_img,
        )

        /**
         * Every null parameter is left out of the Bundle, so onViewCreated sees that key as absent
         * instead of as a stored null.
         */
        fun newInstance(
            amount: Long?,
            defaultFractionDigits: Int?,
            currencyCode: String?,
            paymentType: String?,
            environment: String?,
            paymentTextAr: String?,
            paymentTextEn: String?,
            kernelCurrencyCode: Int?,
            schemeCodes: Array<String>?
        ): ReaderStateFragment {
            val fragment = ReaderStateFragment()
            val args = Bundle()
            amount?.let { args.putLong("amount", it) }
            defaultFractionDigits?.let { args.putInt("defaultFractionDigits", it) }
            currencyCode?.let { args.putString("currencyCode", it) }
            paymentType?.let { args.putString("paymentType", it) }
            environment?.let { args.putString("environment", it) }
            paymentTextAr?.let { args.putString("paymentTextAr", it) }
            paymentTextEn?.let { args.putString("paymentTextEn", it) }
            kernelCurrencyCode?.let { args.putInt("kernelCurrencyCode", it) }
            schemeCodes?.let { args.putStringArray("schemeCodes", it) }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Order matters here: arguments must be loaded before the amount and footer are drawn, and the
     * read-card panel must exist before observeState can replace it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset on each new view so a recreated view handles reader states again after a finished
        // run set the flag.
        isReaderFinished = false
        // Runs before the arguments are loaded, so the tap texts it sets may be unset here;
        // showReadCard below sets them again once the fields are filled.
        showProgressAnimation("INITIAL")
        arguments?.let {
            amount = it.getLong("amount")
            defaultFractionDigits = it.getInt("defaultFractionDigits")
            currencyCode = it.getString("currencyCode")
            paymentType = it.getString("paymentType")
            environment = it.getString("environment")
            paymentTextAr = it.getString("paymentTextAr")
            paymentTextEn = it.getString("paymentTextEn")
            kernelCurrencyCode = it.getInt("kernelCurrencyCode")
            schemeCodes = it.getStringArray("schemeCodes")
        }

        // Stored only; nothing shown in this class reads readerVersion after this point.
        readerVersion = getSdkInfo(requireContext())

        amount?.let {
            // defaultFractionDigits!! holds whenever amount is set here, since both come from the
            // same non-null Bundle and getInt falls back to 0.
            binding.amountText.text = it.formatAmount(defaultFractionDigits!!)
            // Codes 682 and 840 keep the layout's own size and color for the currency text; any
            // other code, including a null one, gets a 16sdp size and the dark brand color.
            if (kernelCurrencyCode != null && kernelCurrencyCode == 682 || kernelCurrencyCode != null && kernelCurrencyCode == 840) {
            } else {
                binding.amountCurrencyText.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(com.intuit.sdp.R.dimen._16sdp)
                )
                binding.amountCurrencyText.setTextColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.reader_core_brand_dark_brand_on_light
                    )
                )

            }

            // May set null text when getCurrencySymbol finds no symbol.
            binding.amountCurrencyText.text = getCurrencySymbol(kernelCurrencyCode)

        }

        // A currencyCode string from the arguments overrides the symbol set above, so it wins
        // whenever both are given.
        currencyCode?.let {
            binding.amountCurrencyText.text = it
        }
        binding.versionText.text = getString(R.string.powered_by)
        binding.transactionTypeText.text = paymentType
        // Hands the done tap to the activity's back dispatcher instead of finishing directly, so
        // any registered back callbacks still run.
        binding.doneButton.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }



        initFooter()

        // The callback empties the action panel when FinishViewTimer fires it.
        with(FinishViewTimer) {
            startFinishViewTimer {
                binding.actionContainer.removeAllViews()
            }
        }

        // Inflates the first panel before observeState starts, so the screen shows the read-card
        // prompt while reader states are still pending.
        showReadCard()

        observeState()
    }

    /**
     * When schemeCodes is present, all mapped icons are hidden first and only listed codes are
     * shown again. For example, ["VC","XX"] leaves just the visa icon visible. When schemeCodes is
     * null, the icons keep their layout visibility.
     */
    private fun initFooter() {
        schemeCodes?.let {
            schemeIconMap.values.forEach { id ->
                view?.findViewById<ImageView>(id)?.visibility = View.GONE
            }

            it.forEach { code ->
                schemeIconMap[code]?.let { id ->
                    view?.findViewById<ImageView>(id)?.visibility = View.VISIBLE
                }
            }
        }

        // The comparison ignores case, so "Production" counts as production; any other value, or a
        // null environment, paints the footer row red with white version text.
        if (!environment.equals("production", true)) {
            binding.poweredByRow.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(), R.color.reader_core_error_red
                )
            )
            binding.versionText.setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.reader_core_white
                )
            )
        }
    }

    /**
     * Set on the first ReaderResult or reader Error; after that, every later reader state is
     * dropped at the top of the collector.
     */
    private var isReaderFinished = false

    /**
     * Colors the four step views green, gray or red for the given stage and sets the prompt texts;
     * an unknown status leaves everything except the progress bar visibility unchanged.
     */
    private fun showProgressAnimation(status: String, errorMessage: String? = null) {
        binding.progressBar.visibility = View.VISIBLE
        when (status) {
            "INITIAL" -> {
                binding.tapMessageTextEn.text = paymentTextEn
                binding.tapMessageTextAr.text = paymentTextAr
                updateStepBackground(binding.progressStep1, R.color.reader_core_success_green)
                updateStepBackground(binding.progressStep2, R.color.reader_core_progress_gray)
                updateStepBackground(binding.progressStep3, R.color.reader_core_progress_gray)
                updateStepBackground(binding.progressStep4, R.color.reader_core_progress_gray)
            }

            "READING" -> {
                binding.tapMessageTextEn.text = paymentTextEn
                binding.tapMessageTextAr.text = paymentTextAr
                updateStepBackground(binding.progressStep1, R.color.reader_core_success_green)
                updateStepBackground(binding.progressStep2, R.color.reader_core_success_green)
                updateStepBackground(binding.progressStep3, R.color.reader_core_success_green)
                updateStepBackground(binding.progressStep4, R.color.reader_core_progress_gray)
            }

            "RETRY" -> {
                binding.tapMessageTextEn.text = "Try Another Card"
                binding.tapMessageTextAr.text = Localizer.getLocalizedName("INSERT_SWIPE_OR_TRY_ANOTHER_CARD")
                updateStepBackground(binding.progressStep1, R.color.reader_core_success_green)
                updateStepBackground(binding.progressStep2, R.color.reader_core_progress_gray)
                updateStepBackground(binding.progressStep3, R.color.reader_core_progress_gray)
                updateStepBackground(binding.progressStep4, R.color.reader_core_progress_gray)
            }

            "SENDING" -> {
                // The flicker animation is set to repeat without end, so step 4 keeps pulsing
                // until a SUCCESS, ERROR or other clearAnimation call stops it.
                val pulseAnim = AnimationUtils.loadAnimation(requireContext(), R.anim.flicker)
                pulseAnim.repeatMode = Animation.RESTART
                pulseAnim.repeatCount = Animation.INFINITE
                binding.tapMessageTextEn.text = paymentTextEn
                binding.tapMessageTextAr.text = paymentTextAr
                binding.progressStep1.clearAnimation()
                binding.progressStep2.clearAnimation()
                binding.progressStep3.clearAnimation()
                binding.progressStep4.startAnimation(pulseAnim)
                updateStepBackground(binding.progressStep1, R.color.reader_core_success_green)
                updateStepBackground(binding.progressStep2, R.color.reader_core_success_green)
                updateStepBackground(binding.progressStep3, R.color.reader_core_success_green)
                updateStepBackground(binding.progressStep4, R.color.reader_core_progress_gray)
            }

            "SUCCESS" -> {
                // This flicker keeps the animation's own repeat settings, and step 4 only turns
                // green after the one-second delay in the coroutine below.
                val pulseAnim = AnimationUtils.loadAnimation(requireContext(), R.anim.flicker)
                binding.progressStep4.clearAnimation()
                binding.progressStep4.startAnimation(pulseAnim)
                lifecycleScope.launch {
                    delay(1000)
                    binding.tapMessageTextEn.text = paymentTextEn
                    binding.tapMessageTextAr.text = paymentTextAr
                    updateStepBackground(binding.progressStep1, R.color.reader_core_success_green)
                    updateStepBackground(binding.progressStep2, R.color.reader_core_success_green)
                    updateStepBackground(binding.progressStep3, R.color.reader_core_success_green)
                    updateStepBackground(binding.progressStep4, R.color.reader_core_success_green)
                }
            }

            "ERROR" -> {
                // Stops any SENDING pulse. Without a message, the fixed English text is shown and
                // the Arabic line is blanked.
                binding.progressStep4.clearAnimation()
                if (errorMessage != null) {
                    binding.tapMessageTextEn.text = errorMessage
                    binding.tapMessageTextAr.text = ""
                } else {
                    binding.tapMessageTextEn.text = "Unexpected Error"
                    binding.tapMessageTextAr.text = ""
                }
                updateStepBackground(binding.progressStep1, R.color.reader_core_success_green)
                updateStepBackground(binding.progressStep2, R.color.reader_core_success_green)
                updateStepBackground(binding.progressStep3, R.color.reader_core_success_green)
                updateStepBackground(binding.progressStep4, R.color.reader_core_error_red)
            }
        }
    }

    /**
     * mutate gives this view its own drawable state, so tinting one step does not recolor the
     * other steps that load the same resource.
     */
    private fun updateStepBackground(view: View, colorResId: Int) {
        val drawable =
            ContextCompat.getDrawable(requireContext(), R.drawable.progress_step_background)!!
                .mutate()
        drawable.setTint(ContextCompat.getColor(requireContext(), colorResId))
        view.background = drawable
    }

    /**
     * Job for the reader-state observer; observeState cancels it before relaunching, and the
     * reader-error branch cancels it to stop observing.
     */
    private var job: Job? = null
    /**
     * Job for the transaction-state collector started after a reader result; cancelled before each
     * relaunch and in onDestroyView.
     */
    private var transactionJob: Job? = null
    private fun observeState() {
        job?.cancel()
        // resetReaderState runs once per launch, before repeatOnLifecycle, so it is not repeated
        // each time the fragment restarts.
        job = lifecycleScope.launch {
            UIStateManager.resetReaderState()
            // The block is cancelled when the lifecycle drops below STARTED and runs again on each
            // return to STARTED.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                safeCollection(UIStateManager.closeState, viewLifecycleOwner) { isClosed ->
                    if (isClosed) {
                        // On close, the panel is emptied before the activity finishes, so no
                        // pending panel work runs on a dead container.
                        binding.actionContainer.removeAllViews()
                        requireActivity().finish()
                    }
                }

                safeCollection(UIStateManager.readerState, viewLifecycleOwner) { state ->
                    if (isReaderFinished) return@safeCollection
                    when (state) {
                        is ReaderJobState.JobStarted, is ReaderJobState.Reader.Waiting -> {
                            Log.d(TAG, "Reader Job Started or Waiting")
                            // Posting to the progress bar defers the UI update to the main
                            // thread's queue, after the current collector callback returns.
                            binding.progressBar.post {
                                showProgressAnimation("INITIAL")
                            }
                        }

                        is ReaderJobState.Reader.Reading -> {
                            Log.d(TAG, "Reader Reading")
                            binding.progressBar.post {
                                showProgressAnimation("READING")
                            }
                        }

                        is ReaderJobState.Reader.Retry -> {
                            Log.d(TAG, "Reader Retry")
                            binding.progressBar.post {
                                showProgressAnimation("RETRY")
                            }
                        }

                        is ReaderJobState.Reader.ReaderResult -> {
                            // The flag is set first so any reader state arriving after this result
                            // is ignored while the transaction flow runs.
                            isReaderFinished = true
                            showProgressAnimation("READING")
                            Log.d(TAG, "Reader Result")
                            Log.d(TAG, "Reader Result: ${state.hashCode()}")
                            transactionJob?.cancel()
                            // Launched in the fragment's lifecycleScope rather than inside
                            // repeatOnLifecycle, so it keeps collecting while the fragment is
                            // stopped. Writing Idle first makes the collector's first value Idle,
                            // which re-shows the read-card panel.
                            transactionJob = lifecycleScope.launch {
                                UIStateManager.transactionState.value =
                                    UIStateManager.TransactionState.Idle
                                UIStateManager.transactionState.collect { transactionState ->
                                    when (transactionState) {
                                        is UIStateManager.TransactionState.Error -> {
                                            Log.e(
                                                TAG, "Transaction Error: ${transactionState.t.message}"
                                            )
                                            showProgressAnimation("ERROR")
                                            // showCompleteTransaction returns early if a complete
                                            // panel is already up, so repeated Error or Success
                                            // values do not restart the three-second finish.
                                            showCompleteTransaction(false)
                                        }

                                        is UIStateManager.TransactionState.Success -> {
                                            Log.d(TAG, "Transaction Success")
                                            showProgressAnimation("SUCCESS")
                                            showCompleteTransaction(true)
                                        }

                                        // Pin and Processing lead to the same UI;
                                        // showProcessPayment keeps an existing countdown running
                                        // instead of restarting it.
                                        UIStateManager.TransactionState.Pin -> {
                                            Log.d(TAG, "Transaction State: Pin Required")
                                            binding.progressBar.post {
                                                showProgressAnimation("SENDING")
                                                showProcessPayment()
                                            }
                                        }


                                        UIStateManager.TransactionState.Idle -> {
                                            Log.d(TAG, "Transaction State: Idle")
                                            binding.progressBar.post {
                                                showProgressAnimation("READING")
                                                // showReadCard cancels any countdown or pending
                                                // finish, so a return to Idle also drops those
                                                // timers.
                                                showReadCard()
                                            }
                                        }

                                        UIStateManager.TransactionState.Processing -> {
                                            Log.d(TAG, "Transaction State: Processing")
                                            binding.progressBar.post {
                                                showProgressAnimation("SENDING")
                                                showProcessPayment()
                                            }
                                        }

                                        else -> {
                                            Log.d(TAG, "Unhandled Transaction State: $transactionState")
                                        }
                                    }
                                }
                            }
                        }

                        is ReaderJobState.Reader.Error -> {
                            isReaderFinished = true
                            Log.e(TAG, "Reader Error: ${state.niceError}")
                            // Cancels the coroutine running this collector, so nothing more is
                            // observed after a reader error; the posted UI update still runs.
                            job?.cancel()
                            binding.progressBar.post {
                                showProgressAnimation("ERROR", state.niceError.message)
                                showCompleteTransaction(false)
                            }
                        }

                        else -> {
                            Log.d(TAG, "Unhandled Reader State: $state")
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets every panel timer and sets the state to NONE before inflating the read-card layout,
     * so neither a pending finish nor a countdown survives the switch.
     */
    private fun showReadCard() {
        completeTransactionJob?.cancel()
        completeTransactionJob = null
        currentUIState = UIState.NONE
        binding.actionContainer.removeAllViews()
        onlineProcessTimer?.cancel()
        onlineProcessTimer = null
        actionContainerLayout = null
        actionContainerLayout = layoutInflater.inflate(
            R.layout.reader_core_layout_read_card, binding.actionContainer, false
        ).also {
            binding.actionContainer.addView(it)
        }
        binding.progressBar.visibility = View.VISIBLE
        binding.tapMessageTextEn.text = paymentTextEn
        binding.tapMessageTextAr.text = paymentTextAr
    }

    /**
     * Builds the success or failure panel, starts its animations and schedules the activity to
     * finish three seconds later unless another panel takes over first.
     */
    private fun showCompleteTransaction(isSuccess: Boolean) {
        if (currentUIState == UIState.COMPLETING) {
            return
        }
        onlineProcessTimer?.cancel()
        onlineProcessTimer = null
        completeTransactionJob?.cancel()
        completeTransactionJob = null
        binding.actionContainer.removeAllViews()
        currentUIState = UIState.COMPLETING
        val view = layoutInflater.inflate(
            R.layout.reader_core_layout_complete_transaction, binding.actionContainer, false
        ).also {
            binding.actionContainer.addView(it)
        }
        val completeBinding = ReaderCoreLayoutCompleteTransactionBinding.bind(view)
        val drawableId =
            if (isSuccess) R.drawable.reader_core_anim_payment_success else R.drawable.reader_core_anim_payment_failed
        val resumeDrawable = AppCompatResources.getDrawable(requireContext(), drawableId)
        completeBinding.statusAnimImg.setImageDrawable(resumeDrawable)
        if (!isSuccess) {
            // The 40-pixel padding applies only to the failure animation; success keeps the layout
            // padding.
            completeBinding.statusAnimImg.setPadding(40, 40, 40, 40)
        }

        val tintRes =
            if (isSuccess) R.color.reader_core_success_green else R.color.reader_core_error_red
        val tintColor = ContextCompat.getColor(requireContext(), tintRes)
        completeBinding.statusBackgroundImg.setColorFilter(tintColor)
        completeBinding.rippleAnim.setColorFilter(tintColor)

        // Both casts need the layouts' drawables to be AnimatedVectorDrawable, or they throw
        // ClassCastException.
        val rippleDrawable = completeBinding.rippleAnim.drawable as AnimatedVectorDrawable
        rippleDrawable.start()
        val readerDrawable = completeBinding.statusAnimImg.drawable as AnimatedVectorDrawable
        readerDrawable.start()

        // The finish only happens if the state is still COMPLETING after the delay; showReadCard
        // and showProcessPayment both cancel this job, and the catch then resets the state to
        // NONE.
        completeTransactionJob = lifecycleScope.launch {
            try {
                delay(3000)
                if (currentUIState == UIState.COMPLETING) {
                    currentUIState = UIState.NONE
                    binding.actionContainer.removeAllViews()
                    requireActivity().finish()
                }
            } catch (e: CancellationException) {
                currentUIState = UIState.NONE
            }
        }
    }

    /**
     * Only inflates the panel and starts the countdown when it is not already SENDING, so repeated
     * Pin or Processing values keep one running counter.
     */
    private fun showProcessPayment() {
        completeTransactionJob?.cancel()
        completeTransactionJob = null
        Log.d(TAG, "Current UI State: $currentUIState")
        if (currentUIState != UIState.SENDING) {
            Log.d(TAG, "Starting process payment UI with state $currentUIState")
            clearActionContainer()
            currentUIState = UIState.SENDING
            actionContainerLayout = layoutInflater.inflate(
                R.layout.layout_process_payment, binding.actionContainer, false
            )
            binding.actionContainer.addView(actionContainerLayout)
            val processPaymentBinding = LayoutProcessPaymentBinding.bind(actionContainerLayout!!)
            // The loop shows 60, 59, down to 1, one value per second, and exits once timeLeft
            // reaches 0 or the state leaves SENDING.
            var timeLeft = 60
            // Uses the view's lifecycle scope, so the countdown stops when the view is destroyed
            // even without an explicit cancel.
            onlineProcessTimer = viewLifecycleOwner.lifecycleScope.launch {
                while (isActive && currentUIState == UIState.SENDING && timeLeft > 0) {
                    processPaymentBinding.counterText.text = timeLeft.toString()
                    delay(1000)
                    timeLeft--
                }
            }
        }
    }

    /**
     * Used before inflating the process panel; it cancels the countdown but leaves
     * completeTransactionJob to the caller.
     */
    private fun clearActionContainer() {
        onlineProcessTimer?.cancel()
        onlineProcessTimer = null
        actionContainerLayout = null
        binding.actionContainer.removeAllViews()
    }

    /**
     * Cancels the delayed finish and transaction collector so neither touches the UI or finishes
     * the activity after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        completeTransactionJob?.cancel()
        completeTransactionJob = null
        transactionJob?.cancel()
        transactionJob = null
        currentUIState = UIState.NONE
        binding.actionContainer.removeAllViews()
    }

    /**
     * Android 13 and above use the ApplicationInfoFlags overload and older versions use the int
     * flag. Both read the same manifest meta-data key, and "Unknown" is returned when there is no
     * meta-data or no such key.
     */
    private fun getSdkInfo(context: Context): String {
        val applicationInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
            )
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
        }
        return applicationInfo.metaData?.getString("io.weldaria.softpos.reader_ui_version")
            ?: "Unknown"
    }

    /**
     * Codes 682 and 840 return fixed symbols. Other codes are looked up in the CurrencyCode table,
     * and the symbol comes from java.util.Currency for the default locale. A null code, a code the
     * table lacks, or any exception during lookup yields null.
     */
    private fun getCurrencySymbol(currencyCode: Int?): String? {
        return try {
            when (currencyCode) {
                682 -> "\uFDFC"
                840 -> "$"
                else -> currencyCode?.let { CurrencyCode.getByCode(currencyCode) }?.currency?.symbol
            }
        } catch (e: Exception) {
            null
        }
    }
}
