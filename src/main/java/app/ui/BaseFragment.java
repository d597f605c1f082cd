/*
 * Supplies shared helpers for the app's fragments: subclasses set rootView and the customer, cloth
 * and measurement fields, then use these methods for views, preferences, database lookups,
 * navigation and photos. Photo handling spans several methods: showImagePickerDialog starts the
 * camera (request 1) into a file from createImageFile, whose path is kept in imagePath, or the
 * gallery (request 2). captureCancelled removes that file after an aborted capture, saveBitmap
 * writes a picture as JPEG into the cloth images folder, and deleteClothImage removes one. Storage
 * folders are picked by SDK level: a fixed folder under emulated storage up to Android 10, and a
 * StorageDirs media root above it.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.callback.CenterVerticalCallback;
import app.common.AppUtils;
import app.common.StorageDirs;
import app.database.DatabaseHelper;
import app.model.ClothDetail;
import app.model.ClothRecord;
import app.model.Customer;
import app.ui.prompt.PromptBuilder;
import in.solvenor.tailormaster.R;

/**
 * Abstract base class for fragments.
 * Provides the data members and methods that are generic and common to all
 * of the derived Fragment-based classes.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Fixed storage root, used by saveBitmap and deleteClothImage only on SDK Q and below; newer
     * SDKs use mediaRootPath() instead.
     */
    final String rootPath = "/storage/emulated/0/TailorMaster";
    final String backupPath = rootPath + "/Backup";
    final String clothImagesPath = rootPath + "/ClothImages";
    /**
     * Resolved from the current context on every call, so the fragment must be attached; the
     * Backup and ClothImages paths below build on it.
     */
    String mediaRootPath() { return StorageDirs.getExternalMediaRoot(getContext()) + "/TailorMaster"; }
    String mediaBackupPath() { return mediaRootPath() + "/Backup"; }
    String mediaClothImagesPath() { return mediaRootPath() + "/ClothImages"; }
    private final String logTag = "BaseFragment";
    Bitmap photoBitmap;
    /**
     * Absolute path of the latest camera target file, set by createImageFile and read by
     * captureCancelled to delete that file when the capture is aborted.
     */
    String imagePath;

    // data members shared with subclasses
    View rootView;
    /**
     * Filled by subclasses before use; BmiFragment loads all three from its arguments in
     * onCreateView.
     */
    ClothRecord clothInfo;
    ClothDetail clothDetail;
    Customer customer;

    /**
     * Casts the host activity to AppCompatActivity, so the fragment must be attached to one.
     */
    private androidx.appcompat.app.ActionBar getSupportActionBar() {
        return ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
    }

    void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Starts 100 pixels below its final place and slides up into it over 400 ms.
     */
    public Animation createSlideUpAnimation() {
        Animation anim = new TranslateAnimation
                (0, 0, 100, 0); // check animations location
        anim.setDuration(400);
        return anim;
    }

    void hideKeyboard() {
        InputMethodManager inputManager =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The window token comes from the focused view, so the keyboard is hidden only when some
        // view in the activity has focus.
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Creates an empty .jpg in the public Pictures folder named JPEG_, the current time as
     * yyyyMMdd_HHmmss, an underscore and a random suffix added by createTempFile; the path is also
     * stored in imagePath.
     */
    private File createImageFile() throws IOException {
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_";
        File imageFile = File.createTempFile(imageFileName, ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        imagePath = imageFile.getAbsolutePath();
        return imageFile;
    }

    /**
     * True when the camera (request 1) came back without a picture. The empty file made for it is
     * removed, and the screen keeps the photo it had.
     */
    boolean captureCancelled(int requestCode, int resultCode) {
        // Other request codes, or a successful result, leave the file in place and return false so
        // the caller handles the result.
        if (requestCode != 1 || resultCode == Activity.RESULT_OK) {
            return false;
        }
        // imagePath is null when no camera file was ever created.
        if (imagePath != null) {
            new File(imagePath).delete();
        }
        return true;
    }

    void showImagePickerDialog() {
        hideKeyboard();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.select_photo_for_cloth);
        // Items come from R.array.image; item 0 opens the camera and item 1 the gallery, and
        // results come back through onActivityResult with request code 1 or 2.
        builder.setItems(R.array.image, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case 0:
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Ensure that there's a camera activity to handle the intent
                        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
                            // Create the File where the photo should go
                            File photoFile = null;
                            try {
                                photoFile = createImageFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Continue only if the File was successfully created
                            if (photoFile != null) {
                                // The authority is the package name plus ".provider", which must
                                // match the FileProvider declared in the manifest.
                                Uri photoURI = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", photoFile);
                                // Each activity that can handle the capture intent gets read and
                                // write access to the URI, so whichever camera app the user picks
                                // can write the photo.
                                List<ResolveInfo> resInfoList = getContext().getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                                for (ResolveInfo resolveInfo : resInfoList) {
                                    String packageName = resolveInfo.activityInfo.packageName;
                                    getContext().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                // With EXTRA_OUTPUT the camera writes the full image into
                                // photoFile rather than returning a thumbnail.
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                startActivityForResult(takePictureIntent, 1);
                            }
                        }
                        break;
                    case 1:
                        Intent selectPictureIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(selectPictureIntent, 2);
                        break;
                    default:
                        dialogInterface.dismiss();
                }
                dialogInterface.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    public void deleteClothImage(String imageName) {
        File image;

        // Up to and including Android 10 the fixed TailorMaster folder is used, above it the media
        // root; saveBitmap picks the same folder by the same test, so saved names can be deleted
        // here.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            // image path custom TailorMaster directory for SDK <= 10
            image = new File(clothImagesPath + File.separator + imageName);
        } else {
            // image path for SDK >= 11
            image = new File(mediaClothImagesPath() + File.separator + imageName);
        }

        // A missing file is skipped; only a successful delete is logged.
        boolean deleted = false;
        if (image.exists()) {
            deleted = image.delete();
        }
        if (deleted) {
            AppUtils.logDebug(logTag, "Existing file deleted successfully");
        }
    }

    public void callPhone(String phoneNumber) {
        final Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        // The call is placed only after Dexter reports CALL_PHONE granted; a denial shows a toast,
        // and the rationale case simply continues the request.
        Dexter.withActivity(getActivity())
                .withPermission(Manifest.permission.CALL_PHONE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        getContext().startActivity(intent);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        Toast.makeText(getContext(), // Context
                                "Permission not granted...", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    void showSnackbarAt(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Shows a date picker dialog that writes the chosen date into the given EditText.
     */
    void showDatePicker(final EditText dateField) {
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.set, so they pass through
                // unchanged; day 5 with month index 2 is written as 05/03 followed by the
                // four-digit year.
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(year, monthOfYear, dayOfMonth);
                String myFormat = "dd/MM/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                dateField.setText(sdf.format(myCalendar.getTime()));
            }
        };

        // The dialog opens on today's date.
        new DatePickerDialog(getContext(), date, Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
    }

    void deleteRecursively(File f) {
        // Children are removed first so the directory is empty when its own delete runs.
        if (f.isDirectory()) {
            for (String child : f.list()) {
                deleteRecursively(new File(f, child));
            }
        }

        // Integer division makes this true for any file under 1024 bytes, which is deleted and
        // logged as 0 KB.
        if (f.length() / 1024 == 0) {
            if (f.delete()) {
                AppUtils.logDebug(logTag, "0 KB File deleted");
            }
        }
        if (f.delete()) {
            AppUtils.logDebug(logTag, "File Deleted");
            deleteRecursively(f);
        }
    }

    public Animation createSlideDownAnimation() {
        Animation anim = new TranslateAnimation
                (0, 0, -100, 0); // check animations location
        anim.setDuration(400);
        return anim;
    }

    /**
     * Searches only inside rootView, so subclasses must set rootView in onCreateView before
     * calling it.
     */
    View findViewById2(int viewId) {//... method to avoid confusion
        return rootView.findViewById(viewId);
    }

    /**
     * Returns the ClothRecord for passed clothId.
     */
    ClothRecord getClothById(int clothId) {
        // All three lookups go through the DatabaseHelper singleton obtained for this context.
        return DatabaseHelper.getInstance(getContext()).getCloth(clothId);
    }

    /**
     * Returns the Customer for passed customerId
     */
    Customer getCustomerById(int customerId) {
        return DatabaseHelper.getInstance(getContext()).getCustomer(customerId);
    }

    /**
     * Returns ClothDetail for passed clothId
     */
    ClothDetail getClothDetailById(int clothId) {
        return DatabaseHelper.getInstance(getContext()).getMeasureByClothId(clothId);
    }

    boolean getBooleanPreference(String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A key that was never stored reads as true.
        return preferences.getBoolean(key, true);
    }

    String getStringPreference(String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A key that was never stored reads as an empty string.
        return preferences.getString(key, "");
    }

    boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // True when the system reports any active network; a null NetworkInfo means none.
        return (networkInfo != null);
    }

    public void replaceFragment(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        // Replaces whatever is in R.id.content_main and records the transaction on the back stack
        // under the fragment's simple class name, so Back brings the previous fragment back with
        // the reverse slide animations.
        getParentFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .replace(R.id.content_main, fragment, fragment.getClass()
                        .getSimpleName())
                .addToBackStack(fragment.getClass()
                        .getSimpleName())
                .commit();
    }

    void putStringPreference(String key, String value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background;
        // the two methods below do the same.
        editor.apply();
    }

    void putBooleanPreference(String key, boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(key, value);
        editor.apply();
    }

    void removePreference(String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.apply();
    }

    void saveBitmap(String bitMapName, Bitmap bitmap) {
        File clothImagesDir;

        // On SDK Q and below mkdir creates one level at a time, so the root folder is made before
        // ClothImages inside it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            // image path for SDK <= 29
            File rootDir = new File(rootPath);
            if (!rootDir.exists()) {
                if (rootDir.mkdir()) {
                    AppUtils.logDebug(logTag, "Root Directory Created");
                }
            }
            clothImagesDir = new File(clothImagesPath);
            if (!clothImagesDir.exists()) {
                if (clothImagesDir.mkdir()) {
                    AppUtils.logDebug(logTag, "Cloth Images Directory Created");
                }
            }
        } else {
            // images path for SDK >= 30
            File rootDir = new File(mediaRootPath());
            // Above Q, folder creation is left to StorageDirs under the media root.
            if (!rootDir.exists()){
                StorageDirs.ensureExternalSubDir(getContext(), "TailorMaster");
            }
            clothImagesDir = new File(mediaClothImagesPath());
            if (!clothImagesDir.exists()){
                StorageDirs.ensureNestedExternalDir(getContext(), "TailorMaster", "ClothImages");
            }
        }

        // FileOutputStream truncates, so a file of the same name is overwritten.
        File imageFile = new File(clothImagesDir + File.separator + bitMapName);

        try (FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
            // Quality 100 is the highest JPEG setting; the broadcast below asks the media scanner
            // to index the written file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            getContext()
                    .sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
        } catch (IOException e) {
            // A write failure is only printed; the caller gets no result either way.
            e.printStackTrace();
        }
    }

    /**
     * Sets the title of the toolbar.
     */
    void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
        // Lets this fragment take part in the options menu, which BmiFragment relies on to hide
        // items in onPrepareOptionsMenu.
        setHasOptionsMenu(true); // shows toolbar overflow menu(dropdown) in fragments
    }

    /**
     * Validates user input fields
     */
    void validateNotEmpty(TextInputLayout layout, EditText field, int fieldName) {
        String fieldValue = field.getText()
                .toString();
        String errorMessage = null;
        boolean valid = true;
        // Any non-empty text is valid and clears the error; empty text enables the error with the
        // string resource fieldName as its message.
        if (fieldValue.length() > 0) valid = true;
        else if (!TextUtils.isEmpty(fieldValue)) return;
        else valid = false;
        if (!valid) {
            layout.setErrorEnabled(true);
            errorMessage = getString(fieldName);
        } else {
            layout.setErrorEnabled(false);
        }
        layout.setError(errorMessage);
    }

    /**
     * Shows Snackbar with $message
     */
    public void showSnackbar(String message) {
        // Anchored on rootView, so it must be set before this is called.
        Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
    }

    public DatabaseHelper getDatabase() {
        return DatabaseHelper.getInstance(getContext());
    }

    /**
     * Creates a prompt for the given view.
     */
    PromptBuilder createPromptView(View view, int title, int text, PromptBuilder.PromptListener listener) {
        // The prompt points at view, is centred vertically by CenterVerticalCallback, uses the
        // primary color and dismisses itself; the listener receives its events.
        return new PromptBuilder.PromptBuilderImpl(getActivity())
                .setTarget(view)
                .setTitle(title)
                .setText(text)
                .setCallback(new CenterVerticalCallback())
                .setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null))
                .setPromptListener(listener)
                .setAutoDismiss(true)
                .create();
    }
}
