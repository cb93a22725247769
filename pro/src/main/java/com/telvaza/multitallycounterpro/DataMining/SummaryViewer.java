/*
 * Builds the summary screen. It makes one table row per counter with its name, count, multiplier
 * and weighted value, and a second table of sum, max, min, range, mean, median and standard
 * deviation for the counts and the weighted values. It also makes a CSV copy of both tables. Every
 * number goes through DecimalSplitterAndFormatter, so integer and fraction parts land in separate
 * cells, and when asked the fraction cells are padded with zeros to equal length. Column widths
 * are measured over both tables into one shared array and applied to both, so their columns line
 * up. A touch listener pans the vertical and horizontal scroll views together.
 */
package com.telvaza.multitallycounterpro.DataMining;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.telvaza.multitallycounterpro.Counter;
import com.telvaza.multitallycounterpro.MainActivity;
import com.telvaza.multitallycounterpro.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class SummaryViewer {
    /**
     * Last touch position, kept between events so each move scrolls by the distance since the
     * previous event.
     */
    float mx, my;
    ScrollView vScroll;
    HorizontalScrollView hScroll;
    public LinearLayout summaryLayoutContentScrollable;
    TableLayout basicSummaryTable, statisticsSummaryTable;
    /**
     * Cell padding in dp, converted with the screen density before use.
     */
    int paddingDp = 4;
    /**
     * CSV lines for both tables, filled at the end of the constructor.
     */
    public List<String> csv;

    /**
     * uniformFraction is unboxed further down, so it must not be null.
     */
    public SummaryViewer(final Context context, final ArrayList<Counter> countersHolder, final Boolean uniformFraction){
        LayoutInflater layoutResourceInflater = LayoutInflater.from(context);
        View layoutResource = layoutResourceInflater.inflate(R.layout.summary_content_layout, null, false);
        summaryLayoutContentScrollable = (LinearLayout) layoutResource.findViewById(R.id.summaryLayoutContentScrollable);

        vScroll = (ScrollView) layoutResource.findViewById(R.id.vScroll);
        hScroll = (HorizontalScrollView) layoutResource.findViewById(R.id.hScroll);
        basicSummaryTable = (TableLayout) layoutResource.findViewById(R.id.basicSummaryTable);
        statisticsSummaryTable = (TableLayout) layoutResource.findViewById(R.id.statisticsSummaryTable);

        // Both separators come from static fields on MainActivity and apply to every cell
        // formatted here.
        String digitSeparator = MainActivity.digitSeparator;
        String decimalSeparator = MainActivity.decimalSeparator;

        int paddingPx, // DP to Pixel
            minValueColumnWidthDp,
            minMultiplierColumnWidthDp,
            minMultipliedColumnWidthDp,
            minValueColumnWidthPx,
            minMultiplierColumnWidthPx,
            minMultipliedColumnWidthPx;
        int maxValueFraction = 0,
            maxMultiplierFraction = 0,
            maxMultipliedFraction = 0;

        float scale = context.getResources().getDisplayMetrics().density;
        // TableColumn Minimum Size
        minValueColumnWidthDp = 50;
        minMultiplierColumnWidthDp = 75;
        minMultipliedColumnWidthDp = 120;
        // DP to Pixel
        paddingPx = Math.round(paddingDp * scale);
        // The 0.5f is added before rounding, so at density 2.0, 50 dp gives round(100.5) = 101 px.
        minValueColumnWidthPx = Math.round(minValueColumnWidthDp * scale + 0.5f);
        minMultiplierColumnWidthPx = Math.round(minMultiplierColumnWidthDp * scale + 0.5f);
        minMultipliedColumnWidthPx = Math.round(minMultipliedColumnWidthDp * scale + 0.5f);

        // Summary Table Touch Listener
        summaryLayoutContentScrollable.setOnTouchListener(new View.OnTouchListener(){

            // Consumes every event so the whole gesture keeps arriving here. Each step passes the
            // same x and y deltas to both scroll views.
            public boolean onTouch(View v, MotionEvent event ) {

                switch ( event.getAction() ) {

                    case MotionEvent.ACTION_DOWN:

                        mx = event.getX();
                        my = event.getY();

                        break;

                    case MotionEvent.ACTION_MOVE:

                        // The delta is old position minus new position. Dragging left by 10 px
                        // scrolls by +10, which moves the content left with the finger.
                        vScroll.scrollBy( (int)( mx - event.getX() ), (int) ( my - event.getY() ) );
                        hScroll.scrollBy( (int)( mx - event.getX() ), (int) ( my - event.getY() ) );

                        mx = event.getX();
                        my = event.getY();

                        break;

                    case MotionEvent.ACTION_UP:

                        // Applies the last stretch between the final move and the lift. The anchor
                        // is set again on the next ACTION_DOWN.
                        vScroll.scrollBy( (int)( mx - event.getX() ), (int) ( my - event.getY() ) );
                        hScroll.scrollBy( (int)( mx - event.getX() ), (int) ( my - event.getY() ) );

                        break;

                }

                return true;
            }

        } );

        // Summary Table Child Rows
        for (int i = 0; i < countersHolder.size(); i++){
            // Each counter gets a newly inflated row. The later padding and width code reaches its
            // seven TextViews by child index 0 to 6, in this order: name, count integer, count
            // fraction, multiplier integer, multiplier fraction, weighted integer, weighted
            // fraction.
            LayoutInflater tableRowInflater = LayoutInflater.from(context);
            View tableChildResource = tableRowInflater.inflate(R.layout.summary_table_child, null, false);
            TableRow tableRow = (TableRow) tableChildResource.findViewById(R.id.summaryTableRow);
            TextView    name = (TextView) tableChildResource.findViewById(R.id.tvChildName),
                    valueA = (TextView) tableChildResource.findViewById(R.id.tvChildValueInteger),
                    valueB = (TextView) tableChildResource.findViewById(R.id.tvChildValueFraction),
                    multiplierA = (TextView) tableChildResource.findViewById(R.id.tvChildMultiplierInteger),
                    multiplierB = (TextView) tableChildResource.findViewById(R.id.tvChildMultiplierFraction),
                    multipliedA = (TextView) tableChildResource.findViewById(R.id.tvChildMultipliedValueInteger),
                    multipliedB = (TextView) tableChildResource.findViewById(R.id.tvChildMultipliedValueFraction);

            name.setText(countersHolder.get(i).getCountersName());

            // Counter Value
            DecimalSplitterAndFormatter decimalValue =
                    new DecimalSplitterAndFormatter(
                            countersHolder.get(i).getCountersCount(),
                            digitSeparator,
                            decimalSeparator);
            // Counts are whole numbers, so the fraction cell stays empty and maxValueFraction is
            // not updated here.
            String  valueAString = decimalValue.integer,
                    valueBString = "";

            valueA.setText(valueAString);
            valueB.setText(valueBString);

            // Counter Multiplier
            DecimalSplitterAndFormatter decimalMultiplier =
                    new DecimalSplitterAndFormatter(
                            countersHolder.get(i).getCountersMultiplier(),
                            digitSeparator,
                            decimalSeparator);
            // U+00D7 is the multiplication sign, shown before the multiplier's integer part.
            String  multiplierAString = "\u00D7"+decimalMultiplier.integer,
                    multiplierBString = decimalMultiplier.point+decimalMultiplier.fraction;

            multiplierA.setText(multiplierAString);
            multiplierB.setText(multiplierBString);

            // Tracks the longest fraction in the column as the later padding target; multipliers
            // 1.5 and 0.25 give 2.
            maxMultiplierFraction = Math.max(maxMultiplierFraction, decimalMultiplier.fraction.length());

            // Counter Multiplied Value
            DecimalSplitterAndFormatter decimalMultiplied =
                    new DecimalSplitterAndFormatter(
                            countersHolder.get(i).getCountersWeighted(),
                            digitSeparator,
                            decimalSeparator);
            String  multipliedAString = decimalMultiplied.integer,
                    multipliedBString = decimalMultiplied.point+decimalMultiplied.fraction;

            multipliedA.setText(multipliedAString);
            multipliedB.setText(multipliedBString);

            maxMultipliedFraction = Math.max(maxMultipliedFraction, decimalMultiplied.fraction.length());

            basicSummaryTable.addView(tableRow);
        }

        // Labels are literal text. Their order must match vsArray and wsArray below, and
        // CsvProcess also pairs them by index.
        String[] nameArray = {"Sum", "Max", "Min", "Range", "Mean", "Median", "Standard Deviation"};

        // Counts and weighted values are held as doubles, the form DescriptiveStatistics takes.
        double[] valueArray = new double[countersHolder.size()];
        double[] weightedArray = new double[countersHolder.size()];

        for (int i = 0; i < countersHolder.size(); i++) {
            valueArray[i] = Long.valueOf(countersHolder.get(i).getCountersCount()).doubleValue();
            weightedArray[i] = countersHolder.get(i).getCountersWeighted().doubleValue();
        }

        DescriptiveStatistics vs = new DescriptiveStatistics(valueArray);
        DescriptiveStatistics ws = new DescriptiveStatistics(weightedArray);

        // Range is max minus min, the median is the 50th percentile, and the standard deviation is
        // the sample (n − 1) form. Counts 2, 4, 6 give sum 12, max 6, min 2, range 4, mean 4,
        // median 4 and deviation 2.
        double[] vsArray = {vs.getSum(),
                vs.getMax(),
                vs.getMin(),
                vs.getMax()-vs.getMin(),
                vs.getMean(),
                vs.getPercentile(50),
                vs.getStandardDeviation()},

                wsArray = {ws.getSum(),
                        ws.getMax(),
                        ws.getMin(),
                        ws.getMax()-ws.getMin(),
                        ws.getMean(),
                        ws.getPercentile(50),
                        ws.getStandardDeviation()};
        // Statistics Table Child Rows
        for (int i = 0; i < nameArray.length; i++){
            LayoutInflater tableRowInflater = LayoutInflater.from(context);
            View tableChildResource = tableRowInflater.inflate(R.layout.summary_table_child, null, false);
            TableRow tableRow = (TableRow) tableChildResource.findViewById(R.id.summaryTableRow);
            TextView    name = (TextView) tableChildResource.findViewById(R.id.tvChildName),
                    valueA = (TextView) tableChildResource.findViewById(R.id.tvChildValueInteger),
                    valueB = (TextView) tableChildResource.findViewById(R.id.tvChildValueFraction),
                    multiplierA = (TextView) tableChildResource.findViewById(R.id.tvChildMultiplierInteger),
                    multiplierB = (TextView) tableChildResource.findViewById(R.id.tvChildMultiplierFraction),
                    multipliedA = (TextView) tableChildResource.findViewById(R.id.tvChildMultipliedValueInteger),
                    multipliedB = (TextView) tableChildResource.findViewById(R.id.tvChildMultipliedValueFraction);

            name.setText(nameArray[i]);

            // Statistics Value
            DecimalSplitterAndFormatter decimalSVS =
                    new DecimalSplitterAndFormatter(
                            Double.valueOf(vsArray[i]),
                            digitSeparator,
                            decimalSeparator);
            String  valueAString = decimalSVS.integer,
                    valueBString = decimalSVS.point+decimalSVS.fraction;

            valueA.setText(valueAString);
            valueB.setText(valueBString);

            // The value column's padding target comes only from statistics rows, because count
            // cells have no fraction.
            maxValueFraction = Math.max(maxValueFraction, decimalSVS.fraction.length());

            // Statistics rows have no multiplier
            multiplierA.setText("");
            multiplierB.setText("");

            // Statistics Weighted Value
            DecimalSplitterAndFormatter decimalSWS =
                    new DecimalSplitterAndFormatter(
                            Double.valueOf(wsArray[i]),
                            digitSeparator,
                            decimalSeparator);
            String  multipliedAString = decimalSWS.integer,
                    multipliedBString = decimalSWS.point+decimalSWS.fraction;

            multipliedA.setText(multipliedAString);
            multipliedB.setText(multipliedBString);

            // maxMultipliedFraction is shared with the counter rows, so weighted values in both
            // tables pad to one length.
            maxMultipliedFraction = Math.max(maxMultipliedFraction, decimalSWS.fraction.length());

            statisticsSummaryTable.addView(tableRow);
        }

        // Padding runs after all rows exist, because each target is a maximum over every row.
        if(uniformFraction){

            // Basic Summary Table Decimal Adding 0
            for (int i = 1; i < countersHolder.size()+1; i++){
                // Rows are read from child index 1 on. This matches the added rows only when the
                // table holds exactly one child before them.
                TableRow tableRow = (TableRow) basicSummaryTable.getChildAt(i);

                // Decimal Fraction Multiplier
                if(maxMultiplierFraction>0) {
                    // Child 4 is the multiplier fraction cell and child 6 the weighted fraction
                    // cell. A maximum of 0 means no cell in that column has a fraction, so nothing
                    // is padded.
                    TextView c4 = (TextView) tableRow.getChildAt(4);
                    uniforming(c4, maxMultiplierFraction);
                }
                // Decimal Fraction Multiplied Value
                if(maxMultipliedFraction>0) {
                    TextView c6 = (TextView) tableRow.getChildAt(6);
                    uniforming(c6, maxMultipliedFraction);
                }

            }
            // Statistics Summary Table Decimal Adding 0
            for (int i = 1; i < nameArray.length+1; i++){
                TableRow tableRow = (TableRow) statisticsSummaryTable.getChildAt(i);

                // Decimal Fraction Value
                if(maxValueFraction>0) {
                    // Child 2 is the value fraction cell, which is padded only in the statistics
                    // table.
                    TextView c2 = (TextView) tableRow.getChildAt(2);
                    uniforming(c2, maxValueFraction);
                }
                // Decimal Fraction Multiplied Value
                if(maxMultipliedFraction>0) {
                    TextView c6 = (TextView) tableRow.getChildAt(6);
                    uniforming(c6, maxMultipliedFraction);
                }
            }
        }

        //measure the width of each column
        int[] columnWidth = new int[7];
        // Runs after padding, so the added zeros count toward the widths. One array collects the
        // widest cell per column over both tables.
        measureMaxWidth(basicSummaryTable, columnWidth, paddingPx);
        measureMaxWidth(statisticsSummaryTable, columnWidth, paddingPx);

        //Set minimum column width
        setMinColumnWidth (1,2, columnWidth, minValueColumnWidthPx);
        // Each call treats an integer cell and its fraction cell as one pair and widens them
        // together to the pair's minimum.
        setMinColumnWidth (3,4, columnWidth, minMultiplierColumnWidthPx);
        setMinColumnWidth (5,6, columnWidth, minMultipliedColumnWidthPx);

        //apply the column widths as minimum widths
        setTableColumn(basicSummaryTable, columnWidth);
        // Both tables receive the same minimum widths, which keeps their columns aligned.
        setTableColumn(statisticsSummaryTable, columnWidth);

        // The CSV reuses the same labels and statistic arrays as the screen, but it writes numbers
        // as plain decimal strings rather than with the display separators.
        csv = new CsvProcess(countersHolder, nameArray, vsArray, wsArray, context).csv;
    }

    // Uniform the fraction part
    public void uniforming(TextView textView, int maxDecimalFraction){
        // Pads a fraction cell to maxDecimalFraction digits. An empty cell becomes the separator
        // plus that many zeros, so a target of 2 gives ".00". Otherwise ".5" with a target of 3
        // has a lack of 3 − 1 = 2 and becomes ".500".
        String fraction = textView.getText().toString();
        if(fraction.equals("")){
            fraction = MainActivity.decimalSeparator;
            for (int j = 0;j<maxDecimalFraction;j++)
                fraction+="0";
        } else {
            // Subtracting 1 removes the one-character separator from the length; a lack of zero or
            // less adds nothing.
            int lack = maxDecimalFraction-(fraction.length()-1);
            for (int j = 0;j<lack;j++)
                fraction+="0";
        }

        textView.setText(fraction);
    }

    // Measure the maximum width of each column
    public void measureMaxWidth(TableLayout tableLayout, int[] columnWidth, int padding){
        // Keeps a running maximum in columnWidth. The array must cover each row's child count, and
        // it may already hold widths from the other table.
        TableRow tableRow; TextView[] tableRowChild;

        int cnt = tableLayout.getChildCount();

        // Child 0 is not measured.
        for (int i = 1; i < cnt; i++){
            tableRow = (TableRow) tableLayout.getChildAt(i);

            int cnt2 = tableRow.getChildCount();
            tableRowChild = new TextView[cnt2];

            for (int j = 0; j < cnt2; j++){

                tableRowChild[j] = (TextView) tableRow.getChildAt(j);

                // The name column gets padding on both sides and the others on one side; with 8 px
                // padding, a 100 px name needs 116 px.
                if (j == 0) columnWidth [j] = Math.max(columnWidth [j], getWidth(tableRowChild[j]) + padding * 2);
                else        columnWidth [j] = Math.max(columnWidth [j], getWidth(tableRowChild[j]) + padding);
            }
        }
    }

    // Get the text width in pixels
    public int getWidth(TextView textView) {
        // Paint.getTextBounds gives the tight box around the drawn glyphs, so the width ignores
        // the TextView's own padding.
        Paint paint = textView.getPaint();
        Rect bounds = new Rect();
        String text = textView.getText().toString();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    // Set minimum shared width in pixels between two cells
    public void setMinColumnWidth (int colNumber1, int colNumber2, int[] columnWidth, int minSharedWidth){
        // If a pair is narrower than its minimum, half the shortfall goes to each cell, rounded
        // down. Widths 30 and 20 against 75 give a lack of 25, so each cell gets 12 and they end
        // at 42 and 32.
        int c1 = columnWidth [colNumber1],
                c2 = columnWidth [colNumber2],
                singleSpaceAdded = 0;
        if(minSharedWidth>(c1+c2)){
            int lack = minSharedWidth-(c1+c2);
            singleSpaceAdded = lack/2;
        }
        columnWidth [colNumber1] = c1 + singleSpaceAdded;
        columnWidth [colNumber2] = c2 + singleSpaceAdded;
    }

    // Set the minimum width of each column in the table
    public void setTableColumn(TableLayout tableLayout, int[] columnWidth){
        // Sets minimum widths on the row at child index 1 only. A TableLayout column is as wide as
        // its widest cell, so this one row widens the whole column. The table needs a row at that
        // index.
        TableRow tableRow = (TableRow) tableLayout.getChildAt(1);

        int cnt2 = tableRow.getChildCount();
        TextView[] tableRowChild = new TextView[cnt2];

        for (int i = 0; i < cnt2; i++){
            tableRowChild[i] = (TextView) tableRow.getChildAt(i);
            tableRowChild[i].setMinWidth(columnWidth[i]);
        }
    }
}
