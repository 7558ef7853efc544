/*
 * Lookup tables turn a typed currency symbol into an ISO 4217 code. The first is keyed by symbol
 * alone; the second by symbol plus region, for signs such as "$" shared by many countries.
 * convertSymbolToISOCode checks the regional table first and lowercases the symbol before both
 * lookups, so symbol keys here must be lowercase.
 */
package ru.dalretra.mobile.data.model

// Symbols are unique.
val symbolToISOCodeMapping = mapOf(
    "евро" to "EUR",
    "євро" to "EUR",
    "дол" to "USD",
    "долл" to "USD",
    "$" to "USD",
    "rur" to "RUB",
    "р" to "RUB",
    "p" to "RUB",
    "r" to "RUB",
    "руб" to "RUB",
    "₽" to "RUB",
    "plz" to "PLN",
    "т" to "KZT",
    "₸" to "KZT",
    "₴" to "UAH",
    "₼" to "AZN",
    "trl" to "TRY",
    "ytl" to "TRY",
    "원" to "KRW"
)

/**
 * Unlisted regions, or a null locale, fall back to "$" → USD; several regions may share one code,
 * as AU, KI, NR and TV all give AUD.
 */
val localeSymbolToISOCodeMapping = mapOf(
    Pair("$", "BO") to "BOB",
    Pair("$", "NI") to "NIO",
    Pair("$", "TO") to "TOP",
    Pair("$", "MO") to "MOP",
    Pair("$", "AR") to "ARS",
    Pair("$", "DO") to "DOP",
    Pair("$", "CO") to "COP",
    Pair("$", "CU") to "CUP",
    Pair("$", "MX") to "MXN",
    Pair("$", "CL") to "CLP",
    Pair("$", "UY") to "UYU",
    Pair("$", "BR") to "BRL",
    Pair("$", "WS") to "WST",
    Pair("$", "CV") to "CVE",
    Pair("$", "AU") to "AUD",
    Pair("$", "KI") to "AUD",
    Pair("$", "NR") to "AUD",
    Pair("$", "TV") to "AUD",
    Pair("$", "BS") to "BSD",
    Pair("$", "BB") to "BBD",
    Pair("$", "BZ") to "BZD",
    Pair("$", "BM") to "BMD",
    Pair("$", "BN") to "BND",
    Pair("$", "AG") to "XCD",
    Pair("$", "DM") to "XCD",
    Pair("$", "GD") to "XCD",
    Pair("$", "MS") to "XCD",
    Pair("$", "KN") to "XCD",
    Pair("$", "LC") to "XCD",
    Pair("$", "VC") to "XCD",
    Pair("$", "AI") to "XCD",
    Pair("$", "GY") to "GYD",
    Pair("$", "HK") to "HKD",
    Pair("$", "ZW") to "ZWL",
    Pair("$", "KY") to "KYD",
    Pair("$", "CA") to "CAD",
    Pair("$", "LR") to "LRD",
    Pair("$", "NA") to "NAD",
    Pair("$", "NZ") to "NZD",
    Pair("$", "NU") to "NZD",
    Pair("$", "CK") to "NZD",
    Pair("$", "TK") to "NZD",
    Pair("$", "PN") to "NZD",
    Pair("$", "SG") to "SGD",
    Pair("$", "SB") to "SBD",
    Pair("$", "SR") to "SRD",
    Pair("$", "TW") to "TWD",
    Pair("$", "TT") to "TTD",
    Pair("$", "FJ") to "FJD",
    Pair("$", "JM") to "JMD"
)
