package com.telvaza.multitallycounterpro;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.telvaza.multitallycounterpro.Variables.Defaults;
import com.telvaza.multitallycounterpro.Variables.Display;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the pro app's tests: start the app, touch its views, work its dialogs. */
abstract class AppBase {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void freshApp() {
        resetStatics();
        ShadowLog.clear();
    }

    /** The app's static fields back to their declared values, as in a new process. */
    static void resetStatics() {
        MainActivity.countersHolder = null;
        MainActivity.counterOrientation = 1;
        MainActivity.digitSeparator = ",";
        MainActivity.decimalSeparator = ".";
        MainActivity.digitSeparatorSpinnerPosition = 0;
        MainActivity.decimalSeparatorSpinnerPosition = 0;
        MainActivity.rollBackgroundNumber = 0;
        MainActivity.rollBackgroundNumberTemp = 0;
        MainActivity.colorPicked = 0;
        MainActivity.rollCountersColor = true;
        MainActivity.isPro = true;
        MainActivity.counterButtonsAreaWidth = 0;
        MainActivity.counterButtonsAreaHeight = 0;
        MainActivity.position = 0;
        GridViewCustomAdapter.colorPicked = 0;
        Counter.setCountersCreated(0);
        Defaults.setName("Item");
        Defaults.setCount(0);
        Defaults.setMultiplier(BigDecimal.ONE);
        Defaults.setButtonBackground(0);
        Defaults.setMaxCount(Long.MAX_VALUE);
        Defaults.setMinCount(Long.MIN_VALUE);
        Defaults.setActiveName(true);
        Defaults.setActiveMultiplier(true);
        Defaults.setActiveMaxCount(false);
        Defaults.setActiveMinCount(false);
        Defaults.setShowMultiplier(false);
        Defaults.setShowMaxCount(false);
        Defaults.setShowMinCount(false);
        Defaults.setSwitchCountAndWeightedCount(false);
        Defaults.setActiveMaxDecimalFraction(false);
        Defaults.setMaxDecimalFraction(3);
        Display.setMinCellHeightDp(100);
        Display.setMinCellWidthDp(100);
        for (int o = 1; o <= 2; o++) {
            Display.setCountersColumns(o, 1);
            Display.setPreferredCountersColumns(o, 1);
        }
    }

    /** Starts the launcher activity and lets the grid lay out its first counter. */
    MainActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        return activity = controller.get();
    }

    /** Closes the app (saving on pause) and starts it again as a new process would. */
    MainActivity restart() {
        controller.pause().stop().destroy();
        resetStatics();
        return start();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    GridView grid() {
        return (GridView) activity.findViewById(R.id.gvMain);
    }

    /** The cell of counter i as laid out on the screen. */
    View cell(int i) {
        idle();
        GridView grid = grid();
        layout(grid);
        if (i < grid.getFirstVisiblePosition() || i > grid.getLastVisiblePosition()) {
            grid.setSelection(i);
            layout(grid);
        }
        return grid.getChildAt(i - grid.getFirstVisiblePosition());
    }

    /** How many counters the grid shows side by side. */
    int columns() {
        cell(0);
        return grid().getNumColumns();
    }

    private static void layout(GridView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The count a cell shows: sign, still part and the part that slid in. */
    String count(int i) {
        View c = cell(i);
        return text(c, R.id.tvCountSign) + text(c, R.id.tvCountLeft) + text(c, R.id.tvCountRightNew);
    }

    String weighted(int i) {
        return text(cell(i), R.id.tvWeightedRightNew);
    }

    String name(int i) {
        return text(cell(i), R.id.tvName);
    }

    /** The drawable resource counter i's button shows. */
    int colour(int i) {
        return shadowOf(cell(i).findViewById(R.id.btCounter).getBackground()).getCreatedFromResId();
    }

    /** The drawable resource the main screen's background is tiled from. */
    int background() {
        View main = activity.findViewById(R.id.mainLayout);
        return shadowOf(((BitmapDrawable) main.getBackground()).getBitmap()).getCreatedFromResId();
    }

    String total() {
        return text(activity.getWindow().getDecorView(), R.id.tvMainTotalCounts);
    }

    String weightedTotal() {
        View w = activity.getWindow().getDecorView();
        return text(w, R.id.tvMainTotalWeightedInteger) + text(w, R.id.tvMainTotalWeightedDecimalPoint)
                + text(w, R.id.tvMainTotalWeightedFraction);
    }

    /** A finger down and up in the middle of the view. */
    static void touch(View v) {
        long now = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    void tap(int i, int button, int times) {
        for (int t = 0; t < times; t++) {
            touch(cell(i).findViewById(button));
        }
    }

    void plus(int i, int times) {
        tap(i, R.id.btCounter, times);
    }

    void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static void press(Dialog d, int which) {
        View button = d instanceof AlertDialog ? ((AlertDialog) d).getButton(which)
                : ((android.support.v7.app.AlertDialog) d).getButton(which);
        button.performClick();
        idle();
    }

    static void ok(Dialog d) {
        press(d, Dialog.BUTTON_POSITIVE);
    }

    static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    /** The text a dialog's view shows. */
    static String shown(Dialog d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens counter i's wrench dialog. */
    Dialog wrench(int i) {
        tap(i, R.id.btSettings, 1);
        return dialog();
    }

    /** Sets counter i's count through its wrench dialog. */
    void setCount(int i, String count) {
        Dialog d = wrench(i);
        type(d, R.id.etCount, count);
        ok(d);
    }

    /** Sets counter i's count and multiplier through its wrench dialog. */
    void edit(int i, String count, String multiplier) {
        Dialog d = wrench(i);
        type(d, R.id.etCount, count);
        type(d, R.id.etMultiplier, multiplier);
        ok(d);
    }

    /** Types into the one-field dialog of Add / Remove several and confirms. */
    void several(int menuId, String value) {
        menu(menuId);
        Dialog d = dialog();
        type(d, R.id.etAddRemoveValue, value);
        ok(d);
    }

    /** Opens the Summary from its button on the main screen. */
    Dialog summary() {
        activity.findViewById(R.id.btSummary).performClick();
        return dialog();
    }

    /** Row r (from 1) of a summary table as "cell|cell|..." */
    static String row(Dialog d, int table, int r) {
        ViewGroup row = (ViewGroup) ((TableLayout) d.findViewById(table)).getChildAt(r);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            s.append(i == 0 ? "" : "|").append(text(row, row.getChildAt(i).getId()));
        }
        return s.toString();
    }

    /** Presses Share CSV in the Summary and returns the text it sends. */
    String sharedCsv(Dialog summary) {
        press(summary, Dialog.BUTTON_NEGATIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    String snackbar() {
        idle();
        TextView tv = (TextView) activity.findViewById(R.id.snackbar_text);
        return tv == null ? null : tv.getText().toString();
    }

    static String tracked() {
        StringBuilder s = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            s.append(item.msg).append(item.throwable == null ? "" : " " + item.throwable).append('\n');
        }
        return s.toString();
    }
}
