/*
 * Shared Robolectric base for the free app's tests. It resets the app's static state before each
 * test, starts MainActivity from the launcher intent, and offers helpers for the main grid, the
 * latest dialog and files. Almost every helper runs the main looper before or after acting,
 * because views, dialogs and toasts are updated by posted work, and reading without idling would
 * see stale state. Grid cells are reached by first scrolling the grid to a position, because only
 * visible children exist. The file helpers use Java serialization, which is the same form
 * readCounters expects the app to save.
 */
package com.telvaza.multitallycounterfree;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.telvaza.multitallycounterfree.Variables.Ad;
import com.telvaza.multitallycounterfree.Variables.Defaults;
import com.telvaza.multitallycounterfree.Variables.Display;
import com.telvaza.multitallycounterpro.Counter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Drives the free app through its screens: start, touches, menu items, dialogs, and what they show. */
@RunWith(RobolectricTestRunner.class)
public abstract class FreeAppBase {
    /**
     * Set by start. restart uses it to take the activity through pause, stop and destroy.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** The app keeps its state in statics, which outlive one test: back to their declared values. */
    @Before
    public void resetAppState() {
        // A new static in MainActivity, Defaults or Display needs a line here, or its value can
        // carry over from one test into the next.
        MainActivity.countersHolder = null;
        MainActivity.counterOrientation = 1;
        MainActivity.rollBackgroundNumber = 0;
        MainActivity.rollBackgroundNumberTemp = 0;
        MainActivity.digitSeparatorSpinnerPosition = 0;
        MainActivity.decimalSeparatorSpinnerPosition = 0;
        MainActivity.digitSeparator = ",";
        MainActivity.decimalSeparator = ".";
        MainActivity.isPro = false;
        MainActivity.rollCountersColor = true;
        MainActivity.position = 0;
        MainActivity.colorPicked = 0;
        GridViewCustomAdapter.colorPicked = 0;
        Defaults.setName("Item");
        Defaults.setCount(0);
        Defaults.setMultiplier(BigDecimal.ONE);
        Defaults.setButtonBackground(0);
        Defaults.setMaxCount(Long.MAX_VALUE);
        Defaults.setMinCount(Long.MIN_VALUE);
        Defaults.setActiveName(true);
        Defaults.setActiveMultiplier(false);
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
        // Orientations 1 and 2 both get one column and one preferred column.
        for (int orientation = 1; orientation <= 2; orientation++) {
            Display.setCountersColumns(orientation, 1);
            Display.setPreferredCountersColumns(orientation, 1);
        }
        // Resets the created count that new names are numbered from, so the first counter is Item
        // 1 again.
        Counter.setCountersCreated(0);
        Ad.clickedAction = 0;
    }

