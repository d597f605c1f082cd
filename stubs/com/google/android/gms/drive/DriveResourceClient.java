// Stand-in for play-services-drive's com.google.android.gms.drive.DriveResourceClient (not served):
// BackupSettingsFragment only keeps a reference to it, so it has no members.
package com.google.android.gms.drive;

public class DriveResourceClient {
}
