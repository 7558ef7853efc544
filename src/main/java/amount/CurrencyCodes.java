package amount;

import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * Tables that map typed currency symbols and abbreviations to ISO 4217 codes.
 */
public abstract class CurrencyCodes {
    /**
     * Symbol or abbreviation to code. Several keys share one code: "$", "дол" and "долл" all give
     * USD, and Cyrillic "р" and Latin "p" and "r" give RUB. Keys compare exactly, so case and
     * script must match the entry.
     */
    private static final Map symbolCodes = MapsKt.mapOf(TuplesKt.to("евро", "EUR"), TuplesKt.to("євро", "EUR"), TuplesKt.to("дол", "USD"), TuplesKt.to("долл", "USD"), TuplesKt.to("$", "USD"), TuplesKt.to("rur", "RUB"), TuplesKt.to("р", "RUB"), TuplesKt.to("p", "RUB"), TuplesKt.to("r", "RUB"), TuplesKt.to("руб", "RUB"), TuplesKt.to("₽", "RUB"), TuplesKt.to("plz", "PLN"), TuplesKt.to("т", "KZT"), TuplesKt.to("₸", "KZT"), TuplesKt.to("₴", "UAH"), TuplesKt.to("₼", "AZN"), TuplesKt.to("trl", "TRY"), TuplesKt.to("ytl", "TRY"), TuplesKt.to("원", "KRW"), TuplesKt.to("ש\"ח", "ILS"), TuplesKt.to("ლარ", "GEL"), TuplesKt.to("₤", "TRY"), TuplesKt.to("baht", "THB"), TuplesKt.to("აშშ", "USD"), TuplesKt.to("RUP", "PRB"));
    /**
     * "$" alone is ambiguous, so here it is resolved by a (symbol, country code) pair. For example
     * ("$", "CA") gives CAD and ("$", "KI") gives AUD. Only "$" has country-specific entries.
     */
    private static final Map symbolCountryCodes = MapsKt.mapOf(TuplesKt.to(new Pair("$", "BO"), "BOB"), TuplesKt.to(new Pair("$", "NI"), "NIO"), TuplesKt.to(new Pair("$", "TO"), "TOP"), TuplesKt.to(new Pair("$", "MO"), "MOP"), TuplesKt.to(new Pair("$", "AR"), "ARS"), TuplesKt.to(new Pair("$", "DO"), "DOP"), TuplesKt.to(new Pair("$", "CO"), "COP"), TuplesKt.to(new Pair("$", "CU"), "CUP"), TuplesKt.to(new Pair("$", "MX"), "MXN"), TuplesKt.to(new Pair("$", "CL"), "CLP"), TuplesKt.to(new Pair("$", "UY"), "UYU"), TuplesKt.to(new Pair("$", "BR"), "BRL"), TuplesKt.to(new Pair("$", "WS"), "WST"), TuplesKt.to(new Pair("$", "CV"), "CVE"), TuplesKt.to(new Pair("$", "AU"), "AUD"), TuplesKt.to(new Pair("$", "KI"), "AUD"), TuplesKt.to(new Pair("$", "NR"), "AUD"), TuplesKt.to(new Pair("$", "TV"), "AUD"), TuplesKt.to(new Pair("$", "BS"), "BSD"), TuplesKt.to(new Pair("$", "BB"), "BBD"), TuplesKt.to(new Pair("$", "BZ"), "BZD"), TuplesKt.to(new Pair("$", "BM"), "BMD"), TuplesKt.to(new Pair("$", "BN"), "BND"), TuplesKt.to(new Pair("$", "AG"), "XCD"), TuplesKt.to(new Pair("$", "DM"), "XCD"), TuplesKt.to(new Pair("$", "GD"), "XCD"), TuplesKt.to(new Pair("$", "MS"), "XCD"), TuplesKt.to(new Pair("$", "KN"), "XCD"), TuplesKt.to(new Pair("$", "LC"), "XCD"), TuplesKt.to(new Pair("$", "VC"), "XCD"), TuplesKt.to(new Pair("$", "AI"), "XCD"), TuplesKt.to(new Pair("$", "GY"), "GYD"), TuplesKt.to(new Pair("$", "HK"), "HKD"), TuplesKt.to(new Pair("$", "ZW"), "ZWL"), TuplesKt.to(new Pair("$", "KY"), "KYD"), TuplesKt.to(new Pair("$", "CA"), "CAD"), TuplesKt.to(new Pair("$", "LR"), "LRD"), TuplesKt.to(new Pair("$", "NA"), "NAD"), TuplesKt.to(new Pair("$", "NZ"), "NZD"), TuplesKt.to(new Pair("$", "NU"), "NZD"), TuplesKt.to(new Pair("$", "CK"), "NZD"), TuplesKt.to(new Pair("$", "TK"), "NZD"), TuplesKt.to(new Pair("$", "PN"), "NZD"), TuplesKt.to(new Pair("$", "SG"), "SGD"), TuplesKt.to(new Pair("$", "SB"), "SBD"), TuplesKt.to(new Pair("$", "SR"), "SRD"), TuplesKt.to(new Pair("$", "TW"), "TWD"), TuplesKt.to(new Pair("$", "TT"), "TTD"), TuplesKt.to(new Pair("$", "FJ"), "FJD"), TuplesKt.to(new Pair("$", "JM"), "JMD"));

    /**
     * Both getters return the same map instance, built once at class load, on every call.
     */
    public static final Map getSymbolCountryCodes() {
        return symbolCountryCodes;
    }

    public static final Map getSymbolCodes() {
        return symbolCodes;
    }
}
