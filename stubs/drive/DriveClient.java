// Stand-in for play-services-drive's DriveClient (not served): BackupSettingsFragment only keeps a
// reference to it, so it has no members.
package drive;

public class DriveClient {
}
