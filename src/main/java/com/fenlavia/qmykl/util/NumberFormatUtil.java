/*
 * Formats doubles as text through one shared instance that holds preset DecimalFormat patterns.
 * The truncating methods format with one extra decimal, then use indexOfSubstring to find the
 * decimal separator and cut the text after the wanted digits.
 */
package com.fenlavia.qmykl.util;

import java.text.DecimalFormat;

public class NumberFormatUtil {

    private static NumberFormatUtil instance = new NumberFormatUtil();

    public static NumberFormatUtil getInstance()
    {
        return instance;
    }

    private DecimalFormat formatSixDecimalsGrouped = new DecimalFormat("###,###,##0.000000");
    private DecimalFormat formatThreeDecimalsGrouped = new DecimalFormat("###,###,##0.000");
    private DecimalFormat formatThreeDecimals = new DecimalFormat("########0.000");
    private DecimalFormat formatFourDecimals = new DecimalFormat("########0.0000");
    private DecimalFormat formatOneDecimal = new DecimalFormat("########0.0");
    private DecimalFormat formatIntegerPlain = new DecimalFormat("###########0");
    private DecimalFormat formatOptionalDecimals = new DecimalFormat("###########0.##");
    private DecimalFormat formatGroupedInteger = new DecimalFormat("###,###,###,###,###,###,###,##0");


    public String formatTwoDecimalsTruncated(double value)
    {
        // Example: 1.2349 formats as "1.235", because DecimalFormat rounds half-even at the third
        // place, and the cut then keeps "1.23". 1.9996 becomes "2.000" and then "2.00".
        String textValue = formatThreeDecimals.format(value);
        int dotIndex = indexOfSubstring(textValue, String.valueOf(formatThreeDecimals.getDecimalFormatSymbols().getDecimalSeparator()));

        return textValue.substring(0, dotIndex + 3);
    }

    public String formatThreeDecimalsTruncated(double value)
    {
        // Example: 2.71828 formats as "2.7183", and the cut keeps "2.718".
        String textValue = formatFourDecimals.format(value);
        int dotIndex = indexOfSubstring(textValue, String.valueOf(formatFourDecimals.getDecimalFormatSymbols().getDecimalSeparator()));

        return textValue.substring(0, dotIndex + 4);
    }

    public String formatUpToTwoDecimals(double value)
    {
        // Up to two decimals with trailing zeros dropped: 2.5 gives "2.5" and 3.0 gives "3".
        return formatOptionalDecimals.format(value);
    }

    public String formatOneDecimalOrZero(double value)
    {
        // NaN returns "0.0" here, and "0" in formatIntegerNoDecimal, instead of the formatter's
        // NaN symbol.
        if(Double.isNaN(value))
        {
            return "0.0";
        }
        return formatOneDecimal.format(value);
    }

    public String formatIntegerNoDecimal(double value)
    {
        if(Double.isNaN(value))
        {
            return "0";
        }
        return formatIntegerPlain.format(value);
    }

    public int indexOfSubstring(String value, String substring)
    {
        // Left-to-right search that returns the first index where substring starts, or -1; an
        // empty substring matches at 0.
        for (int i = 0; i <= value.length() - substring.length(); i++){
            int j = 0;
            while( j < substring.length() && value.charAt(i + j) == substring.charAt(j)) {
                j++;
            }
            if (j == substring.length()) {
                return i;
            }
        }
        return -1;
    }
}
