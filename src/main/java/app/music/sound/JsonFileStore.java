/*
 * Keeps the sound catalogue as JSON files in a folder under the app's data directory. One tab file
 * lists the categories, and each category has its own file of sounds. Writers take JSON that is
 * already serialized; readers return the whole file as a String, or null when anything fails.
 * parseCategories turns the tab JSON into Category objects. Every method is static, and I/O errors
 * are printed and swallowed.
 */
package app.music.sound;

import android.util.Log;

import com.zenvaza.photovideomaker.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.music.model.Category;

public class JsonFileStore {

    public static String assetFolderName = "asset_theam_mbit";
    public static String jsonFileName = "all_tab_offline_json.json";

    /**
     * Returns dataDir/asset_theam_mbit, creating only that last folder level with mkdir when it is
     * missing.
     */
    public static String getAssetDir() {
        String AssetRootPath = MyApplication.getInstance().getDataDir() + "/" + assetFolderName;
        File file = new File(AssetRootPath);
        if (!file.exists()) {
            file.mkdir();
        }
        return file.getAbsolutePath();
    }

    public static void saveTabJson(String tabJson) {
        try (FileWriter fileWriter = new FileWriter(getAssetDir() + "/" + jsonFileName)) {
            fileWriter.write(tabJson);
            fileWriter.flush();
            Log.d("WWW", "mCreateAndSaveTabJsonFile() called Save Done");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveCategoryJson(String categoryJson, String categoryName) {
        // The category name becomes the file name. If resolveInDir rejects it, the IOException is
        // caught and nothing is written.
        try (FileWriter fileWriter = new FileWriter(resolveInDir(getAssetDir(), categoryName + ".json"))) {
            fileWriter.write(categoryJson);
            fileWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String readTabJson() {
        String json = null;
        try {
            String AssetRootPath = MyApplication.getInstance().getDataDir() + "/" + assetFolderName;

            try (FileInputStream fileInputStream = new FileInputStream(new File(AssetRootPath + "/" + jsonFileName))) {
                // Uses available() as the file size and reads everything into one buffer. The
                // bytes are then decoded with the platform default charset.
                int size = fileInputStream.available();
                byte[] buffer = new byte[size];
                fileInputStream.read(buffer);

                json = new String(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    public static String readCategoryJson(String tabName) {
        String json = null;
        try {
            // the "What's New" tab is stored under a file name without spaces or quotes
            if (tabName.equals("What's New")) {
                tabName = "WhatsNew";
            }
            String AssetRootPath = MyApplication.getInstance().getDataDir() + "/" + assetFolderName;

            try (FileInputStream fileInputStream = new FileInputStream(resolveInDir(AssetRootPath, tabName + ".json"))) {
                int size = fileInputStream.available();
                byte[] buffer = new byte[size];
                fileInputStream.read(buffer);

                json = new String(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Canonicalizes both paths and requires the file to lie strictly inside dir. For example,
     * "../x.json" resolves outside dir, and a name that resolves to dir itself lacks the trailing
     * separator; both throw.
     */
    private static File resolveInDir(String dir, String name) throws IOException {
        File base = new File(dir).getCanonicalFile();
        File file = new File(base, name).getCanonicalFile();
        if (!file.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    /**
     * An empty array gives an empty list. Null input, or any entry missing Id or Cat_Name, gives
     * null instead.
     */
    public static ArrayList<Category> parseCategories(String categoryJson) {
        ArrayList<Category> categories = new ArrayList<>();

        try {
            if (categoryJson != null) {
                JSONArray jsonArray = new JSONArray(categoryJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Category category = new Category();

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    category.setId(jsonObject.getString("Id"));
                    category.setName(jsonObject.getString("Cat_Name"));
                    categories.add(category);
                }
                return categories;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }
}
