package com.game.wifiavalon;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.game.core.CoreController;
import com.game.core.GameBean;
import com.game.core.GameScene;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import com.game.net.Message2;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The phone as the tests give it: Wi-Fi on, the table's address on this machine (DhcpInfo), a saved
 * hotspot configuration, and the launcher Activity built by Robolectric.
 */
public class Phone {
	public static final int LOCALHOST = 0x0100007f; // 127.0.0.1 as DhcpInfo stores it

	public ActivityController<MainActivity> controller;
	public MainActivity activity;
	public GameBean game;

	/**
	 * The Activity is only created here, not started or resumed; the game loop runs only after
	 * startLoop.
	 */
	public static Phone create() {
		Phone phone = new Phone();
		phone.controller = Robolectric.buildActivity(MainActivity.class).create();
		phone.activity = phone.controller.get();
		phone.game = (GameBean) phone.activity.getApplication();
		WifiManager wm = phone.wifi();
		DhcpInfo dhcp = new DhcpInfo();
		// The table is looked up at this address, so a test's client reaches a server on this
		// machine.
		dhcp.serverAddress = LOCALHOST;
		shadowOf(wm).setDhcpInfo(dhcp);
		WifiConfiguration ap = new WifiConfiguration();
		ap.SSID = "TableAP";
		ap.preSharedKey = "secret12";
		ap.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		try {
			// Not in the public WifiManager API, so it is looked up at run time; a missing method
			// fails the setup at once rather than a later assertion.
			wm.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class).invoke(wm, ap);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return phone;
	}

	/** Starts the game loop on a ready 1280x752 surface, as the phone's window gives it. */
	public Phone startLoop() {
		controller.start().resume();
		CoreController core = (CoreController) activity.findViewById(R.id.core);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(core).getFakeSurfaceHolder();
		// The holder is fed as a window would: created first, then changed with the 1280x752 size.
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
		holder.emitSurfaceChanged(android.graphics.PixelFormat.RGBA_8888, 1280, 752);
		return this;
	}

	public void stopLoop() {
		controller.pause();
	}

	/**
	 * Runs the tasks already posted to the main looper; posted messages do not run until this is
	 * called.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to ten seconds for the condition, running the main looper meanwhile. */
	public static void await(BooleanSupplier condition) {
		// Polls every 20 ms by wall clock and does not idle the main looper, so only other threads
		// can make the condition true.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A finger put down at (x, y) in the 1280x752 design space. */
	public static void touch(GameScene scene, int x, int y) {
		scene.onTouch(x, y, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0), 0);
	}

	/** The texts the scene draws, in drawing order. */
	public static List<String> texts(GameScene scene) {
		List<String> texts = new ArrayList<>();
		// Only this drawText overload is captured; text drawn through other overloads is not
		// listed, and other drawing still goes to the bitmap.
		scene.draw(new Canvas(Bitmap.createBitmap(1280, 752, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	/** A finger moved to (x, y) or lifted there: action is MotionEvent.ACTION_MOVE or ACTION_UP. */
	public static void drag(GameScene scene, int action, int x, int y) {
		scene.onTouch(x, y, MotionEvent.obtain(0, 0, action, x, y, 0), 0);
	}

	/** Field name of o, declared in class c, such as a scene's scroll offset. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object o, Class<?> c, String name) {
		try {
			// Only fields declared in c itself are found, not inherited ones, so c must be the
			// declaring class.
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			// Unchecked: a wrong T fails as a ClassCastException at the caller.
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public WifiManager wifi() {
		return (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** Reads a Message2 as WifiHelper does: the 4-byte length, then the payload. */
	public static Message2 read(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		// The length is big-endian; a negative one throws, and readFully blocks until the whole
		// payload arrives or the stream ends.
		byte[] payload = new byte[in.readInt()];
		in.readFully(payload);
		Message2 msg = new Message2();
		msg.decode(payload);
		return msg;
	}
}
