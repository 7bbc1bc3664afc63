// Stands in for Volley's DiskBasedCache (obfuscated e): one file per key in the root folder, pruned to the size limit.
package com.android.volley.a;

import com.android.volley.b;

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

public class e implements b {
    private static final int MAGIC = 0x566c4331;
    private static final String PREFIX = "volley-";
    private final File root;
    private final int maxBytes;
    /** Key to file size, least recently used first. */
    private final LinkedHashMap<String, Long> sizes = new LinkedHashMap<>(16, 0.75f, true);
    private long total;

    public e(File root, int maxBytes) {
        this.root = root;
        this.maxBytes = maxBytes;
    }

    private File file(String key) {
        return new File(root, PREFIX + Integer.toHexString(key.hashCode()));
    }

    /** initialize(): indexes the entries already on disk. */
    @Override
    public synchronized void a() {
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
                if (in.readInt() == MAGIC) {
                    index(in.readUTF(), f.length());
                }
            } catch (IOException ignored) {
                // not one of ours
            }
        }
    }

    /** get(): the entry stored under key, or null. */
    @Override
    public synchronized a_2 a(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)))) {
            if (in.readInt() != MAGIC || !key.equals(in.readUTF())) {
                return null;
            }
            a_2 entry = new a_2();
            String etag = in.readUTF();
            entry.b = etag.isEmpty() ? null : etag;
            entry.c = in.readLong();
            entry.d = in.readLong();
            entry.e = in.readLong();
            entry.f = in.readLong();
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (int n = in.readInt(); n > 0; n--) {
                headers.put(in.readUTF(), in.readUTF());
            }
            entry.g = headers;
            entry.a = new byte[in.readInt()];
            in.readFully(entry.a);
            sizes.get(key);
            return entry;
        } catch (IOException ex) {
            b(key);
            return null;
        }
    }

    /** put(): writes the entry and prunes the oldest ones beyond the size limit. */
    @Override
    public synchronized void a(String key, a_2 entry) {
        root.mkdirs();
        File f = file(key);
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)))) {
            out.writeInt(MAGIC);
            out.writeUTF(key);
            out.writeUTF(entry.b == null ? "" : entry.b);
            out.writeLong(entry.c);
            out.writeLong(entry.d);
            out.writeLong(entry.e);
            out.writeLong(entry.f);
            Map<String, String> headers = entry.g == null ? new TreeMap<>() : entry.g;
            out.writeInt(headers.size());
            for (Map.Entry<String, String> h : headers.entrySet()) {
                out.writeUTF(h.getKey());
                out.writeUTF(h.getValue() == null ? "" : h.getValue());
            }
            byte[] data = entry.a == null ? new byte[0] : entry.a;
            out.writeInt(data.length);
            out.write(data);
        } catch (IOException ex) {
            f.delete();
            return;
        }
        index(key, f.length());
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

    /** remove() */
    @Override
    public synchronized void b(String key) {
        file(key).delete();
        Long old = sizes.remove(key);
        if (old != null) {
            total -= old;
        }
    }

    /** clear() */
    @Override
    public synchronized void b() {
        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith(PREFIX)) {
                    f.delete();
                }
            }
        }
        sizes.clear();
        total = 0;
    }
}
