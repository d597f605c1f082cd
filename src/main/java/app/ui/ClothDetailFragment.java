/*
 * Shows and edits the tailoring notes and photo for one cloth item: pocket count, sleeve type,
 * sleeve, collar or neck, and other notes. onCreateView loads the customer and cloth from the
 * "cid" and "clid" arguments, moves an "Ongoing" status to "Tailoring", and fills the fields from
 * the saved detail row when one exists. The sleeveType field follows the radio group, and
 * saveCloth writes it to the database together with the text fields. A tap on the photo checks
 * storage permissions and opens the picker dialog; onActivityResult then decodes the image, saves
 * it under a name built from the cloth and records that name on the cloth. saveCloth can be called
 * from this screen's button or from a parent screen.
 */
package app.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import app.common.StorageDirs;
import app.database.DatabaseHelper;
import in.solvenor.tailormaster.R;
import app.model.ClothDetail;
import app.model.ClothRecord;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ClothDetailFragment extends BaseFragment {

    private RadioGroup sleeveTypeGroup;
    private EditText totalPocketInput;
    private EditText pocketNotesInput;
    private EditText sleeveNotesInput;
    private EditText collarNotesInput;
    private EditText otherNotesInput;
    private ImageView clothPhoto;
    private TextView neckLabel;

    private FloatingActionButton actionFab;
    private CardView pocketCard;

    /**
     * The chosen sleeve as its display string, not a radio button id; it stays null while nothing
     * is checked, and saveCloth stores it as is.
     */
    private String sleeveType;
    /**
     * If either flag is set, the button shows an arrow and saving continues to BmiFragment instead
     * of closing this screen.
     */
    private boolean isQuick;
    private boolean isQuickCloth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cloth_detail, container, false);
        // A flag missing from the arguments reads as false.
        isQuick = getArguments().getBoolean("quick");
        isQuickCloth = getArguments().getBoolean("quickCloth");

        // Must run after both flags are read, because bindViews picks the button icon from them.
        bindViews();

        customer = getCustomerById(getArguments().getInt("cid"));
        clothInfo = getClothById(getArguments().getInt("clid"));
        setToolbarTitle(clothInfo.getClothName());

        // Opening the screen marks an ongoing order as in tailoring and leaves other statuses
        // alone; the cloth is written back on every open, changed or not.
        if (clothInfo.getWorkStatus().equals("Ongoing")) {
            clothInfo.setWorkStatus("Tailoring");
        }
        DatabaseHelper.getInstance(requireContext()).updateCloth(clothInfo);

        // The detail row is loaded only when a measurement exists, so otherwise the fields keep
        // their layout defaults.
        if (!getDatabase().hasNoMeasure(clothInfo.getClothId())) {
            clothDetail = getClothDetailById(getArguments().getInt("clid"));
            totalPocketInput.setText(clothDetail.getTotalPocket());
            pocketNotesInput.setText(clothDetail.getPocketNotes());
            sleeveNotesInput.setText(clothDetail.getSleeveNotes());
            collarNotesInput.setText(clothDetail.getCollarNotes());
            otherNotesInput.setText(clothDetail.getOtherNotes());
            // Any stored value other than the half-sleeve string shows as full sleeve; a null or
            // empty value leaves nothing checked and sleeveType null.
            if (clothDetail.getSleeveType() != null && clothDetail.getSleeveType().length() > 0) {
                if (clothDetail.getSleeveType().equals(getString(R.string.half_sleeve))) {
                    sleeveType = getString(R.string.half_sleeve);
                    // The change listener is attached further down, so this check does not fire
                    // it, and sleeveType is set by hand just above.
                    sleeveTypeGroup.check(R.id.rbHalfSleeve);
                } else {
                    sleeveType = getString(R.string.full_sleeve);
                    sleeveTypeGroup.check(R.id.rbFullSleeve);
                }
            } else {
                sleeveTypeGroup.clearCheck();
            }

            if (!clothInfo.getPhoto().equals("")) {
                File dir;
                // Up to Android 10 the image is read from a fixed path on primary shared storage;
                // on later versions it is read under the root from StorageDirs. If the file is
                // missing, the layout's default image stays.
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    dir = new File("/storage/emulated/0/TailorMaster/ClothImages" + File.separator + clothInfo.getPhoto());
                }else{
                    dir = new File(StorageDirs.getExternalMediaRoot(requireContext()) + "/TailorMaster/ClothImages" + File.separator + clothInfo.getPhoto());
                }
                if (dir.exists()) {
                    // Stored photos are decoded at full size here, unlike new ones in
                    // onActivityResult.
                    Bitmap photoBitmap = BitmapFactory.decodeFile(dir.getPath());
                    clothPhoto.setImageBitmap(photoBitmap);
                }
            }
        } else {
            sleeveTypeGroup.clearCheck();
        }

        // Only male customers get the pocket section, and their label reads collar; others see
        // neck. The comparison is against the localized string.
        if (customer.getGender().equals(getString(R.string.male))) {
            pocketCard.setVisibility(View.VISIBLE);
            neckLabel.setText(getString(R.string.collar));
        } else {
            pocketCard.setVisibility(View.GONE);
            neckLabel.setText(getString(R.string.neck));
        }

        sleeveTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every id other than the half-sleeve button maps to full sleeve.
                switch (checkedId) {
                    case R.id.rbHalfSleeve:
                        sleeveType = getString(R.string.half_sleeve);
                        break;
                    default:
                        sleeveType = getString(R.string.full_sleeve);
                        break;
                }
            }
        });

        clothPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for both storage permissions; the picker opens once the check ends,
                // whichever permissions were granted.
                Dexter.withActivity(getActivity())
                        .withPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                                showImagePickerDialog();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                                // Continues straight to the system prompt without showing a custom
                                // rationale.
                                permissionToken.continuePermissionRequest();
                            }
                        }).check();
            }
        });

        actionFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Passing true closes this screen after the save in the normal flow.
                saveCloth(rootView, true);
            }
        });

        return rootView;
    }

    /**
     * Builds a fresh ClothDetail from the current fields and reuses the measure id of the detail
     * loaded in onCreateView, so the update hits the same row. The rootView parameter anchors the
     * snackbar. closeFragment matters only outside the quick flows.
     */
    public void saveCloth(View rootView, boolean closeFragment) {
        ClothDetail clothDetail = new ClothDetail();
        clothDetail.setCustomerId(clothInfo.getCustomerId());
        clothDetail.setClothId(clothInfo.getClothId());
        clothDetail.setTotalPocket(getText(totalPocketInput));
        clothDetail.setPocketNotes(getText(pocketNotesInput));
        clothDetail.setSleeveType(sleeveType);
        clothDetail.setSleeveNotes(getText(sleeveNotesInput));
        clothDetail.setCollarNotes(getText(collarNotesInput));
        clothDetail.setOtherNotes(getText(otherNotesInput));
        clothDetail.setMeasureId(this.clothDetail.getMeasureId());

        getDatabase().updateMeasureNotes(clothDetail);

        showSnackbarAt(rootView, getString(R.string.updated));
        // Both quick flows pass the same flags and ids to BmiFragment, which replaces this screen;
        // the back stack is not popped.
        if (isQuick || isQuickCloth) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("quick", isQuick);
            bundle.putBoolean("quickCloth", isQuickCloth);
            bundle.putInt("cid", clothInfo.getCustomerId());
            bundle.putInt("clid", clothInfo.getClothId());
            replaceFragment(new BmiFragment(), bundle);
        } else {
            if (closeFragment) {
                getParentFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Returns the field's text as a String, or an empty string when nothing was typed.
     */
    private String getText(EditText editText) {
        return editText.getText().toString().length() > 0 ?
                editText.getText().toString() : "";
    }

    void bindViews() {
        // The button belongs to the activity, not this layout, and other screens share it, so its
        // icon is set again here.
        actionFab = (FloatingActionButton) getActivity().findViewById(R.id.fabCommon);
        actionFab.setImageResource(isQuick || isQuickCloth ? R.drawable.ic_arrow : R.drawable.ic_done);
        sleeveTypeGroup = (RadioGroup) findViewById2(R.id.rgSleeveType);
        totalPocketInput = (EditText) findViewById2(R.id.etTotalPocket);
        pocketNotesInput = (EditText) findViewById2(R.id.etPocketNotes);
        sleeveNotesInput = (EditText) findViewById2(R.id.etSleeveNotes);
        collarNotesInput = (EditText) findViewById2(R.id.etCollarNotes);
        otherNotesInput = (EditText) findViewById2(R.id.etOtherNotes);
        clothPhoto = (ImageView) findViewById2(R.id.ivClothPhoto);
        neckLabel = (TextView) findViewById2(R.id.tvNeck);
        pocketCard = (CardView) findViewById2(R.id.cvPocket);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);
        menu.findItem(R.id.action_grid).setVisible(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // One name per cloth record, e.g. customer 3, cloth 12, bill 5 gives "3_12_5.jpg". A new
        // photo therefore replaces the old file.
        String imageName = clothInfo.getCustomerId() + "_" + clothInfo.getClothId() + "_" + clothInfo.getBill() + ".jpg";
        if (captureCancelled(requestCode, resultCode)) {
            return;
        }
        // Request code 1 reads the captured image from the file at imagePath.
        if (requestCode == 1) {
            int targetW = clothPhoto.getWidth();
            int targetH = clothPhoto.getHeight();

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // The first pass reads only the image size and allocates no pixels.
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, bmOptions);
            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;

            // Uses the smaller of the two ratios, e.g. a 4000x3000 photo in a 500x400 view gives
            // min(8, 7) = 7. The decoder rounds this down to a power of two (4), and values below
            // 1 act as 1. A view not laid out yet has no size, so the photo is then decoded at full
            // size.
            int scaleFactor = targetW > 0 && targetH > 0 ? Math.min(photoW / targetW, photoH / targetH) : 1;
            // The second pass decodes the pixels at the reduced sample size.
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inPurgeable = true;

            // photoBitmap is the shared field that saveBitmap writes out below.
            photoBitmap = BitmapFactory.decodeFile(imagePath, bmOptions);

            clothPhoto.setImageBitmap(photoBitmap);

            // Remove the temporary file of this camera capture from the public pictures folder
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File file;
            String[] fileArray = new String[0];
            // If the folder is missing or cannot be listed, the array stays empty and the loop does
            // nothing.
            if (root.list() != null) {
                fileArray = root.list();
            }
            for (String aFileArray : fileArray) {
                // Only the latest capture is removed; other pictures there are kept.
                if ((root.getPath() + "/" + aFileArray).equals(imagePath)) {
                    file = new File(root.getPath() + "/" + aFileArray);
                    deleteRecursively(file);
                }
            }
        } else {
            // Any other request code, or a result with no data, leaves the photo and the record
            // unchanged.
            if (requestCode != 2 || data == null) {
                return;
            }
            try {
                // The picked image is read at full resolution through the content resolver.
                photoBitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
                // The stored photo is kept when the picked image cannot be read.
                return;
            }
            clothPhoto.setImageBitmap(photoBitmap);
        }

        // Any file with this name is removed before the new bitmap is written, and only then is
        // the name recorded on the cloth.
        deleteClothImage(imageName);
        saveBitmap(imageName, photoBitmap);
        savePhotoRecord(imageName);
    }

    /**
     * Copies the cloth's current fields, including any status change made on open, into a new
     * ClothRecord with the new photo name, then updates the cloth and confirms with a snackbar.
     */
    private void savePhotoRecord(String imageName) {
        ClothRecord clothRecord = new ClothRecord();
        clothRecord.setClothId(clothInfo.getClothId());
        clothRecord.setBill(clothInfo.getBill());
        clothRecord.setPrice(clothInfo.getPrice());
        clothRecord.setClothName(clothInfo.getClothName());
        clothRecord.setWorkStatus(clothInfo.getWorkStatus());
        clothRecord.setDeliveryDate(clothInfo.getDeliveryDate());
        clothRecord.setOrderDate(clothInfo.getOrderDate());
        clothRecord.setPhoto(imageName);
        getDatabase().updateCloth(clothRecord);
        showSnackbar(getString(R.string.image_saved));
    }

}
