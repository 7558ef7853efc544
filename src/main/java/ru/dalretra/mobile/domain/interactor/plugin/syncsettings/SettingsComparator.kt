/*
 * Sorts plugin sync accounts in ascending order of their titles.
 */
package ru.dalretra.mobile.domain.interactor.plugin.syncsettings

class SettingsComparator : Comparator<PluginSyncAccount> {
    override fun compare(o1: PluginSyncAccount, o2: PluginSyncAccount): Int {
        return compareValues(o1.title, o2.title)
    }
}
