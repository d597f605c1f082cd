package drivesync;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import drivestub.StubCredential;

/**
 * Runs the app's Drive calls (upload, search, download) on a background thread through the Drive
 * REST client and hands back gms Tasks, whose listeners run on the main thread.
 */
public class DriveServiceHelper {
    /**
     * Root URL of the Drive API. Null (the default, unless the system property drive.rootUrl is
     * set) means Google's own (Drive.DEFAULT_ROOT_URL) with the signed-in account's token. Set, e.g.
     * to "http://127.0.0.1:8123/", it points the client at a replacement server (stubs/drivestub)
     * and the requests carry a stand-in credential instead of a Google token.
     */
    public static String rootUrl = System.getProperty("drive.rootUrl");

    private static final Executor executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "DriveServiceHelper");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Drive driveService;

    public DriveServiceHelper(Drive driveService) {
        this.driveService = driveService;
    }

    public static Drive getGoogleDriveService(Context context, GoogleSignInAccount account, String appName) {
        HttpRequestInitializer credential;
        if (rootUrl != null) {
            credential = new StubCredential();
        } else {
            GoogleAccountCredential accountCredential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton(DriveScopes.DRIVE_FILE));
            accountCredential.setSelectedAccount(account.getAccount());
            credential = accountCredential;
        }
        Drive.Builder builder = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                .setApplicationName(appName);
        if (rootUrl != null) {
            builder.setRootUrl(rootUrl);
        }
        return builder.build();
    }

    /**
     * Uploads localFile under its own name, into folderId or, when that is null, the Drive root.
     */
    public Task<DriveFileHolder> uploadFile(final File localFile, final String mimeType, final String folderId) {
        return Tasks.call(executor, new Callable<DriveFileHolder>() {
            @Override
            public DriveFileHolder call() throws Exception {
                com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File()
                        .setName(localFile.getName())
                        .setMimeType(mimeType);
                if (folderId != null) {
                    metadata.setParents(Collections.singletonList(folderId));
                }
                com.google.api.services.drive.model.File uploaded = driveService.files()
                        .create(metadata, new FileContent(mimeType, localFile))
                        .setFields("id, name, mimeType")
                        .execute();
                return toHolder(uploaded);
            }
        });
    }

    /**
     * Lists the files with exactly this name and MIME type.
     */
    public Task<List<DriveFileHolder>> searchFile(final String fileName, final String mimeType) {
        return Tasks.call(executor, new Callable<List<DriveFileHolder>>() {
            @Override
            public List<DriveFileHolder> call() throws Exception {
                FileList result = driveService.files().list()
                        .setQ("name = '" + fileName + "' and mimeType = '" + mimeType + "'")
                        .setSpaces("drive")
                        .setFields("files(id, name, mimeType)")
                        .execute();
                List<DriveFileHolder> holders = new ArrayList<>();
                for (com.google.api.services.drive.model.File file : result.getFiles()) {
                    holders.add(toHolder(file));
                }
                return holders;
            }
        });
    }

    /**
     * Writes the content of the Drive file fileId into targetFile, replacing what was there.
     */
    public Task<Void> downloadFile(final File targetFile, final String fileId) {
        return Tasks.call(executor, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                OutputStream outputStream = new FileOutputStream(targetFile);
                try {
                    driveService.files().get(fileId).executeMediaAndDownloadTo(outputStream);
                } finally {
                    outputStream.close();
                }
                return null;
            }
        });
    }

    private static DriveFileHolder toHolder(com.google.api.services.drive.model.File file) {
        DriveFileHolder holder = new DriveFileHolder();
        holder.setId(file.getId());
        holder.setName(file.getName());
        holder.setMimeType(file.getMimeType());
        return holder;
    }
}
