/*
 * Holds one purchasable option's id and display texts; the caption, clarification and trial lines
 * may be absent.
 */
package ru.dalretra.mobile.presentation.presenter.wizard.subscription

data class Product(
    val id: String,
    val title: String,
    val subtitle: String,
    val buttonTitle: String,
    val buttonCaption: String?,
    val clarification: String?,
    val trialSubtitle: String?
)
