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
	/** toBytes, then the 4-byte length prefix stripped as WifiHelper.readMessage does, then decode. */
	private static Message2 roundTrip(Message2 msg) {
		msg.setTarget(3);
		byte[] bytes = msg.toBytes();
		assertEquals(bytes.length - 4, ByteUtils.bytesToInt(bytes, 0));
		Message2 back = new Message2();
		back.decode(Arrays.copyOfRange(bytes, 4, bytes.length));
		assertEquals(msg.getId(), back.getId());
		assertEquals(msg.getSender(), back.getSender());
		assertEquals(3, back.getTarget());
		return back;
	}

	private static Item item(int id) {
		Item item = new Item();
		item.setId(id);
		item.setName("127.0.0.1");
		item.setDescription("P" + id);
		item.setValue(2);
		item.setCost(0xff00ff00 + id);
		item.setTier(id + 1);
		item.setCount(id + 2);
		item.setPosX(id + 3);
		item.setPosY(id + 4);
		item.setPosZ(-id);
		return item;
	}

	@Test
	public void everyKindSurvivesTheWire() {
		// kinds 0 and -1 (types 0, 2, 3) carry the header only
		roundTrip(new Message2(9, 5, 0));
		roundTrip(MessageFactory.create(3));

		Message2 join = MessageFactory.create(1); // kind 1: name and colour
		join.setText("Ann");
		join.setCode(0xff2e7d32);
		Message2 back = roundTrip(join);
		assertEquals("Ann", back.getText());
		assertEquals(0xff2e7d32, back.getCode());

		Message2 lobby = MessageFactory.create(4); // kind 2: counts, players, seats
		lobby.setSlot(3);
		lobby.setMode(2);
		SparseArray<Item> map = new SparseArray<>();
		map.put(1, item(1));
		map.put(4, item(4));
		lobby.setItemMap(map);
		lobby.setItemList(new Vector<>(Arrays.asList(item(4), item(1))));
		back = roundTrip(lobby);
		assertEquals(3, back.getSlot());
		assertEquals(2, back.getMode());
		assertEquals(2, back.getItemMap().size());
		assertEquals("127.0.0.1", back.getItemMap().get(4).getName());
		assertEquals("P4", back.getItemMap().get(4).getDescription());
		assertEquals(2, back.getItemMap().get(4).getValue());
		Item seat = back.getItemList().get(0);
		assertEquals(4, seat.getId());
		assertEquals(0xff00ff04, seat.getCost());
		assertEquals(5, seat.getTier());
		assertEquals("P4", seat.getDescription());

		Message2 start = MessageFactory.create(5); // kind 3: players and the round
		start.setItemMap(map);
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
		start.setRound(round);
		RoundState r = roundTrip(start).getRound();
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), Arrays.asList(r.getTeamSize(), r.getFailCount(),
				r.getQuestIndex(), r.getSuccessCount(), r.getVoteCount(), r.getMissionResult(), r.getPlayerCount(),
				r.getRoundIndex(), r.getLeaderIndex(), r.getPhase()));
		assertEquals(Arrays.asList(1, 2, 5), r.getVotes());
		Item p = r.getPlayers().get(0);
		assertEquals(Arrays.asList(2, 0xff00ff02, 3, 2, 4, 5, 6, -2), Arrays.asList(p.getId(), p.getCost(), p.getTier(),
				p.getValue(), p.getCount(), p.getPosX(), p.getPosY(), p.getPosZ()));
		assertEquals("P2", p.getDescription());

		Message2 vote = MessageFactory.create(6); // kind 4: the vote in flagA
		vote.setText("Ann");
		vote.setCode(2);
		vote.setFlagA(3);
		back = roundTrip(vote);
		assertEquals(Arrays.asList("Ann", 2, 3), Arrays.asList(back.getText(), back.getCode(), back.getFlagA()));

		Message2 card = MessageFactory.create(7); // kind 5: the quest card in flagB
		card.setText("Ann");
		card.setCode(2);
		card.setFlagB(2);
		back = roundTrip(card);
		assertEquals(Arrays.asList("Ann", 2, 2), Arrays.asList(back.getText(), back.getCode(), back.getFlagB()));
	}

	@Test
	public void emptyPayloadIsTheFailedReply() {
		Message2 reply = new Message2();
		reply.decode(new byte[0]);
		assertEquals(1, reply.getId());
	}
}
