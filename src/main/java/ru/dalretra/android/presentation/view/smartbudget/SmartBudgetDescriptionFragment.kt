/*
 * Shows a fixed description screen whose OK button asks the hosting SmartBudgetActivity to switch
 * to the detail fragment.
 */
package ru.dalretra.android.presentation.view.smartbudget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.dalretra.android.R
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.widget.Button

class SmartBudgetDescriptionFragment : BaseZenFragment() {
    companion object {
        fun newInstance(): SmartBudgetDescriptionFragment = SmartBudgetDescriptionFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_smart_budget_description, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast requires SmartBudgetActivity as the host; under any other activity it throws
        // ClassCastException.
        view.findViewById<Button>(R.id.btnOk).setOnClickListener {
            (activity as SmartBudgetActivity).showDetailFragment()
        }
    }
}
