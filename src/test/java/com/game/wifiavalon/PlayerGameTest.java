package com.game.wifiavalon;

import static com.game.wifiavalon.Phone.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.game.config.LayoutConfig;
import com.game.core.Sprite;
import com.game.net.Device;
import com.game.net.Item;
import com.game.net.Message2;
import com.game.net.MessageFactory;
import com.game.net.PendingRequest;
import com.game.net.StateListener;
import com.game.panel.HudPanel;
import com.game.panel.ModePanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/** J9: the player's game screen (scene 6) as the host's states reach it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerGameTest {
	private Phone phone;
	private AvalonGameScene scene;
	private final Device host = new Device();

	@Before
	public void setUp() {
		phone = Phone.create();
		phone.game.loadSettings();
		scene = (AvalonGameScene) phone.game.getSceneManager().getHandler(6);
		host.setId(1);
		host.setAddress("127.0.0.1");
		host.setState(1);
	}

	@After
	public void tearDown() {
		// Reset first, then stop the helper, so no server from one test is still running in the
		// next.
		scene.onReset();
		scene.wifiHelper.stop();
	}

	@Test
	public void roundFromTheHostShowsItsStateAndSeatsAndStepsOnePerPass() {
		scene.onEnter();
		RoundState r = round(2);
		r.setQuestNumber(3);
		r.setGoodWins(1);
		r.setEvilWins(2);
		r.setRoles(new Vector<>(Arrays.asList(1, 2, 8, 8)));
		deliver(r);
		assertEquals(0, scene.zOrder); // shown on the next pass
		assertEquals(1, scene.devices.size()); // the other player's device; our own is not kept
		// Each onLeave stands for one pass of the loop, stepped by hand.
		scene.onLeave();
		assertEquals(2, scene.zOrder);
		assertEquals(6, frame("choiceButtonA"));
		assertEquals(7, frame("choiceButtonB"));
		Vector<HudPanel> seats = at("items");
		assertEquals(6, seats.size());
		int[][] want = {{1, 3, 0, 1}, {2, 1, 1, 0}, {3, 2, 2, 0}}; // seat type, vote, card, role
		for (int i = 0; i < want.length; i++) {
			HudPanel s = seats.get(i);
			assertEquals(want[i][0], s.getFrame());
			assertEquals(want[i][1], (int) get(s, HudPanel.class, "vote"));
			assertEquals(want[i][2], s.getQuestCard());
			assertEquals(want[i][3], s.getRole());
		}
		assertEquals(1, (int) get(seats.get(1), HudPanel.class, "mode")); // the device's signal animation

		r = round(3);
		r.setApproves(4);
		r.setRejects(1);
		deliver(r);
		scene.onLeave();
		assertEquals(3, scene.zOrder);
		assertEquals(0, frame("choiceButtonA"));
		ModePanel[] counts = at("cardLabels");
		assertEquals("4", get(counts[0], ModePanel.class, "text"));
		assertEquals("1", get(counts[1], ModePanel.class, "text"));

		seats = at("items");
		touch(140, 665); // the eye: what this player may know of each seat
		assertTrue((boolean) get(seats.get(0), HudPanel.class, "showExtra"));
		touch(1135, 665); // info: the board of roles in play
		assertEquals(1, frame("statusPanel"));
		draw();
		touch(1135, 665); // its back button
		assertEquals(0, frame("statusPanel"));
		touch(800, 300); // drag the seats left, by 100 and 100 more
		Phone.drag(scene, MotionEvent.ACTION_MOVE, 700, 300);
		scene.onTouch(600, 300, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 600, 300, 0), 0);
		scene.update(20);
		// 800 down, 600 up: 200, applied by the update.
		assertEquals(200, seats.get(0).getOffset());
		draw();

		// State 8 ends the game; the next state is the player's lobby, 4.
		deliver(round(8)); // the game is over: back to the player's lobby
		scene.onLeave();
		assertEquals(4, phone.game.getNextState());
	}

	@Test
	public void voteAndQuestCardGoToTheHostOncePerRound() {
		scene.wifiHelper.start(); // as the Wi-Fi list scene left it: the host is device 1, this phone's server runs
		scene.onEnter();
		Tap tap = new Tap(scene);
		// Tap records what this phone's server receives and passes it on, so the scene still gets
		// it.
		scene.wifiHelper.setListener(tap);
		deliver(round(2));
		scene.onLeave();
		touch(465, 625); // approve
		touch(825, 625); // reject: too late, one vote per round
		// The approve press sent type 6 with vote 2, so the later reject press is the one that
		// must not count.
		Message2 m = tap.await(6);
		assertEquals(2, m.getVote());
		assertEquals(1, m.getTarget());
		assertEquals(1, scene.zOrder);

		RoundState r = round(4);
		r.setSide(2); // evil: success or fail
		deliver(r);
		scene.onLeave();
		// Evil gets both cards (frames 10 and 11); good gets success alone, in the second slot.
		assertEquals(10, frame("optionButtons", 0));
		assertEquals(11, frame("optionButtons", 1));
		touch(800, 560); // fail
		touch(440, 650); // success: too late, one card per round
		assertEquals(2, tap.await(7).getQuestCard());
		assertEquals(1, scene.zOrder);
		assertEquals(0, (int) at("scrollOffset")); // the card press does not also scroll

		r = round(4);
		r.setSide(1); // good: success only
		deliver(r);
		scene.onLeave();
		assertEquals(10, frame("optionButtons", 1));
		touch(800, 560);
		assertEquals(1, tap.await(7).getQuestCard());
	}

	@Test
	public void leavingTellsTheHostWaitsThenGoesHome() {
		scene.onEnter();
		scene.devices.put(1, host); // as the client's start() keeps the host (no server here: the queue stays put)
		deliver(round(1));
		scene.onLeave();
		phone.game.setWifiOffOnLeave(true);
		scene.onResume(); // back key
		// The confirm is only posted here; the test calls onTimer(2) itself instead of running the
		// handler.
		assertTrue(phone.game.getHandler().hasMessages(2));
		scene.onTimer(2); // the Activity's confirm
		assertEquals(1, frame("waitLabel"));
		assertEquals(9, scene.zOrder);
		// Pending requests are keyed by device id, 1 being the host.
		PendingRequest q = scene.pendingRequests.get(1);
		assertEquals(3, q.getType());
		assertEquals(1, q.getMessage().getTarget());
		scene.onLeave();
		assertEquals(9, scene.zOrder); // the host has not had it yet
		host.setState(2); // the worker found the host gone
		scene.onLeave();
		scene.onLeave();
		assertEquals(2, phone.game.getNextState());
		assertFalse(phone.game.getWifiController().isWifiEnabled());
		assertEquals(0, scene.devices.size());
	}

	@Test
	public void hostLeavingShowsItsLabelAndBackLeavesAtOnce() {
		scene.onEnter();
		deliver(round(2));
		scene.onLeave();
		PendingRequest pr = new PendingRequest(host, MessageFactory.create(3));
		// Id -1 as in deliver, the way the server hands a host push to the scene.
		pr.setMessageId(-1);
		scene.restore(pr);
		assertEquals(3, frame("waitLabel"));
		assertEquals(11, scene.zOrder);
		scene.onResume();
		assertTrue(phone.game.getHandler().hasMessages(15));
		// Once the host has left, back goes straight to 15 without the confirm (2).
		assertFalse(phone.game.getHandler().hasMessages(2));
		scene.onTimer(15);
		scene.onLeave();
		assertEquals(2, phone.game.getNextState());
		assertEquals(0, scene.devices.size());
	}

	@Test
	public void aLobbyPushDuringTheGameIsKeptForTheLobbyAfterIt() {
		// The lobby starts at 3 and 2, so the 3 and 3 seen at the end can only come from the push.
		phone.game.setGoodCountText(3);
		phone.game.setEvilCountText(2);
		scene.onEnter();
		deliver(round(7));
		scene.onLeave();
		Message2 push = MessageFactory.create(4); // the host changed the roles to 3 and 3
		push.setGoodCount(3);
		push.setEvilCount(3);
		push.setPlayers(new SparseArray<>());
		push.setSeats(round(1).getPlayers());
		deliver(push);
		scene.onLeave();
		assertEquals(7, scene.zOrder); // still on the game
		deliver(round(8));
		scene.onLeave();
		assertEquals(4, phone.game.getNextState());
		ScrollListScreen lobby = (ScrollListScreen) phone.game.getSceneManager().getHandler(4);
		lobby.onEnter();
		lobby.onLeave();
		ModePanel[] counts = get(lobby, ScrollListScreen.class, "labels");
		assertEquals("3", get(counts[0], ModePanel.class, "text"));
		assertEquals("3", get(counts[1], ModePanel.class, "text"));
		// tearDown resets only scene 6, so the lobby is reset here.
		lobby.onReset();
	}

	// ---- helpers ----

	/** A state with six seats: this player (role 1), another player, four A.I. */
	private static RoundState round(int state) {
		RoundState r = new RoundState();
		r.setScreenState(state);
		Vector<Item> seats = new Vector<>();
		seats.add(seat(2, 1, 3, 0, 0, 1)); // own: reject, knows own role
		seats.add(seat(3, 2, 1, 1, 1, -1)); // other: vote cast (hidden), success card, marked, seen as evil
		for (int i = 4; i < 8; i++) seats.add(seat(i, 3, 2, 2, 0, -2)); // A.I.: approve, fail
		seats.get(0).setRole(1);
		r.setPlayers(seats);
		return r;
	}

	private static Item seat(int id, int type, int vote, int card, int mark, int known) {
		Item s = new Item();
		s.setId(id);
		s.setName("P" + id);
		s.setColor(0xff3366cc);
		s.setType(type);
		s.setVote(vote);
		s.setQuestCard(card);
		s.setMark(mark);
		s.setKnownRole(known);
		return s;
	}

	/** A type 5 from the host, through the wire format and the scene's restore as the server does. */
	private void deliver(RoundState r) {
		SparseArray<Item> map = new SparseArray<>();
		map.put(1, player(1, "127.0.0.1", 2));
		map.put(2, player(2, "127.0.0.2", 1));
		map.put(3, player(3, "127.0.0.3", 2));
		Message2 msg = MessageFactory.create(5);
		msg.setPlayers(map);
		msg.setRound(r);
		deliver(msg);
	}

	private void deliver(Message2 msg) {
		// toBytes starts with the 4-byte length that Phone.read consumes, so it is cut off before
		// decode.
		byte[] bytes = msg.toBytes();
		Message2 wire = new Message2();
		wire.decode(Arrays.copyOfRange(bytes, 4, bytes.length));
		PendingRequest pr = new PendingRequest(host, wire);
		pr.setMessageId(-1);
		scene.restore(pr);
	}

	private static Item player(int id, String address, int own) {
		Item p = new Item();
		p.setId(id);
		p.setAddress(address);
		p.setName("P" + id);
		p.setType(own);
		return p;
	}

	private void touch(int x, int y) {
		scene.onTouch(x, y, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0), 0);
	}

	private void draw() {
		scene.draw(new Canvas(Bitmap.createBitmap(1280, 752, Bitmap.Config.ARGB_8888)));
	}

	private int frame(String name) {
		return this.<Sprite>at(name).getFrame();
	}

	private int frame(String name, int i) {
		return this.<Sprite[]>at(name)[i].getFrame();
	}

	private <T> T at(String name) {
		// Only fields declared in AvalonGameScene itself are reached, not inherited ones.
		return get(scene, AvalonGameScene.class, name);
	}


	/** Sees what reaches the host's address (this phone's own server) and hands it to the scene. */
	private static class Tap implements StateListener {
		final StateListener scene;
		/**
		 * restore runs on the server's thread while await reads on the test thread, hence a
		 * copy-on-write list.
		 */
		final List<Message2> got = new CopyOnWriteArrayList<>();

		Tap(StateListener scene) {
			this.scene = scene;
		}

		Message2 await(int type) {
			Phone.await(() -> got.stream().anyMatch(m -> m.getType() == type));
			// Present, since the wait above ended only once one matched; the earliest of that type
			// wins.
			Message2 m = got.stream().filter(x -> x.getType() == type).findFirst().get();
			// Clears every type, so anything else received so far is dropped too.
			got.clear();
			return m;
		}

		public PendingRequest restore(PendingRequest pr) {
			got.add(pr.getMessage());
			return scene.restore(pr);
		}

		public PendingRequest suspend(PendingRequest pr) {
			return scene.suspend(pr);
		}

		public void notifyChanged() {
			scene.notifyChanged();
		}

		public void notifyChangedAt(int pos) {
			scene.notifyChangedAt(pos);
		}
	}
}
