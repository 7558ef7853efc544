/*
 * Holds a single FragmentActivity, exposed through a read-only property.
 */
package ru.dalretra.android.viper.di.modules

import androidx.fragment.app.FragmentActivity

class FragmentActivityHolder(val fragmentActivity: FragmentActivity) {
}
