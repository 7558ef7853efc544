/*
 * Fetches categories through the interactor's tutorial service as a suspend function, turning a
 * failed fetch into null and a successful one into the list it carries.
 */
package ru.dalretra.mobile.domain.interactor.wizardtutorial.dataloading

import kotlinx.coroutines.CoroutineScope
import unnamed.AvailableCategory
import unnamed.Failure
import unnamed.RefreshResult

internal class WizardTutorialDataLoadingInteractorFetchExtraCategoriesAvailableCategoriesClosure(
    private val interactor: WizardTutorialDataLoadingInteractor
) : suspend (CoroutineScope) -> List<AvailableCategory>? {

    override suspend fun invoke(scope: CoroutineScope): List<AvailableCategory>? {
        // The when covers just Failure and RefreshResult; returning null lets callers tell a
        // failed fetch apart from an empty category list.
        return when (val result = interactor.wizardTutorialService.fetchCategories()) {
            is Failure -> null
            is RefreshResult -> result.value
        }
    }
}
