/*
 * Counts a fragment down from 60 seconds and then finishes its activity, and restarts the count
 * whenever the user touches the root view or the scroll view. The counters are held in this
 * object, so each start resets them. The touch listeners only write remainingTime. Once a second,
 * the loop in the view lifecycle scope reads that value and updates the progress bar. When the
 * count reaches zero, the loop runs beforeFinishAction and then finishes the activity.
 */
package io.weldaria.softpos.reader_ui.utils

import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.progressindicator.LinearProgressIndicator
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object FinishViewTimer {

     /**
      * Length of the countdown in seconds; each start copies it into both counters.
      */
     const val finishTimeAfterSleep: Long = 60
     private var remainingTime: Long = 6
     private var sleepTime: Long = 6


    fun Fragment.startFinishViewTimer(progressIndicator: LinearProgressIndicator? = null,scrollView:View?=null,beforeFinishAction: (() -> Unit)?=null ) {
        sleepTime = finishTimeAfterSleep
        remainingTime = finishTimeAfterSleep
         scrollView?.setOnTouchListener { _, event ->
            viewLifecycleOwner.lifecycleScope.launch {
                if(isAdded) {
                    if (isScrollTouched(event)) {
                        // A tap, drag, scroll or finger down restarts the full countdown.
                        remainingTime = sleepTime
                    }
                }
            }
            // Returning false leaves the touch unhandled, so the view's own onTouchEvent still
            // runs.
            false
        }
        view?.setOnTouchListener { _, event ->
            viewLifecycleOwner.lifecycleScope.launch {
                if(isAdded) {
                    if (isViewTouched(event)) {
                        remainingTime = sleepTime
                    }
                }
            }
            // Returning true consumes the touch on the root view.
            true
        }

        viewLifecycleOwner.lifecycleScope.launch {
            while ( remainingTime >0) {
                delay(TimeUnit.SECONDS.toMillis(1))
                remainingTime--
                val percentage = (remainingTime.toFloat() / sleepTime)*100
               progressIndicator?.setProgress(percentage.roundToInt())
                // Throws if the view lifecycle scope was cancelled, so the loop stops and never
                // reaches finish after the view is gone.
                ensureActive()
            }

            // Switches to the main thread because the callback and finish act on the UI.
            withContext(Dispatchers.Main.immediate){
                beforeFinishAction?.invoke()
                WeakReference(requireActivity()).get()?.finish()
                cancel()
            }
        }
    }

    private fun isViewTouched(event: MotionEvent):Boolean{
        return event.action == MotionEvent.ACTION_UP ||
                event.action == MotionEvent.ACTION_MOVE
    }

    private fun isScrollTouched(event: MotionEvent):Boolean{
        return event.action == MotionEvent.ACTION_UP ||
                event.action == MotionEvent.ACTION_MOVE ||
                // mouse scroll
                event.action == MotionEvent.ACTION_SCROLL ||
                // finger down
                event.action == MotionEvent.ACTION_DOWN
    }


}
