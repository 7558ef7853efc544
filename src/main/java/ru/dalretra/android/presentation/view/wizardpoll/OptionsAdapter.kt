/*
 * Lists poll options for single-select choice, with selection state kept by
 * SelectableRecyclerViewAdapter. Binding fills a row, then hands the same holder to the base
 * class. The listener turns the base class's positions back into options.
 */
package ru.dalretra.android.presentation.view.wizardpoll

import android.view.ViewGroup
import ru.dalretra.android.presentation.view.utils.SelectableRecyclerViewAdapter
import ru.dalretra.mobile.data.dto.Poll

internal class OptionsAdapter(
    private val dataset: List<Poll.Option>,
    selectedId: String? = null
) : SelectableRecyclerViewAdapter<OptionViewHolder>(
    multiselect = false,
    initialSelection = dataset.initialSelection(selectedId)
) {
    override fun getItemCount(): Int = dataset.size

    /**
     * The row content is bound first, then updateSelection applies the base class's selection
     * state to this same holder.
     */
    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        holder.bind(dataset[position])
        super.updateSelection(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        return OptionViewHolder.create(parent)
    }

    fun setOnSelectListener(listener: (Poll.Option) -> Unit) {
        // The base class reports positions, and each one is mapped back to its option in dataset
        // before reaching the caller.
        super.setSelectListener { position -> listener(dataset[position]) }
    }

    private companion object {
        /**
         * A null id preselects nothing; otherwise the index of the first option whose id equals s
         * is used.
         */
        private fun List<Poll.Option>.initialSelection(s: String?): Set<Int> =
            s?.let { id ->
                val idx = indexOfFirst { it.id == id }
                setOf(idx)
            } ?: emptySet()
    }
}
