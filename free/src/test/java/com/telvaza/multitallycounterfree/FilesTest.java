/*
 * Tests saving to and loading from a fixed file on external storage, the file browse dialog, and
 * the storage permission flow. Most tests grant the permission before starting. They then write or
 * read SaveData.MTC at the storage root with base-class helpers and drive the Save As and Open
 * dialogs. The static helpers listed, open and path read the dialog's GridView and path label, so
 * a test can check listing order and navigation. The load helper opens Load and confirms it.
 */
package com.telvaza.multitallycounterfree;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.telvaza.multitallycounterpro.Counter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.showedToast;

/** Jobs 12-14 and 17: save, load, browse in the file dialog, the storage permission. */
public class FilesTest extends FreeAppBase {

    /**
     * The toast shown when reading the save file fails. Both a non-serialized file and a list
     * holding foreign classes lead to it.
     */
    private static final String CORRUPT = "Load failed or the file is corrupted.";

    /**
     * Entry names in the dialog grid's display order. Folders carry a trailing slash.
     */
    private static List<String> listed(Dialog files) {
        GridView gv = (GridView) files.findViewById(R.id.directoryListGv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < gv.getChildCount(); i++) {
            names.add(text(gv.getChildAt(i), R.id.fileNameTv));
        }
        return names;
    }

    /**
     * Clicks the content area of the entry whose name matches exactly, then runs the looper so the
     * dialog updates. A missing entry fails the test.
     */
    private static void open(Dialog files, String entry) {
        GridView gv = (GridView) files.findViewById(R.id.directoryListGv);
        for (int i = 0; i < gv.getChildCount(); i++) {
            if (text(gv.getChildAt(i), R.id.fileNameTv).equals(entry)) {
                gv.getChildAt(i).findViewById(R.id.contentArea).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(entry + " not listed");
    }

    private static String path(Dialog files) {
        return ((TextView) files.findViewById(R.id.filePathTv)).getText().toString();
    }

    /**
     * Opens Load and confirms with the positive button. The tests below expect this to read
     * SaveData.MTC.
     */
    private void load() {
        menu(R.id.action_load);
        press(Dialog.BUTTON_POSITIVE);
    }

    @Test
    public void saveWritesTheFixedNameAndAsksBeforeReplacing() throws Exception {
        // The permission is granted before start, so the activity can reach external storage.
        grantStorage();
        File file = saveFile();
        start();
        countUp(0, 2);
        menu(R.id.action_save);
        assertEquals("Save As", title());
        EditText name = field(R.id.fileNameEt);
        assertEquals("SaveData.MTC", name.getText().toString());
        // The name field can't take focus. Clicking it opens a "File name locked." dialog instead
        // of editing.
        assertFalse(name.isFocusable());
        name.performClick();
        assertEquals("File name locked.", title());
        press(Dialog.BUTTON_NEUTRAL);
        menu(R.id.action_save);
        press(Dialog.BUTTON_POSITIVE);
        assertEquals("Save success!", toast());
        // The file is a serialized list of Counter, and entry 0 holds the two counts.
        assertEquals(2, readCounters(file).get(0).getCountersCount());

        countUp(0, 1);
        menu(R.id.action_save);
        press(Dialog.BUTTON_POSITIVE);
        // A second save finds the file and asks first; the negative button keeps the file at 2.
        // Saving again and pressing positive twice, once in Save As and once to replace, writes 3.
        assertEquals("File Exist!", title());
        assertEquals("Do you want to replace existing file?", message());
        press(Dialog.BUTTON_NEGATIVE);
        assertEquals(2, readCounters(file).get(0).getCountersCount());
        menu(R.id.action_save);
        press(Dialog.BUTTON_POSITIVE);
        press(Dialog.BUTTON_POSITIVE);
        assertEquals(3, readCounters(file).get(0).getCountersCount());
    }

    @Test
    public void loadRestoresTheSavedCountersAndACorruptFileKeepsTheCurrentOnes() throws Exception {
        grantStorage();
        File file = saveFile();
        start();
        menu(R.id.action_add_counter);
        countUp(1, 2);
        menu(R.id.action_save);
        press(Dialog.BUTTON_POSITIVE);
        // After saving counts [0, 2], removing the second counter and counting the first to 5
        // change the state, so a load must visibly restore it.
        menu(R.id.action_remove_multiple);
        type(R.id.etAddRemoveValue, "1");
        press(Dialog.BUTTON_POSITIVE);
        countUp(0, 5);

        load();
        assertEquals(file.getPath() + " loaded!", toast());
        assertEquals(2, counters());
        assertEquals("0", count(0));
        assertEquals("2", count(1));
        assertEquals("2", total());

        // Overwriting the file with plain text makes deserialization fail. The load is refused and
        // the two counters stay.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a counter list".getBytes("UTF-8"));
        }
        load();
        assertEquals(CORRUPT, toast());
        assertEquals(2, counters());
        assertEquals("2", count(1));
    }

    /** The free loader keeps the first 10 counters and refuses classes outside its list. */
    @Test
    public void loadKeepsTenCountersAndRefusesForeignClasses() throws Exception {
        grantStorage();
        File file = saveFile();
        // Twelve default counters are serialized straight into the save file.
        ArrayList<Counter> twelve = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            twelve.add(new Counter());
        }
        writeObject(file, twelve);
        start();
        load();
        // The loader keeps the first ten, the last of them named Item 10.
        assertTrue(showedToast("Loaded data contains 12 counters, free version can only load 10 counters at max."));
        assertEquals(10, counters());
        assertEquals("Item 10", name(9));

        // Removing 8 leaves two counters, and one count on the second gives the baseline checked
        // after each refused load.
        menu(R.id.action_remove_multiple);
        type(R.id.etAddRemoveValue, "8");
        press(Dialog.BUTTON_POSITIVE);
        countUp(1, 1);
        // A HashMap and a Date are both serializable but are refused by the loader. Each load
        // fails with an InvalidClassException naming the class, logged under the Analytics tag.
        for (Object foreign : Arrays.asList(new HashMap<String, String>(), new Date(0))) {
            ArrayList<Object> list = new ArrayList<>();
            list.add(new Counter());
            list.add(foreign);
            writeObject(file, list);
            load();
            assertEquals(CORRUPT, toast());
            List<ShadowLog.LogItem> tracked = ShadowLog.getLogsForTag("Analytics");
            Throwable why = tracked.get(tracked.size() - 1).throwable;
            assertTrue(why instanceof InvalidClassException && why.getMessage().contains(foreign.getClass().getName()));
            // Each pass counts Item 1 once, so after both passes Item 1 is at 2 and Item 2 is
            // still at 1. The total of 3 shows that the current counters stayed in place through
            // both refused loads.
            countUp(0, 1);
            assertEquals("Item 2", name(1));
            assertEquals("1", count(1));
        }
        assertEquals("3", total());
    }

