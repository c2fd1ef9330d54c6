/*
 * Lets Robolectric tests wait for work finished on other threads and sign a user in without the
 * login screen. Waiting always drains the main looper before each check, so callbacks posted there
 * run first. Login chains two backend requests and reads the verification code straight from
 * TestAppContext's backend, so the application must already have started that backend.
 */
package cn.weldaren.app;

import android.os.Looper;

import cn.weldaren.app.api.ServerApi;
import cn.weldaren.app.application.AppContext;
import cn.weldaren.app.application.TestAppContext;
import cn.weldaren.app.bean.User;
import cn.weldaren.app.util.HttpResponseHandler;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper until the app's background work (HTTP answers, uploads) has reached it. */
public final class TestSupport {

	/**
	 * Each pass runs everything posted to the main looper, then checks; the 15-second deadline is
	 * tested only after a failed check, and the 20 ms sleep gives other threads time to post more.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Logs in the short way: the backend's code, then what LoginActivity does with the answer. */
	public static User login(final String phone) throws Exception {
		final AppContext app = AppContext.getInstance();
		final User[] user = new User[1];
		// The login request is made only inside the code request's success, so the backend already
		// holds a code for this phone when it is read.
		ServerApi.sendVcode(app, phone, new HttpResponseHandler(200) {
			@Override
			protected void handleSuccess(JSONObject response) {
				final String code = TestAppContext.backend.getCode(phone);
				ServerApi.login(app, phone, code, new HttpResponseHandler(200) {
					@Override
					protected void handleSuccess(JSONObject response) {
						User u = new Gson().fromJson(response.toString(), User.class);
						// Besides the parsed answer, the user keeps the code used to log in, and
						// then becomes the app's current user and user id.
						u.setVcode(code);
						app.setUser(u);
						app.setUserId(u.getId());
						user[0] = u;
					}
				});
			}
		});
		// If either request fails, its handleSuccess never runs, so this wait ends in the
		// 15-second timeout's AssertionError.
		waitFor(() -> user[0] != null);
		return user[0];
	}
}
