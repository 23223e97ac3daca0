package com.game.wifiavalon;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.config.LayoutConfig;
import com.game.core.GameBean;
import com.game.net.Device;
import com.game.net.Item;
import com.game.net.Message2;
import com.game.net.PendingRequest;
import com.game.panel.LabelView;

import java.util.Collections;
import java.util.Vector;

/**
 * The host's game table (phase 5). It runs the rules on the seats and sends every player its own
 * view of them (type 5); the host plays its own seat on the inherited screen, which shows the host's
 * view from the RoundHistory. Steps: 1 team pick, 2 vote, 3 votes shown, 4 quest, 5 quest shown,
 * 6 the assassin's turn, 7 the end, 8 back to the lobby; a viewer's screen state is the step, but
 * 2 only until it has voted and 4 only for a team seat that has not played.
 */
public class AvalonHostGameScene extends AvalonGameScene {
	/** Seat i holds role seats.getIds().get(i); the host (device 1) is seat 0. Read by the tests. */
	SeatList seats;
	/** 1 good, 2 evil once the game is over. Read by the tests. */
	int winner;
	private int step;
	private int round;
	private int goodWins;
	private int evilWins;
	private int approves;
	private int rejects;
	private int successes;
	private int fails;
	private int rejectedTeams;
	private boolean ending;
	private LabelView stepButton;
	private LabelView pickArea;

	public AvalonHostGameScene(GameBean context) {
		super(context);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		stepButton = new LabelView(game);
		stepButton.setPosition(LayoutConfig.excitePos);
		stepButton.setBounds(LayoutConfig.exciteRect);
		pickArea = new LabelView(game);
		// The assassin's banner (state 6) is the host's button to confirm the named seat.
		resultButton.setPosition(LayoutConfig.merlinPos);
		resultButton.setBounds(LayoutConfig.merlinRect);

		// Shuffled on a copy, so the selected roles keep their own order.
		Vector<Integer> roles = new Vector<Integer>(game.getSelectedRoles());
		Collections.shuffle(roles);
		seats = new SeatList();
		seats.load(wifiHelper.getPlayers(), roles);
		round = 1;
		step = 1;
		// Cleared before the first publish, so the host's screen starts at this game's first view.
		game.getRoundHistory().reset();
		publish();
	}

	/**
	 * Adds the host's view to its history and sends type 5 to every device; suspend fills each one.
	 */
	private void publish() {
		// The host's view is taken under the table lock, but the broadcast runs outside it;
		// suspend takes the lock again through viewFor for each device.
		synchronized (this) {
			game.getRoundHistory().add(viewFor(seats.indexOf(1)));
		}
		broadcastMessage(5);
	}

	/**
	 * A seat of -1 is a device without a seat; stateFor never gives it the vote or quest screen.
	 */
	private synchronized RoundState viewFor(int seat) {
		RoundState state = new RoundState();
		state.setScreenState(stateFor(seat));
		state.setRejectedTeams(rejectedTeams);
		state.setQuestNumber(round);
		state.setGoodWins(goodWins);
		state.setEvilWins(evilWins);
		state.setRoles(seats.getIds());
		state.setApproves(approves);
		state.setRejects(rejects);
		state.setSide(seats.getSide(seat));
		state.setSuccesses(successes);
		state.setFails(fails);
		Vector<Item> players = seats.copyWithSelection(seat);
		for (Item item : players) {
			// A vote shows only as cast until all have voted; a card only as played.
			if (step == 2 && item.getVote() != 0) item.setVote(1);
			// Quest cards always read 1 once played; the quest's result is carried only by
			// successes and fails.
			if (item.getQuestCard() != 0) item.setQuestCard(1);
		}
		state.setPlayers(players);
		return state;
	}

	private int stateFor(int seat) {
		// Step 2 shows 2 only to a seat that has not voted, and step 4 shows 4 only to a team seat
		// without a card; every other seat sees 1.
		if (step == 2) return seat != -1 && seats.getVoteAt(seat) == 0 ? 2 : 1;
		if (step == 4) return seat != -1 && onTeam(seat) && !seats.hasQuestCardAt(seat) ? 4 : 1;
		return step;
	}

	private boolean onTeam(int seat) {
		return seats.getItem(seat).getMark() == 1;
	}

	private boolean hasTeam() {
		for (int i = 0; i < seats.count(); i++) if (onTeam(i)) return true;
		return false;
	}

	private void startVote() {
		seats.resetVotes();
		approves = 0;
		rejects = 0;
		for (int i = 0; i < seats.count(); i++) {
			// Type 3 seats approve (2) as soon as the vote opens.
			if (seats.getItem(i).getType() == 3) seats.setVote(i, 2);
		}
		step = 2;
	}

