/*
 * Data with an optional title that defaults to null and stays private here, while rows, default
 * date and group controller pass to Data.
 */
package ru.dalretra.mobile.domain.service.transactions.model

import ru.dalretra.mobile.domain.interactor.timeline.TimelineGroupController
import ru.dalretra.mobile.platform.PlatformDate

class TitledData(dataList: List<TimelineRowBuilder>,
                    defaultDate: PlatformDate,
                    groupController: TimelineGroupController,
                    private val title: String? = null)
    : Data(dataList, defaultDate, groupController)
