/*
 * Formats a number with the user's grouping and decimal separators, then splits the text into an
 * integer part, the separator and a fraction part, which callers read from the public fields after
 * construction. Each constructor first turns its argument into a plain decimal string.
 * splitOperation then rounds that string to the configured fraction limit, formats it and splits
 * it at the decimal separator. When the formatted number has no fraction, point and fraction stay
 * empty and result equals integer.
 */
package com.telvaza.multitallycounterfree.DataMining;

import com.telvaza.multitallycounterfree.Variables.Defaults;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.regex.Pattern;

public class DecimalSplitterAndFormatter {
    DecimalFormat formatter;

    // Use numberString as my own parameter which is derived from input by using String.valueOf();
    String numberString = "";
    public String integer = "";
    public String point = "";
    public String fraction = "";
    public String result = "";

    public DecimalSplitterAndFormatter(int number, String digitSeparator, String decimalSeparator) {
        numberString = String.valueOf(number);
        splitOperation(numberString, digitSeparator, decimalSeparator);
    }

    public DecimalSplitterAndFormatter(long number, String digitSeparator, String decimalSeparator) {
        numberString = String.valueOf(number);
        splitOperation(numberString, digitSeparator, decimalSeparator);
    }

    public DecimalSplitterAndFormatter(Double number, String digitSeparator, String decimalSeparator) {
        numberString = String.valueOf(number);
        // Drops trailing zeros and then a bare point, so 3.0 becomes "3." and then "3". Text in
        // exponent form such as 1.0E10 is left as it is, because trimming its zeros would change
        // the value.
        numberString = numberString.contains(".") && !numberString.contains("E") ? numberString.replaceAll("0*$", "").replaceAll("\\.$", "") :
                numberString;
        splitOperation(numberString, digitSeparator, decimalSeparator);
    }

    public DecimalSplitterAndFormatter(Float number, String digitSeparator, String decimalSeparator) {
        numberString = String.valueOf(number);
        numberString = numberString.contains(".") && !numberString.contains("E") ? numberString.replaceAll("0*$", "").replaceAll("\\.$", "") :
                numberString;
        splitOperation(numberString, digitSeparator, decimalSeparator);
    }

    public DecimalSplitterAndFormatter(BigDecimal number, String digitSeparator, String decimalSeparator) {
        // Stripping and then plain output turn 2.500 into "2.5" and 1E+3 into "1000".
        numberString = number.stripTrailingZeros().toPlainString();
        splitOperation(numberString, digitSeparator, decimalSeparator);
    }

    public void splitOperation(String numberString, String digitSeparator, String decimalSeparator) {
        // With the limit on, the pattern gets one optional fraction digit per allowed place. A
        // limit of 2 gives "###,###.##", so 1.256 formats as 1.26.
        if (Defaults.isActiveMaxDecimalFraction()) {
            String decimalFormat = "###,###.";
            int fractionLength = Defaults.getMaxDecimalFraction();
            for (int i = 0; i < fractionLength; i++) {
                decimalFormat += "#";
            }
            formatter = new DecimalFormat(decimalFormat);
        } else {
            formatter = new DecimalFormat("###,###.###################");
        }
        if (Double.parseDouble(numberString) == 0) {
            numberString = "0";
        }

        DecimalFormatSymbols separator = new DecimalFormatSymbols();
        // An empty digit separator turns grouping off
        if (!digitSeparator.equals("")) {
            formatter.setGroupingUsed(true);
            separator.setGroupingSeparator(digitSeparator.charAt(0));
        } else {
            formatter.setGroupingUsed(false);
        }
        // Only the first character of decimalSeparator is given to the formatter.
        separator.setDecimalSeparator(decimalSeparator.charAt(0));

        formatter.setDecimalFormatSymbols(separator);
        String formattedNumber = formatter.format(new BigDecimal(numberString));

        // The method Pattern.quote(decimalSeparator) is to avoid the meaning as "arbitrary regex" used in java.util.regex.
        // For example a separator as "." in regex means every char, in order to escape such a difficulty this method
        // is used above.
        String[] parts = formattedNumber.split(Pattern.quote(decimalSeparator));
        // With separators "," and ".", 1234.5 formats as "1,234.5" and splits into "1,234" and
        // "5", giving integer "1,234", point "." and fraction "5". The number 42 gives a single
        // part, so point and fraction stay empty.
        integer = parts[0];
        if (parts.length == 2) {
            point = decimalSeparator;
            fraction = parts[1];
        }
        result = integer + point + fraction;
    }
}