	private void countVotes() {
		approves = 0;
		rejects = 0;
		for (int i = 0; i < seats.count(); i++) {
			// 2 approves and 3 rejects; a 0 from a seat that has not voted counts as neither.
			if (seats.getVoteAt(i) == 2) approves++;
			else if (seats.getVoteAt(i) == 3) rejects++;
		}
		step = 3;
	}

	private void afterVote() {
		// A tie, such as 2 to 2, rejects the team.
		if (approves > rejects) {
			seats.resetQuestCards();
			for (int i = 0; i < seats.count(); i++) {
				// Type 3 team seats play their default card at once; finishQuest then goes
				// straight to step 5 if every team seat has a card.
				if (onTeam(i) && seats.getItem(i).getType() == 3) seats.setDefaultCard(i);
			}
			step = 4;
			finishQuest();
		} else {
			rejectedTeams++;
			seats.resetMarks();
			step = 1;
		}
	}

	/**
	 * Once every team seat has played: one fail card fails the quest.
	 */
	private void finishQuest() {
		for (int i = 0; i < seats.count(); i++) {
			// Stays in step 4 while any team seat still has no card.
			if (onTeam(i) && !seats.hasQuestCardAt(i)) return;
		}
		successes = 0;
		fails = 0;
		for (int i = 0; i < seats.count(); i++) {
			if (!onTeam(i)) continue;
			// Only card 2 fails; any other value counts as a success.
			if (seats.getQuestCardAt(i) == 2) fails++;
			else successes++;
		}
		if (fails > 0) evilWins++;
		else goodWins++;
		step = 5;
	}

	private void nextRound() {
		if (evilWins == 3) {
			gameOver(2);
		} else if (goodWins == 3) {
			// Good's third win goes to the assassin's turn only when an assassin is seated; marks
			// are cleared so that mark 2 can name a seat.
			if (seats.hasAssassin()) {
				seats.resetMarks();
				step = 6;
			} else {
				gameOver(1);
			}
		} else {
			round++;
			seats.resetMarks();
			seats.resetVotes();
			seats.resetQuestCards();
			step = 1;
		}
	}

	private void gameOver(int side) {
		winner = side;
		step = 7;
		// The host's info board gets its end button.
		statusPanel.resetCounters();
	}

	private int seatAt(int x, int y) {
		for (int i = 0; i < seats.count(); i++) {
			// The pick area is moved onto each seat card in turn; scrollOffset turns the tap into
			// unscrolled board coordinates.
			pickArea.setPosition(LayoutConfig.textLayout[0] + LayoutConfig.textLayout[2] * i, LayoutConfig.textLayout[1]);
			if (pickArea.hitTest(x + scrollOffset, y, LayoutConfig.boardRect)) return i;
		}
		return -1;
	}

	/**
	 * The host's own taps: seat cards in the team pick and the assassin's turn, and its buttons.
	 * Returns true when the table changed.
	 */
	private synchronized boolean hostTouch(int x, int y) {
		// Frame 0 means update has hidden the button.
		if (stepButton.getFrame() != 0 && stepButton.contains(x, y)) {
			if (step == 1 && hasTeam()) startVote();
			else if (step == 3) afterVote();
			else if (step == 5) nextRound();
			else return false;
			return true;
		}
		// Confirms only while the banner shows frame 31.
		if (step == 6 && resultButton.getFrame() == 31 && resultButton.contains(x, y)) {
			for (int i = 0; i < seats.count(); i++) {
				if (seats.isAssassinTarget(i)) {
					// Naming the seat that holds role 5 wins for evil (2); naming any other seat
					// wins for good (1).
					gameOver(seats.getIds().get(i) == 5 ? 2 : 1);
					return true;
				}
			}
			// No seat is named yet, so the confirm does nothing.
			return false;
		}
		int seat = seatAt(x, y);
		if (seat == -1) return false;
		if (step == 1) {
			// A tap toggles the seat on (1) or off (0) the team.
			seats.setMark(seat, onTeam(seat) ? 0 : 1);
			return true;
		} else if (step == 6) {
			// At most one seat carries mark 2: tapping the named seat clears it, and tapping
			// another seat moves the name there.
			boolean named = seats.isAssassinTarget(seat);
			seats.resetMarks();
			if (!named) seats.setMark(seat, 2);
			return true;
		}
		return false;
	}

	/**
	 * A vote (type 6) or quest card (type 7) from the seat; false when it does not count now.
	 */
	private synchronized boolean play(int seat, int type, Message2 msg) {
		if (seat == -1) return false;
		// One vote per seat for each vote; a repeat is ignored.
		if (type == 6 && step == 2 && seats.getVoteAt(seat) == 0) {
			seats.setVote(seat, msg.getVote());
			if (seats.allVoted()) countVotes();
			return true;
		} else if (type == 7 && step == 4 && onTeam(seat) && !seats.hasQuestCardAt(seat)) {
			seats.setQuestCard(seat, msg.getQuestCard());
			finishQuest();
			return true;
		}
		return false;
	}

