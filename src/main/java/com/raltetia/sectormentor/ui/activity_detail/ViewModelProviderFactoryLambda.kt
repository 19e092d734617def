/*
 * Returns the activity's default ViewModelProvider.Factory on each call, as a function object that
 * a ViewModel lookup can call.
 */
package com.raltetia.sectormentor.ui.activity_detail

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

 class ViewModelProviderFactoryLambda(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
         override fun invoke(): ViewModelProvider.Factory {
             return activity.defaultViewModelProviderFactory
         }
     }
