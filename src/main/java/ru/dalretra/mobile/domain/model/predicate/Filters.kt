package ru.dalretra.mobile.domain.model.predicate

// Other names under which the code imports the predicate of each model.
typealias AccountFilter = AccountPredicate
typealias BudgetFilter = TransactionPredicate
typealias CategoryFilter = TransactionFilter2
typealias CompanyFilter = CommentPredicate
typealias CompanyPredicate = CommentPredicate
typealias ConnectionFilter = BasePredicate
typealias ConnectionPredicate = BasePredicate
typealias InstrumentFilter = NamePredicate
typealias InstrumentPredicate = NamePredicate
typealias InstrumentRateFilter = InstrumentRatePredicate
typealias MerchantFilter = MerchantPredicate
typealias NotificationFilter = NotificationPredicate
typealias ReminderFilter = ObjectPredicate
typealias ReminderMarkerFilter = TransactionPredicate2
typealias TagFilter = NamePredicate2
typealias TagPredicate = NamePredicate2
typealias TransactionFilter = TransactionFilter2
typealias UserFilter = BasePredicate
typealias UserPredicate = BasePredicate
