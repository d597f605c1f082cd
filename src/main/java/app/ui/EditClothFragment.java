/*
 * Edits one cloth record, looked up by the "id" argument, and fills the text fields, status
 * spinner and photo from it. Opening the screen rewrites an "Ongoing" status as "Tailoring" and
 * stores it at once. Save copies the field text into clothInfo; when all five fields are non-empty
 * it writes a new ClothRecord, replaces the image file, and pops back, and otherwise marks the
 * empty fields. Tapping the photo checks storage permissions and shows a picker; onActivityResult
 * turns the result into photoBitmap, which save writes out. Leaving a field validates it, and
 * focusing a date field opens a date picker.
 */
package app.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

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
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import in.solvenor.tailormaster.R;
import app.model.ClothRecord;
import app.database.DatabaseHelper;
import app.common.AppUtils;
import app.common.StorageDirs;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Fragment to edit a cloth
 */

public class EditClothFragment extends BaseFragment implements View.OnFocusChangeListener {
    private TextInputLayout billLayout;
    private TextInputLayout nameLayout;
    private TextInputLayout priceLayout;
    private TextInputLayout orderDateLayout;
    private TextInputLayout deliveryDateLayout;
    private EditText etBill;
    private EditText etPrice;
    private EditText etName;
    private EditText etOrderDate;
    private EditText etDeliveryDate;
    private Spinner statusSpinner;
    private FloatingActionButton fabSave;
    private ImageView ivClothPhoto;
    private AdView adView;
    private String TAG = "EditClothFragment";



