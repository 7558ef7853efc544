/*
 * Turns Android string resources into ScreenStructure values for three explanation screens that
 * differ only in resource keys: the api-prefixed set, the unprefixed security set and the
 * psd2-prefixed set. Each builder looks up every string at call time from the Resources passed in,
 * so the result follows that object's locale and configuration, and nothing is cached. All three
 * emit the same four Explanation entries in the same order: ConnectionsNumber, CredentialsNeed,
 * Safety, KeepData. They share one plural resource for the connections-count title, and
 * accountsCount chooses its form.
 */
package ru.dalretra.android.presentation.view.pluginconnection.connectionsettings

import android.content.res.Resources
import ru.dalretra.android.R

/**
 * It holds no state, so the builders can be called in any order and repeatedly by any caller that
 * has a Resources instance.
 */
object ScreenStructureFactory {
    /**
     * Builds the API screen from the pluginConnection_security_api_* strings; only the
     * connections-count title comes from a key outside that prefix, the shared howManyUsersTitle
     * plural.
     */
    fun createApiScreen(resources: Resources, accountsCount: Int): ScreenStructure {
        // accountsCount is used twice: as the quantity that picks the plural form under the
        // locale's rules, and, converted to a String, as the format argument. With an English
        // locale, 1 picks the one form and 4 picks the other form, filled with "1" or "4". Because
        // the argument is a String, the plural text's placeholder must accept one, such as %s; a
        // %d placeholder would make formatting throw.
        return ScreenStructure(
            tag = resources.getString(R.string.pluginConnection_security_api_tag),
            title = resources.getString(R.string.pluginConnection_security_api_title),
            explanations = listOf(
                Explanation(
                    type = Explanation.Type.ConnectionsNumber,
                    title = resources.getQuantityString(
                        R.plurals.pluginConnection_security_howManyUsersTitle,
                        accountsCount,
                        accountsCount.toString(),
                    ),
                    text = resources.getString(R.string.pluginConnection_security_api_howManyUsers),
                ),
                Explanation(
                    type = Explanation.Type.CredentialsNeed,
                    title = resources.getString(R.string.pluginConnection_security_api_whyCredentialsAreNeededTitle),
                    text = resources.getString(R.string.pluginConnection_security_api_whyCredentialsAreNeeded),
                ),
                Explanation(
                    type = Explanation.Type.Safety,
                    title = resources.getString(R.string.pluginConnection_security_api_whyItIsSafeTitle),
                    text = resources.getString(R.string.pluginConnection_security_api_whyItIsSafe),
                ),
                Explanation(
                    type = Explanation.Type.KeepData,
                    title = resources.getString(R.string.pluginConnection_security_api_logoutIsDisconnectionTitle),
                    text = resources.getString(R.string.pluginConnection_security_api_logoutIsDisconnection),
                ),
            ),
            buttonTitle = resources.getString(R.string.pluginConnection_security_api_okThanks),
        )
    }

    /**
     * Builds the general security screen from the unprefixed pluginConnection_security_* strings,
     * with the same entry order and the same shared plural title as the other two builders.
     */
    fun createSecurityScreen(resources: Resources, accountsCount: Int): ScreenStructure {
        // These keys lack the api or psd2 segment; the first entry's body comes from howManyUsers,
        // while its title still comes from the shared plural.
        return ScreenStructure(
            tag = resources.getString(R.string.pluginConnection_security_tag),
            title = resources.getString(R.string.pluginConnection_security_title),
            explanations = listOf(
                Explanation(
                    type = Explanation.Type.ConnectionsNumber,
                    title = resources.getQuantityString(
                        R.plurals.pluginConnection_security_howManyUsersTitle,
                        accountsCount,
                        accountsCount.toString(),
                    ),
                    text = resources.getString(R.string.pluginConnection_security_howManyUsers),
                ),
                Explanation(
                    type = Explanation.Type.CredentialsNeed,
                    title = resources.getString(R.string.pluginConnection_security_whyCredentialsAreNeededTitle),
                    text = resources.getString(R.string.pluginConnection_security_whyCredentialsAreNeeded),
                ),
                Explanation(
                    type = Explanation.Type.Safety,
                    title = resources.getString(R.string.pluginConnection_security_whyItIsSafeTitle),
                    text = resources.getString(R.string.pluginConnection_security_whyItIsSafe),
                ),
                Explanation(
                    type = Explanation.Type.KeepData,
                    title = resources.getString(R.string.pluginConnection_security_logoutIsDisconnectionTitle),
                    text = resources.getString(R.string.pluginConnection_security_logoutIsDisconnection),
                ),
            ),
            buttonTitle = resources.getString(R.string.pluginConnection_security_okThanks),
        )
    }

    /**
     * Builds the PSD2 screen from the pluginConnection_security_psd2_* strings; the
     * connections-count title is again the shared plural, formatted with accountsCount.
     */
    fun createPsd2Screen(resources: Resources, accountsCount: Int): ScreenStructure {
        // Every string except the plural title is fetched with getString and no format arguments,
        // so those texts appear exactly as stored in the resources.
        return ScreenStructure(
            tag = resources.getString(R.string.pluginConnection_security_psd2_tag),
            title = resources.getString(R.string.pluginConnection_security_psd2_title),
            explanations = listOf(
                Explanation(
                    type = Explanation.Type.ConnectionsNumber,
                    title = resources.getQuantityString(
                        R.plurals.pluginConnection_security_howManyUsersTitle,
                        accountsCount,
                        accountsCount.toString(),
                    ),
                    text = resources.getString(R.string.pluginConnection_security_psd2_howManyUsers),
                ),
                Explanation(
                    type = Explanation.Type.CredentialsNeed,
                    title = resources.getString(R.string.pluginConnection_security_psd2_whyCredentialsAreNeededTitle),
                    text = resources.getString(R.string.pluginConnection_security_psd2_whyCredentialsAreNeeded),
                ),
                Explanation(
                    type = Explanation.Type.Safety,
                    title = resources.getString(R.string.pluginConnection_security_psd2_whyItIsSafeTitle),
                    text = resources.getString(R.string.pluginConnection_security_psd2_whyItIsSafe),
                ),
                Explanation(
                    type = Explanation.Type.KeepData,
                    title = resources.getString(R.string.pluginConnection_security_psd2_logoutIsDisconnectionTitle),
                    text = resources.getString(R.string.pluginConnection_security_psd2_logoutIsDisconnection),
                ),
            ),
            buttonTitle = resources.getString(R.string.pluginConnection_security_psd2_okThanks),
        )
    }
}
