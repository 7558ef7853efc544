package ru.dalretra.mobile.domain.interactor.prediction

/**
 * Gap between two recorded indices, the later index, and the cells at both ends.
 */
data class Period2(val period: Int, val index: Int, val firstCell: Pair<Int, Int>?, val secondCell: Pair<Int, Int>?)
