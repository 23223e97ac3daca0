package com.game.wifiavalon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.game.config.LayoutConfig;
import com.game.core.GameBean;
import com.game.core.GameScene;
import com.game.net.Item;
import com.game.net.ListItem;
import com.game.net.Message2;
import com.game.net.MessageFactory;
import com.game.net.NetworkProfile;
import com.game.net.PendingRequest;
import com.game.net.WifiController;
import com.game.net.WifiHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/** J7 the Wi-Fi list (scene 8) and the join; J8 the player's lobby (scene 4); the client's send path. */
@RunWith(RobolectricTestRunner.class)
public class JoiningTest {
	private Phone phone;
	private GameBean game;
	private WifiManager wm;
	private WifiController wifi;
	private WifiHelper helper;
	/**
	 * Set only by tests that need to hold port 9907 themselves. tearDown closes it.
	 */
	private ServerSocket host;

	@Before
	public void setUp() {
		phone = Phone.create();
		game = phone.game;
		wm = phone.wifi();
		wifi = game.getWifiController();
		helper = wifi.getHelper();
		game.setSavedName("Ann");
		game.setPlayerColor(0xff2e7d32);
	}

	@After
	public void tearDown() throws IOException {
		helper.stop();
		// onReset ends the scene's worker thread, so no thread from this test reaches the next
		// one.
		game.getCurrentScene().onReset(); // its worker
		if (host != null) host.close();
	}

	/** Enters scene n as the loop does: the old scene reset, the scenes cleared, a new one entered. */
	@SuppressWarnings("unchecked")
	private <T extends GameScene> T enter(int n) {
		// Only a scene that was actually entered gets reset. clear() makes getHandler build a new
		// scene instead of handing back an old one.
		if (game.getCurrentState() > 0) game.getCurrentScene().onReset();
		game.getSceneManager().clear();
		game.setCurrentState(n);
		game.setNextState(n);
		GameScene scene = game.getSceneManager().getHandler(n);
		scene.onEnter();
		return (T) scene;
	}

