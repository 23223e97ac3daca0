package com.game.wifiavalon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.game.config.LayoutConfig;
import com.game.core.GameBean;
import com.game.net.Device;
import com.game.net.Item;
import com.game.net.Message2;
import com.game.net.MessageFactory;
import com.game.net.PendingRequest;
import com.game.net.WifiHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Vector;

/**
 * The host's table (scene 5) driven as the host's user and the players' phones drive it. Roles are
 * shuffled on entry, so each test reads them from the seats. Players are devices at 127.0.0.1: the
 * type 5 messages the table sends them reach this app's own server, which ignores them.
 */
@RunWith(RobolectricTestRunner.class)
public class HostGameTest {
	// Touch points in the 1280x752 design space.
	private static final int[] STEP = {925, 600}, APPROVE = {450, 600}, REJECT = {820, 600},
			SUCCESS = {440, 550}, CONFIRM = {640, 665}, INFO = {1135, 665}, END = {125, 665};

	private GameBean game;
	private WifiHelper helper;
	private AvalonHostGameScene scene;

	/** The host's start button: the host (device 1) and the given player devices at the table. */
	private RoundState open(int... players) {
		game = Phone.create().game;
		game.loadSettings();
		helper = game.getWifiController().getHelper();
		// The host takes device 1 and seat 0.
		helper.host("Host", 0xff2e7d32);
		for (int id : players) {
			Device device = new Device();
			device.setId(id);
			device.setAddress("127.0.0.1");
			device.setState(1);
			helper.getDevices().put(id, device);
			helper.addPlayer(id, "P" + id, 0xff1565c0);
		}
		scene = (AvalonHostGameScene) game.getSceneManager().getHandler(5);
		// onEnter shuffles the roles, so the tests read them from the seats.
		scene.onEnter();
		return show();
	}

	@After
	public void stop() {
		if (scene != null) scene.onReset();
		if (helper != null) helper.stop();
	}

	/** The loop's onLeave passes until the host's screen shows its latest view, then one update. */
	private RoundState show() {
		RoundHistory history = game.getRoundHistory();
		// Runs onLeave at least once, even when the history holds a single state.
		do scene.onLeave(); while (history.hasNext());
		// update sets the step button for the new screen, so a STEP tap can hit it.
		scene.update(0);
		return history.current();
	}

