package ru.dalretra.mobile.domain.service.inbox.insight.largestcategory
