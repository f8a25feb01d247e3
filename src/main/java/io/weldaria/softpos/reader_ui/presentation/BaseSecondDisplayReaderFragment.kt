/*
 * Drives a card-payment reader screen on a second display. On view creation it fills in the
 * amount, prompts, scheme footer and powered-by row from the arguments, then either shows a final
 * result or collects UIStateManager.uiState while the view is resumed. Each new state is checked
 * against the last rendered fields, and renderState then swaps one of three inflated layouts into
 * the action container and recolours a four-step progress bar. currentUiState and
 * actionContainerLayout together decide whether a layout is reused or inflated again. When PIN
 * entry moves to the secondary display, the whole reader view is hidden and its backgrounds are
 * later restored from copies taken at creation.
 */
package io.weldaria.softpos.reader_ui.presentation

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import io.weldaria.softpos.R
import io.weldaria.softpos.reader_ui.ReaderUiPhase
import io.weldaria.softpos.reader_ui.ReaderUiState
import io.weldaria.softpos.reader_ui.SecondDisplayEventHost
import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.softpos.reader_ui.utils.clampPillCornerForLegacyApi
import io.weldaria.softpos.reader_ui.utils.formatAmount
import io.weldaria.softpos.reader_ui.utils.Localizer
import io.weldaria.softpos.reader_ui.utils.PaymentSchemeFooterRenderer
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Subclasses can only override the three layout resource ids; all rendering and state tracking
 * stays in this class.
 */
internal abstract class BaseSecondDisplayReaderFragment : Fragment(R.layout.reader_second_display_reader_fragment) {

    /**
     * Collector of UIStateManager.uiState. It is cancelled before a relaunch and in onDestroyView.
     */
    private var stateJob: Job? = null
    /**
     * Delayed final step of the SUCCESS animation. It is cancelled whenever another progress
     * status is drawn or the read-card layout is inflated, so it cannot repaint over newer state.
     */
    private var progressJob: Job? = null
    /**
     * Countdown coroutine. startProcessTimerIfNeeded checks isActive on it so that a second
     * countdown is never started alongside a running one.
     */
    private var timerJob: Job? = null

    /**
     * Root of the layout currently inflated into action_container, or null after clearing. The
     * show methods check it together with currentUiState to skip inflating the same layout again.
     */
    private var actionContainerLayout: View? = null
    /**
     * Seconds left on the processing countdown. It is set back to 60 by stopProcessTimer(reset =
     * true), by a fresh process-payment inflation and by onDestroyView.
     */
    private var timerSecondsRemaining = 60
    /**
     * Last value accepted by setPinUiVisible, so the reader view is hidden or shown only when the
     * value changes. The countdown also reads it to pause.
     */
    private var isPinUiVisible = false
    /**
     * Which of the three layouts sits in the container. It is tracked separately from
     * ReaderUiPhase, because several phases share one layout.
     */
    private var currentUiState: UiState = UiState.NONE
    /**
     * The fields from here through lastRenderedPaymentNetworkRid hold the values of the last state
     * passed to renderState, and the collector uses them to drop repeats.
     */
    private var lastRenderedPhase: ReaderUiPhase? = null
    private var lastRenderedErrorMessage: String? = null
    private var lastRenderedPromptEn: String? = null
    private var lastRenderedPromptAr: String? = null
    private var lastRenderedPaymentNetworkRid: String? = null
    /**
     * The fields from here through poweredByBgBackground are filled by
     * captureReaderDesignBackgrounds. A "had" flag records that a background existed even when no
     * copy could be made, so a resource fallback can be used.
     */
    private var readerRootHadBackground = false
    private var readerRootBackground: Drawable? = null
    private var poweredByBgHadBackground = false
    private var poweredByBgBackground: Drawable? = null

    /**
     * Layouts inflated into action_container for the read-card, processing and result stages.
     */
    protected open val readCardLayoutRes: Int = R.layout.reader_second_display_layout_read_card
    protected open val processPaymentLayoutRes: Int = R.layout.reader_second_display_layout_process_payment
    protected open val completeTransactionLayoutRes: Int = R.layout.reader_second_display_layout_complete_transaction

