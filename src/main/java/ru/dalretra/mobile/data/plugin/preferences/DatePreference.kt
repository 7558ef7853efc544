package ru.dalretra.mobile.data.plugin.preferences

import ru.dalretra.mobile.platform.PlatformDate

/**
 * Plugin setting that holds a PlatformDate.
 */
interface DatePreference : Preference<PlatformDate> {
}
