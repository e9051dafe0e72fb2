package ch.fenravia.titilisexplore.home.weather;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client for the ticket shop API (WeatherApiInterface); answers are read with Gson.
 */
public class WeatherApi {

    /**
     * Retrofit requires the base URL to end with "/"; the interface paths are resolved against it.
     */
    public static final String BASE_URL = "https://ticketshop.example/";
    /**
     * Built on the first getClient call and reused by every later call.
     */
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks update views and show dialogs, so they run on the main thread
                    // (what Retrofit does by default on Android).
                    .callbackExecutor(new Executor() {
                        private final Handler handler = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable command) {
                            // Posts to the main looper's queue, so a callback runs after the
                            // current main-thread work, even when the call finished on the main
                            // thread.
                            handler.post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