    private enum class UiState {
        READING,
        SENDING,
        COMPLETING,
        NONE
    }

    /**
     * Returns null when the fragment has no activity or the activity does not implement
     * SecondDisplayEventHost. In that case renderState never hides the reader for PIN.
     */
    private fun secondDisplayHost(): SecondDisplayEventHost? {
        return activity as? SecondDisplayEventHost
    }

    /**
     * Arguments are required: requireArguments throws if the fragment was created without a
     * bundle.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val args = requireArguments()
        val data = ReaderDisplayData.from(args)
        // True when either the processing flag or the result flag is set. Here it only picks the
        // footer's starting phase, Success instead of Idle.
        val postReadMode = args.getBoolean(ReaderSecondDisplayDialogFragment.ARG_IS_PROCESSING, false) ||
                args.getBoolean(ReaderSecondDisplayDialogFragment.ARG_IS_RESULT, false)

        // Backgrounds are captured after binding and before any hide can clear them.
        // setReaderDesignHidden(false) then makes the root visible and attaches a fresh copy of
        // each captured background.
        applyOutlineClipping(view)
        bindStaticState(view, data, postReadMode)
        captureReaderDesignBackgrounds(view)
        setReaderDesignHidden(false)

        // Result mode draws the final status and returns without observing UIStateManager, so
        // later state emissions never change this screen.
        if (args.getBoolean(ReaderSecondDisplayDialogFragment.ARG_IS_RESULT, false)) {
            val success = args.getBoolean(ReaderSecondDisplayDialogFragment.ARG_RESULT_SUCCESS, false)
            // For example, if the result flag is set, success is false and there is no message,
            // the ERROR branch shows "Unexpected Error" with step 4 red.
            showProgressAnimation(
                view,
                status = if (success) "SUCCESS" else "ERROR",
                data = data,
                errorMessage = if (success) null else args.getString(ReaderSecondDisplayDialogFragment.ARG_RESULT_MESSAGE)
            )
            showCompleteTransaction(view, success)
            return
        }

        // Normal path: read card with the INITIAL progress first. If the processing flag is set,
        // the processing layout and SENDING progress replace it at once. The collector may then
        // redraw according to the first collected state.
        showReadCard(view)
        showProgressAnimation(view, status = "INITIAL", data = data)

        if (args.getBoolean(ReaderSecondDisplayDialogFragment.ARG_IS_PROCESSING, false)) {
            showProcessPayment(view)
            showProgressAnimation(view, status = "SENDING", data = data)
        }

        observeReaderUiState(view, data)
    }

    /**
     * Cleanup runs before super.onDestroyView while view is still reachable.
     * setPinUiVisible(false) restores backgrounds from the stored copies, so it must run before
     * those copies are cleared below.
     */
    override fun onDestroyView() {
        stateJob?.cancel()
        stateJob = null
        progressJob?.cancel()
        progressJob = null
        timerJob?.cancel()
        timerJob = null
        actionContainerLayout = null
        timerSecondsRemaining = 60
        setPinUiVisible(false)
        currentUiState = UiState.NONE
        lastRenderedPhase = null
        lastRenderedErrorMessage = null
        lastRenderedPaymentNetworkRid = null
        readerRootHadBackground = false
        readerRootBackground = null
        poweredByBgHadBackground = false
        poweredByBgBackground = null
        super.onDestroyView()
    }

