package com.galmeto.update;

import android.content.Context;

import java.io.File;

/** Where downloaded update files go. */
public class FileConstans {

    /** The update folder, ending with a separator. */
    public String getPath(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "update");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
