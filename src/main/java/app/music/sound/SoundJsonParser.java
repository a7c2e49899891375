/*
 * Splits a server sound response into the files that JsonFileStore keeps. For each category in
 * "data", it adds Id and Cat_Name to the tab array, sets each sound's SoundFile to sound_path plus
 * its Sound_Url, and saves that category's sounds under the category name. The tab list is saved
 * only after the loop, so a JSON error partway through leaves the earlier category files written
 * but no new tab file.
 */
package app.music.sound;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundJsonParser {

    public void parseSounds(JSONObject response, Context context) {
        try {
            String soundPath = response.getString("sound_path");
            JSONArray dataArray = response.getJSONArray("data");

            JSONArray tabJsonArray = new JSONArray();
            JSONArray whatsNewJsonArray = new JSONArray();

            for (int i = 0; i < dataArray.length(); ++i) {
                JSONObject dataObj = dataArray.getJSONObject(i);

                String categoryId = dataObj.getString("Sound_Category_Id");
                String categoryName = dataObj.getString("Category_Name");

                JSONObject tabObj = new JSONObject();
                tabObj.put("Id", categoryId);
                tabObj.put("Cat_Name", categoryName);
                tabJsonArray.put(tabObj);

                JSONArray soundArray = dataObj.getJSONArray("sounds");

                for (int j = 0; j < soundArray.length(); ++j) {
                    JSONObject soundObj = soundArray.getJSONObject(j);
                    // SoundFile is sound_path followed directly by Sound_Url, with no separator
                    // added. SongPlayer.parseSongs later reads this field as the song's URL.
                    soundObj.put("SoundFile", soundPath + soundObj.getString("Sound_Url"));
                    whatsNewJsonArray.put(soundObj);
                }
                JsonFileStore.saveCategoryJson(soundArray.toString(), categoryName);
            }

            JsonFileStore.saveTabJson(tabJsonArray.toString());

        } catch (JSONException e) {
            Log.e("RetrofitResponce", "Error.. " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reports online whenever ConnectivityManager has an active network, whatever its connection
     * state.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = null;
        try {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
        }

        return cm.getActiveNetworkInfo() != null;
    }
}
