package app.music.online.sound.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit client of the music catalogue server. The base URL is the string resource
 * catalogue_base_url, or the system property catalogue.base.url when set. Callbacks run on the
 * main thread.
 */
public class ApiClient {

    public static Retrofit getRetrofit(Context context) {
        // The system property wins over the resource. The resource string is still read on every
        // call, because it is the default argument.
        String baseUrl = System.getProperty("catalogue.base.url", context.getString(R.string.catalogue_base_url));
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // A new Retrofit is built on each call. Retrofit rejects a base URL whose path does not
        // end in '/', so both sources must end with one.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(command -> mainHandler.post(command))
                .build();
    }

    public interface ApiService {
        /** The catalogue: sound_path and data[] of categories with their sounds. */
        @GET("getCategories")
        Call<JsonObject> getCategories(@Query("type") String type);
    }
}
