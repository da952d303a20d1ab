/*
 * Draws an on-screen keypad for typing a code and checks it against snprCode to pay out a stored
 * score. Cells are indexed 0..38: 0..9 are digits, 10..35 are letters A..Z, 36 returns to the
 * menu, 37 clears the input and 38 submits. drawKeypad records each cell's box in keyPos for
 * handlePointer and sets key to the character under the cursor, so after arrow navigation a
 * repaint must happen before fire types the right character. saveScore and loadSavedCode keep the
 * code and score in one ten-character store record.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CodeKeypad {

	/**
	 * The character that fire types; set by drawKeypad, by digit keys and by handlePointer.
	 */
	static private int key = 0x30;
	/**
	 * Selected cell index; handleKey may push it outside 0..38, and drawKeypad clamps it back.
	 */
	static private int cursor = 0;
	
	/**
	 * Box of each cell as x, y, width and height.
	 */
	static private int keyPos[][] = new int[40][4]; // x,y,w,h
	/**
	 * Text typed so far, shown in the box above the grid; a failed check replaces it with a
	 * message.
	 */
	static private String sSnperMsg = "";
	
	/**
	 * The expected code; "0000" never unlocks a score.
	 */
	static public String snprCode = "0000";
	static public int score = 0;

	static public void drawKeypad(Graphics g, int fieldWidth)
	{
		Font fntTmp = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		g.setFont(fntTmp);
		// Cells are 6/5 of the font height, so a 15 px font gives 18 px cells.
		int cellsize = fntTmp.getHeight()*6/5;

		int i = 0,
			kNumLet = 0x30;
		
		if(cursor<0)cursor = 0;
		if(cursor>38)cursor = 38;
		int dy = fntTmp.getHeight()*2;
		g.setColor(0x20, 0x20, 0x20);
		g.drawRect(fieldWidth/2-cellsize*5, dy, cellsize*10, cellsize);
		g.setColor(0xA0, 0xA0, 0xA0);
		g.drawRect(fieldWidth/2-cellsize*5 + 1, dy + 1, cellsize*10 - 2, cellsize - 2);
		g.setColor(0x50, 0x50, 0x50);
		g.drawRect(fieldWidth/2-cellsize*5 + 1, dy + 1, cellsize*10 - 2 -1, cellsize - 2 - 1);
		g.setColor(0xF0, 0xF0, 0xF0);
		g.fillRect(fieldWidth/2-cellsize*5 + 1 + 1, dy + 1 + 1, cellsize*10 - 2 - 1, cellsize - 2 - 1);
		g.setColor(64, 64, 64);
		g.drawString(sSnperMsg, fieldWidth/2, dy + cellsize/8, Graphics.HCENTER | Graphics.TOP);
		
		// kNumLet starts at '0' and jumps from ':' to 'A', so cell i shows digit i below 10 and
		// letter 'A'+i-10 from 10 on, which matches handlePointer's mapping.
		for(dy = fntTmp.getHeight()*4;dy<fntTmp.getHeight()*4 + cellsize*4;dy+=cellsize + 2)
		{
			for(int j = fieldWidth/2-cellsize*5-10;j<fieldWidth/2 + cellsize*5;j+=cellsize + 2)
			{
				g.setColor(0x20, 0x20, 0x20);
				g.drawRect(j, dy, cellsize, cellsize);
				g.setColor(0x50, 0x50, 0x50);
				g.drawRect(j + 1, dy + 1, cellsize - 2, cellsize - 2);
				g.setColor(0xA0, 0xA0, 0xA0);
				g.drawRect(j + 1, dy + 1, cellsize - 2 -1, cellsize - 2 - 1);
				if(i == cursor)
				{
					g.setColor(0xF0, 0xF0, 0xF0);
					g.fillRect(j + 1 + 1, dy + 1 +1, cellsize - 2 -1, cellsize - 2 - 1);
					// key is updated here, as a side effect of painting the highlighted cell.
					key = kNumLet;
				} 
				else
				{
					g.setColor(0xD0, 0xD0, 0xD0);
					g.fillRect(j + 1 + 1, dy + 1 +1, cellsize - 2 -1, cellsize - 2 - 1);
				}

				g.setColor(64, 64, 64);
				g.drawChar((char)kNumLet, j + cellsize/2, dy + cellsize/8, Graphics.HCENTER | Graphics.TOP);
				
				kNumLet++;
				
				if(kNumLet>=(int)':' && kNumLet<(int)'A') kNumLet = (int)'A';
				
				keyPos[i][0] = j;
				keyPos[i][1] = dy;
				keyPos[i][2] = cellsize;
				keyPos[i][3] = cellsize;

				i++;
				// The break only ends the current row; the outer loop's four-row bound ends the
				// grid and leaves dy at the top of the next row, where the wide buttons go.
				if(kNumLet>(int)'Z')
				{
					break;
				}
			}
		}
		// Wide buttons are 3.6 cells each and continue the index after the grid cells; labels are
		// drawn for indexes 36 to 38.
		for(int j = fieldWidth/2-cellsize*5-10;j<fieldWidth/2 + cellsize*3;j+=cellsize*36/10 + 2)
		{
			g.setColor(0x20, 0x20, 0x20);
			g.drawRect(j, dy, cellsize*36/10, cellsize);
			g.setColor(0x50, 0x50, 0x50);
			g.drawRect(j + 1, dy + 1, cellsize*36/10 - 2, cellsize - 2);
			g.setColor(0xA0, 0xA0, 0xA0);
			g.drawRect(j + 1, dy + 1, cellsize*36/10 - 2 -1, cellsize - 2 - 1);
			
			if(i == cursor)
			{
				g.setColor(0xF0, 0xF0, 0xF0);
				g.fillRect(j + 1 + 1, dy + 1 +1, cellsize*36/10 - 2 -1, cellsize - 2 - 1);
			} 
			else
			{
				g.setColor(0xD0, 0xD0, 0xD0);
				g.fillRect(j + 1 + 1, dy + 1 +1, cellsize*36/10 - 2 -1, cellsize - 2 - 1);
			}
			keyPos[i][0] = j;
			keyPos[i][1] = dy;
			keyPos[i][2] = cellsize*36/10;
			keyPos[i][3] = cellsize;

			g.setColor(64, 64, 64);
			switch(i)
			{
			case 36:
				g.drawString("отмена", j + cellsize*36/10/2, dy + cellsize/8 - 2, 
						Graphics.HCENTER | Graphics.TOP);
				break;
			case 37:
				g.drawString("очист.", j + cellsize*36/10/2, dy + cellsize/8 - 2, 
						Graphics.HCENTER | Graphics.TOP);
				break;
			case 38:
				g.drawString("ок", j + cellsize*36/10/2, dy + cellsize/8 - 2, 
						Graphics.HCENTER | Graphics.TOP);
				break;
			}
			i++;
		}
		
		dy += fntTmp.getHeight()*2;
		g.setColor(0x20,0x20,0x20);
		g.drawRect(fieldWidth/2-cellsize*5, dy, cellsize*10, fntTmp.getHeight()*4);
		g.setColor(0xD0,0xD0,0xD0);
		g.fillRect(fieldWidth/2 - cellsize*5 + 1, dy + 1, cellsize*10 - 2 , fntTmp.getHeight()*4 - 2);
		
		g.setColor(64, 64, 64);
		Font fontTmp = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(fontTmp);
		g.drawString("для продления", fieldWidth/2, dy+fontTmp.getHeight()/2 - 2, Graphics.HCENTER | Graphics.TOP);
		g.drawString("лицензии введите", fieldWidth/2, dy+fontTmp.getHeight()*3/2 - 2, Graphics.HCENTER | Graphics.TOP);
		g.drawString("полученный ключ", fieldWidth/2, dy+fontTmp.getHeight()*5/2 - 2, Graphics.HCENTER | Graphics.TOP);
	}
	
	static public void handleKey(int key)
	{
		//A digit key selects its cell and presses it
		if(key>=(int)'0' && key <= (int)'9')
		{
			// A digit code types that digit directly: it moves the cursor to the digit's cell and
			// then continues as fire.
			CodeKeypad.key = key;
			cursor = key - (int)'0';
			key = -5;
		}

		if(key == -1) cursor-=10; //up
		if(key == -2) cursor+=10; //down
		if(key == -3) cursor--; //left
		if(key == -4) cursor++; //right
		if(key == -5) //fire
		{
			// Cells 0..35 append key, which is the character drawKeypad or the pointer last set.
			if(cursor<=35)sSnperMsg += (char)CodeKeypad.key;
			if(cursor == 36)
			{
				Config.page = "menu";
				Engine.state = 2;
			}
			if(cursor == 37)sSnperMsg = "";
			if(cursor == 38)
			{
				// Interned strings make == compare contents, and the "0000" test keeps a cleared
				// code from ever matching.
				if(snprCode.intern() == sSnperMsg.intern() && snprCode.intern() != "0000")
				{
					// A score of 1500 adds 1500 credits, 375 to balance and (1500/600)*10 = 20 to
					// reserve[0].
					GameState.credits += score;
					GameState.balance += score/4;
					GameState.reserve[0] +=  (score/600)*10;

					// Code and score are reset and the stored record is zeroed before saving, so a
					// matched code cannot pay again.
					snprCode = "0000";
					score = 0;
					GameState.accessStore("slotkey", "0000000000", 1, 10);
					GameState.saveState();
					Config.page = "menu";
				} 
				else
				{
					sSnperMsg = "НЕ ВЕРНО!";
				}
			}
		}
		// -7 is forwarded to Config.handleKey.
		if(key == -7)
		{
			Config.handleKey(key);
		}
	}
	
	/**
	 * Finds the first cell whose box contains the point, edges included, and sets key and cursor
	 * from its index. It then always sends fire, so a tap that hits no cell presses the cell
	 * already selected.
	 */
	static public void handlePointer(int rawx, int rawy)
	{
		int i = 0;
		while(i<39)
		{
			if(rawx >= keyPos[i][0] && rawx <= keyPos[i][0]+keyPos[i][2] && 
				rawy >= keyPos[i][1] && rawy <= keyPos[i][1]+keyPos[i][3])
			{
				// Indexes 36..38 also get a character, but fire does not type one for those cells.
				if(i<=9) CodeKeypad.key = i + 0x30;
				else CodeKeypad.key = i + 0x41 - 10;
				cursor = i;
				break;
			}
			i++;
		}
		handleKey(-5);
		
		if(rawy >= Engine.screenHeight - 40)
		{
			if(rawx > Engine.screenWidth -80)
			{
				handleKey(-7);
			}
		}
		
	}
	
	/**
	 * Returns four random decimal digits; leading zeros are kept, as in "0429".
	 */
	static public String randomCode()
	{
		StringBuffer sb = new StringBuffer();
		for(int i = 0;i<4;i++)
		{
			sb.append((char)(Engine.random.nextInt(10) + 0x30));
		}
		return sb.toString();
	}
	
	/**
	 * Builds the record from the four code characters followed by pont zero-padded to six digits,
	 * so code "4821" with 950 gives "4821000950".
	 */
	static public void saveScore(int pont)
	{
		StringBuffer sb = new StringBuffer();
		char cNum[] = CodeKeypad.snprCode.toCharArray();
		int i;		
		for(i = 0;i<4;i++) sb.append((char)cNum[i]);
		cNum = Integer.toString(pont).toCharArray();
		for(i = 0;i<6-cNum.length;i++) sb.append("0");
		for(i = 0;i<cNum.length;i++) sb.append((char)cNum[i]);
		
		GameState.accessStore("slotkey", sb.toString(), 1, 10);
		sb.setLength(0);
	}
	
	/**
	 * A short result or one starting with "ERR:" leaves code and score unchanged. Otherwise
	 * characters 4..9 are read as decimal digits, which assumes a ten-character record:
	 * "4821000950" restores code "4821" and score 950, and the zeroed record restores "0000" and
	 * 0.
	 */
	static public void loadSavedCode()
	{
		String tmp = GameState.accessStore("slotkey", "", 0, 10).intern();
		StringBuffer sb =  new StringBuffer();
		if(tmp.length()>4 && tmp.substring(0, 4).intern()!="ERR:")
		{
			int i;
			char cNum[] = tmp.toCharArray();
			for(i = 0;i<4;i++)
			{
				sb.append(cNum[i]);
			}
			CodeKeypad.snprCode = sb.toString();
			CodeKeypad.score = (cNum[4] - 0x30)*100000;
			CodeKeypad.score += (cNum[5] - 0x30)*10000;
			CodeKeypad.score += (cNum[6] - 0x30)*1000;
			CodeKeypad.score += (cNum[7] - 0x30)*100;
			CodeKeypad.score += (cNum[8] - 0x30)*10;
			CodeKeypad.score += (cNum[9] - 0x30);
		}
	}
}
