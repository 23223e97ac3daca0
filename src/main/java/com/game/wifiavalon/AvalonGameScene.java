/*
 * A game-play scene that turns round states from the network into a horizontally scrolled row of
 * player badges plus one group of controls per screen state. Incoming type-5 packets append rounds
 * to the shared round history; each onLeave call applies the current round once zOrder is 0 and
 * then steps at most one round forward through advanceTurn, which calls applyState. Taps in screen
 * states 2 and 4 send vote or choice messages and drop zOrder to 1; taps no control uses fall
 * through to handleTouch for scrolling. Timer 2 sends a type-3 message and enters waiting state 9,
 * which moves to 10 when idle, and 10 stops the network and switches to scene 2.
 */
package com.game.wifiavalon;

import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.game.config.LayoutConfig;
import com.game.core.GameBean;
import com.game.net.Item;
import com.game.net.Message2;
import com.game.net.MessageFactory;
import com.game.net.PendingRequest;
import com.game.net.PingMonitor;
import com.game.net.StateListener;
import com.game.panel.BoardPanel;
import com.game.panel.FrameView;
import com.game.panel.HudPanel;
import com.game.panel.LabelView;
import com.game.panel.ModePanel;
import com.game.panel.ProgressBar;
import com.game.resource.PaintFactory;

import java.util.Vector;

public class AvalonGameScene extends PingMonitor implements StateListener {
	private FrameView background;
	private ProgressBar scrollBar;
	/**
	 * Largest allowed scroll offset in pixels, recomputed by updateScrollRange and never negative.
	 */
	private int maxScroll;
	/**
	 * Horizontal offset shared by every badge and the scroll bar; handleTouch only changes this
	 * number, and update pushes it to the views each tick.
	 */
	protected int scrollOffset;
	private Vector<HudPanel> items;
	private LabelView[] cardButtons;
	private LabelView infoButton;
	protected LabelView resultButton;
	private ModePanel infoText;
	private LabelView toggleButton;
	/**
	 * Whether badges show their extra view; buildItems copies it into new badges, so the setting
	 * survives each rebuild.
	 */
	private boolean toggled;
	private LabelView[] roleButtons;
	private ModePanel[] cardLabels;
	private LabelView hintButton;
	/**
	 * The game's round history, fetched in onEnter; restore appends to it and advanceTurn walks
	 * it.
	 */
	private RoundHistory turnState;
	protected BoardPanel statusPanel;
	/**
	 * X position the current finger drag last moved from; 0 marks that no drag is in progress.
	 */
	private int dragStart;
	private int dragEnd;
	private LabelView choiceButtonA;
	private LabelView choiceButtonB;
	private LabelView primaryButton;
	private LabelView secondaryButton;
	private LabelView[] optionButtons;
	private ModePanel waitLabel;

	public AvalonGameScene(GameBean context) {
		super(context);
	}

