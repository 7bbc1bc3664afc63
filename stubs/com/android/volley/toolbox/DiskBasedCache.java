// Stands in for Volley's DiskBasedCache: one file per key in the root folder, pruned to the size limit.
package com.android.volley.toolbox;

import com.android.volley.Cache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class DiskBasedCache implements Cache {
    private static final int MAGIC = 0x566c4331;
    private static final String PREFIX = "volley-";
    private final File root;
    private final int maxBytes;
    /** Key to file size, least recently used first. */
    private final LinkedHashMap<String, Long> sizes = new LinkedHashMap<>(16, 0.75f, true);
    private long total;

    public DiskBasedCache(File root, int maxBytes) {
        this.root = root;
        this.maxBytes = maxBytes;
    }

    private File file(String key) {
        return new File(root, PREFIX + Integer.toHexString(key.hashCode()));
    }

    /** Indexes the entries already on disk. */
    @Override
    public synchronized void initialize() {
        root.mkdirs();
        File[] files = root.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (!f.getName().startsWith(PREFIX)) {
                continue;
            }
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)))) {
                // A prefixed file that cannot be read or holds another magic stays on disk and is
                // left out of total, while Volley deletes unreadable cache files.
                if (in.readInt() == MAGIC) {
                    index(in.readUTF(), f.length());
                }
            } catch (IOException ignored) {
                // not one of ours
            }
        }
    }

    /** The entry stored under key, or null. */
    @Override
    public synchronized Entry get(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)))) {
            if (in.readInt() != MAGIC || !key.equals(in.readUTF())) {
                return null;
            }
            Entry entry = new Entry();
            String etag = in.readUTF();
            entry.etag = etag.isEmpty() ? null : etag;
            entry.serverDate = in.readLong();
            entry.lastModified = in.readLong();
            entry.ttl = in.readLong();
            entry.softTtl = in.readLong();
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (int n = in.readInt(); n > 0; n--) {
                headers.put(in.readUTF(), in.readUTF());
            }
            entry.responseHeaders = headers;
            entry.data = new byte[in.readInt()];
            in.readFully(entry.data);
            sizes.get(key);
            return entry;
        } catch (IOException ex) {
            remove(key);
            return null;
        }
    }

    /** Writes the entry and prunes the oldest ones beyond the size limit. */
    @Override
    public synchronized void put(String key, Entry entry) {
        root.mkdirs();
        File f = file(key);
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)))) {
            out.writeInt(MAGIC);
            out.writeUTF(key);
            out.writeUTF(entry.etag == null ? "" : entry.etag);
            out.writeLong(entry.serverDate);
            out.writeLong(entry.lastModified);
            out.writeLong(entry.ttl);
            out.writeLong(entry.softTtl);
            Map<String, String> headers = entry.responseHeaders == null ? new TreeMap<>() : entry.responseHeaders;
            out.writeInt(headers.size());
            for (Map.Entry<String, String> h : headers.entrySet()) {
                out.writeUTF(h.getKey());
                out.writeUTF(h.getValue() == null ? "" : h.getValue());
            }
            byte[] data = entry.data == null ? new byte[0] : entry.data;
            out.writeInt(data.length);
            out.write(data);
        } catch (IOException ex) {
            f.delete();
            return;
        }
        index(key, f.length());
        // Pruning runs after the write and counts the new file: with maxBytes 1000, an old
        // 100-byte entry and a new 950-byte one make 1050, which drops to 950 and then 0, so the
        // new entry goes too; Volley prunes before writing to make room.
        if (total > maxBytes) {
            Iterator<Map.Entry<String, Long>> it = sizes.entrySet().iterator();
            while (it.hasNext() && total > maxBytes * 0.9) {
                Map.Entry<String, Long> oldest = it.next();
                file(oldest.getKey()).delete();
                total -= oldest.getValue();
                it.remove();
            }
        }
    }

    private void index(String key, long size) {
        Long old = sizes.put(key, size);
        total += size - (old == null ? 0 : old);
    }

    @Override
    public synchronized void remove(String key) {
        file(key).delete();
        Long old = sizes.remove(key);
        if (old != null) {
            total -= old;
        }
    }

    @Override
    public synchronized void clear() {
        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                // Only files named with PREFIX are deleted, while Volley's clear deletes every
                // file in the root folder.
                if (f.getName().startsWith(PREFIX)) {
                    f.delete();
                }
            }
        }
        sizes.clear();
        total = 0;
    }
}
