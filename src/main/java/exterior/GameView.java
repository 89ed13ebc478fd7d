/*
 * Owns the single drawing canvas and the screen that is currently active. The game loop calls
 * update once per frame. update first applies any screen change that is waiting, then passes
 * takeKey() to the active screen's handleKey and flushes the buffer. setNextScreen only records a
 * request, and the switch happens on the next update. The menu and game screens are built only
 * after Resources.musicLoaded becomes true; until then each update draws a loading frame instead.
 */
package exterior;

import javax.microedition.lcdui.Graphics;

import game.GameScene;
import graphics.BufferedCanvas;

public class GameView extends BufferedCanvas
{
	/**
	 * Set once by the constructor to 176x208. Every screen reads these for its full-screen clips
	 * and fills.
	 */
	public static int screenWidth, screenHeight;
	
	/**
	 * This is the back-buffer Graphics that all screens draw into before update flushes it.
	 */
	public static Graphics graphics;
	
	private static GameView instance=null;
	
	private int nextScreen=0;
	/**
	 * Stays true until the requested screen is actually built, so applyScreenChange is retried on
	 * every update while loading continues.
	 */
	private boolean screenChanged=false;
	
	private Screen currentScreen=null;

	
	public static GameView getInstance()
	{
		if(instance==null)
			instance=new GameView();
		
		return instance;
	}
	
	private GameView()
	{
		super(true);
		
		graphics=getBufferGraphics();
		

		screenWidth = 176;
		screenHeight = 208;
		
		// initSaveStore returns true only when it has just filled an empty store with default
		// records, so settings are read back only from a store that already existed.
		if(!Resources.initSaveStore())
			Resources.loadSettings();	
		
		setNextScreen(0);
	}
	
	public void update()
	{
		if(screenChanged)
			applyScreenChange();

		if(currentScreen!=null)
		{
			currentScreen.handleKey(takeKey());
			super.flush();
		}
	}
	
	/**
	 * The old screen is released and the clip reset before the next one is built. Screens 1 and 2
	 * leave screenChanged true while music is still loading, so the next update tries again.
	 */
	private void applyScreenChange()
	{
		if(currentScreen!=null)
		{
			currentScreen.release();
			currentScreen=null;
			
			System.gc();
			
			graphics.setClip(0,0,screenWidth, screenHeight);
		}
			
		// 0 logo, 1 menu, 2 game, 3 exit
		switch(nextScreen)
		{
			case 0:
				currentScreen=new LogoScreen();
				screenChanged=false;
				break;
			
			case 1:
				if(Resources.musicLoaded)
				{
					currentScreen=new MenuScreen();
					screenChanged=false;
				}
				else
					drawLoading();
				break;
			
			case 2:
				if(Resources.musicLoaded)
				{
					currentScreen=new GameScene();
					screenChanged=false;
				}
				else
					drawLoading();
				break;

			case 3:
				Resources.getInstance().stopMusic();
				MainMIDlet.exitGame();
				screenChanged=false;
				break;
		}
	}
	
	
	/**
	 * Counts loading frames. dotFrame%3 picks one, two or three dots, so frame 4 shows ". .".
	 */
	private int dotFrame;
	

	public void drawLoading()
	{
		graphics.setClip(0,0,screenWidth, screenHeight);
		
		graphics.setColor(0x000000);
		graphics.fillRect(0,0,screenWidth, screenHeight);
		
		String str=null;
		
		graphics.setColor(0xffff00);
		
		switch(dotFrame%3)
		{
			case 0:str=".";break;
			case 1:str=". .";break;
			case 2:str=". . .";break;
		}
		
		graphics.drawString("游戏载入中",10,(screenHeight>>1)-30,Graphics.BASELINE|Graphics.LEFT);
		graphics.drawString("请等待 "+str,50,screenHeight>>1,Graphics.BASELINE|Graphics.LEFT);
		
		
		dotFrame++;
		
		super.flush();
	}

	public void setNextScreen(int nextScreen)
	{
		this.nextScreen=nextScreen;
		screenChanged=true;
	}
	
	public void fillBackground(int color)
	{
		graphics.setColor(color);
		graphics.fillRect(0,0,screenWidth, screenHeight);
	}
}
