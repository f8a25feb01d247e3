/*
 * Shows the reader screen as a dimmed, bottom-sheet style activity hosting a ReaderStateFragment
 * built from intent extras. On creation it looks up a pair of functions in CallbackRegistry under
 * the "callbackKey" extra, wraps them as a ReaderUICallback and reports itself as created.
 * finish() reports RESULT_OK through the same callback and then clears that registry entry. The
 * "enableUiDismiss" extra decides whether the back button and dragging the sheet away can close
 * the screen. On wide screens the sheet's gravity and rounded background follow the placements
 * stored in UIConfiguration.
 */
package io.weldaria.softpos.reader_ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.weldaria.softpos.R
import io.weldaria.softpos.databinding.ReaderCoreActivityReaderStateBinding
import io.weldaria.softpos.reader_ui.utils.CallbackRegistry
import io.weldaria.softpos.reader_ui.utils.HorizontalUI
import io.weldaria.softpos.reader_ui.utils.UIConfiguration
import io.weldaria.softpos.reader_ui.utils.VerticalUI
import io.weldaria.softpos.utils.hideSystemNavigationBar
import io.weldaria.softpos.utils.isWideScreenDevice

class ReaderStateActivity : AppCompatActivity() {

    private lateinit var binding: ReaderCoreActivityReaderStateBinding
    /**
     * Stays null when the intent has no "callbackKey" or the registry has no entry for it; then
     * the created and finished reports are skipped.
     */
    private var readerUICallback: ReaderUICallback? = null
    /**
     * Starts at true and is replaced in onCreate by the intent extra, which also defaults to true.
     */
    private var enableUiDismiss = true

    /**
     * onActivityFinished defaults data to null, and finish() only ever passes RESULT_OK.
     */
    interface ReaderUICallback {
        fun onActivityCreated(activity: Activity)
        fun onActivityFinished(resultCode: Int, data: Bundle? = null)
    }

