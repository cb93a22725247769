/*
 * Runs the main screen of a tally app: a grid of counters with running totals, plus menu dialogs
 * to add or remove counters, edit defaults, change display and global settings, and save or load
 * counter lists. Most state sits in static fields, so static helpers and the many anonymous
 * listeners can reach it. onCreate wires the views and defers building the grid to a one-shot
 * layout listener. onResume loads the autosaved counters and preferences before rebuilding, and
 * onPause writes both back. Column changes go through makeView, which installs a fresh adapter,
 * while unchanged layouts only need refreshView.
 */
package com.telvaza.multitallycounterpro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telvaza.multitallycounterpro.Analytics.AnalyticsApplication;
import com.telvaza.multitallycounterpro.DataMining.DecimalSplitterAndFormatter;
import com.telvaza.multitallycounterpro.DataMining.SummaryViewer;
import com.telvaza.multitallycounterpro.Features.FileDialog;
import com.telvaza.multitallycounterpro.Features.Sound;
import com.telvaza.multitallycounterpro.Features.Vibrate;
import com.telvaza.multitallycounterpro.Variables.Defaults;
import com.telvaza.multitallycounterpro.Variables.Display;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields are static so static methods such as displayToast and the load and save routines can use
 * them; each new instance overwrites the view and context references in onCreate.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Point at the most recently created instance; static helpers and dialogs built inside
     * listeners use them as the Context.
     */
    static Context context;
    static Activity activity;
    /**
     * Absolute path of the app's internal files directory, filled in onCreate.
     */
    public static String appDataPath;

    /**
     * Measured size in pixels of the grid holding the counter buttons. It stays zero until the
     * layout listener in onCreate runs, and recalculateView, addColumn and the minimum-cell checks
     * of the display dialog read it.
     */
    static float counterButtonsAreaWidth;
    static float counterButtonsAreaHeight;
    /**
     * The live counter list that the totals, the summary and the grid adapter are built from. A
     * load from file replaces it wholesale; removeCounter shrinks it from the end and
     * removeSelected removes by index.
     */
    static ArrayList<Counter> countersHolder;

    /**
     * Ceiling of the grid height times Display.getRatioButtonCounter(), computed when the layout
     * listener measures the grid.
     */
    static int maxCounterButtonHeight;
    /**
     * A Configuration orientation constant, used as the key for the per-orientation column counts
     * kept in Display.
     */
    static int orientation;
    /**
     * Outputs of recalculateView: rows needed for all counters and the pixel width of one column.
     */
    static int numberOfRows;
    static int columnWidth;
    /**
     * Index of the counter awaiting removal; removeSelected sets it before opening its dialog, and
     * the Yes handler reads it again.
     */
    static int position;

    /**
     * Counter layout choice, flipped between 1 and 2 by the display dialog and kept in
     * preferences.
     */
    static int counterOrientation = 1;

    /**
     * Separators handed to DecimalSplitterAndFormatter; the settings dialog maps the spinner
     * labels "(none)" and "(space)" to an empty string and a single space.
     */
    public static String digitSeparator = ",";
    public static String decimalSeparator = ".";
    /**
     * Spinner indexes saved alongside the separators so the settings dialog can reselect them; an
     * index past the end of the spinner list falls back to 0.
     */
    static int digitSeparatorSpinnerPosition = 0;
    static int decimalSeparatorSpinnerPosition = 0;

    /**
     * Committed background index; the Temp copy holds the index previewed in the display dialog
     * until its OK copies it over.
     */
    static int rollBackgroundNumber = 0;
    static int rollBackgroundNumberTemp = 0;

    /**
     * Color index chosen in the defaults dialog; written to Defaults only when that dialog's OK is
     * pressed.
     */
    static int colorPicked;

    /**
     * mainLayout carries the tiled background and anchors the snackbars. gridView shows the
     * counters through gridViewCounterAdapter, which setAdapter replaces on every makeView.
     */
    RelativeLayout mainLayout;
    GridView gridView;
    GridViewCustomAdapter gridViewCounterAdapter;
    /**
     * Flag toggled in the defaults dialog, kept in preferences and set back to true by Reset all.
     */
    static boolean rollCountersColor = true;

    /**
     * Total views filled by recalculateTotal: the summed raw count, and the weighted total split
     * into integer part, decimal point and fraction.
     */
    static TextView tvMainTotalCounts;
    static TextView tvMainTotalWeightedInteger;
    static TextView tvMainTotalWeightedDecimalPoint;
    static TextView tvMainTotalWeightedFraction;

    /**
     * Four reusable toasts, one for each message slot of displayToast, created in onCreate with
     * placeholder text.
     */
    public static Toast toastText1, toastText2, toastText3, toastText4;

    /**
     * Screen density, used to turn the dp minimum cell sizes into pixels before they are compared
     * with the measured grid.
     */
    public static float density;
    /**
     * When false, addCounter caps the list at ten counters; here it starts as true.
     */
    public static boolean isPro = true;
    public static Sound sound;

    /**
     * Wires the views and the summary button, prepares the toasts, density and sound, then leaves
     * grid building to a one-shot layout listener, because the grid has no size until it is
     * measured. onResume runs before that first layout pass, so the listener builds the grid again
     * once real sizes are known.
     */
    @SuppressLint("ShowToast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Static references are refreshed on every creation, so static helpers use the current
        // instance.
        context = this;
        activity = this;
        appDataPath = getFilesDir().getAbsolutePath();
        // getSupportActionBar returns null when the theme has no action bar; the exception is
        // reported and the logo setup is skipped.
        try {
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setLogo(R.mipmap.ic_launcher);
        } catch (NullPointerException e) {
            AnalyticsApplication.getInstance().trackException(e);
        }

        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        // Applies the committed background index now; onResume applies it again after preferences
        // are loaded.
        setBackground(rollBackgroundNumber);
        tvMainTotalCounts = (TextView) findViewById(R.id.tvMainTotalCounts);
        tvMainTotalWeightedInteger = (TextView) findViewById(R.id.tvMainTotalWeightedInteger);
        tvMainTotalWeightedDecimalPoint = (TextView) findViewById(R.id.tvMainTotalWeightedDecimalPoint);
        tvMainTotalWeightedFraction = (TextView) findViewById(R.id.tvMainTotalWeightedFraction);
        Button btSummary = (Button) findViewById(R.id.btSummary);
        btSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SummaryViewer builds both the scrollable view and the CSV lines from the
                // counters as they are at the moment of the click.
                final SummaryViewer summary = new SummaryViewer(context, countersHolder, true);
                final List<String> csv = summary.csv;
                // Save and Share get null listeners here and are wired in onShow. Buttons wired
                // through the builder close the dialog after each click, while a listener set on
                // the Button itself leaves it open, so the user can save and share in turn.
                final AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setView(summary.summaryLayoutContentScrollable)
                        .setTitle(R.string.main_bt_summary)
                        .setNeutralButton("Dismiss",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                })
                        .setPositiveButton("Save CSV",
                                null)
                        .setNegativeButton("Share CSV",
                                null)
                        .create();

                // getButton returns the buttons only once the dialog has been shown, so the wiring
                // happens here.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Button btNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        btNegative.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Joins the CSV lines with a newline after each one, so the lines
                                // "a,b" and "c,d" become "a,b\nc,d\n".
                                String toShare = "";
                                for (int i = 0; i < csv.size(); i++) {
                                    toShare = toShare + csv.get(i) + "\n";
                                }
                                // Offers the text through the system chooser to any app that
                                // accepts plain text.
                                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Result as CSV");
                                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, toShare);
                                startActivity(Intent.createChooser(sharingIntent, "Share CSV"));
                            }
                        });
                        Button btPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        btPositive.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Holds the screen's current orientation while the file dialog is
                                // open; the file dialog's cancel listener or a refused permission
                                // releases it.
                                lockOrientation();
                                // Without the permission, a request or a settings hint is shown
                                // and the save stops here; the user repeats the action after
                                // granting.
                                if(isStoragePermissionGranted()) {
                                    FileDialog fileSaveDialog = new FileDialog(context, activity, "FileSave", new FileDialog
                                            .FileDialogListener() {
                                        @Override
                                        public void onChosenPath(String chosenPath) {
                                            // Same join as for sharing: every line is followed by
                                            // a newline.
                                            String csvString = "";
                                            for (int i = 0; i < csv.size(); i++) {
                                                csvString = csvString + csv.get(i) + "\n";
                                            }
                                            File csvFile = new File(chosenPath);
                                            FileOutputStream stream = null;
                                            try {
                                                // Overwrites any file at the chosen path with the
                                                // CSV text encoded in the platform default charset.
                                                stream = new FileOutputStream(csvFile);
                                                stream.write(csvString.getBytes());
                                                stream.close();
                                                // Once writing succeeds, offers to open the saved
                                                // file in another app through ACTION_VIEW with the
                                                // text/csv type.
                                                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                                alertDialog.setTitle("Open with another app?");
                                                alertDialog.setMessage("Do you want to open the saved CSV now?");
                                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent shareIntent;

                                                        shareIntent = new Intent(Intent.ACTION_VIEW);
                                                        shareIntent.setDataAndType(Uri.fromFile(csvFile), "text/csv");
                                                        startActivity(Intent.createChooser(shareIntent, "Open with"));
                                                    }
                                                });
                                                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                });
                                                alertDialog.show();
                                            } catch (Exception e) {
                                                // A failure in opening, writing or closing shows the
                                                // exception message in toast slot 1.
                                                displayToast(1, "Save error: " + e.getMessage());
                                                AnalyticsApplication.getInstance().trackException(e);
                                            } finally {
                                                // Closes the stream on the error path too; a second
                                                // close does nothing.
                                                try {
                                                    if (stream != null) stream.close();
                                                } catch (IOException ignored) {
                                                }
                                            }
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            releaseOrientation();
                                        }
                                    });
                                    // File name proposed in the save dialog.
                                    fileSaveDialog.currentFileName = "counter.csv";
                                    fileSaveDialog.startDialog();
                                } else{
                                    releaseOrientation();
                                }
                            }
                        });
                    }
                });
                alertDialog.show();
            }
        });
        gridView = (GridView) findViewById(R.id.gvMain);

        // The "?" is only a placeholder; displayToast sets the real text before each show.
        toastText1 = Toast.makeText(this, "?", Toast.LENGTH_SHORT);
        toastText2 = Toast.makeText(this, "?", Toast.LENGTH_SHORT);
        toastText3 = Toast.makeText(this, "?", Toast.LENGTH_SHORT);
        toastText4 = Toast.makeText(this, "?", Toast.LENGTH_SHORT);

        density = getResources().getDisplayMetrics().density;

        sound = new Sound(this);

        // Get the size of the counter buttons container, then create counter buttons, then fill them.
        ViewTreeObserver vto = gridView.getViewTreeObserver();
        // The listener removes itself first. Without that, makeView would run again on every later
        // layout pass, each time installing a new adapter.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // Above SDK 16 the newer removal method is used; older releases use the older name
                // of the same call.
                if (Build.VERSION.SDK_INT > 16) {
                    gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                counterButtonsAreaWidth = gridView.getMeasuredWidth();
                counterButtonsAreaHeight = gridView.getMeasuredHeight();
                // Example: a grid 1200 px tall with a ratio of 0.25 gives a cap of 300 px; ceil
                // rounds any fraction up.
                maxCounterButtonHeight = (int) Math.ceil(counterButtonsAreaHeight * Display.getRatioButtonCounter());
                orientation = getResources().getConfiguration().orientation;
                makeView();

                // Ensures at least one counter on a first start, when no autosave existed and the
                // load left an empty list.
                if (countersHolder.size() == 0) {
                    addCounter(1);
                }
            }
        });
    }

    /**
     * Shows text in one of four toast slots; any other number shows nothing. Slot 1 mostly carries
     * add, remove, save and load results, slot 2 column changes and refused removals, slot 3 input
     * errors and adjusted minimum sizes, and slot 4 the counter limit. Each slot reuses one Toast
     * object, so a new message for a slot changes that Toast's text instead of creating another.
     */
    public static void displayToast(int toastNumber, String displayText) {
        switch (toastNumber) {
            case 1:
                toastText1.setText(displayText);
                toastText1.show();
                break;
            case 2:
                toastText2.setText(displayText);
                toastText2.show();
                break;
            case 3:
                toastText3.setText(displayText);
                toastText3.show();
                break;
            case 4:
                toastText4.setText(displayText);
                toastText4.show();
                break;
        }
    }

    /**
     * Derives grid geometry from the counter count and the column setting for the current
     * orientation. Example: 7 counters in 3 columns on a 1080 px wide grid give ceil(7/3) = 3 rows
     * and floor(1080/3) = 360 px per column. The column count is expected to be at least 1.
     */
    public static void recalculateView() {
        numberOfRows = (int) Math.ceil((double) countersHolder.size() / Display.getCountersColumns(orientation));
        columnWidth = (int) Math.floor(MainActivity.counterButtonsAreaWidth / Display.getCountersColumns(orientation));
    }

    /**
     * Sums the raw counts as a long and the weighted values as BigDecimal, so adding weighted
     * values of 0.1 and 0.2 gives exactly 0.3. DecimalSplitterAndFormatter then splits each total,
     * using the current separators, into the parts shown in the total views.
     */
    public static void recalculateTotal() {
        long totalCount = 0;
        BigDecimal totalWeightedValue = BigDecimal.ZERO;
        for (int i = 0; i < countersHolder.size(); i++) {
            totalCount = totalCount + countersHolder.get(i).getCountersCount();
            totalWeightedValue = totalWeightedValue.add(countersHolder.get(i).getCountersWeighted());
        }
        DecimalSplitterAndFormatter totalCountFormatted = new DecimalSplitterAndFormatter(totalCount, digitSeparator, decimalSeparator);
        DecimalSplitterAndFormatter totalWeightedFormatted = new DecimalSplitterAndFormatter(totalWeightedValue, digitSeparator, decimalSeparator);

        MainActivity.tvMainTotalCounts.setText(totalCountFormatted.integer);
        MainActivity.tvMainTotalWeightedInteger.setText(totalWeightedFormatted.integer);
        MainActivity.tvMainTotalWeightedDecimalPoint.setText(totalWeightedFormatted.point);
        MainActivity.tvMainTotalWeightedFraction.setText(totalWeightedFormatted.fraction);
    }

    /**
     * Light update for when the column count has not changed: recomputes geometry and totals and
     * tells the existing adapter that its data changed. It never calls gridView.setColumnWidth, so
     * a column change must go through makeView. It needs the adapter created by an earlier
     * makeView.
     */
    public void refreshView() {

        recalculateView();
        recalculateTotal();
        gridViewCounterAdapter.notifyDataSetChanged();
    }

    /**
     * Full rebuild: recomputes geometry and totals, then applies the new column width and installs
     * a fresh adapter through setAdapter. It is used whenever the column count, layout, separators
     * or defaults change.
     */
    public void makeView() {

        recalculateView();
        recalculateTotal();
        setAdapter();
    }

    /**
     * The column width comes from the value recalculateView has just computed, so makeView must
     * run that first; the new adapter is given this activity.
     */
    public void setAdapter() {
        gridView.setColumnWidth(columnWidth);
        gridViewCounterAdapter = new GridViewCustomAdapter(this);
        gridView.setAdapter(gridViewCounterAdapter);
    }

    /**
     * Appends add new counters, then fits the columns. When the preferred column count for this
     * orientation is at least the new total, the column count is set to the total and the grid is
     * fully rebuilt; for example, preferred 3 with one counter becoming two sets columns to 2.
     * Otherwise the columns stay and only refreshView runs. A zero or negative add appends nothing
     * but still runs the column step.
     */
    public void addCounter(int add) {

        // Limit of ten: with 8 counters and add 5, add becomes 2. With 10 or more already present,
        // add becomes zero or negative and the loop below is skipped.
        if (!isPro && (countersHolder.size() + add > 10)) {
            add = 10 - countersHolder.size();
            displayToast(4, "You can only have a maximum of 10 counters in Free Version. Please buy Pro version for unlimited counters.");
            Vibrate.vibrate(context);
        }
        if (add > 0) {
            int i = 0;
            while (i < add) {
                countersHolder.add(new Counter());
                i++;
            }
            displayToast(1, add + " counters added!");
        }
        if (Display.getPreferredCountersColumns(orientation) >= countersHolder.size()) {
            Display.setCountersColumns(orientation, countersHolder.size());
            displayToast(2, "Column(s) adjusted to " + Display.getCountersColumns(orientation));
            makeView();
        } else {
            refreshView();
        }
    }

    /**
     * Removes up to remove counters from the end but never the last one; i counts the actual
     * removals for the toast. Example: three counters and remove 5 take off two and report "2
     * counters removed!". A zero or negative value removes nothing. If the columns now exceed the
     * count they are cut to it with a full rebuild; otherwise refreshView runs.
     */
    public void removeCounter(int remove) {
        int i = 0;
        while (remove > 0 & countersHolder.size() > 1) {
            countersHolder.remove(countersHolder.size() - 1);
            remove--;
            i++;
        }
        displayToast(1, i + " counters removed!");
        if (Display.getCountersColumns(orientation) > countersHolder.size()) {
            Display.setCountersColumns(orientation, countersHolder.size());
            displayToast(2, "Column(s) adjusted to " + Display.getCountersColumns(orientation));
            makeView();
        } else {
            refreshView();
        }
    }

    /**
     * Adds columns one at a time while steps remain, the width per column after one more would
     * still reach the minimum cell width in pixels, and there are more counters than columns. Each
     * added column also becomes the preferred count. Example: 1080 px wide, density 3 and a 150 dp
     * minimum give a 450 px floor; going from 1 to 2 columns gives 540 px and passes, from 2 to 3
     * gives 360 px and stops.
     */
    public void addColumn(int add) {
        while (add > 0 & (int) Math.floor(counterButtonsAreaWidth / (float) (Display.getCountersColumns(orientation) + 1)) >=
                (Display.getMinCellWidthDp() * MainActivity.density) & countersHolder.size() > Display.getCountersColumns(orientation)) {
            Display.setCountersColumns(orientation, Display.getCountersColumns(orientation) + 1);
            Display.setPreferredCountersColumns(orientation, Display.getCountersColumns(orientation));
            add--;
        }
        displayToast(2, "Column(s) adjusted to " + Display.getCountersColumns(orientation));
        makeView();
    }

    /**
     * Drops columns down to a floor of one, then records the result as the preferred count, so a
     * later addCounter keeps the narrower layout. Example: 3 columns and remove 5 end at 1.
     */
    public void removeColumn(int remove) {
        while (remove > 0 & Display.getCountersColumns(orientation) > 1) {
            Display.setCountersColumns(orientation, Display.getCountersColumns(orientation) - 1);
            remove--;
        }
        Display.setPreferredCountersColumns(orientation, Display.getCountersColumns(orientation));
        displayToast(2, "Column(s) adjusted to " + Display.getCountersColumns(orientation));
        makeView();
    }

    /**
     * Removes the counter whose index is stored under R.id.counter_id in the tapped view's tag,
     * after a Yes/No confirmation; with a single counter it refuses at once.
     */
    public void removeSelected(View view) {
        if (countersHolder.size() == 1) {
            displayToast(2, "Can't remove the only counter.");
        } else {
            position = (Integer) view.getTag(R.id.counter_id);
            new android.support.v7.app.AlertDialog.Builder(context)
                    .setTitle("Warning!")
                    .setMessage("Are you sure you want to remove " + countersHolder.get(position).getCountersName() + "?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The size is tested again when Yes is pressed; with one counter left
                            // nothing is removed, but the column check below still runs.
                            if (countersHolder.size() > 1) {
                                displayToast(1, countersHolder.get(position).getCountersName() + " removed!");
                                countersHolder.remove(position);
                            }
                            // If the columns now exceed the remaining counters they are cut to
                            // that number, which needs a full rebuild.
                            if (Display.getCountersColumns(orientation) > countersHolder.size()) {
                                Display.setCountersColumns(orientation, countersHolder.size());
                                displayToast(2, "Column(s) adjusted to " + Display.getCountersColumns(orientation));
                                makeView();
                            } else {
                                refreshView();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }


    /**
     * Decodes the background image that Display selects by index and tiles it in both directions
     * over the main layout. Above SDK 16 the Resources-aware drawable constructor and
     * setBackground are used, and older releases take the older constructor and
     * setBackgroundDrawable. The display dialog keeps its preview index between 0 and
     * getMainBackgroundLength() - 1.
     */
    @SuppressLint("NewApi")
    public void setBackground(int rollBackgroundNumber) {
        Bitmap backgroundImage = BitmapFactory.decodeResource(getResources(), Display.getMainBackground(rollBackgroundNumber));
        if (Build.VERSION.SDK_INT > 16) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), backgroundImage);
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mainLayout.setBackground(bitmapDrawable);
        } else {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(backgroundImage);
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mainLayout.setBackgroundDrawable(bitmapDrawable);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the inflated menu appear.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Dispatches the menu entries. Most dialog branches lock the orientation while the dialog is
     * open and release it from the dialog's buttons; setCancelable(false) on the input dialogs
     * means the back key cannot close them without going through those buttons.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Items that match no case go to the superclass; placing default first does not change
            // which case matches.
            default:
                return super.onOptionsItemSelected(item);
            case R.id.action_add_counter:
                addCounter(1);
                return true;
            case R.id.action_add_multiple:
                lockOrientation();
                LayoutInflater addInflater = LayoutInflater.from(this);
                View addPromptsView = addInflater.inflate(R.layout.add_remove_counter, null, false);
                AlertDialog.Builder addAlertDialogBuilder = new AlertDialog.Builder(this);
                addAlertDialogBuilder.setView(addPromptsView);
                final EditText editAdd = (EditText) addPromptsView
                        .findViewById(R.id.etAddRemoveValue);
                addAlertDialogBuilder
                        .setTitle(R.string.menu_add_multiple_text)
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Blank input does nothing. Text that is not an int, such
                                        // as "abc" or a value above Integer.MAX_VALUE, gives the
                                        // error toast and a vibration. A negative number reaches
                                        // addCounter and adds nothing.
                                        if (!(editAdd.getText().toString().trim().length() == 0)) {
                                            try {
                                                addCounter(Integer.parseInt(editAdd.getText().toString()));
                                            } catch (NumberFormatException e) {
                                                displayToast(3, "Error!");
                                                Vibrate.vibrate(context);
                                                AnalyticsApplication.getInstance().trackException(e);
                                            }
                                        }
                                        // Runs after either outcome, so the orientation is always
                                        // freed when OK is pressed.
                                        releaseOrientation();
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        releaseOrientation();
                                    }
                                });
                AlertDialog addPromptDialog = addAlertDialogBuilder.create();
                // show it
                addPromptDialog.show();
                return true;
            case R.id.action_remove_multiple:
                lockOrientation();
                LayoutInflater removeInflater = LayoutInflater.from(this);
                View removePromptsView = removeInflater.inflate(R.layout.add_remove_counter, null, false);
                AlertDialog.Builder removeAlertDialogBuilder = new AlertDialog.Builder(this);
                removeAlertDialogBuilder.setView(removePromptsView);
                final EditText editRemove = (EditText) removePromptsView
                        .findViewById(R.id.etAddRemoveValue);
                removeAlertDialogBuilder
                        .setTitle(R.string.menu_remove_multiple_text)
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Same checks as the add dialog; the number goes to
                                        // removeCounter, which stops when one counter is left.
                                        if (!(editRemove.getText().toString().trim().length() == 0)) {
                                            try {
                                                removeCounter(Integer.parseInt(editRemove.getText().toString()));
                                            } catch (NumberFormatException e) {
                                                displayToast(3, "Error!");
                                                Vibrate.vibrate(context);
                                                AnalyticsApplication.getInstance().trackException(e);
                                            }
                                        }
                                        releaseOrientation();
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        releaseOrientation();
                                    }
                                });
                AlertDialog removePromptDialog = removeAlertDialogBuilder.create();
                // show it
                removePromptDialog.show();
                return true;
            case R.id.action_set_defaults:
                lockOrientation();
                LayoutInflater setDefaultsInflater = LayoutInflater.from(this);
                View setDefaultsPromptsView = setDefaultsInflater.inflate(R.layout.settings_values, null, false);
                AlertDialog.Builder setDefaultsAlertDialogBuilder = new AlertDialog.Builder(this);
                setDefaultsAlertDialogBuilder.setView(setDefaultsPromptsView);
                // Snapshot of the current defaults, used to prefill the form.
                final String currentName = Defaults.getName();
                final long currentCount = Defaults.getCount();
                final BigDecimal currentMultiplier = Defaults.getMultiplier();
                final long currentMaxCount = Defaults.getMaxCount();
                final long currentMinCount = Defaults.getMinCount();
                final boolean currentActiveName = Defaults.isActiveName();
                final boolean currentActiveMultiplier = Defaults.isActiveMultiplier();
                final boolean currentActiveMaxCount = Defaults.isActiveMaxCount();
                final boolean currentActiveMinCount = Defaults.isActiveMinCount();

                final CheckBox cbName = (CheckBox) setDefaultsPromptsView
                        .findViewById(R.id.cbName);
                final CheckBox cbMultiplier = (CheckBox) setDefaultsPromptsView
                        .findViewById(R.id.cbMultiplier);
                final CheckBox cbMaxCount = (CheckBox) setDefaultsPromptsView
                        .findViewById(R.id.cbMaxCount);
                final CheckBox cbMinCount = (CheckBox) setDefaultsPromptsView
                        .findViewById(R.id.cbMinCount);
                final CheckBox cbRollCountersColor = (CheckBox) setDefaultsPromptsView
                        .findViewById(R.id.cbRollCountersColor);
                final TextView tvName = (TextView) setDefaultsPromptsView
                        .findViewById(R.id.tvName);
                final TextView tvMultiplier = (TextView) setDefaultsPromptsView
                        .findViewById(R.id.tvMultiplier);
                final TextView tvMaxCount = (TextView) setDefaultsPromptsView
                        .findViewById(R.id.tvMaxCount);
                final TextView tvMinCount = (TextView) setDefaultsPromptsView
                        .findViewById(R.id.tvMinCount);
                final TextView tvRollCountersColor = (TextView) setDefaultsPromptsView
                        .findViewById(R.id.tvRollCountersColor);
                final EditText etName = (EditText) setDefaultsPromptsView
                        .findViewById(R.id.etName);
                final EditText etCount = (EditText) setDefaultsPromptsView
                        .findViewById(R.id.etCount);
                final EditText etMultiplier = (EditText) setDefaultsPromptsView
                        .findViewById(R.id.etMultiplier);
                final EditText etMaxCount = (EditText) setDefaultsPromptsView
                        .findViewById(R.id.etMaxCount);
                final EditText etMinCount = (EditText) setDefaultsPromptsView
                        .findViewById(R.id.etMinCount);

                etName.setText(currentName);
                etCount.setText(String.valueOf(currentCount));
                etMultiplier.setText(String.valueOf(currentMultiplier));
                // Long.MAX_VALUE and Long.MIN_VALUE are what OK stores when no maximum or minimum
                // is set, so for those values the fields stay empty.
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
                cbRollCountersColor.setChecked(rollCountersColor);

                // A disabled field stays visible but grey and cannot take focus; the checkboxes
                // switch this.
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
                // The checkbox listeners set both focus flags, because setFocusable(true) alone
                // does not allow focusing by touch.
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

                // Tapping a label flips its checkbox. setChecked does not fire the checkbox's
                // OnClickListener, so the field update is repeated here.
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
                // This option has no field to enable, so its label only flips the box.
                tvRollCountersColor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cbRollCountersColor.setChecked(!cbRollCountersColor.isChecked());
                    }
                });

                // colors
                Button bSelectedColor = (Button) setDefaultsPromptsView.findViewById(R.id.btSelectedColor);

                // Ten color buttons; each carries its palette index 0 to 9 as a tag, and
                // Display.getNinePatch turns that index into the button's background.
                int[] cButtonsId = {R.id.btColor1, R.id.btColor2, R.id.btColor3, R.id.btColor4, R.id.btColor5,
                        R.id.btColor6, R.id.btColor7, R.id.btColor8, R.id.btColor9, R.id.btColor10};
                final Button[] cButtons = new Button[cButtonsId.length];

                // Starts from the saved default, so pressing OK without picking keeps it.
                colorPicked = Defaults.getButtonBackground();
                bSelectedColor.setBackgroundResource(Display.getNinePatch(colorPicked));

                for (int i = 0; i < cButtonsId.length; i++) {
                    cButtons[i] = (Button) setDefaultsPromptsView.findViewById(cButtonsId[i]);
                    cButtons[i].setTag(R.id.color_id, i);
                    cButtons[i].setBackgroundResource(Display.getNinePatch(i));
                    final int buttonIndex = i;
                    // Touches are handled by hand so the pressed look uses the color's own down
                    // image; the handled cases return true and consume the event.
                    cButtons[i].setOnTouchListener(new View.OnTouchListener() {

                        private Rect rect; // variable to store the button dimension and initial position

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    cButtons[buttonIndex].setBackgroundResource(Display.getNinePatchDown(buttonIndex));
                                    // Get the button dimensions as soon as we touch it
                                    rect = new Rect(v.getLeft(),
                                            v.getTop(),
                                            v.getRight(),
                                            v.getBottom());
                                    return true;

                                case MotionEvent.ACTION_CANCEL:
                                    cButtons[buttonIndex].setBackgroundResource(Display.getNinePatch(buttonIndex));
                                    return true;

                                case MotionEvent.ACTION_UP:
                                    // The touch point is relative to the view, so adding the
                                    // view's left and top puts it into the parent coordinates that
                                    // rect uses. Example: a button spanning 100 to 300 across and
                                    // 200 to 260 down, released at x 50 and y 30, tests (150,
                                    // 230), which is inside and picks the color; released at x 250
                                    // it tests 350 and only restores the image. rect is null when
                                    // no down event was seen.
                                    if (rect == null || rect.contains(v.getLeft() + (int) event.getX(),
                                            v.getTop() + (int) event.getY())) {
                                        cButtons[buttonIndex].setBackgroundResource(Display.getNinePatch(buttonIndex));
                                        // The index read from the tag is the same as buttonIndex.
                                        colorPicked = (int) v.getTag(R.id.color_id);
                                        bSelectedColor.setBackgroundResource(Display.getNinePatch(colorPicked));
                                    } else {
                                        cButtons[buttonIndex].setBackgroundResource(Display.getNinePatch(buttonIndex));
                                    }
                                    return true;

                                default:
                                    return false;
                            }
                        }
                    });
                }
                // The preview button only shows a pressed image and changes nothing.
                bSelectedColor.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                bSelectedColor.setBackgroundResource(Display.getNinePatchDown(colorPicked));
                                return true;

                            case MotionEvent.ACTION_CANCEL:
                                bSelectedColor.setBackgroundResource(Display.getNinePatch(colorPicked));
                                return true;

                            case MotionEvent.ACTION_UP:
                                bSelectedColor.setBackgroundResource(Display.getNinePatch(colorPicked));
                                return true;

                            default:
                                return false;
                        }
                    }
                });


                setDefaultsAlertDialogBuilder
                        .setTitle(R.string.menu_action_set_defaults)
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The color is saved first, whatever the checks below
                                        // decide.
                                        Defaults.setButtonBackground(colorPicked);

                                        // An unchecked name keeps the old default text, while its
                                        // active flag is stored as off further down.
                                        if (cbName.isChecked()) {
                                            Defaults.setName(etName.getText().toString().trim());
                                        }
                                        try {
                                            // The text passes through double and
                                            // BigDecimal.valueOf, so "1.50" is stored as 1.5. A
                                            // blank or invalid entry keeps the previous multiplier
                                            // and names it in the toast.
                                            Defaults.setMultiplier(BigDecimal.valueOf(Double.parseDouble(etMultiplier.getText().toString())));
                                        } catch (NumberFormatException e) {
                                            String toast = "Error, default multiplier is set to " + Defaults.getMultiplier();
                                            displayToast(3, toast);
                                            Vibrate.vibrate(context);
                                            AnalyticsApplication.getInstance().trackException(e);
                                        }

                                        Long count;
                                        try {
                                            count = Long.parseLong(etCount.getText().toString());
                                        } catch (NumberFormatException e) {
                                            // A blank or invalid count keeps the previous default.
                                            count = Defaults.getCount();
                                            AnalyticsApplication.getInstance().trackException(e);
                                        }
                                        // Max and min fall back to the unbounded values when
                                        // blank, invalid or unchecked; an unchecked box wins even
                                        // over a valid number.
                                        Long max;
                                        try {
                                            max = Long.parseLong(etMaxCount.getText().toString());
                                        } catch (NumberFormatException e) {
                                            max = Long.MAX_VALUE;
                                            AnalyticsApplication.getInstance().trackException(e);
                                        }
                                        Boolean maxCheck = cbMaxCount.isChecked();
                                        if (!maxCheck) {
                                            max = Long.MAX_VALUE;
                                        }


                                        Long min;
                                        try {
                                            min = Long.parseLong(etMinCount.getText().toString());
                                        } catch (NumberFormatException e) {
                                            min = Long.MIN_VALUE;
                                            AnalyticsApplication.getInstance().trackException(e);
                                        }
                                        Boolean minCheck = cbMinCount.isChecked();
                                        if (!minCheck) {
                                            min = Long.MIN_VALUE;
                                        }


                                        // Count, max and min are stored together only when min <=
                                        // count <= max. Example: count 5 with a checked max of 3
                                        // shows the error and keeps all three old values. The
                                        // active flags below are saved either way.
                                        if (!(min <= count & count <= max)) {

                                            displayToast(3, "Error at setting default Count / Max Count / Min Count");
                                            Vibrate.vibrate(context);
                                        } else {
                                            Defaults.setCount(count);
                                            Defaults.setMaxCount(max);
                                            Defaults.setMinCount(min);
                                        }
                                        Defaults.setActiveName(cbName.isChecked());
                                        Defaults.setActiveMultiplier(cbMultiplier.isChecked());
                                        Defaults.setActiveMaxCount(cbMaxCount.isChecked());
                                        Defaults.setActiveMinCount(cbMinCount.isChecked());
                                        rollCountersColor = cbRollCountersColor.isChecked();

                                        // Full rebuild after the defaults change, followed by
                                        // freeing the orientation.
                                        makeView();
                                        releaseOrientation();
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        releaseOrientation();
                                    }
                                });
                AlertDialog setDefaultsPromptDialog = setDefaultsAlertDialogBuilder.create();
                // show it
                setDefaultsPromptDialog.show();
                return true;
            case R.id.action_display:
                lockOrientation();

                LayoutInflater toggleDisplayInflater = LayoutInflater.from(this);
                View toggleDisplayPromptsView = toggleDisplayInflater.inflate(R.layout.settings_display, null, false);
                AlertDialog.Builder toggleDisplayAlertDialogBuilder = new AlertDialog.Builder(this);
                toggleDisplayAlertDialogBuilder.setView(toggleDisplayPromptsView);


                final EditText minCellWidth = (EditText) toggleDisplayPromptsView
                        .findViewById(R.id.etMinCellWidth);
                final EditText minCellHeight = (EditText) toggleDisplayPromptsView
                        .findViewById(R.id.etMinCellHeight);
                final EditText etColumns = (EditText) toggleDisplayPromptsView
                        .findViewById(R.id.etColumns);
                final Button btColumnDecrease = (Button) toggleDisplayPromptsView.findViewById(R.id.btColumnDecrease);
                final Button btColumnIncrease = (Button) toggleDisplayPromptsView.findViewById(R.id.btColumnIncrease);
                final EditText etLayout = (EditText) toggleDisplayPromptsView
                        .findViewById(R.id.etLayout);
                final Button btLayoutPrevious = (Button) toggleDisplayPromptsView.findViewById(R.id.btLayoutPrevious);
                final Button btLayoutNext = (Button) toggleDisplayPromptsView.findViewById(R.id.btLayoutNext);
                final EditText etBackgroundNumber = (EditText) toggleDisplayPromptsView
                        .findViewById(R.id.etBackgroundNumber);
                final Button btBackgroundPrevious = (Button) toggleDisplayPromptsView.findViewById(R.id.btBackgroundPrevious);
                final Button btBackgroundNext = (Button) toggleDisplayPromptsView.findViewById(R.id.btBackgroundNext);

                minCellWidth.setText(String.valueOf(Display.getMinCellWidthDp()));
                minCellHeight.setText(String.valueOf(Display.getMinCellHeightDp()));
                // Snapshot taken before any preview, so Cancel can restore the columns, preferred
                // columns, layout and background.
                final int defaultColumns = Display.getCountersColumns(orientation);
                final int preferredCountersColumns = Display.getPreferredCountersColumns(orientation);
                final int defaultCounterOrientation = counterOrientation;
                final int defaultBackgroundNumber = rollBackgroundNumber;

                // Previews start from the committed background.
                rollBackgroundNumberTemp = rollBackgroundNumber;

                etColumns.setText(String.valueOf(defaultColumns));

                etLayout.setText(String.valueOf(defaultCounterOrientation));

                // Shown one-based: index 0 appears as 1.
                etBackgroundNumber.setText(String.valueOf(defaultBackgroundNumber + 1));

                // Column buttons take effect at once through removeColumn and addColumn, which
                // rebuild the grid and may stop short; the field then shows the count that
                // actually resulted.
                btColumnDecrease.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeColumn(1);
                        etColumns.setText(String.valueOf(Display.getCountersColumns(orientation)));
                    }
                });
                btColumnIncrease.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addColumn(1);
                        etColumns.setText(String.valueOf(Display.getCountersColumns(orientation)));
                    }
                });

                // Both layout buttons flip between the values 1 and 2, so either direction gives
                // the same result.
                btLayoutPrevious.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (counterOrientation == 1) {
                            counterOrientation = 2;
                        } else {
                            counterOrientation = 1;
                        }
                        makeView();
                        etLayout.setText(String.valueOf(counterOrientation));
                    }
                });
                btLayoutNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (counterOrientation == 1) {
                            counterOrientation = 2;
                        } else {
                            counterOrientation = 1;
                        }
                        makeView();
                        etLayout.setText(String.valueOf(counterOrientation));
                    }
                });
                // Steps the preview index backwards with wrap-around. Example: with 5 backgrounds,
                // 0 goes to 4 and shows 5.
                btBackgroundPrevious.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rollBackgroundNumberTemp--;
                        if (rollBackgroundNumberTemp == -1) {
                            rollBackgroundNumberTemp = Display.getMainBackgroundLength() - 1;
                        }
                        etBackgroundNumber.setText(String.valueOf(rollBackgroundNumberTemp + 1));
                        setBackground(rollBackgroundNumberTemp);
                    }
                });
                // Steps forward and wraps to 0 after the last one; only the preview changes until
                // OK.
                btBackgroundNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rollBackgroundNumberTemp++;
                        if (rollBackgroundNumberTemp == Display.getMainBackgroundLength()) {
                            rollBackgroundNumberTemp = 0;
                        }
                        etBackgroundNumber.setText(String.valueOf(rollBackgroundNumberTemp + 1));
                        setBackground(rollBackgroundNumberTemp);
                    }
                });

                toggleDisplayAlertDialogBuilder
                        .setTitle(R.string.display_tv_display_settings)
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // OK commits the previewed background; the column and
                                        // layout buttons have already applied their changes.
                                        rollBackgroundNumber = rollBackgroundNumberTemp;

                                        // A blank or invalid field keeps the current minimum.
                                        int minCellWidthTyped = Display.getMinCellWidthDp();
                                        int minCellHeightTyped = Display.getMinCellHeightDp();
                                        try {
                                            minCellWidthTyped = Integer.parseInt(minCellWidth.getText().toString());
                                        } catch (NumberFormatException e) {
                                            AnalyticsApplication.getInstance().trackException(e);
                                        }
                                        try {
                                            minCellHeightTyped = Integer.parseInt(minCellHeight.getText().toString());
                                        } catch (NumberFormatException e) {
                                            AnalyticsApplication.getInstance().trackException(e);
                                        }

                                        // The typed minimum is in dp and the measured area in px.
                                        if (counterButtonsAreaHeight < minCellHeightTyped * density) {
                                            minCellHeightTyped = (int) Math.floor(counterButtonsAreaHeight / density);
                                        } else if (minCellHeightTyped < 50) {
                                            minCellHeightTyped = 50;
                                        }
                                        // Same rule for the width, checked against the grid width.
                                        if (counterButtonsAreaWidth < minCellWidthTyped * density) {
                                            minCellWidthTyped = (int) Math.floor(counterButtonsAreaWidth / density);
                                        } else if (minCellWidthTyped < 50) {
                                            minCellWidthTyped = 50;
                                        }

                                        // The toast appears only when the final values differ from
                                        // the current ones, including values changed by the
                                        // clamping.
                                        if (Display.getMinCellWidthDp() != minCellWidthTyped | Display.getMinCellHeightDp() != minCellHeightTyped) {

                                            displayToast(3, "Minimum cell width & height are set to: " + minCellWidthTyped + " & " + minCellHeightTyped);
                                        }
                                        Display.setMinCellWidthDp(minCellWidthTyped);
                                        Display.setMinCellHeightDp(minCellHeightTyped);
                                        releaseOrientation();
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Cancel restores every previewed setting from the
                                        // snapshot and rebuilds the grid.
                                        Display.setCountersColumns(orientation, defaultColumns);
                                        Display.setPreferredCountersColumns(orientation, preferredCountersColumns);
                                        counterOrientation = defaultCounterOrientation;
                                        rollBackgroundNumber = defaultBackgroundNumber;
                                        setBackground(rollBackgroundNumber);
                                        makeView();
                                        dialog.cancel();
                                        releaseOrientation();
                                    }
                                });
                AlertDialog toggleDisplayPromptDialog = toggleDisplayAlertDialogBuilder.create();
                // show it
                toggleDisplayPromptDialog.show();
                return true;
            case R.id.action_settings:
                lockOrientation();
                LayoutInflater settingsInflater = LayoutInflater.from(this);
                View settingsPromptsView = settingsInflater.inflate(R.layout.settings_global, null, false);
                AlertDialog.Builder settingsAlertDialogBuilder = new AlertDialog.Builder(this);
                settingsAlertDialogBuilder.setView(settingsPromptsView);
                // Snapshot used to prefill the global settings checkboxes.
                final boolean currentShowMultiplier = Defaults.isShowMultiplier();
                final boolean currentShowMaxCount = Defaults.isShowMaxCount();
                final boolean currentShowMinCount = Defaults.isShowMinCount();
                final boolean currentSwitchCountAndWeightedCount = Defaults.isSwitchCountAndWeightedCount();
                final boolean currentActiveMaxDecimalFraction = Defaults.isActiveMaxDecimalFraction();

                final CheckBox cbShowMultiplier = (CheckBox) settingsPromptsView
                        .findViewById(R.id.cbShowMultiplier);
                final CheckBox cbShowMaxCount = (CheckBox) settingsPromptsView
                        .findViewById(R.id.cbShowMaxCount);
                final CheckBox cbShowMinCount = (CheckBox) settingsPromptsView
                        .findViewById(R.id.cbShowMinCount);
                final CheckBox cbSwitchCountAndWeightedCount = (CheckBox) settingsPromptsView
                        .findViewById(R.id.cbSwitchCountAndWeightedCount);
                final CheckBox cbMaxDecimalFraction = (CheckBox) settingsPromptsView
                        .findViewById(R.id.cbMaxDecimalFraction);

                final TextView tvShowMultiplier = (TextView) settingsPromptsView
                        .findViewById(R.id.tvShowMultiplier);
                final TextView tvShowMaxCount = (TextView) settingsPromptsView
                        .findViewById(R.id.tvShowMaxCount);
                final TextView tvShowMinCount = (TextView) settingsPromptsView
                        .findViewById(R.id.tvShowMinCount);
                final TextView tvSwitchCountAndWeightedCount = (TextView) settingsPromptsView
                        .findViewById(R.id.tvSwitchCountAndWeightedCount);
                final TextView tvMaxDecimalFraction = (TextView) settingsPromptsView
                        .findViewById(R.id.tvMaxDecimalFraction);

                final Button btResetAll = (Button) settingsPromptsView.findViewById(R.id.btResetAll);

                final EditText maxDecimalFraction = (EditText) settingsPromptsView
                        .findViewById(R.id.etMaxDecimalFraction);
                final EditText newItemNumbering = (EditText) settingsPromptsView
                        .findViewById(R.id.etNewItemNumbering);

                final Spinner spDigitSeparator = (Spinner) settingsPromptsView.findViewById(R.id.spDigitSeparator);

                final Spinner spDecimalSeparator = (Spinner) settingsPromptsView.findViewById(R.id.spDecimalSeparator);

                // The spinner entries come from Display's separator lists.
                ArrayAdapter<String> digitSpinnerAdapter = new ArrayAdapter<>(this,
                        R.layout.spinner_style, Display.digitSeparator);
                ArrayAdapter<String> decimalSpinnerAdapter = new ArrayAdapter<>(this,
                        R.layout.spinner_style, Display.decimalSeparator);
                spDigitSeparator.setAdapter(digitSpinnerAdapter);
                spDecimalSeparator.setAdapter(decimalSpinnerAdapter);

                // A stored index past the end of the list, such as 3 for a list of two, falls back
                // to the first entry.
                if (Display.digitSeparator.size() < digitSeparatorSpinnerPosition + 1) {
                    spDigitSeparator.setSelection(0);
                } else {
                    spDigitSeparator.setSelection(digitSeparatorSpinnerPosition);
                }
                if (Display.decimalSeparator.size() < decimalSeparatorSpinnerPosition + 1) {
                    spDecimalSeparator.setSelection(0);
                } else {
                    spDecimalSeparator.setSelection(decimalSeparatorSpinnerPosition);
                }

                maxDecimalFraction.setText(String.valueOf(Defaults.getMaxDecimalFraction()));
                // Shows getCountersCreated() + 1, and OK stores the typed value minus one, so
                // leaving the field alone keeps the number unchanged. Example: 9 created shows 10.
                newItemNumbering.setText(String.valueOf(Counter.getCountersCreated() + 1));


                cbShowMultiplier.setChecked(currentShowMultiplier);
                cbShowMaxCount.setChecked(currentShowMaxCount);
                cbShowMinCount.setChecked(currentShowMinCount);
                cbSwitchCountAndWeightedCount.setChecked(currentSwitchCountAndWeightedCount);
                cbMaxDecimalFraction.setChecked(currentActiveMaxDecimalFraction);

                // The labels flip their checkboxes; no fields depend on these boxes.
                tvShowMultiplier.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cbShowMultiplier.setChecked(!cbShowMultiplier.isChecked());
                    }
                });
                tvShowMaxCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cbShowMaxCount.setChecked(!cbShowMaxCount.isChecked());
                    }
                });
                tvShowMinCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cbShowMinCount.setChecked(!cbShowMinCount.isChecked());
                    }
                });
                tvSwitchCountAndWeightedCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cbSwitchCountAndWeightedCount.setChecked(!cbSwitchCountAndWeightedCount.isChecked());
                    }
                });
                tvMaxDecimalFraction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cbMaxDecimalFraction.setChecked(!cbMaxDecimalFraction.isChecked());
                    }
                });

                settingsAlertDialogBuilder
                        .setTitle(R.string.global_tv_global_settings)
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // A blank or invalid field keeps the current value.
                                        try {
                                            // Stored as an absolute value, so "-4" becomes 4.
                                            Defaults.setMaxDecimalFraction(Math.abs(Integer.parseInt(maxDecimalFraction.getText().toString())));
                                        } catch (NumberFormatException e) {
                                            AnalyticsApplication.getInstance().trackException(e);
                                        }

                                        try {
                                            // Example: typing 10 stores 9 as the created count.
                                            Counter.setCountersCreated(Integer.parseInt(newItemNumbering.getText().toString()) - 1);
                                        } catch (NumberFormatException e) {
                                            AnalyticsApplication.getInstance().trackException(e);
                                        }

                                        Defaults.setShowMultiplier(cbShowMultiplier.isChecked());
                                        Defaults.setShowMaxCount(cbShowMaxCount.isChecked());
                                        Defaults.setShowMinCount(cbShowMinCount.isChecked());
                                        Defaults.setSwitchCountAndWeightedCount(cbSwitchCountAndWeightedCount.isChecked());
                                        Defaults.setActiveMaxDecimalFraction(cbMaxDecimalFraction.isChecked());
                                        // The separators come from the spinner labels; the two
                                        // placeholder labels are mapped to real characters below.
                                        digitSeparator = spDigitSeparator.getSelectedItem().toString();
                                        decimalSeparator = spDecimalSeparator.getSelectedItem().toString();
                                        digitSeparatorSpinnerPosition = spDigitSeparator.getSelectedItemPosition();
                                        decimalSeparatorSpinnerPosition = spDecimalSeparator.getSelectedItemPosition();
                                        if (digitSeparator.equals("(none)")) {
                                            digitSeparator = "";
                                        } else if (digitSeparator.equals("(space)")) {
                                            digitSeparator = " ";
                                        }
                                        if (decimalSeparator.equals("(none)")) {
                                            decimalSeparator = "";
                                        } else if (decimalSeparator.equals("(space)")) {
                                            decimalSeparator = " ";
                                        }
                                        // Rebuild so the totals are formatted with the new
                                        // separators.
                                        makeView();
                                        releaseOrientation();
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Cancel also puts the committed background back in place.
                                        rollBackgroundNumberTemp = rollBackgroundNumber;
                                        setBackground(rollBackgroundNumber);
                                        dialog.cancel();
                                        releaseOrientation();
                                    }
                                });



                // Created before the reset listener so the reset handler can close it.
                final AlertDialog settingsPromptDialog = settingsAlertDialogBuilder.create();
                // Bounds are captured on ACTION_DOWN in parent coordinates; ACTION_CANCEL is
                // consumed and does nothing.
                btResetAll.setOnTouchListener(new View.OnTouchListener() {
                    private Rect rect; // variable to store the button dimension and initial position

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Get the button dimensions as soon as we touch it
                                rect = new Rect(v.getLeft(),
                                        v.getTop(),
                                        v.getRight(),
                                        v.getBottom());
                                return true;

                            case MotionEvent.ACTION_CANCEL:
                                return true;

                            case MotionEvent.ACTION_UP:
                                // Only ask for the reset when the touch is released inside the button
                                if (rect == null || rect.contains(v.getLeft() + (int) event.getX(),
                                        v.getTop() + (int) event.getY())) {
                                    new AlertDialog.Builder(MainActivity.this)
                                            .setTitle("Warning!")
                                            .setMessage("Are you sure you want to reset all settings, delete all counters and start fresh?")
                                            .setCancelable(false)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Resets every default, display and numbering
                                                    // setting to fixed starting values and empties the
                                                    // counter list.
                                                    rollBackgroundNumber = 0;
                                                    rollBackgroundNumberTemp = 0;
                                                    Defaults.setButtonBackground(0);
                                                    setBackground(0);
                                                    Defaults.setName("Item");
                                                    Defaults.setCount(0L);
                                                    Defaults.setMultiplier(BigDecimal.ONE);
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
                                                    Defaults.setActiveMaxDecimalFraction(true);
                                                    Defaults.setMaxDecimalFraction(3);
                                                    Display.setCountersColumns(Configuration.ORIENTATION_PORTRAIT, 1);
                                                    Display.setCountersColumns(Configuration.ORIENTATION_LANDSCAPE, 1);
                                                    Display.setPreferredCountersColumns(Configuration.ORIENTATION_PORTRAIT, 1);
                                                    Display.setPreferredCountersColumns(Configuration.ORIENTATION_LANDSCAPE, 1);
                                                    Display.setMinCellWidthDp(150);
                                                    Display.setMinCellHeightDp(150);
                                                    Counter.setCountersCreated(0);
                                                    countersHolder.clear();
                                                    digitSeparator = ",";
                                                    decimalSeparator = ".";
                                                    digitSeparatorSpinnerPosition = 0;
                                                    decimalSeparatorSpinnerPosition = 0;
                                                    rollCountersColor = true;
                                                    counterOrientation = 1;

                                                    // With the list empty this adds one counter; the
                                                    // preferred column count of 1 is at least the new
                                                    // size, so the columns stay at 1 and the grid is
                                                    // fully rebuilt.
                                                    addCounter(1);

                                                    // cancel() closes the settings dialog without
                                                    // running its Cancel button listener, so the
                                                    // orientation is released here.
                                                    settingsPromptDialog.cancel();
                                                    releaseOrientation();
                                                }
                                            })
                                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            })
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .show();
                                }
                                return true;

                            default:
                                return false;
                        }
                    }
                });
                settingsPromptDialog.show();
                return true;
            case R.id.action_save:
                lockOrientation();
                // Writes the whole counter list to the chosen path; the file dialog's cancel
                // listener frees the orientation.
                if(isStoragePermissionGranted()) {
                    FileDialog fileSaveDialog = new FileDialog(context, activity, "FileSave", new FileDialog
                            .FileDialogListener() {
                        @Override
                        public void onChosenPath(String chosenPath) {
                            // Manual mode: chosenPath is used as a full file path.
                            SaveArrayListToSD(context, chosenPath, countersHolder, "manual");
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            releaseOrientation();
                        }
                    });
                    fileSaveDialog.startDialog();
                }   else{
                    releaseOrientation();
                }
                return true;
            case R.id.action_load:
                lockOrientation();
                if(isStoragePermissionGranted()) {
                    FileDialog fileOpenDialog = new FileDialog(context, activity, "FileOpen", new FileDialog
                            .FileDialogListener() {
                        @Override
                        public void onChosenPath(String chosenPath) {
                            // On success the loaded list has replaced countersHolder. The grid is
                            // rebuilt, then the column count is moved toward the preferred count,
                            // capped by the number of counters. Example: preferred 4, 2 columns in
                            // use and 3 loaded counters give a target of 3, so addColumn(1) is
                            // requested.
                            Boolean canLoad = ReadCounterArrayListFromSD(context, chosenPath, "manual");
                            if (canLoad) {
                                makeView();
                                int preferredColumns = Display.getPreferredCountersColumns(orientation);
                                int columnsInUse = Display.getCountersColumns(orientation);
                                int countersCount = countersHolder.size();
                                preferredColumns = Math.min(preferredColumns, countersCount);
                                if (columnsInUse < preferredColumns) {
                                    addColumn(preferredColumns - columnsInUse);
                                } else if (preferredColumns < columnsInUse) {
                                    removeColumn(columnsInUse - preferredColumns);
                                }
                                displayToast(1, chosenPath + " loaded!");
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            releaseOrientation();
                        }
                    });
                    fileOpenDialog.startDialog();
                }   else{
                    releaseOrientation();
                }

                return true;

            case R.id.action_about:
                lockOrientation();
                // Vibrates and records the screen view before showing the about text; its OK
                // button frees the orientation.
                Vibrate.vibrate(context);
                AnalyticsApplication.getInstance().trackScreenView("Action About");
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle("About");
                alertDialog.setMessage("Multi Tally Counter Pro by Sample Apps.");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                releaseOrientation();
                            }
                        });
                alertDialog.show();
                return true;
        }

    }

    /**
     * Autosaves the counters to the app's private file and the settings to preferences each time
     * the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        // onResume reads the same file name back.
        MainActivity.SaveArrayListToSD(this, "mtcData.mtc", MainActivity.countersHolder, "auto");
        saveVariables();
    }

    /**
     * Loads in order: counters, then settings, then the background for the loaded index. The
     * columns for this orientation are then set to the preferred count but no more than the number
     * of counters; preferred 3 with 2 counters gives 2. Before the first layout of a new process
     * the area width is still 0, which gives zero-width columns until the layout listener runs
     * makeView again.
     */
    @Override
    public void onResume() {
        super.onResume();
        orientation = getResources().getConfiguration().orientation;
        // Replaces countersHolder with the autosaved list, or keeps the current list when the read
        // fails.
        ReadCounterArrayListFromSD(this, "mtcData.mtc", "auto");
        loadVariables();
        setBackground(rollBackgroundNumber);

        Display.setCountersColumns(orientation, Math.min(Display.getPreferredCountersColumns(orientation), countersHolder.size()));
        makeView();
    }

    /**
     * Writes every default, display setting, counter number and separator choice to this
     * activity's private preferences; apply() writes asynchronously. The multiplier is stored in
     * its string form, and loadVariables reads the same keys.
     */
    private void saveVariables() {
        // Save preferences
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("defaultName", Defaults.getName());
        editor.putLong("defaultCount", Defaults.getCount());
        editor.putString("defaultMultiplier", Defaults.getMultiplier().toString());
        editor.putInt("defaultButtonBackground", Defaults.getButtonBackground());
        editor.putLong("defaultMaxCount", Defaults.getMaxCount());
        editor.putLong("defaultMinCount", Defaults.getMinCount());
        editor.putBoolean("defaultActiveName", Defaults.isActiveName());
        editor.putBoolean("defaultActiveMultiplier", Defaults.isActiveMultiplier());
        editor.putBoolean("defaultActiveMaxCount", Defaults.isActiveMaxCount());
        editor.putBoolean("defaultActiveMinCount", Defaults.isActiveMinCount());
        editor.putBoolean("defaultShowMultiplier", Defaults.isShowMultiplier());
        editor.putBoolean("defaultShowMaxCount", Defaults.isShowMaxCount());
        editor.putBoolean("defaultShowMinCount", Defaults.isShowMinCount());
        editor.putBoolean("defaultSwitchCountAndWeightedCount", Defaults.isSwitchCountAndWeightedCount());
        editor.putBoolean("defaultActiveMaxDecimalFraction", Defaults.isActiveMaxDecimalFraction());

        editor.putInt("countersColumnsPortrait", Display.getCountersColumns(Configuration.ORIENTATION_PORTRAIT));
        editor.putInt("preferredCountersColumnsPortrait", Display.getPreferredCountersColumns(Configuration.ORIENTATION_PORTRAIT));
        editor.putInt("countersColumnsLandscape", Display.getCountersColumns(Configuration.ORIENTATION_LANDSCAPE));
        editor.putInt("preferredCountersColumnsLandscape", Display.getPreferredCountersColumns(Configuration.ORIENTATION_LANDSCAPE));
        editor.putInt("rollBackgroundNumber", rollBackgroundNumber);
        editor.putInt("countersCreated", Counter.getCountersCreated());
        editor.putInt("minCellWidth", Display.getMinCellWidthDp());
        editor.putInt("minCellHeight", Display.getMinCellHeightDp());
        editor.putInt("maxDecimalFraction", Defaults.getMaxDecimalFraction());
        editor.putString("digitSeparator", digitSeparator);
        editor.putString("decimalSeparator", decimalSeparator);
        editor.putInt("digitSeparatorSpinnerPosition", digitSeparatorSpinnerPosition);
        editor.putInt("decimalSeparatorSpinnerPosition", decimalSeparatorSpinnerPosition);
        editor.putBoolean("rollCountersColor", rollCountersColor);
        editor.putInt("counterOrientation", counterOrientation);
        editor.apply();
    }

    /**
     * Reads back the keys written by saveVariables. A missing key keeps the current in-memory
     * value, or a fixed starting value for background, numbering, separators, color rolling and
     * layout. The multiplier string is parsed through double, so a saved "1.50" comes back as 1.5.
     */
    private void loadVariables() {
        // Restore preferences
        SharedPreferences settings = getPreferences(MODE_PRIVATE);

        Defaults.setName(settings.getString("defaultName", Defaults.getName()));
        Defaults.setCount(settings.getLong("defaultCount", Defaults.getCount()));
        Defaults.setMultiplier(BigDecimal.valueOf(Double.parseDouble(settings.getString("defaultMultiplier", Defaults.getMultiplier().toString()))));
        Defaults.setButtonBackground(settings.getInt("defaultButtonBackground", Defaults.getButtonBackground()));
        Defaults.setMaxCount(settings.getLong("defaultMaxCount", Defaults.getMaxCount()));
        Defaults.setMinCount(settings.getLong("defaultMinCount", Defaults.getMinCount()));
        Defaults.setActiveName(settings.getBoolean("defaultActiveName", Defaults.isActiveName()));
        Defaults.setActiveMultiplier(settings.getBoolean("defaultActiveMultiplier", Defaults.isActiveMultiplier()));
        Defaults.setActiveMaxCount(settings.getBoolean("defaultActiveMaxCount", Defaults.isActiveMaxCount()));
        Defaults.setActiveMinCount(settings.getBoolean("defaultActiveMinCount", Defaults.isActiveMinCount()));
        Defaults.setShowMultiplier(settings.getBoolean("defaultShowMultiplier", Defaults.isShowMultiplier()));
        Defaults.setShowMaxCount(settings.getBoolean("defaultShowMaxCount", Defaults.isShowMaxCount()));
        Defaults.setShowMinCount(settings.getBoolean("defaultShowMinCount", Defaults.isShowMinCount()));
        Defaults.setSwitchCountAndWeightedCount(settings.getBoolean("defaultSwitchCountAndWeightedCount", Defaults.isSwitchCountAndWeightedCount()));
        Defaults.setActiveMaxDecimalFraction(settings.getBoolean("defaultActiveMaxDecimalFraction", Defaults.isActiveMaxDecimalFraction()));

        Display.setCountersColumns(Configuration.ORIENTATION_PORTRAIT, settings.getInt("countersColumnsPortrait", Display.getCountersColumns(Configuration.ORIENTATION_PORTRAIT)));
        Display.setPreferredCountersColumns(Configuration.ORIENTATION_PORTRAIT, settings.getInt("preferredCountersColumnsPortrait", Display.getPreferredCountersColumns(Configuration.ORIENTATION_PORTRAIT)));
        Display.setCountersColumns(Configuration.ORIENTATION_LANDSCAPE, settings.getInt("countersColumnsLandscape", Display.getCountersColumns(Configuration.ORIENTATION_LANDSCAPE)));
        Display.setPreferredCountersColumns(Configuration.ORIENTATION_LANDSCAPE, settings.getInt("preferredCountersColumnsLandscape", Display.getPreferredCountersColumns(Configuration.ORIENTATION_LANDSCAPE)));
        rollBackgroundNumber = settings.getInt("rollBackgroundNumber", 0);
        Counter.setCountersCreated(settings.getInt("countersCreated", 0));
        Display.setMinCellWidthDp(settings.getInt("minCellWidth", Display.getMinCellWidthDp()));
        Display.setMinCellHeightDp(settings.getInt("minCellHeight", Display.getMinCellHeightDp()));
        Defaults.setMaxDecimalFraction(settings.getInt("maxDecimalFraction", Defaults.getMaxDecimalFraction()));
        digitSeparator = settings.getString("digitSeparator", ",");
        decimalSeparator = settings.getString("decimalSeparator", ".");
        digitSeparatorSpinnerPosition = settings.getInt("digitSeparatorSpinnerPosition", 0);
        decimalSeparatorSpinnerPosition = settings.getInt("decimalSeparatorSpinnerPosition", 0);
        rollCountersColor = settings.getBoolean("rollCountersColor", true);
        counterOrientation = settings.getInt("counterOrientation", 1);
    }

    /**
     * Serializes the whole list with Java object serialization, so every element must be
     * Serializable. Mode "auto" writes a bare file name into the app's private files directory
     * through openFileOutput, which rejects path separators; any other mode treats filename as a
     * full path. Only manual saves announce success, but a failure in either mode shows its
     * message in toast slot 1.
     */
    public static <E> void SaveArrayListToSD(Context mContext, String filename, ArrayList<E> list, String mode) {
        FileOutputStream fos = null;
        ObjectOutputStream oos;
        try {
            if (mode.equals("auto")) {
                // MODE_PRIVATE replaces an existing file of the same name.
                fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
            } else {
                File file = new File(filename);
                fos = new FileOutputStream(file);
            }
            oos = new ObjectOutputStream(fos);
            // The list is written as a single object, which the reader casts back to ArrayList.
            oos.writeObject(list);
            fos.close();
            if (!mode.equals("auto")) {
                displayToast(1, "Save success!");
            }

        } catch (Exception e) {
            e.printStackTrace();
            displayToast(1, e.getMessage());
            AnalyticsApplication.getInstance().trackException(e);
        } finally {
            // Closes the stream on the error path too; a second close does nothing.
            try {
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads an object written by SaveArrayListToSD; on success it becomes the new countersHolder
     * and the method returns true. Mode handling matches the save: "auto" opens a private file by
     * name, and anything else a path. When the read fails or the object is not an ArrayList, it
     * returns false and keeps the current list.
     */
    public static boolean ReadCounterArrayListFromSD(Context mContext, String filename, String mode) {
        FileInputStream fis = null;
        ObjectInputStream ois;
        Object fromStorage;
        boolean loaded;
        try {
            loaded = true;
            if (mode.equals("auto")) {
                fis = mContext.openFileInput(filename);
            } else {
                File file = new File(filename);
                fis = new FileInputStream(file);
            }

            ois = new ObjectInputStream(fis);
            fromStorage = ois.readObject();
            fis.close();
            // The cast checks only that the object is an ArrayList; the elements are not checked
            // here.
            countersHolder = (ArrayList<Counter>) fromStorage;
            if (!mode.equals("auto")) {
                displayToast(1, filename + " loaded.");
            }
        } catch (ClassCastException | ClassNotFoundException | IOException e) {
            e.printStackTrace();
            // A missing automatic save is the normal first start and shows nothing.
            if (!(mode.equals("auto") && e instanceof FileNotFoundException)) {
                displayToast(1, "Load failed or the file is corrupted.");
            }
            AnalyticsApplication.getInstance().trackException(e);
            loaded = false;
            // After a failed first load, an empty list takes the place of a null one so that
            // callers can still call size().
            if (countersHolder == null) {
                countersHolder = new ArrayList<>();
            }
        } finally {
            // Closes the stream on the error path too; a second close does nothing.
            try {
                if (fis != null) fis.close();
            } catch (IOException ignored) {
            }
        }
        return loaded;
    }

    /**
     * Turns the display's current rotation into a fixed requested orientation, so the screen stays
     * put while a dialog is open: rotation 0 maps to portrait, 90 to landscape, 180 to reverse
     * portrait and 270 to reverse landscape.
     */
    void lockOrientation() {
        int currentOrientation = getWindowManager().getDefaultDisplay().getRotation();
        switch (currentOrientation) {
            case Surface.ROTATION_0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Surface.ROTATION_90:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_180:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Surface.ROTATION_270:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
    }

    /**
     * Hands orientation control back to the system; paired with lockOrientation.
     */
    void releaseOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Returns true below SDK 23, where storage permission is granted at install, or when the
     * permission is already held. Otherwise it starts a permission request or, when the system
     * asks for a rationale, shows a snackbar that opens this app's settings page. In both cases it
     * returns false and the caller stops.
     */
    public boolean isStoragePermissionGranted() {
        boolean permissionGranted = true;
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    Snackbar snackBar = Snackbar.make(mainLayout, "Please enable storage permission from settings", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Settings", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                    View snackBarView = snackBar.getView();
                    TextView tv = (TextView) snackBarView.findViewById(R.id.snackbar_text);
                    // Lets the longer message wrap onto up to three lines.
                    tv.setMaxLines(3);
                    snackBar.show();
                }
                permissionGranted = false;
            }
        }
        return permissionGranted;
    }

    /**
     * Only the first result is checked, matching the single permission requested. On a grant the
     * user may restart now: an RTC alarm relaunches this activity's intent one second later and
     * System.exit ends the process. On a denial an indefinite snackbar asks for the permission,
     * and its Dismiss action only closes it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            AlertDialog afterPermissionDialog = new AlertDialog.Builder(context).create();
            afterPermissionDialog.setTitle("Permission Granted!");
            afterPermissionDialog.setMessage("The app must be restarted to access storage.");
            afterPermissionDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same
                    // request code.
                    PendingIntent pi = PendingIntent.getActivity(context, 0,
                            getIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pi);
                    System.exit(0);
                }
            });
            afterPermissionDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Not now", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            afterPermissionDialog.show();

        } else {
            Snackbar snackBar = Snackbar.make(mainLayout, "Please enable storage permission for file load/save", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Dismiss", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
            View snackBarView = snackBar.getView();
            TextView tv = (TextView) snackBarView.findViewById(R.id.snackbar_text);
            tv.setMaxLines(3);
            snackBar.show();
        }
    }
}
