/*
 * Edits an existing customer: onCreateView loads the customer from the "id" argument, fills the
 * name, phone, address and gender controls and shows the stored photo, with photoBitmap carrying
 * the current picture. Tapping the photo requests storage permissions and opens the picker, and
 * onActivityResult only decodes the new image into photoBitmap and the view. Nothing is written
 * until the shared floating button passes the name and phone checks; saveCustomer then updates the
 * database, rewrites the photo file and pops the back stack. A banner ad is shown when the network
 * is available and follows the fragment's pause, resume and destroy.
 */
package app.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import app.common.AppUtils;
import app.model.Customer;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class EditCustomerFragment extends BaseFragment {

    private final String tag = "EditCustomerFragment";
    private EditText nameInput, phoneInput, addressInput;
    private TextInputLayout nameLayout, phoneLayout;
    private ImageView clothPhotoView;
    private RadioGroup genderGroup;
    private FloatingActionButton saveButton;
    /**
     * Holds the chosen gender as a localized string, set from the stored customer and from the
     * radio listener, then copied into the saved record.
     */
    private String gender;
    private AdView adView;
    /**
     * Mirrors the phone field's text for the tap validator; seeded in onCreateView and updated on
     * every change.
     */
    private String phoneText;

    private void initAds() {
        // Initialization completes asynchronously; the request below is built and loaded without
        // waiting for the callback.
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
                AppUtils.logDebug("SettingsActivity", "AdmobAdmob Initialized.");
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        // Without a network the banner is hidden, but the request is still loaded.
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        adView.loadAd(adRequest);
    }

    private void saveCustomer() {
        // A new Customer is filled from the form and keeps the loaded customer's id, so
        // updateCustomer receives that customer's edited values.
        Customer newData = new Customer();
        newData.setCustomerId(customer.getCustomerId());
        newData.setName(nameInput.getText().toString());
        newData.setGender(gender);
        newData.setPhone(phoneInput.getText().toString());
        String addressTxt = addressInput.getText().toString();
        // An empty address field is stored as an empty string.
        newData.setAddress(addressTxt.length() > 0 ? addressTxt : "");
        newData.setPhoto("");
        // The toast uses the name loaded at start, not the edited one.
        showToast(customer.getName() + " " + getString(in.solvenor.tailormaster.R.string.updated));
        AppUtils.logDebug(tag, "ID : " + customer.getCustomerId());
        AppUtils.logDebug(tag, "Name : " + customer.getName());
        AppUtils.logDebug(tag, "BITMAP : " + photoBitmap);
        // With a bitmap held, the photo name becomes the id and the loaded name, for example
        // customer 12 named Sam gives "12_Sam.jpg"; both branches assign the same name. Without a
        // bitmap the existing photo name, possibly empty, is kept.
        if (photoBitmap != null) {
            if (customer.getPhoto().equals("")) {
                customer.setPhoto(customer.getCustomerId() + "_" + customer.getName() + ".jpg");
                AppUtils.logDebug(tag, "getCustomerPhoto----->" + customer.getPhoto());
            } else {
                customer.setPhoto(customer.getCustomerId() + "_" + customer.getName() + ".jpg");
                AppUtils.logDebug(tag, "getCustomerPhoto->" + customer.getPhoto());
            }
        }
        AppUtils.logDebug(tag, "getCustomerPhoto : " + customer.getPhoto());
        // Replaces the empty placeholder set above with the chosen name.
        newData.setPhoto(customer.getPhoto());
        getDatabase().updateCustomer(newData);
        // deleteClothImage runs on the photo name on every save, even with no bitmap held, and the
        // bitmap is written afterward. Since onCreateView loads any existing photo into
        // photoBitmap, saving without a new pick still rewrites that file.
        deleteClothImage(customer.getPhoto());
        if (photoBitmap != null) {
            saveBitmap(customer.getPhoto(), photoBitmap);
        }
        showSnackbar(getString(in.solvenor.tailormaster.R.string.cus_saved));
        // Leaves the screen after saving, returning to the previous fragment.
        getParentFragmentManager().popBackStack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The add-customer layout is reused for editing.
        rootView = inflater.inflate(in.solvenor.tailormaster.R.layout.fragment_add_customer, container, false);
        // Views must be bound before initAds, which uses adView.
        bindViews();
        initAds();
        Bundle extras = getArguments();
        // Every field below is filled from the customer found by the integer "id" argument.
        customer = getCustomerById(extras.getInt("id"));
        setToolbarTitle(getString(in.solvenor.tailormaster.R.string.edit) + " " + customer.getName());
        nameInput.setText(customer.getName());
        phoneInput.setText(customer.getPhone());
        // Seeds phoneText so a tap on the field before any typing checks the loaded number.
        phoneText = phoneInput.getText().toString();
        addressInput.setText(customer.getAddress());
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The name is checked only when the field loses focus.
                if (!hasFocus) {
                    validateNotEmpty(nameLayout, nameInput, in.solvenor.tailormaster.R.string.enter_name);
                }
            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Keeps phoneText current on every keystroke; the other two callbacks do nothing.
                phoneText = "" + charSequence;
            }
        });
        phoneInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs on tap, not on typing: 10 or more characters clear the error, while fewer
                // than 10, including an empty field, show the mobile error.
                if (phoneText.length() > 0) {
                    if (phoneText.length() >= 10) {
                        phoneLayout.setErrorEnabled(false);
                        phoneLayout.setError(null);
                    } else {
                        phoneLayout.setError(getString(in.solvenor.tailormaster.R.string.enter_proper_mobile));
                    }
                } else if (!TextUtils.isEmpty(phoneText)) {
                    return;
                } else {
                    phoneLayout.setError(getString(in.solvenor.tailormaster.R.string.enter_proper_mobile));
                }
            }
        });
        // A stored gender equal to the male string selects male, any other non-empty value selects
        // female, and none clears both buttons. The listener is attached only afterwards, so this
        // setup does not pass through it.
        if (customer.getGender() != null && customer.getGender().length() > 0) {
            gender = customer.getGender();
            if (gender.equals(getString(in.solvenor.tailormaster.R.string.male))) {
                genderGroup.check(in.solvenor.tailormaster.R.id.rbMale);
            } else {
                genderGroup.check(in.solvenor.tailormaster.R.id.rbFemale);
            }
        } else {
            genderGroup.clearCheck();
        }
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Any id other than the female button, including -1 from a cleared group, yields
                // male.
                if (checkedId == in.solvenor.tailormaster.R.id.rbFemale) {
                    gender = getString(in.solvenor.tailormaster.R.string.female);
                } else {
                    gender = getString(in.solvenor.tailormaster.R.string.male);
                }
            }
        });
        File file = null;
        // Customer photos are looked up in the ClothImages folder too: a fixed shared-storage path
        // up to Android 10, mediaClothImagesPath on later versions.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            file = new File("/storage/emulated/0/TailorMaster/ClothImages" + File.separator + customer.getPhoto());
        } else {
            file = new File(mediaClothImagesPath()
                    + File.separator + customer.getPhoto());
        }
        if (file.exists()) {
            AppUtils.logDebug(tag, "FILE : " + file.getPath());
            clothPhotoView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            BitmapDrawable drawableBitmap = (BitmapDrawable) clothPhotoView.getDrawable();
            // Reading the bitmap back from the view keeps the current photo in photoBitmap, so a
            // save without a new pick still has it.
            photoBitmap = drawableBitmap.getBitmap();
        }
        clothPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both storage permissions are requested on every Android version, and the picker
                // opens when the check ends whatever the report holds.
                Dexter.withActivity(getActivity())
                        .withPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                                "android.permission.READ_EXTERNAL_STORAGE")
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                token.continuePermissionRequest();
                            }

                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                showImagePickerDialog();
                            }
                        }).check();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                String nameTxt = nameInput.getText().toString();
                String phoneTxt = phoneInput.getText().toString();
                // Both checks run so both errors can show at once; saving needs at least 10 phone
                // characters and a non-empty name. For example, an empty name with a 10-digit
                // phone marks the name and does not save.
                if (nameTxt.length() <= 0) {
                    nameLayout.setError(getString(in.solvenor.tailormaster.R.string.enter_name));
                }
                if (phoneTxt.length() < 10) {
                    phoneLayout.setError(getString(in.solvenor.tailormaster.R.string.enter_proper_mobile));
                } else if (nameTxt.length() > 0) {
                    saveCustomer();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before its views were bound; the ad is
        // released before the fragment goes.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    void bindViews() {
        nameLayout = (TextInputLayout) findViewById2(in.solvenor.tailormaster.R.id.tilName);
        phoneLayout = (TextInputLayout) findViewById2(in.solvenor.tailormaster.R.id.tilPhone);
        nameInput = (EditText) findViewById2(in.solvenor.tailormaster.R.id.etName);
        phoneInput = (EditText) findViewById2(in.solvenor.tailormaster.R.id.etPhone);
        addressInput = (EditText) findViewById2(in.solvenor.tailormaster.R.id.etAddress);
        clothPhotoView = (ImageView) findViewById2(in.solvenor.tailormaster.R.id.ivClothPhoto);
        genderGroup = (RadioGroup) findViewById2(in.solvenor.tailormaster.R.id.rgGender);
        // The save button is the activity's shared floating button, not part of this layout, so
        // its icon is switched to the done icon here.
        saveButton = (FloatingActionButton) getActivity().findViewById(in.solvenor.tailormaster.R.id.fabCommon);
        saveButton.setImageResource(in.solvenor.tailormaster.R.drawable.ic_done);
        adView = (AdView) findViewById2(in.solvenor.tailormaster.R.id.adViewNewCustomer);
        // Visibility is set here and again in initAds from the same network check.
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // Ad pause and resume follow the fragment's own lifecycle.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Search, settings and grid actions are hidden each time the menu is prepared.
        menu.findItem(in.solvenor.tailormaster.R.id.action_search).setVisible(false);
        menu.findItem(in.solvenor.tailormaster.R.id.action_settings).setVisible(false);
        menu.findItem(in.solvenor.tailormaster.R.id.action_grid).setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 first reads only the image bounds, then decodes with subsampling. For example, a
        // 4000x3000 image in a 1000x500 view gives min(4, 6) = 4, which decodes to about 1000x750.
        // A view not laid out yet has no size, so the photo is then decoded at full size. A
        // cancelled camera keeps the photo held so far.
        if (captureCancelled(requestCode, resultCode)) {
            return;
        }
        if (requestCode == 1) {
            int viewWidth = clothPhotoView.getWidth();
            int viewHeight = clothPhotoView.getHeight();
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, bmOptions);
            int bitmapWidth = bmOptions.outWidth;
            int bitmapHeight = bmOptions.outHeight;
            int scaleFactor = viewWidth > 0 && viewHeight > 0 ? Math.min(bitmapWidth / viewWidth, bitmapHeight / viewHeight) : 1;
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inPurgeable = true;
            // The decoded image only replaces photoBitmap and the view; it reaches storage only
            // when saveCustomer runs.
            photoBitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
            clothPhotoView.setImageBitmap(photoBitmap);
            // Deletes the file the capture was written to from the public Pictures folder; other
            // entries stay. A folder that cannot be listed leaves the list empty.
            File tempFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String[] tempFolderList = new String[0];
            if (tempFolder.list() != null) {
                tempFolderList = tempFolder.list();
            }
            int tempFolderListLen = tempFolderList.length;
            // Only the entry whose full path equals imagePath is deleted.
            for (int tfl = 0; tfl < tempFolderListLen; ++tfl) {
                String aTempFolderList = tempFolderList[tfl];
                if ((tempFolder.getPath() + "/" + aTempFolderList).equals(imagePath)) {
                    File imgFile = new File(tempFolder.getPath() + "/" + aTempFolderList);
                    deleteRecursively(imgFile);
                }
            }
        } else if (requestCode == 2 && data != null) {
            try {
                photoBitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), data.getData());
            } catch (IOException e) {
                // If the URI cannot be read, photoBitmap keeps its previous value, which is then
                // shown again.
                e.printStackTrace();
            }
            clothPhotoView.setImageBitmap(photoBitmap);
        }
    }
}