	/** Seven networks in the air, the list taller than the screen; "Table" is the one this phone is connected to. */
	private void scan() {
		shadowOf(wm).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("Table", "b1", "[WPA2-PSK-CCMP][ESS]", -40, 2412),
				ShadowScanResult.newInstance("Cafe", "b2", "[ESS]", -100, 2437),
				ShadowScanResult.newInstance("Home", "b3", "[WPA2-PSK-CCMP][ESS]", -70, 2462),
				ShadowScanResult.newInstance("N4", "b4", "[ESS]", -90, 2412),
				ShadowScanResult.newInstance("N5", "b5", "[ESS]", -90, 2412),
				ShadowScanResult.newInstance("N6", "b6", "[ESS]", -90, 2412),
				ShadowScanResult.newInstance("N7", "b7", "[ESS]", -90, 2412)));
		// The connection info makes "Table" the connected row, with state COMPLETED. Every other
		// row has a null state.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Table");
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wm).setConnectionInfo(info);
	}

	private int save(String ssid) {
		WifiConfiguration conf = new WifiConfiguration();
		// Android keeps a plain-text SSID inside double quotes.
		conf.SSID = "\"" + ssid + "\"";
		conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		return wm.addNetwork(conf);
	}

	/** Taps a row's status icon (rows 160 px apart): the profile stored for message 10. */
	private NetworkProfile tapRow(AvalonVoteScene list, int row) {
		// Rows are 160 apart, so row 2 is tapped at y 395.
		Phone.touch(list, 835, 75 + 160 * row);
		return game.getSettings();
	}

	/** The Wi-Fi list, its scan received (message 8 answered as the Activity does). */
	private AvalonVoteScene wifiList() {
		scan();
		AvalonVoteScene list = enter(8);
		list.onLeave();
		assertTrue(game.getHandler().hasMessages(8));
		// The controller is the receiver, so startScan's results are turned into the list.
		phone.activity.registerReceiver(wifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		wifi.startScan();
		Phone.idle();
		return list;
	}

	/** The host's push to this device's server; returns the reply. */
	private static Message2 push(Message2 msg) throws IOException {
		// The whole message goes in a single write, unlike peerSends in HostingTest.
		try (Socket socket = new Socket("127.0.0.1", 9907)) {
			socket.getOutputStream().write(msg.toBytes());
			return Phone.read(socket);
		}
	}

	private static Item seat(int id, int type, String name) {
		Item item = new Item();
		item.setId(id);
		item.setType(type);
		item.setAddress("127.0.0.1");
		item.setName(name);
		// Opaque and different for each id. For example, id 3 gives 0xff000003.
		item.setColor(0xff000000 | id);
		return item;
	}

	/** The host's lobby push (type 4): good and evil counts, players, seats. */
	private static Message2 lobby(int good, int evil, Item... seats) {
		Message2 msg = MessageFactory.create(4);
		msg.setGoodCount(good);
		msg.setEvilCount(evil);
		SparseArray<Item> map = new SparseArray<>();
		// Players are keyed by device id, the same ids the seats carry.
		for (Item s : seats) map.put(s.getId(), s);
		msg.setPlayers(map);
		msg.setSeats(new Vector<>(Arrays.asList(seats)));
		return msg;
	}

	private static Message2 gameStart(int quest) {
		Message2 msg = MessageFactory.create(5);
		msg.setPlayers(new SparseArray<>());
		msg.setRound(new RoundState());
		msg.getRound().setQuestNumber(quest);
		return msg;
	}

	/** The start button: this device's server up, the join (type 1) answered; then the host's lobby push. */
	private AvalonVoteScene join() throws IOException {
		AvalonVoteScene list = wifiList();
		// On this one machine the host's address 127.0.0.1:9907 is this device's own server: the worker
		// is held until that server listens (else the join may find no one yet), and it answers type 0.
		list.onReset();
		// The start button starts this device's server. The worker stays held by the onReset
		// above.
		Phone.touch(list, 1110, 645);
		Phone.await(() -> {
			try (Socket probe = new Socket("127.0.0.1", 9907)) {
				return true;
			} catch (IOException e) {
				return false;
			}
		});
		// The worker is let go only now that port 9907 answers.
		list.start(list);
		Phone.await(() -> helper.getRequests().size() == 0);
		// State 1: the join reached the host, and the host answered.
		assertEquals(1, helper.getDevices().get(1).getState());
		// Seat 2, type 1, is this device. Seats of type 2 are other humans.
		Message2 reply = push(lobby(3, 2, seat(1, 2, "Host"), seat(2, 1, "Ann"), seat(3, 2, "Bob")));
		assertEquals(0, reply.getType());
		return list;
	}

	@Test
	public void wifiListTurnsWifiOnListsTheScanAndRescans() {
		ShadowWifiManager.setSignalLevelInPercent(0.6f);
		wm.setWifiEnabled(false);
		scan();
		AvalonVoteScene list = enter(8);
		list.onLeave();
		// zOrder 2 while Wi-Fi is off, 1 once it is on.
		assertEquals(2, list.zOrder);
		assertTrue(Phone.texts(list).contains(LayoutConfig.wifiOpenInfo[0]));
		Phone.touch(list, 1025, 135); // the Wi-Fi button
		assertTrue(wm.isWifiEnabled());
		list.onLeave();
		assertEquals(1, list.zOrder);
		assertTrue(game.getHandler().hasMessages(8));
		assertTrue(Phone.texts(list).contains(LayoutConfig.wifiScanLabel));
		Phone.touch(list, 1110, 645); // start, while not connected: nothing
		assertFalse(helper.isRunning());

		phone.activity.registerReceiver(wifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		Phone.touch(list, 1110, 305); // refresh: a scan, whose results the receiver turns into the list
		Phone.idle();
		assertTrue(Phone.texts(list).containsAll(Arrays.asList("Table", "[WPA2-PSK-CCMP][ESS]", "Cafe", "[ESS]", "Home")));
		assertEquals(3, wifi.getNetworks().get(1).getLevel()); // six levels: 0.6 of the way is level 3
		assertEquals(SupplicantState.COMPLETED, wifi.getNetworks().get(0).getState());
		assertNull(wifi.getNetworks().get(1).getState());

		Vector<ListItem> first = wifi.getNetworks();
		// Each scan puts in a new vector, so assertSame and assertNotSame show whether a scan ran.
		// Ten passes give no scan; the eleventh does.
		Phone.touch(list, 1110, 475); // auto: a scan every eleventh pass
		for (int i = 0; i < 10; i++) list.onLeave();
		Phone.idle();
		assertSame(first, wifi.getNetworks());
		list.onLeave();
		Phone.idle();
		assertNotSame(first, wifi.getNetworks());
	}

	@Test
	public void tappingANetworkGivesTheConnectDialogItsProfile() {
		int table = save("Table"), home = save("Home");
		AvalonVoteScene list = wifiList();
		NetworkProfile p = tapRow(list, 0); // "Table", connected: disconnect or forget
		assertTrue(game.getHandler().hasMessages(10));
		assertEquals(Arrays.asList("Table", true, true), Arrays.asList(p.getSsid(), p.isConnected(), p.isSaved()));
		wifi.disableNetwork(p);
		assertFalse(shadowOf(wm).isNetworkEnabled(table));

		p = tapRow(list, 1); // "Cafe", new and open: connect
		assertEquals(Arrays.asList("OPEN", false, false), Arrays.asList(p.getKeyManagement(), p.isConnected(), p.isSaved()));
		wifi.connect(p);
		// connect adds a configuration for "Cafe" and enables it.
		int cafe = shadowOf(wm).getLastEnabledNetwork().first;
		assertTrue(wm.getConfiguredNetworks().stream().anyMatch(c -> c.networkId == cafe && c.SSID.equals("\"Cafe\"")));

		p = tapRow(list, 2); // "Home", saved: connect or forget
		assertEquals(Arrays.asList(false, true), Arrays.asList(p.isConnected(), p.isSaved()));
		wifi.removeNetwork(p);
		assertTrue(wm.getConfiguredNetworks().stream().noneMatch(c -> c.networkId == home));

		Phone.touch(list, 400, 600); // drag the list up a row, in two moves: row 1 now stands first
		Phone.drag(list, MotionEvent.ACTION_MOVE, 400, 520);
		// 80 px per move, 160 in all: exactly one row.
		Phone.drag(list, MotionEvent.ACTION_UP, 400, 440);
		assertEquals("Cafe", tapRow(list, 0).getSsid());
	}

	@Test
	public void startJoinsTheHostAndItsLobbyPushOpensTheLobby() throws IOException {
		AvalonVoteScene list = join();
		// the join (type 1) carries the name and colour: suspend fills them as the worker sends it
		Message2 hello = MessageFactory.create(1);
		list.suspend(new PendingRequest(helper.getDevices().get(1), hello));
		assertEquals(Arrays.asList("Ann", 0xff2e7d32), Arrays.asList(hello.getName(), hello.getColor()));
		assertEquals(4, game.getNextState());
		assertEquals(Arrays.asList("3", "2"), Arrays.asList(game.getGoodCountText(), game.getEvilCountText()));
		assertEquals("Bob", game.getSeats().get(2).getName());
		assertNull(helper.getDevices().get(2)); // seat 2 is this device; 3 is another player
		assertNotNull(helper.getDevices().get(3));
	}

	@Test
	public void joiningAgainAfterAGameShowsTheHostsPushNotTheOldSeats() throws IOException {
		RoundState old = new RoundState(); // the finished game's table
		old.setPlayers(new Vector<>(Arrays.asList(seat(9, 3, "A.I(2)"))));
		game.getRoundHistory().add(old);
		join();
		// The join clears the old game's history, so no old table is left to show.
		assertNull(game.getRoundHistory().current());
		ScrollListScreen lobby = enter(4);
		lobby.onLeave();
		List<String> texts = Phone.texts(lobby);
		assertTrue(texts.contains("Bob"));
		assertFalse(texts.contains("A.I(2)"));
	}

	@Test
	public void lobbyShowsSeatsFollowsPushesAndLeavesWhenTheHostLeaves() throws IOException {
		join();
		game.setWifiOffOnLeave(true);
		ScrollListScreen lobby = enter(4);
		lobby.onLeave();
		assertTrue(Phone.texts(lobby).containsAll(Arrays.asList("3", "2", "Host", "Ann", "Bob")));

		push(lobby(4, 3, seat(1, 2, "Host"), seat(2, 1, "Ann"), seat(3, 2, "Bob"), seat(4, 2, "Cid"),
				seat(5, 2, "Dan"), seat(6, 2, "Eve")));
		assertTrue(Phone.texts(lobby).containsAll(Arrays.asList("4", "3", "Cid")));
		Phone.touch(lobby, 800, 300); // six seats scroll 340: a drag left by 100, then 100 more
		Phone.drag(lobby, MotionEvent.ACTION_MOVE, 700, 300);
		Phone.drag(lobby, MotionEvent.ACTION_UP, 600, 300);
		assertEquals(200, (int) Phone.get(lobby, ScrollListScreen.class, "scrollOffset"));

		push(MessageFactory.create(3)); // the host left
		assertEquals(3, lobby.zOrder);
		assertTrue(Phone.texts(lobby).contains(LayoutConfig.quitLabel));
		lobby.onResume(); // back key
		// After the host has left, the back key posts 15 instead of the confirm message 2.
		assertTrue(game.getHandler().hasMessages(15));
		lobby.onTimer(15);
		lobby.onLeave();
		assertFalse(helper.isRunning());
		assertFalse(wm.isWifiEnabled());
		assertEquals(2, game.getNextState());
	}

	@Test
	public void aPushBeforeTheLobbysFirstPassIsWhatItShows() throws IOException {
		join(); // the join left 3 and 2 in the GameBean
		ScrollListScreen lobby = enter(4);
		push(lobby(4, 4, seat(1, 2, "Host"), seat(2, 1, "Ann")));
		lobby.onLeave();
		List<String> texts = Phone.texts(lobby);
		assertTrue(texts.contains("4"));
		// A push that arrives before the lobby's first pass replaces the counts the join left
		// behind.
		assertFalse(texts.contains("3") || texts.contains("2"));
	}

	@Test
	public void gameStartPushResetsTheHistoryAndOpensTheGameFromListAndLobby() throws IOException {
		join();
		for (int quest = 2; quest <= 3; quest++) { // from the Wi-Fi list, then from the lobby
			game.getRoundHistory().add(new RoundState());
			push(gameStart(quest));
			assertEquals(6, game.getNextState());
			// The game-start push resets the history to a single round, whatever was added before.
			assertEquals(1, game.getRoundHistory().getMaxRound());
			assertEquals(quest, game.getRoundHistory().current().getQuestNumber());
			// The lobby is entered, so the second round pushes to the lobby instead of the Wi-Fi
			// list.
			enter(4).onLeave();
		}
	}

	@Test
	public void backKeyTellsTheHostThenGoesHome() throws IOException {
		host = new ServerSocket(9907); // the host, holding the port this machine has once
		game.setSeats(new Vector<Item>());
		game.setWifiOffOnLeave(false);
		ScrollListScreen lobby = enter(4);
		helper.start(); // as the Wi-Fi list's start button left it; this device's own server cannot listen
		lobby.onLeave();
		lobby.onResume(); // back key
		assertTrue(game.getHandler().hasMessages(2));
		lobby.onTimer(2);
		// zOrder 4 while the leave request is still waiting to be sent.
		assertEquals(4, lobby.zOrder);
		Message2 leaving;
		try (Socket peer = host.accept()) {
			leaving = Phone.read(peer);
			// A type 0 answer lets the helper drop the request from its queue.
			peer.getOutputStream().write(MessageFactory.create(0).toBytes());
		}
		// The leave is type 3, aimed at device 1, the host.
		assertEquals(Arrays.asList(3, 1), Arrays.asList(leaving.getType(), leaving.getTarget()));
		Phone.await(() -> helper.getRequests().size() == 0);
		lobby.onLeave();
		assertEquals(2, lobby.zOrder);
		lobby.onLeave();
		assertFalse(helper.isRunning());
		assertTrue(wm.isWifiEnabled());
		assertEquals(2, game.getNextState());
	}

	@Test
	public void failedSendMarksTheHostUnreachableKeepsTheRequestAndTheLobbyStillLeaves() throws IOException {
		host = new ServerSocket(9907); // holds the one port: this device's server cannot listen
		AvalonVoteScene list = wifiList();
		Phone.touch(list, 1110, 645);
		// Message 13 is the error toast. The failed server leaves the helper stopped.
		Phone.await(() -> game.getHandler().hasMessages(13) && !helper.isRunning());

		game.setSeats(new Vector<Item>());
		ScrollListScreen lobby = enter(4);
		helper.start(); // the lobby's listener ignores the server failure: the helper stays running
		// Two failures are logged: one from the start button above, one from helper.start.
		Phone.await(() -> ShadowLog.getLogsForTag("TEST").stream().filter(l -> l.msg.startsWith("serverSocket e:")).count() == 2);
		host.close(); // now no peer listens on the host's address
		lobby.onLeave();
		lobby.onResume();
		lobby.onTimer(2);
		Phone.await(() -> helper.getDevices().get(1).getState() == 2);
		assertEquals(3, helper.getRequests().get(1).getType());
		assertEquals(-1, helper.getRequests().get(1).getMessageId());
		// The quit goes ahead even though the leave was never delivered.
		lobby.onLeave(); // an unreachable host counts as idle
		assertEquals(2, lobby.zOrder);
		lobby.onLeave();
		assertEquals(2, game.getNextState());
	}
}
