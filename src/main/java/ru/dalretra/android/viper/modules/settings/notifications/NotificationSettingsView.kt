/*
 * A fragment that lists each notification setting as a row with a switch in a RecyclerView. Switch
 * changes go to the presenter, reached as output, which onInject injects together with this
 * fragment. The presenter pushes the rows in through showNotifications, which passes them to the
 * inner Adapter. Each bound row's listener calls output.onSwitchNotification, and that call may
 * come back into checkNotificationShowingPermissions and requestNotificationShowingPermission.
 */
package ru.dalretra.android.viper.modules.settings.notifications

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.NotificationManagerCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.viper.base.BaseFragment
import ru.dalretra.android.viper.base.BasePresenter
import ru.dalretra.android.viper.di.components.DaggerNotificationSettingsComponent
import ru.dalretra.android.viper.di.modules.FragmentActivityModule
import ru.dalretra.android.viper.di.modules.NotificationSettingsModule

class NotificationSettingsView : BaseFragment<NotificationSettingsViewOutput>(), NotificationSettingsViewInput {
    /**
     * This is assigned in onCreateView, and showNotifications reads it, so calling
     * showNotifications earlier makes the lateinit access throw.
     */
    private lateinit var mRecyclerView: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root view of the layout must itself be a RecyclerView, or this cast throws
        // ClassCastException.
        mRecyclerView = inflater.inflate(R.layout.notification_settings_fragment, container, false) as RecyclerView
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        // The screen starts with an empty Adapter, and rows appear only once showNotifications
        // supplies data.
        mRecyclerView.adapter = Adapter()
        return mRecyclerView
    }

    /**
     * This replaces the whole list, and the cast holds because onCreateView installed an Adapter.
     */
    override fun showNotifications(notifications: List<NotificationVO>) {
        (mRecyclerView.adapter as Adapter).setData(notifications)
    }

    override fun onInject() {
        // This builds the module's component from the application component and the host activity.
        // It then injects both this fragment and the presenter held as output.
        val component = DaggerNotificationSettingsComponent.builder()
                .applicationComponent(DalreTra.getApplicationComponent())
                .fragmentActivityModule(FragmentActivityModule(activity))
                .notificationSettingsModule(NotificationSettingsModule())
                .build()
        component.inject(this as BaseFragment<NotificationSettingsViewOutput>)
        component.inject(output as BasePresenter<NotificationSettingsView, NotificationSettingsRouter, NotificationSettingsInteractorInput>)
    }


    /**
     * This shows a cancelable dialog whose positive button opens this app's system details screen
     * so the user can allow notifications. Both buttons dismiss the dialog.
     */
    fun requestNotificationShowingPermission() {
        AlertDialog.Builder(activity)
                .setTitle(R.string.notificationShowingPermission_title)
                .setMessage(R.string.notificationShowingPermission_message)
                .setCancelable(true)
                .setPositiveButton(R.string.notifications_importNotification_action_settings) { dialogInterface, _ ->
                    startAppSettings()
                    dialogInterface.dismiss()
                }
                .setNegativeButton(R.string.cancel) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
                .show()
    }

    /**
     * This returns true unless the user has blocked notifications for this app at the system
     * level, as reported by NotificationManagerCompat.
     */
    fun checkNotificationShowingPermissions(): Boolean = NotificationManagerCompat.from(activity).areNotificationsEnabled()

    private fun startAppSettings() {
        // The package: URI directs the details settings screen to this app's own package.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.data = Uri.parse("package:${activity.packageName}");
        startActivity(intent);
    }

    /**
     * This holds the views of one row, looked up once when the holder is built so that binding
     * does not search the view tree again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var separatorTop: View
        lateinit var separatorBottom: View
        lateinit var textLabel: TextView
        lateinit var detailTextLabel: TextView
        lateinit var checkBox: CompoundButton

        init {
            fillFields()
        }

        private fun fillFields() {
            textLabel = itemView.findViewById(R.id.text_label) as TextView
            detailTextLabel = itemView.findViewById(R.id.detail_text_label) as TextView
            // The description text is tinted with the icon colour, and the top separator is always
            // hidden, leaving only the bottom one to split rows.
            detailTextLabel.setTextColor(ZenUtils.getColor(R.color.icon))
            checkBox = itemView.findViewById(R.id.switcher) as CompoundButton
            separatorTop = itemView.findViewById(R.id.separator1)
            separatorTop.visibility = View.GONE
            separatorBottom = itemView.findViewById(R.id.separator2)
        }

        fun setNotification(notification: NotificationVO, listener: CompoundButton.OnCheckedChangeListener) {
            textLabel.setText(notification.titleRes)
            detailTextLabel.setText(notification.descRes)
            // The old listener is cleared and checked state is set before the new listener is attached,
            // so a recycled row neither fires its old listener nor the new one during binding.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = notification.isEnabled
            checkBox.setOnCheckedChangeListener(listener)
        }
    }

    inner class Adapter : RecyclerView.Adapter<ViewHolder>() {
        /**
         * The list starts empty, so getItemCount returns 0 before the first setData.
         */
        private var mData: List<NotificationVO> = listOf()

        /**
         * This swaps in the new list and redraws every row, because no per-item change is
         * computed.
         */
        fun setData(data: List<NotificationVO>) {
            mData = data
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Each row inflates settings_list_item without attaching it to the parent, and the
            // RecyclerView attaches it later.
            val v = activity.layoutInflater
                    .inflate(R.layout.settings_list_item, parent, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The listener captures this row's notification, so a toggle reports that item's id
            // and the new checked state to the presenter.
            val notification = getNotification(position)
            holder.setNotification(notification, object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    output.onSwitchNotification(notification.id, isChecked)
                }
            })
        }

        override fun getItemCount(): Int {
            return mData.size
        }

        /**
         * A position outside mData throws IndexOutOfBoundsException.
         */
        fun getNotification(position: Int): NotificationVO {
            return mData[position]
        }

    }

}
