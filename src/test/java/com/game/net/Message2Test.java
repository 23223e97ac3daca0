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
		msg.setTarget(3);
		byte[] bytes = msg.toBytes();
		assertEquals(bytes.length - 4, ByteUtils.bytesToInt(bytes, 0));
		Message2 back = new Message2();
		back.decode(Arrays.copyOfRange(bytes, 4, bytes.length));
		assertEquals(Arrays.asList(msg.getId(), msg.getSender(), 3), Arrays.asList(back.getId(), back.getSender(), back.getTarget()));
		return back;
	}

	private static Item item(int id) {
		Item item = new Item();
		item.setId(id);
		item.setName("127.0.0.1");
		item.setDescription("P" + id);
		item.setValue(2);
		item.setCost(0xff000000 + id);
		item.setTier(id + 1);
		item.setCount(id + 2);
		item.setPosX(id + 3);
		item.setPosY(id + 4);
		item.setPosZ(-id);
		return item;
	}

	@Test
	public void everyKindSurvivesTheWire() {
		roundTrip(new Message2(9, 5, 0)); // kinds 0 and -1 (types 0, 2, 3): the header only
		roundTrip(MessageFactory.create(3));

		Message2 msg = MessageFactory.create(1); // kind 1, the join: name and colour
		msg.setText("Ann");
		msg.setCode(0xff2e7d32);
		Message2 back = roundTrip(msg);
		assertEquals(Arrays.asList("Ann", 0xff2e7d32), Arrays.asList(back.getText(), back.getCode()));

		msg = MessageFactory.create(4); // kind 2, the lobby: counts, players, seats
		msg.setSlot(3);
		msg.setMode(2);
		SparseArray<Item> map = new SparseArray<>();
		map.put(4, item(4));
		msg.setItemMap(map);
		msg.setItemList(new Vector<>(Arrays.asList(item(4), item(1))));
		back = roundTrip(msg);
		assertEquals(Arrays.asList(3, 2), Arrays.asList(back.getSlot(), back.getMode()));
		Item player = back.getItemMap().get(4);
		assertEquals(Arrays.asList(4, 2, "127.0.0.1", "P4"), Arrays.asList(player.getId(), player.getValue(), player.getName(), player.getDescription()));
		Item seat = back.getItemList().get(1);
		assertEquals(Arrays.asList(1, 0xff000001, 2, 2, "P1"), Arrays.asList(seat.getId(), seat.getCost(), seat.getTier(), seat.getValue(), seat.getDescription()));

		msg = MessageFactory.create(5); // kind 3, the game: players and the round
		msg.setItemMap(map);
		RoundState round = new RoundState();
		round.setTeamSize(1);
		round.setFailCount(2);
		round.setQuestIndex(3);
		round.setSuccessCount(4);
		round.setVoteCount(5);
		round.setMissionResult(6);
		round.setPlayerCount(7);
		round.setRoundIndex(8);
		round.setLeaderIndex(9);
		round.setPhase(10);
		round.setVotes(new Vector<>(Arrays.asList(1, 2, 5)));
		round.setPlayers(new Vector<>(Arrays.asList(item(2))));
		msg.setRound(round);
		RoundState r = roundTrip(msg).getRound();
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, Arrays.asList(1, 2, 5)), Arrays.asList(r.getTeamSize(),
				r.getFailCount(), r.getQuestIndex(), r.getSuccessCount(), r.getVoteCount(), r.getMissionResult(),
				r.getPlayerCount(), r.getRoundIndex(), r.getLeaderIndex(), r.getPhase(), r.getVotes()));
		Item p = r.getPlayers().get(0);
		assertEquals(Arrays.asList(2, 0xff000002, 3, 2, 4, 5, 6, -2, "P2"), Arrays.asList(p.getId(), p.getCost(),
				p.getTier(), p.getValue(), p.getCount(), p.getPosX(), p.getPosY(), p.getPosZ(), p.getDescription()));

		for (int type = 6; type <= 7; type++) { // kind 4, the vote in flagA; kind 5, the quest card in flagB
			msg = MessageFactory.create(type);
			msg.setText("Ann");
			msg.setCode(2);
			msg.setFlagA(3);
			msg.setFlagB(1);
			back = roundTrip(msg);
			assertEquals(Arrays.asList("Ann", 2, type == 6 ? 3 : 0, type == 7 ? 1 : 0),
					Arrays.asList(back.getText(), back.getCode(), back.getFlagA(), back.getFlagB()));
		}
	}
}
