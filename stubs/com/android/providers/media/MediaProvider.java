// Stand-in for the device's media provider (authority "media"): answers MediaStore queries for the
// Images, Video and Audio collections of the external volume from an SQLite table of the files in the
// emulated external storage, rescanned before every call. Registered by the start runner and the tests.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaProvider extends ContentProvider {

    private static final String TABLE = "files";
    private static final String[] COLUMNS = {"_id", "_data", "_display_name", "title", "title_key",
            "mime_type", "media_type", "_size", "duration", "date_added", "date_modified", "datetaken",
            "bucket_id", "bucket_display_name", "relative_path", "artist", "album", "album_id",
            "is_music", "resolution", "width", "height", "orientation"};

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The table lives in memory only, so every new provider starts empty and rebuilds it by
        // scanning, unlike the device's database, which persists on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " _display_name TEXT, title TEXT, title_key TEXT, mime_type TEXT, media_type INTEGER,"
                + " _size INTEGER, duration INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " datetaken INTEGER, _mtime INTEGER, bucket_id TEXT, bucket_display_name TEXT, relative_path TEXT,"
                + " artist TEXT, album TEXT, album_id INTEGER, is_music INTEGER, resolution TEXT,"
                + " width INTEGER, height INTEGER, orientation INTEGER)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        // The folders are rescanned on every call, so files written a moment before are seen at
        // once; on a device, new files appear only after a media scan.
        scan();
        StringBuilder where = new StringBuilder(restriction(uri));
        String[] args = idArgs(uri, selectionArgs);
        if (selection != null && !selection.trim().isEmpty()) {
            where.append(" AND (").append(selection).append(")");
        }
        String[] columns = projection != null ? projection : COLUMNS;
        Cursor c = db.query(TABLE, columns, where.toString(), args, null, null, sortOrder);
        // A copy, so later rescans do not move rows under an open cursor.
        MatrixCursor out = new MatrixCursor(c.getColumnNames(), c.getCount());
        while (c.moveToNext()) {
            Object[] row = new Object[c.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                switch (c.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER: row[i] = c.getLong(i); break;
                    case Cursor.FIELD_TYPE_FLOAT: row[i] = c.getDouble(i); break;
                    case Cursor.FIELD_TYPE_NULL: row[i] = null; break;
                    default: row[i] = c.getString(i);
                }
            }
            out.addRow(row);
        }
        c.close();
        return out;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        scan();
        StringBuilder where = new StringBuilder(restriction(uri));
        String[] args = idArgs(uri, selectionArgs);
        if (selection != null && !selection.trim().isEmpty()) {
            where.append(" AND (").append(selection).append(")");
        }
        Cursor c = db.query(TABLE, new String[]{"_id", "_data"}, where.toString(), args, null, null, null);
        int count = 0;
        while (c.moveToNext()) {
            // Like the device, deleting a row deletes its file.
            new File(c.getString(1)).delete();
            count += db.delete(TABLE, "_id=?", new String[]{String.valueOf(c.getLong(0))});
        }
        c.close();
        return count;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        scan();
        String[] args = idArgs(uri, null);
        if (args == null) {
            throw new FileNotFoundException(uri.toString());
        }
        Cursor c = db.query(TABLE, new String[]{"_data"}, restriction(uri), args, null, null, null);
        String path = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized String getType(Uri uri) {
        String[] args = idArgs(uri, null);
        if (args == null) {
            return "vnd.android.cursor.dir/" + segment(uri);
        }
        scan();
        Cursor c = db.query(TABLE, new String[]{"mime_type"}, restriction(uri), args, null, null, null);
        String type = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserting does nothing here and gives null, unlike the device, which adds a row and
        // returns its uri.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updating changes nothing and reports 0 rows, unlike the device, which writes the given
        // values.
        return 0;
    }

    /** "images", "video", "audio" or "file" from content://media/<volume>/<kind>/media[/id]. */
    private static String segment(Uri uri) {
        List<String> seg = uri.getPathSegments();
        return seg.size() > 1 ? seg.get(1) : "file";
    }

    /** Row restriction of the collection, plus the id when the uri names one row. */
    private static String restriction(Uri uri) {
        String kind = segment(uri);
        String where;
        if (kind.equals("images")) {
            where = "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        } else if (kind.equals("video")) {
            where = "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        } else if (kind.equals("audio")) {
            where = "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        } else {
            where = "1=1";
        }
        return rowId(uri) != null ? where + " AND _id=?" : where;
    }

    private static String rowId(Uri uri) {
        List<String> seg = uri.getPathSegments();
        String last = seg.isEmpty() ? "" : seg.get(seg.size() - 1);
        return last.matches("\\d+") ? last : null;
    }

    /** Selection arguments with the row id in front when the uri names one row. */
    private static String[] idArgs(Uri uri, String[] selectionArgs) {
        String id = rowId(uri);
        if (id == null) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = id;
        for (int i = 0; i < n; i++) {
            args[i + 1] = selectionArgs[i];
        }
        return args;
    }

    /** Brings the table in line with the files: new files added, changed ones updated, gone ones dropped. */
    private void scan() {
        Map<String, long[]> known = new HashMap<>();
        Cursor c = db.query(TABLE, new String[]{"_data", "_id", "_mtime", "_size"},
                null, null, null, null, null);
        while (c.moveToNext()) {
            known.put(c.getString(0), new long[]{c.getLong(1), c.getLong(2), c.getLong(3)});
        }
        c.close();
        for (File root : roots()) {
            walk(root, root, known);
        }
        for (long[] gone : known.values()) {
            db.delete(TABLE, "_id=?", new String[]{String.valueOf(gone[0])});
        }
    }

    /**
     * The external storage, and the folder of the public directories when it lies elsewhere (as under
     * Robolectric, where Download is not inside getExternalStorageDirectory()).
     */
    private static List<File> roots() {
        List<File> roots = new ArrayList<>();
        File storage = Environment.getExternalStorageDirectory().getAbsoluteFile();
        roots.add(storage);
        File publicRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsoluteFile().getParentFile();
        if (!publicRoot.getPath().startsWith(storage.getPath() + File.separator) && !publicRoot.equals(storage)) {
            roots.add(publicRoot);
        }
        return roots;
    }

    private void walk(File root, File dir, Map<String, long[]> known) {
        File[] files = dir.listFiles();
        if (files == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        for (File f : files) {
            // Hidden files and folders are not media, as on the device.
            if (f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                // apps' private folders (Android/data, Android/obb) are not scanned
                if (!(dir.equals(root) && f.getName().equals("Android"))) {
                    walk(root, f, known);
                }
                continue;
            }
            String mime = mimeOf(f.getName());
            if (mime == null) {
                continue;
            }
            long[] row = known.remove(f.getAbsolutePath());
            if (row != null && row[1] == f.lastModified() && row[2] == f.length()) {
                continue;
            }
            ContentValues v = describe(root, f, mime);
            if (row == null) {
                db.insert(TABLE, null, v);
            } else {
                db.update(TABLE, v, "_id=?", new String[]{String.valueOf(row[0])});
            }
        }
    }

    private static String mimeOf(String name) {
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
        // Only these extensions are treated as media; other files are skipped, while the device
        // recognises more types.
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "webp": return "image/webp";
            case "gif": return "image/gif";
            case "bmp": return "image/bmp";
            case "mp4": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "mkv": return "video/x-matroska";
            case "webm": return "video/webm";
            case "mp3": return "audio/mpeg";
            case "ogg": return "audio/ogg";
            case "wav": return "audio/x-wav";
            case "m4a": return "audio/mp4";
            case "aac": return "audio/aac";
            case "aif": return "audio/x-aiff";
            default: return null;
        }
    }

    private static ContentValues describe(File root, File f, String mime) {
        ContentValues v = new ContentValues();
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        String title = dot > 0 ? name.substring(0, dot) : name;
        File parent = f.getParentFile();
        String rel = parent.getAbsolutePath().length() > root.getAbsolutePath().length()
                ? parent.getAbsolutePath().substring(root.getAbsolutePath().length() + 1) + "/" : "";
        int type = mime.startsWith("image/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                : mime.startsWith("video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        v.put("_data", f.getAbsolutePath());
        v.put("_display_name", name);
        v.put("title", title);
        v.put("title_key", title.toLowerCase(Locale.US));
        v.put("mime_type", mime);
        v.put("media_type", type);
        v.put("_size", f.length());
        v.put("date_added", f.lastModified() / 1000);
        v.put("date_modified", f.lastModified() / 1000);
        v.put("datetaken", f.lastModified());
        v.put("_mtime", f.lastModified());
        v.put("bucket_id", String.valueOf(parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
        v.put("bucket_display_name", parent.getName());
        v.put("relative_path", rel);
        // Every file gets the unknown artist, while the device reads the artist from the file's
        // tags.
        v.put("artist", MediaStore.UNKNOWN_STRING);
        v.put("album", parent.getName());
        v.put("album_id", (long) parent.getAbsolutePath().hashCode() & 0xffffffL);
        v.put("is_music", type == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO ? 1 : 0);
        if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getAbsolutePath(), o);
            v.put("width", o.outWidth);
            v.put("height", o.outHeight);
            v.put("resolution", o.outWidth + "x" + o.outHeight);
            // Orientation is always 0 here, while the device takes it from the photo's EXIF data.
            v.put("orientation", 0);
        } else {
            v.put("duration", duration(f));
        }
        return v;
    }

    /** Duration in ms: MediaMetadataRetriever where it answers, else the host's ffprobe, else 0. */
    private static long duration(File f) {
        try {
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            r.setDataSource(f.getAbsolutePath());
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            r.release();
            if (d != null) {
                return Long.parseLong(d);
            }
        } catch (Throwable ignored) {
        }
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=nw=1:nk=1", f.getAbsolutePath()).redirectErrorStream(true).start();
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = in.readLine();
            p.waitFor();
            return line == null ? 0 : (long) (Double.parseDouble(line.trim()) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }
}
