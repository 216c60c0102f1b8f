package api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenrirex.mikvahcloud.MyApp;
import com.zenrirex.mikvahcloud.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the one ApiService of the app, against the server address in the api_base_url setting.
 * Each call carries the stored token (if any) as "Authorization: Bearer <token>", and its result
 * is delivered on the main thread.
 */
public final class ApiClient {

	private static ApiService service;
	private static Context owner;

	private ApiClient() {
	}

	/**
	 * The service is made once per application object (a test that starts a new one gets a new
	 * service reading that one's prefs).
	 */
	public static synchronized ApiService get(Context context) {
		Context app = context.getApplicationContext();
		if (service == null || owner != app) {
			owner = app;
			service = create(app);
		}
		return service;
	}

	private static ApiService create(Context app) {
		OkHttpClient http = new OkHttpClient.Builder()
				.addInterceptor(chain -> {
					String token = MyApp.from(app).getPrefs().token.get();
					Request request = chain.request();
					if (!TextUtils.isEmpty(token)) {
						request = request.newBuilder().header("Authorization", "Bearer " + token).build();
					}
					return chain.proceed(request);
				})
				.build();
		Handler mainThread = new Handler(Looper.getMainLooper());
		return new Retrofit.Builder()
				.baseUrl(app.getString(R.string.api_base_url))
				.client(http)
				.addConverterFactory(GsonConverterFactory.create())
				.callbackExecutor(mainThread::post)
				.build()
				.create(ApiService.class);
	}
}
