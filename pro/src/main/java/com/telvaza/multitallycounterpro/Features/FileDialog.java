/*
 * Shows a storage browser dialog that lets the user pick a file to open, a name to save under, or
 * a folder, and hands the chosen path to a FileDialogListener. The constructor fixes the mode, and
 * startDialog builds the views and shows the dialog. Navigation changes currentPath and
 * currentFileName. updateView then refills subdirectoriesList and currentChosenList in place, and
 * FileDialogCustomAdapter reads both lists to draw the grid. If the start directory lists nothing,
 * the user is offered an app restart.
 */
package com.telvaza.multitallycounterpro.Features;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.telvaza.multitallycounterpro.Analytics.AnalyticsApplication;
import com.telvaza.multitallycounterpro.MainActivity;
import com.telvaza.multitallycounterpro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileDialog {
    public String currentFileName;
    EditText fileNameEt;
    TextView filePathTv;
    GridView directoryListGv;
    Context context;
    Activity activity;
    /**
     * Root of external storage; the Up button stops here, so browsing can go deeper but never
     * above this folder.
     */
    private String startPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private String currentPath = startPath;
    private List<String> currentChosenList = new ArrayList<>();
    private List<String> subdirectoriesList = new ArrayList<>();
    private FileDialogListener fileDialogListener;
    private View.OnClickListener releaseOrientationMethod;
    private FileDialogCustomAdapter fileDialogCustomAdapter;
    /**
     * Mode codes 0, 1 and 2, which the title switch in startDialog matches as literals; the
     * constructor always overwrites the FileSave default.
     */
    private int FileOpen = 0;
    private int FileSave = 1;
    private int FolderChoose = 2;
    private int SelectType = FileSave;

    public FileDialog(Context context, Activity activity, String selectType, FileDialogListener fileDialogListener, View.OnClickListener releaseOrientationMethod) {
        currentFileName = "SaveData.MTC";
        this.context = context;
        this.fileDialogListener = fileDialogListener;
        this.releaseOrientationMethod = releaseOrientationMethod;
        this.activity = activity;

        // Any string other than the three names falls back to FileOpen, so "Save" gives an Open
        // dialog.
        switch (selectType) {
            case "FileOpen":
                SelectType = FileOpen;
                break;
            case "FileSave":
                SelectType = FileSave;
                break;
            case "FolderChoose":
                SelectType = FolderChoose;
                break;
            default:
                SelectType = FileOpen;
                break;
        }
    }

    public void startDialog() {
        View fileDialogContent = LayoutInflater.from(context).inflate(R.layout.file_dialog_content, null, false);
        String titleString = "";

        switch (SelectType) {
            case 0:
                titleString = "Open";
                break;
            case 1:
                titleString = "Save As";
                break;
            case 2:
                titleString = "Choose Folder";
                break;
        }

        filePathTv = (TextView) fileDialogContent.findViewById(R.id.filePathTv);
        directoryListGv = (GridView) fileDialogContent.findViewById(R.id.directoryListGv);
        fileNameEt = (EditText) fileDialogContent.findViewById(R.id.fileNameEt);

        Button btUp = (Button) fileDialogContent.findViewById(R.id.btUp);
        btUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cuts the last path segment, e.g. "/storage/emulated/0/Docs" becomes
                // "/storage/emulated/0"; the equality guard keeps it from cutting past startPath.
                if (!currentPath.equals(startPath)) {
                    currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
                    updateView();
                }
            }
        });

        Button btNewFolder = (Button) fileDialogContent.findViewById(R.id.btNewFolder);
        btNewFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewFolder();
            }
        });

        // OK gets a null listener here because its real handler is attached in onShow; a listener
        // set through the builder would close the dialog on every click, so OK could not step into
        // a folder or wait for the overwrite prompt.
        final AlertDialog fileBrowserDialog = new AlertDialog.Builder(context)
                .setView(fileDialogContent)
                .setTitle(titleString)
                .setPositiveButton("OK", null)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        releaseOrientationMethod.onClick(null);
                    }
                })
                .create();

        // The orientation is released when the browser closes, by OK, Cancel, back or a tap
        // outside, and not while OK only opens a folder or the overwrite prompt.
        fileBrowserDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                releaseOrientationMethod.onClick(null);
            }
        });

        fileBrowserDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The positive button exists only once the dialog is shown, which is why it is
                // rewired inside the show listener.
                Button ok = fileBrowserDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // With no listener, OK does nothing and the browser stays open.
                        if (fileDialogListener != null) {

                            if (SelectType == FileOpen) {
                                // In Open mode, a typed name that is an existing folder moves into
                                // it; any other name, even one that does not exist, is reported as
                                // currentPath + "/" + name, e.g. "/sdcard" and "a.MTC" give
                                // "/sdcard/a.MTC".
                                currentFileName = fileNameEt.getText().toString();
                                File tempFile = new File(currentPath, currentFileName);
                                if (tempFile.exists() && tempFile.isDirectory()) {
                                    currentPath = tempFile.getAbsolutePath();
                                    updateView();
                                } else {
                                    fileDialogListener.onChosenPath(currentPath + "/" + currentFileName);
                                    fileBrowserDialog.dismiss();
                                }
                            } else if (SelectType == FileSave) {
                                currentFileName = fileNameEt.getText().toString();
                                File tempFile = new File(currentPath, currentFileName);
                                // In Save mode, an existing file asks before replacing, an
                                // existing folder is entered, and a new name is reported at once.
                                if (tempFile.exists()) {
                                    if (tempFile.isFile()) {
                                        Vibrate.vibrate(context);
                                        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                        alertDialog.setTitle("File Exist!");
                                        alertDialog.setMessage("Do you want to replace existing file?");
                                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Yes reports the path and closes the browser; No
                                                // only closes the prompt, so the browser stays open
                                                // for another name.
                                                fileDialogListener.onChosenPath(currentPath + "/" + currentFileName);
                                                fileBrowserDialog.dismiss();
                                            }
                                        });
                                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                return;
                                            }
                                        });
                                        alertDialog.show();
                                    }
                                    //Is a directory
                                    else if (tempFile.isDirectory()) {
                                        currentPath = tempFile.getAbsolutePath();
                                        updateView();
                                    }
                                } else {
                                    fileDialogListener.onChosenPath(currentPath + "/" + currentFileName);
                                    fileBrowserDialog.dismiss();
                                }
                            } else {
                                // Folder mode reports the folder itself, with no file name
                                // appended.
                                fileDialogListener.onChosenPath(currentPath);
                                fileBrowserDialog.dismiss();
                            }
                        }
                    }
                });
            }

        });

        // Handles taps on grid entries, whose tag is the entry name. getDirectories ends folder
        // names with "/", so "Docs/" tapped in "/sdcard" moves to "/sdcard/Docs". A file name
        // becomes currentFileName, which updateView highlights and copies into the name field.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName = v.getTag().toString();
                if (fileName.charAt(fileName.length() - 1) == '/') {
                    fileName = fileName.substring(0, fileName.length() - 1);
                    currentPath = currentPath + "/" + fileName;
                } else {
                    currentFileName = fileName;
                }
                updateView();
            }
        };
        // This first updateView runs before the adapter exists, so its notify step is skipped by
        // the null check. The adapter is then built on the same filled lists, and later updateView
        // calls change them in place.
        updateView();

        fileDialogCustomAdapter = new FileDialogCustomAdapter(context, subdirectoriesList, onClickListener, currentChosenList);
        directoryListGv.setAdapter(fileDialogCustomAdapter);

        fileBrowserDialog.show();

        // An empty listing of startPath is taken as unreadable storage and triggers the restart
        // offer; an existing but empty folder triggers it too.
        if (getDirectories(startPath).size() == 0) {
            askRestart(activity);
        }
    }

    /**
     * Asks for a name and creates one folder level inside currentPath. On success it moves into
     * that folder. When mkdir returns false, because the folder exists or cannot be made, only a
     * toast is shown and the path is unchanged.
     */
    private void createNewFolder() {
        View layoutResource = LayoutInflater.from(context).inflate(R.layout.blank_edit_text, null, false);

        final EditText etBlank = (EditText) layoutResource.findViewById(R.id.etBlank);
        new AlertDialog.Builder(context)
                .setTitle("New Folder Name")
                .setView(layoutResource)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String newFolderName = etBlank.getText().toString();
                        File newFolderFileInstance = new File(currentPath + "/" + newFolderName);
                        Boolean createStatus = newFolderFileInstance.mkdir();

                        if (createStatus) {
                            currentPath = currentPath + "/" + newFolderName;
                            updateView();
                        } else {
                            MainActivity.displayToast(1, "Create failed or the directory is already existed.");
                        }
                    }
                })

                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Returns folder names with a trailing "/" first, then file names, each group sorted ignoring
     * case; files are left out in folder mode. A path that is missing or not a directory gives an
     * empty list. A null from listFiles throws inside the loop, is reported to analytics, and
     * leaves whatever was gathered before it.
     */
    private List<String> getDirectories(String path) {
        List<String> dirs = new ArrayList<>();
        List<String> files = new ArrayList<>();
        try {
            File fileInstance = new File(path);
            if (!fileInstance.exists() || !fileInstance.isDirectory()) return dirs;

            for (File file : fileInstance.listFiles()) {
                if (file.isDirectory()) {
                    dirs.add(file.getName() + "/");
                } else {
                    if (SelectType != FolderChoose)
                        files.add(file.getName());
                }
            }
        } catch (Exception e) {
            AnalyticsApplication.getInstance().trackException(e);
        }

        // Sorting the two groups apart and then appending files keeps every folder above every
        // file.
        Collections.sort(dirs, new Comparator<String>() {
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        Collections.sort(files, new Comparator<String>() {
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        dirs.addAll(files);
        return dirs;
    }

    /**
     * Clears and refills the lists instead of replacing them because the adapter holds these same
     * list objects. currentChosenList always ends with exactly one entry, which the adapter reads
     * at index 0 to pick the highlighted file. The name field is left alone in folder mode.
     */
    private void updateView() {
        subdirectoriesList.clear();
        subdirectoriesList.addAll(getDirectories(currentPath));

        currentChosenList.clear();
        currentChosenList.add(currentFileName);
        filePathTv.setText(currentPath);

        if (fileDialogCustomAdapter != null) fileDialogCustomAdapter.notifyDataSetChanged();
        if (SelectType != FolderChoose) fileNameEt.setText(currentFileName);
    }

    /**
     * On OK, uses AlarmManager to schedule the activity's own intent one second ahead and then
     * ends the process, so the app starts again fresh; Not now just closes the prompt.
     */
    public void askRestart(final Activity activity) {
        final AlertDialog afterPermissionDialog = new AlertDialog.Builder(context).create();
        afterPermissionDialog.setTitle("Cannot read storage!");
        afterPermissionDialog.setMessage("Try restart app to access storage.");
        afterPermissionDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PendingIntent pi = PendingIntent.getActivity(context, 0, activity.getIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pi);
                System.exit(0);
            }
        });
        afterPermissionDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Not now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        afterPermissionDialog.show();
    }

    /**
     * Receives the folder plus "/" plus the name in open and save modes, and the folder alone in
     * folder mode.
     */
    public interface FileDialogListener {
        void onChosenPath(String fullPath);
    }
}
