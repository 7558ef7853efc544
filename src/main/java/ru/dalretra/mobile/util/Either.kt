package ru.dalretra.mobile.util

/**
 * A result that is either a [Left] (by convention the failure) or a [Right] (the success).
 */
sealed class Either<out L, out R> {
    data class Left<out L>(val value: L) : Either<L, Nothing>()

    data class Right<out R>(val value: R) : Either<Nothing, R>()
}

inline fun <L, R, T> Either<L, R>.fold(ifLeft: (L) -> T, ifRight: (R) -> T): T = when (this) {
    is Either.Left -> ifLeft(value)
    is Either.Right -> ifRight(value)
}

inline fun <L, R, T> Either<L, R>.flatMap(transform: (R) -> Either<L, T>): Either<L, T> = when (this) {
    is Either.Left -> this
    is Either.Right -> transform(value)
}

inline fun <L, R, T> Either<L, R>.mapRight(transform: (R) -> T): Either<L, T> = flatMap { Either.Right(transform(it)) }
