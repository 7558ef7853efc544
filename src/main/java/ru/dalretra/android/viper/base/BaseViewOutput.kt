/*
 * Lifecycle callbacks that the base activity and fragment forward to their output.
 */
package ru.dalretra.android.viper.base

import android.os.Bundle

interface BaseViewOutput {
    fun onCreate(state: Bundle?)

    fun onStart()

    fun onSaveState(state: Bundle)

    fun onStop()

    fun onDestroy()
}
