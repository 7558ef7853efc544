package ru.dalretra.android.viper.di.modules

// The @Named qualifiers of the app-wide schedulers (BankImportService asks for "SCHEDULER_ZEN_PLUGIN" by its value).
const val SCHEDULER_UI = "SCHEDULER_UI"
const val SCHEDULER_WORKER = "SCHEDULER_WORKER"
const val SCHEDULER_ZEN_PLUGIN = "SCHEDULER_ZEN_PLUGIN"
const val SCHEDULER_SMS = "SCHEDULER_SMS"
