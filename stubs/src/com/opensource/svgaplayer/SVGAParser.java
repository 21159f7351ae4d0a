// Stand-in for SVGAPlayer's SVGAParser: no decoder here; a parse completes on the main thread with an empty entity.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class SVGAParser {
    private static final Handler main = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
    }

    /** Decodes the named file from the assets. */
    public void parse(String assetName, ParseCompletion callback) {
        complete(assetName != null, callback);
    }

    /** Decodes the file at url. */
    public void parse(URL url, ParseCompletion callback) {
        complete(url != null, callback);
    }

    /** Decodes the assets file at the given path. */
    public void decodeFromAssets(String assetPath, ParseCompletion callback) {
        complete(assetPath != null, callback);
    }

    private void complete(final boolean found, final ParseCompletion callback) {
        main.post(() -> {
            if (found) {
                callback.onComplete(new SVGAVideoEntity());
            } else {
                callback.onError();
            }
        });
    }

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }
}
