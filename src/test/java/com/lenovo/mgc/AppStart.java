package com.lenovo.mgc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.mgc.db.manager.LoginManager;
import com.lenovo.mgc.db.table.TLoginInfo;
import com.lenovo.mgc.framework.controller.push.peer.Entrance;
import com.lenovo.mgc.ui.loading.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.Backend;
import backend.Store;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the backend stand-in, a mosquitto broker for the push and the launcher activity
 * under Robolectric, then follows each screen that the app hands on to, printing what each shows
 * and, at the end, the push topics. With -Dstart.user=NAME the
 * device holds a stored login of that user of the stand-in, as after an earlier login; with
 * -Dstart.screen=old as well, the start opens the old main screen with that login.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Backend backend = Backend.start();
		Broker broker = Broker.start();
		try {
			Context app = RuntimeEnvironment.getApplication();
			AppConfig.getSharedPreferences(app).edit()
					.putString(AppConfig.BASE_URL_KEY, backend.baseUrl())
					.putString(AppConfig.PUSH_URI_KEY, broker.uri()).commit();
			String name = System.getProperty("start.user");
			if (name != null && !name.isEmpty()) {
				Store.User user = backend.store().user(name);
				TLoginInfo info = new TLoginInfo();
				info.setUserId(user.id);
				info.setUsername(user.username);
				info.setPassword(user.password);
				info.setNickname(user.nickname);
				info.setAvatarFilename(user.avatar);
				info.setLevel(user.level);
				info.setSessionId(backend.store().newSession(user));
				info.setStatus(1);
				info.setHasEasemob(1);
				info.setSalt(Store.salt(user));
				new LoginManager(app).updateLoginInfo(info);
				System.out.println("stored login: " + name);
			}
			// The "old" property opens the old main screen directly and skips the splash. Any
			// other value starts at LoadingActivity.
			Intent next = new Intent(app, "old".equals(System.getProperty("start.screen"))
					? com.lenovo.mgc.ui.mainold.MainMenuActivity.class : LoadingActivity.class);
			// Stops after four screens, or earlier once a screen starts no further activity.
			for (int step = 0; next != null && step < 4; step++) {
				String screen = next.getComponent().getClassName();
				// The class comes from the intent's component name, so any activity the previous
				// screen started can be built. asSubclass throws if the class is not an Activity.
				Class<? extends Activity> type = Class.forName(screen).asSubclass(Activity.class);
				Activity activity = Robolectric.buildActivity(type, next).setup().get();
				// Fifteen rounds of idling with 100 ms real sleeps, about 1.5 s, let answers that
				// arrive from other threads post to the main looper before the screen is printed.
				for (int wait = 0; wait < 15; wait++) {
					shadowOf(getMainLooper()).idle();
					Thread.sleep(100);
				}
				System.out.println("screen: " + screen);
				describe(activity.getWindow().getDecorView(), "  ");
				// Advances the looper clock by 3 s, so timed posts such as a hand-on to the next
				// screen run before the started activity is asked for.
				shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
				// Null when no activity was started, which ends the walk.
				next = shadowOf(activity).getNextStartedActivity();
			}
			System.out.println("backend was asked: joinGroup x" + backend.count("/k9/index/joinGroup"));
			shadowOf(getMainLooper()).idle();
			System.out.println("push topics: " + Entrance.getInstance(app).getTopicList());
		} finally {
			// The broker stops before the backend, whatever the walk threw.
			broker.stop();
			backend.stop();
		}
	}

	private static void describe(View view, String indent) {
		// Views that are not VISIBLE are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = view.getClass().getSimpleName();
		// Android app resource ids begin with 0x7f. Only those ids get their entry name looked up;
		// framework ids and generated ids are left out.
		if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
			line += " #" + view.getResources().getResourceEntryName(view.getId());
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line += " \"" + ((TextView) view).getText() + "\"";
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			line += " [image]";
		}
		// Views without an app id, text or image are not printed, and their children keep the same
		// indent, so layout wrappers do not deepen the tree.
		boolean own = view.getId() > 0x7f000000 || view instanceof TextView || view instanceof ImageView;
		if (own) {
			System.out.println(indent + line);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), own ? indent + "  " : indent);
			}
		}
	}
}
