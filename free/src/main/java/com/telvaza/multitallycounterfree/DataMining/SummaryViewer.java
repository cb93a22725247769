/*
 * Builds the summary screen from a list of counters. It inflates a scrollable layout holding two
 * tables, fills the first with one row per counter and the second with seven statistics rows, then
 * sizes the columns of both tables together so they line up. Each number is split by
 * DecimalSplitterAndFormatter into an integer cell and a fraction cell, so values align on the
 * decimal separator. When uniformFraction is set, fraction cells are zero-padded to a shared
 * length. The statistics built for the table also go to CsvProcess, and all results are left in
 * summaryLayoutContentScrollable and csv.
 */
package com.telvaza.multitallycounterfree.DataMining;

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

import com.telvaza.multitallycounterfree.MainActivity;
import com.telvaza.multitallycounterfree.R;
import com.telvaza.multitallycounterpro.Counter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class SummaryViewer {
    /**
     * Cell padding in dp, turned into pixels with the screen density in the constructor.
     */
    int paddingDp = 4;

    public LinearLayout summaryLayoutContentScrollable;
    ScrollView vScroll;
    HorizontalScrollView hScroll;
    TableLayout basicSummaryTable;
    TableLayout statisticsSummaryTable;

    public List<String> csv;
    /**
     * Last touch position, carried between touch events so each MOVE scrolls only by the distance
     * since the previous event.
     */
    float mx;
    float my;

    public SummaryViewer(Context context, ArrayList<Counter> countersHolder, Boolean uniformFraction) {

        LayoutInflater layoutResourceInflater = LayoutInflater.from(context);
        // Inflated with no parent, so nothing here attaches the layout to the screen.
        View layoutResource = layoutResourceInflater.inflate(R.layout.summary_content_layout, null, false);

        summaryLayoutContentScrollable = (LinearLayout) layoutResource.findViewById(R.id.summaryLayoutContentScrollable);
        vScroll = (ScrollView) layoutResource.findViewById(R.id.vScroll);
        hScroll = (HorizontalScrollView) layoutResource.findViewById(R.id.hScroll);
        basicSummaryTable = (TableLayout) layoutResource.findViewById(R.id.basicSummaryTable);
        statisticsSummaryTable = (TableLayout) layoutResource.findViewById(R.id.statisticsSummaryTable);


        // These static fields must be set before construction, and decimalSeparator must be
        // non-empty because its first character is read when formatting.
        String digitSeparator = MainActivity.digitSeparator;
        String decimalSeparator = MainActivity.decimalSeparator;

        // Longest fraction seen per column, used later for zero-padding. The value column is
        // tracked only in the statistics table, because counter values are whole numbers.
        int maxValueFraction = 0;
        int maxMultiplierFraction = 0;
        int maxMultipliedFraction = 0;

        float scale = context.getResources().getDisplayMetrics().density;
        int padding = Math.round(paddingDp * scale);
        int minValueColumnWidthDp = 50;
        int minMultiplierColumnWidthDp = 75;
        int minMultipliedColumnWidthDp = 120;
        // Converts dp to pixels: at density 2.0, 50 dp becomes Math.round(100.5) = 101 px.
        int minValueColumnWidth = Math.round(minValueColumnWidthDp * scale + 0.5f);
        int minMultiplierColumnWidth = Math.round(minMultiplierColumnWidthDp * scale + 0.5f);
        int minMultipliedColumnWidth = Math.round(minMultipliedColumnWidthDp * scale + 0.5f);

        // Drag scrolls both the vertical and the horizontal scroll view
        summaryLayoutContentScrollable.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mx = event.getX();
                        my = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float curX = event.getX();
                        float curY = event.getY();
                        // The offset is the previous position minus the current one, so the
                        // content follows the finger, and both scroll views get the same delta.
                        vScroll.scrollBy((int) (mx - curX), (int) (my - curY));
                        hScroll.scrollBy((int) (mx - curX), (int) (my - curY));
                        // Storing the new position makes the next MOVE apply only its own
                        // increment.
                        mx = curX;
                        my = curY;
                        break;
                    case MotionEvent.ACTION_UP:
                        curX = event.getX();
                        curY = event.getY();
                        vScroll.scrollBy((int) (mx - curX), (int) (my - curY));
                        hScroll.scrollBy((int) (mx - curX), (int) (my - curY));
                        break;
                    default:
                        break;
                }
                // Returning true consumes the gesture, so this listener keeps getting MOVE and UP
                // events after DOWN.
                return true;
            }
        });
        for (int i = 0; i < countersHolder.size(); i++) {
            LayoutInflater tableRowInflater = LayoutInflater.from(context);
            View tableChildResource = tableRowInflater.inflate(R.layout.summary_table_child, null, false);

            TableRow tableRow = (TableRow) tableChildResource.findViewById(R.id.summaryTableRow);
            TextView name = (TextView) tableChildResource.findViewById(R.id.tvChildName);
            TextView valueA = (TextView) tableChildResource.findViewById(R.id.tvChildValueInteger);
            TextView valueB = (TextView) tableChildResource.findViewById(R.id.tvChildValueFraction);
            TextView multiplierA = (TextView) tableChildResource.findViewById(R.id.tvChildMultiplierInteger);
            TextView multiplierB = (TextView) tableChildResource.findViewById(R.id.tvChildMultiplierFraction);
            TextView multipliedA = (TextView) tableChildResource.findViewById(R.id.tvChildMultipliedValueInteger);
            TextView multipliedB = (TextView) tableChildResource.findViewById(R.id.tvChildMultipliedValueFraction);

            name.setText(countersHolder.get(i).getCountersName());

            // A count has no fraction, so only its integer cell is filled and its fraction cell
            // stays empty.
            DecimalSplitterAndFormatter valueSplit = new DecimalSplitterAndFormatter(countersHolder.get(i).getCountersCount(),
                    digitSeparator, decimalSeparator);
            String valueAString = valueSplit.integer;
            String valueBString = "";
            valueA.setText(valueAString);
            valueB.setText(valueBString);

            DecimalSplitterAndFormatter multiplierSplit = new DecimalSplitterAndFormatter(countersHolder.get(i).getCountersMultiplier(),
                    digitSeparator, decimalSeparator);
            // The × sign goes on the integer part only, so the fraction cell holds just the
            // separator and the digits.
            String multiplierAString = "×" + multiplierSplit.integer;
            String multiplierBString = multiplierSplit.point + multiplierSplit.fraction;
            multiplierA.setText(multiplierAString);
            multiplierB.setText(multiplierBString);
            maxMultiplierFraction = Math.max(maxMultiplierFraction, multiplierSplit.fraction.length());

            DecimalSplitterAndFormatter multipliedSplit = new DecimalSplitterAndFormatter(countersHolder.get(i).getCountersWeighted(),
                    digitSeparator, decimalSeparator);
            String multipliedAString = multipliedSplit.integer;
            String multipliedBString = multipliedSplit.point + multipliedSplit.fraction;
            multipliedA.setText(multipliedAString);
            multipliedB.setText(multipliedBString);
            maxMultipliedFraction = Math.max(maxMultipliedFraction, multipliedSplit.fraction.length());

            // Rows are appended after what the inflated table already holds. Later loops treat
            // child 0 as the header and the counter rows as children 1 to countersHolder.size().
            basicSummaryTable.addView(tableRow);
        }

        // The order of these names must match the order of the values in vsArray and wsArray
        // below, and the same three arrays feed the CSV.
        String[] nameArray = {"Sum", "Max", "Min", "Range", "Mean", "Median", "Standard Deviation"};
        double[] valueArray = new double[countersHolder.size()];
        double[] weightedArray = new double[countersHolder.size()];
        for (int i = 0; i < countersHolder.size(); i++) {
            // Counts are widened to double for commons-math, and multiplied values are taken by
            // their double value.
            valueArray[i] = Long.valueOf(countersHolder.get(i).getCountersCount()).doubleValue();
            weightedArray[i] = countersHolder.get(i).getCountersWeighted().doubleValue();
        }
        DescriptiveStatistics vs = new DescriptiveStatistics(valueArray);
        DescriptiveStatistics ws = new DescriptiveStatistics(weightedArray);
        // Range is worked out as max minus min, and the median is the 50th percentile.
        double[] vsArray = new double[]{vs.getSum(), vs.getMax(), vs.getMin(), vs.getMax() - vs.getMin(),
                vs.getMean(), vs.getPercentile(50), vs.getStandardDeviation()};
        double[] wsArray = new double[]{ws.getSum(), ws.getMax(), ws.getMin(), ws.getMax() - ws.getMin(),
                ws.getMean(), ws.getPercentile(50), ws.getStandardDeviation()};

        for (int i = 0; i < nameArray.length; i++) {
            LayoutInflater tableRowInflater = LayoutInflater.from(context);
            View tableChildResource = tableRowInflater.inflate(R.layout.summary_table_child, null, false);

            TableRow tableRow = (TableRow) tableChildResource.findViewById(R.id.summaryTableRow);
            TextView name = (TextView) tableChildResource.findViewById(R.id.tvChildName);
            TextView valueA = (TextView) tableChildResource.findViewById(R.id.tvChildValueInteger);
            TextView valueB = (TextView) tableChildResource.findViewById(R.id.tvChildValueFraction);
            TextView multiplierA = (TextView) tableChildResource.findViewById(R.id.tvChildMultiplierInteger);
            TextView multiplierB = (TextView) tableChildResource.findViewById(R.id.tvChildMultiplierFraction);
            TextView multipliedA = (TextView) tableChildResource.findViewById(R.id.tvChildMultipliedValueInteger);
            TextView multipliedB = (TextView) tableChildResource.findViewById(R.id.tvChildMultipliedValueFraction);

            name.setText(nameArray[i]);

            DecimalSplitterAndFormatter valueSplit = new DecimalSplitterAndFormatter(Double.valueOf(vsArray[i]),
                    digitSeparator, decimalSeparator);
            String valueAString = valueSplit.integer;
            String valueBString = valueSplit.point + valueSplit.fraction;
            valueA.setText(valueAString);
            valueB.setText(valueBString);
            // A statistic such as the mean can have a fraction, so the value column's longest
            // fraction is tracked here.
            maxValueFraction = Math.max(maxValueFraction, valueSplit.fraction.length());

            // Statistics rows have no multiplier, so both multiplier cells are blank.
            String multiplierAString = "";
            String multiplierBString = "";
            multiplierA.setText(multiplierAString);
            multiplierB.setText(multiplierBString);

            DecimalSplitterAndFormatter multipliedSplit = new DecimalSplitterAndFormatter(Double.valueOf(wsArray[i]),
                    digitSeparator, decimalSeparator);
            String multipliedAString = multipliedSplit.integer;
            String multipliedBString = multipliedSplit.point + multipliedSplit.fraction;
            multipliedA.setText(multipliedAString);
            multipliedB.setText(multipliedBString);
            maxMultipliedFraction = Math.max(maxMultipliedFraction, multipliedSplit.fraction.length());

            statisticsSummaryTable.addView(tableRow);
        }
        // Padding runs only after both tables are filled, because it needs the maxima over every
        // row.
        if (uniformFraction) {
            for (int i = 1; i < countersHolder.size() + 1; i++) {
                TableRow tableRow = (TableRow) basicSummaryTable.getChildAt(i);
                if (maxMultiplierFraction > 0) {
                    // Child 4 is padded to the multiplier fraction maximum and child 6 to the
                    // multiplied one. A column whose maximum is 0 is skipped, so all-integer
                    // columns get no trailing separator.
                    TextView multiplierCell = (TextView) tableRow.getChildAt(4);
                    uniforming(multiplierCell, maxMultiplierFraction);
                }
                if (maxMultipliedFraction > 0) {
                    TextView multipliedCell = (TextView) tableRow.getChildAt(6);
                    uniforming(multipliedCell, maxMultipliedFraction);
                }
            }
            // The statistics multiplied column is padded to the same maximum as the counter table
            // so the two line up. The statistics value column is padded to its own maximum.
            for (int i = 1; i < nameArray.length + 1; i++) {
                TableRow tableRow = (TableRow) statisticsSummaryTable.getChildAt(i);
                if (maxValueFraction > 0) {
                    TextView valueCell = (TextView) tableRow.getChildAt(2);
                    uniforming(valueCell, maxValueFraction);
                }
                if (maxMultipliedFraction > 0) {
                    TextView multipliedCell = (TextView) tableRow.getChildAt(6);
                    uniforming(multipliedCell, maxMultipliedFraction);
                }
            }
        }
        // One width array is shared by both tables, so each column ends up as wide as its widest
        // cell in either table. Measuring comes after padding because padding lengthens the text.
        int[] columnWidth = new int[7];
        measureMaxWidth(basicSummaryTable, columnWidth, padding);
        measureMaxWidth(statisticsSummaryTable, columnWidth, padding);
        // Columns 1-2, 3-4 and 5-6 are the integer and fraction halves of the value, multiplier
        // and multiplied columns, and each pair gets a combined minimum width.
        setMinColumnWidth(1, 2, columnWidth, minValueColumnWidth);
        setMinColumnWidth(3, 4, columnWidth, minMultiplierColumnWidth);
        setMinColumnWidth(5, 6, columnWidth, minMultipliedColumnWidth);
        setTableColumn(basicSummaryTable, columnWidth);
        setTableColumn(statisticsSummaryTable, columnWidth);
        // Passes on the statistics computed for the table, so the CSV shows the same numbers as
        // the screen.
        csv = new CsvProcess(countersHolder, nameArray, vsArray, wsArray, context).csv;
    }

    // Pads the fraction text with zeros up to uniformNumber digits
    public void uniforming(TextView textView, int uniformNumber) {
        String string = textView.getText().toString();
        // An empty cell had no fraction, so it gets the separator plus uniformNumber zeros, for
        // example ".000" when uniformNumber is 3.
        if (string.equals("")) {
            string = MainActivity.decimalSeparator;
            for (int i = 0; i < uniformNumber; i++) {
                string += "0";
            }
        } else {
            // The text starts with a one-character separator, so its length minus 1 is the digit
            // count. ".5" padded to 3 gets two zeros and becomes ".500", and a cell already at or
            // past the target gets none.
            int lack = uniformNumber - (string.length() - 1);
            for (int i = 0; i < lack; i++) {
                string += "0";
            }
        }
        textView.setText(string);
    }

    // Keeps the widest text of each column, skipping the header row
    public void measureMaxWidth(TableLayout tableLayout, int[] columnWidth, int paddingPx) {
        int tableRowCount = tableLayout.getChildCount();
        // Widths only grow through Math.max, so measuring a second table keeps the first table's
        // maxima.
        for (int i = 1; i < tableRowCount; i++) {
            TableRow tableRow = (TableRow) tableLayout.getChildAt(i);
            int numberOfColumns = tableRow.getChildCount();
            TextView[] tableRowChild = new TextView[numberOfColumns];
            for (int j = 0; j < numberOfColumns; j++) {
                tableRowChild[j] = (TextView) tableRow.getChildAt(j);
                // The name column is padded on both sides. Every other cell gets a single padding,
                // because the integer and fraction halves sit side by side.
                if (j == 0) {
                    columnWidth[j] = Math.max(columnWidth[j], getWidth(tableRowChild[j]) + paddingPx * 2);
                } else {
                    columnWidth[j] = Math.max(columnWidth[j], getWidth(tableRowChild[j]) + paddingPx);
                }
            }
        }
    }

    public int getWidth(TextView textView) {
        Paint paint = textView.getPaint();
        Rect bounds = new Rect();
        String text = textView.getText().toString();
        // Measures the text with the view's Paint, so this works before layout, when the view's
        // own width would still be 0.
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    // Widens two adjacent columns equally so that together they reach minSharedWidth
    public void setMinColumnWidth(int colNumber1, int colNumber2, int[] columnWidth, int minSharedWidth) {
        int c1 = columnWidth[colNumber1];
        int c2 = columnWidth[colNumber2];
        int singleSpaceAdded = 0;
        if (minSharedWidth > c1 + c2) {
            // Integer division can drop one pixel: a minimum of 121 with columns of 30 and 40 adds
            // 25 to each, giving 55 + 65 = 120.
            singleSpaceAdded = (minSharedWidth - (c1 + c2)) / 2;
        }
        columnWidth[colNumber1] = c1 + singleSpaceAdded;
        columnWidth[colNumber2] = c2 + singleSpaceAdded;
    }

    // Applies the column widths to the first data row of the table
    public void setTableColumn(TableLayout tableLayout, int[] columnWidth) {
        // Setting minimum widths on one row is enough, because a TableLayout column takes the
        // width of its widest cell.
        TableRow tableRow = (TableRow) tableLayout.getChildAt(1);
        int numberOfColumns = tableRow.getChildCount();
        TextView[] tableRowChild = new TextView[numberOfColumns];
        for (int i = 0; i < numberOfColumns; i++) {
            tableRowChild[i] = (TextView) tableRow.getChildAt(i);
            tableRowChild[i].setMinWidth(columnWidth[i]);
        }
    }
}
