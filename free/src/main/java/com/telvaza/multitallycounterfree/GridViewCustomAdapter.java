/*
 * Shows each counter of MainActivity's shared counter list as one grid cell and wires that cell's
 * buttons to change its Counter. getView inflates one of two layouts, or reuses a recycled cell
 * through its ViewHolder. It then sizes the counter, side and close buttons from MainActivity's
 * static area measurements and calls setTextViewsSize and setCounterText with change 0. The touch
 * listeners on the increase, subtract, reset and settings buttons change the Counter at the bound
 * position. They then call setCounterText again with 1, -1 or 0, so the digits slide for single
 * steps, and call MainActivity.recalculateTotal. The list, separators and sound are copied from
 * MainActivity statics once in the constructor, and the static colorPicked carries the chosen
 * colour from a settings dialog's colour buttons to its OK handler.
 */
package com.telvaza.multitallycounterfree;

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
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvaza.multitallycounterfree.Analytics.AnalyticsApplication;
import com.telvaza.multitallycounterfree.DataMining.DecimalSplitterAndFormatter;
import com.telvaza.multitallycounterfree.Features.Sound;
import com.telvaza.multitallycounterfree.Features.Vibrate;
import com.telvaza.multitallycounterfree.Variables.Ad;
import com.telvaza.multitallycounterfree.Variables.Defaults;
import com.telvaza.multitallycounterfree.Variables.Display;
import com.telvaza.multitallycounterpro.Counter;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Nothing is handed to the ArrayAdapter superclass's own storage; getCount reads countersHolder
 * instead, so the grid's size and content come from MainActivity's list.
 */
public class GridViewCustomAdapter extends ArrayAdapter{

    Context context;
    /**
     * Holds the same list object MainActivity.countersHolder referred to when this adapter was
     * built; if that static is later pointed at a new list, this adapter keeps working on the old
     * one.
     */
    ArrayList<Counter> countersHolder;
    /**
     * Both separators are passed to every DecimalSplitterAndFormatter call in this adapter; they
     * are read once in the constructor, so a later change in MainActivity only shows in a newly
     * built adapter.
     */
    String digitSeparator;
    String decimalSeparator;
    /**
     * Plays clickDn on every press and clickUp on every release that lands inside a counter,
     * subtract, reset or settings button.
     */
    Sound sound;
    /**
     * Being static, one value is shared by all cells and all adapter instances; it is seeded from
     * the counter's stored colour each time a settings dialog opens and is written back to the
     * counter when that dialog's OK is pressed.
     */
    static int colorPicked; // used with onTouchListener in btSettings, in btColorX and btSelectedColor


    /**
     * Resource id 0 is passed to the superclass because getView inflates its own layouts and never
     * calls the superclass's getView.
     */
    public GridViewCustomAdapter(Context context){
        super(context, 0);

        this.context            = context;
        this.countersHolder     = MainActivity.countersHolder;
        this.digitSeparator     = MainActivity.digitSeparator;
        this.decimalSeparator   = MainActivity.decimalSeparator;
        this.sound              = MainActivity.sound;

    }

    /**
     * The number of cells is the current size of countersHolder, read each time the grid asks; an
     * empty list gives an empty grid.
     */
    @Override
    public int getCount() {
        return countersHolder.size();
    }

