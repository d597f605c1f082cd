package zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder into one archive and unpacks such an archive again, with java.util.zip.
 */
public class ZipManager {

    /**
     * Writes every file and folder under sourcePath into the zip at zipPath, with entry names
     * relative to sourcePath and put under entryPrefix ("" for the archive's root). Returns false,
     * after logging the error, when the zip could not be written.
     */
    public boolean zipFolder(String sourcePath, String zipPath, String entryPrefix) {
        try {
            ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipPath));
            try {
                addFolder(zipOutputStream, new File(sourcePath), entryPrefix);
            } finally {
                zipOutputStream.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void addFolder(ZipOutputStream zipOutputStream, File folder, String entryPrefix) throws IOException {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String entryName = entryPrefix + child.getName();
            if (child.isDirectory()) {
                zipOutputStream.putNextEntry(new ZipEntry(entryName + "/"));
                zipOutputStream.closeEntry();
                addFolder(zipOutputStream, child, entryName + "/");
            } else {
                zipOutputStream.putNextEntry(new ZipEntry(entryName));
                InputStream inputStream = new FileInputStream(child);
                try {
                    copy(inputStream, zipOutputStream);
                } finally {
                    inputStream.close();
                }
                zipOutputStream.closeEntry();
            }
        }
    }

    /**
     * Unpacks the zip at zipPath into targetPath, creating folders as needed and replacing files of
     * the same name. Entries that would land outside targetPath are skipped. Returns false, after
     * logging the error, when the zip could not be read.
     */
    public boolean unzip(String zipPath, String targetPath) {
        try {
            File targetDir = new File(targetPath);
            String targetRoot = targetDir.getCanonicalPath() + File.separator;
            ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipPath));
            try {
                ZipEntry entry;
                while ((entry = zipInputStream.getNextEntry()) != null) {
                    File outFile = new File(targetDir, entry.getName());
                    if (!outFile.getCanonicalPath().startsWith(targetRoot)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        outFile.mkdirs();
                    } else {
                        outFile.getParentFile().mkdirs();
                        OutputStream outputStream = new FileOutputStream(outFile);
                        try {
                            copy(zipInputStream, outputStream);
                        } finally {
                            outputStream.close();
                        }
                    }
                    zipInputStream.closeEntry();
                }
            } finally {
                zipInputStream.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
    }
}