	/**
	 * A press on the scroll bar jumps the offset to that spot, and a press elsewhere starts a
	 * finger drag. Each move then shifts the offset by the distance moved. For example, offset 100
	 * with dragStart 500 and a move to 450 gives 100+500-450 = 150.
	 */
	private void handleTouch(MotionEvent event, int mouseX, int mouseY){
		boolean drag=event.getAction() == MotionEvent.ACTION_DOWN;
		if(drag) {
			if(scrollBar.contains(mouseX, mouseY)) scrollOffset=scrollBar.pixelsFor(mouseX);
			else dragStart = dragEnd = mouseX;
		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			if(scrollBar.contains(mouseX,mouseY)) {
				scrollOffset=scrollBar.pixelsFor(mouseX);
				// Dragging on the bar cancels any finger drag, so the later up event adds no extra
				// delta.
				dragStart=0;
			}
			else if (dragStart>0){
				dragEnd=mouseX;
				scrollOffset=dragOffset();
				// Moving the start point up to the current point makes each move add only the
				// distance since the previous event.
				dragStart=dragEnd;
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			if (dragStart>0){
				dragEnd=mouseX;
				scrollOffset=dragOffset();
				// Clearing both ends marks the drag as finished for the next press.
				dragStart=dragEnd=0;
			}
		}
	}
	/**
	 * The screen-state value becomes the scene's zOrder, and it picks which controls come back. Every
	 * control is cleared first, so only the group for this value shows.
	 */
	private void applyState(RoundState roundState) {
		int screenState=roundState.getScreenState();
		zOrder=screenState;
		// Each branch below only turns its own controls on, so all controls are hidden first.
		resetControls();
		// Badges are rebuilt for every round so that their cards and votes match this round's
		// players.
		buildItems(roundState.getPlayers());

		int questRound=roundState.getQuestNumber();
		statusPanel.setTimeCount(questRound);
		statusPanel.setMoveCount(roundState.getEvilWins());
		statusPanel.setScoreCount(roundState.getGoodWins());
		statusPanel.updateCardCounts(roundState.getRoles());

		if (screenState==1){
			infoButton.setFrame(20);
			infoText.setText(questRound+"");
			infoText.setFrame(1);

		}else if (screenState==2){
			choiceButtonA.setFrame(6);
			choiceButtonB.setFrame(7);

		}else if (screenState==3){
			for (int i=0;i<cardButtons.length;i++){
				cardButtons[i].setFrame(LayoutConfig.choiceButtons[i][2]);
			}
			for (int i=0;i<cardLabels.length;i++) cardLabels[i].setFrame(1);
			cardLabels[0].setText(roundState.getApproves()+"");
			cardLabels[1].setText(roundState.getRejects()+"");

		}else if (screenState==4){
			// On side 1 both option buttons get frame 10, so onTouch sends choice 1 from either;
			// otherwise the second gets frame 11 and sends choice 2.
			if (roundState.getSide()==1) {
				optionButtons[0].setFrame(10);
				optionButtons[1].setFrame(10);
			}else{
				optionButtons[0].setFrame(10);
				optionButtons[1].setFrame(11);
			}
		} else if (screenState==5){
			roleButtons[0].setFrame(12);
			roleButtons[1].setFrame(13);
			for (int i=0;i<cardLabels.length;i++) cardLabels[i].setFrame(1);
			cardLabels[0].setText(roundState.getSuccesses()+"");
			cardLabels[1].setText(roundState.getFails()+"");

		}else if (screenState==6){
			resultButton.setFrame(31);
		}else if (screenState==7){
			primaryButton.setFrame(2);
			secondaryButton.setFrame(1);
			for (int i=0;i<cardLabels.length;i++) cardLabels[i].setFrame(1);
			cardLabels[0].setText(roundState.getGoodWins()+"");
			cardLabels[1].setText(roundState.getEvilWins()+"");
			// resetControls only resets frames, so these new positions stay in place for any later
			// state.
			infoButton.setPosition(LayoutConfig.chatOffset);
			infoText.setPosition(LayoutConfig.backPos);
			toggleButton.setFrame(0);
			infoButton.setFrame(35);
			infoText.setFrame(1);

		}else if (screenState==8){
			// Screen state 8 leaves this scene.
			switchTo(0x4);
		}
	}
	/**
	 * Builds a fresh list of badges, lays them out in a row and then swaps it into items, dropping
	 * the old badges.
	 */
	private void buildItems(Vector<Item> devices) {
		Vector<HudPanel> list=new Vector<HudPanel>();
		for (int i=0;i<devices.size();i++){
			Item d=devices.get(i);
			HudPanel item=new HudPanel(game);
			item.bindState(d);
			item.setQuestCard(d.getQuestCard());
			item.setVote(d.getVote());
			// Badges sit in one row, spaced textLayout[2] apart from textLayout[0]; the scroll
			// offset is applied on top of this.
			item.setPosition(LayoutConfig.textLayout[0]+LayoutConfig.textLayout[2]*i, LayoutConfig.textLayout[1]);
			item.setOffset(scrollOffset);
			item.updateMode(this.devices);
			item.setShowExtra(toggled);
			list.add(item);
		}
		items=list;
		updateScrollRange();
		scrollBar.setMax(maxScroll);
		// Clamping after a rebuild stops a shorter row from leaving the view scrolled past its
		// end. For example, with 6 badges maxScroll is 340, so an offset of 500 becomes 340.
		if (scrollOffset>maxScroll) scrollOffset=maxScroll;
	}
	private void setItemsSelected(boolean v) {
		for (int i=0;i< items.size();i++){
			HudPanel item= items.get(i);
			item.setShowExtra(v);
		}
	}
	/**
	 * Queues a type-7 message carrying the chosen card value (1 or 2 from the option buttons), the
	 * saved name and the player colour.
	 */
	private void sendChoice(int v){
		Message2 msg= MessageFactory.create(0x7);
		msg.setTarget(1);
		msg.setQuestCard(v);
		msg.setName(game.getSavedName());
		msg.setColor(game.getPlayerColor());
		enqueue(msg);
	}
	/**
	 * Queues a type-6 message carrying the vote value; choiceButtonA sends 2 and choiceButtonB
	 * sends 3.
	 */
	private void sendTarget(int v){
		Message2 msg= MessageFactory.create(0x6);
		msg.setTarget(1);
		msg.setVote(v);
		msg.setName(game.getSavedName());
		msg.setColor(game.getPlayerColor());
		enqueue(msg);
	}
	private void advanceTurn() {
		// When the history's maxRound is 1, rounds are never stepped through here.
		if (turnState.getMaxRound()==1) return;
		// Advances one round per call, and only when a later round is stored.
		if (turnState.hasNext()){
			turnState.setIndex(turnState.getIndex()+1);
			applyState(turnState.current());
		}
	}
	/**
	 * Only frames are reset; positions, texts, the toggle and hint buttons, and the status panel
	 * keep their state.
	 */
	private void resetControls() {
		primaryButton.setFrame(0);
		secondaryButton.setFrame(0);
		choiceButtonA.setFrame(0);
		choiceButtonB.setFrame(0);
		infoButton.setFrame(0);
		infoText.setFrame(0);
		resultButton.setFrame(0);
		for (int i=0;i<cardButtons.length;i++) cardButtons[i].setFrame(0);
		for (int i=0;i<cardLabels.length;i++) cardLabels[i].setFrame(0);
		for (int i=0;i<optionButtons.length;i++) optionButtons[i].setFrame(0);
		for (int i=0;i<roleButtons.length;i++) roleButtons[i].setFrame(0);
	}
	private void updateScrollRange(){
		// Each badge takes 270 pixels against a 1280-pixel view. For example, 4 badges give
		// 1080-1280 = -200, which is clamped to 0, so the row does not scroll.
		maxScroll=items.size()*270-1280;
		if (maxScroll<0) maxScroll=0;
	}
	@Override
	public PendingRequest restore(PendingRequest pack) {
		int command=pack.getType();
		// A new round is only stored here; it appears when a later onLeave reaches it through
		// advanceTurn.
		if (command==5){
			Message2 msg=pack.getMessage();
			SparseArray<Item> devices=msg.getPlayers();
			wifiHelper.setPlayers(devices);
			RoundState state= msg.getRound();
			turnState.add(state);
		}else if (command==4){
			// The host's lobby push: kept for the lobby that opens after the game.
			Message2 msg=pack.getMessage();
			game.setGoodCountText(msg.getGoodCount());
			game.setEvilCountText(msg.getEvilCount());
			game.setSeats(msg.getSeats());
			wifiHelper.setPlayers(msg.getPlayers());
		}else if (command==3){
			waitLabel.setFrame(3);
			zOrder=11;
		}
		// The packet is returned unchanged for every type.
		return pack;
	}
	@Override
	public void onEnter() {
		// start is given this scene as its StateListener before any control is built.
		start(this);
		PaintFactory fac=game.getDrawConfig();
		background=new FrameView(game);
		background.setFrame(0);
		items=new Vector<HudPanel>();
		scrollBar=new ProgressBar(game);
		scrollBar.setPosition(LayoutConfig.topBarRect);
		scrollBar.setWidth(LayoutConfig.topBarRect[2]);
		scrollBar.setHeight(LayoutConfig.topBarRect[3]);
		scrollBar.setBounds(LayoutConfig.bottomBarRect);
		scrollBar.setFrame(1);
		toggleButton=new LabelView(game);
		toggleButton.setPosition(LayoutConfig.endPos);
		toggleButton.setBounds(LayoutConfig.cardRect);
		toggleButton.setFrame(16);

		infoButton=new LabelView(game);
		infoButton.setPosition(LayoutConfig.settingsPos);
		//lable
		infoText=fac.getSprite(0x6);
		infoText.setPosition(LayoutConfig.settingsEndPos);
		statusPanel=new BoardPanel(game);

		hintButton=new LabelView(game);
		hintButton.setBounds(LayoutConfig.cursorRect);
		hintButton.setPosition(LayoutConfig.lobbyPos);
		hintButton.setFrame(15);

		choiceButtonA=new LabelView(game);
		choiceButtonB=new LabelView(game);
		choiceButtonA.setPosition(LayoutConfig.teamPos);
		choiceButtonB.setPosition(LayoutConfig.teamPos2);
		choiceButtonA.setBounds(LayoutConfig.teamRect);
		choiceButtonB.setBounds(LayoutConfig.teamRect);

		cardButtons =new LabelView[LayoutConfig.choiceButtons.length];
		for (int i=0;i<cardButtons.length;i++) {
			cardButtons[i]=new LabelView(game);
			cardButtons[i].setPosition(LayoutConfig.choiceButtons[i]);
		}
		//标签
		cardLabels =new ModePanel[LayoutConfig.voteButtons.length];
		for (int i=0;i<cardLabels.length;i++){
			cardLabels[i]=fac.getSprite(0x6);
			cardLabels[i].setPosition(LayoutConfig.voteButtons[i]);
			// Labels start at "0" until applyState writes counts into them.
			cardLabels[i].setText("0");
		}
		optionButtons =new LabelView[LayoutConfig.playerButtons.length];
		for (int i=0;i<optionButtons.length;i++){
			optionButtons[i]=new LabelView(game);
			optionButtons[i].setBounds(LayoutConfig.roomRect);
			optionButtons[i].setPosition(LayoutConfig.playerButtons[i]);
		}
		roleButtons =new LabelView[LayoutConfig.seatButtons.length];
		for (int i=0;i<roleButtons.length;i++) {
			roleButtons[i]=new LabelView(game);
			roleButtons[i].setPosition(LayoutConfig.seatButtons[i]);
		}
		//结果
		resultButton=new LabelView(game);
		resultButton.setPosition(LayoutConfig.okPos);
		primaryButton=new LabelView(game);
		primaryButton.setPosition(LayoutConfig.seatSlots[1]);
		secondaryButton=new LabelView(game);
		secondaryButton.setPosition(LayoutConfig.seatSlots[0]);
		waitLabel=fac.getSprite(0x4);
		waitLabel.setPosition(LayoutConfig.bannerPos);
		// The history is fetched last, after the controls that applyState needs exist.
		turnState=game.getRoundHistory();
	}
	@Override
	public void onTouch(float px, float py, MotionEvent event, int z) {
		// Any control that uses a press clears this flag, so the same press does not also start a
		// scroll.
		boolean drag=true;
		int mouseX= (int) px;
		int mouseY= (int) py;
		// The toggle button only responds while it shows one of its two frames, 16 or 17.
		if (toggleButton.getFrame()==16 || toggleButton.getFrame()==17){
			if (event.getAction()==MotionEvent.ACTION_DOWN && toggleButton.contains(mouseX,mouseY)){
				if (toggled) {
					setItemsSelected(false);
					toggleButton.setFrame(16);
					toggled=false;
				}else {
					setItemsSelected(true);
					toggleButton.setFrame(17);
					toggled=true;
				}
				drag=false;
			}
		}
		// While the status panel is open, a press it reports as -1 closes it; while it is closed,
		// the hint button opens it.
		if (statusPanel.getFrame()==1){
			if (event.getAction()==MotionEvent.ACTION_DOWN){
				int type=statusPanel.handleTouch(mouseX,mouseY);
				if (type==-1){
					statusPanel.setFrame(0);
					drag=false;
				}
			}
		}else{
			if (hintButton.getFrame()==15 && event.getAction()==MotionEvent.ACTION_DOWN && hintButton.contains(mouseX,mouseY)){
				statusPanel.setFrame(1);
				drag=false;
			}
		}
		// The branches test the scene's zOrder field, not the z parameter.
		if (zOrder ==2){
			if (event.getAction()==MotionEvent.ACTION_DOWN){
				if (choiceButtonA.getFrame()!=0 && choiceButtonA.contains(mouseX,mouseY)){
					choiceButtonA.setFrame(0);
					sendTarget(2);
					// Setting zOrder to 1 stops this branch from handling further taps after the
					// vote is sent.
					zOrder =1;
					drag=false;
				}else if (choiceButtonB.getFrame()!=0 && choiceButtonB.contains(mouseX,mouseY)){
					choiceButtonB.setFrame(0);
					sendTarget(3);
					zOrder =1;
					drag=false;
				}
			}
		}else if (zOrder ==4){
			if (event.getAction()==MotionEvent.ACTION_DOWN){
				// Only the first visible button under the finger counts; its frame decides the
				// value sent.
				for (int i=0;i<optionButtons.length;i++){
					if (optionButtons[i].getFrame()!=0 && optionButtons[i].contains(mouseX,mouseY)){
						if (optionButtons[i].getFrame()==10) sendChoice(1);
						else sendChoice(2);
						optionButtons[i].setFrame(0);
						zOrder =1;
						drag=false;
						break;
					}
				}
			}
		}
		if (drag) handleTouch(event,mouseX,mouseY);
	}
	@Override
	public void update(long difTime) {
		// While waiting to leave, only the wait label animates and the badges and scroll bar are
		// not updated.
		if (zOrder ==9){
			waitLabel.load();
		}else{
			for (HudPanel d: items) d.setOffset(scrollOffset);
			scrollBar.setValue(scrollOffset);
		}

	}
	@Override
	public void draw(Canvas g) {
		// Later calls draw on top, so the status panel and wait label cover everything else.
		background.draw(g);
		for (HudPanel d: items) d.draw(g);
		toggleButton.draw(g);
		infoButton.draw(g);
		infoText.draw(g);
		hintButton.draw(g);
		scrollBar.draw(g);
		choiceButtonA.draw(g);
		choiceButtonB.draw(g);
		for (LabelView btn: cardButtons) btn.draw(g);
		for (ModePanel p: cardLabels) p.draw(g);
		for (LabelView btn: optionButtons) btn.draw(g);
		for (LabelView btn: roleButtons) btn.draw(g);
		resultButton.draw(g);
		primaryButton.draw(g);
		secondaryButton.draw(g);
		statusPanel.draw(g);
		waitLabel.draw(g);
	}
	@Override
	public void notifyChanged() {
		for (int i=0;i< items.size();i++){
			HudPanel item= items.get(i);
			item.updateMode(devices);
		}
	}
	@Override
	public void notifyChangedAt(int pos) { }
	@Override
	public PendingRequest suspend(PendingRequest pack) {
		return pack;
	}
	@Override
	public void onLeave() {
		// zOrder 0 is the starting value, so the first call applies the current round and sets
		// zOrder to that round's screen state.
		if (zOrder ==0){
			applyState(turnState.current());
		}else if (zOrder ==9){
			// Waiting state 9 moves to 10 only once isIdle reports true.
			if (isIdle()) zOrder =10;
		} else if (zOrder ==10){
			wifiHelper.stop();
			if (game.isWifiOffOnLeave()) game.getWifiController().stopAll();
			switchTo(2);
		}
		// Badges are loaded and the history is advanced on every call, whatever the zOrder.
		for (HudPanel item: items) item.load();
		advanceTurn();
	}
	@Override
	public void onResume() {
		// In waiting states 9 and 11 the handler gets message 15, otherwise message 2.
		if (zOrder !=9 && zOrder !=11) game.getHandler().sendEmptyMessage(2);
		else game.getHandler().sendEmptyMessage(15);
	}
	@Override
	public void onTimer(int what) {
		// Shows the quit label, sends a type-3 message and enters waiting state 9, which onLeave
		// later moves on from.
		if (what==2){
			waitLabel.setText(LayoutConfig.quitLabel);
			waitLabel.setFrame(1);
			Message2 msg= MessageFactory.create(0x3);
			msg.setTarget(1);
			enqueue(msg);
			zOrder =9;
		}else if (what==15){
			zOrder =10;
		}
	}
	//返回滚动条的状态
	public int dragOffset(){
		int left= scrollOffset +dragStart-dragEnd;
		if (left>maxScroll) left=maxScroll;
		else if (left<0) left=0;
		return left;
	}
}
