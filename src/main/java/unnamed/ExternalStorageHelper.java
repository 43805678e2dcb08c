/*
 * Static helpers that move text and directory trees between the app's internal data directory and
 * its external files directory, checking the external storage state first. Writers create the
 * external directory if needed, write the bytes, and then announce each new directory or file to
 * the media scanner. Readers return an empty string rather than throwing. Directory copies recurse
 * through copyDirectory and copyFile and fold every step into one boolean. A marker file under
 * DATA_DIR decides whether external data counts as present and whether a restore succeeded.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ExternalStorageHelper {
    /**
     * Writes text as the backup file in the external files directory. Returns false when storage
     * is not writable or the write throws, and true only after the file is written and scanned.
     */
    public static boolean writeExternalText(Context context, String text) {
        if(isExternalStorageWritable()) {
            boolean ok = false;

            File filesDirFile = context.getExternalFilesDir(null);
            String filesDirPath = filesDirFile.getAbsolutePath();

            if(ensureDirectory(filesDirPath)) {
                // The directory is scanned only when it already exists or was just created.
                notifyMediaScanner(new File(filesDirPath), context);
            }

            logTree(filesDirFile);

            File backupFile = new File(filesDirFile, Strings.BACKUP_FILE_NAME);
            try (OutputStream stream = new FileOutputStream(backupFile)) {
                // getBytes uses the platform default charset, and readExternalText decodes with
                // the same default.
                byte[] buf = text.getBytes();
                stream.write(buf, 0, buf.length);
                stream.flush();

                ok = true;
            } catch(Exception e) {
                ok = false;
            }
            // The scan runs only after a successful write, so a failed write never triggers a
            // scan.
            if(ok) {
                notifyMediaScanner(backupFile, context);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the backup file's contents, or an empty string when storage is unreadable, the file
     * is absent or reading fails.
     */
    public static String readExternalText(Context context) {
        String result = "";
        if(isExternalStorageReadable()) {
            byte[] buffer;
            FileInputStream is = null;

            File filesDirFile = context.getExternalFilesDir(null);
            logTree(filesDirFile);

            File backupFile = new File(filesDirFile, Strings.BACKUP_FILE_NAME);
            if(backupFile.exists()) {

                try {
                    // The buffer is sized from the file length and filled by a single read call.
                    buffer = new byte[(int) backupFile.length()];
                    is = new FileInputStream(backupFile);
                    is.read(buffer);
                    result = new String(buffer);
                } catch (FileNotFoundException e) {
                    result = "";
                } catch (IOException ex) {
                    result = "";
                } finally {
                    // Closed in finally so the stream is released on both success and failure.
                    if(is != null) {
                        try {
                            is.close();
                        } catch (IOException exi) {
                            // 忽略
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns true when the path already exists, otherwise the result of mkdirs, which also
     * creates missing parents. An existing plain file also counts as true.
     */
    public static boolean ensureDirectory(String path) {
        File file = new File(path);
        boolean exists = file.exists();
        boolean result = true;
        if(!exists) {
            result = file.mkdirs();
        }
        return result;
    }

    /**
     * Announces the path twice: once through MediaScannerConnection.scanFile with no MIME type or
     * callback, and once through a scan broadcast carrying a file URI.
     */
    public static void notifyMediaScanner(File file, Context context) {
        MediaScannerConnection.scanFile(
            context,
            new String[] { file.getPath() },
            null,
            null
        );

        Intent mediaScannerIntent = new Intent(
            Intent.
                ACTION_MEDIA_SCANNER_SCAN_FILE
        );
        Uri fileContentUri = Uri.fromFile(file);
        mediaScannerIntent.setData(fileContentUri);

        context.sendBroadcast(mediaScannerIntent);
    }

    /**
     * Only MEDIA_MOUNTED counts as writable; a read-only mount falls through and still returns
     * false.
     */
    public static boolean isExternalStorageWritable() {
        boolean result = false;
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state)) {
            result = true;
        } else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            /// we can at least read from it
        }
        return result;
    }

    public static boolean isExternalStorageReadable() {
        boolean result = false;
        String state = Environment.getExternalStorageState();
        if( Environment.MEDIA_MOUNTED.equals(state) ||
            Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)
        ) {
            result = true;
        }
        return result;
    }

    /**
     * Walks the tree depth first, visiting children before the node itself, and builds a path and
     * length string for each node without returning it.
     */
    public static void logTree(File file) {
        file.getPath();
        File[] files = file.listFiles();

        if(files != null && files.length > 0) {
            for (File partialFile : files) {
                logTree(partialFile);
            }
        }
        long len = file.length();
        String x = String.format("%s - %d", file.getAbsolutePath(), len);
    }

    /**
     * Recursively mirrors fromDir into toDir. Each subdirectory is created under toDir, scanned
     * and copied into, and each file is copied and scanned. Returns true only if every step
     * succeeded.
     */
    public static boolean copyDirectory(Context context, File fromDir,
                                        File toDir) {
        boolean ok = true;
        File[] files = fromDir.listFiles();

        if(files != null && files.length > 0) {
            for (File partialFile : files) {
                if(partialFile.isDirectory()) {
                    String fromDirName = partialFile.getName();

                    String toDirName = String.format("%s/%s", toDir.getAbsolutePath(), fromDirName);

                    // Because ok is combined with &=, ensureDirectory still runs after a failure,
                    // but once ok is false nothing more is copied or scanned, even though the loop
                    // keeps going.
                    ok &= ensureDirectory(toDirName);
                    if (ok) {
                        File newDir = new File(toDirName);

                        notifyMediaScanner(newDir, context);

                        ok &= copyDirectory(context, partialFile, newDir);
                    }
                } else {
                    String fileName = partialFile.getName();

                    String fromDirName = fromDir.getName();

                    // Files land directly in toDir, which is ensured again for every file.
                    String newDirName = toDir.getAbsolutePath();
                    ok &= ensureDirectory(newDirName);

                    if(ok) {
                        File fromFile = new File(partialFile.getAbsolutePath());
                        File toFile = new File(newDirName + "/" + fileName);
                        ok &= copyFile(fromFile, toFile);
                        if (ok) {
                            notifyMediaScanner(toFile, context);
                        }
                    }
                }
            }
        }

        return ok;
    }

    /**
     * Streams in 1024-byte chunks until read returns -1. Both streams close through
     * try-with-resources, and any exception yields false.
     */
    public static boolean copyFile(File fromFile, File toFile) {
        boolean result = false;
        try (InputStream in = new FileInputStream(fromFile); OutputStream out = new FileOutputStream(toFile)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * True only when external storage is readable and the backup file exists there.
     */
    public static boolean hasExternalFile(Context context) {
        if (ExternalStorageHelper.isExternalStorageReadable()) {
            File backupDir = context.getExternalFilesDir(null);
            File backup = new File(backupDir, Strings.BACKUP_FILE_NAME);
            return backup.exists();
        }
        return false;
    }

    /**
     * Depth first, children are added before their parent, and every path is absolute. The suffix
     * test is case sensitive.
     */
    public static void collectFilesEndingWith(File root, String ext, List<String> files) {
        String path = root.getPath();
        File[] innerFiles = root.listFiles();

        if (innerFiles != null && innerFiles.length > 0) {
            for (File f : innerFiles) {
                collectFilesEndingWith(f, ext, files);
            }
        }

        path = root.getAbsolutePath();
        if (path.endsWith(ext)) {
            files.add(path);
        }
    }

    public static boolean isArchiveName(String path) {
        // Lowercasing makes the suffix match case insensitive, so BACKUP.ZIP matches .zip.
        path = path.toLowerCase();

        return path.endsWith(".tgz4") || path.endsWith(".zip");
    }

    /**
     * Same flow as writeExternalText, but with the caller's file name in place of the backup name.
     */
    public static boolean writeExternalFile(Context context, String shortName, String text) {
        if(isExternalStorageWritable()) {
            boolean ok = false;

            File filesDirFile = context.getExternalFilesDir(null);
            String filesDirPath = filesDirFile.getAbsolutePath();

            if (ensureDirectory(filesDirPath)) {
                notifyMediaScanner(new File(filesDirPath), context);
            }

            File backupFile = new File(filesDirFile, shortName);
            try (OutputStream stream = new FileOutputStream(backupFile)) {
                byte[] buf = text.getBytes();
                stream.write(buf, 0, buf.length);
                stream.flush();

                ok = true;
            } catch (Exception e) {
                ok = false;
            }
            if (ok) {
                notifyMediaScanner(backupFile, context);
                return true;
            }
        }
        return false;
    }

    /**
     * Fills an array sized from the file length, and any exception yields an empty string.
     */
    public static String readFile(File file) {
        String result = "";

        long len = file.length();
        byte[] bytes = new byte[(int) len];
        try {
            InputStream is = new FileInputStream(file);
            int chunkSize = bytes.length;
            int offset = 0;
            int bytesRead = 0;
            bytesRead = is.read(bytes, offset, chunkSize);
            // Short reads continue at the new offset. For example, a 10-byte file read as 6 then 4
            // brings offset to 10; the next call asks for 0 bytes, returns 0 and ends the loop.
            while (bytesRead > 0) {
                offset += bytesRead;
                bytesRead = is.read(bytes, offset, chunkSize - offset);
            }
            is.close();
            result = new String(bytes);
        } catch (Exception ex) {
            result = "";
        }

        return result;
    }
    /**
     * External data counts as present when the marker file exists under DATA_DIR in the external
     * files directory.
     */
    public static boolean isDataPresent(Context context) {
        if (ExternalStorageHelper.isExternalStorageReadable()) {
            File appHomeFile = new File(context.getFilesDir().getParentFile().getAbsolutePath());
            File externalAppHomeFile = context.getExternalFilesDir(null);
            String extMarkerPath = String.format("%s/%s", Strings.DATA_DIR, Strings.MARKER_FILE_NAME);
            if (new File(externalAppHomeFile, extMarkerPath).exists()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Copies the internal data directory, whose path is DATA_DIR appended to the app home path,
     * into the same relative path under the external files directory.
     */
    public static boolean restoreFromExternal(Context context) {
        boolean ok = false;

        if(ExternalStorageHelper.isExternalStorageWritable()) {
            File filesDirFile = context.getFilesDir();
            File appHomeFile = filesDirFile.getParentFile();
            File filesFile = new File(appHomeFile.getAbsolutePath() + Strings.DATA_DIR);
            File externalFilesDirFile = context.getExternalFilesDir(null);
            logTree(filesFile);

            ok = copyDirectory(context, filesFile, new File(externalFilesDirFile.getAbsolutePath() + Strings.DATA_DIR));
        }

        return ok;
    }

    /**
     * Copies the whole external files directory into the app home when the external marker exists,
     * then also requires the marker to exist internally. Without the external marker it returns
     * false.
     */
    public static boolean restoreAndVerify(Context context) {
        boolean ok = false;

        if (ExternalStorageHelper.isExternalStorageReadable()) {
            File appHomeFile = context.getFilesDir().getParentFile();
            File internalAppHomeFile = new File(appHomeFile.getAbsolutePath());
            File externalAppHomeFile = context.getExternalFilesDir(null);
            String extMarkerPath = String.format("%s/%s", Strings.DATA_DIR, Strings.MARKER_FILE_NAME);
            File extMarkerFile = new File(externalAppHomeFile, extMarkerPath);
            if (extMarkerFile.exists()) {
                ok = copyDirectory(context, externalAppHomeFile, internalAppHomeFile);
                logTree(internalAppHomeFile);
                // The internal marker path comes from formatting MARKER_PATH_FORMAT with the app
                // home directory.
                String intMarkerPath = String.format(Strings.MARKER_PATH_FORMAT, appHomeFile);
                File intMarkerFile = new File(intMarkerPath);
                if (ok && !intMarkerFile.exists()) {
                    ok = false;
                }
            }
        }

        return ok;
    }
}
