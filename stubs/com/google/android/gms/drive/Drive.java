// Stand-in for the old play-services-drive entry point (com.google.android.gms.drive.Drive), which no
// registry serves any more: only the members BackupSettingsFragment calls. The scopes are the Drive
// file and app-data scopes; the clients it hands out do nothing (the app's Drive work goes through
// drivesync.DriveServiceHelper and the Drive REST client).
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

public final class Drive {
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

    private Drive() {
    }

    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        return new DriveResourceClient();
    }

    public static DriveClient getDriveClient(Context context, GoogleSignInAccount account) {
        return new DriveClient();
    }
}
