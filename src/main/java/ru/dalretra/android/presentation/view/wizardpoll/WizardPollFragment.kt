/*
 * Acts as one wizard step that shows a poll question, while WizardPollPresenter2 drives it through
 * the WizardPollView callbacks. A poll passed to the constructor travels as JSON in arguments;
 * onViewCreated either restores the presenter from it or starts it fresh. Validity reported by the
 * presenter through setAnswerValid is exposed to WizardActivity as a Future that counts as done
 * once a value exists. Back navigation and confirmed polls are forwarded to the hosting
 * WizardHost.
 */
package ru.dalretra.android.presentation.view.wizardpoll

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import databinding.WizardPollBinding
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Provider
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.WizardActivity
import ru.dalretra.android.fragments.BaseFragment
import ru.dalretra.android.presentation.subcomponents.FragmentModule
import ru.dalretra.mobile.data.dto.Poll
import ru.dalretra.mobile.platform.Json
import ru.dalretra.mobile.presentation.presenter.wizardpoll.WizardPollPresenter2
import ru.dalretra.mobile.presentation.presenter.wizardpoll.WizardPollView
import wizard.WizardHost

class WizardPollFragment() : BaseFragment(),
    WizardActivity.WizardStep,
    WizardPollView {

    /**
     * The poll is stored as JSON under the key "poll" in arguments, which onViewCreated reads
     * back.
     */
    constructor(poll: Poll) : this() {
        arguments = Bundle().apply { putString("poll", Json.encode(Poll.serializer(), poll)) }
    }

    @Inject
    lateinit var presenterProvider: Provider<WizardPollPresenter2>
    private val presenter: WizardPollPresenter2
    private var _binding: WizardPollBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, because _binding is set and cleared
     * there.
     */
    private val binding: WizardPollBinding
        get() = _binding!!
    private var host: WizardHost? = null
    /**
     * Null until the presenter calls setAnswerValid, and isDone of the result Future depends on
     * it.
     */
    private var answerValid: Boolean? = null

    /**
     * Injection runs during construction, so presenterProvider is filled before presenter reads it
     * on the next line; reading a lateinit property before it is set throws.
     */
    init {
        DalreTra.component().subcomponent(FragmentModule(this)).inject(this)
        presenter = presenterProvider.get()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the activity does not implement WizardHost, host stays null and the back and confirm
        // forwards do nothing.
        if (context is WizardHost) host = context
    }

    /**
     * Calls refresh only while no validity has been reported. The Future reads answerValid on each
     * call rather than waiting, so both get overloads need isDone to be true first: they unwrap
     * with !!. cancel always returns false.
     */
    override fun getResultFuture(activity: WizardActivity?): Future<Boolean> {
        if (answerValid == null) presenter.refresh()
        return object : Future<Boolean> {

            override fun isDone(): Boolean = answerValid != null

            @Suppress("RedundantNullableReturnType")
            override fun get(): Boolean? = answerValid!!

            override fun cancel(p0: Boolean): Boolean = false

            override fun get(p0: Long, p1: TimeUnit): Boolean? = answerValid!!

            override fun isCancelled(): Boolean = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = WizardPollBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        host = null
    }

    override fun showPoll(poll: Poll) {
        binding.questionText.text = poll.question
        // A new adapter with no preselection is built for each poll, and each tapped option goes
        // to presenter.select.
        val adapter = OptionsAdapter(poll.options)
        adapter.setOnSelectListener { presenter.select(it) }
        binding.optionsList.adapter = adapter
    }

    override fun setAnswerValid(valid: Boolean) {
        answerValid = valid
    }

    override fun close() = dismissFragment()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.optionsList.layoutManager = LinearLayoutManager(context)

        // The key is present only when the fragment was built with the Poll constructor.
        val poll = arguments?.getString("poll")
        if (poll != null) presenter.restore(Json.decode(Poll.serializer(), poll))
        else presenter.start()

        binding.confirmButton.setOnClickListener { presenter.confirm() }
        binding.backButton.setOnClickListener { host?.goBack() }
    }

    override fun showAnswerRequiredError() {
        Toast.makeText(context, R.string.wizardPoll_errorChooseAnswer, Toast.LENGTH_SHORT).show()
    }

    override fun onPollConfirmed(poll: Poll) {
        host?.pollConfirmed(poll)
    }
}
