package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlalia.client.CityTroop;
import com.renlalia.v2.application.GameService;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.GameServer;

/**
 * Runs the app as its host would, against the stand-in server: each test class runs in its own JVM
 * (surefire reuseForks=false), as the app runs in its own process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * A fresh server for every test, started before and stopped after it, so no test sees
	 * another's state.
	 */
	protected GameServer server;
	GameSceneActivity game;

	@Before
	public void startServer() throws Exception {
		server = new GameServer(GameServer.PORT, GameServer.HTTP_PORT);
		server.start();
		// the host creates the game service when the scene binds it
		Application app = RuntimeEnvironment.getApplication();
		// Routes the scene's bindService for GameService to the binder of a service created here;
		// Robolectric does not start bound services by itself.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GameService.class),
				Robolectric.buildService(GameService.class).create().get().onBind(null));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * SurfaceViews whose surfaces were already created; until calls showSurfaces every round, and
	 * surfaceCreated must reach each callback only once.
	 */
	private final Set<SurfaceView> shown = new HashSet<SurfaceView>();

	/** Creates the surface of each new SurfaceView on the screen, as the window system would. */
	void showSurfaces(View v) {
		if (v instanceof SurfaceView && shown.add((SurfaceView) v)) {
			SurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
			// Iterates over a copy, so a callback may add or remove callbacks during
			// surfaceCreated without breaking the loop.
			for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks()))
				c.surfaceCreated(holder);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				showSurfaces(((ViewGroup) v).getChildAt(i));
		}
	}

	/** Idles the main looper while the app's threads work, until the condition holds. */
	void until(Activity current, BooleanSupplier condition) throws InterruptedException {
		// At most 600 rounds of 100 ms looper time plus 20 ms real sleep: 60 s of looper time and
		// at least 12 s of wall time before the test fails.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Views added while the looper idled get their surfaces before the next check.
			showSurfaces(current.getWindow().getDecorView());
			// Real time for the app's own threads, such as network replies, which idling the main
			// looper does not advance.
			Thread.sleep(20);
		}
		// Fails the test when the condition still does not hold after the last round.
		assertTrue(condition.getAsBoolean());
	}

	/** Waits until the screen starts the next one, and builds that one as the system would. */
	<T extends Activity> T next(Activity current, Class<T> screen) throws InterruptedException {
		// An array, because the lambda can only capture effectively final locals.
		final Intent[] started = new Intent[1];
		until(current, () -> {
			// Each call consumes one started intent, so starts of other screens are dropped while
			// waiting.
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null && intent.getComponent().getClassName().equals(screen.getName()))
				started[0] = intent;
			return started[0] != null;
		});
		// Built from the started intent, so the screen gets the extras its caller put in.
		return Robolectric.buildActivity(screen, started[0]).setup().get();
	}

	/** Launcher, server list and the choice of the server, up to the login form. */
	LoginActivity loginScreen() throws InterruptedException {
		ServerActivity servers = next(Robolectric.buildActivity(LodingActivity.class).setup().get(), ServerActivity.class);
		((ExpandableListView) servers.findViewById(R.id.server_lstServer)).performItemClick(null, 1, 0);
		final LoginActivity login = next(servers, LoginActivity.class);
		// The form becomes visible only after the login screen's own start-up work.
		until(login, () -> login.findViewById(R.id.login_linearlayout).getVisibility() == View.VISIBLE);
		return login;
	}

	LoginActivity logIn(String user, String password) throws InterruptedException {
		LoginActivity login = loginScreen();
		((EditText) login.findViewById(R.id.login_txtUsr)).setText(user);
		((EditText) login.findViewById(R.id.login_txtPwd)).setText(password);
		// Only sends the login; callers wait for whichever screen follows.
		login.findViewById(R.id.login_btnLogin).performClick();
		return login;
	}

	/** The scene the login screen starts; the system then destroys the login screen, which finished. */
	GameSceneActivity scene(LoginActivity login) throws InterruptedException {
		game = next(login, GameSceneActivity.class);
		// The login screen must finish itself when it starts the scene; the destroy is then done
		// by hand, as Robolectric does not destroy finished activities.
		assertTrue(login.isFinishing());
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnDestroy(login);
		return game;
	}

	GameSceneActivity inTheCity(String user, String password) throws InterruptedException {
		return scene(logIn(user, password));
	}

	/** The guide's popup shown last. */
	PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The text of the guide dialog shown last, or null while none is. */
	String dialog() {
		// Null before any popup was shown, or when the popup has no text view.
		View text = popup() == null ? null : popup().getContentView().findViewById(R.id.text);
		// A dismissed popup counts as no dialog.
		return text == null || !popup().isShowing() ? null : ((TextView) text).getText().toString();
	}

	/** The finger goes down and up in the middle of the area the guide's arrow points at. */
	void touchTheArrow() {
		// Indices 0 and 2 bound x, 1 and 3 bound y; for {100, 200, 300, 260} the tap lands at
		// (200, 230).
		float[] a = game.pg.courrentLoc;
		long t = SystemClock.uptimeMillis();
		// Down and up share one timestamp: a tap with no hold.
		game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (a[0] + a[2]) / 2, (a[1] + a[3]) / 2, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, (a[0] + a[2]) / 2, (a[1] + a[3]) / 2, 0));
	}

	void assertInTheCityOf(LoginActivity login, String user) throws InterruptedException {
		scene(login);
		// The world view's first child is a CityView only while the scene shows the city.
		assertTrue(((ViewGroup) game.findViewById(R.id.world_view)).getChildAt(0) instanceof CityView);
		assertEquals(user, MGameApplication.Instance().getUser_2().getUsername());
	}

	/** Clicks a button of the screen and builds the screen it starts. */
	<T extends Activity> T open(Activity on, int button, Class<T> screen) throws InterruptedException {
		on.findViewById(button).performClick();
		return next(on, screen);
	}

	/** The screen of a tab, built from the Intent its tab activity gave the tab, inside that activity (Robolectric runs no tab content). */
	static <T extends Activity> T tab(TabActivity host, String tag, Class<T> screen) {
		// The Intent the tab spec holds; Robolectric never starts it as tab content.
		ActivityController<T> c = Robolectric.buildActivity(screen, shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
		// The parent is set before setup, so the screen sees its tab activity from onCreate on.
		shadowOf(c.get()).setParent(host);
		return c.setup().get();
	}

	/** The TextViews (and Buttons) under a view whose text holds t. */
	static List<TextView> find(View v, String t) {
		List<TextView> l = new ArrayList<TextView>();
		// Matches by substring: "Ruby" also matches "Ruby(2)".
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(t)) l.add((TextView) v);
		// Depth first in layout order, so get(0) is the topmost match in the view tree.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) l.addAll(find(((ViewGroup) v).getChildAt(i), t));
		return l;
	}

	static List<TextView> find(Activity a, String t) {
		return find(a.getWindow().getDecorView(), t);
	}

	/** Sends n militia from the send-troops screen that the button opens, through its confirm screen. */
	void sendMilitia(Activity on, int button, int n) throws InterruptedException {
		final SendTroopsActivity send = open(on, button, SendTroopsActivity.class);
		until(send, () -> send.getListAdapter() != null);
		ListAdapter rows = send.getListAdapter();
		int militia = 0;
		while (((CityTroop) rows.getItem(militia)).getTroopID() != 1) militia++;
		((EditText) rows.getView(militia, null, send.getListView()).findViewById(R.id.barrack_create_count_num)).setText("" + n);
		// The send screen and its confirm screen use the same button id.
		final SendTroopsConfirmActivity confirm = open(send, R.id.send_troops_send, SendTroopsConfirmActivity.class);
		confirm.findViewById(R.id.send_troops_send).performClick();
		// The confirm screen finishes once the send is done.
		until(confirm, confirm::isFinishing);
	}
}
