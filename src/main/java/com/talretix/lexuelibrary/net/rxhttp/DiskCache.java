/*
 * Stores HTTP response bodies on disk in an LRU cache keyed by the MD5 hex of the URL, so every
 * URL becomes a fixed-length key. Each entry holds two values: index 0 is metadata with the
 * content type on the first line and the byte length on the second, and index 1 is the raw body.
 * put writes both values and commits them together. get reads the metadata back and wraps the body
 * file as a ResponseBody whose stream must be closed to release the entry.
 */
package com.talretix.lexuelibrary.net.rxhttp;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.internal.cache.DiskLruCache;
import okhttp3.internal.io.FileSystem;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.ForwardingSource;
import okio.Okio;

public class DiskCache {
    private DiskLruCache cache;

    public DiskCache(File directory, long maxSize) {
        this(directory, maxSize, FileSystem.SYSTEM);
    }

    private DiskCache(File directory, long maxSize, FileSystem fileSystem) {
        // The value count of 2 must match indexes 0 and 1 used by get and put; maxSize is the byte
        // limit past which least recently used entries are evicted.
        cache = DiskLruCache.create(fileSystem, directory, 201806, // app version
                2, // value count per entry
                maxSize // maxSize
        );
    }

    private void abortQuietly(DiskLruCache.Editor editor) {
        try {
            if (editor != null) {
                editor.abort();
            }
        } catch (IOException ignored) {
        }
    }

    private String hashKey(String key) {
        return ByteString.encodeUtf8(key).md5().hex();
    }

    public ResponseBody get(String url) {
        try {
            String key = hashKey(url);

            // A null snapshot is a miss; any IOException below is printed and also ends in a null
            // return.
            DiskLruCache.Snapshot snapshot = cache.get(key);
            if (snapshot == null) {
                return null;
            }

            BufferedSource metaSource = Okio.buffer(snapshot.getSource(0));
            String contentType;
            long contentLength;
            try {
                contentType = metaSource.readUtf8LineStrict();
                contentLength = metaSource.readDecimalLong();
                metaSource.close();
            } catch (IOException e) {
                // On a malformed metadata file the snapshot is released before rethrowing, since
                // no body will hold it.
                snapshot.close();
                throw e;
            }

            BufferedSource bodySource = Okio.buffer(snapshot.getSource(1));
            bodySource = Okio.buffer(new ForwardingSource(bodySource) {
                @Override
                public void close() throws IOException {
                    // The snapshot stays open while the caller reads the body; closing the
                    // returned body, as string() does, releases it.
                    snapshot.close();
                    super.close();
                }
            });

            return ResponseBody.create(MediaType.parse(contentType), contentLength, bodySource);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Store the url content to disk.
     */
    public void put(String url, ResponseBody body) {
        String key = hashKey(url);

        String type = body.contentType().toString();
        long length = body.contentLength();
        BufferedSource source = body.source();

        DiskLruCache.Editor editor = null;
        try {
            editor = cache.edit(key);
            if (editor == null) {
                // The editor is in progress by others. Ignore this request
                return;
            }

            BufferedSink sink = Okio.buffer(editor.newSink(1));
            // Exactly length bytes are copied; an unknown length is replaced by the count copied.
            // This is the same length that get() later reports.
            if (length == -1) {
                length = sink.writeAll(source);
            } else {
                sink.write(source, length);
            }
            sink.close();

            sink = Okio.buffer(editor.newSink(0));
            sink.writeUtf8(type);
            // At first line
            sink.writeByte('\n');
            sink.writeDecimalLong(length);
            // At second line
            sink.writeByte('\n');
            sink.close();
            // Commit makes both values visible at once; on any IOException the editor is aborted
            // instead, so no half-written entry remains.
            editor.commit();
        } catch (IOException e) {
            abortQuietly(editor);
            e.printStackTrace();
        }
    }
}
