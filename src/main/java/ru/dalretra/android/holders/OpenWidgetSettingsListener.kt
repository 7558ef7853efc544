/*
 * Click listener starting WidgetSettingsActivity for the "sum_for_period" widget type from
 * DalreTra's current activity; a null current activity makes the !! in onClick throw.
 */
package ru.dalretra.android.holders

import android.content.Intent
import android.view.View
import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.WidgetSettingsActivity

internal object OpenWidgetSettingsListener : View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent(DalreTra.getCurrentActivity(), WidgetSettingsActivity::class.java)
        intent.putExtra("EXTRA_WIDGET_TYPE", "sum_for_period")
        DalreTra.getCurrentActivity()!!.startActivity(intent)
    }
}
