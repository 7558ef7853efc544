/*
 * Holds two lookup tables that turn currency marks found in typed amounts into three-letter
 * currency codes. One table is keyed by the mark alone. The other is keyed by a mark plus a
 * two-letter country code, so that "$" can resolve to a country's own dollar-style currency. Both
 * tables are built once, when the class loads, and are exposed only through static getters.
 */
package amount;

import unsigned.PairFactory;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public abstract class CurrencyCodes {
    /**
     * Maps a lowercase word, abbreviation or symbol to a currency code; several spellings can
     * share one code, for example "р", "p", "r", "руб" and "₽" all give RUB. The bare "$" entry
     * gives USD with no country context. Keys are matched exactly as written, since the map does
     * no normalising of its own.
     */
    private static final Map symbolCodes = MapsKt.mapOf(PairFactory.of("евро", "EUR"), PairFactory.of("євро", "EUR"), PairFactory.of("дол", "USD"), PairFactory.of("долл", "USD"), PairFactory.of("$", "USD"), PairFactory.of("rur", "RUB"), PairFactory.of("р", "RUB"), PairFactory.of("p", "RUB"), PairFactory.of("r", "RUB"), PairFactory.of("руб", "RUB"), PairFactory.of("₽", "RUB"), PairFactory.of("plz", "PLN"), PairFactory.of("т", "KZT"), PairFactory.of("₸", "KZT"), PairFactory.of("₴", "UAH"), PairFactory.of("₼", "AZN"), PairFactory.of("trl", "TRY"), PairFactory.of("ytl", "TRY"), PairFactory.of("원", "KRW"), PairFactory.of("ש\"ח", "ILS"), PairFactory.of("ლარ", "GEL"), PairFactory.of("₤", "TRY"), PairFactory.of("baht", "THB"), PairFactory.of("აშშ", "USD"), PairFactory.of("RUP", "PRB"));
    /**
     * Keys are Pair(symbol, country code) and every entry in this table uses "$"; for example
     * Pair("$", "CA") gives CAD, while KI, NR and TV all share AUD.
     */
    private static final Map symbolCountryCodes = MapsKt.mapOf(PairFactory.of(new Pair("$", "BO"), "BOB"), PairFactory.of(new Pair("$", "NI"), "NIO"), PairFactory.of(new Pair("$", "TO"), "TOP"), PairFactory.of(new Pair("$", "MO"), "MOP"), PairFactory.of(new Pair("$", "AR"), "ARS"), PairFactory.of(new Pair("$", "DO"), "DOP"), PairFactory.of(new Pair("$", "CO"), "COP"), PairFactory.of(new Pair("$", "CU"), "CUP"), PairFactory.of(new Pair("$", "MX"), "MXN"), PairFactory.of(new Pair("$", "CL"), "CLP"), PairFactory.of(new Pair("$", "UY"), "UYU"), PairFactory.of(new Pair("$", "BR"), "BRL"), PairFactory.of(new Pair("$", "WS"), "WST"), PairFactory.of(new Pair("$", "CV"), "CVE"), PairFactory.of(new Pair("$", "AU"), "AUD"), PairFactory.of(new Pair("$", "KI"), "AUD"), PairFactory.of(new Pair("$", "NR"), "AUD"), PairFactory.of(new Pair("$", "TV"), "AUD"), PairFactory.of(new Pair("$", "BS"), "BSD"), PairFactory.of(new Pair("$", "BB"), "BBD"), PairFactory.of(new Pair("$", "BZ"), "BZD"), PairFactory.of(new Pair("$", "BM"), "BMD"), PairFactory.of(new Pair("$", "BN"), "BND"), PairFactory.of(new Pair("$", "AG"), "XCD"), PairFactory.of(new Pair("$", "DM"), "XCD"), PairFactory.of(new Pair("$", "GD"), "XCD"), PairFactory.of(new Pair("$", "MS"), "XCD"), PairFactory.of(new Pair("$", "KN"), "XCD"), PairFactory.of(new Pair("$", "LC"), "XCD"), PairFactory.of(new Pair("$", "VC"), "XCD"), PairFactory.of(new Pair("$", "AI"), "XCD"), PairFactory.of(new Pair("$", "GY"), "GYD"), PairFactory.of(new Pair("$", "HK"), "HKD"), PairFactory.of(new Pair("$", "ZW"), "ZWL"), PairFactory.of(new Pair("$", "KY"), "KYD"), PairFactory.of(new Pair("$", "CA"), "CAD"), PairFactory.of(new Pair("$", "LR"), "LRD"), PairFactory.of(new Pair("$", "NA"), "NAD"), PairFactory.of(new Pair("$", "NZ"), "NZD"), PairFactory.of(new Pair("$", "NU"), "NZD"), PairFactory.of(new Pair("$", "CK"), "NZD"), PairFactory.of(new Pair("$", "TK"), "NZD"), PairFactory.of(new Pair("$", "PN"), "NZD"), PairFactory.of(new Pair("$", "SG"), "SGD"), PairFactory.of(new Pair("$", "SB"), "SBD"), PairFactory.of(new Pair("$", "SR"), "SRD"), PairFactory.of(new Pair("$", "TW"), "TWD"), PairFactory.of(new Pair("$", "TT"), "TTD"), PairFactory.of(new Pair("$", "FJ"), "FJD"), PairFactory.of(new Pair("$", "JM"), "JMD"));

    /**
     * Returns the same map instance on every call, so all callers share one table.
     */
    public static final Map getSymbolCountryCodes() {
        return symbolCountryCodes;
    }

    public static final Map getSymbolCodes() {
        return symbolCodes;
    }
}
