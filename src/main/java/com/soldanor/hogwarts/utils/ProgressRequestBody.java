/*
 * Streams a file into an OkHttp request in 2048-byte chunks and tells an UploadCallbacks listener
 * how far the upload has got. writeTo posts uploadStart, then one onProgressUpdate per chunk
 * written, then onFinish; if a read or write fails it posts onError and rethrows, so onFinish is
 * skipped. Every callback is posted to a Handler on the main looper, so the listener runs on the
 * UI thread, in that order, while the bytes are written on OkHttp's thread. contentLength reports
 * the file's size, which is the number of bytes writeTo sends if the file does not change
 * meanwhile.
 */
package com.soldanor.hogwarts.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A multipart file body that streams the file in chunks and reports the share sent so far to its
 * UploadCallbacks, on the main thread. type is the file's extension: "pdf" is sent as
 * application/pdf, any other type as an image of that type (e.g. "png" as image/png).
 */
public class ProgressRequestBody extends RequestBody {

    private static final int CHUNK_SIZE = 2048;

    private final File mFile;
    private final UploadCallbacks mListener;
    private final String mType;
    /**
     * Bound to the main looper when the body is built, so posting works from whatever thread
     * OkHttp writes on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ProgressRequestBody(File file, UploadCallbacks listener, String type) {
        this.mFile = file;
        this.mListener = listener;
        this.mType = type;
    }

    @Override
    public MediaType contentType() {
        if ("pdf".equals(mType)) {
            return MediaType.parse("application/pdf");
        }
        return MediaType.parse("image/" + mType);
    }

    @Override
    public long contentLength() {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = mFile.length();
        long uploaded = 0;
        byte[] buffer = new byte[CHUNK_SIZE];
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.uploadStart();
            }
        });
        try (FileInputStream in = new FileInputStream(mFile)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                // 100 * uploaded is long arithmetic and is then truncated: for a 5000-byte file
                // the three chunks give 40, 81 and 100. An empty file never reaches this line,
                // because its first read returns -1.
                final int percentage = (int) (100 * uploaded / total);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onProgressUpdate(percentage);
                    }
                });
            }
        } catch (IOException e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError();
                }
            });
            throw e;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onFinish();
            }
        });
    }

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onError();

        void onFinish();

        void uploadStart();
    }
}
