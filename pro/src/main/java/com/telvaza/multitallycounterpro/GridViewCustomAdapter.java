/*
 * Shows each Counter in the shared MainActivity.countersHolder list as one grid cell, with a tally
 * area plus subtract, reset, settings and remove controls, and edits those counters in place.
 * getView inflates or reuses a cell for the current MainActivity.counterOrientation and sizes its
 * parts from MainActivity's measured button area. It then calls setTextViewsSize and
 * setCounterText and attaches touch listeners. Each listener changes the Counter at its position,
 * redraws the cell through setCounterText with a change of +1, -1 or 0, and calls
 * MainActivity.recalculateTotal. setCounterText animates a count step by splitting the formatted
 * number into a fixed left part and old and new right parts that slide. The fields read
 * MainActivity's static values when the adapter is built, so those must be set first.
 */
package com.telvaza.multitallycounterpro;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvaza.multitallycounterpro.Analytics.AnalyticsApplication;
import com.telvaza.multitallycounterpro.DataMining.DecimalSplitterAndFormatter;
import com.telvaza.multitallycounterpro.Features.Sound;
import com.telvaza.multitallycounterpro.Features.Vibrate;
import com.telvaza.multitallycounterpro.Variables.Defaults;
import com.telvaza.multitallycounterpro.Variables.Display;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Extends ArrayAdapter but never adds items to it. Both the item count and the data come from
 * countersHolder.
 */
public class GridViewCustomAdapter extends ArrayAdapter {


    /**
     * Starts as MainActivity.context, and the constructor replaces it with its argument. It is
     * used to load animations and to build dialogs and toasts.
     */
    Context context = MainActivity.context;
    /**
     * Holds a reference to the list MainActivity has at construction time. Counters this adapter
     * edits are changed in that same list, but if MainActivity later assigns a new list, this
     * field still points to the old one.
     */
    ArrayList<Counter> countersHolder = MainActivity.countersHolder;
    /**
     * Both separators are read once, when the adapter is created. Every
     * DecimalSplitterAndFormatter call here uses these values.
     */
    String digitSeparator = MainActivity.digitSeparator;
    String decimalSeparator = MainActivity.decimalSeparator;
    Sound sound = MainActivity.sound;