    private fun bindStaticState(view: View, data: ReaderDisplayData, postReadMode: Boolean) {
        val amountText = view.findViewById<TextView>(R.id.amount_text)
        val amountCurrencyText = view.findViewById<TextView>(R.id.amount_currency_text)
        val tapMessageTextEn = view.findViewById<TextView>(R.id.tap_message_text_en)
        val tapMessageTextAr = view.findViewById<TextView>(R.id.tap_message_text_ar)
        val transactionTypeText = view.findViewById<TextView>(R.id.transaction_type_text)

        // Falls back to the default payment label when the arguments carry no payment type.
        val paymentTypeText = data.paymentType
            ?: getString(R.string.reader_second_display_payment_default)

        // The amount is formatted only when both amount and defaultFractionDigits are present. For
        // example, an amount with null digits shows "--".
        amountText.text = data.amount
            ?.takeIf { data.defaultFractionDigits != null }
            ?.let { it.formatAmount(data.defaultFractionDigits ?: 0) }
            ?: "--"
        amountCurrencyText.text = data.currencyCode ?: ""
        transactionTypeText.text = paymentTypeText
        // The lookup is nullable because the transaction type card may be absent from the layout.
        view.findViewById<CardView?>(R.id.transaction_type_card_view)?.clampPillCornerForLegacyApi()

        tapMessageTextEn.text = data.paymentTextEn
            ?: getString(R.string.reader_second_display_tap_card)
        // Localizer decides whether the English prompt is visible. The second prompt view is left
        // visible here.
        tapMessageTextEn.visibility = if (Localizer.shouldShowEnglishPaymentText()) View.VISIBLE else View.GONE

        tapMessageTextAr.text = data.paymentTextAr
            ?: getString(R.string.reader_second_display_tap_card)
        // Only for language code "tr": the second prompt is enlarged to at least the English size
        // and made bold.
        promoteTurkishText(tapMessageTextAr, tapMessageTextEn)
        renderSchemeFooter(
            view = view,
            data = data,
            selectedPaymentNetworkRid = data.cardSchemeRid,
            phase = if (postReadMode) ReaderUiPhase.Success else ReaderUiPhase.Idle
        )

        // The colours and version of the powered-by row depend on the environment string from the
        // arguments.
        updatePoweredBy(view, data.environment)
    }

