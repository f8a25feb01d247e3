/*
 * A bottom sheet lists the installment options passed in its arguments as a three-column grid and
 * reports the user's choice through UIStateManager.installmentSelection. Tapping a card makes the
 * adapter highlight it and call back into the fragment, which records the index and enables the
 * confirm button. Confirming emits Selected with that option's installment count and dismisses the
 * sheet. Cancelling or dismissing emits Cancelled instead, but a dismissal during a configuration
 * change emits nothing. The hasEmittedSelectionEvent flag lets each instance emit at most one
 * event. Build instances with newInstance so that the options argument is present.
 */
package io.weldaria.softpos.reader_ui

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import io.weldaria.softpos.R
import io.weldaria.softpos.reader_ui.utils.Localizer
import io.weldaria.terminalsdk.data.dto.InstallmentOption

class InstallmentSelectionDialogFragment : BottomSheetDialogFragment() {

    private lateinit var adapter: InstallmentAdapter
    /**
     * Set by whichever path emits first, so that a later cancel or dismiss callback does not send
     * a second event.
     */
    private var hasEmittedSelectionEvent = false
    /**
     * Holds -1 until a card is tapped, and confirm clicks are ignored while it is negative.
     */
    private var selectedPosition: Int = -1


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // A transparent window background lets the inflated layout draw its own shape.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Touching outside the sheet does not cancel it. The user must confirm or back out.
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.dialog_installment_selection, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without the argument the grid is empty, so nothing can be tapped and confirm never takes
        // the selection branch.
        val options =
            arguments?.getParcelableArrayList<InstallmentOption>(ARG_OPTIONS) ?: emptyList()
        val recycler = view.findViewById<RecyclerView>(R.id.installments_recycler)
        val confirmBtn = view.findViewById<MaterialButton>(R.id.confirm_button)

        // This callback is the only place in this code that enables the confirm button and tints
        // it blue.
        adapter = InstallmentAdapter(options) { position ->
            selectedPosition = position
            confirmBtn.isEnabled = true
            confirmBtn.backgroundTintList = ContextCompat.getColorStateList(
                requireContext(), R.color.reader_core_progress_blue
            )
        }

        recycler.layoutManager = GridLayoutManager(requireContext(), SPAN_COUNT)
        recycler.adapter = adapter

        confirmBtn.setOnClickListener {
            val selected = selectedPosition
            if (selected >= 0) {
                // The index comes from the adapter showing this same list, so it points at the
                // tapped option.
                val option = options[selected]
                UIStateManager.installmentSelection.tryEmit(
                    UIStateManager.InstallmentSelectionEvent.Selected(option.installmentCount)
                )
                // The flag is set before dismissing, so the onDismiss that follows skips emitting
                // Cancelled.
                hasEmittedSelectionEvent = true
                dismissAllowingStateLoss()
            }
        }
    }


    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // A cancel is followed by a dismiss. Because of the flag, only the first of these
        // callbacks emits.
        emitCancelledIfNeeded()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The sheet is recreated after a configuration change, so the choice is still open.
        if (activity?.isChangingConfigurations == true) return
        emitCancelledIfNeeded()
    }

    private fun emitCancelledIfNeeded() {
        if (hasEmittedSelectionEvent) return

        hasEmittedSelectionEvent = true
        UIStateManager.installmentSelection.tryEmit(
            UIStateManager.InstallmentSelectionEvent.Cancelled
        )
    }

    /**
     * Localizes the plan name. "DEFAULT" (case-insensitive, ignoring surrounding
     * whitespace) is resolved via the `INSTALLMENT_PLAN_DEFAULT` key; other plan
     * names are passed through verbatim.
     */
    private fun localizePlanName(paymentPlan: String): String =
        if (paymentPlan.trim()
                .equals("DEFAULT", ignoreCase = true)
        ) Localizer.getLocalizedName("INSTALLMENT_PLAN_DEFAULT")
        else paymentPlan

    companion object {
        private const val ARG_OPTIONS = "installment_options"
        /**
         * This is the number of grid columns.
         */
        private const val SPAN_COUNT = 3

        /**
         * Storing the list in the arguments Bundle lets the fragment read it again when the system
         * recreates it.
         */
        fun newInstance(
            options: ArrayList<InstallmentOption>
        ): InstallmentSelectionDialogFragment {
            return InstallmentSelectionDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(ARG_OPTIONS, options)
                }
            }
        }
    }

    private inner class InstallmentAdapter(
        private val items: List<InstallmentOption>,
        private val onItemClick: (Int) -> Unit
    ) : RecyclerView.Adapter<InstallmentAdapter.ViewHolder>() {

        /**
         * This is the adapter's own copy of the selection, and it decides which card is
         * highlighted.
         */
        private var selectedIndex = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_installment_option, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The click listener is reattached on every bind, so it always acts on the holder's
            // current position.
            holder.bind(items[position], position == selectedIndex)
            holder.itemView.setOnClickListener {
                val previousIndex = selectedIndex
                // bindingAdapterPosition is read at click time because the position captured at
                // bind time can be stale.
                selectedIndex = holder.bindingAdapterPosition
                // Both the old and the new index are refreshed so that the previous card redraws
                // unselected and the new one redraws highlighted.
                notifyItemChanged(previousIndex)
                notifyItemChanged(selectedIndex)
                onItemClick(selectedIndex)
            }
        }

        override fun getItemCount(): Int = items.size

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val countText: TextView =
                itemView.findViewById(R.id.installment_count_text)
            private val planText: TextView = itemView.findViewById(R.id.installment_plan_text)
            private val cardView = itemView as MaterialCardView

            fun bind(item: InstallmentOption, isSelected: Boolean) {
                // For example, a count of 6 is shown as "6x".
                countText.text = "${item.installmentCount}x"
                // Localize the plan name for display; pass through anything we don't
                // map.
                planText.text = localizePlanName(item.paymentPlan)

                // A selected card gets a blue stroke of width 3 and elevation 4. Any other card
                // gets a gray stroke of width 1 and no elevation.
                if (isSelected) {
                    cardView.strokeColor = ContextCompat.getColor(
                        itemView.context, R.color.reader_core_progress_blue
                    )
                    cardView.strokeWidth = 3
                    cardView.cardElevation = 4f
                } else {
                    cardView.strokeColor = ContextCompat.getColor(
                        itemView.context, R.color.reader_core_progress_gray
                    )
                    cardView.strokeWidth = 1
                    cardView.cardElevation = 0f
                }
            }
        }
    }
}
