/*
 * Id and title of the company accounts are imported from; both are empty when the company is
 * unknown.
 */
package ru.dalretra.mobile.domain.interactor.plugin.accountimport

data class PluginCompany(
    val id: String,
    val title: String
)
