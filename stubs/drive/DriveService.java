// Stand-in for play-services-drive's DriveResourceClient (not served): BackupSettingsFragment only
// keeps a reference to it, so it has no members.
package drive;

public class DriveService {
}
