/*
 * Exercises the file dialog behind Save and Load, and the storage-permission path in front of it.
 * Most tests grant WRITE_EXTERNAL_STORAGE through the Robolectric shadow, prepare folders and
 * files in the external storage directory, open the dialog from the menu and then work it through
 * three helpers. entries() reads names from the adapter of the dialog's grid, pick() builds an
 * entry's view from that adapter and clicks it, and read() deserialises a saved file as an
 * ArrayList of Counter. Saved data is checked by reading the file back directly rather than
 * through the app.
 */
package com.telvaza.multitallycounterpro;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12-14 and 17: save, load, browse, storage permission. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest extends AppBase {

    /** Opens Save or Load and returns the file dialog. */
    Dialog fileDialog(int menuId) {
        menu(menuId);
        return dialog();
    }

    /** The entries the file dialog's grid lists. */
    static List<String> entries(Dialog d) {
        GridView gv = (GridView) d.findViewById(R.id.directoryListGv);
        List<String> names = new ArrayList<>();
        // The names come from the adapter rather than from laid-out children, so entries that are
        // off screen are listed too.
        for (int i = 0; i < gv.getAdapter().getCount(); i++) {
            names.add((String) gv.getAdapter().getItem(i));
        }
        return names;
    }

    /** Touches the entry named name in the file dialog's grid. */
    static void pick(Dialog d, String name) {
        GridView gv = (GridView) d.findViewById(R.id.directoryListGv);
        int i = entries(d).indexOf(name);
        // A null convertView makes the adapter build a fresh view, so the entry need not be
        // visible; the click goes to its contentArea.
        View entry = gv.getAdapter().getView(i, null, gv);
        entry.findViewById(R.id.contentArea).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    static ArrayList<Counter> read(File f) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return (ArrayList<Counter>) in.readObject();
        }
    }

    @Test
    public void job12_saveCountersToAFileAndAskBeforeOverwriting() throws Exception {
        grantStorage();
        // A Docs folder is made before starting; job17 shows that Load reports it cannot read
        // storage without it.
        new File(storage(), "Docs").mkdirs();
        start();
        plus(0, 2);
        menu(R.id.action_add_counter);
        Dialog d = fileDialog(R.id.action_save);
        assertEquals("Save As", shadowOf(d).getTitle());
        // The dialog opens at the storage root with SaveData.MTC as the suggested name.
        assertEquals(storage().getAbsolutePath(), shown(d, R.id.filePathTv));
        assertEquals("SaveData.MTC", shown(d, R.id.fileNameEt));
        type(d, R.id.fileNameEt, "mine.mtc");
        ok(d);
        assertEquals("Save success!", toast());
        File saved = new File(storage(), "mine.mtc");
        List<Counter> list = read(saved);
        assertEquals(2, list.size());
        assertEquals("Item 1", list.get(0).getCountersName());
        assertEquals(2, list.get(0).getCountersCount());
        assertEquals("Item 2", list.get(1).getCountersName());

        plus(0, 1);
        d = fileDialog(R.id.action_save);
        type(d, R.id.fileNameEt, "mine.mtc");
        ok(d);
        // Saving under an existing name asks first. Declining leaves the file at count 2 with the
        // Save dialog still open. Pressing OK again asks again, and confirming overwrites the file
        // with count 3.
        Dialog ask = dialog();
        assertEquals("File Exist!", shadowOf(ask).getTitle());
        press(ask, Dialog.BUTTON_NEGATIVE);
        assertEquals(2, read(saved).get(0).getCountersCount());
        ok(d);
        ok(dialog());
        assertEquals(3, read(saved).get(0).getCountersCount());
    }

    @Test
    public void job13_loadCountersFromAFileAndRefuseACorruptOne() throws Exception {
        grantStorage();
        new File(storage(), "Docs").mkdirs();
        start();
        plus(0, 2);
        menu(R.id.action_add_counter);
        // Item 2 gets count 3 and multiplier 2.5, so its weighted value is 7.5.
        edit(1, "3", "2.5");
        Dialog d = fileDialog(R.id.action_save);
        type(d, R.id.fileNameEt, "two.mtc");
        ok(d);
        // The state is changed after saving (5 counters, first count 9), so the load must visibly
        // replace it.
        several(R.id.action_add_multiple, "3");
        setCount(0, "9");

        d = fileDialog(R.id.action_load);
        assertEquals("Open", shadowOf(d).getTitle());
        pick(d, "two.mtc");
        assertEquals("two.mtc", shown(d, R.id.fileNameEt));
        ok(d);
        // The toast names the full path of the file followed by " loaded!".
        assertEquals(new File(storage(), "two.mtc").getPath() + " loaded!", toast());
        assertEquals(2, grid().getCount());
        assertEquals("2", count(0));
        assertEquals("Item 2", name(1));
        assertEquals("(7.5)", weighted(1));
        // The totals come from the loaded counters: 2 + 3 = 5, and 2 × 1 + 3 × 2.5 = 9.5.
        assertEquals("5", total());
        assertEquals("9.5", weightedTotal());

        // These bytes are not an object stream, so the load is refused and the two counters stay.
        try (FileOutputStream out = new FileOutputStream(new File(storage(), "bad.mtc"))) {
            out.write("not counters".getBytes());
        }
        d = fileDialog(R.id.action_load);
        type(d, R.id.fileNameEt, "bad.mtc");
        ok(d);
        assertEquals("Load failed or the file is corrupted.", toast());
        assertEquals(2, grid().getCount());
        assertEquals("2", count(0));
    }

    @Test
    public void job14_browseFoldersAndFilesUpAndNewFolder() throws Exception {
        grantStorage();
        new File(storage(), "beta").mkdirs();
        new File(storage(), "Alpha").mkdirs();
        new File(storage(), "a.txt").createNewFile();
        start();
        Dialog d = fileDialog(R.id.action_load);
        // Folders come first with a trailing slash, ordered regardless of case (Alpha before beta,
        // and later New after beta), followed by files.
        assertEquals("[Alpha/, beta/, a.txt]", entries(d).toString());
        pick(d, "beta/");
        assertEquals(new File(storage(), "beta").getPath(), shown(d, R.id.filePathTv));
        assertTrue(entries(d).isEmpty());
        // Up from beta returns to the root, and a second Up at the root stays there.
        click(d, R.id.btUp);
        assertEquals(storage().getAbsolutePath(), shown(d, R.id.filePathTv));
        click(d, R.id.btUp);
        assertEquals(storage().getAbsolutePath(), shown(d, R.id.filePathTv));

        // Creating a folder also moves the dialog into it.
        click(d, R.id.btNewFolder);
        Dialog name = dialog();
        type(name, R.id.etBlank, "New");
        ok(name);
        assertTrue(new File(storage(), "New").isDirectory());
        assertEquals(new File(storage(), "New").getPath(), shown(d, R.id.filePathTv));
        click(d, R.id.btUp);
        assertEquals("[Alpha/, beta/, New/, a.txt]", entries(d).toString());
        click(d, R.id.btNewFolder);
        name = dialog();
        type(name, R.id.etBlank, "New");
        ok(name);
        assertEquals("Create failed or the directory is already existed.", toast());
        // The activity is locked to portrait while the dialog is open, and cancelling the dialog
        // releases the lock.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        d.cancel();
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void job17_withoutStoragePermissionSaveAndLoadStopAndAGrantOffersRestart() {
        // Without a grant, Save opens no dialog and requests WRITE_EXTERNAL_STORAGE instead.
        new File(storage(), "Docs").mkdirs();
        start();
        menu(R.id.action_save);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(asked);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

        // Once a rationale should be shown, Load shows a snackbar pointing to settings instead of
        // requesting the permission.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        menu(R.id.action_load);
        assertEquals("Please enable storage permission from settings", snackbar());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Please enable storage permission for file load/save", snackbar());

        // A granted result offers a restart in a dialog, and its negative button only closes that
        // dialog.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Dialog d = dialog();
        assertEquals("Permission Granted!", shadowOf(d).getTitle());
        assertEquals("The app must be restarted to access storage.", shadowOf((android.app.AlertDialog) d).getMessage());
        press(d, Dialog.BUTTON_NEGATIVE);
        assertFalse(d.isShowing());

        // Even with the permission granted, a missing Docs folder makes Load show the "Cannot read
        // storage!" dialog.
        grantStorage();
        new File(storage(), "Docs").delete();
        menu(R.id.action_load);
        assertEquals("Cannot read storage!", shadowOf(dialog()).getTitle());
    }
}
