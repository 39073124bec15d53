package support;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the system MediaStore's Downloads table (not the real provider): an inserted row is
 * a file under the shared storage root at its RELATIVE_PATH / DISPLAY_NAME (".txt" added for text/plain,
 * as the system does), written through its content URI (appending). Register it with
 * Robolectric.setupContentProvider(MediaStoreDownloads.class, MediaStore.AUTHORITY).
 */
public class MediaStoreDownloads extends ContentProvider {

    private int rows;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String name = values.getAsString(MediaStore.Downloads.DISPLAY_NAME);
        if ("text/plain".equals(values.getAsString(MediaStore.Downloads.MIME_TYPE)) && !name.endsWith(".txt")) {
            name += ".txt";
        }
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile();
        File file = new File(new File(root, values.getAsString(MediaStore.Downloads.RELATIVE_PATH)), name);
        file.getParentFile().mkdirs();
        Uri row = Uri.withAppendedPath(uri, String.valueOf(++rows));
        try {
            shadowOf(getContext().getContentResolver()).registerOutputStream(row, new FileOutputStream(file, true));
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return row;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "text/plain";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
