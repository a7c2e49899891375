/*
 * Builds the language list from the raw JSON resource and gives it to LanguageAdapter in a
 * vertical list. loadLanguages reads the whole file into memory, parses it as a JSON array and
 * creates one LanguageItem per entry. The toolbar shows a styled title instead of the default one.
 */
package com.zenvaza.photovideomaker.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.adapter.LanguageAdapter;
import app.locale.AdBannerLoader;
import app.locale.LanguageItem;

import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

/**
 * Lists the app's languages (raw/languages.json); choosing one is handled by LanguageAdapter.
 */
public class LanguageActivity extends AppCompatActivity {

    public RecyclerView languageList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(R.string.language);
        AdBannerLoader.styleTextView(this, title);
        languageList = findViewById(R.id.rvLanguages);
        languageList.setLayoutManager(new LinearLayoutManager(this));
        languageList.setAdapter(new LanguageAdapter(this, loadLanguages()));
    }

    /** Reads code, name and native name of each language. */
    public final ArrayList<LanguageItem> loadLanguages() {
        ArrayList<LanguageItem> items = new ArrayList<>();
        // The try-with-resources closes the raw stream even when reading or parsing fails.
        try (InputStream in = getResources().openRawResource(R.raw.languages)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream; with a 4096-byte buffer it does not return
            // 0, so the loop stops only at the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            JSONArray array = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // getString throws JSONException when any of the three keys is missing, which
                // stops the loop.
                items.add(new LanguageItem(o.getString("code"), o.getString("name"), o.getString("nativeName")));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
}
