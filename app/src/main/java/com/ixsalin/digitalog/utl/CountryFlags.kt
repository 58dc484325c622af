package com.ixsalin.digitalog.utl

/**
 * Flag emoji of a two-letter country code ("AE" gives the UAE flag): each letter becomes its
 * regional indicator symbol. Anything else gives "".
 */
object CountryFlags {
    private const val REGIONAL_INDICATOR_A = 0x1F1E6

    fun getCountryFlagByCountryCode(countryCode: String): String {
        val code = countryCode.trim().uppercase()
        if (code.length != 2 || code.any { it !in 'A'..'Z' }) {
            return ""
        }
        val flag = StringBuilder()
        for (letter in code) {
            flag.appendCodePoint(REGIONAL_INDICATOR_A + (letter - 'A'))
        }
        return flag.toString()
    }
}
