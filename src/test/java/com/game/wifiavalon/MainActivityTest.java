package com.game.wifiavalon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startShowsHomeAndAsksForTheNameOnFirstStart() {
		Phone phone = Phone.create().startLoop();
		Phone.await(() -> phone.game.getCurrentState() == 2 && phone.game.getHandler().hasMessages(1));
		phone.stopLoop();
		assertEquals(2, phone.game.getCurrentState());
		assertTrue(phone.game.getCurrentScene() instanceof AvalonHomeScene);
	}
}