    /**
     * Fills every text view of a cell from the Counter at position, which is read fresh on each
     * call. change is 1 after an increase and -1 after a decrease, which animate the changed
     * digits; any other value, such as 0 on bind, reset or settings, sets the texts without
     * animation. countersCountOld is the count before the change and is used only to work out
     * which leading characters stayed the same.
     */
    public void setCounterText(final ViewHolder holder, int change, long countersCountOld, final int btCounterHeight, final float btCounterWidth, int position){
        String countersName             = countersHolder.get(position).getCountersName();
        long countersCount              = countersHolder.get(position).getCountersCount();
        BigDecimal countersMultiplier   = countersHolder.get(position).getCountersMultiplier();
        BigDecimal countersWeighted     = countersHolder.get(position).getCountersWeighted();
        boolean countersMaxCountCheck   = countersHolder.get(position).isCountersActiveMaxCount();
        boolean countersMinCountCheck   = countersHolder.get(position).isCountersActiveMinCount();
        long countersMaxCount           = countersHolder.get(position).getCountersMaxCount();
        long countersMinCount           = countersHolder.get(position).getCountersMinCount();
        boolean countersActiveName      = countersHolder.get(position).isCountersActiveName();
        boolean countersActiveMultiplier= countersHolder.get(position).isCountersActiveMultiplier();

        /* set Name text */
        if (countersActiveName) {
            // The name view is emptied rather than hidden when the name is inactive, so the cell
            // keeps its layout.
            holder.tvName.setText(countersName);
        } else {
            holder.tvName.setText("");
        }

        /* set Multiplier text */
        if (Defaults.isShowMultiplier()){
            // The global switch in Defaults decides whether the multiplier line is shown at all;
            // the counter's own flag only decides between its real value and a plain ×1.
            String countersMultiplierString;
            if (countersActiveMultiplier){
                countersMultiplierString = new DecimalSplitterAndFormatter(countersMultiplier,digitSeparator,decimalSeparator).result;
                // The multiplication sign is put in front of the formatted multiplier, so the line
                // reads as × followed by the value.
                countersMultiplierString = "\u00D7" + countersMultiplierString;
            } else {
                // An inactive multiplier always reads ×1, whatever value is still stored in the
                // Counter.
                countersMultiplierString = "\u00D71";
            }
            holder.tvMultiplier.setText(countersMultiplierString);
        } else {
            holder.tvMultiplier.setText("");
        }

        /* set Max Count text */
        if (Defaults.isShowMaxCount()){
            // An active limit of Long.MAX_VALUE and an inactive limit both show the infinity sign,
            // so Long.MAX_VALUE serves as "no upper limit".
            if (countersMaxCountCheck){
                if (countersMaxCount == Long.MAX_VALUE) {
                    holder.tvMaxCount.setText("\u221E");
                } else {
                    String maxCountFormatted = new DecimalSplitterAndFormatter(countersMaxCount,digitSeparator,decimalSeparator).result;
                    holder.tvMaxCount.setText(maxCountFormatted);
                }
            } else {
                holder.tvMaxCount.setText("\u221E");
            }
        } else {
            holder.tvMaxCount.setText("");
        }

        /* set Min Count text */
        if (Defaults.isShowMinCount()){
            // The lower limit mirrors the upper one: Long.MIN_VALUE or an inactive limit shows
            // minus infinity, any other value is formatted with the current separators.
            if (countersMinCountCheck){
                if (countersMinCount == Long.MIN_VALUE) {
                    holder.tvMinCount.setText("-" + "\u221E");
                } else {
                    String minCountFormatted = new DecimalSplitterAndFormatter(countersMinCount,digitSeparator,decimalSeparator).result;
                    holder.tvMinCount.setText(minCountFormatted);
                }
            } else {
                holder.tvMinCount.setText("-" + "\u221E");
            }
        } else {
            holder.tvMinCount.setText("");
        }

        /* set Counter text */
        Animation slide_in_up = AnimationUtils.loadAnimation(context, R.anim.slide_in_up);
        // All four animations are loaded anew on each call, so the listeners set below attach to
        // fresh Animation objects and not to ones an earlier, still running call may be using.
        Animation slide_out_up = AnimationUtils.loadAnimation(context, R.anim.slide_out_up);
        Animation slide_in_down = AnimationUtils.loadAnimation(context, R.anim.slide_in_down);
        Animation slide_out_down = AnimationUtils.loadAnimation(context, R.anim.slide_out_down);

        // Old and new counts are formatted without their sign, so the digit comparison below works
        // on the magnitude only and the sign goes into tvCountSign on its own; for example -10 is
        // formatted from 10.
        String countersCountOldFormatted        = new DecimalSplitterAndFormatter(Math.abs(countersCountOld),digitSeparator,decimalSeparator).result;
        String countersCountNewFormatted        = new DecimalSplitterAndFormatter(Math.abs(countersCount),digitSeparator,decimalSeparator).result;
        String countersWeightedNewFormatted     = new DecimalSplitterAndFormatter(countersWeighted,digitSeparator,decimalSeparator).result;

        // When a maximum fraction length is active, the weighted text is padded with zeros up to
        // that length. With a maximum of 3 and a formatted fraction of one digit, two zeros are
        // added. If the formatter's fraction is empty, zeroAdded equals the maximum, so the
        // decimal separator is added first and then three zeros. A fraction longer than the
        // maximum makes zeroAdded negative and the loop adds nothing.
        if (Defaults.isActiveMaxDecimalFraction()){
            int countersWeightedNewFractionLength   = new DecimalSplitterAndFormatter(countersWeighted,digitSeparator,decimalSeparator).fraction.length();
            int zeroAdded   = Defaults.getMaxDecimalFraction() - countersWeightedNewFractionLength;

            // A multiplier with no fractional part can only give whole weighted values, so no
            // padding is added at all in that case.
            if (new DecimalSplitterAndFormatter(countersMultiplier,digitSeparator,decimalSeparator).fraction.length() == 0){zeroAdded = 0;}
            if (zeroAdded == Defaults.getMaxDecimalFraction()){countersWeightedNewFormatted+=decimalSeparator;}
            for (int i = 0; i < zeroAdded; i++) {
                countersWeightedNewFormatted+="0";
            }
        }


/* select which char to animate and which to leave on the old text*/
        String countersCountLeft,countersCountRightOld,countersCountRightNew;
        // The sign comes from the new count only; the old count's sign plays no part in the
        // animation.
        String countersCountSign;
        if (countersCount < 0) {countersCountSign = "-";}
        else {countersCountSign = "";}

        char[] countersCountOldChar = countersCountOldFormatted.toCharArray();
        char[] countersCountNewChar = countersCountNewFormatted.toCharArray();
        // Positive when the formatted magnitude grew by a character, negative when it shrank, zero
        // when the length stayed the same; the three cases split the text differently below.
        int countCharDifference = countersCountNewChar.length - countersCountOldChar.length;

        // Only single steps animate; every other value of change falls through to the plain branch
        // at the end.
        if (change == 1 | change == -1) {
            int equalChar = 0;

            // With equal lengths the longest common prefix stays still in tvCountLeft and only the
            // rest slides. For old text 129 and new text 130 the loop stops at index 1, so left is
            // 1, the old right part is 29 and the new right part is 30. If old and new are
            // identical, equalChar equals the full length and both right parts are empty.
            if (countCharDifference == 0) {
                for (int i = 0; i < countersCountOldChar.length; i++) {
                    if (countersCountOldChar[i] == countersCountNewChar[i]) {
                        equalChar += 1;
                    } else {
                        break;
                    }
                }
                countersCountLeft = countersCountOldFormatted.substring(0, equalChar);
                countersCountRightOld = countersCountOldFormatted.substring(equalChar);
                countersCountRightNew = countersCountNewFormatted.substring(equalChar);
            } else {
                // When the text grew, the new leading character becomes tvCountLeft and slides in,
                // the whole old text slides out, and the new text without its first character
                // slides in; 99 to 100 gives left 1, old right 99 and new right 00.
                if (countCharDifference > 0){
                    countersCountLeft = countersCountNewFormatted.substring(0,1);
                    countersCountRightOld = countersCountOldFormatted;
                    countersCountRightNew = countersCountNewFormatted.substring(1);
                } else {
                    // When the text shrank, the old leading character is kept in tvCountLeft so it
                    // can slide out, and the whole new text slides in; 100 to 99 gives left 1, old
                    // right 00 and new right 99.
                    countersCountLeft = countersCountOldFormatted.substring(0,1);
                    countersCountRightOld = countersCountOldFormatted.substring(1);
                    countersCountRightNew = countersCountNewFormatted;
                }
            }

/* set the text and animations */
            if (!Defaults.isSwitchCountAndWeightedCount()) {

                // In the normal layout the count takes the large line with its sign, and the
                // weighted value sits in the small line, in parentheses, only while the multiplier
                // is active.
                holder.tvCountSign.setText(countersCountSign);
                holder.tvCountLeft.setText(countersCountLeft);
                holder.tvCountRightOld.setText(countersCountRightOld);
                holder.tvCountRightNew.setText(countersCountRightNew);

                holder.tvWeightedSign.setText("");
                holder.tvWeightedLeft.setText("");
                holder.tvWeightedRightOld.setText("");
                if (countersActiveMultiplier) {
                    String countersWeightedNewFormattedWrap = "(" + countersWeightedNewFormatted + ")";
                    holder.tvWeightedRightNew.setText(countersWeightedNewFormattedWrap);
                } else {
                    holder.tvWeightedRightNew.setText("");
                }
                // Sizing runs after the texts are set because adjustTvNameSize measures the name
                // view's current text.
                setTextViewsSize(holder, btCounterHeight, btCounterWidth, position);

                /* start the correct animation for the format of the old and new counters */
                if (change == 1) {
                    // After the old part slides out, it is emptied so only the new text is left
                    // once the animation ends.
                    slide_out_up.setAnimationListener(new AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            holder.tvCountRightOld.setText("");
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }
                    });


                    // A grown text also slides its new leading character in, together with the new
                    // right part below.
                    if (countCharDifference > 0) {
                        holder.tvCountLeft.startAnimation(slide_in_up);
                    } else if (countCharDifference < 0){
                        // setAnimationListener keeps a single listener, so this one replaces the
                        // one set above; it also empties tvCountLeft, which still held the old
                        // leading character. An increase can shrink the text, for example -10 to
                        // -9, which gives 10 to 9.
                        slide_out_up.setAnimationListener(new AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                holder.tvCountLeft.setText("");
                                holder.tvCountRightOld.setText("");
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        holder.tvCountLeft.startAnimation(slide_out_up);
                    }

                    // The old and new right parts start together, so the old digits leave while
                    // the new ones arrive.
                    holder.tvCountRightOld.startAnimation(slide_out_up);
                    holder.tvCountRightNew.startAnimation(slide_in_up);
                } else {
                    // The decrease branch mirrors the increase branch with the downward
                    // animations; a decrease can grow the text too, for example -9 to -10.
                    slide_out_down.setAnimationListener(new AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            holder.tvCountRightOld.setText("");
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    // A shrunk text slides its old leading character out as well, and this
                    // listener, which replaces the one above, empties both tvCountLeft and
                    // tvCountRightOld at the end.
                    if (countCharDifference < 0) {
                        slide_out_down.setAnimationListener(new AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                holder.tvCountLeft.setText("");
                                holder.tvCountRightOld.setText("");
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        holder.tvCountLeft.startAnimation(slide_out_down);
                    } else if (countCharDifference > 0) {
                        holder.tvCountLeft.startAnimation(slide_in_down);
                    }

                    holder.tvCountRightOld.startAnimation(slide_out_down);
                    holder.tvCountRightNew.startAnimation(slide_in_down);
                }
            } else {
                // When count and weighted value are switched, the weighted value takes the large
                // line and the count goes to the small line with its sign; single steps are not
                // animated in this mode.
                holder.tvCountSign.setText("");
                holder.tvCountLeft.setText("");
                holder.tvCountRightOld.setText("");
                holder.tvCountRightNew.setText(countersWeightedNewFormatted);

                holder.tvWeightedSign.setText(countersCountSign);
                holder.tvWeightedLeft.setText("");
                holder.tvWeightedRightOld.setText("");
                holder.tvWeightedRightNew.setText(countersCountNewFormatted);
                setTextViewsSize(holder, btCounterHeight, btCounterWidth, position);
            }
        } else {
            if (!Defaults.isSwitchCountAndWeightedCount()) {
                // Without a single step nothing slides: tvCountLeft and tvCountRightOld are
                // emptied and the whole new text goes into tvCountRightNew, which also wipes any
                // leftovers from an earlier animation.
                holder.tvCountSign.setText(countersCountSign);
                holder.tvCountLeft.setText("");
                holder.tvCountRightOld.setText("");
                holder.tvCountRightNew.setText(countersCountNewFormatted);

                holder.tvWeightedSign.setText("");
                holder.tvWeightedLeft.setText("");
                holder.tvWeightedRightOld.setText("");
                if (countersActiveMultiplier){
                    String countersWeightedNewFormattedWrap = "(" + countersWeightedNewFormatted + ")";
                    holder.tvWeightedRightNew.setText(countersWeightedNewFormattedWrap);
                } else {
                    holder.tvWeightedRightNew.setText("");
                }
            } else {
                // The switched layout without animation sets the same texts as the switched branch
                // above.
                holder.tvCountSign.setText("");
                holder.tvCountLeft.setText("");
                holder.tvCountRightOld.setText("");
                holder.tvCountRightNew.setText(countersWeightedNewFormatted);

                holder.tvWeightedSign.setText(countersCountSign);
                holder.tvWeightedLeft.setText("");
                holder.tvWeightedRightOld.setText("");
                holder.tvWeightedRightNew.setText(countersCountNewFormatted);
            }
            // Called once for both layouts, after all texts are in place.
            setTextViewsSize(holder, btCounterHeight, btCounterWidth, position);
        }
    }


    /*
     * adjusts the size of tvName, the name of the counter
     * according to the width of the column
     */
    public void adjustTvNameSize(TextView view) {
        // The name may use at most 60% of the column width. The size is lowered step by step by
        // 20% of the current size, but never by less than 3 px, until the measured width fits. For
        // example 40 px becomes 32, then 25.6. A column width of 0 makes maxWidth 0, and an empty
        // name measures 0 wide; in both cases the loop is skipped.
        final float maxWidth    = MainActivity.columnWidth * 0.6f;
        Paint paint             = view.getPaint();
        Rect bounds             = new Rect();
        String text             = view.getText().toString();
        paint.getTextBounds(text, 0, text.length(), bounds);
        float newSize           = view.getTextSize();

        while ((maxWidth != 0) & (bounds.width() > maxWidth)) {
            float newSizeReductionRatio = 0.2F;
            float newSizeReductionMin   = 3;
            float newSizeReduction      = Math.max(newSize * newSizeReductionRatio, newSizeReductionMin);
            newSize -= newSizeReduction;
            // The new size is set on the view's own Paint so the next getTextBounds measures with
            // it; the final result is applied in pixels because getTextSize returns pixels.
            paint.setTextSize(newSize);
            paint.getTextBounds(text, 0, text.length(), bounds);
        }

        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
    }

    /**
     * Derives every font size of a cell, in sp as TextView.setTextSize(float) takes, from the
     * counter button's pixel size, the screen density and the number of columns. It reads the
     * count, weighted value and multiplier from the Counter at position, not from the views, so it
     * can run before or after the texts are set.
     */
    public void setTextViewsSize(final ViewHolder holder, final int btCounterHeight, final float btCounterWidth, int position){

/* set tvName size according to the height and width of the button and the number of columns */
        float columns;
            // One column counts as 1 and more columns count as half their number, so 2 columns
            // also give 1 and 4 columns give 2. With a 400 px high button, 2 columns and density
            // 2, defaultTextSize is 0.08 × 400 / 1 / 2 = 16, and the name gets max(24, 11) = 24.
            if (Display.getCountersColumns(MainActivity.orientation) == 1) {
                columns = 1F;
            } else {
                columns = 0.5F * Display.getCountersColumns(MainActivity.orientation);
            }
        float defaultTextSize = 0.08F * btCounterHeight / columns / MainActivity.density;
        float tvNameTextSize = Math.max(1.5F * defaultTextSize, 11f);
        holder.tvName.setTextSize(tvNameTextSize);
        // The name starts at the size just set and is then shrunk to fit its column, so this call
        // must follow setTextSize.
        adjustTvNameSize(holder.tvName);

        // Side buttons and the multiplier and limit labels share the default size but never go
        // below 8 sp.
        holder.btSettings.setTextSize(Math.max(defaultTextSize,8f));
        holder.btReset.setTextSize(Math.max(defaultTextSize,8f));
        holder.btSubtract.setTextSize(Math.max(defaultTextSize,8f));
        holder.tvMultiplier.setTextSize(Math.max(defaultTextSize,8f));
        holder.tvMaxCount.setTextSize(Math.max(defaultTextSize,8f));
        holder.tvMinCount.setTextSize(Math.max(defaultTextSize,8f));

/* set text size for tvCountX and tvWeightedX according to number of columns, number of digits etc. */
        float maxTvCountSignFactor      = 0.3f;
        // The large line may take up to 30% of the button height and the small line up to 10%.
        // When count and weighted value are switched, the caps swap here, and the computed sizes
        // swap again below. As a result the views showing the weighted value get the size fitted
        // to the weighted text with the 30% cap.
        float maxTvWeightedSignFactor   = 0.1f;
        if (Defaults.isSwitchCountAndWeightedCount()) {
            maxTvCountSignFactor      = 0.1f;
            maxTvWeightedSignFactor   = 0.3f;
        }
                long countersCount                  = countersHolder.get(position).getCountersCount();
            // The width a count needs is estimated as the average of its plain length, sign
            // included, and its formatted length with separators; plain 7 and formatted 9 give 8
            // characters.
            int newCountPlainLength             = String.valueOf(countersCount).length();
            float newCountFormattedLength       = new DecimalSplitterAndFormatter(countersCount,digitSeparator,decimalSeparator).result.length();
            float newCountLength                = 0.5F * (newCountPlainLength + newCountFormattedLength);
            // The size is the smaller of a width fit and a height cap. With a 500 px wide button,
            // density 2, length 4 and 400 px height, the width fit is 0.7 × 500 / 2 / 4 × 1.5 =
            // 65.6, the cap is 400 × 0.3 / 2 = 60, so 60 is used.
            float newCountSizeByWidth           = 0.70F * btCounterWidth / MainActivity.density / newCountLength * 1.5F;
            float newCountSizeByHeight          = btCounterHeight * maxTvCountSignFactor / MainActivity.density;
            float newCountSize                  = Math.min(newCountSizeByWidth, newCountSizeByHeight);

            BigDecimal countersWeighted         = countersHolder.get(position).getCountersWeighted();
            // The integer part of the weighted value is estimated the same way, from its plain
            // long value and its formatted integer part.
            int newWeightedIntegerPlainLength   = String.valueOf(countersWeighted.longValue()).length();
            int newWeightedIntegerFormattedLength = new DecimalSplitterAndFormatter(countersWeighted,digitSeparator,decimalSeparator).integer.length();
            // The fraction length is taken from the multiplier, not from the weighted value.
            // toPlainString always uses a dot, whatever separator is shown, so indexOf(".") works
            // for any locale. A multiplier of 1.25 gives 4 - 1 - 1 = 2 digits.
            String countersMultiplierString     = countersHolder.get(position).getCountersMultiplier().stripTrailingZeros().toPlainString();
            int decimalSeparatorIndex           = countersMultiplierString.indexOf(".");
            float newWeightedFractionLength;
            if (decimalSeparatorIndex < 0){newWeightedFractionLength = 0;}
            else {newWeightedFractionLength = (countersMultiplierString.length()-decimalSeparatorIndex-1);}
            // Any fraction is widened to the fixed maximum when that option is active, matching
            // the zero padding in setCounterText; half a character is then added for the decimal
            // separator. An integer part of 5 formatted and 4 plain with 2 fraction digits gives
            // 0.5 × 9 + 2.5 = 7.
            if (newWeightedFractionLength!=0 & Defaults.isActiveMaxDecimalFraction()) {newWeightedFractionLength = Defaults.getMaxDecimalFraction();}
            if (newWeightedFractionLength!=0) {newWeightedFractionLength+=0.5;}
            float newWeightedLength             = 0.5F * (newWeightedIntegerFormattedLength + newWeightedIntegerPlainLength) + newWeightedFractionLength;
            float newWeightedSizeByWidth        = 0.70F * btCounterWidth / MainActivity.density / newWeightedLength * 1.5F;
            float newWeightedSizeByHeight       = btCounterHeight * maxTvWeightedSignFactor / MainActivity.density;
            float newWeightedSize               = Math.min(newWeightedSizeByWidth, newWeightedSizeByHeight);
            // The computed sizes are swapped so each size follows the text its views show in the
            // switched layout.
            if (Defaults.isSwitchCountAndWeightedCount()) {
                float newCountSize2 = newCountSize;
                newCountSize = newWeightedSize;
                newWeightedSize = newCountSize2;
            }
        holder.tvCountSign.setTextSize(newCountSize);
        holder.tvCountLeft.setTextSize(newCountSize);
        holder.tvCountRightOld.setTextSize(newCountSize);
        holder.tvCountRightNew.setTextSize(newCountSize);
        holder.tvWeightedSign.setTextSize(newWeightedSize);
        holder.tvWeightedLeft.setTextSize(newWeightedSize);
        holder.tvWeightedRightOld.setTextSize(newWeightedSize);
        holder.tvWeightedRightNew.setTextSize(newWeightedSize);
    }
    /**
     * Builds or rebinds one cell. A recycled view keeps its ViewHolder, and all sizes,
     * backgrounds, tags and listeners are set again on every call, so nothing from the position it
     * showed before stays active. Layout sizes are worked out first, because the text sizing and
     * the listeners depend on btCounterHeightFinal and btCounterWidthFinal.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // Only a new cell is inflated; counterOrientation 1 and 2 pick the two layouts, and the
        // view lookups below run once per inflated cell.
        if (convertView==null) {
            if (MainActivity.counterOrientation == 1){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.single_counter, parent, false);
            } else if (MainActivity.counterOrientation == 2) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.single_counter_v2, parent, false);
            }

            holder = new ViewHolder();

            holder.llCounter    = (LinearLayout)convertView.findViewById(R.id.llCounter);
            holder.btCounter    = (LinearLayout)convertView.findViewById(R.id.btCounter);
            holder.btOthers     = (LinearLayout)convertView.findViewById(R.id.btOthers);
            holder.btSettings   = (TextView)convertView.findViewById(R.id.btSettings);
            holder.btReset      = (TextView)convertView.findViewById(R.id.btReset);
            holder.btSubtract   = (TextView)convertView.findViewById(R.id.btSubtract);
            holder.btRemove     = (Button)convertView.findViewById(R.id.btRemove);

            holder.tvName           = (TextView)convertView.findViewById(R.id.tvName);
            holder.tvCountSign      = (TextView)convertView.findViewById(R.id.tvCountSign);
            holder.tvCountLeft      = (TextView)convertView.findViewById(R.id.tvCountLeft);
            holder.tvCountRightOld  = (TextView)convertView.findViewById(R.id.tvCountRightOld);
            holder.tvCountRightNew  = (TextView)convertView.findViewById(R.id.tvCountRightNew);

            holder.tvWeightedSign       = (TextView)convertView.findViewById(R.id.tvWeightedSign);
            holder.tvWeightedLeft       = (TextView)convertView.findViewById(R.id.tvWeightedLeft);
            holder.tvWeightedRightOld   = (TextView)convertView.findViewById(R.id.tvWeightedRightOld);
            holder.tvWeightedRightNew   = (TextView)convertView.findViewById(R.id.tvWeightedRightNew);

            holder.tvMultiplier = (TextView)convertView.findViewById(R.id.tvMultiplier);

            holder.tvMaxCount = (TextView)convertView.findViewById(R.id.tvMax);
            holder.tvMinCount = (TextView)convertView.findViewById(R.id.tvMin);

            // Placeholder texts from the layout are cleared so a new cell shows nothing until
            // setCounterText fills it.
            holder.tvCountLeft.setText("");
            holder.tvCountRightOld.setText("");
            holder.tvCountRightNew.setText("");
            holder.tvWeightedLeft.setText("");
            holder.tvWeightedRightOld.setText("");
            holder.tvWeightedRightNew.setText("");
            // Both labels are given as HTML numeric character references and turned into their
            // symbols by Html.fromHtml.
            holder.btSettings.setText(Html.fromHtml("&#128295"));
            holder.btReset.setText(Html.fromHtml("&#8634"));

            // The holder is stored on the view so a recycled view skips all findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Hidden while there is only one counter, decided again on every bind.
        holder.btRemove.setVisibility(countersHolder.size() == 1 ? View.INVISIBLE : View.VISIBLE);

/* get button height and width and set layout*/
        int btCounterHeight     = 0;
        // Each column gets an equal share of the counter area's width.
        float btCounterWidth    = MainActivity.counterButtonsAreaWidth / Display.getCountersColumns(MainActivity.orientation);

        // Layout 1 stacks the counter button over the other buttons inside one row. Row height is
        // the area height divided by the number of rows, but never less than the minimum cell
        // height in pixels. With a 1200 px area, 3 rows and a 100 dp minimum at density 2, the
        // rows get 400 px instead of 200. The counter part is rounded up and the other part down,
        // so rounding favours the counter button.
        if (MainActivity.counterOrientation == 1) {
            btCounterHeight = (int) Math.ceil(Display.getMinCellHeightDp() * MainActivity.density * Display.getRatioButtonCounter());
            int btOthersHeight = (int) Math.floor(Display.getMinCellHeightDp() * MainActivity.density * Display.getRatioButtonsOther());
            if ((MainActivity.counterButtonsAreaHeight / MainActivity.numberOfRows) > (Display.getMinCellHeightDp() * MainActivity.density)) {
                btCounterHeight = (int) Math.ceil((MainActivity.counterButtonsAreaHeight / MainActivity.numberOfRows) * Display.getRatioButtonCounter());
                btOthersHeight = (int) Math.floor((MainActivity.counterButtonsAreaHeight / MainActivity.numberOfRows) * Display.getRatioButtonsOther());
            }

            holder.btCounter.getLayoutParams().height   = btCounterHeight;
            holder.btOthers.getLayoutParams().height    = btOthersHeight;
        } else if (MainActivity.counterOrientation == 2) {
            // Layout 2 puts the counter button beside the other buttons and splits the column
            // width by the same ratios and rounding, with the minimum cell width as a floor.
            int btCounterWidthLocal = (int) Math.ceil(Display.getMinCellWidthDp() * MainActivity.density * Display.getRatioButtonCounter());
            int btOthersWidth       = (int) Math.floor(Display.getMinCellWidthDp() * MainActivity.density * Display.getRatioButtonsOther());
            if ((MainActivity.counterButtonsAreaWidth / Display.getCountersColumns(MainActivity.orientation)) > (Display.getMinCellWidthDp() * MainActivity.density)) {
                btCounterWidthLocal = (int) Math.ceil((MainActivity.counterButtonsAreaWidth / Display.getCountersColumns(MainActivity.orientation)) * Display.getRatioButtonCounter());
                btOthersWidth       = (int) Math.floor((MainActivity.counterButtonsAreaWidth / Display.getCountersColumns(MainActivity.orientation)) * Display.getRatioButtonsOther());
            }
                // The counter button's own width replaces the column width here, so text sizing in
                // this layout fits the counter's width and not the whole column.
                btCounterWidth = btCounterWidthLocal;

                holder.btCounter.getLayoutParams().width    = btCounterWidthLocal;
                holder.btOthers.getLayoutParams().width     = btOthersWidth;

            // In layout 2 both parts take the full row height, floored from the area share or
            // rounded from the minimum cell height.
            if ((MainActivity.counterButtonsAreaHeight / MainActivity.numberOfRows) > (Display.getMinCellHeightDp() * MainActivity.density)) {
                btCounterHeight = (int) Math.floor((MainActivity.counterButtonsAreaHeight / MainActivity.numberOfRows));
            } else {
                btCounterHeight = Math.round(Display.getMinCellHeightDp() * MainActivity.density);
            }

            holder.btCounter.getLayoutParams().height   = btCounterHeight;
            holder.btOthers.getLayoutParams().height    = btCounterHeight;
        }

    // Final copies are needed because the touch and dialog listeners below capture these values.
    final int btCounterHeightFinal  = btCounterHeight;
    final float btCounterWidthFinal = btCounterWidth;

/* adjust the size and the margins of btRemove */
        int closeButtonSizeByH          = (int) Math.round(Display.getCloseButtonSizeRatio() * btCounterHeight);
        // The close button is a ratio of the smaller cell side, clamped between the minimum and
        // maximum sizes converted from dp to pixels. With 45 px from the width, 60 px from the
        // height and limits of 40 and 80 px, it stays 45. Its margin is a ratio of that final
        // size.
        int closeButtonSizeByW          = (int) Math.round(Display.getCloseButtonSizeRatio() * btCounterWidth);
        int closeButtonSize             = Math.min(closeButtonSizeByH, closeButtonSizeByW);
        int maxCloseButtonSize          = Math.round(MainActivity.density * Display.getCloseButtonMaxSizeDp());
        int minCloseButtonSize          = Math.round(MainActivity.density * Display.getCloseButtonMinSizeDp());
        if (closeButtonSize < minCloseButtonSize){
            closeButtonSize = minCloseButtonSize;
        } else if (closeButtonSize > maxCloseButtonSize){
            closeButtonSize = maxCloseButtonSize;
        }
        int closeButtonMargin           = (int) Math.round(Display.getCloseButtonMarginRatio() * closeButtonSize);

        holder.btRemove.getLayoutParams().width     = closeButtonSize;
        holder.btRemove.getLayoutParams().height    = closeButtonSize;

        // The cast requires btRemove to sit directly in a RelativeLayout in both inflated layouts.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.btRemove.getLayoutParams();
        params.setMargins(closeButtonMargin, closeButtonMargin, closeButtonMargin, closeButtonMargin);  //left, top, right, bottom
        holder.btRemove.setLayoutParams(params);

        // setCounterText runs this sizing again after it has set the name text, so the name is
        // shrunk against the current name there.
        setTextViewsSize(holder, btCounterHeight, btCounterWidth, position);


        /* set button backgrounds, alpha and tags */
        int initialBackground = countersHolder.get(position).getCountersButtonBackground();

        // Every cell draws its buttons in the counter's own colour index. The alpha is applied
        // after the backgrounds are set because it acts on the drawable just installed; a fraction
        // of 0.8 gives 204 of 255.
        holder.btCounter.setBackgroundResource(Display.getNinePatch(initialBackground));
        holder.btSettings.setBackgroundResource(Display.getNinePatch(initialBackground));
        holder.btReset.setBackgroundResource(Display.getNinePatch(initialBackground));
        holder.btSubtract.setBackgroundResource(Display.getNinePatch(initialBackground));

        holder.btCounter.getBackground().setAlpha((int)(Display.getButtonsAlpha()*255.0));
        holder.btSettings.getBackground().setAlpha((int)(Display.getButtonsAlpha()*255.0));
        holder.btReset.getBackground().setAlpha((int)(Display.getButtonsAlpha()*255.0));
        holder.btSubtract.getBackground().setAlpha((int)(Display.getButtonsAlpha()*255.0));

        // The bound position is stored on each button under the counter_id key; rebinding a
        // recycled view overwrites it.
        holder.btCounter.setTag(R.id.counter_id, position);
        holder.btSettings.setTag(R.id.counter_id, position);
        holder.btReset.setTag(R.id.counter_id, position);
        holder.btSubtract.setTag(R.id.counter_id, position);
        holder.btRemove.setTag(R.id.counter_id,position);

        // Passing the current count as the old count with change 0 sets all texts without any
        // slide.
        setCounterText(holder, 0, countersHolder.get(position).getCountersCount(), btCounterHeightFinal, btCounterWidthFinal, position);

/* this listener is responsible for the button that increases the count */
        holder.btCounter.setOnTouchListener(new View.OnTouchListener() {
            // Listener for the counter button. rect holds the button's bounds in its parent's
            // coordinates at press time. The listener reads countersHolder.get(position) at each
            // event, so it always acts on whatever counter is at that index when the touch
            // happens.
            private Rect rect;

            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    // ACTION_DOWN returns true so the view receives the ACTION_UP and
                    // ACTION_CANCEL that follow.
                    case MotionEvent.ACTION_DOWN:
                        holder.btCounter.setBackgroundResource(Display.getNinePatchDown(countersHolder.get(position).getCountersButtonBackground()));
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        sound.clickDn();
                        return true; // if you want to handle the touch event


                    case MotionEvent.ACTION_UP:
                        // Event coordinates are relative to the view, so adding its left and top
                        // compares them with rect in parent coordinates. For a button spanning 100
                        // to 300, a release at x 250 inside the view becomes 350, falls outside,
                        // and only restores the background without counting.
                        if (rect != null && !rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            holder.btCounter.setBackgroundResource(Display.getNinePatch(countersHolder.get(position).getCountersButtonBackground()));
                            return true;
                        }
                        sound.clickUp();

                        holder.btCounter.setBackgroundResource(Display.getNinePatch(countersHolder.get(position).getCountersButtonBackground()));
                        // The count is read before increaseCount so setCounterText can compare old
                        // and new text and animate only the changed digits.
                        Long countersCountOld = countersHolder.get(position).getCountersCount();
                        countersHolder.get(position).increaseCount();
                        setCounterText(holder, 1, countersCountOld, btCounterHeightFinal, btCounterWidthFinal, position);
                        // The total is recalculated after the text update, once per completed
                        // press.
                        MainActivity.recalculateTotal();
                        MainActivity.actionIncrease(Ad.ACTION_1);
                        return true; // or false if you want the event to bubble-up

                    case MotionEvent.ACTION_CANCEL:
                        holder.btCounter.setBackgroundResource(Display.getNinePatch(countersHolder.get(position).getCountersButtonBackground()));
                        return true; // if you want to handle the touch event
                }
                // Other actions, such as ACTION_MOVE, are not consumed.
                return false;
            }
        });

