/*
 * Downloads a URL to a file with a per-instance OkHttpClient and exposes the work as an Observable
 * of integer progress percentages. Nothing runs until subscription. The request and file writes
 * then run on the io scheduler, and events arrive on the Android main thread. Bytes are streamed
 * into a temp file named from the URL, and the target is reached only by renaming that file after
 * the whole body has been read. Errors reach the subscriber through notifyError.
 */
package com.talretix.lexuelibrary.utils;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.ByteString;

public class FileDownloader {

    OkHttpClient client;

    private FileDownloader() {
        client = new OkHttpClient.Builder().build();
    }

    /**
     * Each call builds a new instance with its own default OkHttpClient.
     */
    public static FileDownloader create() {
        return new FileDownloader();
    }

    public Observable<Integer> download(final Context context, final String url,
                               final File target, final boolean overwrite) {
        return Observable
                .create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> sub0) throws Exception {
                        // When overwrite is false and target exists, no request is made: 100 goes
                        // to sub0.onNext, then sub0.onComplete is called.
                        if (!overwrite && target.exists()) {
                            sub0.onNext(100);
                            sub0.onComplete();
                            return;
                        }

                        Response response = null;

                        try {
                            Request request = new Request.Builder().url(url).build();

                            // execute blocks on the io thread, and any exception while building
                            // the request or running the call ends the stream with an error.
                            response = client.newCall(request).execute();

                        } catch (Exception ex) {
                            notifyError(sub0, ex);
                            return;
                        }

                        if (response == null) {
                            return;
                        }

                        // Only 200 and 201 write a file. Other codes end in the error callback.
                        if (response.code() == 200 || response.code() == 201) {
                            InputStream is = null;
                            byte buffer[] = new byte[2048];
                            FileOutputStream fos = null;

                            // The MD5 hex of the URL's UTF-8 bytes names the temp file, so a given
                            // URL always maps to the same temp path.
                            File tmpFile = new File(StorageDirs.getDownloadTempDir(context),
                                    ByteString.encodeUtf8(url).md5().hex() + "_lexue.tmp");

                            if (!tmpFile.exists()) {
                                tmpFile.createNewFile();
                            }

                            try {
                                is = response.body().byteStream();
                                long totalReadBytes = response.body().contentLength();
                                long readedBytes = 0;

                                fos = new FileOutputStream(tmpFile);
                                int len = 0;
                                while ((len = is.read(buffer)) != -1) {
                                    // On disposal the loop returns without a terminal event, and
                                    // the finally block still closes both streams.
                                    if (sub0.isDisposed()) {
                                        return;
                                    }
                                    fos.write(buffer, 0, len);
                                    readedBytes += len;
                                    // When the server sends no length, contentLength is -1 and no
                                    // progress is emitted, only completion. Example: 1024 of 4096
                                    // bytes read gives 25.
                                    if (totalReadBytes > 0) {
                                        sub0.onNext((int) (readedBytes * 1f / totalReadBytes * 100));
                                    }
                                }

                                fos.flush();

                                // The file is moved onto target rather than copied. A failed
                                // rename goes through the catch below like any read or write
                                // error.
                                if (!tmpFile.renameTo(target)) {
                                    throw new IOException("Cannot move downloaded file to " + target);
                                }

                                sub0.onComplete();

                            } catch (Exception e) {
                                if (tmpFile.exists()) {
                                    // deleteOnExit only marks the temp file for deletion when the
                                    // VM exits, so the file stays on disk until then.
                                    tmpFile.deleteOnExit();
                                }

                                notifyError(sub0, e);
                            } finally {
                                try {
                                    if (is != null) is.close();
                                    if (fos != null) fos.close();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                        } else {
                            // The response is closed before the error is reported, which releases
                            // it for non-success codes.
                            response.close();
                            notifyError(sub0, new IOException("HTTP " + response.code() + " for " + url));
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void notifyError(ObservableEmitter<Integer> sub0, Exception ex) {
        // A disposed subscriber gets nothing, not even the error.
        sub0.tryOnError(ex);
    }
}
