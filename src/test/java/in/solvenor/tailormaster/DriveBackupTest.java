/*
 * Robolectric tests of the settings screen's Drive backup and restore, run against a local
 * DriveStubServer whose root URL is written into DriveServiceHelper. Each test gets a fresh app
 * with storage granted and a new temporary directory as the stub's store, and tearDown stops the
 * server, clears the URL and deletes the store. The backup and restore steps reuse SettingsTest's
 * helpers, then answer the sign-in screen the settings fragment opened. Since upload and download
 * finish asynchronously, the tests wait for the toast that ends them.
 */
package in.solvenor.tailormaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import drivestub.DriveStubServer;
import drivesync.DriveServiceHelper;
import in.solvenor.tailormaster.activities.SettingsActivity;

/** Upload of the app folder to Drive and the restore from it, against DriveStubServer. */
@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {
    private DriveStubServer drive;
    private File driveStore;
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        TestSupport.grantStorage();
        driveStore = Files.createTempDirectory("drivestub").toFile();
        // The store directory holds what the stub keeps, and the tests read it back through
        // getFiles and getContent.
        drive = new DriveStubServer(0, driveStore).start();
        DriveServiceHelper.rootUrl = drive.getRootUrl();
    }

    @After
    public void tearDown() {
        drive.stop();
        // The static URL is cleared so that no later test points at a stopped server.
        DriveServiceHelper.rootUrl = null;
        TestSupport.deleteRecursively(driveStore);
    }

    /** Answers the sign-in screen the fragment opened (request code 0) as Google's would. */
    private void answerSignIn(boolean ok) {
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        // The sign-in screen must have been opened with request code 0.
        assertEquals(0, request.requestCode);
        Intent result = new Intent();
        if (ok) {
            // A successful answer carries the account and status extras that the sign-in result is
            // read from; a cancelled answer sends an empty intent with RESULT_CANCELED.
            result.putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(new Account("tailor@example.com", "com.google")));
            result.putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        }
        shadowOf(settings).receiveResult(request.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        TestSupport.idle();
    }

    private void waitForToast(String text) throws Exception {
        // The upload or download runs asynchronously, so the test waits until the latest toast
        // equals text, with 10000 passed as the limit.
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** Backup, then the prompt's Drive switch and a signed-in account. */
    private void backupToDrive() {
        // The local backup comes first; its prompt dialog holds the Drive switch, and turning it
        // on leads to sign-in.
        SettingsTest.backup(settings);
        ShadowDialog.getLatestDialog().findViewById(R.id.backup_switch).performClick();
        answerSignIn(true);
    }

    private void restoreFromDrive() {
        SettingsTest.openRestoreOptions(settings);
        ShadowDialog.getLatestDialog().findViewById(R.id.action_drive).performClick();
        answerSignIn(true);
    }

    private File zip() {
        // The zip is built in the media root, outside the app folder.
        return new File(TestSupport.mediaRoot(), "TailorMaster.zip");
    }

    @Test
    public void backupIsZippedAndUploadedAndTheLocalZipDeleted() throws Exception {
        SettingsTest.addCustomer("Asha");
        File image = new File(SettingsTest.appFolder(), "ClothImages/1_Shirt.jpg");
        image.getParentFile().mkdirs();
        // An empty image file is enough to check that ClothImages is zipped too.
        new FileOutputStream(image).close();
        settings = TestSupport.start(SettingsActivity.class);
        backupToDrive();
        waitForToast("Uploaded");

        // After a successful upload the local zip is deleted and exactly one file is stored.
        assertFalse(zip().exists());
        assertEquals(1, drive.getFiles().size());
        DriveStubServer.StoredFile stored = drive.getFiles().get(0);
        assertEquals("TailorMaster.zip", stored.name);
        assertEquals("application/zip", stored.mimeType);
        List<String> entries = new ArrayList<>();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(drive.getContent(stored.id)));
        for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
            entries.add(entry.getName());
        }
        in.close();
        // The zip keeps the paths relative to the app folder, such as Backup/ and ClothImages/.
        assertTrue(entries.toString(), entries.contains("Backup/" + SettingsTest.backups()[0]));
        assertTrue(entries.toString(), entries.contains("ClothImages/1_Shirt.jpg"));
    }

    @Test
    public void failedUploadKeepsTheZipAndCancelledSignInReportsANetworkProblem() throws Exception {
        SettingsTest.addCustomer("Asha");
        settings = TestSupport.start(SettingsActivity.class);
        // With the server stopped the upload fails, and the zip stays on the device.
        drive.stop();
        backupToDrive();
        waitForToast("Upload Fail");
        assertTrue(zip().exists());

        SettingsTest.backup(settings);
        ShadowDialog.getLatestDialog().findViewById(R.id.backup_switch).performClick();
        answerSignIn(false);
        // A cancelled sign-in ends with this toast text, spelling included.
        assertEquals("Eroor : Network Problem", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreFromDriveBringsTheBackupBackForTheLocalRestore() throws Exception {
        SettingsTest.addCustomer("Asha");
        SettingsTest.addCustomer("Ravi");
        File image = new File(SettingsTest.appFolder(), "ClothImages/1_Shirt.jpg");
        image.getParentFile().mkdirs();
        new FileOutputStream(image).close();
        settings = TestSupport.start(SettingsActivity.class);
        backupToDrive();
        waitForToast("Uploaded");
        String[] backups = SettingsTest.backups();

        // all records cleared and the app folder gone, as on a new phone
        SettingsTest.clickPreference(settings, R.string.clear_database);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // With the records cleared and the folder deleted, only Drive still holds the backup.
        TestSupport.deleteRecursively(SettingsTest.appFolder());
        assertEquals(0, SettingsTest.liveCustomerNames().size());

        restoreFromDrive();
        // Waits until the downloaded backup file has been unpacked into the app folder.
        TestSupport.waitFor(() -> SettingsTest.backups().length == 1, 10000);
        assertArrayEquals(backups, SettingsTest.backups());
        assertTrue(image.exists());

        // The restored files feed the usual local restore, which brings both customers back.
        assertEquals(Arrays.asList(backups), SettingsTest.restoreLocal(settings));
        assertEquals(Arrays.asList("Asha", "Ravi"), SettingsTest.liveCustomerNames());
    }

    @Test
    public void emptyDriveSaysNoZipAndStillMakesTheFolders() throws Exception {
        settings = TestSupport.start(SettingsActivity.class);
        restoreFromDrive();
        waitForToast("No Zip Available in Drive");
        // Even with no zip on Drive, the ClothImages folder is created, while no backup file
        // appears.
        assertTrue(new File(SettingsTest.appFolder(), "ClothImages").isDirectory());
        assertEquals(0, SettingsTest.backups().length);
    }
}
