package io.weldaria.softpos.reader_ui.utils

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A view binding bound on first use to the fragment's current view and dropped when that view is
 * destroyed. A binding of an earlier view is never handed out for a new one.
 */
fun <T : ViewBinding> Fragment.viewLifecycleLazy(bind: (View) -> T): ReadOnlyProperty<Fragment, T> =
    object : ReadOnlyProperty<Fragment, T>, DefaultLifecycleObserver {
        private var binding: T? = null

        override fun onDestroy(owner: LifecycleOwner) {
            binding = null
        }

        override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
            val view = thisRef.requireView()
            binding?.takeIf { it.root === view }?.let { return it }
            return bind(view).also {
                binding = it
                thisRef.viewLifecycleOwner.lifecycle.addObserver(this)
            }
        }
    }
