/*
 * Drives the menu as a small state machine: state 0 is the main menu, 2 is help, 3 is the ranking
 * and 4 is settings. handleKey sends each frame to the draw method for the current state. That
 * method redraws the whole frame and then acts on the key. Null fields serve as first-frame
 * markers: a null images makes the main menu fetch its pictures, a null helpLines makes help wrap
 * its text, and a null ranking makes the ranking load its scores. Going back to the main menu
 * happens by setting state to 0.
 */
package exterior;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import graphics.BufferedCanvas;

public class MenuScreen implements Screen
{
	public Graphics graphics;
	public int state=0;
	
	/**
	 * drawHelp sets this to null, so returning to the main menu fetches the pictures again.
	 */
	public Image[] images=null;
	
	/**
	 * Main menu item from 0 to 4. drawMainMenu wraps it at both ends.
	 */
	public int selectedIndex; 
	
	private String[] helpLines=null;
	/**
	 * Index of the first help line shown at the top of the screen.
	 */
	private int helpScroll=0;
	private int lineHeight;

	public int optionSelected;

	public int[] ranking=null;
	
	
	public MenuScreen()
	{
		GameView.getInstance();
		graphics=GameView.graphics;
		
		BufferedCanvas.setPersistentKeys(false);

		Resources.getInstance().playMusic(1);
	}

	public void handleKey(int keyCode) 
	{
		switch(state)
		{
			case 0:
				drawMainMenu(keyCode);
				break;
			
			case 2:
				drawHelp(keyCode);
				break;
			
			case 3:
				drawRanking(keyCode);
				break;
				
			case 4:
				drawSettings(keyCode);
				break;
		}
	}
	
	public void drawMainMenu(int keyCode)
	{
		if(images==null)
		{
			helpLines=null;

			images=new Image[2];
			
			images[0]=Resources.getImage(0);
			images[1]=Resources.getImage(1);
		}
		
		graphics.setClip(0,0,GameView.screenWidth,GameView.screenHeight);

		graphics.drawImage(images[0],0,0,0);

		// images[1] holds every item in rows 27 px apart and in two columns 95 px wide. The 95x30
		// clip for item i exposes row i of that image. Drawing at x shows the left column for the
		// selected item, and drawing at x-95 shows the right column for the others.
		for(int i=0,x=40,y=50;i<5;i++)
		{
			graphics.setClip(x,y+i*27,95,30);
			
			if(i==selectedIndex)
				graphics.drawImage(images[1],x,y,0);
			else
				graphics.drawImage(images[1],x-95,y,0);	
		
		}
	
		// 0 means no key pressed
		if(keyCode == 0)
			return;
		
		// Up and down move the selection, and fire or -6 picks the item.
		if(keyCode==Canvas.UP)
			selectedIndex--;
		else 
			if(keyCode==Canvas.DOWN)
				selectedIndex++;				
			else 
				if(keyCode == Canvas.FIRE || keyCode == -6)
				{
					// Item 0 resets the stats and starts the game, 1 opens help, 2 opens settings,
					// 3 opens the ranking and 4 exits.
					switch(selectedIndex)
					{
						case 0:
							Resources.resetStats();
							
							GameView.getInstance().setNextScreen(2);
							break;
						
						case 1:
							state=2;
							break;
					
						case 2:
							state=4;
							break;
					
						case 3:
							state=3;
							break;
					
						case 4:
							GameView.getInstance().setNextScreen(3);
							break;
					}
				}
		
		// Wraps the selection: Up on item 0 gives -1, which becomes 4, and Down on item 4 gives 5,
		// which becomes 0.
		if(selectedIndex==5)
			selectedIndex=0;
		
		if(selectedIndex==-1)
			selectedIndex=4;
	}
	
