/*
 * Collects a new cloth order for one customer (bill number, name, price, order and delivery dates,
 * work status and an optional photo), stores it, and moves on to MeasureListFragment for its
 * measurements. onCreateView reads the quick flags and customer id from the arguments, binds views
 * through initViews, and wires the spinner, the photo, the date fields and the activity's shared
 * floating button. The button validates the input. It then either reuses the cloth id kept in the
 * tempClothId preference, when that row still exists, or calls saveCloth, which inserts the row,
 * attaches the photo, seeds empty measurement rows and records the new id in that preference.
 * onActivityResult fills photoBitmap from a camera capture or a chosen image, and the banner ad
 * follows the fragment's pause, resume and destroy.
 */
package app.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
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

import app.common.AppUtils;
import app.model.ClothDetail;
import app.model.ClothRecord;
import in.solvenor.tailormaster.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Implements OnFocusChangeListener so the five text fields share one handler, onFocusChange, which
 * initViews registers on each of them.
 */
public class AddClothFragment extends BaseFragment implements View.OnFocusChangeListener {

    private EditText clothNameInput;
    private EditText billNumberInput;
    private EditText clothPriceInput;
    private EditText orderDateInput;
    private EditText deliveryDateInput;
    private Spinner statusSpinner;
    private ImageView clothPhoto;
    private FloatingActionButton fab;
    /**
     * Work status taken from the spinner. It stays empty until a selection event fires, and the
     * save button refuses to go on while it is empty.
     */
    private String selectedStatus = "";
    private AdView adView;

    private TextInputLayout clothNameLayout;
    private TextInputLayout billNumberLayout;
    private TextInputLayout clothPriceLayout;
    private TextInputLayout orderDateLayout;
    private TextInputLayout deliveryDateLayout;
    /**
     * Copied from the arguments in onCreateView and passed unchanged to MeasureListFragment,
     * whichever path the save button takes.
     */
    private boolean quickMode, quickClothMode;

    /**
     * Needs initViews to have bound adView first. The ad is still requested when the network is
     * down; the view is only hidden.
     */
    private void setupAds() {
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                AppUtils.logDebug("SettingsActivity", "AdmobAdmob Initialized.");
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        adView.loadAd(adRequest);
    }

