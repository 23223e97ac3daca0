package com.game.wifiavalon;

import com.game.net.Item;

import java.util.Vector;

/**
 * One state of the game table as the host sends it to a device (Message2 kind 3).
 */
public class RoundState {
	/**
	 * 1 to 8, the host's steps, with the per-seat rules given in AvalonHostGameScene.
	 */
	private int screenState;
	private int rejectedTeams;
	private int questNumber;
	private int evilWins;
	private int goodWins;
	private int approves;
	private int rejects;
	/**
	 * 1 good, 2 evil.
	 */
	private int side;
	/**
	 * Successes and fails are the cards of the latest finished quest; the host changes them only
	 * when a quest finishes.
	 */
	private int successes;
	private int fails;
	/**
	 * Roles by seat: roles.get(i) is seat i's role.
	 */
	private Vector<Integer> roles = new Vector<Integer>();
	/**
	 * Empty rather than null on a new state.
	 */
	private Vector<Item> players = new Vector<Item>();

	public int getScreenState() {
		return screenState;
	}

	public void setScreenState(int screenState) {
		this.screenState = screenState;
	}

	public int getRejectedTeams() {
		return rejectedTeams;
	}

	public void setRejectedTeams(int rejectedTeams) {
		this.rejectedTeams = rejectedTeams;
	}

	public int getQuestNumber() {
		return questNumber;
	}

	public void setQuestNumber(int questNumber) {
		this.questNumber = questNumber;
	}

	public int getEvilWins() {
		return evilWins;
	}

	public void setEvilWins(int evilWins) {
		this.evilWins = evilWins;
	}

	public int getGoodWins() {
		return goodWins;
	}

	public void setGoodWins(int goodWins) {
		this.goodWins = goodWins;
	}

	public int getApproves() {
		return approves;
	}

	public void setApproves(int approves) {
		this.approves = approves;
	}

	public int getRejects() {
		return rejects;
	}

	public void setRejects(int rejects) {
		this.rejects = rejects;
	}

	public int getSide() {
		return side;
	}

	public void setSide(int side) {
		this.side = side;
	}

	public int getSuccesses() {
		return successes;
	}

	public void setSuccesses(int successes) {
		this.successes = successes;
	}

	public int getFails() {
		return fails;
	}

	public void setFails(int fails) {
		this.fails = fails;
	}

	public Vector<Integer> getRoles() {
		return roles;
	}

	public void setRoles(Vector<Integer> roles) {
		this.roles = roles;
	}

	public Vector<Item> getPlayers() {
		return players;
	}

	public void setPlayers(Vector<Item> players) {
		this.players = players;
	}
}
