/*
 * Keeps a file path and, while being constructed, opens the file in a MediaPlayer to read its
 * length and duration.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

public class MediaFileHolder {
    public String path;

    public MediaFileHolder(Context context, String path){
        this.path = path;

        MediaPlayer mp = null;
        File file = new File(path);
        file.exists();

        try {
            Uri uri = Uri.fromFile(file);
            mp = MediaPlayer.create(context, uri);

            if(mp != null) {
                long size = file.length();
                long duration;

                try {
                    duration = mp.getDuration();
                } catch(NullPointerException e) {
                    throw e;
                } finally {
                    // Released in finally so the player is freed even when getDuration throws. The
                    // outer catch then swallows any exception, so construction always completes
                    // with path set.
                    mp.release();
                    mp = null;
                }
            }
        }
        catch (Exception e) {
        }
    }

    public String getPath() {
        return path;
    }
}