    @Test
    public void fileDialogListsFoldersThenFilesAndGoesIntoUpAndMakesFolders() throws Exception {
        grantStorage();
        File root = storage();
        // The listing is expected as folders before files, ordered without regard to case: Alpha,
        // beta, then the Download folder made by storage(), then notes.txt.
        new File(root, "beta").mkdir();
        new File(root, "Alpha").mkdir();
        new File(root, "notes.txt").createNewFile();
        start();
        menu(R.id.action_load);
        Dialog files = dialog();
        assertEquals("Open", title());
        assertEquals(root.getAbsolutePath(), path(files));
        assertEquals(Arrays.asList("Alpha/", "beta/", "Download/", "notes.txt"), listed(files));

        open(files, "notes.txt");
        // The free build opens only SaveData.MTC. Any other file gives a toast and the dialog
        // stays open.
        assertEquals("Free version can only load SaveData.MTC.", toast());
        open(files, "Alpha/");
        assertEquals(root.getAbsolutePath() + "/Alpha", path(files));
        assertTrue(listed(files).isEmpty());
        files.findViewById(R.id.btUp).performClick();
        assertEquals(root.getAbsolutePath(), path(files));
        // Up at the storage root stays at the root.
        files.findViewById(R.id.btUp).performClick();
        assertEquals(root.getAbsolutePath(), path(files));

        files.findViewById(R.id.btNewFolder).performClick();
        assertEquals("New Folder Name", title());
        type(R.id.etBlank, "Gamma");
        press(Dialog.BUTTON_POSITIVE);
        assertTrue(new File(root, "Gamma").isDirectory());
        // The folder exists at once, and the dialog moves into it after the looper runs.
        idle();
        assertEquals(root.getAbsolutePath() + "/Gamma", path(files));
    }

    @Test
    public void withoutPermissionSaveAndLoadStopAndAGrantedRequestOffersTheRestart() {
        start();
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        menu(R.id.action_load);
        // Without the permission no dialog opens, and a permission request is made instead.
        assertNull(ShadowDialog.getLatestDialog());
        assertArrayEquals(new String[]{permission}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(permission, true);
        menu(R.id.action_save);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Please enable storage permission from settings", snackbar());
        // A granted result for request code 1 opens a dialog asking for a restart, and the
        // negative button dismisses it.
        activity.onRequestPermissionsResult(1, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission Granted!", title());
        assertEquals("The app must be restarted to access storage.", message());
        press(Dialog.BUTTON_NEGATIVE);
    }
}
