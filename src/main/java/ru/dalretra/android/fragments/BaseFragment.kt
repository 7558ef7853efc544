package ru.dalretra.android.fragments

/** The name some screens give the app's fragment base. */
typealias BaseFragment = BaseZenFragment
