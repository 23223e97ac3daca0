package com.game.wifiavalon;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app on Robolectric's phone until the home scene is up and writes what it draws
 * to target/home.png. Run with `mvn -q test -Dtest=StartHome`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHome {
	@Test
	public void start() throws Exception {
		Phone phone = Phone.create().startLoop();
		// State 2 is the home scene, reached on the loop's own thread, so this polls.
		Phone.await(() -> phone.game.getCurrentState() == 2);
		Thread.sleep(500);
		// Paused before drawing here, so the loop does not draw the scene at the same time.
		phone.stopLoop();
		Bitmap bitmap = Bitmap.createBitmap(1280, 752, Bitmap.Config.ARGB_8888);
		phone.game.getCurrentScene().draw(new Canvas(bitmap));
		// Relative to the working directory; target must already exist.
		File out = new File("target/home.png");
		try (FileOutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("home screen written to " + out.getAbsolutePath());
	}
}
