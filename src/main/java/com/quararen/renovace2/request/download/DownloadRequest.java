/*
 * Streams one HTTP GET into a file through a shared OkHttp client. The Observable runs on the IO
 * scheduler and emits cumulative progress after each buffer write. Each subscription downloads
 * again and overwrites the file.
 */
package com.quararen.renovace2.request.download;

import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Downloads url into the file at path. */
public class DownloadRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String url;
    private final String path;

    public DownloadRequest(String url, String path) {
        this.url = url;
        this.path = path;
    }

    /** Emits (bytes written, total bytes) as the download progresses, on an IO thread. */
    public Observable<Pair<Long, Long>> download() {
        return Observable.<Pair<Long, Long>>create(emitter -> {
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                // Thrown errors, such as this one for a non-2xx status, reach the subscriber as
                // onError through create.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                long total = response.body().contentLength();
                File file = new File(path);
                file.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    // Reading stops once the subscriber disposes, which leaves a partial file.
                    for (int n; !emitter.isDisposed() && (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        done += n;
                        // With no known length, contentLength is -1 and the total stays one above
                        // done, so after 8192 bytes the pair is (8192, 8193) and never looks
                        // complete early.
                        emitter.onNext(new Pair<>(done, total > 0 ? total : done + 1));
                    }
                    if (total <= 0) {
                        // This last pair, with total equal to done, marks the end of an
                        // unknown-length download.
                        emitter.onNext(new Pair<>(done, done));
                    }
                }
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }
}
