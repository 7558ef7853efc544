package ru.dalretra.mobile.domain.interactor.expiredremindermarkerlist

// The name under which the interactor implements, and the view model calls, ExpiredReminderMarkerView.
typealias ExpiredReminderMarkerListView = ExpiredReminderMarkerView
