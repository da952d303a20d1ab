/*
 * Runs a five-reel, three-row slot board. paint() lays out and draws the reels, frame, win lines
 * and line and bet readouts, then calls updateState() to step a numeric state machine that spins
 * the reels, stops them and settles the result. spin() rolls new symbols into reelSymbols, scores
 * up to nine paylines with symbol 6 as a wildcard, and re-rolls against GameState.balance, leaving
 * the total in spinWinnings and the reels-with-8 count in BoardGame.scatterCount. handleCommand()
 * takes key codes, and handlePointer() maps touches onto them, to start a spin, change lines or
 * bet, open the card game or leave. All state lives in static fields shared by these methods, and
 * the touch rectangles only exist once paint() has run.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameBoard {
   /**
    * Symbol strip. Column 0 holds the still symbols, with symbol 8 at the top and each lower
    * symbol (cellSize + 1) pixels further down. The column starting at x cellSize + 1 supplies the
    * strip drawn for spinning reels and, at its bottom, the tile laid over symbol 8. It is loaded
    * once by paint() for the current cellSize and is not cleared by releaseImages().
    */
   public static Image reelImage = null;
   /**
    * Four border pieces drawn around the reel window. While this is null, paint() reloads them,
    * and that is also the only point where reelImage gets loaded.
    */
   private static Image[] frameImages = null;
   /**
    * Image chosen by the current line count. It is reloaded only when GameState.lines differs from
    * lastShownCount.
    */
   private static Image counterImage = null;
   /**
    * Win of the last settled spin, set in state 7. The next spin command adds it to
    * GameState.credits, and the card-game command passes it on as CardGame.stake.
    */
   public static int pendingWin;
   /**
    * Reel cell side in pixels: 40, or 54 when paint() gets a width above 320. Every layout offset
    * and both hard-coded win-line tables assume one of these two values.
    */
   public static int cellSize = 40;
   /**
    * Per reel, true while the reel is drawn as a moving strip instead of its three symbols. State
    * 1 sets these, and states 6 and 7 clear them.
    */
   private static boolean[] heldReels = null;
   /**
    * Current visible symbols for each reel's three-slot strip.
    * Shape: [reel][slot].
    */
   private static int[][] reelSymbols = null;
   /**
    * A value of -1 forces counterImage to reload on the next paint.
    */
   private static int lastShownCount = -1;
   /**
    * Touch rectangles as {x, y, width, height}, written by paint(). Rectangle 0 covers the lower
    * two rows of the reel window (spin); rectangles 1 and 2 sit above the board on the left and
    * right (more lines, higher bet). Until the first paint all values are zero, so handlePointer()
    * cannot hit any of them.
    */
   private static int[][] buttonRects = new int[3][4];
   /**
    * True while a win is pending. It switches the Hud button set, shows the left key image and
    * enables the card-game command.
    */
   public static boolean payoutOpen;
   /**
    * Spin state: 0 idle, 1 reels start moving, 2 first roll, 3 re-rolls, 4 and 5 wait, 6 reels
    * stop, 7 settle, 8 to 10 show the symbol-8 overlay, 11 hands over to BoardGame.
    */
   private static int state = 0;
   /**
    * Indexed by payline 1 to 9; slot 0 is never set. spin() fills it and drawWinLines() reads it.
    */
   private static boolean[] lineWon = null;
   /**
    * Total of the last accepted roll: payline multipliers times GameState.bet. State 7 moves it
    * into pendingWin.
    */
   private static int spinWinnings = 0;
   /**
    * Counts started spins. It is reset to 0 when three or more reels show symbol 8 and capped
    * inside spin(), where it is compared with 100 - GameState.risk to decide whether such rolls
    * may stand.
    */
   private static int spinCount = 0;

   static {
      // Spin and payout state start cleared; paint() clears it again when it first builds the
      // board.
      pendingWin = 0;
      payoutOpen = false;
   }

   /**
    * Drops the frame, counter and Hud images when this screen is left; reelImage is kept. Nulling
    * frameImages makes the next paint reload the frames, and resetting lastShownCount makes it
    * reload the counter image.
    */
   private static void releaseImages() {
      frameImages = null;
      counterImage = null;
      lastShownCount = -1;
      Hud.releaseImages();
   }

   /**
    * Draws the whole slot screen for a width x height canvas, then advances the state machine, so
    * the game only moves on while paint() keeps being called. Reel columns use the width argument,
    * while the symbol-8 overlay, win lines and counter images use Engine.screenWidth, so the two
    * must match for these layers to line up.
    */
   public static void paint(Graphics g, int width, int height) {
      // Recomputed from width on every call.
      cellSize = 40;
      if(width > 320) {
      cellSize = 54;
      }

      // First paint only: builds the board arrays and an opening layout where reel r shows r + 3,
      // r + 2 and r from top to bottom, and zeroes the round state.
      if(reelSymbols == null) {
         payoutOpen = false;
         reelSymbols = new int[5][3];
         heldReels = new boolean[5];
         lineWon = new boolean[10];

         int reel;
         for(reel = 0; reel < 5; ++reel) {
        	 reelSymbols[reel][0] = reel + 3;
        	 reelSymbols[reel][1] = reel + 2;
        	 reelSymbols[reel][2] = reel;
            heldReels[reel] = false;
         }

         for(reel = 0; reel < 10; ++reel) {
            lineWon[reel] = false;
         }

         pendingWin = 0;
         lastShownCount = -1;
         payoutOpen = false;
         state = 0;
         spinWinnings = 0;
      }

      int i;
      // Images load only while frameImages is null, that is on first paint and after
      // releaseImages(). The 40-pixel layout uses resource set 0 and the 54-pixel layout uses set
      // 1.
      if(frameImages == null) {
         if(reelImage == null) {
            try {
            	if(cellSize == 40) {
                 reelImage = Image.createImage("/dat/bcm0.png");
                } else {
               reelImage = Image.createImage("/dat/bcm1.png");
              }
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         if(frameImages == null) {
            // Resources.loadImage supplies each piece, which is wrapped with Image.createImage
            // before storing.
            frameImages = new Image[4];
            for(i = 0; i < 4; ++i) {
            	if(cellSize == 40) {
            	 frameImages[i] = Image.createImage(Resources.loadImage("brd0" + Integer.toString(i)));
                } else {
                frameImages[i] = Image.createImage(Resources.loadImage("brd1" + Integer.toString(i)));
                }
            }
         }
      }

      // Hud.drawScore returns the y where the score area ends, and the board is laid out below it.
      int scoreBottom = Hud.drawScore(g, 0, width);

      int boardOffset;
      // Centres the board in the height left below the score after subtracting 130 pixels, while
      // keeping at least 18 pixels under the score. Example: height 320, scoreBottom 30 and
      // cellSize 40 give (320 - 30 - 130) / 2 + 30 - 40 = 70, which is above the minimum of 48.
      if((boardOffset = (height - scoreBottom - 60 - 70) / 2 + scoreBottom - cellSize) < scoreBottom + 18) {
         boardOffset = scoreBottom + 18;
      }

      // Spin touch area: the middle and bottom rows across all five reels.
      buttonRects[0][0] = width / 2 - cellSize * 5 / 2;
      buttonRects[0][1] = boardOffset + cellSize;
      buttonRects[0][2] = cellSize * 5;
      buttonRects[0][3] = cellSize << 1;
      // Evaluates as (cellSize + 1) << 3, because + binds tighter than <<. This is the source y of
      // symbol 0 in column 0; symbol s lies (cellSize + 1) * s pixels higher, so symbol 8 sits at
      // y 0. For cellSize 40 the value is 328.
      int symbolZeroTop = cellSize + 1 << 3;
      // Each reel is drawn one of two ways. Normally it is three tiles of cellSize + 2, stepping
      // cellSize + 1 down so neighbours share a pixel row. While held, it is one three-row strip
      // cut from column cellSize + 1 at a random y in steps of cellSize / 2, so it changes every
      // frame. Reel x positions step by cellSize + 1: with width 240 and cellSize 40, reels 0 to 4
      // start at x 18, 59, 100, 141 and 182.
      if(!heldReels[0]) {
         for(i = 0; i < 3; ++i) {
            g.drawRegion(reelImage, 0, symbolZeroTop - reelSymbols[0][i] * (cellSize + 1), cellSize + 2, cellSize + 2, 0, width / 2 - 2 - cellSize * 5 / 2, boardOffset + i * (cellSize + 1), Graphics.TOP|Graphics.LEFT);
         }
      } else {
         // Strip height is three cells plus dividers: (cellSize + 1) * 3 + 1, which is 124 for
         // cellSize 40.
         g.drawRegion(reelImage, cellSize + 1, Engine.random.nextInt(10) * cellSize / 2, cellSize + 2, (cellSize + 1) * 3 + 1, 0, width / 2 - cellSize * 5 / 2 - 2, boardOffset, Graphics.TOP|Graphics.LEFT);
      }

      if(!heldReels[1]) {
         for(i = 0; i < 3; ++i) {
            g.drawRegion(reelImage, 0, symbolZeroTop - reelSymbols[1][i] * (cellSize + 1), cellSize + 2, cellSize + 2, 0, width / 2 - 1 - cellSize * 3 / 2, boardOffset + i * (cellSize + 1), Graphics.TOP|Graphics.LEFT);
         }
      } else {
         g.drawRegion(reelImage, cellSize + 1, Engine.random.nextInt(10) * cellSize / 2, cellSize + 2, (cellSize + 1) * 3 + 1, 0, width / 2 - 1 - cellSize * 3 / 2, boardOffset, Graphics.TOP|Graphics.LEFT);
      }

      if(!heldReels[2]) {
         for(i = 0; i < 3; ++i) {
            g.drawRegion(reelImage, 0, symbolZeroTop - reelSymbols[2][i] * (cellSize + 1), cellSize + 2, cellSize + 2, 0, width / 2 - cellSize / 2, boardOffset + i * (cellSize + 1), Graphics.TOP|Graphics.LEFT);
         }
      } else {
         g.drawRegion(reelImage, cellSize + 1, Engine.random.nextInt(10) * cellSize / 2, cellSize + 2, (cellSize + 1) * 3 + 1, 0, (width / 2 - cellSize / 2), boardOffset , Graphics.TOP|Graphics.LEFT);
      }

      if(!heldReels[3]) {
         for(i = 0; i < 3; ++i) {
            g.drawRegion(reelImage, 0, symbolZeroTop - reelSymbols[3][i] * (cellSize + 1), cellSize + 2, cellSize + 2, 0, (width / 2 + cellSize / 2 + 1), boardOffset + i * (cellSize + 1), Graphics.TOP|Graphics.LEFT);
         }
      } else {
         g.drawRegion(reelImage, cellSize + 1, Engine.random.nextInt(10) * cellSize / 2, cellSize + 2, (cellSize + 1) * 3 + 1, 0, (width / 2 + cellSize / 2 + 1), boardOffset, Graphics.TOP|Graphics.LEFT);
      }

      if(!heldReels[4]) {
         for(i = 0; i < 3; ++i) {
            g.drawRegion(reelImage, 0, symbolZeroTop - reelSymbols[4][i] * (cellSize + 1), cellSize + 2, cellSize + 2, 0, width / 2 + 2 + cellSize * 3 / 2, boardOffset + i * (cellSize + 1), Graphics.TOP|Graphics.LEFT);
         }
      } else {
         g.drawRegion(reelImage, cellSize + 1, Engine.random.nextInt(10) * cellSize / 2, cellSize + 2, (cellSize + 1) * 3 + 1, 0, (width / 2 + cellSize * 3 / 2 + 2), boardOffset , Graphics.TOP|Graphics.LEFT);
      }

      int windowX;
      // In states 8 to 11, on frames where Cycle.step is above 4, lays the tile from the bottom of
      // column cellSize + 1 over every slot that shows symbol 8.
      if(state > 7 && Cycle.step > 4) {
         // One pixel left of reel 0's column, so windowX + i * (cellSize + 1) + 1 lands on reel i.
         windowX = Engine.screenWidth / 2 - cellSize * 5 / 2 - 3;

         for(i = 0; i < 5; ++i) {
            if(reelSymbols[i][0] == 8) {
               g.drawRegion(reelImage, cellSize + 1, reelImage.getHeight() - cellSize - 2, cellSize + 2, cellSize + 2, 0, windowX + i * (cellSize + 1) + 1, boardOffset, Graphics.TOP | Graphics.LEFT);
            }

            if(reelSymbols[i][1] == 8) {
               g.drawRegion(reelImage, cellSize + 1, reelImage.getHeight() - cellSize - 2, cellSize + 2, cellSize + 2, 0, windowX + i * (cellSize + 1) + 1, boardOffset + cellSize + 1, Graphics.TOP | Graphics.LEFT);
            }

            if(reelSymbols[i][2] == 8) {
               g.drawRegion(reelImage, cellSize + 1, reelImage.getHeight() - cellSize - 2, cellSize + 2, cellSize + 2, 0, windowX + i * (cellSize + 1) + 1, boardOffset + (cellSize << 1) + 2, Graphics.TOP | Graphics.LEFT);
            }
         }
      }

      // Frame pieces around the reel window: 0 is anchored by its bottom above the top-left
      // corner, 1 sits right of the window, 2 sits under it, and 3 is anchored by its right edge
      // on the left side.
      g.drawImage(frameImages[0], width / 2 - cellSize * 5 / 2 - 10, boardOffset , Graphics.LEFT|Graphics.BOTTOM);
      g.drawImage(frameImages[1], width / 2 + cellSize * 5 / 2 + 4, boardOffset - 1 , Graphics.TOP|Graphics.LEFT);
      g.drawImage(frameImages[2], width / 2 - cellSize * 5 / 2 - 10, boardOffset + cellSize * 3 + 4 , Graphics.TOP|Graphics.LEFT);
      g.drawImage(frameImages[3], width / 2 - cellSize * 5 / 2 - 2, boardOffset - 1, Graphics.TOP|Graphics.RIGHT);
      g.drawImage(Engine.logoImage, width / 2 + 1, boardOffset - 4, Graphics.HCENTER|Graphics.BOTTOM);
      // Left edge of reel 0; the win-line tables are offsets from this point.
      windowX = Engine.screenWidth / 2 - cellSize * 5 / 2 - 2;
      // Win lines only show while idle, and only on frames where Cycle.step is below 5.
      if(state == 0 && Cycle.step < 5) {
         drawWinLines(g, windowX, boardOffset);
      }

      // Reloads the line-count image only when GameState.lines has changed since the last load.
      // The resource name is the size set (lc0 or lc1) followed by the count.
      if(lastShownCount != GameState.lines) {
    	  if(cellSize == 40) {
         counterImage = Resources.loadImage("lc0" + Integer.toString(GameState.lines));
    	  } else {
    	  counterImage = Resources.loadImage("lc1" + Integer.toString(GameState.lines));
    	  }
         lastShownCount = GameState.lines;
      }

      // Draws the same counter image on both sides of the window. The right copy sits cellSize * 5
      // + 24 pixels right of the left one, and the 54-pixel layout places both 3 pixels lower.
      if(cellSize == 40) {
      g.drawImage(counterImage, Engine.screenWidth / 2 - cellSize * 5 / 2 - 16, boardOffset + 4, Graphics.TOP|Graphics.LEFT);
      g.drawImage(counterImage, (Engine.screenWidth / 2 - cellSize * 5 / 2 - 16) + cellSize * 5 + 24, boardOffset + 4, Graphics.TOP|Graphics.LEFT);
      } else {
       g.drawImage(counterImage, Engine.screenWidth / 2 - cellSize * 5 / 2 - 16, boardOffset + 7, Graphics.TOP|Graphics.LEFT);
       g.drawImage(counterImage, Engine.screenWidth / 2 - cellSize * 5 / 2 - 16 + cellSize * 5 + 24, boardOffset + 7, Graphics.TOP|Graphics.LEFT);
	    }

      // Boxed two-digit readout of GameState.lines at the top left. Tens and units glyphs are 7 x
      // 12 cuts from row y 20 of Hud.digitsImage, at x = digit * 7. Example: 9 lines gives tens 0
      // and units 9, cut at x 0 and 63.
      g.setColor(220 , 220 , 220);
      g.drawRect(width / 2 - cellSize * 5 / 2 - 19, boardOffset- 21 , 23 , 19);
      g.setColor(74 , 0 , 0);
      g.fillRect(width / 2 - cellSize * 5 / 2 - 18, boardOffset- 20 , 22 , 18);

      g.drawRegion(Hud.digitsImage, GameState.lines / 10 * 7, 20, 7, 12, 0, width / 2 - cellSize * 5 / 2 - 14, boardOffset - 17, Graphics.TOP|Graphics.LEFT);
      g.drawRegion(Hud.digitsImage, (GameState.lines - GameState.lines / 10 * 10) * 7, 20, 7, 12, 0, width / 2 - cellSize * 5 / 2 - 6, boardOffset - 17, Graphics.TOP|Graphics.LEFT);

      // The same readout for GameState.bet at the top right; a bet of 25 cuts glyphs at x 14 and
      // 35.
      g.setColor(220 , 220 , 220);
      g.drawRect(width / 2 + cellSize * 5 / 2 - 4, boardOffset- 21 , 23 , 19);
      g.setColor(74 , 0 , 0);
      g.fillRect(width / 2 + cellSize * 5 / 2 - 3, boardOffset- 20 , 22 , 18);

      g.drawRegion(Hud.digitsImage, GameState.bet / 10 * 7, 20, 7, 12, 0, Engine.screenWidth / 2 + cellSize * 5 / 2 + 1, boardOffset - 17, Graphics.TOP|Graphics.LEFT);
      g.drawRegion(Hud.digitsImage, (GameState.bet - GameState.bet / 10 * 10) * 7, 20, 7, 12, 0, Engine.screenWidth / 2 + cellSize * 5 / 2 + 9, boardOffset - 17 , Graphics.TOP|Graphics.LEFT);

      // Touch areas above the board, 2 * cellSize wide and 50 tall, starting 40 pixels above
      // boardOffset. Rectangle 1 starts four cells left of centre and rectangle 2 two cells right
      // of it. With width 240 and cellSize 40, they span x -40 to 40 and x 200 to 280.
      buttonRects[1][0] = width / 2 - (cellSize << 2);
      buttonRects[1][1] = boardOffset - 40;
      buttonRects[1][2] = cellSize << 1;
      buttonRects[1][3] = 50;
      buttonRects[2][0] = width / 2 + (cellSize << 1);
      buttonRects[2][1] = boardOffset - 40;
      buttonRects[2][2] = cellSize << 1;
      buttonRects[2][3] = 50;
      int buttonsY;
      // The buttons go right under the reel window. If more than 101 pixels remain below it, they
      // are instead pinned 101 pixels above the bottom edge.
      if((buttonsY = boardOffset + cellSize * 3) + 101 < height) {
         buttonsY = height - 101;
      }

      // The last argument picks the Hud button set: 1 while a win is pending, 0 otherwise.
      if(payoutOpen) {
         Hud.drawButtons(g, 0, buttonsY, 1);
      } else {
         Hud.drawButtons(g, 0, buttonsY, 0);
      }

      // The left key image appears only with a pending win, and only on frames where Cycle.step is
      // below 5. The right key image is drawn every frame.
      if(payoutOpen && Cycle.step < 5) {
         g.drawImage(Engine.keyImages[1], 4, height - 2, Graphics.LEFT|Graphics.BOTTOM);
      }

      g.drawImage(Engine.keyImages[2], width - 4, height - 2, Graphics.RIGHT|Graphics.BOTTOM);
      // Runs after drawing, so any state change made here shows on the next frame.
      updateState();
   }

   /**
    * Runs the case for the current state, then the timed advance below. States 4, 5, 8, 9 and 10
    * have no case and only wait for that advance.
    */
   private static void updateState() {
      int i;
      switch(state) {
      // State 1 marks reels as moving. While Cycle.step is 0 to 4 it marks reel Cycle.step; from 5
      // on it marks all five and moves to the first roll.
      case 1:
         if(Cycle.step < 5) {
            heldReels[Cycle.step] = true;
            break;
         }

         for(i = 0; i < 5; ++i) {
            heldReels[i] = true;
         }

         state = 2;
         break;
      // State 2 rolls once and restarts Cycle.step, giving state 3 a fresh count for its re-rolls.
      case 2:
         spin();
         state = 3;
         Cycle.step = 0;
         break;
      // State 3 re-rolls, once per frame, while the win is too large. With a non-negative balance,
      // a win above (int) balance is rolled again; with a negative balance, anything above bet *
      // lines / 2 is. Once Cycle.step reaches 6 the current roll stands. Example: balance 40.7
      // with a win of 50 rolls again, while a win of 40 is kept.
      case 3:
         if(GameState.balance >= 0.0D) {
            if(spinWinnings <= 0 || spinWinnings <= (int)GameState.balance || Cycle.step >= 6) {
               state = 4;
               break;
            }

            spin();
            break;
         }

         if(spinWinnings <= GameState.bet * GameState.lines / 2 || Cycle.step >= 6) {
            state = 4;
            break;
         }

         spin();
         break;
      // State 6 stops reels from the left: each reel whose index is below Cycle.step and still
      // moving is stopped with a sound, so one more reel stops each time Cycle.step grows.
      case 6:
         for(i = 0; i < Cycle.step; ++i) {
            if(i < 5 && heldReels[i]) {
               SoundPlayer.sendShortMidi(9, 77);
               heldReels[i] = false;
            }
         }
         break;
      // State 7 settles the spin. It stops any reel still moving, books a win, then enters the
      // symbol-8 sequence or returns to idle. It sets its own next state, so the timed advance
      // below skips it.
      case 7:
         for(i = 0; i < 5; ++i) {
            if(heldReels[i]) {
               SoundPlayer.sendShortMidi(9, 77);
               heldReels[i] = false;
            }
         }

         // The win is held in pendingWin and not yet credited; handleCommand() adds it on the next
         // spin. GameState.balance drops by the same amount.
         if(spinWinnings > 0) {
            pendingWin = spinWinnings;
            GameState.balance -= spinWinnings;
            spinWinnings = 0;
            payoutOpen = true;
            SoundPlayer.sendShortMidi(9, 80);
         }

         // Three or more reels showing 8 lead into states 8 to 11. payoutOpen is cleared, while
         // pendingWin still holds any win.
         if(BoardGame.scatterCount > 2) {
            spinCount = 0;
            payoutOpen = false;
            state = 8;
            SoundPlayer.sendShortMidi(9, 78);
            break;
         }

         // Back to idle; GameState.advance() runs once for each settled spin that skips the
         // symbol-8 sequence.
         state = 0;
         GameState.advance();
         break;
      // State 11 hands over to BoardGame. It frees this screen's images, starts a round with lives
      // = reels showing 8 minus 3 (three reels give 0, five give 2) and sets Engine.state to 5.
      // state is reset first, so the board is idle when shown again.
      case 11:
         state = 0;
         payoutOpen = false;
         releaseImages();
         BoardGame.startRound();
         Hud.releaseImages();
         System.gc();
         BoardGame.lives = BoardGame.scatterCount - 3;
         Engine.state = 5;
      }

      // Timed advance: states 4 to 6 and 8 to 10 each last until Cycle.step reaches 7, then move
      // on with Cycle.step back at 0. State 11 never reaches this check on the same call, because
      // its case has already set state to 0.
      if(state > 3 && state != 7 && Cycle.step >= 7) {
         ++state;
         Cycle.step = 0;
      }

      if(state > 11) {
         state = 0;
      }

   }

   /**
    * Draws each won payline among 1 to GameState.lines as a two-pixel coloured polyline with a
    * dark grey copy one pixel below. Points are fixed offsets from (x, y), the top-left of reel 0.
    * The tables cover only cellSize 40, where lines span 204 = 5 * 41 - 1 pixels, and cellSize 54,
    * where they span 274 = 5 * 55 - 1. Each path follows the slots spin() reads for that line.
    */
   private static void drawWinLines(Graphics g, int x, int y) {
      for(int i = 1; i <= GameState.lines; ++i) {
         if(lineWon[i]) {
        	 if(cellSize == 40) {
            switch(i) {
            case 1:
               g.setColor(64 , 64 , 64);
               g.drawLine(x + 1, y + 62, x + 204, y + 62);
               g.setColor(255 , 0 , 0);
               g.drawLine(x + 1, y + 61, x + 204, y + 61);
               g.drawLine(x + 1, y + 60 , x + 204, y + 60);
               break;
            case 2:
               g.setColor(64 , 64 , 64);
               g.drawLine(x + 1, y + 10, x + 204, y + 10);
               g.setColor(0 , 250 , 0);
               g.drawLine(x + 1, y + 9, x + 204, y + 9);
               g.drawLine(x + 1, y + 8 , x + 204, y + 8);
               break;
            case 3:
               g.setColor(64 , 64 , 64);
               g.drawLine(x + 1, y + 114, x + 204, y + 114);
               g.setColor(0 , 0 , 255);
               g.drawLine(x + 1, y + 113, x + 204, y + 113);
               g.drawLine(x + 1, y + 112 , x + 204, y + 112);
               break;
            case 4:
               g.setColor(64 , 64 , 64);
               g.drawLine(x + 1, y + 33, x + 34, y + 33);
               g.drawLine(x + 34, y + 33, x + 89, y + 106);
               g.drawLine(x + 89, y + 106, x + 115, y + 106);
               g.drawLine(x + 115, y + 106, x + 171, y + 33);
               g.drawLine(x + 171, y + 33, x + 204, y + 33);
               g.setColor(255 , 115 , 33);
               g.drawLine(x + 1, y + 32, x + 34, y + 32);
               g.drawLine(x + 34, y + 32, x + 89, y + 105);
               g.drawLine(x + 89, y + 105, x + 115, y + 105);
               g.drawLine(x + 115, y + 105, x + 171, y + 32);
               g.drawLine(x + 171, y + 32, x + 204, y + 32);
               g.drawLine(x + 1, y + 31, x + 34, y + 31);
               g.drawLine(x + 34, y + 31, x + 89, y + 104);
               g.drawLine(x + 89, y + 104, x + 115, y + 104);
               g.drawLine(x + 115, y + 104, x + 171, y + 31);
               g.drawLine(x + 171, y + 31, x + 204, y + 31);
               break;
            case 5:
               g.setColor(64 , 64 , 64);
               g.drawLine(x + 1, y + 91, x + 34, y + 91);
               g.drawLine(x + 34, y + 91, x + 89, y + 19);
               g.drawLine(x + 89, y + 19, x + 115, y + 19);
               g.drawLine(x + 115, y + 19, x + 171, y + 91);
               g.drawLine(x + 171, y + 91, x + 204, y + 91);
               g.setColor(255 , 255 , 0);
               g.drawLine(x + 1, y + 90, x + 34, y + 90);
               g.drawLine(x + 34, y + 90, x + 89, y + 18);
               g.drawLine(x + 89, y + 18, x + 115, y + 18);
               g.drawLine(x + 115, y + 18, x + 171, y + 90);
               g.drawLine(x + 171, y + 90, x + 204, y + 90);
               g.drawLine(x + 1, y + 89, x + 34, y + 89);
               g.drawLine(x + 34, y + 89, x + 89, y + 17);
               g.drawLine(x + 89, y + 17, x + 115, y + 17);
               g.drawLine(x + 115, y + 17, x + 171, y + 89);
               g.drawLine(x + 171, y + 89, x + 204, y + 89);
               break;
            case 6:
               g.setColor(64 , 64 , 64);
               g.drawLine(x + 1, y + 22, x + 61, y + 22);
               g.drawLine(x + 61, y + 22, x + 94, y + 54);
               g.drawLine(x + 94, y + 54, x + 113, y + 54);
               g.drawLine(x + 113, y + 54, x + 139, y + 22);
               g.drawLine(x + 139, y + 22, x + 204, y + 22);
               g.setColor(255 , 0 , 255);
               g.drawLine(x + 1, y + 21, x + 61, y + 21);
               g.drawLine(x + 61, y + 21, x + 94, y + 53);
               g.drawLine(x + 94, y + 53, x + 113, y + 53);
               g.drawLine(x + 113, y + 53, x + 139, y + 21);
               g.drawLine(x + 139, y + 21, x + 204, y + 21);
               g.drawLine(x + 1, y + 20, x + 61, y + 20);
               g.drawLine(x + 61, y + 20, x + 94, y + 52);
               g.drawLine(x + 94, y + 52, x + 113, y + 52);
               g.drawLine(x + 113, y + 52, x + 139, y + 20);
               g.drawLine(x + 139, y + 20, x + 204, y + 20);
               break;
            case 7:
               g.setColor(64 , 64 , 64);
               g.drawLine(x + 1, y + 102, x + 61, y + 102);
               g.drawLine(x + 61, y + 102, x + 94, y + 71);
               g.drawLine(x + 94, y + 71, x + 113, y + 71);
               g.drawLine(x + 113, y + 71, x + 139, y + 102);
               g.drawLine(x + 139, y + 102, x + 204, y + 102);
               g.setColor(0 , 214 , 107);
               g.drawLine(x + 1, y + 101, x + 61, y + 101);
               g.drawLine(x + 61, y + 101, x + 94, y + 70);
               g.drawLine(x + 94, y + 70, x + 113, y + 70);
               g.drawLine(x + 113, y + 70, x + 139, y + 101);
               g.drawLine(x + 139, y + 101, x + 204, y + 101);
               g.drawLine(x + 1, y + 100, x + 61, y + 100);
               g.drawLine(x + 61, y + 100, x + 94, y + 69);
               g.drawLine(x + 94, y + 69, x + 113, y + 69);
               g.drawLine(x + 113, y + 69, x + 139, y + 100);
               g.drawLine(x + 139, y + 100, x + 204, y + 100);
               break;
            case 8:
               g.setColor(64 , 64 , 64);
               g.drawLine(x + 1, y + 73, x + 35, y + 73);
               g.drawLine(x + 35, y + 73, x + 52, y + 95);
               g.drawLine(x + 52, y + 95, x + 152, y + 95);
               g.drawLine(x + 152, y + 95, x + 170, y + 73);
               g.drawLine(x + 170, y + 73, x + 204, y + 73);
               g.setColor(0 , 255 , 255);
               g.drawLine(x + 1, y + 72, x + 35, y + 72);
               g.drawLine(x + 35, y + 72, x + 52, y + 94);
               g.drawLine(x + 52, y + 94, x + 152, y + 94);
               g.drawLine(x + 152, y + 94, x + 170, y + 72);
               g.drawLine(x + 170, y + 72, x + 204, y + 72);
               g.drawLine(x + 1, y + 71, x + 35, y + 71);
               g.drawLine(x + 35, y + 71, x + 52, y + 93);
               g.drawLine(x + 52, y + 93, x + 152, y + 93);
               g.drawLine(x + 152, y + 93, x + 170, y + 71);
               g.drawLine(x + 170, y + 71, x + 204, y + 71);
               break;
            case 9:
               g.setColor(64 , 64 , 64);
               g.drawLine(x + 1, y + 50, x + 35, y + 50);
               g.drawLine(x + 35, y + 50, x + 52, y + 29);
               g.drawLine(x + 52, y + 29, x + 152, y + 29);
               g.drawLine(x + 152, y + 29, x + 170, y + 50);
               g.drawLine(x + 170, y + 50, x + 204, y + 50);
               g.setColor(250 , 250 , 250);
               g.drawLine(x + 1, y + 49, x + 35, y + 49);
               g.drawLine(x + 35, y + 49, x + 52, y + 28);
               g.drawLine(x + 52, y + 28, x + 152, y + 28);
               g.drawLine(x + 152, y + 28, x + 170, y + 49);
               g.drawLine(x + 170, y + 49, x + 204, y + 49);
               g.drawLine(x + 1, y + 48, x + 35, y + 48);
               g.drawLine(x + 35, y + 48, x + 52, y + 27);
               g.drawLine(x + 52, y + 27, x + 152, y + 27);
               g.drawLine(x + 152, y + 27, x + 170, y + 48);
               g.drawLine(x + 170, y + 48, x + 204, y + 48);
               break;
            }
           } else {
           switch(i) {
            case 1:
               g.setColor(64 , 64 , 64);
               g.drawLine(x + 1, y + 83, x + 274, y + 83);
               g.setColor(255 , 0 , 0);
               g.drawLine(x + 1, y + 82, x + 274, y + 82);
               g.drawLine(x + 1, y + 81 , x + 274, y + 81);
               break;
            case 2:
               g.setColor(64 , 64 , 64);
               g.drawLine(x + 1, y + 14, x + 274, y + 14);
               g.setColor(0 , 250 , 0);
               g.drawLine(x + 1, y + 13, x + 274, y + 13);
               g.drawLine(x + 1, y + 12 , x + 274, y + 12);
               break;
            case 3:
               g.setColor(64 , 64 , 64);
               g.drawLine(x + 1, y + 154, x + 274, y + 154);
               g.setColor(0 , 0 , 255);
               g.drawLine(x + 1, y + 153, x + 274, y + 153);
               g.drawLine(x + 1, y + 152 , x + 274, y + 152);
               break;
            case 4:
               g.setColor(64 , 64 , 64);
               g.drawLine(x + 1, y + 45, x + 46, y + 45);
               g.drawLine(x + 46, y + 45, x + 120, y + 139);
               g.drawLine(x + 120, y + 139, x + 154, y + 139);
               g.drawLine(x + 154, y + 139, x + 228, y + 45);
               g.drawLine(x + 228, y + 45, x + 274, y + 45);
               g.setColor(255 , 115 , 33);
               g.drawLine(x + 1, y + 44, x + 46, y + 44);
               g.drawLine(x + 46, y + 44, x + 120, y + 138);
               g.drawLine(x + 120, y + 138, x + 154, y + 138);
               g.drawLine(x + 154, y + 138, x + 228, y + 44);
               g.drawLine(x + 228, y + 44, x + 274, y + 44);
               g.drawLine(x + 1, y + 43, x + 46, y + 43);
               g.drawLine(x + 46, y + 43, x + 120, y + 137);
               g.drawLine(x + 120, y + 137, x + 154, y + 137);
               g.drawLine(x + 154, y + 137, x + 228, y + 43);
               g.drawLine(x + 228, y + 43, x + 274, y + 43);
               break;
            case 5:
               g.setColor(64 , 64 , 64);
               g.drawLine(x + 1, y + 123, x + 46, y + 123);
               g.drawLine(x + 47, y + 122, x + 120, y + 29);
               g.drawLine(x + 120, y + 29, x + 154, y + 29);
               g.drawLine(x + 154, y + 29, x + 228, y + 123);
               g.drawLine(x + 228, y + 123, x + 274, y + 123);
               g.setColor(255 , 255 , 0);
               g.drawLine(x + 1, y + 122, x + 46, y + 122);
               g.drawLine(x + 46, y + 122, x + 120, y + 28);
               g.drawLine(x + 120, y + 28, x + 154, y + 28);
               g.drawLine(x + 154, y + 28, x + 228, y + 122);
               g.drawLine(x + 228, y + 122, x + 274, y + 122);
               g.drawLine(x + 1, y + 121, x + 46, y + 121);
               g.drawLine(x + 46, y + 121, x + 120, y + 27);
               g.drawLine(x + 120, y + 27, x + 154, y + 27);
               g.drawLine(x + 154, y + 27, x + 228, y + 121);
               g.drawLine(x + 228, y + 121, x + 274, y + 121);
               break;
            case 6:
               g.setColor(64 , 64 , 64);
               g.drawLine(x + 1, y + 30, x + 86, y + 30);
               g.drawLine(x + 86, y + 30, x + 120, y + 71);
               g.drawLine(x + 120, y + 71, x + 152, y + 71);
               g.drawLine(x + 152, y + 71, x + 188, y + 30);
               g.drawLine(x + 188, y + 30, x + 274, y + 30);
               g.setColor(255 , 0 , 255);
               g.drawLine(x + 1, y + 29, x + 86, y + 29);
               g.drawLine(x + 86, y + 29, x + 120, y + 70);
               g.drawLine(x + 120, y + 70, x + 152, y + 70);
               g.drawLine(x + 152, y + 70, x + 188, y + 29);
               g.drawLine(x + 188, y + 29, x + 274, y + 29);
               g.drawLine(x + 1, y + 28, x + 86, y + 28);
               g.drawLine(x + 86, y + 28, x + 120, y + 69);
               g.drawLine(x + 120, y + 69, x + 152, y + 69);
               g.drawLine(x + 152, y + 69, x + 188, y + 28);
               g.drawLine(x + 188, y + 28, x + 274, y + 28);
               break;
            case 7:
               g.setColor(64 , 64 , 64);
               g.drawLine(x + 1, y + 137, x + 86, y + 137);
               g.drawLine(x + 86, y + 137, x + 120, y + 97);
               g.drawLine(x + 120, y + 97, x + 152, y + 97);
               g.drawLine(x + 152, y + 97, x + 188, y + 137);
               g.drawLine(x + 188, y + 137, x + 274, y + 137);
               g.setColor(0 , 214 , 107);
               g.drawLine(x + 1, y + 136, x + 86, y + 136);
               g.drawLine(x + 86, y + 136, x + 120, y + 96);
               g.drawLine(x + 120, y + 96, x + 152, y + 96);
               g.drawLine(x + 152, y + 96, x + 188, y + 136);
               g.drawLine(x + 188, y + 136, x + 274, y + 136);
               g.drawLine(x + 1, y + 135, x + 86, y + 135);
               g.drawLine(x + 86, y + 135, x + 120, y + 95);
               g.drawLine(x + 120, y + 95, x + 152, y + 95);
               g.drawLine(x + 152, y + 95, x + 188, y + 135);
               g.drawLine(x + 188, y + 135, x + 274, y + 135);
               break;
            case 8:
               g.setColor(64 , 64 , 64);
               g.drawLine(x + 1, y + 99, x + 44, y + 99);
               g.drawLine(x + 44, y + 99, x + 66, y + 125);
               g.drawLine(x + 66, y + 125, x + 208, y + 125);
               g.drawLine(x + 208, y + 125, x + 230, y + 99);
               g.drawLine(x + 230, y + 99, x + 274, y + 99);
               g.setColor(0 , 255 , 255);
               g.drawLine(x + 1, y + 98, x + 44, y + 98);
               g.drawLine(x + 44, y + 98, x + 66, y + 124);
               g.drawLine(x + 66, y + 124, x + 208, y + 124);
               g.drawLine(x + 208, y + 124, x + 230, y + 98);
               g.drawLine(x + 230, y + 98, x + 274, y + 98);
               g.drawLine(x + 1, y + 97, x + 44, y + 97);
               g.drawLine(x + 44, y + 97, x + 66, y + 123);
               g.drawLine(x + 66, y + 123, x + 208, y + 123);
               g.drawLine(x + 208, y + 123, x + 230, y + 97);
               g.drawLine(x + 230, y + 97, x + 274, y + 97);
               break;
            case 9:
               g.setColor(64 , 64 , 64);
               g.drawLine(x + 1, y + 67, x + 44, y + 67);
               g.drawLine(x + 44, y + 67, x + 66, y + 43);
               g.drawLine(x + 66, y + 43, x + 208, y + 43);
               g.drawLine(x + 208, y + 43, x + 230, y + 67);
               g.drawLine(x + 230, y + 67, x + 274, y + 67);
               g.setColor(250 , 250 , 250);
               g.drawLine(x + 1, y + 66, x + 44, y + 66);
               g.drawLine(x + 44, y + 66, x + 66, y + 42);
               g.drawLine(x + 66, y + 42, x + 208, y + 42);
               g.drawLine(x + 208, y + 42, x + 230, y + 66);
               g.drawLine(x + 230, y + 66, x + 274, y + 66);
               g.drawLine(x + 1, y + 65, x + 44, y + 65);
               g.drawLine(x + 44, y + 65, x + 66, y + 41);
               g.drawLine(x + 66, y + 41, x + 208, y + 41);
               g.drawLine(x + 208, y + 41, x + 230, y + 65);
               g.drawLine(x + 230, y + 65, x + 274, y + 65);
               break;
             }
           }
         }
      }

   }

   /**
    * Generates a new outcome and re-rolls until it fits the current balance. Each pass advances
    * all five reels, scores lines 1 through GameState.lines and totals the win. The loop ends only
    * through the return at the bottom, which also stores the number of reels showing symbol 8 in
    * BoardGame.scatterCount.
    */
   private static void spin() {
      // Scratch space reused on each attempt. It holds the five symbols under the current payline,
      // a 0/1 grid of which reels count for each symbol 0 to 5, and per-line run length, symbol
      // and multiplier indexed 1 to 9.
      int[] lineSymbols = new int[5];
      int[][] matchGrid = new int[6][5];
      int[] matchLength = new int[10];
      int[] matchSymbol = new int[10];
      int[] linePayout = new int[10];
      int attempts = 0;

      // Re-roll until the outcome is acceptable for the current balance.
      do {
         // Clears every line result, including lineWon, which drawWinLines() reads, so a rejected
         // roll leaves no marks behind.
         for(int i = 0; i < 10; ++i) {
            lineWon[i] = false;
            matchLength[i] = 0;
            matchSymbol[i] = -1;
            linePayout[i] = 0;
         }

         // Each reel's bottom symbol moves on by 0 to 7; a sum above 8 becomes 0 instead of
         // wrapping by remainder, so 5 + 6 = 11 gives 0. The middle and top slots then show the
         // next two symbols of the 0 to 8 cycle: bottom 7 gives middle 8 and top 0, and bottom 8
         // gives middle 0 and top 1.
         reelSymbols[0][2] += Engine.random.nextInt(8);
         if(reelSymbols[0][2] > 8) {
        	 reelSymbols[0][2] = 0;
         }

         reelSymbols[0][1] = reelSymbols[0][2] + 1;
         reelSymbols[0][0] = reelSymbols[0][2] + 2;
         if(reelSymbols[0][2] == 7) {
        	 reelSymbols[0][0] = 0;
         }

         if(reelSymbols[0][2] == 8) {
        	 reelSymbols[0][0] = 1;
        	 reelSymbols[0][1] = 0;
         }

         reelSymbols[3][2] += Engine.random.nextInt(8);
         if(reelSymbols[3][2] > 8) {
        	 reelSymbols[3][2] = 0;
         }

         reelSymbols[3][1] = reelSymbols[3][2] + 1;
         reelSymbols[3][0] = reelSymbols[3][2] + 2;
         if(reelSymbols[3][2] == 7) {
        	 reelSymbols[3][0] = 0;
         }

         if(reelSymbols[3][2] == 8) {
        	 reelSymbols[3][0] = 1;
        	 reelSymbols[3][1] = 0;
         }

         reelSymbols[1][2] += Engine.random.nextInt(8);
         if(reelSymbols[1][2] > 8) {
        	 reelSymbols[1][2] = 0;
         }

         reelSymbols[1][1] = reelSymbols[1][2] + 1;
         reelSymbols[1][0] = reelSymbols[1][2] + 2;
         if(reelSymbols[1][2] == 7) {
        	 reelSymbols[1][0] = 0;
         }

         if(reelSymbols[1][2] == 8) {
        	 reelSymbols[1][0] = 1;
        	 reelSymbols[1][1] = 0;
         }

         reelSymbols[4][2] += Engine.random.nextInt(8);
         if(reelSymbols[4][2] > 8) {
        	 reelSymbols[4][2] = 0;
         }

         reelSymbols[4][1] = reelSymbols[4][2] + 1;
         reelSymbols[4][0] = reelSymbols[4][2] + 2;
         if(reelSymbols[4][2] == 7) {
        	 reelSymbols[4][0] = 0;
         }

         if(reelSymbols[4][2] == 8) {
        	 reelSymbols[4][0] = 1;
        	 reelSymbols[4][1] = 0;
         }

         reelSymbols[2][2] += Engine.random.nextInt(8);
         if(reelSymbols[2][2] > 8) {
        	 reelSymbols[2][2] = 0;
         }

         reelSymbols[2][1] = reelSymbols[2][2] + 1;
         reelSymbols[2][0] = reelSymbols[2][2] + 2;
         if(reelSymbols[2][2] == 7) {
        	 reelSymbols[2][0] = 0;
         }

         if(reelSymbols[2][2] == 8) {
        	 reelSymbols[2][0] = 1;
        	 reelSymbols[2][1] = 0;
         }

         // Scores paylines 1 to GameState.lines; lines beyond that keep a zero payout. The switch
         // copies each reel's slot for the line (0 top, 1 middle, 2 bottom) into lineSymbols.
         for(int line = 1; line < GameState.lines + 1; ++line) {
            int symbol;
            switch(line) {
            case 1:
               lineSymbols[0] = reelSymbols[0][1];
               lineSymbols[1] = reelSymbols[1][1];
               lineSymbols[2] = reelSymbols[2][1];
               lineSymbols[3] = reelSymbols[3][1];
               lineSymbols[4] = reelSymbols[4][1];
               break;
            case 2:
               lineSymbols[0] = reelSymbols[0][0];
               lineSymbols[1] = reelSymbols[1][0];
               lineSymbols[2] = reelSymbols[2][0];
               lineSymbols[3] = reelSymbols[3][0];
               lineSymbols[4] = reelSymbols[4][0];
               break;
            case 3:
               lineSymbols[0] = reelSymbols[0][2];
               lineSymbols[1] = reelSymbols[1][2];
               lineSymbols[2] = reelSymbols[2][2];
               lineSymbols[3] = reelSymbols[3][2];
               lineSymbols[4] = reelSymbols[4][2];
               break;
            case 4:
               lineSymbols[0] = reelSymbols[0][0];
               lineSymbols[1] = reelSymbols[1][1];
               lineSymbols[2] = reelSymbols[2][2];
               lineSymbols[3] = reelSymbols[3][1];
               lineSymbols[4] = reelSymbols[4][0];
               break;
            case 5:
               lineSymbols[0] = reelSymbols[0][2];
               lineSymbols[1] = reelSymbols[1][1];
               lineSymbols[2] = reelSymbols[2][0];
               lineSymbols[3] = reelSymbols[3][1];
               lineSymbols[4] = reelSymbols[4][2];
               break;
            case 6:
               lineSymbols[0] = reelSymbols[0][0];
               lineSymbols[1] = reelSymbols[1][0];
               lineSymbols[2] = reelSymbols[2][1];
               lineSymbols[3] = reelSymbols[3][0];
               lineSymbols[4] = reelSymbols[4][0];
               break;
            case 7:
               lineSymbols[0] = reelSymbols[0][2];
               lineSymbols[1] = reelSymbols[1][2];
               lineSymbols[2] = reelSymbols[2][1];
               lineSymbols[3] = reelSymbols[3][2];
               lineSymbols[4] = reelSymbols[4][2];
               break;
            case 8:
               lineSymbols[0] = reelSymbols[0][1];
               lineSymbols[1] = reelSymbols[1][2];
               lineSymbols[2] = reelSymbols[2][2];
               lineSymbols[3] = reelSymbols[3][2];
               lineSymbols[4] = reelSymbols[4][1];
               break;
            case 9:
               lineSymbols[0] = reelSymbols[0][1];
               lineSymbols[1] = reelSymbols[1][0];
               lineSymbols[2] = reelSymbols[2][0];
               lineSymbols[3] = reelSymbols[3][0];
               lineSymbols[4] = reelSymbols[4][1];
            }

            // Symbols 6 and 7 pay only as exact runs, tried longest first: all five reels, reels 0
            // to 3, reels 1 to 4, reels 0 to 2, then reels 2 to 4. The !lineWon guard keeps the
            // first match, and testing reel 2's symbol is enough because reel 2 lies in every run.
            if(!lineWon[line] && lineSymbols[0] == lineSymbols[1] && lineSymbols[1] == lineSymbols[2] && lineSymbols[2] == lineSymbols[3] && lineSymbols[3] == lineSymbols[4] && (lineSymbols[2] == 6 || lineSymbols[2] == 7)) {
               lineWon[line] = true;
               matchLength[line] = 5;
               matchSymbol[line] = lineSymbols[2];
            }

            if(!lineWon[line] && lineSymbols[0] == lineSymbols[1] && lineSymbols[1] == lineSymbols[2] && lineSymbols[2] == lineSymbols[3] && (lineSymbols[2] == 6 || lineSymbols[2] == 7)) {
               lineWon[line] = true;
               matchLength[line] = 4;
               matchSymbol[line] = lineSymbols[2];
            }

            if(!lineWon[line] && lineSymbols[1] == lineSymbols[2] && lineSymbols[2] == lineSymbols[3] && lineSymbols[3] == lineSymbols[4] && (lineSymbols[2] == 6 || lineSymbols[2] == 7)) {
               lineWon[line] = true;
               matchLength[line] = 4;
               matchSymbol[line] = lineSymbols[2];
            }

            if(!lineWon[line] && lineSymbols[0] == lineSymbols[1] && lineSymbols[1] == lineSymbols[2] && (lineSymbols[2] == 6 || lineSymbols[2] == 7)) {
               lineWon[line] = true;
               matchLength[line] = 3;
               matchSymbol[line] = lineSymbols[2];
            }

            if(!lineWon[line] && lineSymbols[2] == lineSymbols[3] && lineSymbols[3] == lineSymbols[4] && (lineSymbols[2] == 6 || lineSymbols[2] == 7)) {
               lineWon[line] = true;
               matchLength[line] = 3;
               matchSymbol[line] = lineSymbols[2];
            }

            // Otherwise symbols 5 down to 0 are tried in turn, so the highest symbol that forms a
            // run wins. Example: 3, 6, 3, 3, 1 makes row 3 read 1, 1, 1, 1, 0, a four-run from
            // reel 0 paying 30 times the bet. Symbols 7 and 8 never join such a run, and 8 never
            // pays on a line.
            if(!lineWon[line]) {
               // Symbol 6 acts as a wildcard for every regular symbol.
               for(symbol = 0; symbol < 6; ++symbol) {
                  for(int reel = 0; reel < 5; ++reel) {
                     if(lineSymbols[reel] != 6 && lineSymbols[reel] != symbol) {
                        matchGrid[symbol][reel] = 0;
                     } else {
                        matchGrid[symbol][reel] = 1;
                     }
                  }
               }

               symbol = 5;

               while(true) {
                  if(symbol < 0) {
                     break;
                  }

                  if(!lineWon[line] && matchGrid[symbol][0] == matchGrid[symbol][1] && matchGrid[symbol][1] == matchGrid[symbol][2] && matchGrid[symbol][2] == matchGrid[symbol][3] && matchGrid[symbol][3] == matchGrid[symbol][4] && matchGrid[symbol][2] == 1) {
                     lineWon[line] = true;
                     matchLength[line] = 5;
                     matchSymbol[line] = symbol;
                  }

                  if(!lineWon[line] && matchGrid[symbol][0] == matchGrid[symbol][1] && matchGrid[symbol][1] == matchGrid[symbol][2] && matchGrid[symbol][2] == matchGrid[symbol][3] && matchGrid[symbol][2] == 1) {
                     lineWon[line] = true;
                     matchLength[line] = 4;
                     matchSymbol[line] = symbol;
                  }

                  if(!lineWon[line] && matchGrid[symbol][1] == matchGrid[symbol][2] && matchGrid[symbol][2] == matchGrid[symbol][3] && matchGrid[symbol][3] == matchGrid[symbol][4] && matchGrid[symbol][2] == 1) {
                     lineWon[line] = true;
                     matchLength[line] = 4;
                     matchSymbol[line] = symbol;
                  }

                  if(!lineWon[line] && matchGrid[symbol][0] == matchGrid[symbol][1] && matchGrid[symbol][1] == matchGrid[symbol][2] && matchGrid[symbol][2] == 1) {
                     lineWon[line] = true;
                     matchLength[line] = 3;
                     matchSymbol[line] = symbol;
                  }

                  if(!lineWon[line] && matchGrid[symbol][2] == matchGrid[symbol][3] && matchGrid[symbol][3] == matchGrid[symbol][4] && matchGrid[symbol][2] == 1) {
                     lineWon[line] = true;
                     matchLength[line] = 3;
                     matchSymbol[line] = symbol;
                  }

                  --symbol;
               }
            }

            // Multiplier per unit of bet by run length and symbol. Symbol 0 pays 2, 3 or 10 for
            // runs of 3, 4 or 5, and symbol 7 pays 200, 1000 or 5000.
            if(lineWon[line]) {
               switch(matchLength[line]) {
               case 3:
                  switch(matchSymbol[line]) {
                  case 0:
                     linePayout[line] = 2;
                     break;
                  case 1:
                     linePayout[line] = 3;
                     break;
                  case 2:
                     linePayout[line] = 5;
                     break;
                  case 3:
                     linePayout[line] = 10;
                     break;
                  case 4:
                     linePayout[line] = 20;
                     break;
                  case 5:
                     linePayout[line] = 30;
                     break;
                  case 6:
                     linePayout[line] = 100;
                     break;
                  case 7:
                     linePayout[line] = 200;
                  }
                  break;
               case 4:
                  switch(matchSymbol[line]) {
                  case 0:
                     linePayout[line] = 3;
                     break;
                  case 1:
                     linePayout[line] = 5;
                     break;
                  case 2:
                     linePayout[line] = 10;
                     break;
                  case 3:
                     linePayout[line] = 30;
                     break;
                  case 4:
                     linePayout[line] = 50;
                     break;
                  case 5:
                     linePayout[line] = 100;
                     break;
                  case 6:
                     linePayout[line] = 500;
                     break;
                  case 7:
                     linePayout[line] = 1000;
                  }
                  break;
               case 5:
                  switch(matchSymbol[line]) {
                  case 0:
                     linePayout[line] = 10;
                     break;
                  case 1:
                     linePayout[line] = 20;
                     break;
                  case 2:
                     linePayout[line] = 50;
                     break;
                  case 3:
                     linePayout[line] = 100;
                     break;
                  case 4:
                     linePayout[line] = 200;
                     break;
                  case 5:
                     linePayout[line] = 500;
                     break;
                  case 6:
                     linePayout[line] = 2000;
                     break;
                  case 7:
                     linePayout[line] = 5000;
                  }
               }
            }
         }

         // Lines that were not played add 0, since their payout was cleared at the top of the
         // attempt.
         spinWinnings = 0;

         for(int i = 1; i < 10; ++i) {
            spinWinnings += linePayout[i] * GameState.bet;
         }

         // A roll is rejected when its win exceeds payoutPercent percent of the current balance,
         // truncated to int. Example: balance 120 and payoutPercent 50 allow at most 60, so a win
         // of 75 is rolled again.
         ++attempts;
         int scatterCount = 0;
         boolean retry = false;
         if(spinWinnings > (int)(GameState.balance * GameState.payoutPercent / 100.0D)) {
            retry = true;
         }

         // Counts reels, not slots, that show 8. A reel shows 8 in one of its slots when its
         // bottom symbol is 6, 7 or 8.
         for(int reel = 0; reel < 5; ++reel) {
            if(reelSymbols[reel][0] == 8 || reelSymbols[reel][1] == 8 || reelSymbols[reel][2] == 8) {
               ++scatterCount;
            }
         }

         // && binds tighter than ||. A roll with three or more 8-reels is rejected while spinCount
         // is below 100 - GameState.risk, and any roll is rejected while the balance is negative.
         // Example: with risk 90, such a roll is first accepted once spinCount reaches 10.
         if(scatterCount > 2 && spinCount < 100 - GameState.risk || GameState.balance < 0.0D) {
            retry = true;
         }

         // From the 25th attempt, a roll with fewer than three 8-reels is accepted whatever its
         // win or the balance. Rolls with three or more remain subject to the test above.
         if(attempts > 24 && scatterCount < 3) {
            retry = false;
         }

         // Once spinCount reaches risk it falls back to risk / 2; for example, 90 becomes 45.
         if(spinCount >= GameState.risk) {
            spinCount = GameState.risk / 2;
         }

         // The only exit from the loop. It publishes the 8-reel count, which updateState() and
         // handleCommand() read.
         if(!retry) {
            BoardGame.scatterCount = scatterCount;
            return;
         }
      } while(true);
   }

   /**
    * Applies a key code; each key matches at most one branch. Keys -5 (spin), -3 and -4 (lines),
    * -1 and -2 (bet) and -6 (card game) work only while idle with fewer than three 8-reels from
    * the last roll. Key -7 (exit) works in any state.
    */
   public static void handleCommand(int key) {
      if(state == 0 && BoardGame.scatterCount < 3) {
         if(key == -5) {
            SoundPlayer.sendShortMidi(9, 74);
            payoutOpen = false;
            // With risk at 92 or above, a negative balance is reset to zero before the new spin's
            // share is added.
            if(GameState.risk >= 92 && GameState.balance < 0.0D) {
               GameState.balance = 0.0D;
            }

            // Credits the previous spin's win now, then refills an empty account with 100 credits
            // at bet 1.
            GameState.credits += pendingWin;
            pendingWin = 0;
            if(GameState.credits <= 0) {
               GameState.credits = 100;
               GameState.bet = 1;
            }

            // When both reserve values are used up, the screen switches to the license page.
            // Execution continues, so the spin below is still set up.
            if(GameState.reserve[0] <= 0 && GameState.reserve[1] <= 0) {
               releaseImages();
               System.gc();
               Config.page = "license";
               Engine.state = 2;
            }

            // Lowers the bet until lines * bet fits the credits, with a floor of 1, then lowers
            // the line count the same way if bet 1 still does not fit. Example: 20 credits at 9
            // lines and bet 5 end at bet 2 (cost 18); 5 credits at 9 lines end at bet 1 and 5
            // lines.
            if(GameState.credits < GameState.lines * GameState.bet) {
               do {
                  --GameState.bet;
               } while(GameState.credits < GameState.lines * GameState.bet);

               // The loop runs the bet down to 0 whenever the credits are fewer than the lines.
               if(GameState.bet <= 0) {
                  GameState.bet = 1;
               }
            }

            if(GameState.credits < GameState.lines * GameState.bet) {
               do {
                  --GameState.lines;
               } while(GameState.credits < GameState.lines * GameState.bet);

               if(GameState.lines <= 0) {
                  GameState.lines = 1;
               }
            }

            // Only odd line counts are played.
            if(GameState.lines == (GameState.lines / 2 << 1)) {
               // Lowering an even count by one only cuts the cost, so the spin stays affordable.
               --GameState.lines;
            }

            // Adds risk percent of the spin's cost to GameState.balance, which spin() and state 3
            // use to bound wins, then charges the cost in credits. Example: bet 2, 9 lines and
            // risk 90 add 16.2 and take 18 credits.
            GameState.balance += GameState.bet * GameState.lines * GameState.risk / 100.0D;
            GameState.credits -= GameState.lines * GameState.bet;
            ++spinCount;
            // Starts the state machine at state 1 with Cycle.step at 7.
            state = 1;
            Cycle.step = 7;
         }

         // Lines step by 2 so an odd count stays odd: going down stops at 1, and going up wraps
         // from 9 to 1.
         if(key == -3 && GameState.lines > 1) {
            GameState.lines -= 2;
         }

         if(key == -4) {
            GameState.lines += 2;
            if(GameState.lines > 9) {
               GameState.lines = 1;
            }
         }

         // The bet cycles 1 to 10, then 15, 20, 25 and back to 1; any value between these steps is
         // raised to the next one.
         if(key == -1) {
            if(GameState.bet == 25) {
               GameState.bet = 0;
            }

            ++GameState.bet;
            if(GameState.bet > 10 && GameState.bet < 15) {
               GameState.bet = 15;
            }

            if(GameState.bet > 15 && GameState.bet < 20) {
               GameState.bet = 20;
            }

            if(GameState.bet > 20 && GameState.bet <= 25) {
               GameState.bet = 25;
            }
         }

         // Lowering walks the same steps down and stops at 1: 25 gives 20, 20 gives 15, and 15
         // gives 10.
         if(key == -2 && GameState.bet > 1) {
            --GameState.bet;
            if(GameState.bet > 10 && GameState.bet < 15) {
               GameState.bet = 10;
            }

            if(GameState.bet > 15 && GameState.bet < 20) {
               GameState.bet = 15;
            }

            if(GameState.bet > 20 && GameState.bet < 25) {
               GameState.bet = 20;
            }
         }

         // The card game stakes the pending win; pendingWin itself is not cleared here.
         if(key == -6 && payoutOpen) {
            releaseImages();
            CardGame.deal();
            CardGame.stake = pendingWin;
            SoundPlayer.sendShortMidi(9, 56);
            Engine.state = 4;
         }
      }

      // Exit frees this screen's images and sets Engine.state to 2.
      if(key == -7) {
         releaseImages();
         System.gc();
         Engine.state = 2;
      }

   }

   /**
    * Maps a touch to key codes. The rectangles from the last paint() give spin, more lines and
    * higher bet. In the bottom 40 pixels of Engine.screenHeight, the left 80 pixels give the
    * card-game key and the right 80 give exit. Rectangle bounds are exclusive, and every test
    * runs, so a touch inside several areas sends each matching code.
    */
   public static void handlePointer(int x, int y) {
      if(x > buttonRects[0][0] && x < buttonRects[0][0] + buttonRects[0][2] && y > buttonRects[0][1] && y < buttonRects[0][1] + buttonRects[0][3]) {
         handleCommand(-5);
      }

      if(x > buttonRects[1][0] && x < buttonRects[1][0] + buttonRects[1][2] && y > buttonRects[1][1] && y < buttonRects[1][1] + buttonRects[1][3]) {
          // The click sound plays on the touch even when handleCommand() then ignores the key.
          SoundPlayer.sendShortMidi(9, 81);
         handleCommand(-4);
      }

      if(x > buttonRects[2][0] && x < buttonRects[2][0] + buttonRects[2][2] && y > buttonRects[2][1] && y < buttonRects[2][1] + buttonRects[2][3]) {
          SoundPlayer.sendShortMidi(9, 81);
         handleCommand(-1);
      }

      if(y >= Engine.screenHeight - 40 && x < 80) {
         handleCommand(-6);
      }

      if(y >= Engine.screenHeight - 40 && x > Engine.screenWidth - 80) {
         handleCommand(-7);
      }

   }
}