	/**
	 * Drops the device's seat, its role and its item; the vote or quest goes on without it.
	 * False when the device held no seat.
	 */
	private synchronized boolean leave(int deviceId) {
		int seat = seats.indexOf(deviceId);
		if (seat == -1) return false;
		// The seat index is read first because the role at that same index has to go, so that ids
		// stay in line with seats.
		seats.removeById(deviceId);
		seats.getIds().remove(seat);
		wifiHelper.getPlayers().remove(deviceId);
		// The seat that left may have been the last one to vote or play.
		if (step == 2 && seats.allVoted()) countVotes();
		else if (step == 4) finishQuest();
		return true;
	}

	/**
	 * The end button: state 8 takes every player back to its lobby; the host follows to scene 3 once
	 * the messages are out.
	 */
	private void end() {
		synchronized (this) {
			step = 8;
			seats.resetMarks();
			seats.resetVotes();
			seats.resetQuestCards();
			// From here on onTouch ignores presses, and onLeave switches to scene 3 once the scene
			// is idle.
			ending = true;
		}
		broadcastMessage(5);
	}

	/**
	 * The host is device 1: what the inherited screen queues to it is handled here.
	 */
	@Override
	public void enqueue(Message2 msg) {
		// The host's own messages skip the network: they are wrapped as coming from device 1 and
		// handled at once.
		if (msg.getTarget() == 1) {
			Device host = new Device();
			host.setId(1);
			PendingRequest pr = new PendingRequest(host, msg);
			pr.setMessageId(-1);
			restore(pr);
		} else {
			super.enqueue(msg);
		}
	}

	@Override
	public PendingRequest restore(PendingRequest pack) {
		int type = pack.getType();
		int deviceId = pack.getDeviceId();
		if (type == 6 || type == 7) {
			// Publishes only when the play counted.
			if (play(seats.indexOf(deviceId), type, pack.getMessage())) publish();
		} else if (type == 3) {
			// The host leaving tells every player; a player leaving is dropped with its seat.
			if (deviceId == 1) {
				broadcastMessage(3);
			} else {
				removeDevice(deviceId);
				if (leave(deviceId)) publish();
			}
		}
		return pack;
	}

	@Override
	public PendingRequest suspend(PendingRequest pack) {
		// Each device's type 5 gets its own player list and its own view; a device without a seat
		// gets the view for seat -1.
		if (pack.getType() == 5) {
			Message2 msg = pack.getMessage();
			msg.setPlayers(wifiHelper.playersFor(pack.getDeviceId()));
			msg.setRound(viewFor(seats.indexOf(pack.getDeviceId())));
		}
		return pack;
	}

	@Override
	public void onTouch(float px, float py, MotionEvent event, int z) {
		int x = (int) px;
		int y = (int) py;
		// Only a press acts, and nothing acts once the game is ending; every event still reaches
		// the inherited screen.
		if (event.getAction() == MotionEvent.ACTION_DOWN && !ending) {
			// While the info board is open (frame 1), the only press handled here is its end
			// button (3).
			if (statusPanel.getFrame() == 1) {
				if (statusPanel.handleTouch(x, y) == 3) {
					end();
					return;
				}
			} else if (hostTouch(x, y)) {
				publish();
				return;
			}
		}
		super.onTouch(px, py, event, z);
	}

	@Override
	public void update(long difTime) {
		super.update(difTime);
		// The step button follows the host's screen: the vote (32) once a team is picked, next (23)
		// after the votes, next round (34) after the quest.
		int frame = 0;
		// The button appears only after the host's screen (zOrder) has caught up with the step.
		if (zOrder == 1 && step == 1 && hasTeam()) frame = 32;
		else if (zOrder == 3 && step == 3) frame = 23;
		else if (zOrder == 5 && step == 5) frame = 34;
		if (stepButton.getFrame() != frame) stepButton.setFrame(frame);
		// Above the vote and card counts, which sit under excitePos.
		stepButton.setPosition(frame == 32 ? LayoutConfig.excitePos : LayoutConfig.passPos);
	}

	@Override
	public void draw(Canvas g) {
		super.draw(g);
		if (statusPanel.getFrame() != 1) stepButton.draw(g);
	}

	@Override
	public void onLeave() {
		// Until the messages are out, this is tried again on the next pass.
		if (ending && isIdle()) switchTo(3);
		super.onLeave();
	}
}