    /**
     * The row is inserted first because the photo file name needs the generated id. For customer
     * 7, new id 42 and bill B1, the file is 7_42_B1.jpg; it is saved and its name is then written
     * back with updateCloth.
     */
    private void saveCloth(String billNo, String price, String clothName, String orderDate, String deliveryDate) {
        ClothRecord cloth = new ClothRecord();
        cloth.setCustomerId(customer.getCustomerId());
        cloth.setBill(billNo);
        cloth.setPrice(price);
        cloth.setClothName(clothName);
        cloth.setPhoto("");
        cloth.setWorkStatus(selectedStatus);
        cloth.setOrderDate(orderDate);
        cloth.setDeliveryDate(deliveryDate);
        // insertCloth returns the new row id as a long, which is narrowed to int for every later
        // use.
        long clid = getDatabase().insertCloth(cloth);
        if (photoBitmap != null) {
            String fileName = customer.getCustomerId() + "_" + clid + "_" + billNo + ".jpg";
            saveBitmap(fileName, photoBitmap);
            ClothRecord clothRecord = new ClothRecord();
            clothRecord.setClothId((int) clid);
            clothRecord.setBill(billNo);
            clothRecord.setPrice(price);
            clothRecord.setClothName(clothName);
            clothRecord.setWorkStatus(selectedStatus);
            clothRecord.setPhoto(fileName);
            clothRecord.setOrderDate(orderDate);
            clothRecord.setDeliveryDate(deliveryDate);
            getDatabase().updateCloth(clothRecord);
        }
        // Remembering the id lets a later press of the button reuse this cloth instead of
        // inserting another row.
        putStringPreference("tempClothId",
                String.valueOf(clid));
        // Create empty measurement rows for a cloth that has none yet
        if (getDatabase().hasNoMeasure((int) clid)) {
            // Three records are seeded for the same cloth id: the master row with blank pocket,
            // sleeve, collar and other notes, then blank measures and a blank BMI written through
            // the update calls.
            ClothDetail masterMeasure = new ClothDetail();
            masterMeasure.setCustomerId(customer.getCustomerId());
            masterMeasure.setClothId((int) clid);
            masterMeasure.setTotalPocket("");
            masterMeasure.setPocketNotes("");
            masterMeasure.setSleeveType("");
            masterMeasure.setSleeveNotes("");
            masterMeasure.setCollarNotes("");
            masterMeasure.setOtherNotes("");
            getDatabase().insertMeasure(masterMeasure);
            ClothDetail measure = new ClothDetail();
            measure.setClothId((int) clid);
            measure.setMeasures("");
            getDatabase().updateMeasures(measure);
            ClothDetail bmiMeasure = new ClothDetail();
            bmiMeasure.setClothId((int) clid);
            bmiMeasure.setBmi("");
            getDatabase().updateBmi(bmiMeasure);
        }

        // The button's reuse branch builds the same keys, so MeasureListFragment gets identical
        // arguments either way.
        Bundle bundle = new Bundle();
        bundle.putBoolean("quick", quickMode);
        bundle.putBoolean("quickCloth", quickClothMode);
        bundle.putInt("cid", customer.getCustomerId());
        bundle.putInt("clid", (int) clid);
        replaceFragment(new MeasureListFragment(), bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_new_cloth, container, false);
        setToolbarTitle(getString(R.string.add_cloth));
        // getArguments() must not be null here. A missing boolean key reads as false, and a
        // missing id reads as 0.
        quickMode = getArguments().getBoolean("quick");
        quickClothMode = getArguments().getBoolean("quickCloth");
        initViews();
        setupAds();
        // Loaded after the views and ads are set up. saveCloth and the button handler both read
        // this customer's id.
        customer = getCustomerById(getArguments().getInt("id"));
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.status, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(adapter);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = parent.getItemAtPosition(position).toString();
                // Picking the first entry stores the second entry's text instead, so the first
                // entry is never kept as the status.
                if (selectedItem.equals(parent.getItemAtPosition(0))) {
                    selectedStatus = parent.getItemAtPosition(1).toString();
                } else
                    selectedStatus = selectedItem;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        clothPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for storage read and write access before the picker opens. The picker is
                // shown as soon as the check reports back.
                Dexter.withActivity(getActivity())
                        .withPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        ).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        showImagePickerDialog();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<com.karumi.dexter.listener.PermissionRequest> permissions, PermissionToken token) {
                        // Goes straight on to the system prompt without showing any explanation
                        // first.
                        token.continuePermissionRequest();
                    }
                }).check();
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                String billNo = billNumberInput.getText().toString();
                String price = clothPriceInput.getText().toString();
                String clothName = clothNameInput.getText().toString();
                String orderDate = orderDateInput.getText().toString();
                String deliveryDate = deliveryDateInput.getText().toString();
                // Any blank field stops the save. Every field then goes through validateNotEmpty,
                // so the error state of all five is refreshed together rather than only the first.
                if (clothName.length() <= 0 || billNo.length() <= 0 ||
                        price.length() <= 0 || orderDate.length() <= 0
                        || deliveryDate.length() <= 0) {
                    validateNotEmpty(billNumberLayout, billNumberInput, R.string.enter_bill_number);
                    validateNotEmpty(clothNameLayout, clothNameInput, R.string.enter_cloth_name);
                    validateNotEmpty(clothPriceLayout, clothPriceInput, R.string.enter_price);
                    validateNotEmpty(orderDateLayout, orderDateInput, R.string.enter_order_date);
                    validateNotEmpty(deliveryDateLayout, deliveryDateInput, R.string.enter_delivery_date);
                    return;
                }
                if (selectedStatus.length() <= 0) {
                    showToast(getString(R.string.status_required));
                    return;
                }
                // tempClothId is written by saveCloth. If it names a Cloth row that still exists,
                // that row is reused and nothing is inserted, so pressing the button again after
                // coming back here adds no duplicate. An empty or stale id falls through to
                // saveCloth.
                if (!getStringPreference("tempClothId").equals("") &&
                        getDatabase().
                                existsRecord("Cloth", "clid",
                                        getStringPreference("tempClothId"))) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("quick", quickMode);
                    bundle.putBoolean("quickCloth", quickClothMode);
                    bundle.putInt("cid", customer.getCustomerId());
                    bundle.putInt("clid", Integer.parseInt(getStringPreference("tempClothId")));
                    replaceFragment(new MeasureListFragment(), bundle);
                } else {
                    saveCloth(billNo, price, clothName, orderDate, deliveryDate);
                }
            }
        });
        orderDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker((EditText) findViewById2(R.id.etOrderDate));
            }
        });
        deliveryDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker((EditText) findViewById2(R.id.etDeliveryDate));
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Releases the ad view. onPause and onResume likewise pass the lifecycle on to it.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    void initViews() {
        billNumberLayout = (TextInputLayout) findViewById2(R.id.tilBillNumber);
        clothNameLayout = (TextInputLayout) findViewById2(R.id.tilClothName);
        clothPriceLayout = (TextInputLayout) findViewById2(R.id.tilClothPrice);
        orderDateLayout = (TextInputLayout) findViewById2(R.id.tilOrderDate);
        deliveryDateLayout = (TextInputLayout) findViewById2(R.id.tilDeliveryDate);
        billNumberInput = (EditText) findViewById2(R.id.etClothBill);
        clothPriceInput = (EditText) findViewById2(R.id.etClothPrice);
        clothNameInput = (EditText) findViewById2(R.id.etClothName);
        orderDateInput = (EditText) findViewById2(R.id.etOrderDate);
        deliveryDateInput = (EditText) findViewById2(R.id.etDeliveryDate);
        billNumberInput.setOnFocusChangeListener(this);
        clothPriceInput.setOnFocusChangeListener(this);
        clothNameInput.setOnFocusChangeListener(this);
        orderDateInput.setOnFocusChangeListener(this);
        deliveryDateInput.setOnFocusChangeListener(this);
        statusSpinner = (Spinner) findViewById2(R.id.spStatus);
        clothPhoto = (ImageView) findViewById2(R.id.ivClothPhoto);
        // The button belongs to the activity and is shared with other screens, so this fragment
        // replaces its icon here and its click listener in onCreateView.
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fabCommon);
        fab.setImageResource(R.drawable.ic_arrow);
        adView = (AdView) findViewById2(R.id.adViewNewCloth);
        // Hidden when offline; setupAds repeats this check.
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the search, settings and grid actions while this form is shown. Each id must be
        // present in the menu, or findItem returns null and setVisible fails.
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);
        menu.findItem(R.id.action_grid).setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The three text fields are checked when they lose focus.
        switch (v.getId()) {
            case R.id.etClothName:
                if (!hasFocus)
                    validateNotEmpty(clothNameLayout, clothNameInput, R.string.enter_cloth_name);
                break;
            case R.id.etClothBill:
                if (!hasFocus)
                    validateNotEmpty(billNumberLayout, billNumberInput, R.string.enter_bill_number);
                break;
            case R.id.etClothPrice:
                if (!hasFocus)
                    validateNotEmpty(clothPriceLayout, clothPriceInput, R.string.enter_price);
                break;
            // No break here. When the order date field gains focus, control falls into the next
            // case and opens the picker for v's own id, which is the order date field. Losing
            // focus on either date field does nothing.
            case R.id.etOrderDate:
                if (!hasFocus)
                    return;
            case R.id.etDeliveryDate:
                if (!hasFocus)
                    return;
                showDatePicker((EditText) findViewById2(v.getId()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When captureCancelled reports the result as cancelled, photoBitmap and the preview stay
        // as they were.
        if (captureCancelled(requestCode, resultCode)) {
            return;
        }
        // Request 1 is a camera capture written to imagePath. It is decoded in two passes, and the
        // first pass reads only the bounds.
        if (requestCode == 1) {
            int targetW = clothPhoto.getWidth();
            int targetH = clothPhoto.getHeight();
            BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
            bmpOptions.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call returns no bitmap; it only fills outWidth and
            // outHeight.
            BitmapFactory.decodeFile(imagePath, bmpOptions);
            int photoW = bmpOptions.outWidth;
            int photoH = bmpOptions.outHeight;

            // Integer ratios of photo size to view size. For example, a 4000x3000 photo in a
            // 400x300 view gives min(10, 10) = 10. Taking the smaller ratio keeps both decoded
            // sides at least as large as the view. The decoder rounds inSampleSize down to a power
            // of two. A view not laid out yet has no size, so the photo is then decoded at full
            // size.
            int scaleFactor = targetW > 0 && targetH > 0 ? Math.min(photoW / targetW, photoH / targetH) : 1;

            bmpOptions.inJustDecodeBounds = false;
            bmpOptions.inSampleSize = scaleFactor;
            bmpOptions.inPurgeable = true;
            // photoBitmap is kept so that saveCloth can write it to a file when the cloth is
            // saved.
            photoBitmap = BitmapFactory.decodeFile(imagePath, bmpOptions);
            clothPhoto.setImageBitmap(photoBitmap);
            // Remove the temporary file of this camera capture from the pictures folder
            File imgFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
            String dirPath = imgFile.getAbsolutePath();
            File dir = new File(dirPath);
            String[] fileNames = new String[0];
            // dir.list() gives null when the folder cannot be listed. The empty array then stays
            // in place, and the loop does nothing.
            if (dir.list() != null) {
                fileNames = dir.list();
            }
            // The capture is deleted only after it has been decoded into photoBitmap. Only the
            // capture's own file is removed; other pictures there are kept.
            for (String fName : fileNames) {
                // Matches by full path, so the capture is found only when imagePath equals the
                // pictures directory, a slash and the file name.
                if ((dirPath + "/" + fName).equals(imagePath)) {
                    File deletingDir = new File(dirPath + "/" + fName);
                    deleteRecursively(deletingDir);
                }
            }
        } else if (requestCode == 2) {
            if (data != null) {
                try {
                    photoBitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), data.getData());
                } catch (IOException e) {
                    // On a read failure the exception is only printed. photoBitmap keeps whatever
                    // it held before, and that bitmap is what the preview shows.
                    e.printStackTrace();
                }
                clothPhoto.setImageBitmap(photoBitmap);
            }
        }
    }
}
