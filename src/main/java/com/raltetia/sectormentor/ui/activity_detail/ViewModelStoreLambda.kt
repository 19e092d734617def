/*
 * Returns the activity's ViewModelStore on each call, as a function object for ViewModel lookups.
 */
package com.raltetia.sectormentor.ui.activity_detail

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

 class ViewModelStoreLambda(private val activity: ComponentActivity) : () -> ViewModelStore {
     override fun invoke(): ViewModelStore {
         return activity.viewModelStore
     }
 }