    /** Starts the launcher activity and lets the grid's first layout add the first counter. */
    protected MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent gives the activity the same intent it gets when opened from the home
        // screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start, post-create and resume, and makes it
        // visible.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        // Runs the posted work so the grid's first layout has added the first counter before the
        // test looks.
        idle();
        return activity;
    }

    /** Closes the app and starts it again in a fresh process (statics back to their start values). */
    protected void restart() {
        // The lifecycle ends fully before the statics are reset, so whatever the app writes on the
        // way down is on disk when start reads it.
        controller.pause().stop().destroy();
        resetAppState();
        start();
    }

    protected static void idle() {
        // Runs every task already due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // ---- the main screen ----

    protected GridView grid() {
        return (GridView) activity.findViewById(R.id.gvMain);
    }

    protected int counters() {
        return grid().getAdapter().getCount();
    }

    protected View cell(int position) {
        // Idles first so a pending change to the adapter is laid out before scrolling.
        idle();
        GridView grid = grid();
        grid.setSelection(position);
        idle();
        // Children are indexed from the first visible position, so position 9 with position 6
        // first visible is child 3.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The count as the counter button shows it once its roll is over. */
    protected String count(int position) {
        View c = cell(position);
        // Sign, integer part and fraction are three TextViews, joined to read like "-2" or "51".
        return text(c, R.id.tvCountSign) + text(c, R.id.tvCountLeft) + text(c, R.id.tvCountRightNew);
    }

    protected String weighted(int position) {
        return text(cell(position), R.id.tvWeightedRightNew);
    }

    protected String name(int position) {
        return text(cell(position), R.id.tvName);
    }

    protected String total() {
        // The totals sit outside the grid, so they are found from the window's decor view.
        return text(activity.getWindow().getDecorView(), R.id.tvMainTotalCounts);
    }

    protected String totalWeighted() {
        View w = activity.getWindow().getDecorView();
        // Integer, decimal point and fraction joined, read like "5" or "10.5".
        return text(w, R.id.tvMainTotalWeightedInteger) + text(w, R.id.tvMainTotalWeightedDecimalPoint)
                + text(w, R.id.tvMainTotalWeightedFraction);
    }

    /** A finger down and up in the middle of the view. */
    protected static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        // Event coordinates are relative to the view, so half its width and height give its
        // centre.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up follows the down by 50 ms, a short tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    protected void touch(int position, int buttonId, int times) {
        for (int i = 0; i < times; i++) {
            touch(cell(position).findViewById(buttonId));
        }
    }

    protected void countUp(int position, int times) {
        touch(position, R.id.btCounter, times);
    }

    protected void menu(int itemId) {
        // Robolectric hands the item to the activity's menu handler, and idling then lets any
        // dialog it opens appear.
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    // ---- dialogs ----

    protected static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    protected static <T extends View> T field(int id) {
        return dialog().findViewById(id);
    }

    protected static void type(int id, String value) {
        EditText et = field(id);
        // Only sets the text, with no idle. Work posted by listeners waits for the next helper
        // that idles.
        et.setText(value);
    }

    protected static void click(int id) {
        field(id).performClick();
        idle();
    }

    protected static String message() {
        Dialog d = dialog();
        // A platform AlertDialog is read through its shadow. Any other dialog is read from its
        // message TextView.
        if (d instanceof android.app.AlertDialog) {
            return String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage());
        }
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    protected static String title() {
        Dialog d = dialog();
        if (d instanceof android.app.AlertDialog) {
            return String.valueOf(shadowOf((android.app.AlertDialog) d).getTitle());
        }
        // Non-platform dialogs are read from the alertTitle TextView.
        return ((TextView) d.findViewById(R.id.alertTitle)).getText().toString();
    }

    /** Presses a dialog button (AlertDialog.BUTTON_POSITIVE, ...), for either kind of AlertDialog. */
    protected static void press(int which) {
        Dialog d = dialog();
        // Both AlertDialog kinds use the same button constants, so one value works for either.
        Button b = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((android.support.v7.app.AlertDialog) d).getButton(which);
        b.performClick();
        idle();
    }

    /** Opens a counter's wrench dialog. */
    protected void wrench(int position) {
        touch(position, R.id.btSettings, 1);
    }

    /** Sets a counter's count through its wrench dialog. */
    protected void setCount(int position, String count) {
        wrench(position);
        type(R.id.etCount, count);
        press(Dialog.BUTTON_POSITIVE);
    }

    /** Add several, through its dialog. */
    protected void addSeveral(String value) {
        menu(R.id.action_add_multiple);
        type(R.id.etAddRemoveValue, value);
        press(Dialog.BUTTON_POSITIVE);
    }

    protected static String toast() {
        // Idles first, so a toast posted by the last action is the one returned.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    protected String snackbar() {
        idle();
        TextView tv = (TextView) activity.findViewById(R.id.snackbar_text);
        // Null when no snackbar is among the activity's views.
        return tv == null ? null : tv.getText().toString();
    }

    protected static boolean logged(String tag, String message, Class<?> thrown) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // A match needs the message as a substring and, when thrown is given, a throwable of
            // that class or a subclass.
            if (item.msg.contains(message) && (thrown == null || thrown.isInstance(item.throwable))) {
                return true;
            }
        }
        return false;
    }

    // ---- files ----

    /** External storage as a device has it: never empty (an empty root means "cannot read"). */
    protected static File storage() {
        File root = Environment.getExternalStorageDirectory();
        // Creating Download keeps the root non-empty, which is why the file dialog lists Download.
        new File(root, "Download").mkdirs();
        return root;
    }

    protected static File saveFile() {
        // The one file name that the free build saves and loads.
        return new File(storage(), "SaveData.MTC");
    }

    protected static void writeObject(File file, Object object) throws Exception {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        }
    }

    @SuppressWarnings("unchecked")
    protected static List<Counter> readCounters(File file) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The cast is unchecked: it holds only if the file holds a list of Counter, and the
            // elements are checked only when used.
            return (List<Counter>) in.readObject();
        }
    }
}
