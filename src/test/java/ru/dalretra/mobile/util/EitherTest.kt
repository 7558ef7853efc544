package ru.dalretra.mobile.util

import org.junit.Assert.assertEquals
import org.junit.Test

class EitherTest {
    private fun parse(text: String): Either<String, Int> =
        text.toIntOrNull()?.let { Either.Right(it) } ?: Either.Left("not a number: $text")

    @Test
    fun aLeftStopsTheChainAndFoldPicksTheSide() {
        val half = { n: Int -> if (n % 2 == 0) Either.Right(n / 2) else Either.Left("odd: $n") }
        assertEquals(Either.Right(21), parse("42").flatMap(half))
        assertEquals(Either.Left("odd: 7"), parse("7").flatMap(half).mapRight { it + 1 })
        assertEquals(Either.Left("not a number: x"), parse("x").flatMap(half))
        assertEquals("43", parse("42").mapRight { it + 1 }.fold({ it }, { it.toString() }))
        assertEquals("not a number: x", parse("x").fold({ it }, { it.toString() }))
    }
}