/* this listener is responsible for the button btSubstract that decreases the count by 1*/
        holder.btSubtract.setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        holder.btSubtract.setBackgroundResource(Display.getNinePatchDown(countersHolder.get(position).getCountersButtonBackground()));
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        sound.clickDn();
                        return true; // if you want to handle the touch event


                    case MotionEvent.ACTION_UP:
                        if (rect != null && !rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            holder.btSubtract.setBackgroundResource(Display.getNinePatch(countersHolder.get(position).getCountersButtonBackground()));
                            return true;
                        }
                        sound.clickUp();

                        holder.btSubtract.setBackgroundResource(Display.getNinePatch(countersHolder.get(position).getCountersButtonBackground()));
                        Long countersCountOld = countersHolder.get(position).getCountersCount();
                        countersHolder.get(position).decreaseCount();
                        setCounterText(holder, -1, countersCountOld, btCounterHeightFinal, btCounterWidthFinal, position);
                        MainActivity.recalculateTotal();
                        MainActivity.actionIncrease(Ad.ACTION_1);
                        return true; // or false if you want the event to bubble-up

                    case MotionEvent.ACTION_CANCEL:
                        holder.btSubtract.setBackgroundResource(Display.getNinePatch(countersHolder.get(position).getCountersButtonBackground()));
                        return true; // if you want to handle the touch event
                }
                return false;
            }
        });

