/*
 * Wraps a function as a LiveData Observer that also implements FunctionAdapter. Its equality and
 * hash come from the wrapped function, so two adapters around the same function compare equal.
 * This matters wherever observers are matched by equality.
 */
package com.raltetia.sectormentor.ui.activity_detail

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class ObserverFunctionAdapter(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
             override fun onChanged(value: Any?) {
                 function(value)
             }

             override fun equals(other: Any?): Boolean {
                 if (other !is Observer<*> || other !is FunctionAdapter) {
                     return false
                 }
                 return getFunctionDelegate() == other.getFunctionDelegate()
             }
             override fun getFunctionDelegate() = function

             override fun hashCode(): Int {
                 return getFunctionDelegate().hashCode()
             }
         }
