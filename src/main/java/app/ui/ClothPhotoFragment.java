/*
 * Shows one cloth order's photo and lets the user replace it by camera or gallery. onCreateView
 * loads the customer and cloth from the "cid" and "clid" arguments, moves an "Ongoing" status to
 * "Tailoring" and writes the cloth back, then shows any stored photo. The shared floating button
 * calls pickPhoto, which asks for storage permissions where needed and opens the picker. The
 * result comes back through onActivityResult, which decodes the image, writes it under a name
 * built from the cloth and records that name through saveClothRecord. pendingView carries the
 * tapped view to that final snackbar.
 */
package app.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import app.common.StorageDirs;
import app.database.DatabaseHelper;
import in.solvenor.tailormaster.R;
import app.model.ClothRecord;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ClothPhotoFragment extends BaseFragment {

    private ImageView clothPhotoView;
    /**
     * Activity-level floating button, not part of this layout, so its icon is set in bindViews and
     * its listener replaced in onCreateView.
     */
    private FloatingActionButton addClothFab;
    private View pendingView;

    /**
     * Save cloth data to local DB
     *
     * @param imageName Image file name
     */
    private void saveClothRecord(String imageName) {
        // Builds a fresh record from clothInfo's fields with only the photo name new, so the
        // database row gets the new name while clothInfo itself keeps its previous photo value.
        ClothRecord newData = new ClothRecord();
        newData.setBill(clothInfo.getBill());
        newData.setClothId(clothInfo.getClothId());
        newData.setOrderDate(clothInfo.getOrderDate());
        newData.setClothName(clothInfo.getClothName());
        newData.setWorkStatus(clothInfo.getWorkStatus());
        newData.setPrice(clothInfo.getPrice());
        newData.setDeliveryDate(clothInfo.getDeliveryDate());
        newData.setPhoto(imageName);
        getDatabase().updateCloth(newData);
        // The snackbar is anchored on pendingView, which pickPhoto set before the picker opened.
        showSnackbarAt(pendingView, getString(R.string.image_saved));
    }

    public void pickPhoto(View v) {
        // Kept so the snackbar can show once the picked image arrives in onActivityResult.
        pendingView = v;
        // On KitKat and older the picker opens at once with no runtime request; newer versions
        // first go through Dexter for both storage permissions.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            showImagePickerDialog();
        } else {
            Dexter.withActivity(requireActivity())
                    .withPermissions(
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            token.continuePermissionRequest();
                        }

                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // The picker opens once the check ends, whatever the report says about
                            // granted or denied permissions.
                            showImagePickerDialog();
                        }
                    }).check();
        }
    }

    void bindViews() {
        addClothFab = requireActivity().findViewById(R.id.fabCommon);
        addClothFab.setImageResource(R.drawable.ic_add_a_photo_white);
        clothPhotoView = (ImageView) findViewById2(R.id.ivClothPhoto);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_clothphoto, container, false);
        Bundle extras = getArguments();
        customer = getCustomerById(extras.getInt("cid"));
        clothInfo = getClothById(extras.getInt("clid"));
        setToolbarTitle(clothInfo.getClothName());
        bindViews();
        // Opening this screen moves work from "Ongoing" to "Tailoring"; any other status is left
        // as is, and the cloth is written back either way.
        if (clothInfo.getWorkStatus().equals("Ongoing")) {
            clothInfo.setWorkStatus("Tailoring");
        }
        DatabaseHelper.getInstance(requireContext()).updateCloth(clothInfo);
        // An empty photo name means no stored picture, so the view keeps its layout default.
        if (!clothInfo.getPhoto().equals("")) {
            File file = null;
            // Up to Android 10 the photo is read from a fixed shared-storage path; later versions
            // use StorageDirs' external media root with the same subfolder.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                file = new File("/storage/emulated/0/TailorMaster/ClothImages" + File.separator + clothInfo.getPhoto());
            } else {
                file = new File(StorageDirs.getExternalMediaRoot(requireContext()) + "/TailorMaster/ClothImages"
                        + File.separator + clothInfo.getPhoto());
            }
            // A name with no file behind it is skipped; an existing one is decoded at full size,
            // without the subsampling used for new captures.
            if (file.exists()) {
                clothPhotoView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            }
        }
        addClothFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rootView, not the tapped button, is passed, so the later snackbar shows on the
                // fragment's own view.
                pickPhoto(rootView);
            }
        });
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Search, settings and grid actions are hidden each time the menu is prepared.
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);
        menu.findItem(R.id.action_grid).setVisible(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The name is fixed per cloth: customer 7, cloth "Shirt" with id 3 gives "7_Shirt_3.jpg",
        // so every new photo for that cloth reuses the same name.
        String imageName = clothInfo.getCustomerId() + "_" + clothInfo.getClothName() + "_" + clothInfo.getClothId() + ".jpg";
        // Returns before any file or record changes when captureCancelled reports the request as
        // cancelled.
        if (captureCancelled(requestCode, resultCode)) {
            return;
        }
        if (requestCode == 1) {
            int viewWidth = clothPhotoView.getWidth();
            int viewHeight = clothPhotoView.getHeight();
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // Reads the bounds first, then decodes subsampled to about the view size, as in
            // EditCustomerFragment. A view not laid out yet has no size, so the photo is then
            // decoded at full size.
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, bmOptions);
            int bitmapWidth = bmOptions.outWidth;
            int bitmapHeight = bmOptions.outHeight;
            // Integer division rounds down: an 800x600 image in a 1000x500 view gives min(0, 1) =
            // 0, and BitmapFactory treats any sample size below 1 as 1, so small images load at
            // full size.
            int scaleFactor = viewWidth > 0 && viewHeight > 0 ? Math.min(bitmapWidth / viewWidth, bitmapHeight / viewHeight) : 1;
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inPurgeable = true;
            photoBitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
            clothPhotoView.setImageBitmap(photoBitmap);
            // Removes the capture's own file from the public Pictures folder; other pictures there
            // are kept.
            File tempFolder = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            String[] tempFolderList = new String[0];
            if (tempFolder.list() != null) {
                tempFolderList = tempFolder.list();
            }
            int tempFolderListLen = tempFolderList.length;
            for (int tfl = 0; tfl < tempFolderListLen; ++tfl) {
                String aTempFolderList = tempFolderList[tfl];
                if ((tempFolder.getPath() + "/" + aTempFolderList).equals(imagePath)) {
                    File imgFile = new File(tempFolder.getPath() + "/" + aTempFolderList);
                    deleteRecursively(imgFile);
                }
            }
        } else if (requestCode == 2) {
            // Without result data there is no image URI, so a toast is shown and nothing is saved.
            if (data != null) {
                try {
                    photoBitmap = MediaStore.Images.Media.getBitmap(requireContext().getContentResolver(), data.getData());
                } catch (IOException e) {
                    e.printStackTrace();
                    // The stored photo is kept when the picked image cannot be read.
                    return;
                }
                clothPhotoView.setImageBitmap(photoBitmap);
            } else {
                Toast.makeText(requireContext(), "Data is null", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // Any other request code leaves the stored image and record untouched.
            return;
        }
        // Both photo branches end here: deleteClothImage runs on the name, saveBitmap writes the
        // new bitmap under it, and only then is the name stored, so the record points at a file
        // already written.
        deleteClothImage(imageName);
        saveBitmap(imageName, photoBitmap);
        saveClothRecord(imageName);
    }
}
