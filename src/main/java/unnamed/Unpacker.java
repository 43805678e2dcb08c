/*
 * Copies every entry of a zip archive into a target folder at its relative path, creating
 * directories as they appear.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a package archive into a folder.
 */
public class Unpacker {

    public void unpack(String zipPath, String targetPath) throws IOException {
        File target = new File(targetPath);
        ZipFile zipFile = new ZipFile(zipPath);

        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names resolve against the target folder, so nested names rebuild the
                // archive's layout.
                File out = new File(target, entry.getName());

                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parents are created for files too, since an archive may hold a file without a
                // separate entry for its folder.
                out.getParentFile().mkdirs();

                InputStream in = zipFile.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                }
                os.close();
                in.close();
            }
        } finally {
            // Closing in finally releases the archive even when a copy fails.
            zipFile.close();
        }
    }
}
