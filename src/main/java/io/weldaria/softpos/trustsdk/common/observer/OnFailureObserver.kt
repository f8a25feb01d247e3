package io.weldaria.softpos.trustsdk.common.observer

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * OnFailureObserver
 * Wraps a Function1 so that it can be registered as an Observer.
 */
internal class OnFailureObserver<T>(private val function: (T) -> Unit) : Observer<T>,
    FunctionAdapter {

    /**
     * This method is used to handle the object received
     * @param t the object received
     */
    override fun onChanged(t: T) {
        function(t)
    }

    /**
     * Two instances are equal when the other object is also an Observer and a
     * FunctionAdapter whose function delegate equals this one's.
     * @param other the object to compare to this instance
     * @return true if both wrap equal functions
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*> || other !is FunctionAdapter) return false
        return functionDelegate == other.functionDelegate
    }

    /**
     * Returns a hash code value for this object.
     * @return a hash code value for this object
     */
    override fun hashCode(): Int {
        return function.hashCode()
    }

    /**
     * The wrapped function.
     */
    override fun getFunctionDelegate(): Function<*> = function
}