	public void drawHelp(int keyCode)
	{
		if(helpLines==null)
		{
			images=null;
			
			helpScroll=0;	
			
			// Keys are made persistent only while help is shown. Leaving help sets them back to
			// false.
			BufferedCanvas.setPersistentKeys(true);

			graphics.setFont(Font.getDefaultFont());
			// Wraps at 166 px, and lines are drawn at x=5, which leaves a 5 px margin on each side
			// of the 176 px screen.
			helpLines=Resources.wrapText(Resources.getIntro(),graphics.getFont(),166);

			graphics.setClip(0,0,GameView.screenWidth,GameView.screenHeight);	
			lineHeight=graphics.getFont().getHeight()+1;
		}

		graphics.setColor(0x000000);
		graphics.fillRect(0,0,GameView.screenWidth,GameView.screenHeight);
		
		graphics.setColor(0xffff00);
	
		// Shows as many whole lines as fit the screen. A 13 px font gives lineHeight 14, so 208/14
		// gives 14 lines.
		for(int i=0;i<GameView.screenHeight/lineHeight;i++)
			graphics.drawString(helpLines[i+helpScroll],5,i*lineHeight,0);		
	
		if(keyCode==0)
			return;
		
		if(keyCode == Canvas.UP && helpScroll>0)
			helpScroll--;
		else 
		if(keyCode == Canvas.DOWN && helpScroll<(helpLines.length-GameView.screenHeight/lineHeight))
			helpScroll++;
		else
		if(keyCode == Canvas.FIRE || keyCode == -7)
		{
			helpLines=null;

			state=0;
			
			BufferedCanvas.setPersistentKeys(false);
		}
	}
	
	public void drawSettings(int keyCode)
	{
		graphics.setClip(0,0,GameView.screenWidth,GameView.screenHeight);
		graphics.setColor(0x000000);
		graphics.fillRect(0,0,GameView.screenWidth,GameView.screenHeight);
		
		
		// Draws a blue bar behind whichever of the two options is selected.
		graphics.setColor(0xff);
		
		if(optionSelected==0)
			graphics.fillRect(50,74,80,24);
		else
			graphics.fillRect(50,110,80,24);
		
		
		graphics.setColor(0xffff00);
		
		if(Resources.soundSettings[0]==1)
			graphics.drawString("声音：开",54,78,0);
		else
			graphics.drawString("声音：关",54,78,0);
		
		if(Resources.soundSettings[1]==1)
			graphics.drawString("提示：开",54,114,0);
		else
			graphics.drawString("提示：关",54,114,0);
		
		
		// There are only two options, so Up and Down both toggle between them.
		if(keyCode==Canvas.UP || keyCode==Canvas.DOWN)
			{
				if(optionSelected==0)
					optionSelected=1;              
				else  
					optionSelected=0;
			} 

			if(keyCode==Canvas.LEFT || keyCode==Canvas.RIGHT || keyCode==Canvas.FIRE)
			{
				if(optionSelected==0)
				{
					// Turning sound on starts the menu music again. Turning it off stops the
					// current player.
					if(Resources.soundSettings[0]==0)
					{
						Resources.soundSettings[0]=1;
						
						Resources.getInstance().playMusic(1);
					}
					else
					{
						Resources.soundSettings[0]=0;
						
						Resources.getInstance().stopMusic();
					}					
				}
				else
				{
					if(Resources.soundSettings[1]==0)
						Resources.soundSettings[1]=1;
					else
						Resources.soundSettings[1]=0;
				}			
			}
			
			// Key -7 returns to the main menu and stores soundSettings in record 2.
			if(keyCode == -7)
			{
				state=0;
				
				Resources.saveSettings();
			}
		
	}
	
	public void drawRanking(int keyCode)
	{
		// The scores are read from the store on the first visit only. Later visits from the same
		// MenuScreen show the cached array.
		if(ranking==null)
		{
			ranking=Resources.loadRanking();
			graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
		}
		
		graphics.setColor(0x000000);
		graphics.fillRect(0,0,GameView.screenWidth,GameView.screenHeight);
		graphics.setColor(0xffff00);
		
		graphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE));
		graphics.drawString("排 行 榜",GameView.screenWidth>>1,10,Graphics.HCENTER|Graphics.TOP);
		
		graphics.setFont(Font.getDefaultFont());
		graphics.drawString("1st        "+ranking[0],40,50,0);
		graphics.drawString("2nd        "+ranking[1],40,70,0);
		graphics.drawString("3rd        "+ranking[2],40,90,0);
		graphics.drawString("4th        "+ranking[3],40,110,0);
		graphics.drawString("5th        "+ranking[4],40,130,0);
									
		if(keyCode == -7)
			state=0;

	}
	
	public void release()
	{
		graphics=null;
		images=null;
	}
}