    /**
     * Resource id 0 is passed because getView inflates its own layouts. The base adapter's item
     * list stays empty.
     */
    public GridViewCustomAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }


    @Override
    public int getCount() {

        // Overridden because the base adapter's own list is empty. Without it the grid would show
        // no cells.
        return countersHolder.size();
    }


    /**
     * Fills every text view in one cell from the Counter at position. A change of 1 slides the
     * changed digits up and -1 slides them down; any other value (the callers pass 0) redraws with
     * no animation. countersCountOld is only used to find which digits changed. The two dimensions
     * are passed on to setTextViewsSize, which runs after the texts are set because the sizes
     * depend on the current count.
     */
    @SuppressWarnings("unused")
    public void setCounterText(final ViewHolder holder,
                               int change, long countersCountOld,
                               int btCounterHeight, float btCounterWidth,
                               int position) {

        // Reads the Counter's values once at the start. A position outside countersHolder throws
        // here, before any view is touched.
        String countersName = countersHolder.get(position).getCountersName();
        long countersCount = countersHolder.get(position).getCountersCount();
        BigDecimal countersMultiplier = countersHolder.get(position).getCountersMultiplier();
        BigDecimal countersWeighted = countersHolder.get(position).getCountersWeighted();
        boolean countersMaxCountCheck = countersHolder.get(position).isCountersActiveMaxCount();
        boolean countersMinCountCheck = countersHolder.get(position).isCountersActiveMinCount();
        long countersMaxCount = countersHolder.get(position).getCountersMaxCount();
        long countersMinCount = countersHolder.get(position).getCountersMinCount();
        boolean countersActiveName = countersHolder.get(position).isCountersActiveName();
        boolean countersActiveMultiplier = countersHolder.get(position).isCountersActiveMultiplier();


        // An inactive name is blanked, not hidden.
        if (countersActiveName) {
            holder.tvName.setText(countersName);
        }else {
            holder.tvName.setText("");
        }

        // An inactive multiplier is shown as "×1", whatever value is stored. The label is empty
        // when Defaults turns the multiplier display off.
        if (Defaults.isShowMultiplier()) {
            String countersMultiplierString;
            if (countersActiveMultiplier) {
                countersMultiplierString = new DecimalSplitterAndFormatter(countersMultiplier, digitSeparator, decimalSeparator).result;
                countersMultiplierString = "×" + countersMultiplierString;
            } else {
                countersMultiplierString = "×1";
            }
            holder.tvMultiplier.setText(countersMultiplierString);
        }else {
            holder.tvMultiplier.setText("");
        }

        if (Defaults.isShowMaxCount()) {
            if (countersMaxCountCheck) {
                // Long.MAX_VALUE is used as "no upper limit" and is shown as "∞", the same as an
                // inactive limit.
                if (countersMaxCount == Long.MAX_VALUE) {
                    holder.tvMaxCount.setText("∞");
                }else {
                    String maxCountFormatted = new DecimalSplitterAndFormatter(countersMaxCount, digitSeparator, decimalSeparator).result;
                    holder.tvMaxCount.setText(maxCountFormatted);
                }
            }else {
                holder.tvMaxCount.setText("∞");
            }
        }else {
            holder.tvMaxCount.setText("");
        }

        if (Defaults.isShowMinCount()) {
            if (countersMinCountCheck) {
                // Long.MIN_VALUE is the lower-limit counterpart and is shown as "-∞".
                if (countersMinCount == Long.MIN_VALUE) {
                    holder.tvMinCount.setText("-∞");
                }else {
                    String minCountFormatted = new DecimalSplitterAndFormatter(countersMinCount, digitSeparator, decimalSeparator).result;
                    holder.tvMinCount.setText(minCountFormatted);
                }
            }else {
                holder.tvMinCount.setText("-∞");
            }
        }else {
            holder.tvMinCount.setText("");
        }



        // Fresh Animation objects are loaded on each call. The listeners set below therefore
        // belong to this redraw only and cannot replace those of an animation still running from
        // an earlier tap.
        final Animation slideInUp = AnimationUtils.loadAnimation(context, R.anim.slide_in_up);
        final Animation slideOutUp = AnimationUtils.loadAnimation(context, R.anim.slide_out_up);
        final Animation slideInDown = AnimationUtils.loadAnimation(context, R.anim.slide_in_down);
        final Animation slideOutDown = AnimationUtils.loadAnimation(context, R.anim.slide_out_down);

        // The absolute values are formatted and the sign goes into its own view (tvCountSign).
        // This way the old and new strings are compared only on digits and separators.
        String countersCountOldFormatted = new DecimalSplitterAndFormatter(Math.abs(countersCountOld), digitSeparator, decimalSeparator).result;
        String countersCountNewFormatted = new DecimalSplitterAndFormatter(Math.abs(countersCount), digitSeparator, decimalSeparator).result;

        // With the maximum decimal fraction option on, zeros are appended until the fraction
        // string reaches Defaults.getMaxDecimalFraction(). For example, a maximum of 2 and a
        // one-character fraction string add one "0". An empty fraction string makes zeroAdded
        // equal the maximum, so the decimal separator is appended first and then two zeros. A
        // fraction longer than the maximum gives a negative zeroAdded, and the loop does not run.
        String countersWeightedNewFormatted = new DecimalSplitterAndFormatter(countersWeighted, digitSeparator, decimalSeparator).result;
        if (Defaults.isActiveMaxDecimalFraction()) {
            int countersWeightedNewFractionLength = new DecimalSplitterAndFormatter(countersWeighted, digitSeparator, decimalSeparator).fraction.length();
            int zeroAdded = Defaults.getMaxDecimalFraction() - countersWeightedNewFractionLength;
            // If the multiplier's fraction string is empty, nothing is padded, so whole-number
            // multipliers keep a plain integer display.
            if (new DecimalSplitterAndFormatter(countersMultiplier, digitSeparator, decimalSeparator).fraction.length() == 0) {
                zeroAdded = 0;
            }
            if (zeroAdded == Defaults.getMaxDecimalFraction()) {
                countersWeightedNewFormatted = countersWeightedNewFormatted + decimalSeparator;
            }
            for (int i = 0; i < zeroAdded; i++) {
                countersWeightedNewFormatted = countersWeightedNewFormatted + "0";
            }
        }

        String countersCountSign = "";
        if (countersCount < 0) {
            countersCountSign = "-";
        }


        char[] countersCountOldChar = countersCountOldFormatted.toCharArray();
        char[] countersCountNewChar = countersCountNewFormatted.toCharArray();

        // A positive difference means the new text is longer (999 to 1,000); a negative one means
        // it is shorter (1,000 to 999).
        int countCharDifference = countersCountNewChar.length - countersCountOldChar.length ;



        // Only a single step up or down is animated. All other changes go to the plain redraw
        // branch below.
        if (change == 1 | change == -1) {

            int equalChar = 0;
            String countersCountLeft;
            String countersCountRightOld;
            String countersCountRightNew;

            // With equal lengths, equalChar counts the leading characters that the old and new
            // strings share, and those are kept still. For example, old "1,239" and new "1,240"
            // give 3, so "1,2" stays, "39" slides out and "40" slides in.
            if (countCharDifference == 0) {
                // The loop can index the new array with i only because this branch runs when both
                // arrays have the same length.
                for (int i = 0; i < countersCountOldChar.length; i++) {
                    if (countersCountOldChar[i] == countersCountNewChar[i]) {
                        equalChar++;
                    } else {
                        break;
                    }
                }
                countersCountLeft = countersCountOldFormatted.substring(0, equalChar);
                countersCountRightOld = countersCountOldFormatted.substring(equalChar);
                countersCountRightNew = countersCountNewFormatted.substring(equalChar);
            }
            else if (countCharDifference > 0) {
                // The new text is longer. Its first character becomes the left piece that slides
                // in, the whole old text slides out, and the rest of the new text slides in. With
                // "," as the digit separator, 999 to 1,000 gives left "1", old right "999" and new
                // right ",000".
                countersCountLeft = countersCountNewFormatted.substring(0, 1);
                countersCountRightOld = countersCountOldFormatted;
                countersCountRightNew = countersCountNewFormatted.substring(1);
            }
            else {
                // The new text is shorter. The old text's first character is the left piece, which
                // slides out and is cleared when the animation ends. With "," as the digit
                // separator, 1,000 to 999 gives left "1", old right ",000" and new right "999".
                countersCountLeft = countersCountOldFormatted.substring(0, 1);
                countersCountRightOld = countersCountOldFormatted.substring(1);
                countersCountRightNew = countersCountNewFormatted;
            }


            // Normal layout: the count is in the large count views. The weighted value appears in
            // brackets in the weighted views, and only when the multiplier is active.
            if (!Defaults.isSwitchCountAndWeightedCount()) {
                holder.tvCountSign.setText(countersCountSign);
                holder.tvCountLeft.setText(countersCountLeft);
                holder.tvCountRightOld.setText(countersCountRightOld);
                holder.tvCountRightNew.setText(countersCountRightNew);

                holder.tvWeightedSign.setText("");
                holder.tvWeightedLeft.setText("");
                holder.tvWeightedRightOld.setText("");
                if (countersActiveMultiplier) {
                    countersWeightedNewFormatted = "(" + countersWeightedNewFormatted + ")";
                    holder.tvWeightedRightNew.setText(countersWeightedNewFormatted);
                }else {
                    holder.tvWeightedRightNew.setText("");
                }

                setTextViewsSize(holder, btCounterHeight, btCounterWidth, position);
                //------------- Increase count per user click ---------------

                if (change == 1) {
                    // Clears the old digits once they have slid out, so that only the new digits
                    // remain in the cell.
                    slideOutUp.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        public void onAnimationEnd(Animation animation) {
                            holder.tvCountRightOld.setText("");
                        }

                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    // When the number grows a digit, the left piece is new as well, so it slides
                    // in together with the new right part.
                    if (countCharDifference > 0) {
                        holder.tvCountLeft.startAnimation(slideInUp);
                    }
                    else if (countCharDifference < 0) {
                        // This replaces the listener set above on the same slideOutUp object,
                        // which keeps only one listener. It must therefore clear tvCountRightOld
                        // too, and it also blanks the left piece, which belongs to the old text.
                        slideOutUp.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            public void onAnimationEnd(Animation animation) {
                                holder.tvCountLeft.setText("");
                                holder.tvCountRightOld.setText("");
                            }

                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        holder.tvCountLeft.startAnimation(slideOutUp);
                    }

                    // tvCountLeft (when shrinking) and tvCountRightOld share the same slideOutUp
                    // instance, so they move out together while the new digits slide in.
                    holder.tvCountRightOld.startAnimation(slideOutUp);
                    holder.tvCountRightNew.startAnimation(slideInUp);
                }
                //------------- Decrease count per user click ---------------
                else {
                    // Mirrors the increase branch with the downward animations. The listener
                    // clears the old digits after they slide out.
                    slideOutDown.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        public void onAnimationEnd(Animation animation) {
                            holder.tvCountRightOld.setText("");
                        }

                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    // Same rule as on the increase path. When the text gets shorter, this listener
                    // replaces the one above and clears both the left piece and the old digits at
                    // the end.
                    if (countCharDifference < 0) {
                        slideOutDown.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            public void onAnimationEnd(Animation animation) {
                                holder.tvCountLeft.setText("");
                                holder.tvCountRightOld.setText("");
                            }

                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        holder.tvCountLeft.startAnimation(slideOutDown);
                    } else if (countCharDifference > 0) {
                        holder.tvCountLeft.startAnimation(slideInDown);
                    }

                    holder.tvCountRightOld.startAnimation(slideOutDown);
                    holder.tvCountRightNew.startAnimation(slideInDown);
                }
            } else {
                // Switched layout: the weighted value goes into the large count views and the
                // count goes into the weighted views. No animation is run here, even for a step of
                // ±1.
                holder.tvCountSign.setText("");
                holder.tvCountLeft.setText("");
                holder.tvCountRightOld.setText("");
                holder.tvCountRightNew.setText(countersWeightedNewFormatted);

                // The count's sign moves with the count into the weighted sign view.
                holder.tvWeightedSign.setText(countersCountSign);
                holder.tvWeightedLeft.setText("");
                holder.tvWeightedRightOld.setText("");
                holder.tvWeightedRightNew.setText(countersCountNewFormatted);

                setTextViewsSize(holder, btCounterHeight, btCounterWidth, position);
            }

        }
        else {
            //------------- Reset, settings change or data load ---------------
            if (!Defaults.isSwitchCountAndWeightedCount()) {
                // Reset, settings or reload path. The full new text goes into tvCountRightNew, and
                // the left and old parts are cleared so that no pieces from an earlier animation
                // remain.
                holder.tvCountSign.setText(countersCountSign);
                holder.tvCountLeft.setText("");
                holder.tvCountRightOld.setText("");
                holder.tvCountRightNew.setText(countersCountNewFormatted);

                holder.tvWeightedSign.setText("");
                holder.tvWeightedLeft.setText("");
                holder.tvWeightedRightOld.setText("");
                if (countersActiveMultiplier) {
                    countersWeightedNewFormatted = "(" + countersWeightedNewFormatted + ")";
                    holder.tvWeightedRightNew.setText(countersWeightedNewFormatted);
                }else {
                    holder.tvWeightedRightNew.setText("");
                }

            } else {
                holder.tvCountSign.setText("");
                holder.tvCountLeft.setText("");
                holder.tvCountRightOld.setText("");
                holder.tvCountRightNew.setText(countersWeightedNewFormatted);

                holder.tvWeightedSign.setText(countersCountSign);
                holder.tvWeightedLeft.setText("");
                holder.tvWeightedRightOld.setText("");
                holder.tvWeightedRightNew.setText(countersCountNewFormatted);
            }

            setTextViewsSize(holder, btCounterHeight, btCounterWidth, position);
        }

    }



    /** Function to shrink the counters name TextView
     * text size until the text fits the
     * maximum allowed width
     *
     * @param textView  Object to referring TextView
     */
    public void adjustTvNameSize(TextView textView) {

        //  share of the column width available to the name
        float factor = 0.6f;


        // Only 60% of MainActivity.columnWidth is given to the name. The result is compared with
        // Paint bounds, which are in pixels.
        float availableWidth = MainActivity.columnWidth * factor;

        Paint paint = textView.getPaint();
        Rect bounds = new Rect();
        String textViewText = textView.getText().toString();
        float textSize = textView.getTextSize();

        paint.getTextBounds(textViewText, 0, textViewText.length(), bounds);
        // A column width of zero means the width is not known yet. The loop is skipped and the
        // size is left unchanged.
        boolean widthKnown = availableWidth != 0;
        while (widthKnown & (bounds.width() > availableWidth)) {
            // Each step removes 20% of the size, but at least 3 px. For example, 40 px goes to 32,
            // then 25.6, then 20.48; below 15 px each step removes exactly 3.
            textSize -= Math.max(0.2f * textSize, 3);
            // The Paint is the TextView's own, so it is changed as the loop runs. The px
            // setTextSize call after the loop sets the view to the final size.
            paint.setTextSize(textSize);
            paint.getTextBounds(textViewText, 0, textViewText.length(), bounds);
        }

        // raw text Size in pixels
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }



    /** Function to set the text sizes of the
     * counter's TextViews and buttons
     * according to the counter button dimensions
     *
     * @param holder    Object of ViewHolder to access the TextViews
     */
    @SuppressWarnings("unused")
    public void setTextViewsSize(final ViewHolder holder,
                                 int btCounterHeight, float btCounterWidth,
                                 int position) {


        // These start at 0 and are always set by the branch below before they are used.
        float maxTvCountSignFactor = 0;
        float maxTvWeightedSignFactor = 0;

        float countersColumns;
        // One column keeps the factor at 1; otherwise the factor is half the column count. So 2
        // columns give 1, 3 give 1.5 and 4 give 2, and the text gets smaller as more columns share
        // the width.
        if (Display.getCountersColumns(MainActivity.orientation) == 1) {
            countersColumns =  1f;
        }
        else {
            countersColumns =  0.5f * Display.getCountersColumns(MainActivity.orientation);
        }


        // Base small-text size: 8% of the button height in pixels, divided by the column factor
        // and by density. TextView.setTextSize(float) reads this as sp. Example: height 300 px, 2
        // columns, density 2 gives 0.08 × 300 / 1 / 2 = 12.
        float tvMFontSize = 0.08f * btCounterHeight / countersColumns / MainActivity.density;

        //set name text size
        holder.tvName.setTextSize(Math.max(1.5f * tvMFontSize, 11f));
        // The name first gets 1.5 times the base size (at least 11). adjustTvNameSize reads that
        // size from the view and shrinks it in pixels until it fits, so the order of these two
        // calls matters.
        adjustTvNameSize(holder.tvName);

        // The minimum of 8 is applied only after the name is sized, so the name's size comes from
        // the raw base value.
        tvMFontSize = Math.max(tvMFontSize, 8f);

        holder.btSettings.setTextSize(tvMFontSize);
        holder.btReset.setTextSize(tvMFontSize);
        holder.btSubtract.setTextSize(tvMFontSize);
        holder.tvMultiplier.setTextSize(tvMFontSize);
        holder.tvMaxCount.setTextSize(tvMFontSize);
        holder.tvMinCount.setTextSize(tvMFontSize);


        // Height caps: in the normal layout the large count is capped at 30% of the button height
        // and the weighted line at 10%. In the switched layout the caps are swapped.
        if (!Defaults.isSwitchCountAndWeightedCount()) {
            maxTvCountSignFactor = 0.30f;
            maxTvWeightedSignFactor = 0.10f;
        } else {
            maxTvCountSignFactor = 0.10f;
            maxTvWeightedSignFactor = 0.30f;
        }


        // The count's size is the smaller of a width-based and a height-based value. The
        // width-based value divides 1.5 × 70% of the width in dp by the average of the plain and
        // formatted lengths, so each separator counts as half a character. Example: width 400 px,
        // density 2, count 12345 (plain 5, formatted "12,345" 6): 1.5 × 140 / 5.5 ≈ 38.2. The cap
        // for height 300 is 300 × 0.3 / 2 = 45, so 38.2 is used.
        long countersCount = countersHolder.get(position).getCountersCount();
        int newCountPlainLength = String.valueOf(countersCount).length();
        int newCountFormattedLength = new DecimalSplitterAndFormatter(countersCount, digitSeparator, decimalSeparator).result.length();
        float newTvCountSignTextSize = Math.min( 1.5f * ( (0.7f * btCounterWidth / MainActivity.density) ) / (0.5f * (newCountPlainLength + newCountFormattedLength)),
                btCounterHeight * maxTvCountSignFactor / MainActivity.density);


        BigDecimal countersWeighted = countersHolder.get(position).getCountersWeighted();
        // The plain length uses the weighted value's integer part from longValue(). The formatted
        // length uses the formatter's integer string.
        int newWeightedIntegerPlainLength = String.valueOf(countersWeighted.longValue()).length();
        int newWeightedIntegerFormattedLength = new DecimalSplitterAndFormatter(countersWeighted, digitSeparator, decimalSeparator).integer.length();
        int newWeightedFractionLength = 0;
        // The number of fraction digits comes from the multiplier, not the weighted value.
        // toPlainString always uses ".", whatever the locale. For example, 0.25 gives "0.25",
        // index 1, so 2 digits; 2.50 is stripped to "2.5", so 1 digit; 3 has no "." and gives 0.
        String countersMultiplierString = countersHolder.get(position).getCountersMultiplier().stripTrailingZeros().toPlainString();
        int decimalSeparatorIndex = countersMultiplierString.indexOf(".");
        if (decimalSeparatorIndex < 0) {
            newWeightedFractionLength = 0;
        }else {
            newWeightedFractionLength = countersMultiplierString.length()-decimalSeparatorIndex-1;
        }
        // If any fraction digits are shown and the maximum decimal fraction option is on, the
        // padded display has exactly that many digits, so that count is used instead.
        if ((newWeightedFractionLength != 0) & (Defaults.isActiveMaxDecimalFraction())) {
            newWeightedFractionLength = Defaults.getMaxDecimalFraction();
        }
        // When a fraction is shown, the decimal separator adds half a character to the divisor.
        float textPaddingBetweenIntAndFrac = 0;
        if (newWeightedFractionLength != 0) {
            textPaddingBetweenIntAndFrac = 0.5f;
        }
        float newTvWeightedSignTextSize = Math.min( 1.5f * ((0.7f * btCounterWidth / MainActivity.density)) / (0.5f * (newWeightedIntegerPlainLength + newWeightedIntegerFormattedLength) + textPaddingBetweenIntAndFrac + newWeightedFractionLength),
                btCounterHeight * maxTvWeightedSignFactor / MainActivity.density);


        // In the switched layout the count views show the weighted value and the weighted views
        // show the count. The two sizes are exchanged so each view is sized for the text it shows.
        // The larger value ends up under the 30% cap.
        if (Defaults.isSwitchCountAndWeightedCount()) {
            float newTvCountSignTextSize_temp = newTvCountSignTextSize;
            newTvCountSignTextSize = newTvWeightedSignTextSize;
            newTvWeightedSignTextSize = newTvCountSignTextSize_temp;
        }

        holder.tvCountSign.setTextSize(newTvCountSignTextSize);
        holder.tvCountLeft.setTextSize(newTvCountSignTextSize);
        holder.tvCountRightOld.setTextSize(newTvCountSignTextSize);
        holder.tvCountRightNew.setTextSize(newTvCountSignTextSize);

        holder.tvWeightedSign.setTextSize(newTvWeightedSignTextSize);
        holder.tvWeightedLeft.setTextSize(newTvWeightedSignTextSize);
        holder.tvWeightedRightOld.setTextSize(newTvWeightedSignTextSize);
        holder.tvWeightedRightNew.setTextSize(newTvWeightedSignTextSize);
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final ViewHolder holder;

        // A new cell is inflated only when there is no recycled view. The layout depends on
        // whether counterOrientation is 1 or 2.
        if (convertView == null) {
            if (MainActivity.counterOrientation == 1) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.single_counter, parent, false);
            }
            else if (MainActivity.counterOrientation == 2) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.single_counter_v2, parent, false);
            }

            //ViewHolder class prevents repeated unnecessary findViewById() calls
            holder = new ViewHolder();
            // Looks up every child view once and caches it in the holder. A recycled view gets
            // these back through its tag.
            holder.llCounter = (LinearLayout) convertView.findViewById(R.id.llCounter);
            holder.btCounter = (LinearLayout) convertView.findViewById(R.id.btCounter);
            holder.btOthers = (LinearLayout) convertView.findViewById(R.id.btOthers);
            holder.btSettings = (TextView) convertView.findViewById(R.id.btSettings);
            holder.btReset = (TextView) convertView.findViewById(R.id.btReset);
            holder.btSubtract = (TextView) convertView.findViewById(R.id.btSubtract);
            holder.btRemove = (Button) convertView.findViewById(R.id.btRemove);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvCountSign = (TextView) convertView.findViewById(R.id.tvCountSign);
            holder.tvCountLeft = (TextView) convertView.findViewById(R.id.tvCountLeft);
            holder.tvCountRightOld = (TextView) convertView.findViewById(R.id.tvCountRightOld);
            holder.tvCountRightNew = (TextView) convertView.findViewById(R.id.tvCountRightNew);
            holder.tvWeightedSign = (TextView) convertView.findViewById(R.id.tvWeightedSign);
            holder.tvWeightedLeft = (TextView) convertView.findViewById(R.id.tvWeightedLeft);
            holder.tvWeightedRightOld = (TextView) convertView.findViewById(R.id.tvWeightedRightOld);
            holder.tvWeightedRightNew = (TextView) convertView.findViewById(R.id.tvWeightedRightNew);
            holder.tvMultiplier = (TextView) convertView.findViewById(R.id.tvMultiplier);
            holder.tvMaxCount = (TextView) convertView.findViewById(R.id.tvMax);
            holder.tvMinCount = (TextView) convertView.findViewById(R.id.tvMin);

            // New cells start with empty count and weighted parts. setCounterText fills them
            // further down.
            holder.tvCountLeft.setText("");
            holder.tvCountRightOld.setText("");
            holder.tvCountRightNew.setText("");

            holder.tvWeightedLeft.setText("");
            holder.tvWeightedRightOld.setText("");
            holder.tvWeightedRightNew.setText("");

            //Unicode symbols: wrench (U+1F527) and anticlockwise open circle arrow (U+21BA)
            holder.btSettings.setText(Html.fromHtml("&#128295"));
            holder.btReset.setText(Html.fromHtml("&#8634"));

            // The holder is stored as the view's tag, so a recycled convertView gets it back at
            // the else branch below.
            convertView.setTag(holder);
        } else {
            // A recycled view keeps its cached views. Everything after this point, including all
            // listeners, is set again on each call, so the listeners always use the current
            // position.
            holder = (ViewHolder) convertView.getTag();
        }

        //Hide the remove button if there is only 1 counter
        holder.btRemove.setVisibility(countersHolder.size() == 1 ? View.INVISIBLE : View.VISIBLE);


        // The starting button width is one column's share of the counter area. Mode 1 keeps this
        // value; mode 2 replaces it with the left part's width.
        int btCounterHeight = 0; float btCounterWidth = MainActivity.counterButtonsAreaWidth/ Display.getCountersColumns(MainActivity.orientation);
        // Mode 1 stacks the counter button above the other buttons. The row height is split by the
        // two ratios, based on the minimum cell height unless the real per-row height is larger.
        // Rounding the counter part up and the other part down keeps the total within the row.
        // Example: a 101 px row with 0.7/0.3 gives 71 + 30 = 101.
        if (MainActivity.counterOrientation == 1) {
            btCounterHeight = (int) Math.ceil(Display.getMinCellHeightDp() * MainActivity.density
                    * Display.getRatioButtonCounter());
            int btOthersHeight = (int) Math.floor(Display.getMinCellHeightDp() * MainActivity.density
                    * Display.getRatioButtonsOther());
            if (MainActivity.counterButtonsAreaHeight / MainActivity.numberOfRows > Display.getMinCellHeightDp() * MainActivity.density) {
                    btCounterHeight = (int) Math.ceil(MainActivity.counterButtonsAreaHeight / MainActivity.numberOfRows
                            * Display.getRatioButtonCounter());
                    btOthersHeight = (int) Math.floor(MainActivity.counterButtonsAreaHeight / MainActivity.numberOfRows
                            * Display.getRatioButtonsOther());
            }
            holder.btCounter.getLayoutParams().height = btCounterHeight;
            holder.btOthers.getLayoutParams().height = btOthersHeight;
        }
        else if (MainActivity.counterOrientation == 2) {
            int widthLeft = (int) Math.ceil(Display.getMinCellWidthDp() * MainActivity.density
                    * Display.getRatioButtonCounter());
            int widthRight = (int) Math.floor(Display.getMinCellWidthDp() * MainActivity.density
                    * Display.getRatioButtonsOther());
            if (MainActivity.counterButtonsAreaWidth / Display.getCountersColumns(MainActivity.orientation) > Display.getMinCellWidthDp() * MainActivity.density) {
                widthLeft = (int) Math.ceil(MainActivity.counterButtonsAreaWidth / Display.getCountersColumns(MainActivity.orientation)
                        * Display.getRatioButtonCounter());
                widthRight = (int) Math.floor(MainActivity.counterButtonsAreaWidth / Display.getCountersColumns(MainActivity.orientation)
                        * Display.getRatioButtonsOther());
            }
            holder.btCounter.getLayoutParams().width = widthLeft;
            holder.btOthers.getLayoutParams().width = widthRight;

            btCounterWidth = widthLeft;
            if (MainActivity.counterButtonsAreaHeight / MainActivity.numberOfRows > Display.getMinCellHeightDp() * MainActivity.density) {
                btCounterHeight = (int) Math.floor(MainActivity.counterButtonsAreaHeight / MainActivity.numberOfRows);
            }
            else {
                btCounterHeight = Math.round(Display.getMinCellHeightDp()* MainActivity.density);
            }
            holder.btCounter.getLayoutParams().height = btCounterHeight;
            holder.btOthers.getLayoutParams().height = btCounterHeight;

        }


        // Final copies, so the touch and dialog listeners below can capture the sizes.
        final int btCounterHeightFinal = btCounterHeight;
        final float btCounterWidthFinal = btCounterWidth;


        //Close button size from the counter button size, clamped between min and max size, with a margin around it
        int closeButtonSizeByH = (int) Math.round(Display.getCloseButtonSizeRatio() * btCounterHeight);
        int closeButtonSizeByW = (int) Math.round(Display.getCloseButtonSizeRatio() * btCounterWidth);

        // The remove button takes the smaller of the two ratio-based sizes, limited to the minimum
        // and maximum dp sizes converted to pixels. Its margin is a ratio of that final size.
        int closeButtonSize = Math.min(closeButtonSizeByH, closeButtonSizeByW);
        int maxCloseButtonSize = Math.round(MainActivity.density * Display.getCloseButtonMaxSizeDp());
        int minCloseButtonSize = Math.round(MainActivity.density * Display.getCloseButtonMinSizeDp());
        if (closeButtonSize < minCloseButtonSize) {
            closeButtonSize = minCloseButtonSize;
        }
        else if (closeButtonSize > maxCloseButtonSize) {
            closeButtonSize = maxCloseButtonSize;
        }

        int closeButtonMargin = (int) Math.round(Display.getCloseButtonMarginRatio() * closeButtonSize);

        holder.btRemove.getLayoutParams().width = closeButtonSize;
        holder.btRemove.getLayoutParams().height = closeButtonSize;
        // The cast needs the remove button's parent to be a RelativeLayout in both cell layouts.
        // setLayoutParams applies the new margins.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.btRemove.getLayoutParams();
        params.setMargins(closeButtonMargin,closeButtonMargin,closeButtonMargin,closeButtonMargin);
        holder.btRemove.setLayoutParams(params);


        setTextViewsSize(holder, btCounterHeight, btCounterWidth, position);


        // Selection of to-be-used counters background
        int initialBackground = countersHolder.get(position).getCountersButtonBackground();


        // Each button gets the nine-patch for the counter's color index. The alpha is applied
        // after each setBackgroundResource, because that call installs a new background drawable.
        holder.btCounter.setBackgroundResource(Display.getNinePatch(initialBackground));
        holder.btSettings.setBackgroundResource(Display.getNinePatch(initialBackground));
        holder.btReset.setBackgroundResource(Display.getNinePatch(initialBackground));
        holder.btSubtract.setBackgroundResource(Display.getNinePatch(initialBackground));
        holder.btCounter.getBackground().setAlpha((int)(Display.getButtonsAlpha() * 255));
        holder.btSettings.getBackground().setAlpha((int)(Display.getButtonsAlpha() * 255));
        holder.btReset.getBackground().setAlpha((int)(Display.getButtonsAlpha() * 255));
        holder.btSubtract.getBackground().setAlpha((int)(Display.getButtonsAlpha() * 255));

        //set position as tag id to each button
        holder.btCounter.setTag(R.id.counter_id, position);
        // Each button stores the position under R.id.counter_id, so code that has only the View
        // can find which counter it belongs to.
        holder.btSettings.setTag(R.id.counter_id, position);
        holder.btReset.setTag(R.id.counter_id, position);
        holder.btSubtract.setTag(R.id.counter_id, position);
        holder.btRemove.setTag(R.id.counter_id, position);

        // Set current count text and text size
        setCounterText(holder,0,countersHolder.get(position).getCountersCount(), btCounterHeightFinal, btCounterWidthFinal, position);



        // The press and release are handled by hand. DOWN shows the pressed nine-patch, saves the
        // button's bounds in parent coordinates and plays the down sound. UP counts only if the
        // finger is lifted inside those bounds. CANCEL only restores the normal background.
        holder.btCounter.setOnTouchListener(new View.OnTouchListener() {

            private Rect rect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        holder.btCounter.setBackgroundResource(Display.getNinePatchDown(countersHolder.get(position).getCountersButtonBackground()));
                        // The bounds are in the parent's coordinates. That is why the UP test adds
                        // v.getLeft()/getTop() to the event's view-relative x and y.
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        sound.clickDn();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A null rect means no DOWN was seen by this listener. In that case the UP
                        // still counts.
                        if (rect == null || rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {

                            sound.clickUp();
                            holder.btCounter.setBackgroundResource(Display.getNinePatch(countersHolder.get(position).getCountersButtonBackground()));
                            // The count is saved before increaseCount so that setCounterText can
                            // split and animate from the old text to the new one.
                            Long countersCountOld = countersHolder.get(position).getCountersCount();
                            countersHolder.get(position).increaseCount();
                            setCounterText(holder, 1, countersCountOld, btCounterHeightFinal, btCounterWidthFinal, position);
                            // The total is recalculated after the counter has changed and the cell
                            // has been redrawn.
                            MainActivity.recalculateTotal();

                        } else {
                            holder.btCounter.setBackgroundResource(Display.getNinePatch(countersHolder.get(position).getCountersButtonBackground()));
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        holder.btCounter.setBackgroundResource(Display.getNinePatch(countersHolder.get(position).getCountersButtonBackground()));
                        return true;
                }
                // Actions that are not handled, such as moves, are not consumed and return false.
                return false;
            }


        });


        // Same press handling as the counter button, but it calls decreaseCount and animates
        // downward (change -1).
        holder.btSubtract.setOnTouchListener(new View.OnTouchListener() {

            private Rect rect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        holder.btSubtract.setBackgroundResource(Display.getNinePatchDown(countersHolder.get(position).getCountersButtonBackground()));
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        sound.clickDn();
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (rect == null || rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {

                            sound.clickUp();
                            holder.btSubtract.setBackgroundResource(Display.getNinePatch(countersHolder.get(position).getCountersButtonBackground()));
                            Long countersCountOld = countersHolder.get(position).getCountersCount();
                            countersHolder.get(position).decreaseCount();
                            setCounterText(holder, -1, countersCountOld, btCounterHeightFinal, btCounterWidthFinal, position);
                            MainActivity.recalculateTotal();

                        } else {
                            holder.btSubtract.setBackgroundResource(Display.getNinePatch(countersHolder.get(position).getCountersButtonBackground()));
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        holder.btSubtract.setBackgroundResource(Display.getNinePatch(countersHolder.get(position).getCountersButtonBackground()));
                        return true;
                }
                return false;
            }

        });


        // Same press handling. A release inside the button opens a confirmation dialog instead of
        // changing the count right away.
        holder.btReset.setOnTouchListener(new View.OnTouchListener() {

            private Rect rect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        holder.btReset.setBackgroundResource(Display.getNinePatchDown(countersHolder.get(position).getCountersButtonBackground()));
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        sound.clickDn();
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (rect == null || rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {

                            sound.clickUp();
                            holder.btReset.setBackgroundResource(Display.getNinePatch(countersHolder.get(position).getCountersButtonBackground()));

                            new AlertDialog.Builder(context)
                                    .setTitle("Warning!")
                                    .setMessage("Are you sure you want to reset " + countersHolder.get(position).getCountersName() + " to " + Defaults.getCount() + "?")

                                    // Reset the counter when confirmed
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Change 0 redraws the reset value without animation.
                                            // The old count is passed only because the parameter
                                            // is required.
                                            Long countersCountOld = countersHolder.get(position).getCountersCount();
                                            countersHolder.get(position).resetCount();
                                            setCounterText(holder, 0, countersCountOld, btCounterHeightFinal, btCounterWidthFinal, position);
                                            MainActivity.recalculateTotal();

                                        }
                                    })

                                    // Empty listener: the button only dismisses the dialog
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();


                        } else {
                            holder.btReset.setBackgroundResource(Display.getNinePatch(countersHolder.get(position).getCountersButtonBackground()));
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        holder.btReset.setBackgroundResource(Display.getNinePatch(countersHolder.get(position).getCountersButtonBackground()));
                        return true;
                }
                return false;
            }

        });


        //Counter to set Counter Settings (Name, value, multiplier, etc)
        holder.btSettings.setOnTouchListener(new View.OnTouchListener() {

            // The bounds saved on DOWN, tested on UP the same way as on the other buttons.
            private Rect rect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        holder.btSettings.setBackgroundResource(Display.getNinePatchDown(countersHolder.get(position).getCountersButtonBackground()));
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        sound.clickDn();
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (rect == null || rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {

                            sound.clickUp();
                            holder.btSettings.setBackgroundResource(Display.getNinePatch(countersHolder.get(position).getCountersButtonBackground()));

                            // The current values are read to fill the dialog. Max and min are
                            // final because the OK handler falls back to them.
                            String currentName = countersHolder.get(position).getCountersName();
                            long currentCount = countersHolder.get(position).getCountersCount();
                            BigDecimal currentMultiplier = countersHolder.get(position).getCountersMultiplier();
                            final long currentMaxCount = countersHolder.get(position).getCountersMaxCount();
                            final long currentMinCount = countersHolder.get(position).getCountersMinCount();
                            boolean currentActiveName = countersHolder.get(position).isCountersActiveName();
                            boolean currentActiveMultiplier = countersHolder.get(position).isCountersActiveMultiplier();
                            boolean currentActiveMaxCount = countersHolder.get(position).isCountersActiveMaxCount();
                            boolean currentActiveMinCount = countersHolder.get(position).isCountersActiveMinCount();


                            // inflates the settings_individual layout
                            LayoutInflater li = LayoutInflater.from(context);
                            // The parent is passed only for layout parameters; attachToRoot is
                            // false, so the dialog view is not added to the grid.
                            View promptsView = li.inflate(R.layout.settings_individual, parent, false);

                            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);

                            // set settings_individual.xml to be the layout file of the alertdialog builder
                            alertDialogBuilder.setView(promptsView);

                            final CheckBox cbName = (CheckBox) promptsView.findViewById(R.id.cbName);
                            final CheckBox cbMultiplier = (CheckBox) promptsView.findViewById(R.id.cbMultiplier);
                            final CheckBox cbMaxCount = (CheckBox) promptsView.findViewById(R.id.cbMaxCount);
                            final CheckBox cbMinCount = (CheckBox) promptsView.findViewById(R.id.cbMinCount);

                            final TextView tvName = (TextView) promptsView.findViewById(R.id.tvName);
                            final TextView tvMultiplier = (TextView) promptsView.findViewById(R.id.tvMultiplier);
                            final TextView tvMaxCount = (TextView) promptsView.findViewById(R.id.tvMaxCount);
                            final TextView tvMinCount = (TextView) promptsView.findViewById(R.id.tvMinCount);

                            final EditText etName = (EditText) promptsView.findViewById(R.id.etName);
                            final EditText etCount = (EditText) promptsView.findViewById(R.id.etCount);
                            final EditText etMultiplier = (EditText) promptsView.findViewById(R.id.etMultiplier);
                            final EditText etMaxCount = (EditText) promptsView.findViewById(R.id.etMaxCount);
                            final EditText etMinCount = (EditText) promptsView.findViewById(R.id.etMinCount);

                            final Button btSelectedColor = (Button) promptsView.findViewById(R.id.btSelectedColor);

                            // Ten swatches. The index i is both the background index given to
                            // Display.getNinePatch and the value stored under R.id.color_id.
                            int[] arrayBtColorsId = {R.id.btColor1, R.id.btColor2, R.id.btColor3, R.id.btColor4, R.id.btColor5,
                                    R.id.btColor6, R.id.btColor7, R.id.btColor8, R.id.btColor9, R.id.btColor10};
                            final Button[] arrayBtColors = new Button[arrayBtColorsId.length];

                            // colorPicked is static, so all adapters and dialogs share it. It is
                            // set from the counter's current color each time a dialog opens, and
                            // the OK handler reads it.
                            colorPicked = countersHolder.get(position).getCountersButtonBackground();
                            btSelectedColor.setBackgroundResource(Display.getNinePatch(colorPicked));

                            for (int i = 0; i < arrayBtColorsId.length; i++) {
                                arrayBtColors[i] = (Button) promptsView.findViewById(arrayBtColorsId[i]);
                                arrayBtColors[i].setTag(R.id.color_id, i);

                                arrayBtColors[i].setBackgroundResource(Display.getNinePatch(i));
                                // j is a final copy of the loop index for the anonymous listener.
                                final int j = i;
                                arrayBtColors[i].setOnTouchListener(new View.OnTouchListener() {

                                    private Rect rect;

                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        switch (event.getAction()) {
                                            case MotionEvent.ACTION_DOWN:
                                                arrayBtColors[j].setBackgroundResource(Display.getNinePatchDown(j));
                                                rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                                                return true;
                                            case MotionEvent.ACTION_UP:
                                                if (rect == null || rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                                                    arrayBtColors[j].setBackgroundResource(Display.getNinePatch(j));
                                                    // A release inside the swatch picks its index from
                                                    // the tag, which equals j, and updates the preview
                                                    // button.
                                                    colorPicked = (Integer) v.getTag(R.id.color_id);
                                                    btSelectedColor.setBackgroundResource(Display.getNinePatch(colorPicked));
                                                } else {
                                                    arrayBtColors[j].setBackgroundResource(Display.getNinePatch(j));
                                                }
                                                return true;
                                            case MotionEvent.ACTION_CANCEL:
                                                arrayBtColors[j].setBackgroundResource(Display.getNinePatch(j));
                                                return true;
                                        }
                                        return false;
                                    }
                                });

                            }

                            // The preview only shows a pressed state. Pressing it changes nothing.
                            btSelectedColor.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    switch (event.getAction()) {
                                        case MotionEvent.ACTION_DOWN:
                                            btSelectedColor.setBackgroundResource(Display.getNinePatchDown(colorPicked));
                                            return true;
                                        case MotionEvent.ACTION_UP:
                                            btSelectedColor.setBackgroundResource(Display.getNinePatch(colorPicked));
                                            return true;
                                        case MotionEvent.ACTION_CANCEL:
                                            btSelectedColor.setBackgroundResource(Display.getNinePatch(colorPicked));
                                            return true;
                                    }
                                    return false;
                                }
                            });


                            // A max of Long.MAX_VALUE or a min of Long.MIN_VALUE leaves its field
                            // empty. An empty field fails to parse on OK, and the handler then
                            // keeps the current value.
                            etName.setText(currentName);
                            etCount.setText(String.valueOf(currentCount));
                            etMultiplier.setText(String.valueOf(currentMultiplier));
                            if (currentMaxCount != Long.MAX_VALUE) {
                                etMaxCount.setText(String.valueOf(currentMaxCount));
                            }
                            if (currentMinCount != Long.MIN_VALUE) {
                                etMinCount.setText(String.valueOf(currentMinCount));
                            }

                            cbName.setChecked(currentActiveName);
                            cbMultiplier.setChecked(currentActiveMultiplier);
                            cbMaxCount.setChecked(currentActiveMaxCount);
                            cbMinCount.setChecked(currentActiveMinCount);
                            // A field whose box is unchecked starts gray and cannot be focused.
                            if (!cbName.isChecked()) {
                                etName.setFocusable(false);
                                etName.setTextColor(Color.GRAY);
                            }
                            if (!cbMultiplier.isChecked()) {
                                etMultiplier.setFocusable(false);
                                etMultiplier.setTextColor(Color.GRAY);
                            }
                            if (!cbMaxCount.isChecked()) {
                                etMaxCount.setFocusable(false);
                                etMaxCount.setTextColor(Color.GRAY);
                            }
                            if (!cbMinCount.isChecked()) {
                                etMinCount.setFocusable(false);
                                etMinCount.setTextColor(Color.GRAY);
                            }


                            // Checking a box makes its field editable by touch and black again;
                            // unchecking makes it gray and not focusable.
                            cbName.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (cbName.isChecked()) {
                                        etName.setFocusable(true);
                                        etName.setFocusableInTouchMode(true);
                                        etName.setTextColor(Color.BLACK);
                                    } else {
                                        etName.setFocusable(false);
                                        etName.setFocusableInTouchMode(false);
                                        etName.setTextColor(Color.GRAY);
                                    }
                                }
                            });
                            cbMultiplier.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (cbMultiplier.isChecked()) {
                                        etMultiplier.setFocusable(true);
                                        etMultiplier.setFocusableInTouchMode(true);
                                        etMultiplier.setTextColor(Color.BLACK);
                                    } else {
                                        etMultiplier.setFocusable(false);
                                        etMultiplier.setFocusableInTouchMode(false);
                                        etMultiplier.setTextColor(Color.GRAY);
                                    }
                                }
                            });
                            cbMaxCount.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (cbMaxCount.isChecked()) {
                                        etMaxCount.setFocusable(true);
                                        etMaxCount.setFocusableInTouchMode(true);
                                        etMaxCount.setTextColor(Color.BLACK);
                                    } else {
                                        etMaxCount.setFocusable(false);
                                        etMaxCount.setFocusableInTouchMode(false);
                                        etMaxCount.setTextColor(Color.GRAY);
                                    }
                                }
                            });
                            cbMinCount.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (cbMinCount.isChecked()) {
                                        etMinCount.setFocusable(true);
                                        etMinCount.setFocusableInTouchMode(true);
                                        etMinCount.setTextColor(Color.BLACK);
                                    } else {
                                        etMinCount.setFocusable(false);
                                        etMinCount.setFocusableInTouchMode(false);
                                        etMinCount.setTextColor(Color.GRAY);
                                    }
                                }
                            });


                            // Tapping the label toggles the checkbox. setChecked does not run the
                            // checkbox's OnClickListener, so the same editable or gray switch is
                            // repeated here.
                            tvName.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cbName.setChecked(!cbName.isChecked());
                                    if (cbName.isChecked()) {
                                        etName.setFocusable(true);
                                        etName.setFocusableInTouchMode(true);
                                        etName.setTextColor(Color.BLACK);
                                    } else {
                                        etName.setFocusable(false);
                                        etName.setFocusableInTouchMode(false);
                                        etName.setTextColor(Color.GRAY);
                                    }
                                }
                            });
                            tvMultiplier.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cbMultiplier.setChecked(!cbMultiplier.isChecked());
                                    if (cbMultiplier.isChecked()) {
                                        etMultiplier.setFocusable(true);
                                        etMultiplier.setFocusableInTouchMode(true);
                                        etMultiplier.setTextColor(Color.BLACK);
                                    } else {
                                        etMultiplier.setFocusable(false);
                                        etMultiplier.setFocusableInTouchMode(false);
                                        etMultiplier.setTextColor(Color.GRAY);
                                    }
                                }
                            });
                            tvMaxCount.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cbMaxCount.setChecked(!cbMaxCount.isChecked());
                                    if (cbMaxCount.isChecked()) {
                                        etMaxCount.setFocusable(true);
                                        etMaxCount.setFocusableInTouchMode(true);
                                        etMaxCount.setTextColor(Color.BLACK);
                                    } else {
                                        etMaxCount.setFocusable(false);
                                        etMaxCount.setFocusableInTouchMode(false);
                                        etMaxCount.setTextColor(Color.GRAY);
                                    }
                                }
                            });
                            tvMinCount.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cbMinCount.setChecked(!cbMinCount.isChecked());
                                    if (cbMinCount.isChecked()) {
                                        etMinCount.setFocusable(true);
                                        etMinCount.setFocusableInTouchMode(true);
                                        etMinCount.setTextColor(Color.BLACK);
                                    } else {
                                        etMinCount.setFocusable(false);
                                        etMinCount.setFocusableInTouchMode(false);
                                        etMinCount.setTextColor(Color.GRAY);
                                    }
                                }
                            });


                            // The dialog cannot be cancelled with back or an outside tap, so only
                            // OK or Cancel closes it.
                            alertDialogBuilder
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {


                                            // The count before any edit, passed to setCounterText
                                            // at the end.
                                            Long countersCountOld = countersHolder.get(position).getCountersCount();

                                            // The name is saved only while its box is checked. An
                                            // unchecked box keeps the old name and only clears the
                                            // active flag set below.
                                            if (cbName.isChecked()) {
                                                countersHolder.get(position).setCountersName(etName.getText().toString().trim());
                                            }

                                            if (cbMultiplier.isChecked()) {
                                                try {
                                                    // The text is parsed as a double and turned into a
                                                    // BigDecimal with BigDecimal.valueOf, which uses the
                                                    // double's shortest decimal string, so "0.1" becomes
                                                    // 0.1. Text that cannot be parsed, including an
                                                    // empty field, keeps the old multiplier and shows a
                                                    // toast.
                                                    countersHolder.get(position).setCountersMultiplier(BigDecimal.valueOf(Double.parseDouble(etMultiplier.getText().toString())));
                                                } catch (NumberFormatException e) {
                                                    Toast.makeText(context, "Error, multiplier is set to " + countersHolder.get(position).getCountersMultiplier(), Toast.LENGTH_SHORT).show();
                                                    Vibrate.vibrate(context);
                                                    AnalyticsApplication.getInstance().trackException(e);
                                                }
                                            }


                                            Long count;
                                            try {
                                                // An empty field or text that cannot be parsed keeps
                                                // the current count, shows a toast and vibrates.
                                                count = Long.parseLong(etCount.getText().toString());
                                            } catch (NumberFormatException e) {
                                                count = countersHolder.get(position).getCountersCount();
                                                Toast.makeText(context, "Error at setting Count / Max Count / Min Count", Toast.LENGTH_SHORT).show();
                                                Vibrate.vibrate(context);
                                                AnalyticsApplication.getInstance().trackException(e);
                                            }

                                            // max is the value that gets stored. maxCheckBoxCheck
                                            // is the bound used only for the range check. With the
                                            // box unchecked the stored max stays as it was and the
                                            // bound is Long.MAX_VALUE, so any count passes on this
                                            // side.
                                            Long max; Long maxCheckBoxCheck;
                                            if (cbMaxCount.isChecked()) {
                                                try {
                                                    max = Long.parseLong(etMaxCount.getText().toString());
                                                } catch (NumberFormatException e) {
                                                    max = currentMaxCount;
                                                    AnalyticsApplication.getInstance().trackException(e);
                                                }
                                                maxCheckBoxCheck = max;
                                            }
                                            else {
                                                max = currentMaxCount; maxCheckBoxCheck = Long.MAX_VALUE;
                                            }

                                            // The mirror of max: with the box unchecked, the check
                                            // bound is Long.MIN_VALUE.
                                            Long min; Long minCheckBoxCheck;
                                            if (cbMinCount.isChecked()) {
                                                try {
                                                    min = Long.parseLong(etMinCount.getText().toString());
                                                } catch (NumberFormatException e) {
                                                    min = currentMinCount;
                                                    AnalyticsApplication.getInstance().trackException(e);
                                                }
                                                minCheckBoxCheck = min;
                                            }
                                            else {
                                                min = currentMinCount; minCheckBoxCheck = Long.MIN_VALUE;
                                            }

                                            // Count, max and min are saved together only if
                                            // minBound ≤ count ≤ maxBound. Example: max checked as
                                            // 10 and count 12 fails, so none of the three changes.
                                            // Name, multiplier, color and active flags are still
                                            // saved below.
                                            if ( (minCheckBoxCheck <= count) & (count <= maxCheckBoxCheck)) {
                                                countersHolder.get(position).setCountersCount(count);
                                                countersHolder.get(position).setCountersMaxCount(max);
                                                countersHolder.get(position).setCountersMinCount(min);

                                            }
                                            else {
                                                Toast.makeText(context, "Error at setting Count / Max Count / Min Count", Toast.LENGTH_SHORT).show();
                                                Vibrate.vibrate(context);
                                            }

                                            // The weighted value is recalculated after any change
                                            // to the count or multiplier.
                                            countersHolder.get(position).calculateCountersWeighted();

                                            // The chosen color is saved and the four buttons are
                                            // redrawn with it. The alpha is set again because the
                                            // backgrounds are new drawables.
                                            countersHolder.get(position).setCountersButtonBackground(colorPicked);
                                            holder.btCounter.setBackgroundResource(Display.getNinePatch(colorPicked));
                                            holder.btSettings.setBackgroundResource(Display.getNinePatch(colorPicked));
                                            holder.btReset.setBackgroundResource(Display.getNinePatch(colorPicked));
                                            holder.btSubtract.setBackgroundResource(Display.getNinePatch(colorPicked));

                                            holder.btCounter.getBackground().setAlpha((int)(Display.getButtonsAlpha() * 255));
                                            holder.btSettings.getBackground().setAlpha((int)(Display.getButtonsAlpha() * 255));
                                            holder.btReset.getBackground().setAlpha((int)(Display.getButtonsAlpha() * 255));
                                            holder.btSubtract.getBackground().setAlpha((int)(Display.getButtonsAlpha() * 255));

                                            // The four active flags are saved from the checkboxes
                                            // whether or not their values were accepted.
                                            countersHolder.get(position).setCountersActiveName(cbName.isChecked());
                                            countersHolder.get(position).setCountersActiveMultiplier(cbMultiplier.isChecked());
                                            countersHolder.get(position).setCountersActiveMaxCount(cbMaxCount.isChecked());
                                            countersHolder.get(position).setCountersActiveMinCount(cbMinCount.isChecked());

                                            // Change 0 redraws the cell without animation, and
                                            // then the total is updated.
                                            setCounterText(holder, 0, countersCountOld, btCounterHeightFinal, btCounterWidthFinal, position);
                                            MainActivity.recalculateTotal();
                                        }
                                    })

                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Closes the dialog without saving anything. Touches
                                            // on the swatches may still have changed colorPicked.
                                            dialog.cancel();
                                        }
                                    });


                            // create alert dialog
                            android.app.AlertDialog alertDialog = alertDialogBuilder.create();

                            // show it
                            alertDialog.show();


                        } else {
                            holder.btSettings.setBackgroundResource(Display.getNinePatch(countersHolder.get(position).getCountersButtonBackground()));
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        holder.btSettings.setBackgroundResource(Display.getNinePatch(countersHolder.get(position).getCountersButtonBackground()));
                        return true;
                }
                return false;
            }
        });


        // The position this cell was last bound to.
        holder.position = position;

        return convertView;

    }

    /**
     * The color index picked in the settings dialog that is open. It is static and shared, as
     * noted where the dialog sets it.
     */
    static int colorPicked;

    /**
     * Caches one cell's child views. It is kept as the cell's tag so recycled cells skip the view
     * lookups.
     */
    static class ViewHolder {

        LinearLayout llCounter;
        LinearLayout btCounter;
        LinearLayout btOthers;
        TextView btSettings;
        TextView btReset;
        TextView btSubtract;
        Button btRemove;
        TextView tvName;
        TextView tvCountSign;
        TextView tvCountLeft;
        TextView tvCountRightOld;
        TextView tvCountRightNew;
        TextView tvWeightedSign;
        TextView tvWeightedLeft;
        TextView tvWeightedRightOld;
        TextView tvWeightedRightNew;
        TextView tvMaxCount;
        TextView tvMinCount;
        TextView tvMultiplier;
        /**
         * Set at the end of each getView call.
         */
        int position;

    }


}
