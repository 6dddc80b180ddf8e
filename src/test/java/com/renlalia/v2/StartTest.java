package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.renlalia.v2.application.GameService;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private GameServer server;

	@Before
	public void startServer() throws Exception {
		server = new GameServer(GameServer.PORT, GameServer.HTTP_PORT);
		server.start();
		// the host creates the game service when the scene binds it
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GameService.class),
				Robolectric.buildService(GameService.class).create().get().onBind(null));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private final Set<SurfaceView> shown = new HashSet<SurfaceView>();

	/** Creates the surface of each new SurfaceView on the screen, as the window system would. */
	void showSurfaces(View v) {
		if (v instanceof SurfaceView && shown.add((SurfaceView) v)) {
			SurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks()))
				c.surfaceCreated(holder);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				showSurfaces(((ViewGroup) v).getChildAt(i));
		}
	}

	/** Idles the main looper while the app's threads work, until the screen starts the next one. */
	Intent next(Activity current, Class<?> screen) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			showSurfaces(current.getWindow().getDecorView());
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null && intent.getComponent().getClassName().equals(screen.getName()))
				return intent;
			Thread.sleep(20);
		}
		throw new AssertionError(screen.getSimpleName() + " was not started");
	}

	@Test
	public void startLogsInAndShowsTheCity() throws Exception {
		LodingActivity loading = Robolectric.buildActivity(LodingActivity.class).setup().get();
		ServerActivity servers = Robolectric.buildActivity(ServerActivity.class, next(loading, ServerActivity.class)).setup().get();
		ExpandableListView list = (ExpandableListView) servers.findViewById(R.id.server_lstServer);
		list.performItemClick(null, 1, 0);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(servers, LoginActivity.class)).setup().get();
		for (int i = 0; i < 100 && login.findViewById(R.id.login_linearlayout).getVisibility() != View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		((EditText) login.findViewById(R.id.login_txtUsr)).setText("tester");
		((EditText) login.findViewById(R.id.login_txtPwd)).setText("test123");
		login.findViewById(R.id.login_btnLogin).performClick();
		GameSceneActivity game = Robolectric.buildActivity(GameSceneActivity.class, next(login, GameSceneActivity.class)).setup().get();
		ViewGroup scene = (ViewGroup) game.findViewById(R.id.world_view);
		assertTrue(scene.getChildAt(0) instanceof CityView);
		assertEquals("tester", MGameApplication.Instance().getUser_2().getUsername());
	}
}
