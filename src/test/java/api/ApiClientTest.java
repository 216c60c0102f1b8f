package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zenrirex.mikvahcloud.ActivityLogin;
import com.zenrirex.mikvahcloud.ActivityMain;
import com.zenrirex.mikvahcloud.MyApp;
import com.zenrirex.mikvahcloud.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import model.Mikvah;
import retrofit2.Call;

/**
 * The app's REST client against the server stub, with the callbacks as the screens and services
 * make them: a token the server refuses, and results for screens that are gone.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	private MyApp app;
	private ApiService api;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = TestSupport.app();
		api = ApiClient.get(app);
	}

	@After
	public void tearDown() {
		TestSupport.close();
	}

	/** Runs the call with a background callback; returns its result or its ApiError. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object run(Call<?> call) throws InterruptedException {
		Got<Object> got = new Got<>();
		((Call) call).enqueue(got);
		TestSupport.await(() -> got.value != null);
		return got.value;
	}

	/** Keeps what a callback is given. */
	private static class Got<T> extends ApiCallback<T> {
		Object value;

		Got() {
			super(true);
		}

		Got(Activity activity) {
			super(activity);
		}

		Got(Fragment fragment) {
			super(fragment);
		}

		@Override
		protected void onSuccess(T result) {
			value = result;
		}

		@Override
		protected void onError(ApiError error) {
			value = error;
		}
	}

	@Test
	public void aRefusedTokenSendsTheScreenToLoginWithTheServerMessage() throws Exception {
		// home asks for the user's appointments with a token the server does not know
		app.getPrefs().token.set("expired");
		ActivityMain home = TestSupport.start(ActivityMain.class);
		Intent next = TestSupport.awaitStarted(home);

		assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
		assertEquals("Your session has ended. Please log in again.", next.getStringExtra("fromError"));
		assertNull(app.getPrefs().token.get());
	}

	@Test
	public void aResultForAClosedScreenIsDropped() throws Exception {
		ActivityController<ActivityMain> screen = Robolectric.buildActivity(ActivityMain.class).setup();
		Got<ArrayList<Mikvah>> forActivity = new Got<>(screen.get());
		Got<ArrayList<Mikvah>> forFragment = new Got<>(screen.get().getCurrentFragment());
		api.searchMikvahs("geolocation", "40.67,-73.94", 10, 1).enqueue(forActivity);
		api.searchMikvahs("geolocation", "40.67,-73.94", 10, 1).enqueue(forFragment);
		screen.pause().stop().destroy();

		// wait for a call sent after them, then let their answers reach the main looper
		run(api.searchMikvahs("geolocation", "40.67,-73.94", 10, 1));
		TestSupport.settle();
		assertNull(forActivity.value);
		assertNull(forFragment.value);
	}
}
