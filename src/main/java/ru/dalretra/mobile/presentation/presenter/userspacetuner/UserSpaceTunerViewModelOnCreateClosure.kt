/*
 * Initializes the presenter from the screen's arguments and then starts loading. It stores the
 * target, builds the base filter, and fills each missing option with a default chosen by target.
 * It then copies the filter's payee, tag and category into the presenter's working fields and
 * picks a display mode. The mode is computed from fields set earlier, and fetchData runs only
 * after every field is assigned.
 */
package ru.dalretra.mobile.presentation.presenter.userspacetuner

import app.dalretra.period.Period2
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.entity.UserSpace.Target
import ru.dalretra.mobile.domain.service.report.ReportFilter.GroupBy
import ru.dalretra.mobile.domain.service.report.ReportFilter.Type
import ru.dalretra.mobile.domain.service.timeline.model.TimelineFilter
import ru.dalretra.mobile.presentation.presenter.userspacetuner.UserSpaceTunerViewState.Mode.GLOBAL
import ru.dalretra.mobile.presentation.presenter.userspacetuner.UserSpaceTunerViewState.Mode.LOCAL
import ru.dalretra.mobile.presentation.presenter.userspacetuner.UserSpaceTunerViewState.Mode.PRESET
import ru.dalretra.mobile.presentation.presenter.userspacetuner.UserSpaceTunerViewState.Mode.TIMELINE
import unnamed.UserSpaceFilter

internal class UserSpaceTunerViewModelOnCreateClosure(
  private val presenter: UserSpaceTunerViewModel,
  private val target: Target,
  private val filter: UserSpaceFilter?,
  private val reportOperationsType: Type?,
  private val timelineOperationsTypes: Set<TimelineFilter.Type>?,
  private val groupPeriod: Period2?,
  private val groupBy: GroupBy?
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    presenter.target = target
    // A supplied filter is actualized against the target and report type; only when none is given
    // does the interactor provide a default filter.
    presenter.originalFilter = filter?.let {
      presenter.interactor.actualizeFilter(
        filter = it,
        target = target,
        reportOperationsType = reportOperationsType
      )
    } ?: presenter.interactor.getDefaultFilter(
      target = target,
      reportOperationsType = reportOperationsType
    )
    // Example: with no report type and target REPORT, the type becomes OUTCOME; for any other
    // target it stays null.
    presenter.reportOperationsType = reportOperationsType ?: if (target == Target.REPORT) {
      Type.OUTCOME
    } else {
      null
    }
    presenter.timelineOperationsTypes = timelineOperationsTypes ?: if (target == Target.TIMELINE) {
      TimelineFilter.Type.entries.toSet()
    } else {
      null
    }
    presenter.groupPeriod = groupPeriod ?: presenter.interactor.getDefaultGroupPeriod(target)
    presenter.groupBy = groupBy ?: if (target == Target.REPORT) {
      GroupBy.TAG
    } else {
      null
    }
    presenter.payeeFilter = presenter.originalFilter.payee
    presenter.tagFilter = presenter.originalFilter.tag
    // Categories apply only to reports, so for other targets any category in the filter is
    // dropped.
    presenter.categoryFilter = if (target == Target.REPORT) {
      presenter.originalFilter.category
    } else {
      null
    }

    // Order matters: a timeline target wins over a preset, and a preset wins over the global flag,
    // so a global preset still gets PRESET.
    presenter.mode = when {
      presenter.target == Target.TIMELINE -> TIMELINE
      presenter.originalFilter.preset != null -> PRESET
      presenter.originalFilter.global -> GLOBAL
      else -> LOCAL
    }
    presenter.fetchData()
  }
}
