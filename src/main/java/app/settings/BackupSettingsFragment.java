package app.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import in.solvenor.tailormaster.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.common.AppUtils;
import app.common.StorageDirs;
import app.database.DatabaseHelper;
import app.database.LanguagePrefs;

import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveResourceClient;

import drivesync.DriveFileHolder;
import drivesync.DriveServiceHelper;

import com.google.gson.Gson;

import app.model.ClothRecord;
import app.model.Customer;

import com.google.gson.reflect.TypeToken;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import zip.ZipManager;

/**
 * The fields below hold per-instance state that the asynchronous dialog, sign-in and Drive
 * callbacks share, so they are lost if the fragment is recreated mid-flow.
 */
public class BackupSettingsFragment extends PreferenceFragment {

    /**
     * Tag for most debug logs in this class; the two sync-action logs use a separate literal tag.
     */
    private final String logTag = "TAILORMASTER_RESPONSE";
    /**
     * Set to "Upload" by the backup prompt switch or to "Download" by the restore options dialog,
     * then read case-insensitively in handleSignIn; while it is empty, handleSignIn only builds
     * the Drive clients.
     */
    String syncAction = "";
    /**
     * Holds the localized label of the last male or female choice, which is copied into
     * genderPrefs after each pick.
     */
    private String selectedGender="";
    /**
     * Built from the signed-in account in handleSignIn together with driveClient.
     */
    DriveResourceClient driveResourceClient;
    private DriveClient driveClient;
    /**
     * In-memory holder for the gender choice; the persisted value is written separately through
     * AppUtils.saveUserString.
     */
    Customer genderPrefs = new Customer();
    /**
     * Assigned in backupDatabase and read by handleSignIn and uploadBackupToDrive to locate the
     * folder to zip and the zip file itself.
     */
    String mediaRootPath, appFolderPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.user_settings);
        final Preference backupDatabase = findPreference(getString(R.string.backup_database));
        final Preference restoreDatabase = findPreference(getString(R.string.restore_database));
        final Preference clearDatabase = findPreference(getString(R.string.clear_database));
        final Preference version = findPreference(getString(R.string.version));
        final Preference shareapp = findPreference(getString(R.string.share));
        // Shows the installed versionName in the summary, for example "Version 1.2" when the
        // version string resource is "Version"; a lookup failure is only printed and leaves the
        // XML summary.
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version.setSummary(getString(R.string.version) + " " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final Preference gender = findPreference(getString(R.string.Gender1));
        final Preference language = findPreference(getString(R.string.language));

        // Maps the stored language code to its native name for the summary; the code is lowercased
        // first, so "HI" also shows हिंदी, and an unknown code leaves the summary as defined in
        // XML.
        String code = LanguagePrefs.getLanguage(getActivity()).toLowerCase();
        switch (code) {
            case "en":
                language.setSummary("English");
                break;
            case "hi":
                language.setSummary("हिंदी");
                break;
            case "gu":
                language.setSummary("ગુજરાતી");
                break;
            case "mr":
                language.setSummary("मराठी");
                break;
            default:
                break;
        }
        // Returning true marks the click as handled, so the preference does not try any default
        // action.
        backupDatabase.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Below M, the copy runs without a runtime permission request. From M on, Dexter
                // asks for storage access first.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    backupDatabase();
                } else {
                    Dexter.withActivity(getActivity())
                            .withPermissions(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                            .withListener(new MultiplePermissionsListener() {
                                @Override
                                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                    // Continuing the request lets the system permission dialog
                                    // appear instead of stopping at the rationale step.
                                    token.continuePermissionRequest();
                                }

                                @Override
                                public void onPermissionsChecked(MultiplePermissionsReport report) {
                                    // backupDatabase is called whatever the report contains; with
                                    // storage access denied, the canWrite check or the catch block
                                    // in backupDatabase decides the outcome.
                                    AppUtils.logDebug(logTag, "VERSION : " + Build.VERSION.SDK_INT);
                                    backupDatabase();
                                }

                            })
                            .check();
                }
                return true;
            }
        });

        // The restore threshold differs from backup: KitKat and below go straight to the local
        // chooser, so the Drive option is only offered on later versions, after the permission
        // check.
        restoreDatabase.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    showRestoreChooser();
                } else {
                    Dexter.withActivity(getActivity())
                            .withPermissions(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                            .withListener(new MultiplePermissionsListener() {
                                @Override
                                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                    token.continuePermissionRequest();
                                }

                                @Override
                                public void onPermissionsChecked(MultiplePermissionsReport report) {
                                    // Opens the local-or-Drive choice dialog regardless of which
                                    // permissions were granted.
                                    showRestoreOptions();
                                }

                            })
                            .check();
                }
                return true;
            }
        });

        clearDatabase.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Both dialog buttons share this listener, so the deletion must be gated on which
                // button was pressed.
                showDeleteConfirm(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            DatabaseHelper db = DatabaseHelper.getInstance(getActivity().getApplicationContext());
                            // Photos are removed before the rows because the photo file names are
                            // read from each customer's cloth records.
                            ArrayList<Customer> customers = db.getAllCustomers();
                            for (Customer customer : customers) {
                                List<ClothRecord> clothRecordList = DatabaseHelper.getInstance(getActivity().getApplicationContext()).getClothsByCustomerId(customer.getCustomerId());
                                for (ClothRecord clothRecord : clothRecordList) {
                                    // Builds the photo path from the same SDK-dependent root used
                                    // by backup: for photo "a.jpg" on Q or below, this is the
                                    // external storage root plus TailorMaster/ClothImages/a.jpg.
                                    File fileToDelete = new File((Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q ? Environment.getExternalStorageDirectory() : StorageDirs.getExternalMediaRoot(getActivity())) + File.separator +
                                            "TailorMaster" + File.separator + "ClothImages" + File.separator + clothRecord.getPhoto());
                                    // A missing file keeps the flag false, so neither an absent
                                    // photo nor a failed delete produces a log or stops the loop.
                                    boolean deletedSuccessfully = false;
                                    if (fileToDelete.exists()) {
                                        deletedSuccessfully = fileToDelete.delete();
                                    }
                                    if (deletedSuccessfully) {
                                        AppUtils.logDebug(logTag, "Existing file deleted successfully");
                                    }
                                }
                            }
                            // Runs only after every photo pass, then confirms with a message
                            // dialog.
                            DatabaseHelper.getInstance(getActivity().getApplicationContext()).deleteAll();
                            showMessageDialog(getString(R.string.delete), getString(R.string.delete_successfully), R.drawable.ic_delete);
                        }
                    }
                });
                return true;
            }
        });

        language.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle(R.string.language);
                alertDialogBuilder.setIcon(R.drawable.ic_language);
                // The index from R.array.lang maps to a code: 1 is hi, 2 is gu, 3 is mr, and 0 or
                // any other index falls to en, so the array order must stay in step with this
                // switch.
                alertDialogBuilder.setItems(R.array.lang, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 1:
                                language.setSummary("हिंदी");
                                // applyLanguage saves the code and relaunches the app, so the
                                // summary change here is visible only until the restart.
                                applyLanguage("hi");
                                break;
                            case 2:
                                language.setSummary("ગુજરાતી");
                                applyLanguage("gu");
                                break;
                            case 3:
                                language.setSummary("मराठी");
                                applyLanguage("mr");
                                break;
                            default:
                                language.setSummary("English");
                                applyLanguage("en");
                                break;
                        }
                    }
                });
                alertDialogBuilder.create();
                alertDialogBuilder.show();
                return true;
            }
        });


        gender.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle(R.string.gender);
                alertDialogBuilder.setIcon(R.drawable.manwomen);
                // The order male, female, both matches switch indices 0, 1 and the default branch
                // below.
                final String[] languageNames = { ""+getString(R.string.male),""+getString(R.string.female),""+getString(R.string.both)};
                genderPrefs.getGender();
                AppUtils.logDebug(logTag, "GENDER : " + genderPrefs.getGender());
                alertDialogBuilder.setItems(languageNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                selectedGender = getString(R.string.male);
                                // The persisted value is a fixed uppercase constant independent of
                                // the app language, while selectedGender holds the localized
                                // label.
                                AppUtils.saveUserString(getActivity(), "GENDER", "MALE");
                                AppUtils.logDebug(logTag, "MALE : Male Selected");
                            break;
                            case 1:
                                selectedGender  = getString(R.string.female);
                                AppUtils.saveUserString(getActivity(), "GENDER", "FEMALE");
                                AppUtils.logDebug(logTag, "FEMALE : FeMale Selected");
                                break;
                            default:
                                AppUtils.saveUserString(getActivity(), "GENDER", "BOTH");
                                AppUtils.logDebug(logTag, "BOTH : Both Selected");
                                break;
                        }
                        // Only updates the in-memory holder; the saved preference above is what
                        // survives a restart.
                        genderPrefs.setGender(selectedGender);
                        AppUtils.logDebug(logTag, "GENDER : " + selectedGender);
                    }
                });
                alertDialogBuilder.create();
                alertDialogBuilder.show();
                return true;
            }
        });


        shareapp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Plain-text share intent wrapped in a chooser so the user picks the target app
                // each time.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT, "Tailor Master \n https://play.google.com/store/apps/details?id=com.example.tailormaster");
                startActivity(Intent.createChooser(share, "Share via"));
                return true;
            }
        });
    }


    /**
     * Copies the database file named "TailorMaster" into a new timestamped .bak file, then offers
     * Drive upload; any exception shows the backup-failed dialog instead.
     */
    private void backupDatabase() {
        try {
            // Q and below write under the public external storage root; later versions use the
            // folder that StorageDirs creates.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                File rootFolder = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.tailor_master));
                File backupFolder = new File(rootFolder.getPath() + File.separator + "Backup");
                // These fixed paths are what the later zip and upload steps use for this SDK
                // range.
                mediaRootPath = "/storage/emulated/0/";
                appFolderPath = "/storage/emulated/0/TailorMaster";
                // mkdir results are only logged; a folder that could not be made is caught by the
                // canWrite check further down.
                if (!rootFolder.exists()) {
                    if (rootFolder.mkdir()) {
                        AppUtils.logDebug(logTag, "Root Folder created");
                    }
                }
                if (!backupFolder.exists()) {
                    if (backupFolder.mkdir()) {
                        AppUtils.logDebug(logTag, " Backup Folder created");
                    }
                }
                Calendar current = Calendar.getInstance();
                // Produces names like "TailorMaster_" + date + "_14-05-09.bak"; Locale.US keeps
                // Western digits in the name whatever language the app uses.
                String backupDBfilename = String.format("%s.bak", "TailorMaster_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(current.getTime()));
                final File currentDB = getActivity().getDatabasePath("TailorMaster");
                final File backupDB = new File(backupFolder, backupDBfilename);
                // Returns without any dialog or toast, so an unwritable folder ends the backup
                // silently.
                if (!rootFolder.canWrite() || !backupFolder.canWrite()) {
                    return;
                }
                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                // Copies the whole database in one transfer, starting at position 0 for src.size()
                // bytes.
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
            } else {
                // Creates or returns the TailorMaster/Backup folder for later SDK levels; a null
                // result is reported with a toast and ends the backup.
                File folder = StorageDirs.ensureNestedExternalDir(getActivity(), getString(R.string.tailor_master), "Backup");
                AppUtils.logDebug(logTag, "folder : " + folder);
                // Concatenation turns the media root into a path string, and the app folder is
                // derived from it by appending /TailorMaster.
                mediaRootPath = "" + StorageDirs.getExternalMediaRoot(getActivity());
                appFolderPath = mediaRootPath + "/TailorMaster";
                if (folder == null) {
                    Toast.makeText(getActivity(), "Folder Creation Fail.", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Calendar current = Calendar.getInstance();
                    String backupDBfilename = String.format("%s.bak", "TailorMaster_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(current.getTime()));
                    AppUtils.logDebug(logTag, "backupDBfilename : " + backupDBfilename);
                    final File currentDB = getActivity().getDatabasePath("TailorMaster");
                    final File backupDB = new File(folder, backupDBfilename);
                    AppUtils.logDebug(logTag, "backupDB : " + backupDB);
                    AppUtils.logDebug(logTag, "folder : " + folder.canWrite());
                    if (!folder.canWrite()) {
                        return;
                    }
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
            }
            // Reached only after a completed copy on either branch; the prompt is where Drive
            // upload can be switched on.
            showBackupPrompt(R.drawable.ic_restore);
        } catch (Exception e) {
            AppUtils.logDebug(logTag, "ERROR : " + e);
            showMessageDialog(getString(R.string.backup), getString(R.string.backup_failed), R.drawable.ic_settings_backup);
        }
    }

    /**
     * Lists the files in the Backup folder and copies the chosen one over the live database. When
     * the folder is missing, empty or cannot be listed, this falls through to the "Backup not
     * found" dialog.
     */
    private void showRestoreChooser() {
        ArrayAdapter<String> adapter;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            final File backupDir = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.tailor_master) +File.separator +"Backup");
            AppUtils.logDebug(logTag, "backupDir : " + backupDir);
            String[] savedBackups = new String[0];
            // list() returns null when the path is not a readable directory, and the empty default
            // array then leads to the "not found" dialog.
            if (backupDir.exists() && backupDir.list() != null) {
                savedBackups = backupDir.list();
            }
            adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, savedBackups);
            if (adapter.getCount() > 0) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        DatabaseHelper db = DatabaseHelper.getInstance(getActivity().getApplicationContext());
                        String backupFileName = adapter.getItem(item);
                        AppUtils.logDebug(logTag, "backupFileName : " + backupFileName);
                        // Drops the last four characters and appends ".bak": "X.bak" maps back to
                        // itself, while any other listed file such as "notes.txt" is looked up as
                        // "notes.bak".
                        int nFileNameLength = backupFileName.length();
                        String strOriginal = backupFileName.substring(0, nFileNameLength - 4);
                        try {
                            String currentDBNamePattern = String.format("%s.bak", strOriginal);
                            File currentDB = getActivity().getDatabasePath(getString(R.string.tailor_master));
                            File backupDB = new File(backupDir, currentDBNamePattern);
                            // Opening the source first means a missing backup file throws before
                            // any records are touched, and the catch shows the restore-failed
                            // dialog.
                            FileChannel src = new FileInputStream(backupDB).getChannel();
                            // The records are cleared only once the backup could be opened.
                            db.deleteAll();
                            FileChannel dst = new FileOutputStream(currentDB).getChannel();
                            dst.transferFrom(src, 0, src.size());
                            src.close();
                            dst.close();
                            // The chooser is dismissed only on success; on failure the error
                            // dialog appears on top of it.
                            dialog.dismiss();
                            showMessageDialog(getString(R.string.restore), getString(R.string.restore_successfully), R.drawable.ic_restore);
                        } catch (IOException e) {
                            e.printStackTrace();
                            showMessageDialog(getString(R.string.restore), getString(R.string.restore_failed), R.drawable.ic_restore);
                        }
                    }
                });
                builder.setTitle("Select Backup");
                builder.create().show();
                // Returning here skips the "not found" dialog at the end, which is reached only
                // when the listing was empty.
                return;
            }
        } else {
            // Same chooser as above, but it reads the Backup folder under the StorageDirs media
            // root used by backupDatabase for later SDK levels.
            final File backupDir = new File(StorageDirs.getExternalMediaRoot(getActivity()) + "/TailorMaster"+File.separator+"Backup");
            AppUtils.logDebug(logTag, "backupDir : " + backupDir);
            String[] savedBackups = new String[0];
            if (backupDir.exists() && backupDir.list() != null) {
                savedBackups = backupDir.list();
            }
            adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, savedBackups);
            if (adapter.getCount() > 0) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        DatabaseHelper db = DatabaseHelper.getInstance(getActivity().getApplicationContext());
                        String backupFileName = adapter.getItem(item);
                        AppUtils.logDebug(logTag, "backupFileName : " + backupFileName);
                        int nFileNameLength = backupFileName.length();
                        String strOriginal = backupFileName.substring(0, nFileNameLength - 4);
                        try {
                            String currentDBNamePattern = String.format("%s.bak", strOriginal);
                            File currentDB = getActivity().getDatabasePath(getString(R.string.tailor_master));
                            File backupDB = new File(backupDir, currentDBNamePattern);
                            FileChannel src = new FileInputStream(backupDB).getChannel();
                            db.deleteAll();
                            FileChannel dst = new FileOutputStream(currentDB).getChannel();
                            dst.transferFrom(src, 0, src.size());
                            src.close();
                            dst.close();
                            dialog.dismiss();
                            showMessageDialog(getString(R.string.restore), getString(R.string.restore_successfully), R.drawable.ic_restore);
                        } catch (IOException e) {
                            e.printStackTrace();
                            showMessageDialog(getString(R.string.restore), getString(R.string.restore_failed), R.drawable.ic_restore);
                        }
                    }
                });
                builder.setTitle("Select Backup");
                builder.create().show();
                return;
            }
        }
        showMessageDialog("Backup not found", "No backup available for restore", R.drawable.ic_restore);
    }

    /**
     * Dispatches the pending Drive action once an account is available, whether it was reused or
     * freshly signed in.
     */
    private void handleSignIn(GoogleSignInAccount googleSignInAccount) {
        driveResourceClient = Drive.getDriveResourceClient(getContext(), googleSignInAccount);
        driveClient = Drive.getDriveClient(getContext(), googleSignInAccount);
        if(syncAction.equalsIgnoreCase("Upload")){
            ZipManager zip = new ZipManager();
            // Zips the whole app folder into TailorMaster.zip under the media root before the
            // upload, which reads that same file name.
            zip.zipFolder(appFolderPath, mediaRootPath+""+"/TailorMaster.zip", "");
            AppUtils.logDebug(logTag, "App_Path : "+mediaRootPath+"---> Folder_Path"+appFolderPath);
            uploadBackupToDrive();
        }else if (syncAction.equalsIgnoreCase("Download")){
            // Download starts here: createBackupFolders first launches the Drive search and
            // download, then makes the local folders.
            createBackupFolders();
        }
    }

    /**
     * Stores the code, then relaunches the app's launcher activity with CLEAR_TOP and NEW_TASK so
     * screens are rebuilt in the new language.
     */
    private void applyLanguage(String lang) {
        LanguagePrefs.setLanguage(getActivity(), lang);
        Intent launch = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
        launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launch);
    }

    /**
     * Builds a confirmation with both buttons wired to the caller's listener, which tells them
     * apart by the button id.
     */
    private void showDeleteConfirm(DialogInterface.OnClickListener listen) {
        AlertDialog deleteDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.delete))
                .setMessage(getString(R.string.delete_records_permanent))
                .setIcon(R.drawable.ic_delete)
                .setPositiveButton(R.string.okay, listen)
                .setNegativeButton(R.string.cancel, listen)
                .create();
        deleteDialog.show();
    }

    /**
     * Generic one-button dialog; the first argument is used as the title and the second as the
     * body.
     */
    private void showMessageDialog(String message, String messageDetails, int iconResource) {
        new AlertDialog.Builder(getActivity())
                .setTitle(message)
                .setMessage(messageDetails)
                .setIcon(iconResource)
                .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Lets the user choose a local restore or a Drive restore; the Drive path needs network access
     * and goes through sign-in before anything is downloaded.
     */
    private void showRestoreOptions() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.row_restore_dialog);

        TextView actionLocal = (TextView) dialog.findViewById(R.id.action_local);
        TextView actionDrive = (TextView) dialog.findViewById(R.id.action_drive);
        actionLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRestoreChooser();
                dialog.dismiss();
            }
        });


        actionDrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no network, the no-internet dialog opens and this dialog stays open so the
                // user can retry or pick local.
                if(!AppUtils.isNetworkAvailable(getActivity())){
                    AppUtils.showNoInternetDialog(getActivity(),"");
                } else{
                    syncAction = "Download";
                    AppUtils.logDebug("UserSettings", "detect : " + syncAction);
                    startGoogleSignIn();
                    dialog.dismiss();
                }
            }
        });
        // Full width with a transparent window background, so only the layout's own background
        // shows.
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.colorTransparent);
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        dialog.show();
    }


    /**
     * Shown after a successful local backup; turning the switch on starts the Drive upload when
     * the network is available, and turning it off closes the prompt.
     */
    private void showBackupPrompt(int iconResource) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.row_dialog);
        final Switch backupSwitch = (Switch) dialog.findViewById(R.id.backup_switch);
        TextView textView = (TextView) dialog.findViewById(R.id.action_ok);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        backupSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open while the upload starts; the user closes it with OK or by
                // switching off.
                if (backupSwitch.isChecked()) {
                    if(!AppUtils.isNetworkAvailable(getActivity())){
                        AppUtils.showNoInternetDialog(getActivity(),"");
                    } else{
                    syncAction = "Upload";
                    AppUtils.logDebug("UserSettings", "detect : " + syncAction);
                    startGoogleSignIn();
                }
                } else {
                    dialog.dismiss();
                }
            }
        });
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.colorTransparent);
        window.setGravity(Gravity.CENTER);
        // Not cancelable, so back and outside taps do not close it; only OK or turning the switch
        // off do.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Builds a Drive service from the last signed-in account and uploads the zip that handleSignIn
     * created under mediaRootPath.
     */
    private void uploadBackupToDrive() {

        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
        DriveServiceHelper driveHelper = new DriveServiceHelper
                (DriveServiceHelper
                        .getGoogleDriveService(getActivity(), googleSignInAccount, "TailorMaster"));
        File zipFile = new File(mediaRootPath, "TailorMaster.zip");
        AppUtils.logDebug(logTag, "file : " + zipFile);


        driveHelper.uploadFile(zipFile, "application/zip", null)
                .addOnSuccessListener(new OnSuccessListener<DriveFileHolder>() {
                    @Override
                    public void onSuccess(DriveFileHolder fileMetadata) {
                        // This is the same path as zipFile above, with mediaRootPath plus the file
                        // name.
                        File file = new File(mediaRootPath + "/TailorMaster.zip");
                        if (file.exists()) {
                            if (file.delete()) {
                                Toast.makeText(getActivity(), "file Deleted", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "file Not Deleted", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // The upload toast is shown whether or not the local zip could be deleted.
                        Toast.makeText(getActivity(), "Uploaded", Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        AppUtils.logDebug(logTag, "Error uploading file: " + e);
                        Toast.makeText(getActivity(), "Upload Fail", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * checkDriveBackup only starts the asynchronous search here; the download and unzip happen
     * later in its callbacks, while this method goes on to make the TailorMaster and ClothImages
     * folders.
     */
    public void createBackupFolders() {
        checkDriveBackup();
        File dir1 = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            dir1 = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.tailor_master));
        } else {
            dir1 = new File("" + StorageDirs.ensureExternalSubDir(getActivity(), getString(R.string.tailor_master)));
        }
        try {
            // mkdir also returns false when the folder already exists, so "not created" is logged
            // for an existing folder too, and nothing else depends on the result.
            if (dir1.mkdir()) {
                System.out.println("Directory created");
                AppUtils.logDebug(logTag, "dir1 : Directory created");
            } else {
                System.out.println("Directory is not created");
                AppUtils.logDebug(logTag, "dir1 : Directory is not created");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logDebug(logTag, "Error : " + e);
        }

        File dir = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            dir = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.tailor_master) + File.separator + "ClothImages");
        } else {
            dir = new File("" + StorageDirs.ensureNestedExternalDir(getActivity(), getString(R.string.tailor_master), "ClothImages"));
        }

        try {
            if (dir.mkdir()) {
                System.out.println("Directory created");
                AppUtils.logDebug(logTag, "dir : Directory created");
            } else {
                System.out.println("Directory is not created");
                AppUtils.logDebug(logTag, "dir : Directory is not created");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logDebug(logTag, "Error : " + e);
        }
    }

    /**
     * Searches Drive by name and MIME type; when a match exists, it downloads the file beside the
     * app folder and unzips it into that folder, and an empty result shows a toast.
     */
    public void checkDriveBackup() {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
        DriveServiceHelper driveHelper = new DriveServiceHelper
                (DriveServiceHelper
                        .getGoogleDriveService(getActivity(), googleSignInAccount, "TailorMaster"));

        driveHelper.searchFile("TailorMaster.zip", "application/zip")
                .addOnSuccessListener(new OnSuccessListener<List<DriveFileHolder>>() {
                    @Override
                    public void onSuccess(List<DriveFileHolder> googleDriveFileHolderList) {

                        // The JSON round trip turns the result into a typed List<DriveFileHolder>
                        // using the TypeToken.
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<DriveFileHolder>>() {
                        }.getType();
                        List<DriveFileHolder> posts = (List<DriveFileHolder>) gson.fromJson(gson.toJson(googleDriveFileHolderList), type);
                        if (!posts.isEmpty()) {
                            AppUtils.logDebug(logTag, "onSuccess: " + gson.toJson(googleDriveFileHolderList));
                            final File appFolder = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q ? new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.tailor_master))
                                    : new File("" + StorageDirs.ensureExternalSubDir(getActivity(), getString(R.string.tailor_master)));
                            // The zip is placed in the app folder's parent: for an app folder at
                            // <root>/TailorMaster, the download target is <root>/TailorMaster.zip.
                            final File zipFile = new File(appFolder.getParent(), "TailorMaster.zip");
                            // When several files share the name, only the first entry in the
                            // search result is downloaded.
                            driveHelper.downloadFile(zipFile, posts.get(0).getId())
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void unused) {
                                            // Unzipping happens only after the download task
                                            // succeeds, so a failed download leaves the app folder
                                            // as it was and only logs.
                                            new ZipManager().unzip(zipFile.getPath(), appFolder.getPath());
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            AppUtils.logDebug(logTag, "onFailure: " + e.getMessage());
                                        }
                                    });
                        } else {
                            Toast.makeText(getActivity(), "No Zip Available in Drive", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        AppUtils.logDebug(logTag, "onFailure: " + e.getMessage());
                    }
                });
    }

    /**
     * Request code 0 is the one used by startGoogleSignIn; any other code is only logged and
     * passed to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppUtils.logDebug(logTag, "requestCode : " + requestCode);
        switch (requestCode) {
            case 0:
                // A cancelled or failed sign-in activity ends here with a toast, and the pending
                // syncAction is left as it was.
                if (resultCode != Activity.RESULT_OK) {
                    AppUtils.logDebug(logTag, "data : " + data);
                    Toast.makeText(getActivity(), "Eroor : Network Problem", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // The sign-in task is read synchronously through isSuccessful, and only on
                    // success is the pending action run through handleSignIn.
                    Task<GoogleSignInAccount> signInResult = GoogleSignIn.getSignedInAccountFromIntent(data);
                    if (signInResult.isSuccessful()) {
                        handleSignIn((GoogleSignInAccount) signInResult.getResult());
                        Toast.makeText(getActivity(), "Signin Success", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Signin Fail", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);


    }

    /**
     * Reuses the last signed-in account only when it holds both Drive scopes; for example, an
     * account with only SCOPE_FILE fails containsAll and goes through full sign-in.
     */
    protected void startGoogleSignIn() {
        Set<Scope> requiredScopes = new HashSet<>(2);
        requiredScopes.add(Drive.SCOPE_FILE);
        requiredScopes.add(Drive.SCOPE_APPFOLDER);
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
        if (signInAccount != null && signInAccount.getGrantedScopes().containsAll(requiredScopes)) {
            handleSignIn(signInAccount);
        } else {
            // The sign-in request asks for both Drive scopes plus email and id, matching the set
            // that the reuse check requires.
            GoogleSignInOptions signInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestScopes(Drive.SCOPE_FILE)
                            .requestScopes(Drive.SCOPE_APPFOLDER)
                            .requestEmail()
                            .requestId()
                            .build();

            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(getActivity(), signInOptions);
            // Started from the fragment, so the result is delivered to this fragment's
            // onActivityResult with request code 0.
            startActivityForResult(googleSignInClient.getSignInIntent(), 0);
            AppUtils.logDebug(logTag, "signInOptions : " + signInOptions);
            AppUtils.logDebug(logTag, "googleSignInClient : " + googleSignInClient);
        }
    }

}
