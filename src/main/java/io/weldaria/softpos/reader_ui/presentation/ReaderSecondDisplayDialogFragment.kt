/*
 * Shows a reader screen in a dialog: a Presentation when the stored display id names a non-default
 * display that resolves, otherwise a plain Dialog on the activity's own display. Inside it, a
 * child NavHostFragment runs a navigation graph. Owners push SecondDisplayEvent values through
 * dispatchEvent, and each value is turned into a destination with an argument bundle. An event
 * that arrives before the controller exists, or after state is saved, waits in a one-slot queue
 * that is drained in onViewCreated and onStart. The drawer view slides up from below when shown
 * and slides back down before the real dismissal. Dock placement and realtime blur are decided
 * from the device profile, the display metrics and the memory class.
 */
package io.weldaria.softpos.reader_ui.presentation

import android.animation.Animator
import android.app.ActivityManager
import android.app.Dialog
import android.app.Presentation
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.RenderEffect
import android.graphics.Shader
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment

import io.weldaria.softpos.R
import io.weldaria.softpos.reader_ui.UiDockPosition
import io.weldaria.softpos.reader_ui.utils.DeviceProfile

import kotlin.collections.ArrayDeque
import kotlin.math.roundToInt

internal class ReaderSecondDisplayDialogFragment : DialogFragment() {

