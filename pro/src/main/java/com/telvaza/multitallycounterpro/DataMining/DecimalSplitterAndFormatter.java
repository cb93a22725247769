/*
 * Turns an int, long, Double, Float or BigDecimal into text with a chosen digit-grouping separator
 * and decimal separator, then splits that text into integer, separator and fraction parts. Each
 * constructor reduces its number to a plain string and passes it to splitOperation, which formats
 * it with DecimalFormat and fills the public fields. With no maximum fraction set, 1234.5 with ","
 * and "." gives integer "1,234", point ".", fraction "5" and result "1,234.5".
 */
package com.telvaza.multitallycounterpro.DataMining;

import com.telvaza.multitallycounterpro.Variables.Defaults;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.regex.Pattern;

public class DecimalSplitterAndFormatter {
    DecimalFormat formatter;
    String  numberString = "";
    /**
     * Outputs of splitOperation; point and fraction stay empty when the formatted number has no
     * fractional part.
     */
    public String integer = "",
            point = "",
            fraction  = "",
            result = "";

    // Constructors
    public DecimalSplitterAndFormatter(int number, String digitSeparator, String decimalSeparator){
        numberString = String.valueOf(number);
        splitOperation(numberString, digitSeparator, decimalSeparator);
    }
    public DecimalSplitterAndFormatter(long number, String digitSeparator, String decimalSeparator){
        numberString = String.valueOf(number);
        splitOperation(numberString, digitSeparator, decimalSeparator);
    }
    /**
     * Double.toString writes whole values as "2.0", so trailing zeros and a bare point are removed
     * to give "2". Exponent forms such as "1.0E10" are left as they are and parsed later by
     * BigDecimal.
     */
    public DecimalSplitterAndFormatter(Double number, String digitSeparator, String decimalSeparator){
        numberString = String.valueOf(number);
        // Remove .00000
        numberString = numberString.contains(".") && !numberString.contains("E") ?
                numberString.replaceAll("0*$","").replaceAll("\\.$","") : numberString;
        splitOperation(numberString, digitSeparator, decimalSeparator);
    }
    public DecimalSplitterAndFormatter(Float number, String digitSeparator, String decimalSeparator){
        numberString = String.valueOf(number);
        // Remove .00000
        numberString = numberString.contains(".") && !numberString.contains("E") ?
                numberString.replaceAll("0*$","").replaceAll("\\.$","") : numberString;
        splitOperation(numberString, digitSeparator, decimalSeparator);
    }
    public DecimalSplitterAndFormatter(BigDecimal number, String digitSeparator, String decimalSeparator){
        // toPlainString avoids exponent notation, so 1000 after stripTrailingZeros (1E+3) still
        // becomes "1000".
        numberString = number.stripTrailingZeros().toPlainString();
        splitOperation(numberString, digitSeparator, decimalSeparator);
    }

    public void splitOperation(String numberString, String digitSeparator, String decimalSeparator){
        // Setting Number of Maximum Fraction in Format
        if(Defaults.isActiveMaxDecimalFraction()) {
            // With a limit of 2 the pattern is "###,###.##", so 3.14159 prints as 3.14; each '#'
            // allows one fraction digit and drops trailing zeros.
            String decimalFormat = "###,###.";
            int fractionLength = Defaults.getMaxDecimalFraction();
            for (int i=0; i<fractionLength; i++)
                decimalFormat+="#";
            formatter = new DecimalFormat(decimalFormat);
        } else {
            formatter = new DecimalFormat("###,###.###################"); // 19 counter digits ( 9.223 x 10^18  max )
        }

        // Print zero instead of zero with a huge fraction
        if(Double.parseDouble(numberString) == 0){
            numberString = "0";
        }
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();

        // Group Separator
        if(!digitSeparator.equals("")) {
            formatter.setGroupingUsed(true);
            // Only the first character of digitSeparator is used, and an empty string turns
            // grouping off.
            dfs.setGroupingSeparator(digitSeparator.charAt(0));
        } else {
            formatter.setGroupingUsed(false);
        }

        // DecimalFormat Format Separator
        dfs.setDecimalSeparator(decimalSeparator.charAt(0));
        // decimalSeparator must hold at least one character, because its first character is read
        // just above.
        formatter.setDecimalFormatSymbols(dfs);

        // String Splitting
        String formatted = formatter.format(new BigDecimal(numberString));
        // Quoting makes the split treat the separator literally, so "." is not read as a regex
        // wildcard.
        String[] splitString = formatted.split(Pattern.quote(decimalSeparator));

        integer = splitString[0];
        if (splitString.length == 2) {
            point = decimalSeparator;
            fraction = splitString[1];
        }

        result = integer+point+fraction;
    }
}
