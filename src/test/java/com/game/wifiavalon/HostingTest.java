package com.game.wifiavalon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.SparseArray;
import android.view.MotionEvent;

import com.game.config.LayoutConfig;
import com.game.core.GameBean;
import com.game.core.GameScene;
import com.game.net.Device;
import com.game.net.Item;
import com.game.net.Message2;
import com.game.net.MessageFactory;
import com.game.net.PendingRequest;
import com.game.net.PingMonitor;
import com.game.net.WifiController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * J5 the hotspot screen (scene 7) and J6 the host's lobby (scene 3), driven directly as the game loop
 * and the Activity would drive them. The lobby's server really listens on port 9907 of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class HostingTest {
	/**
	 * Full alpha, so the colour can be compared exactly after it crosses the wire and comes back
	 * in the lobby's push.
	 */
	private static final int BOB_COLOUR = 0xff2040c0;
	private BoardScreen lobby;

	/**
	 * The helper is stopped before the lobby is reset, so the server on port 9907 and the worker
	 * thread do not outlive a test and the next test can listen on the port again.
	 */
	@After
	public void stopLobby() {
		if (lobby != null) {
			lobby.wifiHelper.stop();
			lobby.onReset();
		}
	}

	/**
	 * Current and next state are both n, so the loop sees no pending change. The name is set after
	 * loadSettings, which would otherwise replace it with the saved one.
	 */
	private static GameScene enter(Phone phone, int n) {
		GameBean game = phone.game;
		game.loadSettings(); // as CoreController.resume does
		game.setSavedName("Ann");
		game.setCurrentState(n);
		game.setNextState(n);
		GameScene scene = game.getSceneManager().getHandler(n);
		scene.onEnter();
		return scene;
	}

	/** Enters the lobby and runs its first onLeave pass, which starts the table's server. */
	private BoardScreen host(Phone phone) {
		lobby = (BoardScreen) enter(phone, 3);
		lobby.onLeave();
		return lobby;
	}

	/** The lobby's good and evil counts, drawn just before the start button's label. */
	private static List<String> counts(GameScene scene) {
		List<String> t = Phone.texts(scene);
		// The last text is the start label. For eight texts this returns items 5 and 6: the good
		// count, then the evil count.
		return t.subList(t.size() - 3, t.size() - 1);
	}

	/** Taps the middle of the edit area (HudPanel bounds trayRect) of the lobby card at seat i. */
	private static void tapCard(BoardScreen scene, int i, int offset) {
		// Cards are 270 wide. The offset is the lobby's scroll at that moment: 340 with six cards
		// scrolled to the end (6 * 270 - 1280), 70 with five (5 * 270 - 1280).
		int x = LayoutConfig.textLayout[0] + LayoutConfig.textLayout[2] * i + 120 - offset;
		Phone.touch(scene, x, LayoutConfig.textLayout[1] + 440);
	}

	/** Taps role card n (1-based) of the lobby's role menu. */
	private static void tapRole(BoardScreen scene, int n) {
		Phone.touch(scene, LayoutConfig.playerSlots[n - 1][0] + 90, LayoutConfig.playerSlots[n - 1][1] + 140);
	}

	/** Taps the marker or cursor drawn over role card n (markerSize and selectorSize are alike). */
	private static void tapMarker(BoardScreen scene, int n) {
		Phone.touch(scene, LayoutConfig.playerSlots[n - 1][0] + LayoutConfig.markerSize[0] + 50,
				LayoutConfig.playerSlots[n - 1][1] + LayoutConfig.markerSize[1] + 50);
	}

	/** A peer on this machine: one request to the table's server, the reply read back in the wire format. */
	private static Message2 peerSends(Message2 msg) throws IOException {
		// A one-slot array, so the lambda can hand the connected socket back out.
		Socket[] connected = new Socket[1];
		Phone.await(() -> { // until the server thread has opened its socket
			try {
				connected[0] = new Socket("127.0.0.1", 9907);
				return true;
			} catch (IOException e) {
				return false;
			}
		});
		Socket socket = connected[0];
		try {
			// A missing reply fails the read after 10 seconds instead of hanging the run.
			socket.setSoTimeout(10000);
			// The length's first two bytes go alone, as a network may deliver them.
			byte[] bytes = msg.toBytes();
			socket.getOutputStream().write(bytes, 0, 2);
			socket.getOutputStream().flush();
			// The pause lets the two writes arrive as separate reads, so the server has to put the
			// length together across reads.
			Thread.sleep(200);
			socket.getOutputStream().write(bytes, 2, bytes.length - 2);
			return Phone.read(socket);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		} finally {
			socket.close();
		}
	}

	private static Message2 join(String name, int colour) throws IOException {
		Message2 msg = MessageFactory.create(1);
		msg.setName(name);
		msg.setColor(colour);
		return peerSends(msg);
	}

	@Test
	public void hotspotScreenShowsTheSavedConfigAndItsButtonsActByState() {
		Phone phone = Phone.create();
		GameScene menu = enter(phone, 7);
		assertTrue(Phone.texts(menu).containsAll(Arrays.asList("TableAP", "WPA_PSK", "secret12")));

		menu.onLeave(); // Wi-Fi on, hotspot off
		assertEquals(3, menu.zOrder);
		Phone.touch(menu, 1175, 125); // the edit button
		assertTrue(phone.game.getHandler().hasMessages(12));
		WifiController wc = phone.game.getWifiController(); // what the hotspot dialog sets
		wc.setSsid("OpenTable");
		wc.setPassword("");
		wc.setSecurityType(0);
		wc.setKeyManagement("NONE");
		menu.onTimer(12);
		List<String> shown = Phone.texts(menu);
		assertTrue(shown.containsAll(Arrays.asList("OpenTable", "NONE")));
		assertFalse(shown.contains("secret12"));

		Phone.touch(menu, 1175, 485); // system Wi-Fi settings
		assertTrue(phone.game.getHandler().hasMessages(9));

		Phone.touch(menu, 1175, 305); // button5 with Wi-Fi on: Wi-Fi off
		assertFalse(phone.wifi().isWifiEnabled());
		menu.onLeave();
		assertEquals(1, menu.zOrder);
		// button5 with both off starts the hotspot; SDK 35 has no setWifiApEnabled, so its error path
		// leaves the hotspot off and the screen where it was.
		Phone.touch(menu, 1175, 305);
		menu.onLeave();
		assertEquals(1, menu.zOrder);
		assertFalse(wc.isApEnabled());

		Phone.touch(menu, 630, 655); // exit: the lobby
		assertEquals(3, phone.game.getNextState());
	}

	@Test
	public void lobbyHostsOnEntryWithOneSeatPerSavedRoleAndStarts() {
		Phone phone = Phone.create();
		host(phone);
		assertTrue(lobby.wifiHelper.isRunning());
		Item me = lobby.wifiHelper.getPlayers().get(1);
		assertEquals(1, me.getType());
		assertEquals("Ann", me.getName());
		assertEquals(phone.game.getPlayerColor(), me.getColor());
		// default roles {1, 2, 5, 8, 13}: the host's seat, four A.I. seats, 3 good and 2 evil
		assertEquals(Arrays.asList("Ann", "A.I", "A.I", "A.I", "A.I", "3", "2", LayoutConfig.startLabel),
				Phone.texts(lobby));

		// five cards scroll 5 * 270 - 1280 = 70: a drag left by 20, then 20 more, moves them 40
		Phone.touch(lobby, 740, 300);
		Phone.drag(lobby, MotionEvent.ACTION_MOVE, 720, 300);
		Phone.drag(lobby, MotionEvent.ACTION_UP, 700, 300);
		assertEquals(40, (int) Phone.get(lobby, BoardScreen.class, "scrollOffset"));

		Phone.touch(lobby, 150, 660); // start
		assertEquals(5, phone.game.getNextState());
	}

	@Test
	public void rolesAreAddedChangedAndRemovedThroughTheMenu() {
		Phone phone = Phone.create();
		host(phone);
		// This is the live vector, so the assertions below see every change without fetching it
		// again.
		Vector<Integer> roles = phone.game.getSelectedRoles();

		Phone.touch(lobby, 1135, 665); // the add button opens the role menu
		tapRole(lobby, 8);
		tapMarker(lobby, 8); // the add marker
		assertEquals(Arrays.asList(1, 2, 5, 8, 13, 8), roles);
		// Adding role 8 moved evil from 2 to 3. Swapping role 2 for 9 below gives 2 and 4, and
		// removing 9 gives 2 and 3.
		assertEquals(Arrays.asList("3", "3"), counts(lobby));
		// Scrolling happens in update. The next taps assume the offset of 340.
		lobby.update(16); // six cards scroll to the end: offset 6 * 270 - 1280

		tapCard(lobby, 1, 340); // seat 1 (role 2): edit
		tapRole(lobby, 9);
		tapMarker(lobby, 9); // the save marker
		assertEquals(Arrays.asList(1, 9, 5, 8, 13, 8), roles);
		assertEquals(Arrays.asList("2", "4"), counts(lobby));

		tapCard(lobby, 1, 340);
		tapMarker(lobby, 9); // the clear cursor, shown over the seat's role card
		assertEquals(Arrays.asList(1, 5, 8, 13, 8), roles);
		assertEquals(Arrays.asList("2", "3"), counts(lobby));
		// With five seats again, update brings the offset back to 70, which is the offset the next
		// tap uses.
		lobby.update(16);

		// five seats (offset 5 * 270 - 1280): no clear cursor over seat 1's role card 5, the same
		// tap picks that card instead
		tapCard(lobby, 1, 70);
		tapMarker(lobby, 5);
		assertEquals(5, roles.size());

		// Saving and then loading keeps the order and the repeated role 8.
		phone.game.saveSettings();
		phone.game.loadSettings();
		assertEquals(Arrays.asList(1, 5, 8, 13, 8), phone.game.getSelectedRoles());
	}

	@Test
	public void aPlayerJoinsGetsTheLobbyPushAndLeaves() throws IOException {
		Phone phone = Phone.create();
		host(phone);

		Message2 reply = join("Bob", BOB_COLOUR);
		assertEquals(2, reply.getType());
		// Device id 1 is the host, so the first peer to join gets 2.
		Item bob = lobby.wifiHelper.getPlayers().get(2); // the server gave the peer device id 2
		assertEquals("Bob", bob.getName());
		assertEquals(BOB_COLOUR, bob.getColor());
		assertEquals("127.0.0.1", lobby.devices.get(2).getAddress());
		assertEquals(Arrays.asList("Ann", "Bob", "A.I", "A.I", "A.I"), Phone.texts(lobby).subList(0, 5));

		// The type 4 push to device 2 goes to 127.0.0.1:9907, the host's own server on this machine,
		// which answers it; wait for that, then check its content as suspend fills it and the peer
		// decodes it.
		Phone.await(() -> lobby.pendingRequests.size() == 0);
		PendingRequest push = new PendingRequest(lobby.devices.get(2), MessageFactory.create(4));
		lobby.suspend(push);
		byte[] wire = push.getMessage().toBytes();
		Message2 view = new Message2();
		// decode takes the body without the first four bytes, which toBytes puts ahead of it.
		view.decode(Arrays.copyOfRange(wire, 4, wire.length));
		assertEquals(3, view.getGoodCount());
		assertEquals(2, view.getEvilCount());
		SparseArray<Item> players = view.getPlayers();
		// Types are from the receiver's side here: Bob is 1, the host is 2 and A.I. seats are 3.
		// In the host's own table the host is 1.
		assertEquals(2, players.size());
		assertEquals(2, players.get(1).getType());
		assertEquals(1, players.get(2).getType());
		assertEquals("Bob", players.get(2).getName());
		Vector<Item> seats = view.getSeats();
		assertEquals(5, seats.size());
		assertEquals("Ann", seats.get(0).getName());
		assertEquals(2, seats.get(0).getType());
		assertEquals(1, seats.get(0).getRole());
		assertEquals("Bob", seats.get(1).getName());
		assertEquals(1, seats.get(1).getType());
		assertEquals(2, seats.get(1).getRole());
		assertEquals(BOB_COLOUR, seats.get(1).getColor());
		assertEquals(3, seats.get(4).getType());
		assertEquals(13, seats.get(4).getRole());

		// Type 3 is the leave. The host drops the peer from both its players and its devices.
		peerSends(MessageFactory.create(3)); // Bob leaves
		assertNull(lobby.wifiHelper.getPlayers().get(2));
		assertNull(lobby.devices.get(2));
		assertEquals(Arrays.asList("Ann", "A.I", "A.I", "A.I", "A.I"), Phone.texts(lobby).subList(0, 5));
	}

	@Test
	public void anUnreachablePeerIsMarkedAndItsRequestKept() {
		Phone phone = Phone.create();
		// No server started (no onLeave pass): nothing listens on 127.0.0.1:9907 and the worker idles.
		lobby = (BoardScreen) enter(phone, 3);
		Device peer = new Device();
		peer.setId(2);
		peer.setAddress("127.0.0.1");
		peer.setState(1);
		lobby.devices.put(2, peer);
		lobby.broadcastMessage(4);
		// Only one pass runs, so the state and the kept request can be checked straight after it.
		lobby.processQueue(); // as the worker does each pass
		// A failed send moves the device from state 1 to 2. The request stays queued, keyed by
		// device id, and an unreachable peer still lets the lobby count as idle.
		assertEquals(2, peer.getState());
		PendingRequest kept = lobby.pendingRequests.get(2);
		assertEquals(4, kept.getType());
		assertTrue(lobby.isIdle());
	}

	@Test
	public void backKeyLeavesAfterTellingEveryDevice() throws IOException {
		Phone phone = Phone.create();
		phone.game.setWifiOffOnLeave(true);
		host(phone);
		join("Bob", BOB_COLOUR);
		Phone.await(() -> lobby.pendingRequests.size() == 0);
		// Device 2's address is the host's own server on this machine, whose drop of Bob waits for the
		// lock that the worker holds while it sends: the test stops the worker and makes its pass.
		lobby.onReset();
		// Calling processQueue while the worker is still alive would make two threads send.
		Phone.await(() -> !Phone.<Thread>get(lobby, PingMonitor.class, "worker").isAlive());

		lobby.onResume(); // the back key
		assertTrue(phone.game.getHandler().hasMessages(2));
		// Removed so that only the onTimer call below acts on the back key's confirm.
		phone.game.getHandler().removeMessages(2);
		lobby.onTimer(2); // the Activity, once the player confirms
		assertTrue(Phone.texts(lobby).contains(LayoutConfig.quitLabel));
		lobby.update(16);
		lobby.processQueue();
		// The type 3 to device 2 reached the host's own server on this machine, which dropped Bob.
		assertNull(lobby.wifiHelper.getPlayers().get(2));
		// The first pass after the quit only sets zOrder 5. The second stops the server, turns
		// Wi-Fi off because of the flag set above, and goes home.
		lobby.onLeave();
		assertEquals(5, lobby.zOrder);
		lobby.onLeave();
		assertFalse(lobby.wifiHelper.isRunning());
		assertFalse(phone.wifi().isWifiEnabled());
		assertEquals(2, phone.game.getNextState());
	}
}