    companion object {
        const val ARG_DISPLAY_ID = "display_id"
        private const val ARG_DOCK_POSITION = "dock_position"
        /**
         * Opacity of the dim behind the dialog window, applied together with FLAG_DIM_BEHIND in
         * onCreateDialog.
         */
        private const val SECOND_DISPLAY_DIM_AMOUNT = 0.5f
        private const val TAG = "SecondDisplayAnim"

        // Realtime blur is only applied above this memory class (MB).
        private const val MIN_BLUR_MEMORY_CLASS_MB = 128

        // Fixed layout size for the S90 secondary display.
        private const val S90_SECONDARY_DISPLAY_WIDTH_PX = 400
        /**
         * Besides sizing the compact window and container, this height is also the slide distance
         * when neither the view nor its parent has been measured yet.
         */
        private const val S90_SECONDARY_DISPLAY_HEIGHT_PX = 142

        // Slide animation timing: consistent duration for both entering and exiting.
        private const val SLIDE_ANIMATION_DURATION_MS = 500L

        // Dock margin scaling: Uses a 1280x800 reference.
        private const val DOCK_MARGIN_REFERENCE_WIDTH_PX = 1280f
        /**
         * Dock margins scale linearly from a 72 px margin on this reference. A 1920 px wide
         * display gives 1920 * 72 / 1280 = 108 px, and an axis of 1080 px against the 800 px
         * reference gives 97.2, which rounds to 97 px, before the dp clamp below.
         */
        private const val DOCK_MARGIN_REFERENCE_HEIGHT_PX = 800f
        private const val DOCK_MARGIN_REFERENCE_PX = 72f
        /**
         * Bounds, converted with the display density, that scaledMarginPx clamps every
         * proportional margin to. At density 2 they are 32 px and 240 px.
         */
        private const val DOCK_MARGIN_MIN_DP = 16f
        private const val DOCK_MARGIN_MAX_DP = 120f

        // Keeps bottom-centered docks from sitting directly on the edge.
        private const val BOTTOM_CENTER_VERTICAL_MARGIN_RATIO = 0.02f

        /**
         * The dock position is stored by enum name and left out when null, so onCreate reads it
         * back as null and the layout falls back to ABSOLUTE_CENTER.
         */
        fun newInstance(displayId: Int, dockPosition: UiDockPosition?): ReaderSecondDisplayDialogFragment {
            return ReaderSecondDisplayDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_DISPLAY_ID, displayId)
                    dockPosition?.let { putString(ARG_DOCK_POSITION, it.name) }
                }
            }
        }

        // Argument keys
        const val ARG_AMOUNT = "amount"
        const val ARG_FRACTION = "fraction"
        const val ARG_CURRENCY = "currency"
        const val ARG_PAYMENT_TYPE = "payment_type"
        const val ARG_PAYMENT_TEXT_EN = "payment_text_en"
        const val ARG_PAYMENT_TEXT_AR = "payment_text_ar"
        const val ARG_SCHEME_CODES = "scheme_codes"
        const val ARG_CARD_SCHEME_RID = "card_scheme_rid"
        const val ARG_ENVIRONMENT = "environment"
        const val ARG_EXTRA_MESSAGE = "extra_message"
        /**
         * Only Processing events set the processing flag, and only Receipt events set the result
         * flag and its fields, so the other reader bundles carry none of these keys.
         */
        const val ARG_IS_PROCESSING = "is_processing"
        const val ARG_IS_RESULT = "is_result"
        const val ARG_RESULT_SUCCESS = "result_success"
        const val ARG_RESULT_TITLE = "result_title"
        const val ARG_RESULT_MESSAGE = "result_message"
    }

    /**
     * If this stays DEFAULT_DISPLAY, onCreateDialog builds an ordinary Dialog instead of a
     * Presentation.
     */
    private var displayId: Int = Display.DEFAULT_DISPLAY

    private var dockPosition: UiDockPosition? = null

    /**
     * Resolved in onAttach and cleared in onDetach, so the ready and dismissed notifications reach
     * only a currently attached owner.
     */
    private var callbacks: Callbacks? = null

    /**
     * Holds at most one event, because dispatchEvent clears the queue before adding and a Hide
     * event empties it.
     */
    private val pendingEvents: ArrayDeque<SecondDisplayEvent> = ArrayDeque()

    private var navHostFragment: NavHostFragment? = null
    private var navController: NavController? = null

    /**
     * The three flags keep the slide animations from replaying or overlapping. onDestroyView
     * resets them, so a recreated view slides in again.
     */
    private var isEnterStatePrepared: Boolean = false
    private var hasPlayedEnterAnimation: Boolean = false
    private var isDismissAnimationRunning: Boolean = false

    interface Callbacks {
        fun onPresentationReady(fragment: ReaderSecondDisplayDialogFragment)
        fun onPresentationDismissed()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment that implements Callbacks wins over the hosting activity. If neither
        // implements it, no notifications are sent.
        callbacks = when {
            parentFragment is Callbacks -> parentFragment as Callbacks
            context is Callbacks -> context
            else -> null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.WeldaRia_SecondDisplayDialogTheme)

        arguments?.let { args ->
            displayId = args.getInt(ARG_DISPLAY_ID, Display.DEFAULT_DISPLAY)
            // An unknown or missing name yields null, which the layout code treats as
            // ABSOLUTE_CENTER.
            dockPosition = UiDockPosition.fromNameOrNull(args.getString(ARG_DOCK_POSITION))
        }

        // Non-cancelable: the dialog is only dismissed programmatically.
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activityContext = requireActivity()
        val secondaryDisplay = resolveDisplay()

        log("onCreateDialog displayId=$displayId resolved=${secondaryDisplay?.displayId ?: "null"}")

        // Both checks are needed. An id whose display cannot be resolved, for example because it
        // was disconnected, falls back to a normal Dialog on the activity's screen.
        val dialog: Dialog = if (secondaryDisplay != null && displayId != Display.DEFAULT_DISPLAY) {
            object : Presentation(activityContext, secondaryDisplay, theme) {}
        } else {
            Dialog(activityContext, theme)
        }

        // Both flags and the dim amount are set on whichever kind of dialog was built, so the
        // screen stays awake and is dimmed behind the dialog in either case.
        dialog.setOwnerActivity(activityContext)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window?.setDimAmount(SECOND_DISPLAY_DIM_AMOUNT)

        // Disable system window animations: we drive our own translationY animation.
        dialog.window?.setWindowAnimations(0)

        // With window animations set to 0, the only motion is the translationY slide started from
        // onStart.
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Prefer the dialog's context for inflation.
        val layoutInflater = LayoutInflater.from(dialog?.context ?: inflater.context)
        // attachToRoot is false because DialogFragment attaches the returned view to the dialog
        // itself.
        return layoutInflater.inflate(R.layout.reader_core_presentation_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters here. The nav host is committed synchronously so that navController exists
        // before onPresentationReady lets the owner dispatch events. Queued events are then
        // flushed, and the drawer is offset before its first frame so it does not flash in its
        // final position.
        applyLayoutConfiguration(view)
        applyBackdropBlur(view)

        navHostFragment = ensureNavHostFragment()
        navController = navHostFragment?.navController

        callbacks?.onPresentationReady(this)
        flushPendingEvents()

        prepareEnterState(view)
        log("onViewCreated preparedEnterState rootH=${view.height}")
    }

    override fun onStart() {
        super.onStart()

        // The compact window takes a fixed pixel size. Every other case fills the dialog's
        // display.
        if (isS90CompactDisplay()) {
            dialog?.window?.setLayout(S90_SECONDARY_DISPLAY_WIDTH_PX, S90_SECONDARY_DISPLAY_HEIGHT_PX)
        } else {
            dialog?.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        }

        // The enter slide starts here instead of in onViewCreated so that it runs once the window
        // is shown. hasPlayedEnterAnimation keeps later onStart calls from replaying it.
        applyBlurBehind()

        // Start the enter animation once the window is shown.
        view?.let { root ->
            playEnterAnimation(root)
        }

        // A second flush delivers events that were queued while a fragment manager's state was
        // saved and could not navigate then.
        flushPendingEvents()
        log("onStart rootH=${view?.height ?: -1}")
    }

    override fun onDestroyView() {
        // These resets let a view recreated for the same fragment instance prepare and play its
        // enter slide again.
        hasPlayedEnterAnimation = false
        isDismissAnimationRunning = false
        isEnterStatePrepared = false
        navController = null
        navHostFragment = null

        log("onDestroyView")
        super.onDestroyView()
    }

    override fun dismissAllowingStateLoss() {
        // The slide-out path returns false only when there is no view. In that case the dialog is
        // dismissed at once. While a slide-out is already running, further calls do nothing.
        if (dismissWithSlideAnimation()) return
        super.dismissAllowingStateLoss()
    }

    override fun onDetach() {
        callbacks = null
        super.onDetach()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callbacks?.onPresentationDismissed()
    }

    // ── SecondDisplayEvent dispatch ──────────────────────────────────────────

    fun dispatchEvent(event: SecondDisplayEvent) {
        // Hide drops any queued event and starts the dismissal. Other events navigate at once when
        // possible; otherwise they replace the queue, so only the latest survives. If Reader and
        // then Processing arrive before the controller is ready, only Processing is shown.
        when (event) {
            is SecondDisplayEvent.Hide -> { pendingEvents.clear(); dismissAllowingStateLoss() }
            else -> {
                val controller = navController
                if (controller != null && canNavigateNow()) {
                    navigate(controller, event)
                } else {
                    pendingEvents.clear()
                    pendingEvents.addLast(event)
                }
            }
        }
    }

    private fun canNavigateNow(): Boolean {
        // Navigation is not allowed once either fragment manager has saved its state.
        if (childFragmentManager.isStateSaved) return false
        // This local shadows the fragment's own childFragmentManager. It is the nav host's child
        // manager, so both levels must be unsaved before navigating.
        val childFragmentManager = navHostFragment?.childFragmentManager ?: return false
        return !childFragmentManager.isStateSaved
    }

    /** Reader destination, using the compact variant on the S90 presentation. */
    private fun getReaderFragmentId(): Int =
        if (isS90CompactDisplay()) {
            R.id.s90CompactSecondDisplayReaderFragment
        } else {
            R.id.secondDisplayReaderFragment
        }

    /**
     * Returns false while no dialog exists yet, and also for the plain-Dialog fallback, which then
     * gets the full-size layout and reader destination.
     */
    private fun isS90CompactDisplay(): Boolean = DeviceProfile.isS90 && dialog is Presentation

    private fun navigate(
        controller: NavController,
        event: SecondDisplayEvent,
    ) {
        // Processing and Receipt reuse the reader destination and differ from Reader only by the
        // extra flags added to the same data bundle.
        when (event) {
            is SecondDisplayEvent.Splash -> {
                navigateInternal(controller, R.id.secondDisplaySplashFragment, bundleForData(event.data))
            }
            is SecondDisplayEvent.Reader -> {
                navigateInternal(controller, getReaderFragmentId(), bundleForData(event.data))
            }
            is SecondDisplayEvent.Processing ->
                navigateInternal(controller, getReaderFragmentId(), bundleForData(event.data).apply {
                    putBoolean(ARG_IS_PROCESSING, true)
                })

            is SecondDisplayEvent.Receipt ->
                navigateInternal(controller, getReaderFragmentId(), bundleForData(event.data).apply {
                    putBoolean(ARG_IS_RESULT, true)
                    putBoolean(ARG_RESULT_SUCCESS, event.success)
                    putString(ARG_RESULT_TITLE, event.title)
                    putString(ARG_RESULT_MESSAGE, event.message)
                })

            is SecondDisplayEvent.Hide -> dismissAllowingStateLoss()
        }
    }

    private fun prepareEnterState(root: View) {
        // The slide applies to the inner drawer view when the layout has one, and to the whole
        // root otherwise.
        val drawerRoot = root.findViewById<View>(R.id.reader_second_display_root) ?: root
        // Skip when detached or when the enter state/animation has already been handled.
        if (!isAdded || hasPlayedEnterAnimation || isEnterStatePrepared) return

        // Called from onViewCreated, where the view is usually not laid out yet. The distance then
        // comes from the parent height or the display-height fallbacks.
        val slideDistance = resolveSlideDistance(drawerRoot)
        drawerRoot.animate().cancel()
        // Start from below the screen edge.
        drawerRoot.translationY = slideDistance
        isEnterStatePrepared = true
        log("prepareEnterState rootH=${drawerRoot.height} dist=$slideDistance")
    }

    private fun playEnterAnimation(root: View) {
        val drawerRoot = root.findViewById<View>(R.id.reader_second_display_root) ?: root
        // Skip when detached or when the enter animation has already been played.
        if (!isAdded || hasPlayedEnterAnimation) return
        // Lets the enter slide still begin from the offset position if the preparation in
        // onViewCreated was skipped.
        if (!isEnterStatePrepared) {
            prepareEnterState(root)
        }
        // Set before starting so that re-entering onStart, for example after returning from the
        // background, does not run the slide a second time.
        hasPlayedEnterAnimation = true
        log("enterAnimation.start y=${drawerRoot.translationY} rootH=${drawerRoot.height}")
        // Cancelling first stops any animation already on the view, so the enter slide starts from
        // the current offset.
        drawerRoot.animate().cancel()
        drawerRoot.animate()
            .translationY(0f)
            .setDuration(SLIDE_ANIMATION_DURATION_MS)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) = Unit

                override fun onAnimationRepeat(animation: Animator) = Unit

                override fun onAnimationCancel(animation: Animator) {
                    log("enterAnimation.cancel y=${drawerRoot.translationY}")
                }

                override fun onAnimationEnd(animation: Animator) {
                    log("enterAnimation.end y=${drawerRoot.translationY}")
                }
            })
            .start()
    }

    private fun dismissWithSlideAnimation(): Boolean {
        // Returning true without acting keeps dismissAllowingStateLoss from dismissing immediately
        // while the slide-out is still running.
        if (isDismissAnimationRunning) return true
        val root = view ?: return false
        val drawerRoot = root.findViewById<View>(R.id.reader_second_display_root) ?: root

        isDismissAnimationRunning = true
        val slideDistance = resolveSlideDistance(drawerRoot)
        log("dismissAnimation.start y=${drawerRoot.translationY} dist=$slideDistance")
        // Any running enter slide is cancelled, so the exit starts from wherever the drawer
        // currently sits.
        drawerRoot.animate().cancel()
        drawerRoot.animate()
            .translationY(slideDistance)
            .setDuration(SLIDE_ANIMATION_DURATION_MS)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) = Unit

                override fun onAnimationRepeat(animation: Animator) = Unit

                // Cancellation also completes the dismissal, so an interrupted slide-out still
                // closes the dialog.
                override fun onAnimationCancel(animation: Animator) {
                    completeDismiss()
                }

                override fun onAnimationEnd(animation: Animator) {
                    completeDismiss()
                }

                // Guards against running the dismissal twice when both the cancel and end
                // callbacks fire for the same animation.
                private var isHandled = false
                private fun completeDismiss() {
                    if (isHandled) return
                    isHandled = true
                    // If the fragment is no longer added, the real dismissal is skipped.
                    if (!isAdded) return
                    isDismissAnimationRunning = false
                    log("dismissAnimation.end y=${drawerRoot.translationY}")
                    superDismissAllowingStateLoss()
                }
            })
            .start()
        return true
    }

    private fun resolveSlideDistance(view: View): Float {
        // Fallback order is the view height, then the parent height, then the fixed compact
        // height, then the display height. An unmeasured view in a 720 px parent slides 720 px.
        val viewHeight = view.height
        if (viewHeight > 0) return viewHeight.toFloat()

        // Fall back to the parent's height when the view isn't measured yet.
        val containerHeight = (view.parent as? View)?.height ?: 0
        if (containerHeight > 0) return containerHeight.toFloat()

        if (isS90CompactDisplay()) {
            return S90_SECONDARY_DISPLAY_HEIGHT_PX.toFloat()
        }

        // Fallback: screen height.
        val screenHeight = resources.displayMetrics.heightPixels
        return screenHeight.toFloat()
    }

    /**
     * Performs the actual dismissal once the exit animation has finished.
     */
    private fun superDismissAllowingStateLoss() {
        isDismissAnimationRunning = false
        log("superDismissAllowingStateLoss")
        // Calls the superclass directly so that the overridden dismissAllowingStateLoss, which
        // would start the slide again, is bypassed.
        super.dismissAllowingStateLoss()
    }

    private fun log(message: String) {
        // The uptime stamp and the instance hash code let log lines from overlapping dialog
        // instances be told apart and ordered.
        Log.d(TAG, "t=${SystemClock.uptimeMillis()} id=${hashCode()} $message")
    }

    private fun flushPendingEvents() {
        val controller = navController ?: return
        if (!canNavigateNow()) return

        // Drained in arrival order. In practice this is at most one event, given how dispatchEvent
        // fills the queue.
        while (pendingEvents.isNotEmpty()) {
            val pending = pendingEvents.removeFirst()
            navigate(controller, pending)
        }
    }

    private fun navigateInternal(
        controller: NavController,
        destinationId: Int,
        args: Bundle,
    ) {
        // Popping back to the graph's start destination, without removing it, keeps the back stack
        // at the start plus one screen. Single-top reuses the top destination when it matches
        // instead of stacking a copy.
        val navOptions =
            NavOptions.Builder()
                .setPopUpTo(controller.graph.startDestinationId, inclusive = false)
                .setLaunchSingleTop(true)
                .build()

        controller.navigate(destinationId, args, navOptions)
    }

    /**
     * Only non-null fields are written, so a destination finds any absent value missing from its
     * bundle rather than set to a default.
     */
    private fun bundleForData(data: ReaderDisplayData): Bundle =
        Bundle().apply {
            data.amount?.let { putLong(ARG_AMOUNT, it) }
            data.defaultFractionDigits?.let { putInt(ARG_FRACTION, it) }
            data.currencyCode?.let { putString(ARG_CURRENCY, it) }
            data.paymentType?.let { putString(ARG_PAYMENT_TYPE, it) }
            data.paymentTextEn?.let { putString(ARG_PAYMENT_TEXT_EN, it) }
            data.paymentTextAr?.let { putString(ARG_PAYMENT_TEXT_AR, it) }
            data.schemeCodes?.let { putStringArray(ARG_SCHEME_CODES, it) }
            data.cardSchemeRid?.let { putString(ARG_CARD_SCHEME_RID, it) }
            data.environment?.let { putString(ARG_ENVIRONMENT, it) }
        }

    private fun resolveDisplay(): Display? {
        // Null when the fragment is not attached, when the service is unavailable, or when no
        // display has that id. Each of these leads to the plain Dialog.
        val mgr = context?.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager ?: return null
        return mgr.getDisplay(displayId)
    }

    private fun resolveReaderSecondDisplayNavGraphId(): Int {
        // The graph is looked up by name at run time. A result of 0 means it is not in the merged
        // resources, and check then throws IllegalStateException.
        val graphId =
            resources.getIdentifier(
                "reader_second_display_nav",
                "navigation",
                requireContext().packageName,
            )
        check(graphId != 0) { "Missing @navigation/reader_second_display_nav in merged resources." }
        return graphId
    }

    private fun applyLayoutConfiguration(root: View) {
        // Without the container, or with non-FrameLayout parameters, the layout from XML is left
        // unchanged.
        val container = root.findViewById<View>(R.id.reader_second_display_container) ?: return
        val params = container.layoutParams as? FrameLayout.LayoutParams ?: return

        if (isS90CompactDisplay()) {
            params.width = S90_SECONDARY_DISPLAY_WIDTH_PX
            params.height = S90_SECONDARY_DISPLAY_HEIGHT_PX
            params.gravity = Gravity.NO_GRAVITY
            // The compact case fills the fixed-size window exactly, so gravity and margins are
            // cleared.
            params.setMargins(0, 0, 0, 0)
            container.layoutParams = params
            return
        }

        val position = dockPosition ?: UiDockPosition.ABSOLUTE_CENTER
        val dockGravity = position.gravity
        val displayMetrics = root.resources.displayMetrics
        val offset =
            resolveDockWindowOffset(
                dockGravity = dockGravity,
                displayMetrics = displayMetrics,
                layoutDirection = root.resources.configuration.layoutDirection,
            )

        params.gravity = dockGravity
        params.leftMargin = offset.left
        params.topMargin = offset.top
        params.rightMargin = offset.right
        params.bottomMargin = offset.bottom
        // Absolute and relative margins are both set. Under RTL the start margin takes the right
        // offset, which keeps START and END docks on the side that resolveHorizontalGravity
        // picked.
        if (root.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            // Swap start/end for RTL so START/END dock positions resolve correctly too.
            params.marginStart = offset.right
            params.marginEnd = offset.left
        } else {
            params.marginStart = offset.left
            params.marginEnd = offset.right
        }
        container.layoutParams = params
    }

    private fun resolveDockWindowOffset(
        dockGravity: Int,
        displayMetrics: DisplayMetrics,
        layoutDirection: Int,
    ): DockWindowOffset {
        val horizontalGravity = resolveHorizontalGravity(dockGravity, layoutDirection)
        val verticalGravity = dockGravity and Gravity.VERTICAL_GRAVITY_MASK

        // Bottom-center uses a single bottom margin of 2% of the display height, with no dp clamp.
        // A height of 1080 px gives 21.6, which rounds to 22 px. An unknown height of 0 uses 800
        // and gives 16 px.
        if (horizontalGravity == Gravity.CENTER_HORIZONTAL && verticalGravity == Gravity.BOTTOM) {
            val compactHeight =
                if (displayMetrics.heightPixels > 0) {
                    displayMetrics.heightPixels
                } else {
                    DOCK_MARGIN_REFERENCE_HEIGHT_PX.toInt()
                }
            return DockWindowOffset(
                left = 0,
                top = 0,
                right = 0,
                bottom = (compactHeight * BOTTOM_CENTER_VERTICAL_MARGIN_RATIO).roundToInt(),
            )
        }

        val horizontalMargin =
            scaledMarginPx(
                axisSizePx = displayMetrics.widthPixels,
                baselineAxisPx = DOCK_MARGIN_REFERENCE_WIDTH_PX,
                displayMetrics = displayMetrics,
            )
        val verticalMargin =
            scaledMarginPx(
                axisSizePx = displayMetrics.heightPixels,
                baselineAxisPx = DOCK_MARGIN_REFERENCE_HEIGHT_PX,
                displayMetrics = displayMetrics,
            )

        // Only an edge the dock touches gets a margin. Centered axes get 0, so a TOP|LEFT dock has
        // left and top margins only.
        return DockWindowOffset(
            left = if (horizontalGravity == Gravity.LEFT) horizontalMargin else 0,
            top = if (verticalGravity == Gravity.TOP) verticalMargin else 0,
            right = if (horizontalGravity == Gravity.RIGHT) horizontalMargin else 0,
            bottom = if (verticalGravity == Gravity.BOTTOM) verticalMargin else 0,
        )
    }

    /**
     * START and END are mapped to absolute LEFT or RIGHT by layout direction, so the margin checks
     * above compare against LEFT and RIGHT only.
     */
    private fun resolveHorizontalGravity(gravity: Int, layoutDirection: Int): Int =
        when (gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
            Gravity.START -> {
                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) Gravity.RIGHT else Gravity.LEFT
            }
            Gravity.END -> {
                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) Gravity.LEFT else Gravity.RIGHT
            }
            else -> gravity and Gravity.HORIZONTAL_GRAVITY_MASK
        }

    private fun scaledMarginPx(
        axisSizePx: Int,
        baselineAxisPx: Float,
        displayMetrics: DisplayMetrics,
    ): Int {
        // A zero axis size falls back to the reference size, which gives exactly 72 px before the
        // clamp.
        val resolvedAxisSizePx = if (axisSizePx > 0) axisSizePx.toFloat() else baselineAxisPx
        val proportionalMargin = resolvedAxisSizePx * (DOCK_MARGIN_REFERENCE_PX / baselineAxisPx)
        return proportionalMargin
            .roundToInt()
            .coerceIn(dpToPx(DOCK_MARGIN_MIN_DP, displayMetrics), dpToPx(DOCK_MARGIN_MAX_DP, displayMetrics))
    }

    /**
     * Rounds to the nearest pixel. For example, 16 dp at density 2.625 gives 42 px.
     */
    private fun dpToPx(dp: Float, displayMetrics: DisplayMetrics): Int =
        (dp * displayMetrics.density).roundToInt()

    private fun applyBlurBehind() {
        // Realtime window blur needs API 31 or higher, and it is skipped on constrained devices as
        // decided by shouldApplyRealtimeBlur.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        if (!shouldApplyRealtimeBlur()) return

        val dialogWindow = dialog?.window ?: return
        val blurRadiusPx = resources.getDimensionPixelSize(R.dimen.second_display_blur_radius)

        // Enable blur behind the dialog window.
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)

        // The attributes are assigned back because changes to the returned layout params take
        // effect only when they are set on the window again.
        val blurParams = dialogWindow.attributes.apply {
            blurBehindRadius = blurRadiusPx
        }
        dialogWindow.attributes = blurParams
        dialogWindow.setBackgroundBlurRadius(blurRadiusPx)
    }

    private fun applyBackdropBlur(root: View) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        if (!shouldApplyRealtimeBlur()) return

        val backdrop = root.findViewById<View>(R.id.reader_second_display_backdrop) ?: return
        val blurRadiusPx =
            resources.getDimensionPixelSize(R.dimen.second_display_blur_radius).toFloat()
        backdrop.setBackgroundColor(Color.argb(1, 0, 0, 0)) // Nearly transparent background for the blurred backdrop.
        // Blurs the backdrop view's own drawing. CLAMP repeats edge pixels so the blurred edges do
        // not fade to transparent.
        backdrop.setRenderEffect(RenderEffect.createBlurEffect(blurRadiusPx, blurRadiusPx, Shader.TileMode.CLAMP))
    }

    private fun shouldApplyRealtimeBlur(): Boolean {
        val activityManager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        if (activityManager.isLowRamDevice) return false
        // Strictly greater, so a device reporting exactly 128 MB gets no blur.
        return activityManager.memoryClass > MIN_BLUR_MEMORY_CLASS_MB
    }

    private fun ensureNavHostFragment(): NavHostFragment {
        // Reuses a host already restored by the child fragment manager, so recreation does not add
        // a second graph host.
        val existing =
            childFragmentManager.findFragmentById(R.id.second_display_nav_host) as? NavHostFragment
        if (existing != null) return existing

        val createdHost =
            NavHostFragment.create(
                resolveReaderSecondDisplayNavGraphId(),
                bundleOf(),
            )

        // commitNow runs the transaction synchronously, which makes createdHost.navController
        // usable as soon as this method returns.
        childFragmentManager
            .beginTransaction()
            .replace(R.id.second_display_nav_host, createdHost)
            .setPrimaryNavigationFragment(createdHost)
            .commitNow()

        return createdHost
    }

    /**
     * Pixel margins for each absolute edge, computed before they are copied into the container's
     * layout params.
     */
    private data class DockWindowOffset(
        val left: Int,
        val top: Int,
        val right: Int,
        val bottom: Int,
    )
}