    private fun observeReaderUiState(view: View, data: ReaderDisplayData) {
        stateJob?.cancel()
        // flowWithLifecycle stops collecting when the view lifecycle drops below RESUMED and
        // restarts on resume. Any value delivered again after a restart is skipped by the check
        // below if it is unchanged.
        stateJob = viewLifecycleOwner.lifecycleScope.launch {
            UIStateManager.uiState
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.RESUMED)
                .collect { state ->
                    if (
                        state.phase == lastRenderedPhase &&
                        state.readerPromptEn == lastRenderedPromptEn &&
                        state.readerPromptAr == lastRenderedPromptAr &&
                        state.paymentNetworkRid == lastRenderedPaymentNetworkRid &&
                        (state.phase != ReaderUiPhase.Error || state.errorMessage == lastRenderedErrorMessage)
                    ) {
                        return@collect
                    }
                    // The new values are stored before rendering, so a state is never rendered
                    // twice, even if rendering returns early.
                    lastRenderedPhase = state.phase
                    lastRenderedErrorMessage = state.errorMessage
                    lastRenderedPromptEn = state.readerPromptEn
                    lastRenderedPromptAr = state.readerPromptAr
                    lastRenderedPaymentNetworkRid = state.paymentNetworkRid
                    renderState(view, data, state)
                }
        }
    }

    /**
     * PIN hides the reader only when the phase is Pin and the host asks for PIN on the secondary
     * display. Every other phase shows the reader again.
     */
    internal fun renderState(view: View, data: ReaderDisplayData, state: ReaderUiState) {
        setPinUiVisible(
            state.phase == ReaderUiPhase.Pin &&
                secondDisplayHost()?.shouldShowPinOnSecondary() == true
        )
        // The state's payment network takes priority over the card scheme from the arguments.
        renderSchemeFooter(
            view = view,
            data = data,
            selectedPaymentNetworkRid = state.paymentNetworkRid ?: data.cardSchemeRid,
            phase = state.phase
        )

        // Any phase not listed leaves the layout and progress bar as they are. Only the PIN
        // visibility and the footer above are updated.
        when (state.phase) {
            ReaderUiPhase.Idle,
            ReaderUiPhase.Waiting -> {
                showReadCard(view)
                showProgressAnimation(view, status = "INITIAL", data = data, state = state)
            }

            ReaderUiPhase.Reading -> {
                showReadCard(view)
                showProgressAnimation(view, status = "READING", data = data, state = state)
            }

            ReaderUiPhase.Retry -> {
                showReadCard(view)
                showProgressAnimation(view, status = "RETRY", data = data, state = state)
            }

            // CardRead already switches to the processing layout, but it draws the READING
            // progress: three green steps and no flicker.
            ReaderUiPhase.CardRead -> {
                showProcessPayment(view)
                showProgressAnimation(view, status = "READING", data = data, state = state)
            }

            // All these phases share the processing layout. Coming back from Pin,
            // showProcessPayment reuses the layout and restarts the countdown where it stopped.
            ReaderUiPhase.Processing,
            ReaderUiPhase.Dcc,
            ReaderUiPhase.RoutingAwaitingExecute,
            ReaderUiPhase.Pin -> {
                showProcessPayment(view)
                showProgressAnimation(view, status = "SENDING", data = data, state = state)
            }

            // The countdown is reset and the processing layout removed, leaving the container
            // empty. Progress is drawn with the default state, so a later processing phase
            // inflates the layout again from 60.
            ReaderUiPhase.RoutingAwaitingInstallmentSelection -> {
                stopProcessTimer(reset = true)
                if (currentUiState == UiState.SENDING) {
                    clearActionContainer(view)
                    currentUiState = UiState.NONE
                }
                showProgressAnimation(view, status = "SENDING", data = data)
            }

            else -> Unit
        }
    }

    private fun setPinUiVisible(visible: Boolean) {
        // Repeated calls with the same value do nothing. This keeps every render from resetting
        // the view's visibility and backgrounds.
        if (isPinUiVisible == visible) return
        isPinUiVisible = visible
        setReaderDesignHidden(visible)
    }

    /**
     * Copies are made with constantState.newDrawable().mutate(), so the stored drawables are
     * independent of the ones attached to the views.
     */
    private fun captureReaderDesignBackgrounds(root: View) {
        readerRootHadBackground = root.background != null
        readerRootBackground = root.background?.constantState?.newDrawable()?.mutate()
        val poweredByBgView = root.findViewById<View?>(R.id.poweredByBg)
        poweredByBgHadBackground = poweredByBgView?.background != null
        poweredByBgBackground = poweredByBgView?.background?.constantState?.newDrawable()?.mutate()
    }

    /**
     * Does nothing without a view. Hiding sets the root to GONE and clears both backgrounds.
     */
    private fun setReaderDesignHidden(hidden: Boolean) {
        val root = view ?: return
        val poweredByBgView = root.findViewById<View>(R.id.poweredByBg)
        if (hidden) {
            root.visibility = View.GONE
            root.background = null
            poweredByBgView?.background = null
            return
        }

        root.visibility = View.VISIBLE
        // Each restore attaches a new copy, so the stored snapshot itself never belongs to a view.
        // If no copy can be made but a background existed, the round_corners resource is used
        // instead; otherwise the background stays null.
        val rootDrawable = readerRootBackground?.constantState?.newDrawable()?.mutate()
        if (rootDrawable != null) {
            root.background = rootDrawable
        } else if (readerRootHadBackground) {
            root.setBackgroundResource(R.drawable.round_corners)
        } else {
            root.background = null
        }
        // The powered-by background follows the same rules as the root, with round_corners_bottom
        // as its fallback.
        if (poweredByBgView != null) {
            val poweredByDrawable = poweredByBgBackground?.constantState?.newDrawable()?.mutate()
            if (poweredByDrawable != null) {
                poweredByBgView.background = poweredByDrawable
            } else if (poweredByBgHadBackground) {
                poweredByBgView.setBackgroundResource(R.drawable.round_corners_bottom)
            } else {
                poweredByBgView.background = null
            }
        }
    }

    private fun showReadCard(view: View) {
        // Already showing the read-card layout, so nothing is rebuilt. This keeps repeated Idle,
        // Waiting, Reading or Retry states from inflating it again.
        if (currentUiState == UiState.READING && actionContainerLayout != null) return

        // Leaving processing or a result: the countdown is reset and a pending SUCCESS step
        // cancelled before the container is cleared.
        stopProcessTimer(reset = true)
        progressJob?.cancel()
        progressJob = null
        clearActionContainer(view)

        actionContainer(view)?.let { container ->
            val layout = layoutInflater.inflate(readCardLayoutRes, container, false)
            container.addView(layout)
            actionContainerLayout = layout
            currentUiState = UiState.READING
        }
    }

    private fun showProcessPayment(view: View) {
        // Already processing, for example moving from CardRead to Processing or back from Pin.
        // Only the countdown is kept running, without resetting it.
        if (currentUiState == UiState.SENDING && actionContainerLayout != null) {
            startProcessTimerIfNeeded()
            return
        }

        clearActionContainer(view)
        val container = actionContainer(view) ?: return
        val layout = layoutInflater.inflate(processPaymentLayoutRes, container, false)
        container.addView(layout)
        actionContainerLayout = layout
        currentUiState = UiState.SENDING
        // Every freshly inflated processing layout counts down from 60.
        timerSecondsRemaining = 60
        startProcessTimerIfNeeded()
    }

    private fun showCompleteTransaction(view: View, success: Boolean) {
        // The countdown always stops and resets. The result layout is inflated only if it isn't
        // already in place, but the icon, colours and animations below are applied on every call.
        stopProcessTimer(reset = true)
        if (currentUiState != UiState.COMPLETING || actionContainerLayout == null) {
            clearActionContainer(view)
            val container = actionContainer(view) ?: return
            val layout = layoutInflater.inflate(completeTransactionLayoutRes, container, false)
            container.addView(layout)
            actionContainerLayout = layout
            currentUiState = UiState.COMPLETING
        }

        val layout = actionContainerLayout ?: return
        val statusAnimImg = layout.findViewById<ImageView>(R.id.status_anim_img)
        val statusBackgroundImg = layout.findViewById<ImageView>(R.id.status_background_img)
        val rippleAnim = layout.findViewById<ImageView>(R.id.ripple_anim)

        statusAnimImg.setImageResource(
            if (success) {
                R.drawable.reader_core_anim_payment_success
            } else {
                R.drawable.reader_core_anim_payment_failed
            }
        )

        if (success) {
            statusAnimImg.setPadding(0, 0, 0, 0)
        } else {
            // The failure icon gets 3 dp of padding. For example, at density 2.75 that is 3 × 2.75
            // = 8.25, truncated to 8 px.
            val padding = (3 * resources.displayMetrics.density).toInt()
            statusAnimImg.setPadding(padding, padding, padding, padding)
        }

        // One colour tints both the status background and the ripple: green on success, red on
        // failure.
        val color = if (success) R.color.reader_core_success_green else R.color.reader_core_error_red
        statusBackgroundImg.setColorFilter(ContextCompat.getColor(requireContext(), color))
        rippleAnim.setColorFilter(ContextCompat.getColor(requireContext(), color))

        (rippleAnim.drawable as? AnimatedVectorDrawable)?.start()
        (statusAnimImg.drawable as? AnimatedVectorDrawable)?.start()
    }

    /**
     * Returns null when the root has no action_container. Callers then skip inflating.
     */
    private fun actionContainer(root: View): LinearLayoutCompat? {
        return root.findViewById(R.id.action_container)
    }

    private fun clearActionContainer(root: View) {
        actionContainer(root)?.removeAllViews()
        // Dropping the reference makes the next show method inflate its layout again.
        actionContainerLayout = null
    }

    private fun startProcessTimerIfNeeded() {
        // Does not start a second countdown. It also returns when the current layout has no
        // counter_text view.
        if (timerJob?.isActive == true) return
        val counterTextView = actionContainerLayout?.findViewById<TextView>(R.id.counter_text) ?: return
        // A countdown that has already run out just shows its value and never restarts.
        if (timerSecondsRemaining <= 0) {
            counterTextView.text = timerSecondsRemaining.toString()
            return
        }

        timerJob = viewLifecycleOwner.lifecycleScope.launch {
            // The loop also ends once currentUiState leaves SENDING, which is checked on each
            // pass. Example: it shows 60, waits 1 s, goes to 59, and so on. After showing 1 it
            // waits and goes to 0, and the loop exits.
            while (isActive && currentUiState == UiState.SENDING && timerSecondsRemaining > 0) {
                counterTextView.text = timerSecondsRemaining.toString()
                // The countdown is paused while the PIN UI is shown
                if (isPinUiVisible) {
                    // While PIN is shown, it polls every 250 ms without counting down.
                    delay(250)
                } else {
                    delay(1000)
                    // Checked again after the delay: a second during which PIN appeared is not
                    // counted.
                    if (!isPinUiVisible) {
                        timerSecondsRemaining -= 1
                    }
                }
            }
            // Shows the value at exit, for example 0 when the countdown ran out.
            counterTextView.text = timerSecondsRemaining.toString()
        }
    }

    private fun stopProcessTimer(reset: Boolean) {
        timerJob?.cancel()
        timerJob = null
        if (reset) {
            timerSecondsRemaining = 60
        }
    }

    /**
     * Calls without a state use a default Idle state. setPaymentText then falls back to the data's
     * texts for any prompt that state lacks.
     */
    private fun showProgressAnimation(
        view: View,
        status: String,
        data: ReaderDisplayData,
        state: ReaderUiState = ReaderUiState(null, ReaderUiPhase.Idle),
        errorMessage: String? = null
    ) {
        // Returns without drawing when the fragment is detached or any of the four step views is
        // missing.
        val context = context ?: return
        val step1 = view.findViewById<View>(R.id.progress_step_1) ?: return
        val step2 = view.findViewById<View>(R.id.progress_step_2) ?: return
        val step3 = view.findViewById<View>(R.id.progress_step_3) ?: return
        val step4 = view.findViewById<View>(R.id.progress_step_4) ?: return
        val tapTitle = view.findViewById<TextView?>(R.id.tap_message_text_en)
        val tapSubtitle = view.findViewById<TextView?>(R.id.tap_message_text_ar)
        // Visibility is set again on each call, because the ERROR branch forces the title visible
        // and hides the subtitle.
        tapTitle?.visibility = if (Localizer.shouldShowEnglishPaymentText()) View.VISIBLE else View.GONE
        tapSubtitle?.visibility = View.VISIBLE
        if (tapTitle != null && tapSubtitle != null) promoteTurkishText(tapSubtitle, tapTitle)

        // A pending SUCCESS step is cancelled so that it cannot turn step 4 green after a newer
        // status.
        progressJob?.cancel()
        progressJob = null

        // Step colours: INITIAL and RETRY make step 1 green. READING makes steps 1–3 green.
        // SENDING makes 1–3 green with step 4 flickering grey. SUCCESS does the same, then turns
        // step 4 green after 1 s. ERROR makes step 4 red. Any other status string changes only the
        // text visibility.
        when (status) {
            "INITIAL" -> {
                setPaymentText(tapTitle, state, data, tapSubtitle)
                step4.clearAnimation()
                updateStepBackground(context, step1, R.color.reader_core_success_green)
                updateStepBackground(context, step2, R.color.reader_core_progress_gray)
                updateStepBackground(context, step3, R.color.reader_core_progress_gray)
                updateStepBackground(context, step4, R.color.reader_core_progress_gray)
            }

            "SENDING" -> {
                setProcessingText(tapTitle, tapSubtitle)
                val flicker = AnimationUtils.loadAnimation(context, R.anim.flicker)
                step1.clearAnimation()
                step2.clearAnimation()
                step3.clearAnimation()
                step4.startAnimation(flicker)
                updateStepBackground(context, step1, R.color.reader_core_success_green)
                updateStepBackground(context, step2, R.color.reader_core_success_green)
                updateStepBackground(context, step3, R.color.reader_core_success_green)
                updateStepBackground(context, step4, R.color.reader_core_progress_gray)
            }

            "SUCCESS" -> {
                setPaymentText(tapTitle, state, data, tapSubtitle)
                step4.clearAnimation()
                updateStepBackground(context, step1, R.color.reader_core_success_green)
                updateStepBackground(context, step2, R.color.reader_core_success_green)
                updateStepBackground(context, step3, R.color.reader_core_success_green)
                updateStepBackground(context, step4, R.color.reader_core_progress_gray)
                step4.startAnimation(AnimationUtils.loadAnimation(context, R.anim.flicker))
                // After one second, if the fragment is still added, step 4 turns green and stops
                // flickering. It uses the step views captured at launch.
                progressJob = viewLifecycleOwner.lifecycleScope.launch {
                    delay(1000)
                    if (!isAdded) return@launch
                    updateStepBackground(context, step1, R.color.reader_core_success_green)
                    updateStepBackground(context, step2, R.color.reader_core_success_green)
                    updateStepBackground(context, step3, R.color.reader_core_success_green)
                    updateStepBackground(context, step4, R.color.reader_core_success_green)
                    step4.clearAnimation()
                }
            }

            "ERROR" -> {
                step4.clearAnimation()
                updateStepBackground(context, step1, R.color.reader_core_success_green)
                updateStepBackground(context, step2, R.color.reader_core_success_green)
                updateStepBackground(context, step3, R.color.reader_core_success_green)
                updateStepBackground(context, step4, R.color.reader_core_error_red)
                // Without a message, the English fallback text is shown. The second line is
                // emptied and hidden.
                tapTitle?.text = errorMessage ?: "Unexpected Error"
                tapTitle?.visibility = View.VISIBLE
                tapSubtitle?.text = ""
                tapSubtitle?.visibility = View.GONE
            }

            "RETRY" -> {
                // The state's prompts take priority over the fixed retry texts.
                tapTitle?.text = state.readerPromptEn ?: "Try Another Card"
                tapSubtitle?.text = state.readerPromptAr
                    ?: Localizer.getLocalizedName("INSERT_SWIPE_OR_TRY_ANOTHER_CARD")
                step4.clearAnimation()
                updateStepBackground(context, step1, R.color.reader_core_success_green)
                updateStepBackground(context, step2, R.color.reader_core_progress_gray)
                updateStepBackground(context, step3, R.color.reader_core_progress_gray)
                updateStepBackground(context, step4, R.color.reader_core_progress_gray)
            }

            "READING" -> {
                setPaymentText(tapTitle, state, data, tapSubtitle)
                step4.clearAnimation()
                updateStepBackground(context, step1, R.color.reader_core_success_green)
                updateStepBackground(context, step2, R.color.reader_core_success_green)
                updateStepBackground(context, step3, R.color.reader_core_success_green)
                updateStepBackground(context, step4, R.color.reader_core_progress_gray)
            }
        }
    }

    /**
     * Each line resolves in the same order: the state's prompt, then the data's text, then the
     * tap-card string. For example, a null English prompt with data text "X" shows "X".
     */
    private fun setPaymentText(
        primaryView: TextView?,
        state: ReaderUiState,
        data: ReaderDisplayData,
        secondaryView: TextView?
    ) {
        primaryView?.text = state.readerPromptEn
            ?: data.paymentTextEn
            ?: getString(R.string.reader_second_display_tap_card)
        secondaryView?.text = state.readerPromptAr
            ?: data.paymentTextAr
            ?: getString(R.string.reader_second_display_tap_card)
    }

    private fun setProcessingText(primaryView: TextView?, secondaryView: TextView?) {
        primaryView?.text = getString(R.string.reader_second_display_processing)
        // The second line comes from Localizer, not from string resources.
        secondaryView?.text = Localizer.getLocalizedName("PROCESSING")
    }

    private fun updateStepBackground(context: Context, view: View, colorRes: Int) {
        // mutate() keeps the tint from reaching other users of the shared drawable. The !! throws
        // if the drawable resource cannot be loaded.
        val drawable: Drawable = ContextCompat.getDrawable(context, R.drawable.progress_step_background)!!.mutate()
        drawable.setTint(ContextCompat.getColor(context, colorRes))
        view.background = drawable
    }

    private fun promoteTurkishText(localizedView: TextView, englishView: TextView) {
        if (Localizer.currentLanguageCode() != "tr") return
        // textSize is in pixels, so it is set in COMPLEX_UNIT_PX to avoid scaling it again. For
        // example, 14 px against 20 px gives 20 px. Calling this twice leaves the size unchanged.
        localizedView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            maxOf(localizedView.textSize, englishView.textSize)
        )
        localizedView.setTypeface(localizedView.typeface, Typeface.BOLD)
    }

    private fun renderSchemeFooter(
        view: View,
        data: ReaderDisplayData,
        selectedPaymentNetworkRid: String?,
        phase: ReaderUiPhase
    ) {
        // The footer's layout and highlighting are delegated entirely to
        // PaymentSchemeFooterRenderer, using the scheme codes from the arguments.
        PaymentSchemeFooterRenderer.render(
            view,
            data.schemeCodes,
            selectedPaymentNetworkRid,
            phase
        )
    }

    private fun updatePoweredBy(root: View, environment: String?) {
        val poweredByRootView = root.findViewById<View?>(R.id.poweredByRow)
        // Nothing is drawn when the layout has no powered-by row.
        if (poweredByRootView != null) {
            val poweredByTextView = root.findViewById<TextView?>(R.id.versionText)
            val sdkNumberView = root.findViewById<TextView?>(R.id.versionNumberText)
            poweredByTextView?.text = getString(R.string.powered_by)
            sdkNumberView?.text = "v${getSdkVersion()}"

            // The match is case-insensitive. Any other value, including null, gets a red row with
            // white text. For example, "PRODUCTION" gets a transparent row with brand-coloured
            // text.
            if (environment.equals("production", ignoreCase = true)) {
                poweredByRootView.setBackgroundColor(Color.TRANSPARENT)
                val brandColor = ContextCompat.getColor(requireContext(), R.color.reader_core_brand_dark_brand_on_light)
                poweredByTextView?.setTextColor(brandColor)
                sdkNumberView?.setTextColor(brandColor)
            } else {
                val redColor = ContextCompat.getColor(requireContext(), R.color.reader_core_error_red)
                poweredByRootView.setBackgroundColor(redColor)
                val whiteColor = ContextCompat.getColor(requireContext(), R.color.reader_core_white)
                poweredByTextView?.setTextColor(whiteColor)
                sdkNumberView?.setTextColor(whiteColor)
            }
        }
    }

    private fun getSdkVersion(): String {
        // API 33 and later use the ApplicationInfoFlags overload; older versions use the int-flag
        // call.
        val appInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().packageManager.getApplicationInfo(
                requireContext().packageName,
                PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
            )
        } else {
            @Suppress("DEPRECATION")
            requireContext().packageManager.getApplicationInfo(
                requireContext().packageName,
                PackageManager.GET_META_DATA
            )
        }
        // Reads the version from the app's own manifest meta-data and shows "Unknown" when the key
        // is missing.
        return appInfo.metaData?.getString("io.weldaria.softpos.reader_ui_version") ?: "Unknown"
    }

    private fun applyOutlineClipping(root: View) {
        // The outline follows the current background, so clipping changes whenever
        // setReaderDesignHidden swaps or clears the backgrounds.
        root.outlineProvider = ViewOutlineProvider.BACKGROUND
        root.clipToOutline = true
        root.findViewById<View?>(R.id.poweredByBg)?.apply {
            outlineProvider = ViewOutlineProvider.BACKGROUND
            clipToOutline = true
        }
    }
}
