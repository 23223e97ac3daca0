package com.game.net;

import static org.junit.Assert.assertEquals;

import android.util.SparseArray;

import com.game.core.ByteUtils;
import com.game.wifiavalon.RoundState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Vector;

/** Message2's wire format: each kind through toBytes and decode, as WifiHelper sends and reads it. */
@RunWith(RobolectricTestRunner.class)
public class Message2Test {
	/** toBytes, the 4-byte length prefix stripped as WifiHelper.readMessage does, decode. */
	private static Message2 roundTrip(Message2 msg) {
		// Target 3 is set on every kind so that decode is checked for the target too.
		msg.setTarget(3);
		byte[] bytes = msg.toBytes();
		// The first 4 bytes give, big-endian, the length of the rest.
		assertEquals(bytes.length - 4, ByteUtils.bytesToInt(bytes, 0));
		Message2 back = new Message2();
		back.decode(Arrays.copyOfRange(bytes, 4, bytes.length));
		assertEquals(Arrays.asList(msg.getId(), msg.getType(), 3), Arrays.asList(back.getId(), back.getType(), back.getTarget()));
		return back;
	}

	private static Item item(int id) {
		Item item = new Item();
		item.setId(id);
		item.setAddress("127.0.0.1");
		item.setName("P" + id);
		item.setType(2);
		item.setColor(0xff000000 + id);
		item.setRole(id + 1);
		item.setMark(id + 2);
		item.setVote(id + 3);
		item.setQuestCard(id + 4);
		item.setKnownRole(-id);
		return item;
	}

	@Test
	public void everyKindSurvivesTheWire() {
		roundTrip(new Message2(9, 5, 0)); // kinds 0 and -1 (types 0, 2, 3): the header only
		roundTrip(MessageFactory.create(3));

		Message2 msg = MessageFactory.create(1); // kind 1, the join: name and colour
		msg.setName("Ann");
		msg.setColor(0xff2e7d32);
		Message2 back = roundTrip(msg);
		assertEquals(Arrays.asList("Ann", 0xff2e7d32), Arrays.asList(back.getName(), back.getColor()));

		// Players are keyed by device id; seats keep their order.
		msg = MessageFactory.create(4); // kind 2, the lobby: counts, players, seats
		msg.setGoodCount(3);
		msg.setEvilCount(2);
		SparseArray<Item> map = new SparseArray<>();
		map.put(4, item(4));
		msg.setPlayers(map);
		msg.setSeats(new Vector<>(Arrays.asList(item(4), item(1))));
		back = roundTrip(msg);
		assertEquals(Arrays.asList(3, 2), Arrays.asList(back.getGoodCount(), back.getEvilCount()));
		Item player = back.getPlayers().get(4);
		// A lobby player is checked only for id, type, address and name.
		assertEquals(Arrays.asList(4, 2, "127.0.0.1", "P4"), Arrays.asList(player.getId(), player.getType(), player.getAddress(), player.getName()));
		Item seat = back.getSeats().get(1);
		assertEquals(Arrays.asList(1, 0xff000001, 2, 2, "P1"), Arrays.asList(seat.getId(), seat.getColor(), seat.getRole(), seat.getType(), seat.getName()));

		msg = MessageFactory.create(5); // kind 3, the game: players and the round
		msg.setPlayers(map);
		RoundState round = new RoundState();
		round.setScreenState(1);
		round.setRejectedTeams(2);
		round.setQuestNumber(3);
		round.setEvilWins(4);
		round.setGoodWins(5);
		round.setApproves(6);
		round.setRejects(7);
		round.setSide(8);
		round.setSuccesses(9);
		round.setFails(10);
		round.setRoles(new Vector<>(Arrays.asList(1, 2, 5)));
		round.setPlayers(new Vector<>(Arrays.asList(item(2))));
		msg.setRound(round);
		RoundState r = roundTrip(msg).getRound();
		// The ten counters are all different, so two swapped fields fail the check.
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, Arrays.asList(1, 2, 5)), Arrays.asList(r.getScreenState(),
				r.getRejectedTeams(), r.getQuestNumber(), r.getEvilWins(), r.getGoodWins(), r.getApproves(),
				r.getRejects(), r.getSide(), r.getSuccesses(), r.getFails(), r.getRoles()));
		Item p = r.getPlayers().get(0);
		// Game players also carry mark, vote, quest card and known role; the negative known role
		// (-2) survives the wire.
		assertEquals(Arrays.asList(2, 0xff000002, 3, 2, 4, 5, 6, -2, "P2"), Arrays.asList(p.getId(), p.getColor(),
				p.getRole(), p.getType(), p.getMark(), p.getVote(), p.getQuestCard(), p.getKnownRole(), p.getName()));

		for (int type = 6; type <= 7; type++) { // kind 4, the vote; kind 5, the quest card
			msg = MessageFactory.create(type);
			msg.setName("Ann");
			msg.setColor(2);
			msg.setVote(3);
			msg.setQuestCard(1);
			back = roundTrip(msg);
			// A vote message carries only the vote, and a card message only the card; the other
			// field reads 0.
			assertEquals(Arrays.asList("Ann", 2, type == 6 ? 3 : 0, type == 7 ? 1 : 0),
					Arrays.asList(back.getName(), back.getColor(), back.getVote(), back.getQuestCard()));
		}
	}
}