/* this listener is responsible for the button btReset that resets the count to the default count*/
        holder.btReset.setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;

            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        holder.btReset.setBackgroundResource(Display.getNinePatchDown(countersHolder.get(position).getCountersButtonBackground()));
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        sound.clickDn();

                        return true; // if you want to handle the touch event


                    case MotionEvent.ACTION_UP:
                        if (rect != null && !rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            holder.btReset.setBackgroundResource(Display.getNinePatch(countersHolder.get(position).getCountersButtonBackground()));
                            return true;
                        }
                        sound.clickUp();

                        holder.btReset.setBackgroundResource(Display.getNinePatch(countersHolder.get(position).getCountersButtonBackground()));

                        new AlertDialog.Builder(context)
                                .setTitle("Warning!")
                                .setMessage("Are you sure you want to reset " + countersHolder.get(position).getCountersName() + " to " + Defaults.getCount() + "?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The old count is read when the positive button is
                                        // pressed, not when the dialog opened, and change 0 shows
                                        // the reset value without a slide.
                                        Long countersCountOld = countersHolder.get(position).getCountersCount();
                                        countersHolder.get(position).resetCount();
                                        setCounterText(holder, 0, countersCountOld, btCounterHeightFinal, btCounterWidthFinal, position);
                                        MainActivity.recalculateTotal();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    // The negative button changes nothing; the dialog just closes.
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                        // ACTION_4 is counted when the dialog opens, whatever the user answers.
                        MainActivity.actionIncrease(Ad.ACTION_4);

                        return true; // or false if you want the event to bubble-up

                    case MotionEvent.ACTION_CANCEL:
                        holder.btReset.setBackgroundResource(Display.getNinePatch(countersHolder.get(position).getCountersButtonBackground()));
                        return true; // if you want to handle the touch event
                }
                return false;
            }
        });

