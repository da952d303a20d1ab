/*
 * Runs a card mini-game in which a main card is dealt face up beside four face-down cards, and the
 * player picks one of them to compare against it. All state is static and shared: deal() fills the
 * ranks, face names and images, and paint() draws each frame while also advancing the round's
 * phases, using Cycle.step as a timer. handleKey and handlePointer move the selection and start a
 * round only in phase 0. deal() must run before the first paint(), because paint() reads
 * imgCard[1]. Both ways of leaving the game release the images and set Engine.state to 3.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CardGame 
{

	/**
	 * Slot 0 holds the card back, slot 1 the main card and slots 2..5 the selectable cards, so
	 * most loops start at 2.
	 */
	static private final int CARD_COUNT = 6;
	
	/**
	 * Amount in play: paint shows it on a winning pick, a higher pick doubles it, and key -7 hands
	 * it to GameBoard.pendingWin.
	 */
	static public int stake = 0;
	/**
	 * Card ranks, with the main card at index 1; a 0 marks a slot not yet dealt while deal() runs.
	 */
	static private int[] cardValues = new int[CARD_COUNT];
	/**
	 * Index of the highlighted card, kept within 2..5 by the key handlers.
	 */
	static private int selected = 3;
	/**
	 * Round phase: 0 choosing, 1 selected card revealed, 2 all revealed, 3 compare, 4 tie redeal,
	 * 5 to 7 result shown, and 7 also settles.
	 */
	static private int iPhase = 0;
	/**
	 * Resource names of the chosen faces: "c0" or "c1" by board size, then suit 1..4, then rank.
	 * They are kept so handleKey can reload images after moving cards.
	 */
	static private String[] strCard = new String[CARD_COUNT];
	static private Image[] imgCard = null;
	static private Image[] imgPointer = null;
	/**
	 * Written by paint and read by handlePointer's hit test, so taps only register after a frame
	 * has been drawn.
	 */
	static private int cardPos[][] = new int[CARD_COUNT][2]; //x,y
	static private Image imgBar = null;
	
	/**
	 * Clears and deals a new round and loads its images; a tie and a higher pick also redeal
	 * through this method.
	 */
	static public void deal()
	{
		//Create empty cards
		for(int i = 0;i<CardGame.CARD_COUNT;i++)
		{
			// The zeros matter, because the placement steps below look for slots that are still 0.
			cardValues[i] = 0;
		}
		
		// The array survives between rounds, but releaseResources drops it, so it is recreated
		// here when needed.
		if(CardGame.imgCard == null)
		{
			CardGame.imgCard = new Image[CardGame.CARD_COUNT];
		}
		
		// A cellSize of exactly 40 selects the first image set and any other size the second; the
		// same test picks the face prefix below.
		if(GameBoard.cellSize == 40)
		{
			CardGame.imgCard[0] = Image.createImage(Resources.loadImage("c_bk0"));
		}
		else
		{
			CardGame.imgCard[0] = Image.createImage(Resources.loadImage("c_bk1"));
		}

		
		//Deal main card : 3..13
		cardValues[1] = Engine.random.nextInt(11) + 3;
		
		//Deal the other cards: one from main..14, one from 2..14, the rest from 2..main-1
		int pos = Engine.random.nextInt(CardGame.CARD_COUNT - 2) + 2;
		// nextInt(15 - main) + main gives main..14, so this card is never below the main card;
		// with a main card of 13 it is 13 or 14.
		cardValues[pos] = Engine.random.nextInt(15 - cardValues[1]) + cardValues[1]; //main..14
		
		// Retries until it lands on a slot still at 0, so the 2..14 card never overwrites the one
		// just placed.
		do
		{
			pos = Engine.random.nextInt(CardGame.CARD_COUNT - 2) + 2; //2..5
		}
		while(cardValues[pos] != 0);
		cardValues[pos] = Engine.random.nextInt(13) + 2;
		
		// Fills the two remaining slots. nextInt(main - 2) + 2 gives 2..main-1, so these cards are
		// always below the main card; a main card of 3 always yields 2 here.
		for(int i = 2;i<CardGame.CARD_COUNT;i++)
		{
			if(cardValues[i] == 0)
			{
				cardValues[i] = Engine.random.nextInt(cardValues[1] - 2) + 2; //2..main-1
			}
		}
		
		//Pick card faces and load their images
		//Main card
		if(GameBoard.cellSize == 40)
		{
			// The suit 1..4 is random; for example, rank 11 with suit 3 on a 40 px board gives
			// "c0311".
			CardGame.strCard[1] = "c0" + Integer.toString(Engine.random.nextInt(4) + 1) + Integer.toString(cardValues[1]);
		}
		else
		{
			CardGame.strCard[1] = "c1" + Integer.toString(Engine.random.nextInt(4) + 1) + Integer.toString(cardValues[1]);			
		}
		CardGame.imgCard[1] = Image.createImage(Resources.loadImage(CardGame.strCard[1]));
		
		//Other cards
		do{
			if(GameBoard.cellSize == 40)
			{
				CardGame.strCard[2] = "c0" + Integer.toString(Engine.random.nextInt(4) + 1) + Integer.toString(cardValues[2]);
			}
			else
			{
				CardGame.strCard[2] = "c1" + Integer.toString(Engine.random.nextInt(4) + 1) + Integer.toString(cardValues[2]);
			}
		}
		while(CardGame.strCard[2].intern() == CardGame.strCard[1].intern());
		CardGame.imgCard[2] = Image.createImage(Resources.loadImage(CardGame.strCard[2]));

		// Same retry, but checked against every earlier face; each later card repeats this against
		// all the faces before it.
		do{
			if(GameBoard.cellSize == 40)
			{
				CardGame.strCard[3] = "c0" + Integer.toString(Engine.random.nextInt(4) + 1) + Integer.toString(cardValues[3]);
			}
			else
			{
				CardGame.strCard[3] = "c1" + Integer.toString(Engine.random.nextInt(4) + 1) + Integer.toString(cardValues[3]);
			}
		}
		while(CardGame.strCard[3].intern() == CardGame.strCard[1].intern() || CardGame.strCard[3].intern() == CardGame.strCard[2].intern());
		
		CardGame.imgCard[3] = Image.createImage(Resources.loadImage(CardGame.strCard[3]));
		
		do{
			if(GameBoard.cellSize == 40)
			{
				CardGame.strCard[4] = "c0" + Integer.toString(Engine.random.nextInt(4) + 1) + Integer.toString(cardValues[4]);
			}
			else
			{
				CardGame.strCard[4] = "c1" + Integer.toString(Engine.random.nextInt(4) + 1) + Integer.toString(cardValues[4]);
			}
		}
		while(CardGame.strCard[4].intern() == CardGame.strCard[1].intern() || CardGame.strCard[4].intern() == CardGame.strCard[2].intern() ||
				CardGame.strCard[4].intern() == CardGame.strCard[3].intern());
		CardGame.imgCard[4] = Image.createImage(Resources.loadImage(CardGame.strCard[4]));

		do{
			if(GameBoard.cellSize == 40)
			{
				CardGame.strCard[5] = "c0" + Integer.toString(Engine.random.nextInt(4) + 1) + Integer.toString(cardValues[5]);
			}
			else
			{
				CardGame.strCard[5] = "c1" + Integer.toString(Engine.random.nextInt(4) + 1) + Integer.toString(cardValues[5]);
			}
		}
		while(CardGame.strCard[5].intern() == CardGame.strCard[1].intern() || CardGame.strCard[5].intern() == CardGame.strCard[2].intern() ||
				CardGame.strCard[5].intern() == CardGame.strCard[3].intern() || CardGame.strCard[5].intern() == CardGame.strCard[4].intern());
		CardGame.imgCard[5] = Image.createImage(Resources.loadImage(CardGame.strCard[5]));
		

		
		// Every deal returns to phase 0 with the middle slot 3 highlighted.
		CardGame.iPhase = 0;
		CardGame.selected = 3;
	}
	
	/**
	 * Drops the image references; deal() and paint() load them again on demand.
	 */
	static private void releaseResources()
	{
		CardGame.imgCard = null;
		CardGame.imgPointer = null;
		CardGame.imgBar = null;
		Hud.releaseImages();
	}
	
	/**
	 * Draws one frame and also drives the round: phase changes, balance updates and redeals all
	 * happen here, so the game only advances while frames are being painted.
	 */
	static public void paint(Graphics g,int fieldWidth,int fieldHeight)
	{
		int w = fieldWidth;
		// Hud.drawScore returns the y just below the score strip, and a 1/40 gap of the field
		// height follows it.
		int y = Hud.drawScore(g, 1, w) + fieldHeight/40;
		int cardAreaY = y;
		int dx = 0, dy = y, dw = 64, dh = 64;
		int transform = 0;
		
		
		//Load dealer and pointer
		if(CardGame.imgPointer == null)
		{
			CardGame.imgPointer = new Image[2];
			CardGame.imgPointer[0] = Image.createImage(Resources.loadImage("dealr"));
			CardGame.imgPointer[1] = Image.createImage(Resources.loadImage("pick"));
		}
		
		//Load font for game
		if(Hud.secondaryImage == null)
		{
			Hud.secondaryImage = Image.createImage(Resources.loadImage("cfsy"));
		}
		
		// The card area is 128 px tall, or 192 px when board cells are larger than 40.
		int areaHeight = 128;
		if(GameBoard.cellSize > 40)
		{
			areaHeight = 192;
		}
		
		//Load background tile
		if(CardGame.imgBar == null)
		{
			CardGame.imgBar = Image.createImage(Resources.loadImage("fdbl"));
		}
		
		//Tile the card area, cycling through the eight tile transforms
		do
		{
			g.drawRegion(CardGame.imgBar, 0, 0, dw, dh, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
			dx = dx + dw;
			// Wraps to the next 64 px row at the right edge, so a 128 px area takes exactly two
			// rows and a 192 px area three.
			if(dx>=w)
			{
				dx = 0;
				dy = dy + dh;
			}
			// Cycling through drawRegion's eight transforms varies each copy of the same 64x64
			// tile.
			if(++transform > 7)
			{
				transform = 0;
			}
		}
		while(dx<w && dy<y+areaHeight);
		
		// A dark outline and a light inner border frame the card area.
		g.setColor(0x20, 0x20, 0x20);
		g.drawRect(0-1, cardAreaY-1, w, areaHeight+2);

		g.setColor(0x20, 0x20, 0x20);
		g.drawRect(0, cardAreaY+1, w, areaHeight-2);
		g.setColor(0xFF, 0xFF, 0xA0);
		g.drawRect(0-1, cardAreaY, w+1, areaHeight);
		g.drawImage(Engine.imgAngle, w-6, cardAreaY+areaHeight-6, Graphics.BOTTOM | Graphics.RIGHT);
		
		//Draw cards
		int cardX = w/2 - (GameBoard.cellSize+2)*(CardGame.CARD_COUNT-1)/2;
		// cardX centres five slots of cellSize+2 px each. With w 240 and cellSize 40 it is 120 -
		// 42*5/2 = 15, so the main card sits at x 15 and card i at 15 + 42*(i-1), up to 183. cardY
		// centres the cards 8 px above the middle of the area.
		int cardY = cardAreaY + areaHeight/2 - CardGame.imgCard[1].getHeight()/2 - 8;
		{
			g.drawImage(CardGame.imgCard[1], cardX, cardY, Graphics.TOP | Graphics.LEFT);
			// The dealer pointer hangs below the main card, centred half a cell across it.
			g.drawImage(CardGame.imgPointer[0], cardX + GameBoard.cellSize/2,
					cardY + CardGame.imgCard[1].getHeight() - 6,
					Graphics.TOP | Graphics.HCENTER);
		}
		int i;
		for(i = 2;i<CardGame.CARD_COUNT;i++)
		{
			// Positions are recomputed on every frame and stored for handlePointer.
			CardGame.cardPos[i][0] = cardX + (GameBoard.cellSize+2)*(i-1);
			CardGame.cardPos[i][1] = cardY;

			// Backs are drawn in phases 0 and 1. In phase 1 the selected face is painted over its
			// back, and from phase 2 on every face replaces the backs.
			if(iPhase <= 1)
			{
				g.drawImage(CardGame.imgCard[0], CardGame.cardPos[i][0], CardGame.cardPos[i][1], Graphics.TOP | Graphics.LEFT);
			}

			if(iPhase == 1 && i == CardGame.selected)
			{
				g.drawImage(CardGame.imgCard[i], CardGame.cardPos[i][0], CardGame.cardPos[i][1], Graphics.TOP | Graphics.LEFT);
			}

			if(iPhase > 1)
			{
				g.drawImage(CardGame.imgCard[i], CardGame.cardPos[i][0], CardGame.cardPos[i][1], Graphics.TOP | Graphics.LEFT);
			}
			// The pick pointer follows selected in every phase.
			if(i == CardGame.selected)
			{
				g.drawImage(CardGame.imgPointer[1], CardGame.cardPos[i][0] + GameBoard.cellSize/2,
						CardGame.cardPos[i][1] + CardGame.imgCard[i].getHeight() - 6,
						Graphics.TOP | Graphics.HCENTER);
			}
		}

		//Draw the win amount or the loss label
		if(iPhase > 4 && Cycle.step < 4)
		{
			// Drawn only in phases 5 to 7, and only while Cycle.step is below 4 in each phase;
			// dealX starts 32 px left of the chosen card's centre.
			int dealX = CardGame.cardPos[selected][0] + CardGame.imgCard[0].getWidth()/2 - 32;
			int dealY = cardY + CardGame.imgCard[0].getHeight()/2;

			if(CardGame.cardValues[1] < CardGame.cardValues[CardGame.selected])
			{
				// Digits come from a 16x26 glyph strip indexed by digit*16 and are spaced 17 px
				// apart, centred on the card. A stake of 150 gives 3 digits, 51 px wide, starting
				// 25 px left of centre.
				char digits[] = Integer.toString(CardGame.stake).toCharArray();
				dealX = CardGame.cardPos[selected][0] + CardGame.imgCard[0].getWidth()/2 - digits.length*(16+1)/2;
				for(i = 0;i<digits.length;i++)
				{
					g.drawRegion(Hud.secondaryImage, 
									(digits[i]-48)<<4, 0, 16, 26, 0, 
									dealX + i*(16+1),
									dealY, Graphics.LEFT|Graphics.VCENTER);
				}
			}
			if(CardGame.cardValues[1] > CardGame.cardValues[CardGame.selected])
			{
				// When the main card ranks higher, two fixed regions of the same strip are shown
				// instead of a number.
				g.drawRegion(Hud.secondaryImage, 177, 0, 46, 26, 0, dealX, dealY, Graphics.LEFT|Graphics.VCENTER);
				g.drawRegion(Hud.secondaryImage, 209, 0, 14, 26, 0, dealX + 48, dealY, Graphics.LEFT|Graphics.VCENTER);
			}
		}
		
		//Draw buttons
		dy = cardY + GameBoard.cellSize*3;
		// Buttons start three cells below the cards, but they are pushed down to fieldHeight-101
		// when their 101 px would otherwise end above the bottom of the field.
		if(dy+101<fieldHeight)
			dy = fieldHeight-101;
		// Phase 0 passes 1 as the last argument; every other phase passes 0.
		if(iPhase == 0)
			Hud.drawButtons(g, 0, dy, 1);
		else
			Hud.drawButtons(g, 0, dy, 0);
		g.drawImage(Engine.keyImages[0], w-4, fieldHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
		
		switch(iPhase)
		{
		// Resolves the pick: equal ranks go to phase 4, and any other result goes to phase 5.
		case 3:
			//Set viewing mode
			if(CardGame.cardValues[1] < CardGame.cardValues[CardGame.selected])
			{
				iPhase = 5;
			}
			if(CardGame.cardValues[1] == CardGame.cardValues[CardGame.selected])
			{
				iPhase = 4;
			}
			if(CardGame.cardValues[1] > CardGame.cardValues[CardGame.selected])
			{
				iPhase = 5;
			}
			break;
		// A tie redeals at once and keeps the stake unchanged.
		case 4:
			CardGame.deal();
			CardGame.iPhase = 0;
			break;
		// If the main card ranks higher, stake is added to GameState.balance, the stake and the
		// board's pending win are cleared, and Engine.state becomes 3. If the pick ranks higher,
		// stake is taken from the balance, doubled, and a new round is dealt.
		case 7:
			if(CardGame.cardValues[1] > CardGame.cardValues[CardGame.selected])
			{
				GameState.balance += stake;
				iPhase = 0;
				CardGame.releaseResources();
				CardGame.stake = 0;
				GameBoard.pendingWin = 0;
				GameBoard.payoutOpen = false;
				System.gc();
				Engine.state = 3;
			}
			if(CardGame.cardValues[1] < CardGame.cardValues[CardGame.selected])
			{
				GameState.balance -= stake;
				stake *= 2;
				CardGame.deal();
			}

			break;
		}
		
		// Timed phases advance once Cycle.step reaches 7, which also resets it. Phases 3 and 4 are
		// moved on by the switch instead, and phase 0 waits for input.
		if(CardGame.iPhase>0)
		{
			if(CardGame.iPhase != 3 && CardGame.iPhase != 4)
			{
				if(Cycle.step>=7)
				{
					CardGame.iPhase++;
					Cycle.step = 0;
				}
			}
		}
		if(CardGame.iPhase>7)
		{
			CardGame.iPhase = 0;
		}
	}
		
	/**
	 * Acts only in phase 0: fire (-5) starts the reveal, left (-3) and right (-4) move selected
	 * within 2..5, and -7 leaves the game.
	 */
	static public void handleKey(int key)
	{
		if(CardGame.iPhase == 0)
		{
			//Fire
			if(key == -5)
			{
				// When the stake exceeds the integer part of the balance, the four face-down cards
				// are rotated one slot at a time, ranks and names together, until the selected
				// card is no higher than the main card. Since two cards always rank below the main
				// card, the loop ends within four passes.
				if(stake > (int)GameState.balance)
				{
					//Swap cards
					int shuffle = Engine.random.nextInt(1);
					int sourceValues[] = new int[4];
					String sourceNames[] = new String[4];

					// The copies are refreshed on every pass, so each rotation reads the state
					// from before it rather than values it has just overwritten.
					do{
						//Get source state
						sourceValues[0] = cardValues[2];
						sourceValues[1] = cardValues[3];
						sourceValues[2] = cardValues[4];
						sourceValues[3] = cardValues[5];

						sourceNames[0] = strCard[2];
						sourceNames[1] = strCard[3];
						sourceNames[2] = strCard[4];
						sourceNames[3] = strCard[5];

						//Change cards
						switch(shuffle)
						{
						case 0:
							cardValues[2] = sourceValues[1];
							cardValues[3] = sourceValues[2];
							cardValues[4] = sourceValues[3];
							cardValues[5] = sourceValues[0];

							strCard[2] = sourceNames[1];
							strCard[3] = sourceNames[2];
							strCard[4] = sourceNames[3];
							strCard[5] = sourceNames[0];
							break;
						case 1:
							cardValues[2] = sourceValues[3];
							cardValues[3] = sourceValues[0];
							cardValues[4] = sourceValues[1];
							cardValues[5] = sourceValues[2];

							strCard[2] = sourceNames[3];
							strCard[3] = sourceNames[0];
							strCard[4] = sourceNames[1];
							strCard[5] = sourceNames[2];
							break;
						}
					}
					while(CardGame.cardValues[CardGame.selected] > CardGame.cardValues[1]);
					
					//Reload images
					for(int i = 2;i<CardGame.CARD_COUNT;i++)
					{
						// Faces are reloaded because their names have moved to other slots; the
						// back and the main card stay as they are.
						CardGame.imgCard[i] = Image.createImage(Resources.loadImage(CardGame.strCard[i]));
					}
				}
				
				//Set viewing mode
				if(CardGame.cardValues[1] < CardGame.cardValues[CardGame.selected])
				{
					// The sound follows the comparison the reveal will show, and a tie plays none.
					SoundPlayer.sendShortMidi(9, 0x43);
				}
				if(CardGame.cardValues[1] > CardGame.cardValues[CardGame.selected])
				{
					SoundPlayer.sendShortMidi(9, 0x3A);
				}

				// Phase 1 with Cycle.step reset lets paint time the reveal from zero.
				CardGame.iPhase = 1;
				Cycle.step = 0;
			}
			//Left
			if(key == -3 && CardGame.selected>2)
			{
				CardGame.selected--;
				SoundPlayer.sendShortMidi(9, 0x45);
				Cycle.step = 0;
			}
			//Right
			if(key == -4 && CardGame.selected<CardGame.CARD_COUNT-1)
			{
				CardGame.selected++;
				SoundPlayer.sendShortMidi(9, 0x45);
				Cycle.step = 0;
			}
			if(key == -7)
			{
				//Exit
				CardGame.iPhase = 0;
				CardGame.releaseResources();
				// Leaving hands the current stake to the board and zeroes it here.
				GameBoard.pendingWin = CardGame.stake;
				CardGame.stake = 0;
				GameBoard.payoutOpen = false;
				System.gc();
				Engine.state = 3;
			}
		}
	}
	
	/**
	 * In phase 0, a tap strictly inside a card's fixed 40x60 box, measured from the positions
	 * paint stored, selects that card, and tapping the card already selected fires as the key
	 * would. A tap in the 80x40 bottom-right corner sends -7, which handleKey ignores outside
	 * phase 0.
	 */
	static public void handlePointer(int rawx, int rawy)
	{
		if(CardGame.iPhase == 0)
		{
			int iprev = CardGame.selected;
			int i = 0;
			for(i  = 2;i<CardGame.CARD_COUNT;i++)
			{
				if(rawx>CardGame.cardPos[i][0] && rawx<CardGame.cardPos[i][0] + 40 &&
						rawy>CardGame.cardPos[i][1] && rawy<CardGame.cardPos[i][1] + 60)
				{
					SoundPlayer.sendShortMidi(9, 0x45);
					CardGame.selected = i;
					if(iprev == CardGame.selected)
					handleKey(-5);
					break;
				}
			}
		}
		if(rawy >= Engine.screenHeight - 40)
		{
			if(rawx > Engine.screenWidth -80)
			{
				handleKey(-7);
			}
		}
	}
}
