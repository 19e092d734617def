/*
 * Plays the shake_long animation resource on a given view, loading it through the supplied
 * activity.
 */
package com.raltetia.sectormentor.utils

import android.view.View
import android.view.animation.AnimationUtils

import androidx.appcompat.app.AppCompatActivity

import com.raltetia.sectormentor.R

object AnimationUtil {
    fun shakeLong(activity: AppCompatActivity?, target: View) {
        val shake = AnimationUtils.loadAnimation(activity, R.anim.shake_long)
        target.startAnimation(shake)
    }
}