/* this listener is responsible for the button btSettings*/
        holder.btSettings.setOnTouchListener(new View.OnTouchListener() {
            // Listener for the settings button. A release inside it opens a dialog for editing
            // name, count, multiplier, limits, the active flags and the colour; nothing is written
            // to the Counter before OK.
            private Rect rect;

            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        holder.btSettings.setBackgroundResource(Display.getNinePatchDown(countersHolder.get(position).getCountersButtonBackground()));
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        sound.clickDn();

                        return true; // if you want to handle the touch event


                    case MotionEvent.ACTION_UP:
                        if (rect != null && !rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            holder.btSettings.setBackgroundResource(Display.getNinePatch(countersHolder.get(position).getCountersButtonBackground()));
                            return true;
                        }
                        sound.clickUp();

                        holder.btSettings.setBackgroundResource(Display.getNinePatch(countersHolder.get(position).getCountersButtonBackground()));

                        // A snapshot of the counter taken when the dialog opens; the stored limits
                        // serve as fallbacks when a limit field fails to parse.
                        final String currentName = countersHolder.get(position).getCountersName();
                        final long currentCount = countersHolder.get(position).getCountersCount();
                        final BigDecimal currentMultiplier = countersHolder.get(position).getCountersMultiplier();
                        final long currentMaxCount = countersHolder.get(position).getCountersMaxCount();
                        final long currentMinCount = countersHolder.get(position).getCountersMinCount();
                        final boolean currentActiveName = countersHolder.get(position).isCountersActiveName();
                        final boolean currentActiveMultiplier = countersHolder.get(position).isCountersActiveMultiplier();
                        final boolean currentActiveMaxCount = countersHolder.get(position).isCountersActiveMaxCount();
                        final boolean currentActiveMinCount = countersHolder.get(position).isCountersActiveMinCount();

                        LayoutInflater li = LayoutInflater.from(context);
                        View promptsView = li.inflate(R.layout.settings_individual, parent, false);

                        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);

                        alertDialogBuilder.setView(promptsView);

                        CheckBox cbName = (CheckBox) promptsView.findViewById(R.id.cbName);
                        CheckBox cbMultiplier = (CheckBox) promptsView.findViewById(R.id.cbMultiplier);
                        CheckBox cbMaxCount = (CheckBox) promptsView.findViewById(R.id.cbMaxCount);
                        CheckBox cbMinCount = (CheckBox) promptsView.findViewById(R.id.cbMinCount);

                        TextView tvName = (TextView) promptsView.findViewById(R.id.tvName);
                        TextView tvMultiplier = (TextView) promptsView.findViewById(R.id.tvMultiplier);
                        TextView tvMaxCount = (TextView) promptsView.findViewById(R.id.tvMaxCount);
                        TextView tvMinCount = (TextView) promptsView.findViewById(R.id.tvMinCount);

                        final EditText etName = (EditText) promptsView.findViewById(R.id.etName);
                        final EditText etCount = (EditText) promptsView.findViewById(R.id.etCount);
                        final EditText etMultiplier = (EditText) promptsView.findViewById(R.id.etMultiplier);
                        final EditText etMaxCount = (EditText) promptsView.findViewById(R.id.etMaxCount);
                        final EditText etMinCount = (EditText) promptsView.findViewById(R.id.etMinCount);

                        final Button btSelectedColor = (Button) promptsView.findViewById(R.id.btSelectedColor);

                        // Ten colour buttons whose array index also serves as the colour index, so
                        // button i shows colour i and picking it stores i.
                        int[] arrayBtColorsId = new int[10];
                        arrayBtColorsId[0] = R.id.btColor1;
                        arrayBtColorsId[1] = R.id.btColor2;
                        arrayBtColorsId[2] = R.id.btColor3;
                        arrayBtColorsId[3] = R.id.btColor4;
                        arrayBtColorsId[4] = R.id.btColor5;
                        arrayBtColorsId[5] = R.id.btColor6;
                        arrayBtColorsId[6] = R.id.btColor7;
                        arrayBtColorsId[7] = R.id.btColor8;
                        arrayBtColorsId[8] = R.id.btColor9;
                        arrayBtColorsId[9] = R.id.btColor10;

                        final Button[] arrayBtColors    = new Button[arrayBtColorsId.length];


                        // Seeding with the counter's stored colour means OK without a pick keeps
                        // the current colour.
                        colorPicked = countersHolder.get(position).getCountersButtonBackground();
                        btSelectedColor.setBackgroundResource(Display.getNinePatch(colorPicked));

                        for (int i = 0; i < arrayBtColorsId.length; i++) {
                            arrayBtColors[i] = (Button) promptsView.findViewById(arrayBtColorsId[i]);
                            arrayBtColors[i].setTag(R.id.color_id,i);
                            arrayBtColors[i].setBackgroundResource(Display.getNinePatch(i));


                            // j is a final copy of the loop index, needed because the listener
                            // captures it.
                            final int j = i;
                            arrayBtColors[i].setOnTouchListener(new View.OnTouchListener() {
                                private Rect rect;
                                public boolean onTouch(View v, MotionEvent event) {
                                    switch (event.getAction()) {
                                        case MotionEvent.ACTION_DOWN:
                                            arrayBtColors[j].setBackgroundResource(Display.getNinePatchDown(j));
                                            rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                                            return true; // if you want to handle the touch event


                                        case MotionEvent.ACTION_UP:
                                            // Same release-outside check as the cell buttons:
                                            // sliding off a colour restores its look without
                                            // picking it.
                                            if (rect != null && !rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                                                arrayBtColors[j].setBackgroundResource(Display.getNinePatch(j));
                                                return true;
                                            }
                                            arrayBtColors[j].setBackgroundResource(Display.getNinePatch(j));
                                            // The tag set above equals j, so this stores the
                                            // touched button's colour index.
                                            colorPicked = (int) v.getTag(R.id.color_id);
                                            btSelectedColor.setBackgroundResource(Display.getNinePatch(colorPicked));
                                            return true; // or false if you want the event to bubble-up

                                        case MotionEvent.ACTION_CANCEL:
                                            arrayBtColors[j].setBackgroundResource(Display.getNinePatch(j));
                                            return true; // if you want to handle the touch event
                                    }
                                    return false;
                                }
                            });
                        }

                        // The preview only gives press feedback in the picked colour; touching it
                        // changes nothing.
                        btSelectedColor.setOnTouchListener(new View.OnTouchListener() {
                            public boolean onTouch(View v, MotionEvent event) {
                                switch(event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        btSelectedColor.setBackgroundResource(Display.getNinePatchDown(colorPicked));
                                        return true; // if you want to handle the touch event

                                    case MotionEvent.ACTION_UP:
                                        btSelectedColor.setBackgroundResource(Display.getNinePatch(colorPicked));
                                        return true; // or false if you want the event to bubble-up

                                    case MotionEvent.ACTION_CANCEL:
                                        btSelectedColor.setBackgroundResource(Display.getNinePatch(colorPicked));
                                        return true; // if you want to handle the touch event
                                }
                                return false;
                            }
                        });

                        // The fields are filled with the current values; a limit stored as
                        // Long.MAX_VALUE or Long.MIN_VALUE leaves its field empty.
                        etName.setText(currentName);
                        etCount.setText(String.valueOf(currentCount));
                        etMultiplier.setText(String.valueOf(currentMultiplier));

                        if (currentMaxCount != Long.MAX_VALUE) {etMaxCount.setText(String.valueOf(currentMaxCount));}
                        if (currentMinCount != Long.MIN_VALUE) {etMinCount.setText(String.valueOf(currentMinCount));}

                        cbName.setChecked(currentActiveName);
                        cbMultiplier.setChecked(currentActiveMultiplier);
                        cbMaxCount.setChecked(currentActiveMaxCount);
                        cbMinCount.setChecked(currentActiveMinCount);

                        // A field whose checkbox is off starts greyed out and cannot take focus.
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
                        // setFocusable(false) also clears focus in touch mode, so turning a field
                        // back on needs setFocusableInTouchMode(true) as well, or it could not be
                        // tapped into.
                        cbName.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                if (cbName.isChecked()){
                                    etName.setFocusable(true);
                                    etName.setFocusableInTouchMode(true);
                                    etName.setTextColor(Color.BLACK);
                                }else{
                                    etName.setFocusable(false);
                                    etName.setFocusableInTouchMode(false);
                                    etName.setTextColor(Color.GRAY);
                                }
                            }
                        });
                        cbMultiplier.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                if (cbMultiplier.isChecked()){
                                    etMultiplier.setFocusable(true);
                                    etMultiplier.setFocusableInTouchMode(true);
                                    etMultiplier.setTextColor(Color.BLACK);
                                }else{
                                    etMultiplier.setFocusable(false);
                                    etMultiplier.setFocusableInTouchMode(false);
                                    etMultiplier.setTextColor(Color.GRAY);
                                }
                            }
                        });
                        cbMaxCount.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                if (cbMaxCount.isChecked()){
                                    etMaxCount.setFocusable(true);
                                    etMaxCount.setFocusableInTouchMode(true);
                                    etMaxCount.setTextColor(Color.BLACK);
                                }else{
                                    etMaxCount.setFocusable(false);
                                    etMaxCount.setFocusableInTouchMode(false);
                                    etMaxCount.setTextColor(Color.GRAY);
                                }
                            }
                        });
                        cbMinCount.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                if (cbMinCount.isChecked()){
                                    etMinCount.setFocusable(true);
                                    etMinCount.setFocusableInTouchMode(true);
                                    etMinCount.setTextColor(Color.BLACK);
                                }else{
                                    etMinCount.setFocusable(false);
                                    etMinCount.setFocusableInTouchMode(false);
                                    etMinCount.setTextColor(Color.GRAY);
                                }
                            }
                        });
                        // Tapping a label flips its checkbox first and then applies the same
                        // editable or grey state as tapping the checkbox itself.
                        tvName.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                cbName.setChecked(!cbName.isChecked());
                                if (cbName.isChecked()){
                                    etName.setFocusable(true);
                                    etName.setFocusableInTouchMode(true);
                                    etName.setTextColor(Color.BLACK);
                                }else{
                                    etName.setFocusable(false);
                                    etName.setFocusableInTouchMode(false);
                                    etName.setTextColor(Color.GRAY);
                                }
                            }
                        });
                        tvMultiplier.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                cbMultiplier.setChecked(!cbMultiplier.isChecked());
                                if (cbMultiplier.isChecked()){
                                    etMultiplier.setFocusable(true);
                                    etMultiplier.setFocusableInTouchMode(true);
                                    etMultiplier.setTextColor(Color.BLACK);
                                }else{
                                    etMultiplier.setFocusable(false);
                                    etMultiplier.setFocusableInTouchMode(false);
                                    etMultiplier.setTextColor(Color.GRAY);
                                }
                            }
                        });
                        tvMaxCount.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                cbMaxCount.setChecked(!cbMaxCount.isChecked());
                                if (cbMaxCount.isChecked()){
                                    etMaxCount.setFocusable(true);
                                    etMaxCount.setFocusableInTouchMode(true);
                                    etMaxCount.setTextColor(Color.BLACK);
                                }else{
                                    etMaxCount.setFocusable(false);
                                    etMaxCount.setFocusableInTouchMode(false);
                                    etMaxCount.setTextColor(Color.GRAY);
                                }
                            }
                        });
                        tvMinCount.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                cbMinCount.setChecked(!cbMinCount.isChecked());
                                if (cbMinCount.isChecked()){
                                    etMinCount.setFocusable(true);
                                    etMinCount.setFocusableInTouchMode(true);
                                    etMinCount.setTextColor(Color.BLACK);
                                }else{
                                    etMinCount.setFocusable(false);
                                    etMinCount.setFocusableInTouchMode(false);
                                    etMinCount.setTextColor(Color.GRAY);
                                }
                            }
                        });

                        // set dialog message
                        alertDialogBuilder
                                .setCancelable(false)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            // Runs on OK, and only then writes to the Counter. The
                                            // old count is read before anything changes, so the
                                            // final setCounterText call can compare old and new
                                            // values.
                                            public void onClick(DialogInterface dialog,int id) {

                                                Long countersCountOld = countersHolder.get(position).getCountersCount();



                                                // The name is stored trimmed, and only while its
                                                // checkbox is on.
                                                if (cbName.isChecked()) {countersHolder.get(position).setCountersName(etName.getText().toString().trim());}

                                                // The multiplier goes through a double and
                                                // BigDecimal.valueOf. Text that does not parse,
                                                // including an empty field, keeps the old multiplier
                                                // and shows an error.
                                                if (cbMultiplier.isChecked()) {
                                                    try {countersHolder.get(position).setCountersMultiplier(BigDecimal.valueOf(Double.parseDouble(etMultiplier.getText().toString())));
                                                    }   catch (NumberFormatException e){
                                                        Toast.makeText(context, "Error, multiplier is set to " + countersHolder.get(position).getCountersMultiplier(), Toast.LENGTH_SHORT).show();
                                                        Vibrate.vibrate(context);
                                                        AnalyticsApplication.getInstance().trackException(e);
                                                    }
                                                }

                                                // A count that does not parse, including an empty
                                                // field, keeps the current count and shows an error.
                                                Long count;
                                                try {
                                                    count = Long.parseLong(etCount.getText().toString());
                                                } catch (NumberFormatException e) {
                                                    count = countersHolder.get(position).getCountersCount();
                                                    Toast.makeText(context, "Error at setting Count / Max Count / Min Count", Toast.LENGTH_SHORT).show();
                                                    Vibrate.vibrate(context);
                                                    AnalyticsApplication.getInstance().trackException(e);
                                                }

                                                // max is stored later even when its checkbox is off,
                                                // keeping the old value. For the range check an
                                                // unchecked limit counts as Long.MAX_VALUE, and a
                                                // checked field that does not parse falls back to
                                                // the stored limit without a toast.
                                                Long max = currentMaxCount;
                                                Long maxCheckBoxCheck;
                                                if (cbMaxCount.isChecked()) {
                                                    try {max = Long.parseLong(etMaxCount.getText().toString());
                                                    } catch (NumberFormatException e){
                                                        max = currentMaxCount;
                                                        AnalyticsApplication.getInstance().trackException(e);
                                                    }
                                                    maxCheckBoxCheck = max;
                                                } else {maxCheckBoxCheck = Long.MAX_VALUE;}

                                                // The lower limit follows the same rules, with
                                                // Long.MIN_VALUE as the bound while unchecked.
                                                Long min = currentMinCount;
                                                Long minCheckBoxCheck;
                                                if (cbMinCount.isChecked()) {
                                                    try {
                                                        min = Long.parseLong(etMinCount.getText().toString());
                                                    } catch (NumberFormatException e){
                                                        min = currentMinCount;
                                                        AnalyticsApplication.getInstance().trackException(e);
                                                    }
                                                    minCheckBoxCheck = min;
                                                } else{minCheckBoxCheck = Long.MIN_VALUE;}

                                                // Count, max and min are stored together only if the
                                                // count lies within the checked bounds. Min 0, max
                                                // 10 and count 12 store none of the three and show
                                                // an error. When min is greater than max, every
                                                // count fails.
                                                if (minCheckBoxCheck <= count & count <= maxCheckBoxCheck){
                                                    countersHolder.get(position).setCountersCount(count);
                                                    countersHolder.get(position).setCountersMaxCount(max);
                                                    countersHolder.get(position).setCountersMinCount(min);
                                                } else {
                                                    Toast.makeText(context, "Error at setting Count / Max Count / Min Count", Toast.LENGTH_SHORT).show();
                                                    Vibrate.vibrate(context);
                                                }

                                                // The weighted value is recalculated even when the
                                                // range check failed, because the multiplier may
                                                // already have changed above.
                                                countersHolder.get(position).calculateCountersWeighted();



                                                // The picked colour is always stored. Alpha is
                                                // reapplied after the new backgrounds because
                                                // setBackgroundResource installs a new drawable.
                                                countersHolder.get(position).setCountersButtonBackground(colorPicked);

                                                holder.btCounter.setBackgroundResource(Display.getNinePatch(colorPicked));
                                                holder.btSettings.setBackgroundResource(Display.getNinePatch(colorPicked));
                                                holder.btReset.setBackgroundResource(Display.getNinePatch(colorPicked));
                                                holder.btSubtract.setBackgroundResource(Display.getNinePatch(colorPicked));

                                                holder.btCounter.getBackground().setAlpha((int)(Display.getButtonsAlpha() * 255.0));
                                                holder.btSettings.getBackground().setAlpha((int)(Display.getButtonsAlpha() * 255.0));
                                                holder.btReset.getBackground().setAlpha((int)(Display.getButtonsAlpha() * 255.0));
                                                holder.btSubtract.getBackground().setAlpha((int)(Display.getButtonsAlpha() * 255.0));

                                                // The active flags are stored whatever the range
                                                // check decided.
                                                countersHolder.get(position).setCountersActiveName(cbName.isChecked());
                                                countersHolder.get(position).setCountersActiveMultiplier(cbMultiplier.isChecked());
                                                countersHolder.get(position).setCountersActiveMaxCount(cbMaxCount.isChecked());
                                                countersHolder.get(position).setCountersActiveMinCount(cbMinCount.isChecked());

                                                // change 0 redraws every text and size without a
                                                // slide.
                                                setCounterText(holder, 0, countersCountOld, btCounterHeightFinal, btCounterWidthFinal, position);
                                                MainActivity.recalculateTotal();
                                            }
                                        })
                                .setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            // Cancel drops every edit; colorPicked keeps the last
                                            // pick, but the next dialog seeds it again from the
                                            // counter.
                                            public void onClick(DialogInterface dialog,int id) {
                                                dialog.cancel();
                                            }
                                        });

                        // create alert dialog
                        alertDialogBuilder.create().show();
                        // As with reset, ACTION_4 is counted when the dialog opens.
                        MainActivity.actionIncrease(Ad.ACTION_4);
                        return true; // or false if you want the event to bubble-up

                    case MotionEvent.ACTION_CANCEL:
                        holder.btSettings.setBackgroundResource(Display.getNinePatch(countersHolder.get(position).getCountersButtonBackground()));
                        return true; // if you want to handle the touch event
                }
                return false;
            }
        });

        // Records the position this holder was last bound to.
        holder.position = position;
        return convertView;
    }

    /**
     * Caches one cell's views after the single findViewById pass. The count line is split into
     * sign, left, old right and new right views so only the changed digits slide, and the weighted
     * line has the same four parts. tvMaxCount and tvMinCount are looked up under the ids tvMax
     * and tvMin.
     */
    static class ViewHolder {
        LinearLayout    llCounter;
        LinearLayout    btCounter;
        LinearLayout    btOthers;
        TextView        btSettings;
        TextView        btReset;
        Button          btRemove;
        TextView        btSubtract;
        TextView        tvName;
        TextView        tvCountSign;
        TextView        tvCountLeft;
        TextView        tvCountRightOld;
        TextView        tvCountRightNew;
        TextView        tvWeightedSign;
        TextView        tvWeightedLeft;
        TextView        tvWeightedRightOld;
        TextView        tvWeightedRightNew;
        TextView        tvMultiplier;
        TextView        tvMaxCount;
        TextView        tvMinCount;
        int             position;
    }
}