    /**
     * Same banner setup as the customer list, but requireContext throws if the fragment is not
     * attached.
     */
    private void setupAds() {

        MobileAds.initialize(requireContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                AppUtils.logDebug("SettingsActivity", "AdmobAdmob Initialized.");
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        adView.loadAd(adRequest);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_cloth, container, false);
        setToolbarTitle(getString(R.string.edit) + " " + getString(R.string.cloths));

        bindViews();
        setupAds();

        Bundle args = getArguments();
        // The fragment must be created with arguments holding an int "id"; without arguments
        // getArguments() returns null and this call fails.
        clothInfo = getClothById(args.getInt("id"));

        if (clothInfo.getWorkStatus().equals("Ongoing"))
            clothInfo.setWorkStatus("Tailoring");

        // The rewritten status is stored right away, so it is kept even when the user leaves
        // without saving.
        DatabaseHelper db = DatabaseHelper.getInstance(requireContext());
        db.updateCloth(clothInfo);

        ArrayAdapter<CharSequence> statusAdapter = ArrayAdapter.createFromResource(requireContext(),
                R.array.status, android.R.layout.simple_spinner_item);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(statusAdapter);
        // Choosing the first spinner entry stores the second entry's text instead, so the first
        // entry is never saved as a status.
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                String item = adapterView.getItemAtPosition(pos).toString();
                if (item.equals(adapterView.getItemAtPosition(0))) {
                    clothInfo.setWorkStatus(adapterView.getItemAtPosition(1).toString());
                } else
                    clothInfo.setWorkStatus(item);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The spinner starts on the entry whose text equals the stored status. The selection can
        // fire the listener above, which sets the same status again.
        int statusSpinnerPosition = statusAdapter.getPosition(clothInfo.getWorkStatus());
        statusSpinner.setSelection(statusSpinnerPosition);

        etBill.setText(clothInfo.getBill());
        etPrice.setText(clothInfo.getPrice());
        etName.setText(clothInfo.getClothName());
        etOrderDate.setText(clothInfo.getOrderDate());
        etDeliveryDate.setText(clothInfo.getDeliveryDate());
        // Android 10 and older use a fixed folder on shared storage; newer versions put the same
        // subfolder under StorageDirs.getExternalMediaRoot. The file name is the record's photo
        // name.
        File imgFile;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q)
            imgFile = new File("/storage/emulated/0/TailorMaster/ClothImages" + File.separator + clothInfo.getPhoto());
        else
            imgFile = new File(StorageDirs.getExternalMediaRoot(requireContext()) + "/TailorMaster/ClothImages" + File.separator + clothInfo.getPhoto());
        if (imgFile.exists()) {

            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getPath());
            ivClothPhoto.setImageBitmap(myBitmap);
            // Keeping the loaded photo in photoBitmap matters because save deletes the image file
            // and rewrites it from photoBitmap; without it, saving would remove an existing photo.
            photoBitmap = ((BitmapDrawable) ivClothPhoto.getDrawable()).getBitmap();
        }
        ivClothPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is shown after the check whatever the user chose for the permissions.
                Dexter
                        .withActivity(requireActivity())
                        .withPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionRationaleShouldBeShown(List<com.karumi.dexter.listener.PermissionRequest> permissions, PermissionToken token) {
                                token.continuePermissionRequest();
                            }

                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                showImagePickerDialog();
                            }

                        }).check();

            }
        });

        fabSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String bill = etBill.getText().toString();
                String price = etPrice.getText().toString();
                String name = etName.getText().toString();
                String orderDate = etOrderDate.getText().toString();
                String deliveryDate = etDeliveryDate.getText().toString();

                // clothInfo takes the typed values before validation, so they stay on it even when
                // the save is refused.
                clothInfo.setBill(bill);
                clothInfo.setPrice(price);
                clothInfo.setClothName(name);
                clothInfo.setOrderDate(orderDate);
                clothInfo.setDeliveryDate(deliveryDate);

                // All five fields must be non-empty; text made only of spaces counts as filled.
                if (name.length() > 0 && bill.length() > 0 && price.length() > 0 && orderDate.length() > 0 && deliveryDate.length() > 0) {
                    ClothRecord clothData = new ClothRecord();
                    clothData.setClothId(clothInfo.getClothId());
                    clothData.setBill(clothInfo.getBill());
                    clothData.setPrice(clothInfo.getPrice());
                    clothData.setClothName(clothInfo.getClothName());
                    clothData.setWorkStatus(clothInfo.getWorkStatus());
                    clothData.setOrderDate(clothInfo.getOrderDate());
                    clothData.setDeliveryDate(clothInfo.getDeliveryDate());

                    if (photoBitmap != null) {
                        // A name is built only when the record has none, from customer id, cloth
                        // id and bill. For example, customer 3, cloth 12 and bill "B7" give
                        // "3_12_B7.jpg". An existing name is kept even if the bill changed.
                        if (clothInfo.getPhoto().equals("")) {
                            clothInfo.setPhoto(clothInfo.getCustomerId() + "_" + clothInfo.getClothId() + "_" + clothInfo.getBill() + ".jpg");
                        }
                    }
                    clothData.setPhoto(clothInfo.getPhoto());
                    getDatabase().updateCloth(clothData);
                    // The old file is removed first, then photoBitmap, if set, is written under
                    // the same name.
                    deleteClothImage(clothInfo.getPhoto());
                    if (photoBitmap != null) {
                        saveBitmap(clothInfo.getPhoto(), photoBitmap);
                    }
                    showSnackbar(getString(R.string.cloth_saved));
                    // After saving, the back stack returns to the previous screen.
                    getParentFragmentManager().popBackStack();

                } else {
                    // Each field is checked separately, so every empty field shows its error at
                    // once, not only the first.
                    validateNotEmpty(billLayout, etBill, R.string.enter_bill_number);
                    validateNotEmpty(nameLayout, etName, R.string.enter_cloth_name);
                    validateNotEmpty(priceLayout, etPrice, R.string.enter_price);
                    validateNotEmpty(orderDateLayout, etOrderDate, R.string.enter_order_date);
                    validateNotEmpty(deliveryDateLayout, etDeliveryDate, R.string.enter_delivery_date);

                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {

        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    void bindViews() {

        billLayout = (TextInputLayout) findViewById2(R.id.tilBillNumber);
        nameLayout = (TextInputLayout) findViewById2(R.id.tilClothName);
        priceLayout = (TextInputLayout) findViewById2(R.id.tilClothPrice);
        orderDateLayout = (TextInputLayout) findViewById2(R.id.tilOrderDate);
        deliveryDateLayout = (TextInputLayout) findViewById2(R.id.tilDeliveryDate);

        etBill = (EditText) findViewById2(R.id.etClothBill);
        etPrice = (EditText) findViewById2(R.id.etClothPrice);
        etName = (EditText) findViewById2(R.id.etClothName);
        etOrderDate = (EditText) findViewById2(R.id.etOrderDate);
        etDeliveryDate = (EditText) findViewById2(R.id.etDeliveryDate);
        // This fragment listens for focus on all five fields and tells them apart by view id in
        // onFocusChange.
        etBill.setOnFocusChangeListener(this);
        etPrice.setOnFocusChangeListener(this);
        etName.setOnFocusChangeListener(this);
        etOrderDate.setOnFocusChangeListener(this);
        etDeliveryDate.setOnFocusChangeListener(this);

        statusSpinner = (Spinner) findViewById2(R.id.spStatus);

        // The save button is the activity's shared button, which CustomerListFragment also uses,
        // so the icon is set to a check mark here.
        fabSave = requireActivity().findViewById(R.id.fabCommon);
        fabSave.setImageResource(R.drawable.ic_done);

        ivClothPhoto = (ImageView) findViewById2(R.id.ivClothPhoto);

        adView = (AdView) findViewById2(R.id.adViewNewCloth);
        // Visibility is set again in setupAds, using the same isNetworkAvailable check.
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
        // Search, settings and grid actions are all hidden while a cloth is edited.
        MenuItem itemSearch = menu.findItem(R.id.action_search);
        itemSearch.setVisible(false);

        MenuItem itemSettings = menu.findItem(R.id.action_settings);
        itemSettings.setVisible(false);

        MenuItem itemGrid = menu.findItem(R.id.action_grid);
        itemGrid.setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        TextInputLayout layoutToValidate;
        EditText fieldToValidate;
        int emptyMsg;
        // Text fields are validated when they lose focus. The two date fields open a date picker
        // when they gain focus and are validated when they lose it. etContainerId is declared in
        // the order-date case and reused in the delivery-date case, as Java switch cases share one
        // scope.
        switch (view.getId()) {
            case R.id.etClothBill:
                layoutToValidate = billLayout;
                fieldToValidate = etBill;
                emptyMsg = R.string.enter_bill_number;
                if (!hasFocus) {
                    validateNotEmpty(layoutToValidate, fieldToValidate, emptyMsg);
                }
                break;

            case R.id.etClothName:
                layoutToValidate = nameLayout;
                fieldToValidate = etName;
                emptyMsg = R.string.enter_cloth_name;
                if (!hasFocus) {
                    validateNotEmpty(layoutToValidate, fieldToValidate, emptyMsg);
                }
                break;

            case R.id.etClothPrice:
                layoutToValidate = priceLayout;
                fieldToValidate = etPrice;
                emptyMsg = R.string.enter_price;
                if (!hasFocus) {
                    validateNotEmpty(layoutToValidate, fieldToValidate, emptyMsg);
                }
                break;

            case R.id.etOrderDate:
                layoutToValidate = orderDateLayout;
                fieldToValidate = etOrderDate;
                emptyMsg = R.string.enter_order_date;
                int etContainerId = R.id.etOrderDate;
                if (hasFocus) {
                    showDatePicker((EditText) findViewById2(etContainerId));
                } else {
                    validateNotEmpty(layoutToValidate, fieldToValidate, emptyMsg);
                }
                break;

            case R.id.etDeliveryDate:
                layoutToValidate = deliveryDateLayout;
                fieldToValidate = etDeliveryDate;
                emptyMsg = R.string.enter_delivery_date;
                etContainerId = R.id.etDeliveryDate;
                if (hasFocus) {
                    showDatePicker((EditText) findViewById2(etContainerId));
                } else {
                    validateNotEmpty(layoutToValidate, fieldToValidate, emptyMsg);
                }
                break;
        }
    }

    /**
     * Function to delete the images saved from camera if any and to show selected cloth item image
     *
     * @param requestCode Code for image picker
     * @param resultCode  Code for image picker
     * @param data        Intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 decodes the file at imagePath, and code 2 reads the content Uri returned in data.
        // A cancelled capture keeps the photo shown.
        if (captureCancelled(requestCode, resultCode)) {
            return;
        }
        if (requestCode == 1) {

            // The image view's current size is the target for downscaling the camera photo.
            int targetW = ivClothPhoto.getWidth();
            int targetH = ivClothPhoto.getHeight();

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // This first pass reads only the photo's width and height into bmOptions, without
            // building a bitmap.
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, bmOptions);
            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;

            // The scale is the smaller of the two whole-number ratios. For example, a 4000x3000
            // photo in a 500x400 view gives min(8, 7) = 7. The decoder uses a power of two at or
            // below that value, which here is 4. A view not laid out yet has no size, so the photo
            // is then decoded at full size.
            int scaleFactor = targetW > 0 && targetH > 0 ? Math.min(photoW / targetW, photoH / targetH) : 1;
            bmOptions.inJustDecodeBounds = false;
            // A photo smaller than the view gives 0, which the decoder treats like 1, that is,
            // full size.
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inPurgeable = true;

            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
            photoBitmap = bitmap;
            ivClothPhoto.setImageBitmap(bitmap);
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // If the Pictures folder is missing or cannot be listed, the array stays empty and the
            // loop does nothing.
            String[] children = new String[0];
            if (dir.list() != null) {
                children = dir.list();
            }
            for (String aChildren : children) {
                // Only the file that was just decoded is deleted; other pictures there are kept.
                if ((dir.getPath() + "/" + aChildren).equals(imagePath)) {
                    deleteRecursively(new File(dir.getPath() + "/" + aChildren));
                }
            }
        } else if (requestCode == 2) {
            // With no data, no image came back, and the current photo is left as it is.
            if (data != null) {
                try {
                    photoBitmap = MediaStore.Images.Media.getBitmap(requireContext().getContentResolver(), data.getData());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If reading the Uri failed, photoBitmap keeps its previous value, and that value
                // is shown.
                ivClothPhoto.setImageBitmap(photoBitmap);
            }
        }
    }
}