	private RoundState tap(int x, int y) {
		// Only the press acts on the table; the release goes to the inherited screen.
		scene.onTouch(x, y, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0), 0);
		scene.onTouch(x, y, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0), 0);
		return show();
	}

	private RoundState tap(int[] p) {
		return tap(p[0], p[1]);
	}

	/** A seat card's pick area (LayoutConfig.boardRect), unscrolled. */
	private RoundState tapSeat(int seat) {
		return tap(LayoutConfig.textLayout[0] + LayoutConfig.textLayout[2] * seat + 127, 450);
	}

	/** A player's vote (type 6) or quest card (type 7) as the server hands it to the scene. */
	private RoundState deliver(int device, int type, int value) {
		Message2 msg = MessageFactory.create(type);
		if (type == 6) msg.setVote(value);
		else msg.setQuestCard(value);
		PendingRequest pr = new PendingRequest(helper.getDevices().get(device), msg);
		// Message id -1, as enqueue gives the host's own messages.
		pr.setMessageId(-1);
		scene.restore(pr);
		return show();
	}

	/** The type 5 message for a device as the worker sends it, read back from its bytes. */
	private Message2 sent(int device) {
		Device d = new Device();
		d.setId(device);
		PendingRequest pr = new PendingRequest(d, MessageFactory.create(5));
		// suspend fills the device's fields; the wire round trip shows what the device decodes.
		byte[] bytes = scene.suspend(pr).getMessage().toBytes();
		Message2 msg = new Message2();
		msg.decode(Arrays.copyOfRange(bytes, 4, bytes.length));
		return msg;
	}

	private int seatWith(boolean good, int from) {
		Vector<Integer> roles = scene.seats.getIds();
		for (int i = from; i < roles.size(); i++) {
			// Role group 1 is good.
			if ((LayoutConfig.roleGroups[roles.get(i)] == 1) == good) return i;
		}
		throw new AssertionError("no such seat");
	}

	/** One quest the host's team wins: the host alone, or with a good A.I. seat. */
	private RoundState winQuest(int... team) {
		RoundState view = tapSeat(0);
		for (int seat : team) view = tapSeat(seat);
		assertEquals(1, view.getPlayers().get(0).getMark());
		view = tap(STEP);
		assertEquals(2, view.getScreenState());
		view = tap(APPROVE);
		assertEquals(3, view.getScreenState());
		// With open() alone the table has five seats: the host and four type 3 seats, and all five
		// approve.
		assertEquals(5, view.getApproves());
		// A type 3 seat's approve shows as 2 once the votes are counted.
		assertEquals(2, view.getPlayers().get(4).getVote());
		view = tap(STEP);
		assertEquals(4, view.getScreenState());
		view = tap(SUCCESS);
		assertEquals(5, view.getScreenState());
		// Each team seat played a success.
		assertEquals(team.length + 1, view.getSuccesses());
		assertEquals(0, view.getFails());
		return tap(STEP);
	}

	@Test
	public void wholeGameOnFiveSeatsEndsInTheLobby() {
		RoundState view = open();
		Vector<Integer> roles = scene.seats.getIds();
		assertEquals(5, scene.seats.count());
		assertEquals(3, scene.seats.getItem(4).getType());
		assertEquals(1, view.getScreenState());
		assertEquals(roles.get(0).intValue(), view.getPlayers().get(0).getKnownRole());
		assertEquals(scene.seats.getSide(0), view.getSide());
		int good = seatWith(true, 1);
		for (int quest = 1; quest <= 3; quest++) {
			assertEquals(quest, view.getQuestNumber());
			view = winQuest(good);
			assertEquals(quest, view.getGoodWins());
			assertEquals(0, view.getEvilWins());
			if (quest < 3) {
				assertEquals(1, view.getScreenState());
				assertEquals(0, view.getPlayers().get(good).getMark());
				assertEquals(0, view.getPlayers().get(good).getQuestCard());
			}
		}
		// The assassin's turn: the host names a seat that does not hold role 5.
		assertEquals(6, view.getScreenState());
		// Seat 1, unless seat 1 holds role 5; then seat 2.
		int named = roles.get(1) == 5 ? 2 : 1;
		view = tapSeat(named);
		assertEquals(2, view.getPlayers().get(named).getMark());
		view = tap(CONFIRM);
		assertEquals(7, view.getScreenState());
		assertEquals(1, scene.winner);
		// The info board's end button: state 8 for every player, the host to its lobby.
		tap(INFO);
		tap(END);
		// Device 9 holds no seat and still gets state 8.
		assertEquals(8, sent(9).getRound().getScreenState());
		// 3 is the lobby scene that onLeave switches to.
		assertEquals(3, game.getNextState());
		// end cleared the assassin's mark.
		assertEquals(0, scene.seats.getItem(named).getMark());
	}

	@Test
	public void oneFailCardFailsTheQuest() {
		open();
		int evil = seatWith(false, 1);
		tapSeat(0);
		tapSeat(evil);
		tap(STEP);
		tap(APPROVE);
		RoundState view = tap(STEP);
		// The A.I. seat played its side's card at once; it shows only as played.
		assertEquals(1, view.getPlayers().get(evil).getQuestCard());
		view = tap(SUCCESS);
		assertEquals(5, view.getScreenState());
		assertEquals(1, view.getSuccesses());
		// The host's success and the evil seat's fail.
		assertEquals(1, view.getFails());
		assertEquals(1, view.getEvilWins());
		assertEquals(0, view.getGoodWins());
	}

	@Test
	public void theAssassinNamingRole5WinsForEvil() {
		RoundState view = open();
		for (int quest = 1; quest <= 3; quest++) view = winQuest();
		assertEquals(6, view.getScreenState());
		tapSeat(scene.seats.getIds().indexOf(5));
		view = tap(CONFIRM);
		assertEquals(7, view.getScreenState());
		assertEquals(2, scene.winner);
	}

	@Test
	public void playersVoteAndPlayThroughRestoreAndARejectedTeamIsPickedAgain() {
		// Devices 2 and 3 take seats 1 and 2; seats 3 and 4 are type 3.
		open(2, 3);
		assertEquals(1, scene.seats.indexOf(2));
		tapSeat(1);
		tapSeat(2);
		tap(STEP);
		RoundState view = deliver(2, 6, 3);
		// A cast vote reads 1 while the vote is open.
		assertEquals(1, view.getPlayers().get(1).getVote());
		deliver(3, 6, 3);
		view = tap(REJECT);
		assertEquals(3, view.getScreenState());
		// The two type 3 seats approved; devices 2 and 3 and the host rejected, so 2 to 3 rejects
		// the team.
		assertEquals(2, view.getApproves());
		assertEquals(3, view.getRejects());
		assertEquals(3, view.getPlayers().get(1).getVote());
		view = tap(STEP);
		assertEquals(1, view.getScreenState());
		assertEquals(1, view.getRejectedTeams());
		assertEquals(0, view.getPlayers().get(1).getMark());
		// Picked again: the same seats, and a fresh vote that passes.
		tapSeat(1);
		tapSeat(2);
		tap(STEP);
		deliver(2, 6, 2);
		deliver(3, 6, 2);
		tap(APPROVE);
		view = tap(STEP);
		// The host is not on the team, so its screen shows 1 while device 2's screen shows 4.
		assertEquals(1, view.getScreenState());
		assertEquals(4, sent(2).getRound().getScreenState());
		view = deliver(2, 7, 2);
		assertEquals(1, view.getPlayers().get(1).getQuestCard());
		assertEquals(1, sent(2).getRound().getScreenState());
		view = deliver(3, 7, 1);
		// Card 2 from device 2 fails the quest and card 1 from device 3 succeeds.
		assertEquals(5, view.getScreenState());
		assertEquals(1, view.getSuccesses());
		assertEquals(1, view.getFails());
		assertEquals(1, view.getEvilWins());
	}

	@Test
	public void aPlayerLeavingDuringAVoteLosesItsSeatAndTheVotesAreCounted() {
		open(2, 3);
		Vector<Integer> roles = new Vector<Integer>(scene.seats.getIds());
		tapSeat(1);
		tapSeat(2);
		tap(STEP);
		deliver(2, 6, 2);
		tap(REJECT);
		// Type 3 is leaving; device 3 had not voted, so its leaving completes the vote.
		RoundState view = deliver(3, 3, 0);
		assertEquals(3, view.getScreenState());
		// The host rejected; player 2 and the two A.I. seats approved.
		assertEquals(3, view.getApproves());
		assertEquals(1, view.getRejects());
		assertEquals(4, scene.seats.count());
		assertEquals(-1, scene.seats.indexOf(3));
		assertEquals(null, helper.getPlayers().get(3));
		assertEquals(null, helper.getDevices().get(3));
		// The departed seat's role is dropped and the roles after it move down one seat.
		roles.remove(2);
		assertEquals(roles, scene.seats.getIds());
		assertEquals(roles.get(1).intValue(), sent(2).getRound().getPlayers().get(1).getKnownRole());
	}

	@Test
	public void aDeviceType5HoldsItsOwnKnowledgeOnly() {
		open(2);
		tapSeat(1);
		tap(STEP);
		tap(APPROVE);
		Message2 msg = sent(2);
		// In its own player list device 2 reads type 1 and the host type 2.
		assertEquals(1, msg.getPlayers().get(2).getType());
		assertEquals(2, msg.getPlayers().get(1).getType());
		RoundState round = msg.getRound();
		Vector<Integer> roles = scene.seats.getIds();
		int own = roles.get(1);
		assertEquals(2, round.getScreenState());
		assertEquals(roles, round.getRoles());
		assertEquals(LayoutConfig.roleGroups[own], round.getSide());
		Vector<Item> players = round.getPlayers();
		assertEquals(1, players.get(1).getType());
		assertEquals(2, players.get(0).getType());
		assertEquals(3, players.get(4).getType());
		assertEquals(own, players.get(1).getKnownRole());
		for (int i = 0; i < players.size(); i++) {
			if (i == 1) continue;
			// With roles 1, 2, 5, 8, 13: role 5 and the evil roles see the evil seats, no one more.
			boolean sees = (own == 5 || own >= 8) && roles.get(i) >= 8;
			assertEquals(sees ? -1 : 0, players.get(i).getKnownRole());
			assertEquals(0, players.get(i).getRole());
			// The host's and the A.I. seats' approves show only as cast.
			assertEquals(1, players.get(i).getVote());
		}
		// Device 2 has not voted.
		assertEquals(0, players.get(1).getVote());
		// On the table the host's approve stays 2, though it is sent as 1.
		assertTrue(scene.seats.getItem(0).getVote() == 2);
	}
}
