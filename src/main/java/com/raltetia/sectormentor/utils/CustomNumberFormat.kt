package com.raltetia.sectormentor.utils

import java.text.NumberFormat
import java.text.ParsePosition
import java.util.Locale

class CustomNumberFormat {
    private val numberFormatterUser: NumberFormat = NumberFormat.getNumberInstance()
    /**
     * Stored numbers are parsed as UK format, whatever the phone's locale. For example, "1234.5"
     * becomes "1.234,5" for a German user.
     */
    private val numberFormatterInternal: NumberFormat = NumberFormat.getNumberInstance(Locale.UK)

    init {
        // Set the maximum number of decimal places for the current Locale
        numberFormatterUser.maximumFractionDigits = 2
    }

    /**
     * Tries to localise the given number string based on the phone's locale.
     * If the string can't be parsed or if the localisation fails, it just returns the original string.
     * @param text The string representation of the number.
     * @return The localised number string or the original string if localisation fails.
     */
    fun tryLocalise(text: String): String {
        // The index check rejects partial parses. "12abc" parses as 12 but stops at index 2
        // instead of 5, so it is returned unchanged.
        val parsePosition = ParsePosition(0)
        val parsedNumber = numberFormatterInternal.parse(text, parsePosition)

        // Check if the parsing was successful and reached the end of the string
        return if (parsedNumber != null && parsePosition.index == text.length) {
            // Localise the parsed number using numberFormatterUser
            numberFormatterUser.format(parsedNumber)
        } else {
            // Parsing failed or did not reach the end of the string, return the original string
            text
        }
    }
}
