/*
 * Wraps the captured icon animation string in an AnimationJsonSpec when invoked.
 */
package ru.dalretra.mobile.presentation.view.inbox.component

import unnamed.AnimationJsonSpec

internal class InboxBannerIconIconCompositionClosure2x1(
    private val iconAnimation: String?
) : suspend () -> AnimationJsonSpec {
    override suspend fun invoke(): AnimationJsonSpec {
        // Throws if iconAnimation is null.
        return AnimationJsonSpec(iconAnimation!!)
    }
}
