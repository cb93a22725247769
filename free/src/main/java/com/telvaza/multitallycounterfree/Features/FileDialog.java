/*
 * Shows a storage browser dialog that opens a file, saves a file or picks a folder, and hands the
 * chosen path to a listener. The constructor records the mode and callbacks, and startDialog
 * inflates the views, wires the buttons and shows the dialog. Navigation state lives in
 * currentPath and currentFileName. Each move goes through updateView, which refills the lists
 * shared with FileDialogCustomAdapter and refreshes the path and name fields. startDialog must run
 * before any navigation, because updateView writes to the views it looks up.
 */
package com.telvaza.multitallycounterfree.Features;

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

import com.telvaza.multitallycounterfree.Analytics.AnalyticsApplication;
import com.telvaza.multitallycounterfree.MainActivity;
import com.telvaza.multitallycounterfree.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileDialog {

	/**
	 * Receives the chosen path: currentPath alone in folder mode, otherwise currentPath plus "/"
	 * plus the file name.
	 */
	public interface FileDialogListener {
		void onChosenPath(String chosenDir);
	}

	private FileDialogListener fileDialogListener;

	// VIEWS IN DIALOG
	TextView filePathTv;
	GridView directoryListGv;
	EditText fileNameEt;

	private FileDialogCustomAdapter fileDialogCustomAdapter;

	/**
	 * Mode codes. startDialog switches on the literals 0, 1 and 2, so these values must stay in
	 * step with it.
	 */
	private int FileOpen = 0;
	private int FileSave = 1;
	private int FolderChoose = 2;
	private int SelectType = FileSave;

	/**
	 * Shown in the name field and compared, ignoring case, against list entries to highlight the
	 * matching file.
	 */
	public String currentFileName = "SaveData.MTC";

	/**
	 * Root of browsing; the Up button stops when currentPath equals this string exactly.
	 */
	private String startPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	private String currentPath = startPath;
	/**
	 * These two list objects are given to the adapter by reference, so updateView clears and
	 * refills them in place; swapping in new lists would leave the adapter showing old data.
	 */
	private List<String> subdirectoriesList = new ArrayList<>();
	private List<String> currentChosenList = new ArrayList<>();
	/**
	 * Called with a null view after Cancel and after every OK press.
	 */
	private View.OnClickListener releaseOrientationMethod;
	Context context;
	Activity activity;

	/**
	 * Any mode string other than the three known ones falls back to open mode.
	 */
	public FileDialog(Context context, Activity activity, String fileSelectType, FileDialogListener fileDialogListener,
					  View.OnClickListener releaseOrientationMethod) {
		this.context = context;
		this.fileDialogListener = fileDialogListener;
		this.releaseOrientationMethod = releaseOrientationMethod;
		this.activity = activity;
		switch (fileSelectType) {
			case "FileOpen":
				this.SelectType = FileOpen;
				break;
			case "FileSave":
				this.SelectType = FileSave;
				break;
			case "FolderChoose":
				this.SelectType = FolderChoose;
				break;
			default:
				this.SelectType = FileOpen;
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
		// Tapping the name field never edits it; it vibrates, logs a screen view and shows a
		// notice.
		fileNameEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.vibrate(context);
				AnalyticsApplication.getInstance().trackScreenView("Action change file name");
				AlertDialog alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.setTitle("File name locked.");
				alertDialog.setMessage("You cannot change the file name in free version.");
				alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,"OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
			}
		});
		Button btUp = (Button) fileDialogContent.findViewById(R.id.btUp);
		btUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops the last path segment, e.g. ".../0/Docs/A" becomes ".../0/Docs".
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

		// The OK listener is null here and set in onShow instead, so the dialog stays open until
		// the code dismisses it; the button only exists once the dialog is shown.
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

		fileBrowserDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				Button ok = fileBrowserDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (fileDialogListener != null) {
							// Open mode: a typed name that is an existing directory navigates into
							// it, and any other name is reported and closes the dialog.
							if (SelectType == FileOpen) {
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
								if (tempFile.exists()) {
									if (tempFile.isFile()) {
										Vibrate.vibrate(context);
										AlertDialog alertDialog = new AlertDialog.Builder(context).create();
										alertDialog.setTitle("File Exist!");
										alertDialog.setMessage("Do you want to replace existing file?");
										alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"Yes", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												fileDialogListener.onChosenPath(currentPath + "/" + currentFileName);
												fileBrowserDialog.dismiss();
											}
										});
										alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"No", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
											}
										});
										alertDialog.show();
									} else if (tempFile.isDirectory()) {
										currentPath = tempFile.getAbsolutePath();
										updateView();
									}
								} else {
									fileDialogListener.onChosenPath(currentPath + "/" + currentFileName);
									fileBrowserDialog.dismiss();
								}
							} else {
								// Folder mode reports the directory being viewed.
								fileDialogListener.onChosenPath(currentPath);
								fileBrowserDialog.dismiss();
							}
						}
						// Runs on every OK press, even when the dialog stays open for navigation
						// or the replace prompt.
						releaseOrientationMethod.onClick(null);
					}
				});
			}
		});

		// Entry tags end in "/" for directories, as set by getDirectories, so only directories
		// extend currentPath; a file entry shows a toast and leaves the path alone. updateView
		// runs in both cases.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String fileName = v.getTag().toString();
				if (fileName.charAt(fileName.length() - 1) == '/') {
					// Only open directory in this version
					fileName = fileName.substring(0, fileName.length() - 1);
					currentPath = currentPath + "/" + fileName;
				} else {
					MainActivity.displayToast(1, "Free version can only load SaveData.MTC.");
				}
				updateView();
			}
		};

		// Fills the shared lists before the adapter exists; updateView skips notifying while the
		// adapter is null.
		updateView();
		fileDialogCustomAdapter = new FileDialogCustomAdapter(context, subdirectoriesList, onClickListener, currentChosenList);
		directoryListGv.setAdapter(fileDialogCustomAdapter);
		fileBrowserDialog.show();

		// An empty start directory is taken as unreadable storage. getDirectories also returns
		// empty when listing throws, and in folder mode a root holding only files counts as empty
		// too.
		if(getDirectories(startPath).size() == 0){
			askRestart(activity);
		}
	}

	/**
	 * mkdir creates one level only. On success the view moves into the new folder; false covers
	 * both an existing name and a failure.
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
						if (createStatus == true) {
							currentPath = currentPath + "/" + newFolderName;
							updateView();
						} else {
							MainActivity.displayToast(1,"Create failed or the directory is already existed.");
						}
					}
				}).setNegativeButton("Cancel", null).show();
	}

	/**
	 * Returns directories, each with a trailing "/", sorted ignoring case, followed by files
	 * sorted the same way; files are left out in folder mode. For example, "b/", "A/", "z.txt" and
	 * "C.mtc" come out as "A/", "b/", "C.mtc", "z.txt". A missing path or a non-directory gives an
	 * empty list.
	 */
	private List<String> getDirectories(String path) {
		List<String> dirs = new ArrayList<>();
		List<String> files = new ArrayList<>();
		try {
			File fileInstance = new File(path);
			if (!fileInstance.exists() || !fileInstance.isDirectory()) {
				return dirs;
			}
			// listFiles returns null when the directory cannot be read; the loop then throws, the
			// catch logs it, and the entries gathered so far are still sorted and returned.
			for (File file : fileInstance.listFiles()) {
				if (file.isDirectory()) {
					// Add "/" to directory names to identify them in the list
					dirs.add(file.getName() + "/");
				} else if (SelectType != FolderChoose) {
					// Add file names to the list if we are doing a file save or file open operation
					files.add(file.getName());
				}
			}
		} catch (Exception e) {
			AnalyticsApplication.getInstance().trackException(e);
		}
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
	 * Refreshes the list and path text from currentPath. currentChosenList always ends up holding
	 * exactly one entry, the file name, which the adapter reads at index 0.
	 */
	private void updateView() {
		subdirectoriesList.clear();
		subdirectoriesList.addAll(getDirectories(currentPath));
		currentChosenList.clear();
		currentChosenList.add(currentFileName);
		filePathTv.setText(currentPath);
		if(fileDialogCustomAdapter != null)
			fileDialogCustomAdapter.notifyDataSetChanged();
		// The name field is left untouched in folder mode.
		if (SelectType != FolderChoose) {
			fileNameEt.setText(currentFileName);
		}
	}

	/**
	 * OK schedules the activity's own intent through AlarmManager one second ahead, then
	 * System.exit ends the process so the app relaunches fresh; "Not now" only closes the prompt.
	 */
	public void askRestart(final Activity activity){
		AlertDialog afterPermissionDialog = new AlertDialog.Builder(context).create();
		afterPermissionDialog.setTitle("Cannot read storage!");
		afterPermissionDialog.setMessage("Try restart app to access storage.");
		afterPermissionDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				PendingIntent pi = PendingIntent.getActivity(context, 0, activity.getIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pi);
				System.exit(0);
			}
		});
		afterPermissionDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"Not now", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		afterPermissionDialog.show();
	}

}
