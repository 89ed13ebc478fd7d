/*
 * Entry point for the app. The constructor creates the GameView, starts background resource
 * loading and starts a thread that runs the frame loop. Each pass of run calls gameView.update,
 * then sleeps for whatever is left of frameInterval. exitGame ends the loop and tells the platform
 * the app is destroyed.
 */
package exterior;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet implements Runnable{
	static MainMIDlet instance;
	GameView gameView=null;
	public static boolean paused=false;
	
	private static Thread thread;
	public static boolean running=true;
	private static int frameInterval=0;
	private long lastFrameTime;
	
	public MainMIDlet()
	{
		instance=this;
		gameView=GameView.getInstance();
		
		lastFrameTime=System.currentTimeMillis();

		Thread.currentThread().setPriority(9);
		setFrameInterval(50);

		Resources.startLoading();
		
		thread=new Thread(this);
		thread.start();
	}

	public void startApp() 
	{
		Display.getDisplay(this).setCurrent(gameView);
	}

	public void pauseApp() 
	{		
	}

	public void destroyApp(boolean unconditional)
	{		
	}
	
	/**
	 * Called from GameView's screen change inside the loop thread. Clearing running stops run
	 * after the current pass.
	 */
	public static void exitGame()
	{
		running=false;
		thread=null;
		Resources.releaseResources();

		System.gc();
		
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance=null;
	}


	public void run() 
	{
		while(running)
		{
			// While paused is set, the loop only yields and never calls update.
			while(paused)
				Thread.yield();
			
			if(gameView!=null)
				gameView.update();
				
			// For example, if an update took 30 ms with a 50 ms interval, the loop sleeps 20 ms.
			// If the update overran, waiting is not positive and the loop does not sleep.
			int waiting=frameInterval-(int)(System.currentTimeMillis()-lastFrameTime);
			if(waiting>0)
				try
				{
					Thread.sleep(waiting);
				}
				catch(Exception e){}
			
			lastFrameTime=System.currentTimeMillis();
		}
	}
	
	public static void setFrameInterval(int frameInterval)
	{
		MainMIDlet.frameInterval=frameInterval;
	}
}