    /**
     * onCreate does not run again for a reused instance, so the fragment is not rebuilt. Storing
     * the new intent makes finish() read its "callbackKey" when clearing the registry.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and before inflation so the views are created
        // with it.
        setTheme(R.style.WeldaRia_Sdk_ReaderTheme)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        super.onCreate(savedInstanceState)

        binding = ReaderCoreActivityReaderStateBinding.inflate(layoutInflater)
        setContentView(binding.root)

        dimBackground()
        // The registry entry is destructured into two functions, one called on creation and one on
        // finishing, and an adapter object exposes them as ReaderUICallback.
        readerUICallback = intent.getStringExtra("callbackKey")?.let { CallbackRegistry.get(it) }?.let { (onCreated, onFinished) ->
            object : ReaderUICallback {
                override fun onActivityCreated(activity: Activity) = onCreated(activity)
                override fun onActivityFinished(resultCode: Int, data: Bundle?) = onFinished(resultCode, data)
            }
        }

        // The creation report is sent before the fragment is added and before window setup.
        readerUICallback?.onActivityCreated(this)

        enableUiDismiss = intent.getBooleanExtra("enableUiDismiss", true)

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, and replacing it again would lose its state.
        if (savedInstanceState == null) {
            // Missing extras fall back to 0 for the numbers and to an empty array for scheme
            // codes. The string extras may be null and are passed on as they are.
            val amount = intent.getLongExtra("amount", 0)
            val defaultFractionDigits = intent.getIntExtra("defaultFractionDigits", 0)
            val currencyCode = intent.getStringExtra("currencyCode")
            val paymentType = intent.getStringExtra("paymentType")
            val environment = intent.getStringExtra("environment")
            val paymentTextAr = intent.getStringExtra("paymentTextAr")
            val paymentTextEn = intent.getStringExtra("paymentTextEn")
            val kernelCurrencyCode = intent.getIntExtra("kernelCurrencyCode", 0)
            val schemeCodes = intent.getStringArrayExtra("schemeCodes") ?: arrayOf()

            val fragment = ReaderStateFragment.newInstance(
                amount,
                defaultFractionDigits,
                currencyCode,
                paymentType,
                environment,
                paymentTextAr,
                paymentTextEn,
                kernelCurrencyCode,
                schemeCodes
            )

            supportFragmentManager.beginTransaction().apply {
                replace(R.id.fragment_container, fragment)
            }.commit()
        }

        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.isAppearanceLightStatusBars = true

        // With decor fitting turned off, content draws behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) // to keep screen on
        // The call is queued on the decor view, so it runs after onCreate returns and the window
        // is set up.
        window.decorView.post {
            hideSystemNavigationBar()
        }

        createUiConfigurations()
        initBottomSheetBehavior(enableUiDismiss)

        // This callback is always enabled, so it consumes every back press. When dismissal is
        // disabled, back does nothing and the screen stays open.
        onBackPressedDispatcher.addCallback(this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (enableUiDismiss) finish()
                }
            }
        )
    }

    private fun dimBackground() {
        val layoutParams = window.attributes
        // A value of 0.5 dims what lies behind the window to half. The attributes are reassigned
        // so the window applies the change.
        layoutParams.dimAmount = 0.5f
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.attributes = layoutParams
    }

    /**
     * The sheet opens expanded and never rests collapsed. Dragging and hiding are allowed only
     * when dismissal is enabled, and reaching STATE_HIDDEN finishes the activity.
     */
    private fun initBottomSheetBehavior(enableUiDismiss: Boolean) {
        val bottomSheetBehavior =
            BottomSheetBehavior.from(binding.activityContainer)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetBehavior.skipCollapsed = true
        bottomSheetBehavior.isDraggable = enableUiDismiss
        bottomSheetBehavior.isHideable = enableUiDismiss
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN -> finish()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    /**
     * This runs only on wide screens, and the two gravities are OR-combined. The horizontal when
     * runs second, so a match there overrides the vertical background. For example, TOP with START
     * ends with round_corners_right. If neither when matches, the background stays as it was.
     */
    private fun createUiConfigurations() {
        if (isWideScreenDevice()) {
            val horizontalLayoutGravity =
                HorizontalUI.horizontalLayoutGravity(UIConfiguration.getHorizontalUi())
            val verticalLayoutGravity =
                VerticalUI.verticalLayoutGravity(UIConfiguration.getVerticalUi())
            binding.activityContainer.gravity = horizontalLayoutGravity or verticalLayoutGravity
            when (UIConfiguration.getVerticalUi()) {
                VerticalUI.TOP.id -> binding.root.background = AppCompatResources.getDrawable(
                    this@ReaderStateActivity,
                    R.drawable.round_corners_bottom
                )

                VerticalUI.BOTTOM.id -> binding.root.background = AppCompatResources.getDrawable(
                    this@ReaderStateActivity,
                    R.drawable.round_corners_top
                )
            }
            when (UIConfiguration.getHorizontalUi()) {
                HorizontalUI.LEFT.id, HorizontalUI.START.id -> binding.root.background =
                    AppCompatResources.getDrawable(
                        this@ReaderStateActivity,
                        R.drawable.round_corners_right
                    )

                HorizontalUI.RIGHT.id, HorizontalUI.END.id -> binding.root.background =
                    AppCompatResources.getDrawable(
                        this@ReaderStateActivity,
                        R.drawable.round_corners_left
                    )
            }
        }
    }

    /**
     * Every way of closing reports RESULT_OK. The report is sent before the registry entry is
     * cleared and before super.finish(), so the caller hears about it while the activity is still
     * finishing.
     */
    override fun finish() {
        Log.d("CLOSEISSUE","activity onfinish")
        readerUICallback?.onActivityFinished(Activity.RESULT_OK)
        intent.getStringExtra("callbackKey")?.let(CallbackRegistry::clear)
        super.finish()
        // There is no enter animation, and this activity leaves by sliding down.
        overridePendingTransition(0, R.anim.reader_core_slide_down_exit)
    }
}
