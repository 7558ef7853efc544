/*
 * Shows a fixed list of poll options in a RecyclerView and turns the base adapter's index-based
 * selection into Poll.Option callbacks. Each bind sets the row's text and then hands the position
 * to the base class for its selection display.
 */
package ru.dalretra.android.presentation.view.wizard.poll

import android.view.ViewGroup
import ru.dalretra.android.presentation.view.utils.SelectableRecyclerViewAdapter
import ru.dalretra.mobile.data.dto.Poll

class OptionsAdapter(private val dataset: List<Poll.Option>, preselectedOptionId: String?) :
    SelectableRecyclerViewAdapter<PollOptionViewHolder>(
        false,
        // Preselect the option whose id matches; -1 when no option matches
        if (preselectedOptionId != null) setOf(dataset.indexOfFirst { it.id == preselectedOptionId }) else setOf()
    ) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PollOptionViewHolder {
        return PollOptionViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: PollOptionViewHolder, position: Int) {
        holder.bind(dataset[position])
        // Called after holder.bind, so the base adapter applies its selection state for this
        // position to a holder that may have been recycled from another row.
        super.bindSelection(holder, position)
    }

    override fun getItemCount(): Int {
        return dataset.size
    }

    fun setOnSelectListener(listener: (Poll.Option) -> Unit) {
        // The base adapter reports a position, and it is looked up in dataset when the selection
        // happens.
        super.setSelectListener { index -> listener(dataset[index]) }
    }
}
