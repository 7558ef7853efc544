package ru.dalretra.mobile.domain.model.entity

// Other names under which the code imports these entities.
typealias Tag = Tag2
typealias Reminder2 = Reminder
typealias ReminderMarker2 = ReminderMarker
