/*
 * Runs the single screen of a counter app. Counters live in the static list countersHolder, are
 * laid out in a GridView whose size is measured after the first layout pass, and are summed into
 * the total count and weighted total views. Action-bar menu dialogs add or remove counters, edit
 * defaults, display and global settings, and save or load the list to a chosen file. onPause
 * serializes the list to private storage and writes settings to SharedPreferences. onResume reads
 * both back before rebuilding the view, so settings made in a dialog only persist through that
 * pause and resume cycle. Most user actions add a weight to an ad counter, and reaching the
 * threshold shows an interstitial.
 */
package com.telvaza.multitallycounterfree;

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
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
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

import com.telvaza.multitallycounterfree.Analytics.AnalyticsApplication;
import com.telvaza.multitallycounterfree.DataMining.DecimalSplitterAndFormatter;
import com.telvaza.multitallycounterfree.DataMining.SummaryViewer;
import com.telvaza.multitallycounterfree.Features.FileDialog;
import com.telvaza.multitallycounterfree.Features.Sound;
import com.telvaza.multitallycounterfree.Features.Vibrate;
import com.telvaza.multitallycounterfree.Variables.Ad;
import com.telvaza.multitallycounterfree.Variables.Defaults;
import com.telvaza.multitallycounterfree.Variables.Display;
import com.telvaza.multitallycounterpro.Counter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Nearly all state is static, so it outlives any one instance of the activity while the process
 * lives. context and activity are re-pointed to the newest instance in onCreate.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static methods and listeners built inside dialogs use context to create toasts, dialogs and
     * vibration. It must be set in onCreate before any of them run.
     */
    public static Context context;
    static Activity activity;

    //Interstitial advertisement
    private static InterstitialAd mInterstitialAd;

    /**
     * Only 1 and 2 occur. Both the Previous and Next buttons in the display dialog flip between
     * them, and saveVariables and loadVariables persist the value.
     */
    static int counterOrientation = 1;                  //Counter layout, 1 or 2
    GridView gridView;                                  //GridView for counter buttons
    GridViewCustomAdapter gridViewCounterAdapter;       //Custom adapter for counter buttons
    /**
     * Measured pixel size of the grid, set once in onGlobalLayout. It is still zero, or the value
     * from an earlier run in the same process, when onResume first calls makeView.
     */
    static float counterButtonsAreaWidth;               //Usable width for counter buttons
    static float counterButtonsAreaHeight;              //Usable height for counter buttons
    /**
     * Rounded up from the measured height times Display.getRatioButtonCounter().
     */
    static int maxCounterButtonHeight;                  //Height for counter buttons
    /**
     * A Configuration orientation constant. It selects which of the two column settings in Display
     * every column method reads and writes.
     */
    static int orientation;                             //Device orientation
    static int columnWidth;                             //GridView column width
    static int numberOfRows;                            //Number of GridView rows

    /**
     * Index 0 to 9 of the colour buttons in the defaults dialog. It is written into Defaults only
     * when that dialog's OK is pressed.
     */
    static int colorPicked;                             //Button counter background color picked in the defaults dialog

    /**
     * rollBackgroundNumber is the committed background index; the Temp value is what the display
     * dialog is currently previewing. The dialog's OK copies Temp into the committed value, and
     * its Cancel restores the committed one.
     */
    static int rollBackgroundNumber = 0;                //Background number
    static int rollBackgroundNumberTemp = 0;            //Background number previewed in the display dialog
    RelativeLayout mainLayout;                          //Layout holding the background & counter buttons

    /**
     * Filled by recalculateTotal. The weighted total is split over three views so the integer
     * part, separator and fraction can be styled apart.
     */
    static TextView tvMainTotalCounts;                  //TextViews displaying total count display
    static TextView tvMainTotalWeightedInteger;
    static TextView tvMainTotalWeightedDecimalPoint;
    static TextView tvMainTotalWeightedFraction;

    /**
     * Pixels per dp. It converts the dp minimum cell sizes to pixels when they are compared with
     * the measured grid area.
     */
    public static float density;
    /**
     * Replaced wholesale by ReadCounterArrayListFromSD, and set to an empty list there if a read
     * fails before any list exists. Every view method assumes it is non-null.
     */
    static ArrayList<Counter> countersHolder;           //Array list to store counters

    /**
     * Set by removeSelected before its confirmation dialog opens, and read again inside the Yes
     * callback.
     */
    static int position;                                //Counter position in array list

    public static Sound sound;                          //Sound class

    /**
     * One reusable Toast per slot. In practice slot 1 carries add, remove, save and load messages,
     * slot 2 column changes, slot 3 errors, and slot 4 the counter limit.
     */
    public static Toast toastText1, toastText2, toastText3, toastText4; //Toasts for displaying messages easily
    private AdView mAdView;                             //Admob AdView
    public static String appDataPath;                   //Application data path

    //Number separator & preference
    static int digitSeparatorSpinnerPosition = 0;
    /**
     * The spinner positions let the global settings dialog reselect the last choice.
     * digitSeparator and decimalSeparator hold the actual strings, after the "(none)" and
     * "(space)" labels have been mapped.
     */
    static int decimalSeparatorSpinnerPosition = 0;
    public static String digitSeparator = ",";
    public static String decimalSeparator = ".";

    /**
     * While this is false, addCounter caps the list at 10 counters.
     */
    public static boolean isPro = false;
    /**
     * Edited through the roll-colour checkbox in the defaults dialog and persisted with the other
     * settings.
     */
    public static boolean rollCountersColor = true;

    @Override
    @SuppressLint("ShowToast")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen starts locked to portrait, so the first measured grid size is a portrait one.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Set initial orientation to portrait
        setContentView(R.layout.activity_main);
        context = this;
        activity = this;
        // The absolute path of the app's private files directory. The autosave file opened through
        // openFileOutput lives in this same directory.
        appDataPath = this.getFilesDir().getAbsolutePath();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        // Must follow the assignment above, because requestInterstitial calls methods on
        // mInterstitialAd directly.
        requestInterstitial();

        mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner loads once here. Its pause, resume and destroy calls follow the activity
        // lifecycle in the methods further down.
        mAdView.loadAd(adRequest);

        //Display action bar logo
        try{
            // getSupportActionBar returns null when the theme has no action bar. The resulting
            // NullPointerException is reported to analytics, and creation carries on without a
            // logo.
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setLogo(R.mipmap.ic_launcher);
        }catch(NullPointerException e){
            AnalyticsApplication.getInstance().trackException(e);
        }

        //Initialize counter array & view handlers & background
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        // At this point rollBackgroundNumber is only its static value. onResume calls
        // setBackground again after loadVariables has restored the saved index.
        setBackground(rollBackgroundNumber);
        tvMainTotalCounts = (TextView) findViewById(R.id.tvMainTotalCounts);
        tvMainTotalWeightedInteger = (TextView) findViewById(R.id.tvMainTotalWeightedInteger);
        tvMainTotalWeightedDecimalPoint = (TextView) findViewById(R.id.tvMainTotalWeightedDecimalPoint);
        tvMainTotalWeightedFraction = (TextView) findViewById(R.id.tvMainTotalWeightedFraction);

        //Set onClickListener for summary button
        final Button btSummary = (Button) findViewById(R.id.btSummary);
        btSummary.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Builds the summary layout and a list of CSV lines from the current counters. The
                // csv list is captured below so the share handler sees the same snapshot the
                // dialog shows.
                SummaryViewer summary = new SummaryViewer(context, countersHolder,true);
                final List<String> csv = summary.csv;

                //Saving CSV is only available in Pro version
                final AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setView(summary.summaryLayoutContentScrollable)
                    .setTitle(R.string.main_bt_summary)
                    .setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setPositiveButton("Save CSV", null)
                    .setNegativeButton("Share CSV", null)
                    .create();
                // getButton returns null until the dialog has been shown, so the handlers can only
                // be attached from this listener.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        Button bSharing = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        bSharing.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Joins the lines with a trailing newline after each, e.g. ["a,1",
                                // "b,2"] becomes "a,1\nb,2\n". String concatenation in the loop is
                                // quadratic, which only matters for very long summaries.
                                String shareBody = "";
                                for (int i = 0; i < csv.size(); i++) {
                                    shareBody = shareBody + csv.get(i) + "\n";
                                }
                                // ACTION_SEND with text/plain wrapped in a chooser lets the user
                                // pick any app that accepts plain text.
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Result as CSV");
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                startActivity(Intent.createChooser(sharingIntent, "Share CSV"));
                                // Sharing adds its own ad weight, on top of the ACTION_10 already
                                // counted when the summary opened.
                                actionIncrease(Ad.ACTION_10);
                            }
                        });
                        Button bSaving = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        bSaving.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Saving CSV in this build only shows a notice. It still counts
                                // the larger ACTION_25 weight, vibrates and logs a screen view.
                                lockOrientation();
                                actionIncrease(Ad.ACTION_25);
                                Vibrate.vibrate(context);
                                AnalyticsApplication.getInstance().trackScreenView("Action save csv");
                                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                alertDialog.setTitle("Save CSV");
                                alertDialog.setMessage("This action is only available in Pro version.");
                                //Neutral button used as OK
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        releaseOrientation();
                                    }
                                });
                                //Show message
                                alertDialog.show();
                            }
                        });
                    }
                });
                alertDialog.show();
                // Counted after show, so the interstitial, if the threshold is reached, appears
                // over the summary dialog.
                actionIncrease(Ad.ACTION_10);
            }
        });

        //Link gridView to gridView in layout
        gridView = (GridView) findViewById(R.id.gvMain);
        // Each slot's toast is created once and reused. displayToast only swaps its text, so a
        // repeated message replaces the one on screen instead of queueing behind it.
        toastText1 = Toast.makeText(this, "?", Toast.LENGTH_SHORT);
        toastText2 = Toast.makeText(this, "?", Toast.LENGTH_SHORT);
        toastText3 = Toast.makeText(this, "?", Toast.LENGTH_SHORT);
        toastText4 = Toast.makeText(this, "?", Toast.LENGTH_SHORT);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
        // One Sound object is built here and exposed statically for other code to use.
        sound = new Sound(this);

        //Set Observer for gridView size.
        ViewTreeObserver vto = gridView.getViewTreeObserver();
        // The grid has no size until the first layout pass, so the measurements that drive column
        // width and button height are taken in this callback.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the measurement runs once. Otherwise every later
                // layout, including those caused by makeView, would trigger it again. SDK levels
                // up to 16 use the older, deprecated method name.
                if (Build.VERSION.SDK_INT > 16) {
                    gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                counterButtonsAreaWidth = gridView.getMeasuredWidth();
                counterButtonsAreaHeight = gridView.getMeasuredHeight();
                // e.g. a grid 1200 px high with a ratio of 0.25 gives 300 px. Math.ceil rounds any
                // fractional pixel up.
                maxCounterButtonHeight = (int)Math.ceil(counterButtonsAreaHeight * Display.getRatioButtonCounter());
                orientation = getResources().getConfiguration().orientation;
                // A full rebuild with the measured width replaces the adapter and column width
                // that onResume set up before the grid had been measured.
                makeView();
                // The list is empty only when no autosave existed or it held no counters. The
                // first counter is then created here, after measurement, so addCounter's column
                // adjustment uses real sizes.
                if(countersHolder.size() == 0){ //Initial condition
                    addCounter(1); //Add first counter
                }
            }
        });
    }

    /**
     * Slot numbers other than 1 to 4 fall through the switch and show nothing.
     */
    public static void displayToast(int slot, String message){
        switch(slot){
            case 1: toastText1.setText(message);
                    toastText1.show();
                    break;
            case 2: toastText2.setText(message);
                    toastText2.show();
                    break;
            case 3: toastText3.setText(message);
                    toastText3.show();
                    break;
            case 4: toastText4.setText(message);
                    toastText4.show();
                    break;
        }
    }

    /**
     * Uses the column count for the current orientation. e.g. 7 counters in 3 columns give
     * ceil(7/3) = 3 rows, and a 1080 px wide area gives floor(1080/3) = 360 px per column.
     */
    public static void recalculateView(){
        //Recalculate number of rows
        numberOfRows = (int) Math.ceil((double) countersHolder.size() / Display.getCountersColumns(orientation)) ;
        //Calculate optimum column width & rows, round down no decimal to prevent icon issue
        columnWidth = (int) Math.floor(counterButtonsAreaWidth/Display.getCountersColumns(orientation));
    }

    /**
     * The plain counts are summed as a long and the weighted values as BigDecimal, so the weighted
     * total keeps exact decimals. An empty list shows zero for both.
     */
    public static void recalculateTotal(){
        long totalCount = 0;
        BigDecimal totalWeightedValue = BigDecimal.ZERO;
        for(int i = 0; i < countersHolder.size(); i++){
            totalCount += countersHolder.get(i).getCountersCount();
            totalWeightedValue = totalWeightedValue.add(countersHolder.get(i).getCountersWeighted());
        }
        // The formatter splits each total into integer, point and fraction strings using the
        // current separators. Changing a separator therefore needs another pass through here to
        // show up.
        DecimalSplitterAndFormatter totalCountFormatted = new DecimalSplitterAndFormatter(totalCount, digitSeparator, decimalSeparator);
        DecimalSplitterAndFormatter totalWeightedFormatted = new DecimalSplitterAndFormatter(totalWeightedValue, digitSeparator, decimalSeparator);
        tvMainTotalCounts.setText(totalCountFormatted.integer);
        tvMainTotalWeightedInteger.setText(totalWeightedFormatted.integer);
        tvMainTotalWeightedDecimalPoint.setText(totalWeightedFormatted.point);
        tvMainTotalWeightedFraction.setText(totalWeightedFormatted.fraction);
    }

    /**
     * Builds a fresh adapter every time and applies the width computed by recalculateView. Only
     * this path pushes columnWidth into the GridView, so a changed column count must go through
     * makeView, not refreshView.
     */
    public void setAdapter(){
        gridView.setColumnWidth(columnWidth); //Set optimum column width
        gridViewCounterAdapter = new GridViewCustomAdapter(this); //Use custom adapter
        gridView.setAdapter(gridViewCounterAdapter); //Set custom adapter
    }

    /**
     * Requires gridViewCounterAdapter to exist, so makeView must have run at least once. It
     * recomputes rows and width but does not reapply the column width to the grid.
     */
    public void refreshView(){
        recalculateView();
        recalculateTotal();
        gridViewCounterAdapter.notifyDataSetChanged(); //Force refresh view
    }

    /**
     * The order matters: the geometry and totals are computed first, so the new adapter is built
     * against current values.
     */
    public void makeView(){
        recalculateView();
        recalculateTotal();
        setAdapter();
    }

    /**
     * In the free build the request is capped so the list never passes 10. e.g. with 8 counters,
     * asking for 5 adds only 2; with 10 already present, numberAdded becomes 0 and only the limit
     * toast and vibration occur.
     */
    public void addCounter(int numberAdded){//Adding counters
        if(!isPro){ //If user is using Free Version
            if(countersHolder.size() + numberAdded > 10){
                numberAdded = 10 - countersHolder.size();
                displayToast(4, "You can only have a maximum of 10 counters in Free Version. Please buy Pro version for unlimited counters.");
                Vibrate.vibrate(context);
            }
        }
        // Zero or negative requests add nothing and show no "added" toast, but the column check
        // below still runs.
        if(numberAdded > 0) {
            for(int i = 0; i < numberAdded; i++){
                countersHolder.add(new Counter());
            }
            displayToast(1, numberAdded + " counters added!");
        }
        // While the preferred column count is at least the number of counters, the grid uses one
        // column per counter. e.g. with preferred 3, a second counter gives 2 columns and a third
        // gives 3. A fourth (3 < 4) keeps 3 columns, so only a refresh is needed.
        if(Display.getPreferredCountersColumns(orientation) >= countersHolder.size()){
            Display.setCountersColumns(orientation, countersHolder.size());
            displayToast(2, "Column(s) adjusted to "
                    + Display.getCountersColumns(orientation));
            makeView();
        }else{
            refreshView();
        }
    }

    /**
     * Removes from the end of the list and never empties it. e.g. asking to remove 10 of 5
     * counters removes 4 and reports "4 counters removed!".
     */
    public void removeCounter(int numberRemoved){//Removing counters
        int i = 0;
        // The non-short-circuit & evaluates both sides every time. With int and size() operands
        // the result is the same as &&.
        while (numberRemoved > 0 & countersHolder.size() > 1) {
            countersHolder.remove(countersHolder.size() - 1);
            numberRemoved--;
            i++;
        }
        // A zero or negative request still toasts "0 counters removed!".
        displayToast(1, i + " counters removed!");
        // Columns never exceed the counter count. e.g. 4 columns with 2 counters left become 2
        // columns, which needs a full makeView to apply the new width.
        if(Display.getCountersColumns(orientation) > countersHolder.size()){
            Display.setCountersColumns(orientation, countersHolder.size());
            displayToast(2, "Column(s) adjusted to "
                    + Display.getCountersColumns(orientation));
            makeView();
        }else{
            refreshView();
        }
    }

    /**
     * Each added column must leave every cell at least the minimum width in pixels, and there must
     * be more counters than columns. e.g. a 1080 px area at density 3 with a 150 dp (450 px)
     * minimum goes from 1 to 2 columns (540 px) but stops before 3 (360 px).
     */
    public void addColumn(int numberAdded){ //Adding column to view
        while(numberAdded > 0
                & countersHolder.size() > Display.getCountersColumns(orientation)
                & (Math.floor(counterButtonsAreaWidth/(Display.getCountersColumns(orientation)+1)) >= (Display.getMinCellWidthDp() * density))){
            Display.setCountersColumns(orientation, Display.getCountersColumns(orientation) + 1);
            // A successful increase also becomes the preferred count, so addCounter and onResume
            // keep it later.
            Display.setPreferredCountersColumns(orientation, Display.getCountersColumns(orientation));
            numberAdded--;
        }
        // The toast and rebuild happen even when no column could be added, showing the unchanged
        // count.
        displayToast(2, "Column(s) adjusted to "
                + Display.getCountersColumns(orientation));
        makeView();
    }

    /**
     * Never goes below one column. e.g. removing 5 from 3 columns stops at 1.
     */
    public void removeColumn(int numberRemoved){ //Removing column from view
        while(numberRemoved > 0 & Display.getCountersColumns(orientation) > 1){
            Display.setCountersColumns(orientation, Display.getCountersColumns(orientation) - 1);
            numberRemoved--;
        }
        // The preferred count follows the result even when no column was removed.
        Display.setPreferredCountersColumns(orientation, Display.getCountersColumns(orientation));
        displayToast(2, "Column(s) adjusted to "
                        + Display.getCountersColumns(orientation));
        makeView();
    }

    /**
     * Runs as a view's onClick. The list index comes from the view's tag stored under
     * R.id.counter_id.
     */
    public void removeSelected(View v){ //OnClick Method for removal selected counters
        // The last counter cannot be removed; only a toast is shown and no dialog opens.
        if(countersHolder.size() != 1) {
            position = (Integer) v.getTag(R.id.counter_id);
            new android.support.v7.app.AlertDialog.Builder(context)
                    .setTitle("Warning!")
                    .setMessage("Are you sure you want to remove "
                            + countersHolder.get(position).getCountersName()
                            + "?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // continue with delete
                            if (countersHolder.size() > 1) {
                                displayToast(1, countersHolder.get(position).getCountersName()
                                        + " removed!");
                                countersHolder.remove(position);
                            }
                            // Same column cap as removeCounter: a rebuild when columns exceed
                            // counters, otherwise a plain refresh.
                            if (Display.getCountersColumns(orientation) > countersHolder.size()) {
                                Display.setCountersColumns(orientation, countersHolder.size());
                                displayToast(2, "Column(s) adjusted to "
                                                + Display.getCountersColumns(orientation));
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
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        }else{
            displayToast(2, "Can't remove the only counter.");
        }
    }

    /**
     * Decodes the bitmap chosen by Display.getMainBackground and tiles it over mainLayout in both
     * directions. The display dialog calls this on every preview step.
     */
    @SuppressLint("NewApi")
    public void setBackground(int backgroundNumber){ //Set background
        Bitmap backgroundImage = BitmapFactory.decodeResource(getResources(), Display.getMainBackground(backgroundNumber));
        //if Android version is 4.2 / SDK 17 and upward use setBackground instead of setBackgroundDrawable
        if (Build.VERSION.SDK_INT > 16) {
            BitmapDrawable bg = new BitmapDrawable(getResources(), backgroundImage);
            // REPEAT on both axes makes a small image fill the whole layout instead of stretching.
            bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mainLayout.setBackground(bg);
        }else{
            // The constructor without Resources and setBackgroundDrawable are the older APIs, used
            // only on SDK 16 and below.
            BitmapDrawable bg1 = new BitmapDrawable(backgroundImage);
            bg1.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mainLayout.setBackgroundDrawable(bg1);
        }
    }

    //Inflate menu into action bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true is what makes the inflated menu appear.
        return true;
    }

    //Handle action of item selected on action bar such as buttons
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled item returns true so the event stops here. Unknown ids go to the
        // superclass.
        switch(item.getItemId()){
            case R.id.action_add_counter:{ //Add counter action
                addCounter(1);
                // A single add counts the lightest ad weight.
                actionIncrease(Ad.ACTION_2);
                return true;
            }

            // Asks for a number and passes it to addCounter, which applies the free-build cap.
            case R.id.action_add_multiple:{ //Add multiple counters
                lockOrientation();
                LayoutInflater li1 = LayoutInflater.from(this);
                // Inflated with no parent because AlertDialog attaches the view itself.
                View promptsView1 = li1.inflate(R.layout.add_remove_counter, null, false);

                AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(this);

                // set add_remove_counter.xml to alertdialog builder
                alertDialogBuilder1.setView(promptsView1);
                final EditText editAdd = (EditText) promptsView1.findViewById(R.id.etAddRemoveValue);

                alertDialogBuilder1.setTitle(R.string.menu_add_multiple_text)
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // A blank field skips the add silently. Text that is not
                                        // an int, such as "abc" or a value beyond the int range,
                                        // shows "Error!" and vibrates.
                                        if(editAdd.getText().toString().trim().length() != 0){
                                            try{
                                                // Negative numbers parse fine and reach addCounter,
                                                // which adds nothing for them.
                                                addCounter(Integer.parseInt(editAdd.getText().toString()));
                                            }catch(NumberFormatException nfe){
                                                displayToast(3, "Error!");
                                                Vibrate.vibrate(context);
                                                AnalyticsApplication.getInstance().trackException(nfe);
                                            }
                                        }
                                        releaseOrientation();
                                    }
                                }
                        )
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        // Cancel closes the dialog without changing anything.
                                        dialog.cancel();
                                        releaseOrientation();
                                    }
                                }
                        );

                // create alert dialog
                AlertDialog alertDialog1 = alertDialogBuilder1.create();

                // show it
                alertDialog1.show();

                actionIncrease(Ad.ACTION_4);
                return true;
            }

            // Mirror of the add dialog using the same layout. removeCounter keeps at least one
            // counter whatever number is typed.
            case R.id.action_remove_multiple:{ //Remove multiple counters
                lockOrientation();
                LayoutInflater li2 = LayoutInflater.from(this);
                View promptsView2 = li2.inflate(R.layout.add_remove_counter, null, false);

                AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(this);

                // set add_remove_counter.xml to alertdialog builder
                alertDialogBuilder2.setView(promptsView2);
                final EditText editRemove = (EditText) promptsView2.findViewById(R.id.etAddRemoveValue);

                alertDialogBuilder2.setTitle(R.string.menu_remove_multiple_text)
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        if(editRemove.getText().toString().trim().length() != 0){
                                            try{
                                                removeCounter(Integer.parseInt(editRemove.getText().toString()));
                                            }catch(NumberFormatException nfe){
                                                displayToast(3, "Error!");
                                                Vibrate.vibrate(context);
                                                AnalyticsApplication.getInstance().trackException(nfe);
                                            }
                                        }
                                        releaseOrientation();
                                    }
                                }
                        )
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.cancel();
                                        releaseOrientation();
                                    }
                                }
                        );

                // create alert dialog
                AlertDialog alertDialog2 = alertDialogBuilder2.create();

                alertDialog2.show();
                actionIncrease(Ad.ACTION_4);
                return true;
            }

            // Edits the values new counters start with, plus the button colour and the roll-colour
            // flag. Nothing is written to Defaults until OK is pressed.
            case R.id.action_set_defaults:{ //Setting defaults action for values and buttons
                lockOrientation();
                LayoutInflater li3 = LayoutInflater.from(this);
                View promptsView3 = li3.inflate(R.layout.settings_values, null, false);

                AlertDialog.Builder alertDialogBuilder3 = new AlertDialog.Builder(this);

                // set settings_values.xml to alertdialog builder
                alertDialogBuilder3.setView(promptsView3);

                //Initialize essential current settings
                final String currentName = Defaults.getName();
                // These values are read once to fill the fields. Cancel therefore needs no
                // restore, because Defaults was never touched.
                final long currentCount = Defaults.getCount();
                final BigDecimal currentMultiplier = Defaults.getMultiplier();
                final long currentMaxCount = Defaults.getMaxCount();
                final long currentMinCount = Defaults.getMinCount();
                final boolean currentActiveName = Defaults.isActiveName();
                final boolean currentActiveMultiplier = Defaults.isActiveMultiplier();
                final boolean currentActiveMaxCount = Defaults.isActiveMaxCount();
                final boolean currentActiveMinCount = Defaults.isActiveMinCount();

                //Initialize other essentials
                final CheckBox cbName = (CheckBox) promptsView3.findViewById(R.id.cbName);
                final CheckBox cbMultiplier = (CheckBox) promptsView3.findViewById(R.id.cbMultiplier);
                final CheckBox cbMaxCount = (CheckBox) promptsView3.findViewById(R.id.cbMaxCount);
                final CheckBox cbMinCount = (CheckBox) promptsView3.findViewById(R.id.cbMinCount);
                CheckBox cbRollCountersColor = (CheckBox) promptsView3.findViewById(R.id.cbRollCountersColor);

                TextView tvName = (TextView) promptsView3.findViewById(R.id.tvName);
                TextView tvMultiplier = (TextView) promptsView3.findViewById(R.id.tvMultiplier);
                TextView tvMaxCount = (TextView) promptsView3.findViewById(R.id.tvMaxCount);
                TextView tvMinCount = (TextView) promptsView3.findViewById(R.id.tvMinCount);
                TextView tvRollCountersColor = (TextView) promptsView3.findViewById(R.id.tvRollCountersColor);

                final EditText etName = (EditText) promptsView3.findViewById(R.id.etName);
                final EditText etCount = (EditText) promptsView3.findViewById(R.id.etCount);
                final EditText etMultiplier = (EditText) promptsView3.findViewById(R.id.etMultiplier);
                final EditText etMaxCount = (EditText) promptsView3.findViewById(R.id.etMaxCount);
                final EditText etMinCount = (EditText) promptsView3.findViewById(R.id.etMinCount);

                //Show current defaults
                etName.setText(currentName);
                etCount.setText(String.valueOf(currentCount));
                etMultiplier.setText(String.valueOf(currentMultiplier));
                // Long.MAX_VALUE and Long.MIN_VALUE mark "no limit", so the field is left empty
                // for them instead of showing the huge number.
                if(currentMaxCount != Long.MAX_VALUE){
                    etMaxCount.setText(String.valueOf(currentMaxCount));
                }
                if(currentMinCount != Long.MIN_VALUE){
                    etMinCount.setText(String.valueOf(currentMinCount));
                }
                cbName.setChecked(currentActiveName);
                cbMultiplier.setChecked(currentActiveMultiplier);
                cbMaxCount.setChecked(currentActiveMaxCount);
                cbMinCount.setChecked(currentActiveMinCount);
                cbRollCountersColor.setChecked(rollCountersColor);

                // An unchecked option greys out its field and blocks focus, but the field keeps
                // its text.
                if(!cbName.isChecked()){
                    etName.setFocusable(false);
                    etName.setTextColor(Color.GRAY);
                }
                if(!cbMultiplier.isChecked()){
                    etMultiplier.setFocusable(false);
                    etMultiplier.setTextColor(Color.GRAY);
                }
                if(!cbMaxCount.isChecked()){
                    etMaxCount.setFocusable(false);
                    etMaxCount.setTextColor(Color.GRAY);
                }
                if(!cbMinCount.isChecked()){
                    etMinCount.setFocusable(false);
                    etMinCount.setTextColor(Color.GRAY);
                }
                //Check Box Listener
                cbName.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        if(cbName.isChecked()){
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
                    public void onClick(View v){
                        if(cbMultiplier.isChecked()){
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
                    public void onClick(View v){
                        if(cbMaxCount.isChecked()){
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
                    public void onClick(View v){
                        if(cbMinCount.isChecked()){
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
                //TextView listener
                tvName.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        cbName.setChecked(!cbName.isChecked());
                        if(cbName.isChecked()){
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
                    public void onClick(View v){
                        cbMultiplier.setChecked(!cbMultiplier.isChecked());
                        if(cbMultiplier.isChecked()){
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
                    public void onClick(View v){
                        cbMaxCount.setChecked(!cbMaxCount.isChecked());
                        if(cbMaxCount.isChecked()){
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
                    public void onClick(View v){
                        cbMinCount.setChecked(!cbMinCount.isChecked());
                        if(cbMinCount.isChecked()){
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
                tvRollCountersColor.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // This option has no field, so only the checkbox is toggled.
                        cbRollCountersColor.setChecked(!cbRollCountersColor.isChecked());
                    }
                });

                //Color Picker
                final Button btSelectedColor = (Button) promptsView3.findViewById(R.id.btSelectedColor); //Selected color preview

                //Initialize Color Picker Buttons
                final int[] cButtonsId = {R.id.btColor1, R.id.btColor2, R.id.btColor3, R.id.btColor4, R.id.btColor5, R.id.btColor6, R.id.btColor7, R.id.btColor8, R.id.btColor9, R.id.btColor10};
                final Button[] cButtons = new Button[cButtonsId.length];

                // Starts from the stored default so OK without a new pick keeps it.
                colorPicked = Defaults.getButtonBackground(); //Pick current default color
                btSelectedColor.setBackgroundResource(Display.getNinePatch(colorPicked));
                for (int i = 0; i < cButtonsId.length; i++) {
                    // A final copy of i is needed because the anonymous listener below cannot
                    // capture the changing loop variable.
                    final int buttonIndex = i;
                    cButtons[i] = (Button) promptsView3.findViewById(cButtonsId[i]);
                    cButtons[i].setTag(R.id.color_id, i);
                    cButtons[i].setBackgroundResource(Display.getNinePatch(i));
                    // A touch listener instead of a click listener, so the pressed nine-patch is
                    // shown while the finger is down. Returning true consumes the events.
                    cButtons[i].setOnTouchListener(new View.OnTouchListener() {

                        private Rect rect;

                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN: { //Down
                                    cButtons[buttonIndex].setBackgroundResource(Display.getNinePatchDown(buttonIndex));
                                    // The button's bounds in its parent's coordinates, taken on
                                    // press.
                                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                                    return true;
                                }
                                case MotionEvent.ACTION_UP: { //Up (button pressed)
                                    // check if click has slide out the button area
                                    if (rect != null && !rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                                        cButtons[buttonIndex].setBackgroundResource(Display.getNinePatch(buttonIndex));
                                        return true;
                                    }

                                    cButtons[buttonIndex].setBackgroundResource(Display.getNinePatch(buttonIndex));
                                    // The tag set above holds the index, so the chosen colour
                                    // comes from the released button itself.
                                    colorPicked = (Integer) v.getTag(R.id.color_id);
                                    btSelectedColor.setBackgroundResource(Display.getNinePatch(colorPicked));
                                    return true;
                                }
                                case MotionEvent.ACTION_CANCEL: { //Cancel
                                    cButtons[buttonIndex].setBackgroundResource(Display.getNinePatch(buttonIndex));
                                    return true;
                                }
                            }
                            // Other actions, such as moves, are not consumed.
                            return false;
                        }
                    });
                }
                // The preview only shows a pressed look for the current colour and does not change
                // the selection.
                btSelectedColor.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(event.getAction()) {
                            case MotionEvent.ACTION_DOWN: { //Down
                                btSelectedColor.setBackgroundResource(Display.getNinePatchDown(colorPicked));
                                return true;
                            }
                            case MotionEvent.ACTION_UP: { //Up button pressed
                                btSelectedColor.setBackgroundResource(Display.getNinePatch(colorPicked));
                                return true;
                            }
                            case MotionEvent.ACTION_CANCEL: { //Cancel
                                btSelectedColor.setBackgroundResource(Display.getNinePatch(colorPicked));
                                return true;
                            }
                        }
                        return false;
                    }
                });

                alertDialogBuilder3.setTitle(R.string.menu_action_set_defaults)
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        // The colour is saved even when other fields fail
                                        // validation.
                                        Defaults.setButtonBackground(colorPicked);

                                        // The name is taken only while its option is checked,
                                        // trimmed of surrounding spaces.
                                        if(cbName.isChecked()){
                                            Defaults.setName(etName.getText().toString().trim());
                                        }
                                        try{
                                            // Parsed whether or not the multiplier option is
                                            // checked; the field still holds the current value
                                            // shown at open. It passes through double first, e.g.
                                            // "2.5" becomes BigDecimal 2.5.
                                            Defaults.setMultiplier(BigDecimal.valueOf(Double.parseDouble(etMultiplier.getText().toString())));
                                        }catch(NumberFormatException e) {
                                            String toast = "Error, default multiplier is set to " + Defaults.getMultiplier();
                                            displayToast(3, toast);
                                            Vibrate.vibrate(context);
                                            AnalyticsApplication.getInstance().trackException(e);
                                        }
                                        // Boxed Long is used so all three can be compared together
                                        // below after unboxing.
                                        Long count, max, min;
                                        try{
                                            count = Long.parseLong(etCount.getText().toString());
                                        }catch(NumberFormatException e){
                                            // A blank or invalid count keeps the previous default.
                                            count = Defaults.getCount();
                                            AnalyticsApplication.getInstance().trackException(e);
                                        }
                                        try{
                                            // An empty max field means no limit, Long.MAX_VALUE.
                                            max = Long.parseLong(etMaxCount.getText().toString());
                                        }catch(NumberFormatException e){
                                            max = Long.MAX_VALUE;
                                            AnalyticsApplication.getInstance().trackException(e);
                                        }
                                        // An unchecked box overrides any typed value, so an
                                        // unchecked limit is stored as no limit.
                                        Boolean maxCheck = cbMaxCount.isChecked();
                                        if(!maxCheck){
                                            max = Long.MAX_VALUE;
                                        }
                                        try{
                                            min = Long.parseLong(etMinCount.getText().toString());
                                        }catch(NumberFormatException e){
                                            min = Long.MIN_VALUE;
                                            AnalyticsApplication.getInstance().trackException(e);
                                        }
                                        Boolean minCheck = cbMinCount.isChecked();
                                        if(!minCheck){
                                            min = Long.MIN_VALUE;
                                        }
                                        // Count, max and min are saved together or not at all.
                                        // e.g. min 0, count 10, max 5 fails and all three keep
                                        // their old values, while the name, multiplier and flags
                                        // above and below are still saved.
                                        if(min <= count & count <= max){
                                            Defaults.setCount(count);
                                            Defaults.setMaxCount(max);
                                            Defaults.setMinCount(min);
                                        }else{
                                            displayToast(3, "Error at setting default Count / Max Count / Min Count");
                                            Vibrate.vibrate(context);
                                        }

                                        // The checked states are stored regardless of the count
                                        // check above.
                                        Defaults.setActiveName(cbName.isChecked());
                                        Defaults.setActiveMultiplier(cbMultiplier.isChecked());
                                        Defaults.setActiveMaxCount(cbMaxCount.isChecked());
                                        Defaults.setActiveMinCount(cbMinCount.isChecked());
                                        rollCountersColor = cbRollCountersColor.isChecked();

                                        // Rebuilds the grid so the new colour flag and defaults
                                        // take effect on screen.
                                        makeView();
                                        releaseOrientation();
                                    }
                                }
                        )
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        releaseOrientation();
                                    }
                                }
                        );

                // create alert dialog
                AlertDialog alertDialog3 = alertDialogBuilder3.create();

                // show it
                alertDialog3.show();
                actionIncrease(Ad.ACTION_4);
                return true;
            }

            // Column, layout and background changes made here apply immediately. Cancel puts back
            // the values captured at open, and OK commits the background and the minimum cell
            // sizes.
            case R.id.action_display:{ //Set display action for columns and counter layout
                lockOrientation();
                LayoutInflater li4 = LayoutInflater.from(this);
                View promptsView4 = li4.inflate(R.layout.settings_display, null, false);

                AlertDialog.Builder alertDialogBuilder4 = new AlertDialog.Builder(this);

                //set settings_display.xml to alertdialog builder
                alertDialogBuilder4.setView(promptsView4);

                //Initialize essentials
                final EditText minCellWidth = (EditText) promptsView4.findViewById(R.id.etMinCellWidth);
                final EditText minCellHeight = (EditText) promptsView4.findViewById(R.id.etMinCellHeight);
                final EditText etColumns = (EditText) promptsView4.findViewById(R.id.etColumns);
                Button btColumnDecrease = (Button) promptsView4.findViewById(R.id.btColumnDecrease);
                Button btColumnIncrease = (Button) promptsView4.findViewById(R.id.btColumnIncrease);
                final EditText etLayout = (EditText) promptsView4.findViewById(R.id.etLayout);
                Button btLayoutPrevious = (Button) promptsView4.findViewById(R.id.btLayoutPrevious);
                Button btLayoutNext = (Button) promptsView4.findViewById(R.id.btLayoutNext);
                final EditText etBackgroundNumber = (EditText) promptsView4.findViewById(R.id.etBackgroundNumber);
                Button btBackgroundPrevious = (Button) promptsView4.findViewById(R.id.btBackgroundPrevious);
                Button btBackgroundNext = (Button) promptsView4.findViewById(R.id.btBackgroundNext);

                //Initialize original settings value
                minCellWidth.setText(String.valueOf(Display.getMinCellWidthDp()));
                minCellHeight.setText(String.valueOf(Display.getMinCellHeightDp()));
                // Snapshot of the live values, used by Cancel to undo the immediate changes.
                final int defaultColumns =  Display.getCountersColumns(orientation);
                final int preferredCountersColumns = Display.getPreferredCountersColumns(orientation);
                final int defaultCounterOrientation =  counterOrientation;
                final int defaultBackgroundNumber =  rollBackgroundNumber;
                // The preview starts at the committed background.
                rollBackgroundNumberTemp = rollBackgroundNumber; //Initialize temp background
                etColumns.setText(String.valueOf(defaultColumns));
                etLayout.setText(String.valueOf(defaultCounterOrientation));
                // Shown one-based, e.g. index 0 is displayed as 1.
                etBackgroundNumber.setText(String.valueOf(defaultBackgroundNumber + 1)); //+1 so it's sync with Previous & Next button
                //Button effects overrides
                btColumnDecrease.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // Uses the same paths as the menu actions, so the column change and its
                        // toast happen at once and the field shows the result.
                        removeColumn(1);
                        etColumns.setText(String.valueOf(Display.getCountersColumns(orientation)));
                    }
                });
                btColumnIncrease.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        addColumn(1);
                        etColumns.setText(String.valueOf(Display.getCountersColumns(orientation)));
                    }
                });
                btLayoutPrevious.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With only two layouts, Previous and Next both flip between 1 and 2.
                        if (counterOrientation == 1) {
                            counterOrientation = 2;
                        } else {
                            counterOrientation = 1;
                        }
                        // A rebuild is needed because the adapter is recreated on each layout
                        // change.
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
                btBackgroundPrevious.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // Wraps below zero to the last background. e.g. with 5 backgrounds,
                        // stepping back from 0 gives 4.
                        rollBackgroundNumberTemp--;
                        if(rollBackgroundNumberTemp == -1){
                            rollBackgroundNumberTemp = Display.getMainBackgroundLength() - 1;
                        }
                        etBackgroundNumber.setText(String.valueOf(rollBackgroundNumberTemp + 1)); //+1 so it's sync with Previous & Next button
                        setBackground(rollBackgroundNumberTemp);
                    }
                });
                btBackgroundNext.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // Wraps past the last background to 0. e.g. with 5 backgrounds, stepping
                        // on from 4 gives 0.
                        rollBackgroundNumberTemp++;
                        if(rollBackgroundNumberTemp == Display.getMainBackgroundLength()){
                            rollBackgroundNumberTemp = 0;
                        }
                        etBackgroundNumber.setText(String.valueOf(rollBackgroundNumberTemp + 1)); //+1 so it's sync with Previous & Next button
                        setBackground(rollBackgroundNumberTemp);
                    }
                });

                alertDialogBuilder4.setTitle(R.string.display_tv_display_settings)
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        int changedFlag = 0;
                                        // Commits the previewed background, which is already on
                                        // screen.
                                        rollBackgroundNumber = rollBackgroundNumberTemp;
                                        // A blank or invalid field keeps the current minimum.
                                        int minCellWidthTyped = Display.getMinCellWidthDp();
                                        int minCellHeightTyped = Display.getMinCellHeightDp();
                                        try{
                                            minCellWidthTyped = Integer.parseInt(minCellWidth.getText().toString());
                                        }catch(NumberFormatException e){
                                            AnalyticsApplication.getInstance().trackException(e);
                                        }
                                        try{
                                            minCellHeightTyped = Integer.parseInt(minCellHeight.getText().toString());
                                        }catch(NumberFormatException e){
                                            AnalyticsApplication.getInstance().trackException(e);
                                        }

                                        // The typed minimum in dp is clamped to the measured area
                                        // in dp, floored, or raised to at least 50. e.g. an area of
                                        // 1600.5 px at density 2 with 2000 typed gives 800, and 20
                                        // typed gives 50.
                                        if(counterButtonsAreaHeight < minCellHeightTyped * density) {//If user input beyond max of counterButtonsAreaHeight use max
                                            minCellHeightTyped = (int) Math.floor(counterButtonsAreaHeight / density);
                                        }else{//If user input less than 50 use 50
                                            if(minCellHeightTyped < 50){
                                                minCellHeightTyped = 50;
                                            }
                                        }
                                        if(counterButtonsAreaWidth < minCellWidthTyped * density){ //If user input beyond max of counterButtonsAreaWidth use max
                                            minCellWidthTyped = (int) Math.floor(counterButtonsAreaWidth / density);
                                        }else{ //If user input less than 50 use 50
                                            if(minCellWidthTyped < 50){
                                                minCellWidthTyped = 50;
                                            }
                                        }

                                        // 1 when either minimum differs from the stored one, so
                                        // the toast appears only on a real change.
                                        changedFlag = (Display.getMinCellWidthDp() != minCellWidthTyped)
                                                | (Display.getMinCellHeightDp() != minCellHeightTyped)? 1 : 0;

                                        if(changedFlag == 1){
                                            displayToast(3, "Minimum cell width & height are set to: " + minCellWidthTyped + " & " + minCellHeightTyped);
                                        }

                                        // Stored even when unchanged. The new minimums apply to
                                        // later column increases, not to the current grid.
                                        Display.setMinCellWidthDp(minCellWidthTyped);
                                        Display.setMinCellHeightDp(minCellHeightTyped);
                                        releaseOrientation();
                                    }
                                }
                        )
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        //cancel button resets back the original settings value
                                        Display.setCountersColumns(orientation, defaultColumns);
                                        Display.setPreferredCountersColumns(orientation, preferredCountersColumns);
                                        counterOrientation = defaultCounterOrientation;
                                        rollBackgroundNumber = defaultBackgroundNumber;

                                        // Cancel resets the committed index but not
                                        // rollBackgroundNumberTemp. The next opening of this
                                        // dialog copies it again.
                                        setBackground(rollBackgroundNumber);
                                        makeView();
                                        dialog.cancel();
                                        releaseOrientation();
                                    }
                                }
                        );

                // create alert dialog
                AlertDialog alertDialog4 = alertDialogBuilder4.create();

                // show it
                alertDialog4.show();
                actionIncrease(Ad.ACTION_4);
                return true;
            }
            // Edits display-wide options: the shown fields, the decimal cap, the next item number
            // and the separators. It also hosts the reset-all button.
            case R.id.action_settings:{//Set global settings
                lockOrientation();
                LayoutInflater li5 = LayoutInflater.from(this);
                View promptsView5 = li5.inflate(R.layout.settings_global, null, false);
                AlertDialog.Builder alertDialogBuilder5 = new AlertDialog.Builder(this);

                //set settings_global.xml to alertdialog builder
                alertDialogBuilder5.setView(promptsView5);

                //Initialize original settings value
                final boolean currentShowMultiplier = Defaults.isShowMultiplier();
                final boolean currentShowMaxCount = Defaults.isShowMaxCount();
                final boolean currentShowMinCount = Defaults.isShowMinCount();
                final boolean currentSwitchCountAndWeightedCount = Defaults.isSwitchCountAndWeightedCount();
                final boolean currentActiveMaxDecimalFraction = Defaults.isActiveMaxDecimalFraction();

                //Initialize essentials
                final CheckBox cbShowMultiplier = (CheckBox) promptsView5.findViewById(R.id.cbShowMultiplier);
                final CheckBox cbShowMaxCount = (CheckBox) promptsView5.findViewById(R.id.cbShowMaxCount);
                final CheckBox cbShowMinCount = (CheckBox) promptsView5.findViewById(R.id.cbShowMinCount);
                final CheckBox cbSwitchCountAndWeightedCount = (CheckBox) promptsView5.findViewById(R.id.cbSwitchCountAndWeightedCount);
                final CheckBox cbMaxDecimalFraction = (CheckBox) promptsView5.findViewById(R.id.cbMaxDecimalFraction);

                final TextView tvShowMultiplier = (TextView) promptsView5.findViewById(R.id.tvShowMultiplier);
                final TextView tvShowMaxCount = (TextView) promptsView5.findViewById(R.id.tvShowMaxCount);
                final TextView tvShowMinCount = (TextView) promptsView5.findViewById(R.id.tvShowMinCount);
                final TextView tvSwitchCountAndWeightedCount = (TextView) promptsView5.findViewById(R.id.tvSwitchCountAndWeightedCount);
                final TextView tvMaxDecimalFraction = (TextView) promptsView5.findViewById(R.id.tvMaxDecimalFraction);
                final Button btResetAll = (Button) promptsView5.findViewById(R.id.btResetAll);

                EditText maxDecimalFraction = (EditText) promptsView5.findViewById(R.id.etMaxDecimalFraction);
                EditText newItemNumbering = (EditText) promptsView5.findViewById(R.id.etNewItemNumbering);

                Spinner spDigitSeparator = (Spinner) promptsView5.findViewById(R.id.spDigitSeparator);
                Spinner spDecimalSeparator = (Spinner) promptsView5.findViewById(R.id.spDecimalSeparator);

                // The spinner entries are Display's separator lists, which include the "(none)"
                // and "(space)" labels mapped later.
                ArrayAdapter<String> digitSpinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_style, Display.digitSeparator);
                ArrayAdapter<String> decimalSpinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_style, Display.decimalSeparator);
                spDigitSeparator.setAdapter(digitSpinnerAdapter);
                spDecimalSeparator.setAdapter(decimalSpinnerAdapter);

                // A saved position past the end of the list falls back to the first entry. e.g. a
                // 3-item list with position 3 gives 3 < 4, so 0 is selected.
                if(Display.digitSeparator.size() < digitSeparatorSpinnerPosition + 1){
                    spDigitSeparator.setSelection(0);
                }else {
                    spDigitSeparator.setSelection(digitSeparatorSpinnerPosition);
                }

                if(Display.decimalSeparator.size() < decimalSeparatorSpinnerPosition + 1){
                    spDecimalSeparator.setSelection(0);
                }else {
                    spDecimalSeparator.setSelection(decimalSeparatorSpinnerPosition);
                }

                maxDecimalFraction.setText(String.valueOf(Defaults.getMaxDecimalFraction()));
                // Shown as the created count plus one, e.g. 4 created shows 5.
                newItemNumbering.setText(String.valueOf(Counter.getCountersCreated() + 1));
                cbShowMultiplier.setChecked(currentShowMultiplier);
                cbShowMaxCount.setChecked(currentShowMaxCount);
                cbShowMinCount.setChecked(currentShowMinCount);
                cbSwitchCountAndWeightedCount.setChecked(currentSwitchCountAndWeightedCount);
                cbMaxDecimalFraction.setChecked(currentActiveMaxDecimalFraction);

                //TextView listeners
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


                alertDialogBuilder5.setTitle(R.string.global_tv_global_settings)
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        // Negative input is stored as its absolute value, e.g. -3
                                        // is stored as 3. A blank or invalid field keeps the
                                        // current value.
                                        try{
                                            Defaults.setMaxDecimalFraction(Math.abs(Integer.parseInt(maxDecimalFraction.getText().toString())));
                                        }catch(NumberFormatException e){
                                            AnalyticsApplication.getInstance().trackException(e);
                                        }
                                        try{
                                            // Stored as the typed number minus one, e.g. typing 5
                                            // stores 4, so the field shows 5 again when the dialog
                                            // reopens.
                                            Counter.setCountersCreated(Integer.parseInt(newItemNumbering.getText().toString()) - 1); //-1 so it's sync with view
                                        }catch(NumberFormatException e){
                                            AnalyticsApplication.getInstance().trackException(e);
                                        }
                                        Defaults.setShowMultiplier(cbShowMultiplier.isChecked());
                                        Defaults.setShowMaxCount(cbShowMaxCount.isChecked());
                                        Defaults.setShowMinCount(cbShowMinCount.isChecked());
                                        Defaults.setSwitchCountAndWeightedCount(cbSwitchCountAndWeightedCount.isChecked());
                                        Defaults.setActiveMaxDecimalFraction(cbMaxDecimalFraction.isChecked());

                                        //Save SpinnerPosition & Get Text from spinner & replace if it has (none)
                                        //Get text from spinner
                                        digitSeparator = spDigitSeparator.getSelectedItem().toString();
                                        decimalSeparator = spDecimalSeparator.getSelectedItem().toString();
                                        //Save SpinnerPosition
                                        digitSeparatorSpinnerPosition = spDigitSeparator.getSelectedItemPosition();
                                        decimalSeparatorSpinnerPosition = spDecimalSeparator.getSelectedItemPosition();
                                        //Replace (none) and (space)
                                        if(digitSeparator.equals("(none)")){
                                            digitSeparator = "";
                                        }else if(digitSeparator.equals("(space)")){
                                            digitSeparator = " ";
                                        }
                                        if(decimalSeparator.equals("(none)")){
                                            decimalSeparator = "";
                                        }else if(decimalSeparator.equals("(space)")){
                                            decimalSeparator = " ";
                                        }
                                        // The rebuild recalculates the totals, which reformats
                                        // them with the new separators.
                                        makeView();
                                        releaseOrientation();
                                    }
                                }
                        )
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        // Resets the background preview to the committed one.
                                        rollBackgroundNumberTemp = rollBackgroundNumber;
                                        setBackground(rollBackgroundNumber);
                                        dialog.cancel();
                                        releaseOrientation();
                                    }
                                }
                        );

                // Created before the reset listener is attached, so the confirmation can cancel
                // this dialog.
                final AlertDialog alertDialog5 = alertDialogBuilder5.create();
                // The same slide-out check as the colour buttons. Lifting the finger outside the
                // button does nothing, and lifting it inside asks for confirmation.
                btResetAll.setOnTouchListener(new View.OnTouchListener(){

                    private Rect rect;

                    public boolean onTouch(View v, MotionEvent event) {
                        switch(event.getAction()){
                            case MotionEvent.ACTION_DOWN:{
                                rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                                return true;
                            }
                            case MotionEvent.ACTION_UP:{
                                // check if click has slide out the button area
                                if(rect != null && !rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())){
                                    return true;
                                }
                                // A second, non-cancelable dialog is stacked on top of the
                                // settings dialog.
                                new AlertDialog.Builder(MainActivity.this)
                                        .setTitle("Warning!")
                                        .setMessage("Are you sure you want to reset all settings, delete all counters and start fresh?")
                                        .setCancelable(false)
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Both background indexes return to 0 so later
                                                // previews start from the first background.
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

                                                // Both orientations return to one current and one
                                                // preferred column, and both minimum cell sizes
                                                // return to 150 dp.
                                                Defaults.setMaxDecimalFraction(3);
                                                Display.setCountersColumns(Configuration.ORIENTATION_PORTRAIT, 1);
                                                Display.setCountersColumns(Configuration.ORIENTATION_LANDSCAPE, 1);
                                                Display.setPreferredCountersColumns(Configuration.ORIENTATION_PORTRAIT, 1);
                                                Display.setPreferredCountersColumns(Configuration.ORIENTATION_LANDSCAPE, 1);
                                                Display.setMinCellWidthDp(150);
                                                Display.setMinCellHeightDp(150);
                                                Counter.setCountersCreated(0);

                                                // The list is emptied first so addCounter below
                                                // builds exactly one new counter. Its column logic
                                                // then sets one column and rebuilds the grid.
                                                countersHolder.clear();

                                                digitSeparator = ",";
                                                decimalSeparator = ".";
                                                digitSeparatorSpinnerPosition = 0;
                                                decimalSeparatorSpinnerPosition = 0;

                                                rollCountersColor = true;
                                                counterOrientation = 1;
                                                addCounter(1);
                                                // cancel closes the settings dialog without running
                                                // its OK handler, so the values still in its fields
                                                // are not applied over the reset.
                                                alertDialog5.cancel();
                                                releaseOrientation();
                                            }
                                        })
                                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert).show();
                                return true;
                            }
                            case MotionEvent.ACTION_CANCEL:{
                                return true;
                            }
                        }
                        // Other actions, such as moves, are not consumed.
                        return false;
                    }
                });

                // show it
                alertDialog5.show();
                actionIncrease(Ad.ACTION_4);
                return true;
            }
            //Handle action of save and load snapshot of counters to & from SD
            case R.id.action_save:{
                // Save only works when storage permission is already granted. Otherwise the
                // permission flow starts and the user must choose Save again afterwards.
                lockOrientation();
                if(isStoragePermissionGranted()){
                    // FileDialog is opened in "FileSave" mode. The chosen path is passed to
                    // SaveArrayListToSD in manual mode, which writes to that path directly instead
                    // of app storage.
                    new FileDialog(context, activity, "FileSave", new FileDialog.FileDialogListener(){
                        @Override
                        public void onChosenPath(String chosenPath){
                            //When OK selected, Save to the chosenPath
                            SaveArrayListToSD(context, chosenPath, countersHolder, "manual");
                        }
                    }, new View.OnClickListener(){
                        @Override
                        public void onClick(View v){
                            //When Canceled, Go back to main here
                            releaseOrientation();
                        }
                    }).startDialog();
                }else{
                    releaseOrientation();
                }
                // Counted whether or not the dialog opened.
                actionIncrease(Ad.ACTION_25);
                return true;
            }
            case R.id.action_load:{
                lockOrientation();
                if(isStoragePermissionGranted()){
                    // On a chosen file, the list is read in manual mode. Only a successful read
                    // triggers the rebuild and column adjustment below.
                    new FileDialog(context, activity, "FileOpen", new FileDialog.FileDialogListener(){
                        @Override
                        public void onChosenPath(String chosenPath){
                            //When OK selected, Load from the chosenPath
                            Boolean canLoad = ReadCounterArrayListFromSD(context, chosenPath, "manual");
                            if(canLoad){
                                // The loaded list replaced countersHolder, so the grid is rebuilt
                                // before the columns are adjusted.
                                makeView();
                                int preferredColumns = Display.getPreferredCountersColumns(orientation);
                                int currentColumns = Display.getCountersColumns(orientation);
                                int counterCount = countersHolder.size();
                                // Columns move toward the preferred count, capped at the number of
                                // counters. e.g. preferred 4, 3 loaded counters and 1 current
                                // column give addColumn(2), which may stop early if the cells
                                // would get too narrow.
                                preferredColumns = Math.min(preferredColumns, counterCount);
                                if(currentColumns < preferredColumns){
                                    addColumn(preferredColumns - currentColumns);
                                }else if(preferredColumns < currentColumns){
                                    removeColumn(currentColumns - preferredColumns);
                                }
                                // Replaces the "loaded." toast already shown in slot 1 by
                                // ReadCounterArrayListFromSD.
                                displayToast(1, chosenPath + " loaded!");
                            }
                        }
                    }, new View.OnClickListener(){
                        @Override
                        public void onClick(View v){
                            //When Canceled, Go back to main here
                            releaseOrientation();
                        }
                    }).startDialog();
                }else{
                    releaseOrientation();
                }
                actionIncrease(Ad.ACTION_25);
                return true;
            }
            //Handle action of about button
            case R.id.action_about:{
                lockOrientation();
                // Vibrates and logs a screen view before the plain message dialog opens.
                Vibrate.vibrate(context);
                AnalyticsApplication.getInstance().trackScreenView("Action About");
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle("About");
                alertDialog.setMessage("Multi Tally Counter Free by TelvaZa.");
                //Neutral button used as OK
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        releaseOrientation();
                    }
                });
                //Show message
                alertDialog.show();
                return true;
            }
            default:{
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onUserInteraction(){}

    /**
     * Saving in onPause means the list and settings are written whenever the screen leaves the
     * foreground, not only on exit.
     */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
        // Auto mode writes to the app's private files directory and only shows a toast on failure.
        SaveArrayListToSD(this, "mtcData.mtc", countersHolder, "auto");
        saveVariables();
    }

    @Override
    public void onResume() {
        // Restores in this order: list, settings, background, column cap, rebuild. The column cap
        // needs both the loaded preferences and the loaded list size.
        super.onResume();  // Always call the superclass method first
        if (mAdView != null) {
            mAdView.resume();
        }
        orientation = getResources().getConfiguration().orientation;
        // A missing file on first start leaves an empty list, and onGlobalLayout then adds the
        // first counter.
        ReadCounterArrayListFromSD(this, "mtcData.mtc", "auto");
        loadVariables();
        setBackground(rollBackgroundNumber);
        //Limit columns to the preferred count and the number of counters
        Display.setCountersColumns(orientation, Math.min(Display.getPreferredCountersColumns(orientation), countersHolder.size()));
        // On first start this runs before the grid is measured, and onGlobalLayout rebuilds it
        // with real sizes.
        makeView();
    }

    @Override
    public void onDestroy() {
        // The banner is released before the activity is torn down.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Writes every default and display setting to the activity's own private preferences file.
     * apply commits in the background.
     */
    private void saveVariables(){
        SharedPreferences sharedPreferences;
        sharedPreferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("defaultName", Defaults.getName());
        editor.putLong("defaultCount", Defaults.getCount());
        // Stored as text via toString and read back through Double in loadVariables.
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
        // Column counts are stored for both orientations.
        editor.putInt("countersColumnsPortrait", Display.getCountersColumns(Configuration.ORIENTATION_PORTRAIT));
        editor.putInt("preferredCountersColumnsPortrait", Display.getPreferredCountersColumns(Configuration.ORIENTATION_PORTRAIT));
        editor.putInt("countersColumnsLandscape", Display.getCountersColumns(Configuration.ORIENTATION_LANDSCAPE));
        editor.putInt("preferredCountersColumnsLandscape", Display.getPreferredCountersColumns(Configuration.ORIENTATION_LANDSCAPE));
        // Only the committed background is saved, not a preview in progress.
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

        // apply does not block onPause.
        editor.apply();
    }

    /**
     * Most keys fall back to the value already in memory, so a missing key changes nothing. The
     * background, counter number, separators, roll-colour flag and layout fall back to fixed
     * values instead.
     */
    private void loadVariables(){
        SharedPreferences sharedPreferences;
        sharedPreferences = getPreferences(MODE_PRIVATE);
        Defaults.setName(sharedPreferences.getString("defaultName", Defaults.getName()));
        Defaults.setCount(sharedPreferences.getLong("defaultCount", Defaults.getCount()));
        // Passing through double can change the scale. e.g. a stored "1E+3" parses to 1000.0 and
        // comes back as BigDecimal 1000.0, and "0.1" stays 0.1.
        Defaults.setMultiplier(BigDecimal.valueOf(Double.parseDouble(sharedPreferences.getString("defaultMultiplier", Defaults.getMultiplier().toString()))));
        Defaults.setButtonBackground(sharedPreferences.getInt("defaultButtonBackground", Defaults.getButtonBackground()));
        Defaults.setMaxCount(sharedPreferences.getLong("defaultMaxCount", Defaults.getMaxCount()));
        Defaults.setMinCount(sharedPreferences.getLong("defaultMinCount", Defaults.getMinCount()));
        Defaults.setActiveName(sharedPreferences.getBoolean("defaultActiveName", Defaults.isActiveName()));
        Defaults.setActiveMultiplier(sharedPreferences.getBoolean("defaultActiveMultiplier", Defaults.isActiveMultiplier()));
        Defaults.setActiveMaxCount(sharedPreferences.getBoolean("defaultActiveMaxCount", Defaults.isActiveMaxCount()));
        Defaults.setActiveMinCount(sharedPreferences.getBoolean("defaultActiveMinCount", Defaults.isActiveMinCount()));
        Defaults.setShowMultiplier(sharedPreferences.getBoolean("defaultShowMultiplier", Defaults.isShowMultiplier()));
        Defaults.setShowMaxCount(sharedPreferences.getBoolean("defaultShowMaxCount", Defaults.isShowMaxCount()));
        Defaults.setShowMinCount(sharedPreferences.getBoolean("defaultShowMinCount", Defaults.isShowMinCount()));
        Defaults.setSwitchCountAndWeightedCount(sharedPreferences.getBoolean("defaultSwitchCountAndWeightedCount", Defaults.isSwitchCountAndWeightedCount()));
        Defaults.setActiveMaxDecimalFraction(sharedPreferences.getBoolean("defaultActiveMaxDecimalFraction", Defaults.isActiveMaxDecimalFraction()));
        Display.setCountersColumns(Configuration.ORIENTATION_PORTRAIT, sharedPreferences.getInt("countersColumnsPortrait", Display.getCountersColumns(Configuration.ORIENTATION_PORTRAIT)));
        Display.setPreferredCountersColumns(Configuration.ORIENTATION_PORTRAIT, sharedPreferences.getInt("preferredCountersColumnsPortrait", Display.getPreferredCountersColumns(Configuration.ORIENTATION_PORTRAIT)));
        Display.setCountersColumns(Configuration.ORIENTATION_LANDSCAPE, sharedPreferences.getInt("countersColumnsLandscape", Display.getCountersColumns(Configuration.ORIENTATION_LANDSCAPE)));
        Display.setPreferredCountersColumns(Configuration.ORIENTATION_LANDSCAPE, sharedPreferences.getInt("preferredCountersColumnsLandscape", Display.getPreferredCountersColumns(Configuration.ORIENTATION_LANDSCAPE)));
        // 0 selects the first background.
        rollBackgroundNumber = sharedPreferences.getInt("rollBackgroundNumber", 0);
        Counter.setCountersCreated(sharedPreferences.getInt("countersCreated", 0));
        Display.setMinCellWidthDp(sharedPreferences.getInt("minCellWidth", Display.getMinCellWidthDp()));
        Display.setMinCellHeightDp(sharedPreferences.getInt("minCellHeight", Display.getMinCellHeightDp()));
        Defaults.setMaxDecimalFraction(sharedPreferences.getInt("maxDecimalFraction", Defaults.getMaxDecimalFraction()));
        // The defaults match the initial field values, "," and ".".
        digitSeparator = sharedPreferences.getString("digitSeparator", ",");
        decimalSeparator = sharedPreferences.getString("decimalSeparator", ".");
        digitSeparatorSpinnerPosition = sharedPreferences.getInt("digitSeparatorSpinnerPosition", 0);
        decimalSeparatorSpinnerPosition = sharedPreferences.getInt("decimalSeparatorSpinnerPosition", 0);
        rollCountersColor = sharedPreferences.getBoolean("rollCountersColor", true);
        counterOrientation = sharedPreferences.getInt("counterOrientation", 1);
    }

    /**
     * Serializes the whole list as one object. "auto" mode opens the name inside private app
     * storage; any other mode treats filename as a full path. Any exception is reported by toast
     * and to analytics.
     */
    public static <E> void SaveArrayListToSD(Context mContext, String filename, ArrayList<E> list, String mode){
        FileOutputStream fos = null;
        try{
            String saveMessage = "Save success!";
            // Only the exact string "auto" selects private storage; every other mode value takes
            // the file-path branch.
            if(mode.equals("auto")){
                fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
            }else{
                File file = new File(filename);
                fos = new FileOutputStream(file);
            }
            // The list and everything it references must be Serializable, or writeObject throws
            // NotSerializableException, which is caught below.
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(list);
            fos.close();
            // Autosave stays silent on success; a manual save shows "Save success!".
            if(!mode.equals("auto")){
                displayToast(1, saveMessage);
            }
        }catch(Exception e){
            e.printStackTrace();
            // Failures show a toast in both modes, so a failed autosave during onPause is still
            // reported on screen.
            displayToast(1, e.getMessage());
            AnalyticsApplication.getInstance().trackException(e);
        }finally{
            // Closes the stream on the error path too; a second close does nothing.
            try{
                if(fos != null) fos.close();
            }catch(IOException ignored){
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static boolean ReadCounterArrayListFromSD(Context mContext, String filename, String mode){
        boolean success = false;
        FileInputStream fis = null;
        try{
            // The same "auto" and path rules as the save method.
            if(mode.equals("auto")){
                fis = mContext.openFileInput(filename);
            }else{
                File file = new File(filename);
                fis = new FileInputStream(file);
            }
            // Reads through the filtering stream, so only permitted class names are loaded while
            // the object is rebuilt.
            ObjectInputStream ois = createCounterInputStream(fis);
            Object readObject = ois.readObject();
            fis.close();
            // The cast checks only that the object is an ArrayList; generic element types are
            // erased at run time. A non-list object throws ClassCastException, which is caught
            // below.
            ArrayList<Counter> tempCounter = (ArrayList<Counter>) readObject;
            // The old list is dropped, and the loaded one becomes the live list.
            countersHolder = tempCounter;
            String loadMessage = filename + " loaded.";
            if(!mode.equals("auto")){
                displayToast(1, loadMessage);
            }
            // The size is taken before trimming so the limit message can report the original
            // count.
            int dataSize = countersHolder.size();
            for(int i = 0; i < dataSize; i++){
                Log.i("MTC", i + " " + countersHolder.get(i).getCountersName() + " " + countersHolder.get(i).getCountersCount());
            }
            // Trims to 10 from the end. e.g. 12 loaded counters become 10. The toast is re-shown
            // in the same slot on each pass, so it appears once.
            while(countersHolder.size() > 10){
                countersHolder.remove(countersHolder.size() - 1);
                displayToast(3, "Loaded data contains " + dataSize + " counters, free version can only load 10 counters at max.");
            }
            success = true;
        }catch(ClassCastException | ClassNotFoundException | IOException e){
            // Any read failure leaves countersHolder unchanged, apart from the null case below.
            e.printStackTrace();
            // A missing automatic save is the normal first start and shows nothing.
            if(!(mode.equals("auto") && e instanceof FileNotFoundException)){
                displayToast(1, "Load failed or the file is corrupted.");
            }
            AnalyticsApplication.getInstance().trackException(e);
            // Guarantees a non-null list on the first failed read, so the view code can run.
            if(countersHolder == null){
                countersHolder = new ArrayList<>();
            }
        }finally{
            // Closes the stream on the error path too; a second close does nothing.
            try{
                if(fis != null) fis.close();
            }catch(IOException ignored){
            }
        }
        // Callers use this to decide whether to rebuild the view and adjust columns.
        return success;
    }

    /**
     * Returns an ObjectInputStream that accepts only the class names listed in its resolveClass.
     * Reading through it is how ReadCounterArrayListFromSD limits what a file can load.
     */
    private static ObjectInputStream createCounterInputStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            // Every class named in the stream is checked before it is loaded. Only names under
            // com.telvaza., java.lang. and java.math. pass, plus exactly java.util.ArrayList.
            // Anything else ends the read with InvalidClassException, which is an IOException and
            // is caught by ReadCounterArrayListFromSD.
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                // Array class names start with one "[" per dimension. They are stripped to reach
                // the element type, e.g. "[[Ljava.lang.String;" becomes "Ljava.lang.String;".
                boolean isArray = name.startsWith("[");
                while (name.startsWith("[")) {
                    name = name.substring(1);
                }
                // A single character left after stripping is a primitive code, e.g. "[I" leaves
                // "I", and primitive arrays are accepted as is.
                if (isArray && name.length() == 1) {
                    return super.resolveClass(desc); //Array of primitives
                }
                // Object arrays keep their element name inside "L" and ";", e.g.
                // "Ljava.math.BigDecimal;" becomes "java.math.BigDecimal" before the name test.
                if (isArray && name.startsWith("L") && name.endsWith(";")) {
                    name = name.substring(1, name.length() - 1);
                }
                if (!(name.startsWith("com.telvaza.")
                        || name.startsWith("java.lang.")
                        || name.startsWith("java.math.")
                        || name.equals("java.util.ArrayList"))) {
                    // e.g. "java.util.HashMap" or "[Ljava.util.HashMap;" fails the test and stops
                    // the read here.
                    throw new InvalidClassException(desc.getName(), "Unexpected class in counter data");
                }
                // A name that passes is loaded by the standard resolution.
                return super.resolveClass(desc);
            }
        };
    }

    void lockOrientation(){
    }

    void releaseOrientation(){
    }

    /**
     * Returns true at once below SDK 23 or when permission is already held. Otherwise it returns
     * false after starting the system prompt, or after showing a Snackbar that leads to the app
     * settings.
     */
    public boolean isStoragePermissionGranted() {
        boolean result = true;
        // Below SDK 23 permissions are granted at install time, so no check is made.
        if (Build.VERSION.SDK_INT >= 23) {
            if(checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                result = false;
                // shouldShowRequestPermissionRationale is true only after an earlier denial
                // without "don't ask again". In every other case, the very first request included,
                // the system prompt is shown; after such a denial the Snackbar points to app
                // settings.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Request code 1. onRequestPermissionsResult does not check the code.
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    // LENGTH_INDEFINITE keeps the message up until the action is used or it is
                    // replaced.
                    Snackbar snackBar = Snackbar.make(mainLayout, "Please enable storage permission from settings", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Settings", new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent();
                                    // Opens this app's details screen, where the user can grant
                                    // the permission by hand.
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });
                    // The support library's snackbar text view is limited to 3 lines so the longer
                    // message is not cut off.
                    TextView tvSnackBar = (TextView) snackBar.getView().findViewById(R.id.snackbar_text);
                    tvSnackBar.setMaxLines(3);
                    snackBar.show();
                }
            }
        }
        return result;
    }

    /**
     * Only the first entry of grantResults is read, matching the single permission requested.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // An empty result array, which can happen when the request is interrupted, takes the
        // denied branch.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            AlertDialog afterPermissionDialog = new AlertDialog.Builder(context).create();
            afterPermissionDialog.setTitle("Permission Granted!");
            afterPermissionDialog.setMessage("The app must be restarted to access storage.");

            // Positive Button
            afterPermissionDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Schedule a restart of the activity, then exit
                    PendingIntent pi = PendingIntent.getActivity(context, 0, getIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
                    // Restarts by scheduling this activity's own intent one second ahead with
                    // AlarmManager, then ending the process.
                    AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pi);
                    // The process ends straight away, without onPause, so a change made since the
                    // last pause is not autosaved here.
                    System.exit(0);

                }
            });

            // Negative Button
            afterPermissionDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Not now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do Nothing
                }
            });
            afterPermissionDialog.show();
        } else{
            // After a denial the Snackbar only explains the need, and Dismiss does nothing else.
            Snackbar snackBar = Snackbar.make(mainLayout, "Please enable storage permission for file load/save", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Dismiss", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Do Nothing
                        }
                    });
            // The same 3-line limit as the rationale Snackbar.
            TextView tvSnackBar = (TextView) snackBar.getView().findViewById(R.id.snackbar_text);
            tvSnackBar.setMaxLines(3);
            snackBar.show();
        }
    }

    /**
     * Shows the interstitial only when one is fully loaded, then requests the next.
     */
    private static void showInterstitial(){
        // Show the ad if it's ready, then request a new one.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            // The action tally resets only when an ad was actually shown. If none was ready, the
            // tally stays above the threshold and the next action tries again.
            Ad.clickedAction = 0;
            requestInterstitial();
        }else{
            requestInterstitial();
        }
    }

    /**
     * Skips the request while one is loading or loaded, so repeated calls do not stack requests.
     */
    private static void requestInterstitial(){
        if(!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()){
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Adds the action's weight to the running tally in Ad. When the tally reaches
     * Ad.CLICK_TO_INTERSTITIAL, showInterstitial either shows an ad and resets the tally or leaves
     * it for the next call.
     */
    public static void actionIncrease(int addend){
        Ad.clickedAction = Ad.clickedAction + addend;
        if(Ad.clickedAction >= Ad.CLICK_TO_INTERSTITIAL){
            showInterstitial();
        }
    }
}
