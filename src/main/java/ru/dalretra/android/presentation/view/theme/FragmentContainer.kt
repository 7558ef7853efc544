/*
 * Hosts fragments from a FragmentManager inside a Compose layout through AndroidView. A view id is
 * generated once and saved, so the factory can look up a fragment already placed under that id and
 * reuse its view. Otherwise it creates a FragmentContainerView with that id and runs the caller's
 * commit lambda on a new transaction, handing it the id to add fragments into.
 */
package ru.dalretra.android.presentation.view.theme

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

@Composable
fun FragmentContainer(
    modifier: Modifier = Modifier,
    fragmentManager: FragmentManager,
    commit: FragmentTransaction.(id: Int) -> Unit
) {
    // rememberSaveable keeps the same id across recreation, so findFragmentById can still match a
    // restored fragment.
    val containerId = rememberSaveable { mutableStateOf(View.generateViewId()) }
    AndroidView(
        factory = { context: Context ->
            // Reuse the view of a fragment already placed in this container, detached from its old parent
            fragmentManager.findFragmentById(getContainerId(containerId))
                ?.view?.apply { (parent as? ViewGroup)?.removeView(this) }
                ?: FragmentContainerView(context).apply {
                    id = getContainerId(containerId)
                    fragmentManager.beginTransaction().let {
                        commit(it, id)
                        // Commits the transaction that the caller filled in through commit.
                        it.commit()
                    }
                }
        },
        modifier = modifier
    )
}

/**
 * Reads the current value of the saved container id.
 */
private fun getContainerId(containerId: MutableState<Int>) = containerId.value
