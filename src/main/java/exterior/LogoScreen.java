package exterior;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import graphics.BufferedCanvas;

public class LogoScreen implements Screen
{
	private Graphics graphics;

	private int screenHeight,screenWidth;

	/**
	 * Slot indices into the Resources timestamps. The first isIntervalElapsed call on a slot only
	 * starts its clock, so each stage lasts 2000 ms from its own first frame.
	 */
	private int timer0=0,timer1=1,timer2=2;

	private int stage=0;

	private Image[] images=new Image[3];
	
	public LogoScreen()
	{
		Resources.setTimerCount(3);

		screenHeight=GameView.screenHeight;
		screenWidth=GameView.screenWidth;
		graphics=GameView.graphics;

		GameView.getInstance();
		BufferedCanvas.setPersistentKeys(false);
	}


	/**
	 * Any nonzero key code requests the menu and returns without drawing. The switch takes effect
	 * on the next GameView update.
	 */
	public synchronized void handleKey(int keyCode)
	{
		// any key skips the logos and opens the menu
		if(keyCode!=0)
		{
			GameView.getInstance().setNextScreen(1);
			return;
		}

		GameView.getInstance().fillBackground(0xffffff);

		switch(stage)
		{
			case 0:
				drawStage0(keyCode);
				break;

			case 1:
				drawStage1(keyCode);
				break;

			case 2:
				drawStage2(keyCode);
				break;

			case 3:
				drawStage3(keyCode);
				break;
		}
	}
	
	private void drawStage0(int keyCode)
	{
		// A null images[1] marks the first frame of a stage, so the stage's pictures are loaded
		// once.
		if(images[1]==null)
		{
			images[0]=Resources.loadImage("logo0.png");
			images[1]=Resources.loadImage("logo1.png");
		}

		graphics.drawImage(images[1],screenWidth>>1,screenHeight>>1,Graphics.HCENTER|Graphics.VCENTER);
		graphics.drawImage(images[0],screenWidth>>1,screenHeight-20,Graphics.HCENTER|Graphics.VCENTER);

		if(Resources.isIntervalElapsed(timer0,2000))
		{
			stage=1;
			// Clearing images[1] lets stage 1 detect its first frame and load its own image.
			images[1]=null;
			System.gc();
		}
	}
	
	private void drawStage1(int keyCode)
	{
		if(images[1]==null)
		{
			images[1]=Resources.loadImage("logo2.png");
			images[2]=Resources.loadImage("logo22.png");
		}
		
		graphics.drawImage(images[2],5,5,0);
		graphics.drawImage(images[1],screenWidth>>1,screenHeight>>1,Graphics.HCENTER|Graphics.VCENTER);
		graphics.drawImage(images[0],screenWidth>>1,screenHeight-20,Graphics.HCENTER|Graphics.VCENTER);

		if(Resources.isIntervalElapsed(timer1,2000))
		{
			stage=2;
			images[1]=null;
			images[2]=null;
			System.gc();
		}
	}
	
	private void drawStage2(int keyCode)
	{
		if(images[1]==null)
			images[1]=Resources.loadImage("logo3.png");
		
		graphics.drawImage(images[1],screenWidth>>1,screenHeight>>1,Graphics.HCENTER|Graphics.VCENTER);
		graphics.drawImage(images[0],screenWidth>>1,screenHeight-20,Graphics.HCENTER|Graphics.VCENTER);

		if(Resources.isIntervalElapsed(timer2,2000))
		{
			stage=3;
			images[1]=null;
			System.gc();
		}
	}
	
	/**
	 * The final stage has no timer and stays on screen until a key is pressed.
	 */
	private void drawStage3(int keyCode)
	{
		if(images[1]==null)
			images[1]=Resources.loadImage("logo4.png");

		graphics.setClip(0,0,GameView.screenWidth,GameView.screenHeight);
		graphics.drawImage(images[1],0,0,0);
		graphics.drawImage(images[0],screenWidth>>1,screenHeight-6,Graphics.HCENTER|Graphics.VCENTER);
	}
	
	public void release()
	{
		images=null;
	}
}
