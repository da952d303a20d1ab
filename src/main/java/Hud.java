/*
 * Draws the heads-up display for the game screens. It has two parts: a button panel whose centre
 * image follows mode and Cycle.step, and three framed counters showing bet, win, stake, pot or
 * credits. Images are loaded lazily into static fields on first use and kept between calls.
 * releaseImages drops only the button images, and drawButtons reloads them on its next call.
 * drawScore lays the frames out from the screen width, right-aligns numbers with 7-pixel digit
 * glyphs cut from one strip image, and returns the y just below the frames so callers can place
 * content underneath.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Hud
{
    /**
     * Strip image for drawScore, loaded on its first call. Row 0 holds the frame halves, row 12
     * holds 8-px-tall labels, and row 20 holds 7×12 digit glyphs with digit d at source x d*7.
     */
    public static Image digitsImage = null;
    public static Image secondaryImage = null;
    /**
     * Ten images from resources clb0 to clb9, created on the first drawButtons call. Index 0 is
     * drawn at the left edge, index 1 at x 132, and indexes 2 to 9 in the centre slot at x 63.
     */
    private static Image[] buttonImages = null;
    /**
     * Selects the centre image in drawButtons. Values 0 to 3 show images 2 to 5, values 4 and 5
     * animate with Cycle.step, and values 6 and 7 show image 2. Any other value leaves the centre
     * slot empty.
     */
    public static int mode = 0;
    
    /**
     * Only the button array is cleared; digitsImage is kept. The next drawButtons call rebuilds
     * all ten button images.
     */
    public static void releaseImages()
    {
       buttonImages = null;
    };

    //rysuje przyciski
    public static void drawButtons(Graphics g, int x, int y, int pos)
    {
        byte i;
        // Builds the array once with Image.createImage(Image), which yields immutable copies.
        // Later calls reuse them until releaseImages sets the array back to null.
        if (buttonImages == null)
        {
            buttonImages = new Image[10];
            
            for (i=0; i<10; i++)
               buttonImages[i] = Image.createImage(Resources.loadImage("clb" + Integer.toString(i)));
        }
        // Both fixed images use y as the vertical origin; their x positions are constants.
        g.drawImage(buttonImages[0], 0, y ,Graphics.LEFT|Graphics.TOP);
        g.drawImage(buttonImages[1], 132 ,y + 78 ,Graphics.LEFT|Graphics.TOP);

        switch (mode)
        {
            case 0:
                g.drawImage(buttonImages[2], 63, y + 23, Graphics.LEFT|Graphics.TOP);
                break;
            case 1:
                g.drawImage(buttonImages[3], 63, y + 23, Graphics.LEFT|Graphics.TOP);
                break;
            case 2:
                g.drawImage(buttonImages[4], 63, y + 23, Graphics.LEFT|Graphics.TOP);
                break;
            case 3:
                g.drawImage(buttonImages[5], 63, y + 23, Graphics.LEFT|Graphics.TOP);
                break;
            case 4:
                // Mode 4 holds each of images 2 to 5 for two consecutive steps, e.g. steps 4 and 5
                // both show image 4. A step outside 0 to 7 draws no centre image.
                switch (Cycle.step)
                {
                    case 0:
                        g.drawImage(buttonImages[2], 63, y + 23, Graphics.LEFT|Graphics.TOP);
                        break;
                    case 1:
                        g.drawImage(buttonImages[2], 63, y + 23, Graphics.LEFT|Graphics.TOP);
                        break;
                    case 2:
                        g.drawImage(buttonImages[3], 63, y + 23, Graphics.LEFT|Graphics.TOP);
                        break;
                    case 3:
                        g.drawImage(buttonImages[3], 63, y + 23, Graphics.LEFT|Graphics.TOP);
                        break;
                    case 4:
                        g.drawImage(buttonImages[4], 63, y + 23, Graphics.LEFT|Graphics.TOP);
                        break;
                    case 5:
                        g.drawImage(buttonImages[4], 63, y + 23, Graphics.LEFT|Graphics.TOP);
                        break;
                    case 6:
                        g.drawImage(buttonImages[5], 63, y + 23, Graphics.LEFT|Graphics.TOP);
                        break;
                    case 7:
                        g.drawImage(buttonImages[5], 63, y + 23, Graphics.LEFT|Graphics.TOP);
                        break;
                }
                break;
            case 5:
                // Mode 5 runs images 6, 7, 8, 9 forward and then back, so steps 3 and 4 both show
                // image 9 and step 7 returns to image 6.
                switch (Cycle.step)
                {
                    case 0:
                        g.drawImage(buttonImages[6], 63, y + 23, Graphics.LEFT|Graphics.TOP);
                        break;
                    case 1:
                        g.drawImage(buttonImages[7], 63, y + 23, Graphics.LEFT|Graphics.TOP);
                        break;
                    case 2:
                        g.drawImage(buttonImages[8], 63, y + 23, Graphics.LEFT|Graphics.TOP);
                        break;
                    case 3:
                        g.drawImage(buttonImages[9], 63, y + 23, Graphics.LEFT|Graphics.TOP);
                        break;
                    case 4:
                        g.drawImage(buttonImages[9], 63, y + 23, Graphics.LEFT|Graphics.TOP);
                        break;
                    case 5:
                        g.drawImage(buttonImages[8], 63, y + 23, Graphics.LEFT|Graphics.TOP);
                        break;
                    case 6:
                        g.drawImage(buttonImages[7], 63, y + 23, Graphics.LEFT|Graphics.TOP);
                        break;
                    case 7:
                        g.drawImage(buttonImages[6], 63, y + 23, Graphics.LEFT|Graphics.TOP);
                        break;
                }
                break;
            case 6:
                // Modes 6 and 7 reuse the centre image of mode 0.
                g.drawImage(buttonImages[2], 63, y + 23, Graphics.LEFT|Graphics.TOP);
                break;
            case 7:
                g.drawImage(buttonImages[2], 63, y + 23, Graphics.LEFT|Graphics.TOP);
                break;
        }
        
        // pos picks a marker at x 121: 0 draws clb10 at y+42, 1 draws clb12 at y+8, and any other
        // value draws no marker. These two images are fetched from Resources on every call, not
        // kept in buttonImages.
        switch (pos)
        {
        case 0:
            g.drawImage(Resources.loadImage("clb10"), 121, y + 42, Graphics.LEFT|Graphics.TOP);
            break;
        case 1:
            g.drawImage(Resources.loadImage("clb12"), 121, y + 8, Graphics.LEFT|Graphics.TOP);
            break;
        }
    }

    public static int drawScore(Graphics g, int pos, int width)
    {
        // Top-left corners of the three counter frames, each 100 px wide and 24 px tall.
        int[] offsetsX = new int[3];
        int[] offsetsY = new int[3];

        if (digitsImage == null)
            digitsImage = Image.createImage(Resources.loadImage("tinf"));

        // Caps credits at six digits so the right-aligned number fits inside its frame. The capped
        // value is written back to the shared GameState.
        if (GameState.credits > 999999)
            GameState.credits = 999999;
        // Each character becomes a glyph at source x (char - 48) * 7, since '0' is 48 in these
        // digit strings.
        char[] scoreString = Integer.toString(GameState.credits).toCharArray();
        // The bet counter shows the total stake, lines times bet per line.
        char[] betString = Integer.toString(GameState.lines * GameState.bet).toCharArray();
        char[] winString = Integer.toString(GameBoard.pendingWin).toCharArray();

        char[] stakeString = Integer.toString(CardGame.stake).toCharArray();
        char[] potString = Integer.toString(BoardGame.pot).toCharArray();
              
        //punktowe
        offsetsX[0] = ((width - 300) / 4);
        // The wide layout splits the spare width (width - 300) into four equal gaps around three
        // frames, all at y 4. For example, width 320 gives gaps of 5 and frames at x 5, 110 and
        // 215.
        offsetsY[0] = 4;
        
        offsetsX[1] = offsetsX[0] + 100 + ((width - 300) / 4);
        offsetsY[1] = offsetsY[0];

        offsetsX[2] = offsetsX[1] + 100 + ((width - 300) / 4);
        offsetsY[2] = offsetsY[0];

        //waski ekran: trzecia ramka w drugim rzedzie
        if ((width/3) < 100)
        {
            // Below 300 px, three frames do not fit in one row, so this branch is used. Two frames
            // share the spare width (width - 200) in three gaps, and the third is centred on a
            // second row at y 30. For example, width 240 gives x 13 and 126, with the third frame
            // at x 70.
            offsetsX[0] = ((width - 200) / 3);
            offsetsY[0] = 4;
            
            offsetsX[1] = offsetsX[0] + 100 + ((width - 200) / 3);
            offsetsY[1] = offsetsY[0];
            
            offsetsX[2] = (width/2) - 50;
            offsetsY[2] = 30;
        }

         
        //ramki punktowe
        for (int i=0; i<3; i++)
        {
            // Each frame is built from two 50-px halves taken from row 0 of the strip, at source x
            // 0 and 66. The same halves are then drawn flipped vertically with TRANS_MIRROR_ROT180
            // to form the lower 12 px.
            g.drawRegion(digitsImage, 0, 0 , 50, 12, Sprite.TRANS_NONE, offsetsX[i], offsetsY[i], Graphics.LEFT|Graphics.TOP);
            g.drawRegion(digitsImage, 66, 0 , 50, 12, Sprite.TRANS_NONE, offsetsX[i]+50, offsetsY[i], Graphics.LEFT|Graphics.TOP);
            g.drawRegion(digitsImage, 0, 0 , 50, 12, Sprite.TRANS_MIRROR_ROT180, offsetsX[i], offsetsY[i]+12, Graphics.LEFT|Graphics.TOP);
            g.drawRegion(digitsImage, 66, 0 , 50, 12, Sprite.TRANS_MIRROR_ROT180, offsetsX[i]+50, offsetsY[i]+12, Graphics.LEFT|Graphics.TOP);
        }

        // pos chooses which three values fill the frames: labels come from strip row 12 and
        // numbers from row 20. Any other pos draws the empty frames only.
        switch (pos)
        {
            case 0:
            //wypisane bet, win, score
            g.drawRegion(digitsImage, 22, 12 , 26, 8, Sprite.TRANS_NONE, offsetsX[0]+9, offsetsY[0]+8, Graphics.LEFT|Graphics.TOP);
            g.drawRegion(digitsImage, 49, 12 , 15, 8, Sprite.TRANS_NONE, offsetsX[0]+38, offsetsY[0]+8, Graphics.LEFT|Graphics.TOP);
            // Right-aligns the number so its last glyph ends 90 px into the frame. For example, a
            // bet of 45 has two glyphs, which start at frame x + 76 and end at x + 90.
            offsetsX[0] += 90 - betString.length * 7; 
            for (int i=0; i<betString.length; i++)
                g.drawRegion(digitsImage, (betString[i]-48) * 7, 20 , 7, 12, Sprite.TRANS_NONE, offsetsX[0]+i*7, offsetsY[0]+6, Graphics.LEFT|Graphics.TOP);
            
            // With a pending win, the middle frame shows its amount. Otherwise it shows a label
            // built from three pieces plus one glyph picked by the line count.
            if (GameBoard.pendingWin > 0)
            {
                g.drawRegion(digitsImage, 22, 12 , 26, 8, Sprite.TRANS_NONE, offsetsX[1]+9, offsetsY[1]+8, Graphics.LEFT|Graphics.TOP);
                g.drawRegion(digitsImage, 65, 12 , 13, 8, Sprite.TRANS_NONE, offsetsX[1]+38, offsetsY[1]+8, Graphics.LEFT|Graphics.TOP);
                offsetsX[1] += 90 - winString.length * 7; 
                for (int i=0; i<winString.length; i++)
                    g.drawRegion(digitsImage, (winString[i]-48) * 7, 20 , 7, 12, Sprite.TRANS_NONE, offsetsX[1]+i*7, offsetsY[1]+6, Graphics.LEFT|Graphics.TOP);
            }
            else
            {
                g.drawRegion(digitsImage, 44, 12 , 4, 8, Sprite.TRANS_NONE, offsetsX[1]+9, offsetsY[1]+8, Graphics.LEFT|Graphics.TOP);
                g.drawRegion(digitsImage, 71, 12 , 7, 8, Sprite.TRANS_NONE, offsetsX[1]+14, offsetsY[1]+8, Graphics.LEFT|Graphics.TOP);
                g.drawRegion(digitsImage, 112, 12 , 4, 8, Sprite.TRANS_NONE, offsetsX[1]+22, offsetsY[1]+8, Graphics.LEFT|Graphics.TOP);
                int baseOffset = 70; //x of sym 1
                switch (GameState.lines)
                {
                    case 1:
                        baseOffset = 70;
                        break;
                    case 3:
                        baseOffset = 77;
                        break;
                    case 5:
                        baseOffset = 84;
                        break;
                    case 7:
                        baseOffset = 91;
                        break;
                    case 9:
                        baseOffset = 98;
                        break;
                }
                g.drawRegion(digitsImage, baseOffset, 20 , 7, 12, Sprite.TRANS_NONE, offsetsX[1]+83, offsetsY[1]+6, Graphics.LEFT|Graphics.TOP);
            }

            // The third frame always shows credits, after the cap above.
            g.drawRegion(digitsImage, 0, 12 , 27, 8, Sprite.TRANS_NONE, offsetsX[2]+9, offsetsY[2]+8, Graphics.LEFT|Graphics.TOP);
            offsetsX[2] += 90 - scoreString.length * 7; 
            for (int i=0; i<scoreString.length; i++)
                g.drawRegion(digitsImage, (scoreString[i]-48) * 7, 20 , 7, 12, Sprite.TRANS_NONE, offsetsX[2]+i*7, offsetsY[2]+6, Graphics.LEFT|Graphics.TOP);
            break;
            case 1:
            //wypisane win, stake, score
            g.drawRegion(digitsImage, 71, 12 , 23, 8, Sprite.TRANS_NONE, offsetsX[0]+9, offsetsY[0]+8, Graphics.LEFT|Graphics.TOP);
            g.drawRegion(digitsImage, 65, 12 , 13, 8, Sprite.TRANS_NONE, offsetsX[0]+35, offsetsY[0]+8, Graphics.LEFT|Graphics.TOP);
            // Unlike pos 0, the first frame here shows pendingWin even when it is 0.
            offsetsX[0] += 90 - winString.length * 7; 
            for (int i=0; i<winString.length; i++)
                g.drawRegion(digitsImage, (winString[i]-48) * 7, 20 , 7, 12, Sprite.TRANS_NONE, offsetsX[0]+i*7, offsetsY[0]+6, Graphics.LEFT|Graphics.TOP);
      
            // The middle frame shows CardGame.stake, right-aligned the same way.
            g.drawRegion(digitsImage, 95, 12 , 21, 8, Sprite.TRANS_NONE, offsetsX[1]+9, offsetsY[1]+8, Graphics.LEFT|Graphics.TOP);
            g.drawRegion(digitsImage, 65, 12 , 13, 8, Sprite.TRANS_NONE, offsetsX[1]+33, offsetsY[1]+8, Graphics.LEFT|Graphics.TOP);
            offsetsX[1] += 90 - stakeString.length * 7; 
            for (int i=0; i<stakeString.length; i++)
                g.drawRegion(digitsImage, (stakeString[i]-48) * 7, 20 , 7, 12, Sprite.TRANS_NONE, offsetsX[1]+i*7, offsetsY[1]+6, Graphics.LEFT|Graphics.TOP);

            g.drawRegion(digitsImage, 0, 12 , 27, 8, Sprite.TRANS_NONE, offsetsX[2]+9, offsetsY[2]+8, Graphics.LEFT|Graphics.TOP);
            offsetsX[2] += 90 - scoreString.length * 7; 
            for (int i=0; i<scoreString.length; i++)
                g.drawRegion(digitsImage, (scoreString[i]-48) * 7, 20 , 7, 12, Sprite.TRANS_NONE, offsetsX[2]+i*7, offsetsY[2]+6, Graphics.LEFT|Graphics.TOP);
            break;
            case 2:
            //wypisane bet, pot, score
            g.drawRegion(digitsImage, 22, 12 , 26, 8, Sprite.TRANS_NONE, offsetsX[0]+9, offsetsY[0]+8, Graphics.LEFT|Graphics.TOP);
            g.drawRegion(digitsImage, 49, 12 , 15, 8, Sprite.TRANS_NONE, offsetsX[0]+38, offsetsY[0]+8, Graphics.LEFT|Graphics.TOP);
            offsetsX[0] += 90 - betString.length * 7; 
            for (int i=0; i<betString.length; i++)
                g.drawRegion(digitsImage, (betString[i]-48) * 7, 20 , 7, 12, Sprite.TRANS_NONE, offsetsX[0]+i*7, offsetsY[0]+6, Graphics.LEFT|Graphics.TOP);

            // Uses the same label pieces as the stake frame in pos 1, followed by BoardGame.pot.
            g.drawRegion(digitsImage, 95, 12 , 21, 8, Sprite.TRANS_NONE, offsetsX[1]+9, offsetsY[1]+8, Graphics.LEFT|Graphics.TOP);
            g.drawRegion(digitsImage, 65, 12 , 13, 8, Sprite.TRANS_NONE, offsetsX[1]+33, offsetsY[1]+8, Graphics.LEFT|Graphics.TOP);
            offsetsX[1] += 90 - potString.length * 7; 
            for (int i=0; i<potString.length; i++)
                g.drawRegion(digitsImage, (potString[i]-48) * 7, 20 , 7, 12, Sprite.TRANS_NONE, offsetsX[1]+i*7, offsetsY[1]+6, Graphics.LEFT|Graphics.TOP);

            g.drawRegion(digitsImage, 0, 12 , 27, 8, Sprite.TRANS_NONE, offsetsX[2]+9, offsetsY[2]+8, Graphics.LEFT|Graphics.TOP);
            offsetsX[2] += 90 - scoreString.length * 7; 
            for (int i=0; i<scoreString.length; i++)
                g.drawRegion(digitsImage, (scoreString[i]-48) * 7, 20 , 7, 12, Sprite.TRANS_NONE, offsetsX[2]+i*7, offsetsY[2]+6, Graphics.LEFT|Graphics.TOP);
            break;
        }

        // Returns the frame top + 24 plus a 4-px gap. That is 32 on wide screens and 58 when the
        // third frame wraps to the second row.
        return offsetsY[2] + 28;
    }
}
