/*
 * Keeps string key/value pairs in memory in a NameValueList and stores them as JSON in a private
 * app file. open must be called first: it records the file name, resets data to an empty list and
 * loads the file when it is readable. put and get then work only on memory, and nothing reaches
 * disk until save writes the whole list back over the file.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileKeyValuePairStore implements KeyValueStore {

    private final Context context;

    private NameValueList data;
    private String fileName;

    public FileKeyValuePairStore(Context context) {
        this.context = context;
    }

    static String readFile(File file) throws IOException {

        final InputStream inStream = new FileInputStream(file);

        try {
            return readStream(inStream);

        } finally {
            inStream.close();
        }
    }

    static String readStream(InputStream in) throws IOException {

        // Reads with the default charset. Line breaks are dropped when the lines are joined, which
        // leaves JSON whose strings contain no raw line breaks unchanged.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

        try {
            StringBuilder str = new StringBuilder();

            String line;

            while ((line = reader.readLine()) != null)
                str.append(line);

            return str.toString();

        } finally {

            reader.close();
        }
    }

    private boolean loadFile(File src) {

        try {
            final String json = readFile(src);
            // Replaces the empty list that open created. A null result is turned back into an
            // empty list below, so get and put never see null.
            data = GsonUtils.fromJson(NameValueList.class, json);
        } catch (IOException ex) {
            Analytics.logException(ex, "FileStore.read");
            // data keeps the empty list from open, because the assignment above never ran.
            return false;
        }

        if (data == null)
            data = new NameValueList();

        return true;
    }

    @Override
    public void save() {
        // Serialises the whole list on every save.
        String json = GsonUtils.toJson(data, GsonUtils.NamingStyle.UpperCamelCase);

        try {
            // MODE_PRIVATE replaces any existing file contents. Failures are logged and rethrown
            // unchecked so the caller learns that the write was lost.
            FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write(json.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (Exception ex) {
            Analytics.logException(ex, "store");
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void put(String key, String value) {
        // Changes memory only; call save to persist. Before open, data is null and this throws
        // NullPointerException.
        data.putValue(key, value);
    }

    @Override
    public boolean open(String name) {

        fileName = name;
        data = new NameValueList();

        File file = context.getFileStreamPath(name);

        Log.d("FileKeyValuePairStore", "open - " + name + ".exists?" + Boolean.toString(file.exists()));
        Log.d("FileKeyValuePairStore", "open - " + name + ".canread?" + Boolean.toString(file.canRead()));

        // A missing or unreadable file returns false, but data is still an empty list, so the
        // store can be filled and saved.
        if (file.exists() && file.canRead()) {
            return loadFile(file);
        }

        return false;
    }

    @Override
    public String get(String name) {
        return data.getValue(name);
    }
}
