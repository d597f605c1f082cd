/*
 * Creates and returns folders under the app's first external media directory. Each method returns
 * the requested directory when it already exists or when mkdirs succeeds. It returns null when
 * there is no media directory or creation fails, so callers must check for null.
 */
package app.common;

import android.content.Context;

import java.io.File;

public abstract class StorageDirs {

    public static File ensureNestedExternalDir(Context context, String topFolder, String subFolder) {
        File[] mediaDirs = context.getExternalMediaDirs();
        if (mediaDirs.length > 0) {
            File mediaRoot = mediaDirs[0];
            File topDir = new File(mediaRoot, topFolder);

            // When the top folder is new, the subfolder is created inside it. When the top folder
            // already exists, the else branch creates the subfolder or returns the existing one in
            // the same way.
            if (!topDir.exists()) {
                boolean topCreated = topDir.mkdirs();
                if (topCreated) {
                    File subDir = new File(topDir, subFolder);
                    if (!subDir.exists()) {
                        boolean subCreated = subDir.mkdirs();
                        if (subCreated) {
                            return subDir;
                        }
                        return null;
                    }
                    return  subDir;
                }
                return null;
            } else {
                File subDir = new File(topDir, subFolder);
                if (!subDir.exists()) {
                    boolean subCreated = subDir.mkdirs();
                    if (subCreated) {
                        return subDir;
                    }
                    return  null;
                }
                return subDir;
            }
        }

        return null;
    }

    public static File ensureExternalSubDir(Context context, String folderName) {
        File mediaRoot = getExternalMediaRoot(context);
        if (mediaRoot != null) {
            File subDir = new File(mediaRoot, folderName);
            if (!subDir.exists()) {
                boolean subCreated = subDir.mkdirs();
                if (subCreated) {
                    return subDir;
                }
                return null;
            } else {
                return subDir; 
            }
        }
        return null;
    }
    public static File getExternalMediaRoot(Context context) {
        File[] mediaDirs = context.getExternalMediaDirs();
        // An empty array yields null, which ensureExternalSubDir passes on as its own null result.
        if (mediaDirs.length > 0) {
            return mediaDirs[0];
        }
        return null;
    }
}
