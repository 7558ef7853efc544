/*
 * Holds one side's plan figures: fact, extra fact, budget, residue, planned, expired and processed
 * amounts.
 */
package ru.dalretra.mobile.domain.service.plan

import ru.dalretra.mobile.platform.Decimal

data class PlanTotals(
    val fact: Decimal,
    val factExtra: Decimal,
    val budget: Decimal,
    val residue: Decimal,
    val planned: Decimal,
    val expired: Decimal,
    val processed: Decimal
)
