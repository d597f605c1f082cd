/*
 * Collects a new customer's name, phone, address, gender and optional photo, then opens that
 * customer's cloth list. onCreateView binds the views, clears MainActivity.openNewCustomer, starts
 * ads and preselects the gender from the stored GENDER value. It also wires validation, the photo
 * picker and the shared floating button. The button checks the phone length and required fields,
 * then either reuses the customer whose id is kept in the tempCustId preference or runs
 * saveNewCustomer. saveNewCustomer inserts the record, saves any photo under the new id and stores
 * that id. The photo arrives through onActivityResult, from a camera file or a picked Uri, and is
 * held in photoBitmap until the save.
 */
package app.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import android.widget.RadioButton;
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

import app.model.Customer;
import app.common.AppUtils;

import in.solvenor.tailormaster.R;
import in.solvenor.tailormaster.activities.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class NewCustomerFragment extends BaseFragment {

    private String logTag = "NEW_CUSTOMER_FRAGMENT";

    private EditText etName, etPhone, etAddress;
    private TextInputLayout tilName, tilPhone;
    private ImageView ivClothPhoto;
    /**
     * Raw GENDER value from the user settings, read once in onCreateView.
     */
    private String gender;
    private RadioGroup rgGender;
    private RadioButton rbMale, rbFemale;
    private FloatingActionButton fab;
    /**
     * Latest text of the phone field, kept by the TextWatcher and checked when the field is
     * clicked.
     */
    String phoneNumber = "";
    private AdView adView;
    /**
     * Localized gender text saved with the customer. It stays empty until a gender is preselected
     * or chosen, and the save button requires it.
     */
    private String genderLabel = "";

    /**
     * Inserts first with an empty photo, because the photo's file name needs the id returned by
     * insertCustomer.
     */
    private void saveNewCustomer(String name, String phone, String address) {
        Customer customer = new Customer();
        customer.setName(name);
        customer.setPhone(phone);
        customer.setAddress(address.length() > 0 ? address : "");
        customer.setGender(genderLabel);
        customer.setPhoto("");
        long id = getDatabase().insertCustomer(customer);

        // With a photo, store it under the new id and update the record with its file name
        if (photoBitmap != null) {
            // Example: id 12 and name Test give the file 12_Test.jpg, and the same name is written
            // to the updated record.
            saveBitmap(id + "_" + name + ".jpg", photoBitmap);
            Customer updatedCustomer = new Customer();
            updatedCustomer.setCustomerId((int) id);
            updatedCustomer.setName(name);
            updatedCustomer.setPhone(phone);
            updatedCustomer.setAddress(address);
            updatedCustomer.setGender(genderLabel);
            updatedCustomer.setPhoto(id + "_" + name + ".jpg");
            getDatabase().updateCustomer(updatedCustomer);
        }
        // The new id is kept, so a later press of the save button opens this customer's cloth list
        // instead of inserting the customer again.
        putStringPreference("tempCustId", String.valueOf(id));
        Bundle args = new Bundle();
        // ClothListFragment gets quick true, quickCloth false and the customer id under the key
        // id.
        args.putBoolean("quick", true);
        args.putBoolean("quickCloth", false);
        args.putInt("id", (int) id);
        replaceFragment(new ClothListFragment(), args);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        rootView = inflater.inflate(R.layout.fragment_new_customer, container, false);

        setToolbarTitle(getString(R.string.title_new_customer));

        bindViews();

        // This static flag on the activity class is cleared each time this screen is created.
        MainActivity.openNewCustomer = false;

        initAds();

        // Leaving the name field empty shows the enter_name error.
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    validateNotEmpty(tilName, etName, R.string.enter_name);
            }
        });

        etPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the whole current text, so phoneNumber matches the field after each edit.
                phoneNumber = "" + s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On click, any text under 10 characters shows the mobile error and 10 or more
                // clears it; e.g. 9 digits shows the error. The isEmpty branch covers an empty
                // field.
                if (phoneNumber.length() > 0) {

                    if (phoneNumber.length() < 10)
                        tilPhone.setError(getString(R.string.enter_proper_mobile));
                    else {
                        tilPhone.setErrorEnabled(false);
                        tilPhone.setError(null);
                    }
                } else if (TextUtils.isEmpty(phoneNumber)) {
                    tilPhone.setError(getString(R.string.enter_proper_mobile));
                }
            }
        });


        // Preselects the gender from the stored setting. The buttons are checked here before the
        // group listener is attached, so genderLabel is set directly; a null or any other value
        // leaves it empty.
        gender = AppUtils.getUserString(getContext(), "GENDER");
        if (gender != null) {
            if (gender.equals("MALE")) {
                genderLabel = getString(R.string.male);
                rbMale.setChecked(true);
            } else if (gender.equals("FEMALE")) {
                genderLabel = getString(R.string.female);
                rbFemale.setChecked(true);
            }
        }

        rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than rbFemale, including the -1 a cleared group reports,
                // maps to the male label.
                switch (checkedId) {
                    case R.id.rbFemale:
                        genderLabel = getString(R.string.female);
                        break;

                    default:
                        genderLabel = getString(R.string.male);
                        break;
                }
            }
        });

        ivClothPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dexter requests both storage permissions. Rationale prompts continue the request
                // at once, and the picker dialog opens once the report arrives.
                Dexter.withActivity(getActivity())
                        .withPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        ).withListener(new MultiplePermissionsListener() {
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

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                // The length rule runs first, on the field's current text; e.g. 9 characters stops
                // here with the mobile error.
                if (etPhone.getText().toString().length() < 10) {
                    tilPhone.setError(getString(R.string.enter_proper_mobile));
                } else
                    {
                    String name = etName.getText().toString();
                    String phone = etPhone.getText().toString();
                    String address = etAddress.getText().toString();

                    // Name, phone and a gender label are all required. A missing one shows field
                    // errors and, for gender, a snackbar.
                    if (name.length() > 0 && phone.length() > 0 && genderLabel.length() > 0) {
                        // The empty-string test short-circuits, so existsRecord and parseInt only
                        // see a stored id.
                        if (!getStringPreference("tempCustId").equals("") && getDatabase().existsRecord("Customer", "cid", getStringPreference("tempCustId"))) {
                            // A customer already saved from this screen is reused, and the cloth
                            // list opens for that stored id.
                            Bundle args = new Bundle();
                            args.putBoolean("quick", true);
                            args.putBoolean("quickCloth", false);
                            args.putInt("id", Integer.parseInt(getStringPreference("tempCustId")));
                            replaceFragment(new ClothListFragment(), args);
                        } else {
                            saveNewCustomer(name, phone, address);
                        }
                    } else {
                        validateNotEmpty(tilName, etName, R.string.enter_name);
                        validateNotEmpty(tilPhone, etPhone, R.string.enter_phone);
                        if (TextUtils.isEmpty(genderLabel)) {
                            showSnackbar(getString(R.string.select_gender));
                        }
                    }
                }
            }
        });

        return rootView;
    }

    private void initAds() {
        // Initialization only starts here, and its callback only logs. The ad request is built and
        // loaded right after without waiting for it.
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                AppUtils.logDebug("SettingsActivity", "AdmobAdmob Initialized.");
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner is hidden when there is no network, but the ad is still requested.
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        adView.loadAd(adRequest);
    }


    @Override
    public void onDestroy() {
        // Each lifecycle step is passed on to the AdView; the null check covers a view that was
        // never bound.
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    void bindViews() {
        tilName = (TextInputLayout) findViewById2(R.id.tilName);
        tilPhone = (TextInputLayout) findViewById2(R.id.tilPhone);
        etName = (EditText) findViewById2(R.id.etName);
        etPhone = (EditText) findViewById2(R.id.etPhone);
        etAddress = (EditText) findViewById2(R.id.etAddress);
        ivClothPhoto = (ImageView) findViewById2(R.id.ivClothPhoto);
        rgGender = (RadioGroup) findViewById2(R.id.rgGender);

        // fabCommon belongs to the activity and shows an arrow on this screen.
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fabCommon);
        fab.setImageResource(R.drawable.ic_arrow);
        adView = (AdView) findViewById2(R.id.adViewNewCustomer);
        rbMale = (RadioButton) findViewById2(R.id.rbMale);
        rbFemale = (RadioButton) findViewById2(R.id.rbFemale);
        // initAds sets this visibility again.
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);
        menu.findItem(R.id.action_grid).setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }

    /**
     * Code 1 decodes the file at imagePath, then removes that file; a cancelled camera keeps the
     * photo held so far. Code 2 reads the Uri returned in data and is ignored when data is null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (captureCancelled(requestCode, resultCode)) {
            return;
        }
        if (requestCode == 1) {
            // Decode the photo scaled down to the size of the image view
            int targetW = this.ivClothPhoto.getWidth();
            int targetH = this.ivClothPhoto.getHeight();
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // A bounds-only pass reads the photo's size without allocating pixels; the second
            // decode below uses that size to scale.
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, bmOptions);
            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;
            // Example: a 4000x3000 photo in a 400x300 view gives min(10, 10) = 10. The decoder
            // rounds inSampleSize down to a power of two, so it uses 8. A view not laid out yet has
            // no size, so the photo is then decoded at full size.
            int scaleFactor = targetW > 0 && targetH > 0 ? Math.min(photoW / targetW, photoH / targetH) : 1;
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inPurgeable = true;
            // photoBitmap is what saveNewCustomer writes to storage when the form is saved.
            this.photoBitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
            this.ivClothPhoto.setImageBitmap(this.photoBitmap);
            // Remove the capture file left in the public pictures folder
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The empty default makes the loop a no-op when the folder does not exist or cannot be
            // listed.
            String[] children = new String[0];
            if (dir.list() != null) {
                children = dir.list();
            }
            for (String s : children) {
                // Only the file this screen's capture was written to; other apps' files stay.
                if ((dir.getPath() + "/" + s).equals(imagePath)) {
                    deleteRecursively(new File(dir.getPath() + "/" + s));
                }
            }
        } else if (requestCode == 2 && data != null) {
            Uri selectedImage = data.getData();
            try {
                this.photoBitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), selectedImage);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // After an IOException the photo held so far, possibly null, is shown again.
            this.ivClothPhoto.setImageBitmap(this.photoBitmap);
        }
    }

}
