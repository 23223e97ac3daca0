package com.game.wifiavalon;

import com.game.net.Item;

import java.util.Vector;

/**
 * One state of the game table as the host sends it to a device (Message2 kind 3).
 */
public class RoundState {
	private int teamSize;
	private int failCount;
	private int questIndex;
	private int successCount;
	private int voteCount;
	private int missionResult;
	private int playerCount;
	private int roundIndex;
	private int leaderIndex;
	private int phase;
	private Vector<Integer> votes = new Vector<Integer>();
	private Vector<Item> players = new Vector<Item>();

	public int getTeamSize() {
		return teamSize;
	}

	public void setTeamSize(int teamSize) {
		this.teamSize = teamSize;
	}

	public int getFailCount() {
		return failCount;
	}

	public void setFailCount(int failCount) {
		this.failCount = failCount;
	}

	public int getQuestIndex() {
		return questIndex;
	}

	public void setQuestIndex(int questIndex) {
		this.questIndex = questIndex;
	}

	public int getSuccessCount() {
		return successCount;
	}

	public void setSuccessCount(int successCount) {
		this.successCount = successCount;
	}

	public int getVoteCount() {
		return voteCount;
	}

	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}

	public int getMissionResult() {
		return missionResult;
	}

	public void setMissionResult(int missionResult) {
		this.missionResult = missionResult;
	}

	public int getPlayerCount() {
		return playerCount;
	}

	public void setPlayerCount(int playerCount) {
		this.playerCount = playerCount;
	}

	public int getRoundIndex() {
		return roundIndex;
	}

	public void setRoundIndex(int roundIndex) {
		this.roundIndex = roundIndex;
	}

	public int getLeaderIndex() {
		return leaderIndex;
	}

	public void setLeaderIndex(int leaderIndex) {
		this.leaderIndex = leaderIndex;
	}

	public int getPhase() {
		return phase;
	}

	public void setPhase(int phase) {
		this.phase = phase;
	}

	public Vector<Integer> getVotes() {
		return votes;
	}

	public void setVotes(Vector<Integer> votes) {
		this.votes = votes;
	}

	public Vector<Item> getPlayers() {
		return players;
	}

	public void setPlayers(Vector<Item> players) {
		this.players = players;
	}
}
