/*
 * Holds the static assets and shared state: images, music players, the frame timers, game stats
 * and the "save" record store. startLoading builds the players and images 0 to 38 on a background
 * thread and sets musicLoaded at the end, which GameView waits for. The store keeps three records
 * in order: one byte, then the two soundSettings bytes, then twenty bytes holding five big-endian
 * ranking ints. The singleton instance exists only for the music methods, which track
 * currentPlayer.
 */
package exterior;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class Resources
{
	private static Resources instance;
	
	public static Image[] images=new Image[39];
	public static boolean musicLoaded=false;
	/**
	 * Start time for each timer slot, where 0 means not started. setTimerCount replaces the whole
	 * array.
	 */
	private static long[] timestamps;
	
	private static Player[] players=new Player[4];
	private Player currentPlayer=null;
	
	/**
	 * resetStats copies these 22 values into stats.
	 */
	public static int[] defaultStats=new int[]{1,2,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	public static int[]	stats=new int[22];
	
	/**
	 * Element [0] switches music on or off in playMusic. Element [1] is the second toggle on the
	 * settings screen.
	 */
	public static byte[] soundSettings=new byte[]{1,1};
	
	public static int energy=160;

	public static int level=1;
	
	private Resources(){}
	
	public static Resources getInstance()
	{
		if(instance==null)
			instance=new Resources();
		
		return instance;
	}
	
	/**
	 * Returns null, after printing the file name, if the image cannot be read.
	 */
	public static synchronized Image loadImage(String filename)
	{
		Image image=null;
		
		try
		{
			image=Image.createImage("/res/"+filename);
			
		}
		catch(IOException ex)
		{
			System.out.println("Image is not load  "+filename);
		}
		
		return image;
	
	}
	/**
	 * The loading order is: looping players 0 and 1 (loop count -1), then images 0 to 38, then
	 * single-play players 2 and 3. An exception skips the rest of its own block only, and
	 * musicLoaded is set to true in every case.
	 */
	public static void startLoading()
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					InputStream is=getClass().getResourceAsStream("/res/1.mid");
		            	players[0]=Manager.createPlayer(is,"audio/midi");
		            	
		            	players[0].setLoopCount(-1);
		            	players[0].realize();
		            	players[0].prefetch();
		            	
		            	is=getClass().getResourceAsStream("/res/2.mid"); 
		            	players[1]=Manager.createPlayer(is,"audio/midi");
		            	
		            	players[1].setLoopCount(-1);
		            	players[1].realize();
		            	players[1].prefetch();
		             
				}catch(Exception ex){}
                 
				// Entries that getImage has already filled are skipped.
				for(int i=0;i<=38;i++)
		    		if(images[i]==null)
		    			try
		    			{
		    				images[i]=Image.createImage("/res/"+i+".png");
		    			}
		    			catch(Exception ex){}
				
				try{
					InputStream is=getClass().getResourceAsStream("/res/3.mid"); 
		            	players[2]=Manager.createPlayer(is,"audio/midi");
		            	
		            	players[2].setLoopCount(1);
		            	players[2].realize();
		            	players[2].prefetch();
		            	
		            	is=getClass().getResourceAsStream("/res/4.mid"); 
		            	players[3]=Manager.createPlayer(is,"audio/midi");
		            	
		            	players[3].setLoopCount(1);
		            	players[3].realize();
		            	players[3].prefetch();
		            	
		            	}
		            catch(Exception ex){}
				
				musicLoaded=true;
			}
		}.start();
	}
	
	
	/**
	 * Loads the image on demand if the background thread has not reached it yet.
	 */
	public static Image getImage(int id)
	{
		if(images[id]==null)
			images[id]=loadImage(id+".png");

		return images[id];
	}
	
	
	public static void initialize()
	{
	}
	
	/**
	 * The first call for an id records the time and returns false. Later calls return true once
	 * interval ms have passed, and they restart the clock at that time. For example, started at
	 * 1000 with interval 2000, a call at 2500 gives false, and a call at 3100 gives true and
	 * stores 3100.
	 */
	public static boolean isIntervalElapsed(int id,int interval)
	{
		if(timestamps[id]==0)
		{
			timestamps[id]=System.currentTimeMillis();
			
			return false;
		}
		else
		{
			long cTime=System.currentTimeMillis();
			
			if((int)(cTime-timestamps[id])-interval<0)
				return false;
			else
				timestamps[id]=cTime;
			
			return true;
		}
	}
	
	/**
	 * Drops every timer, so a new screen starts with all slots at 0.
	 */
	public static void setTimerCount(int size)
	{
		timestamps=null;
		System.gc();
		
		timestamps=new long[size];
	}
	
	/**
	 * index is 1-based, so playMusic(1) plays players[0]. The method does nothing when sound is
	 * off. Otherwise it stops the current player, rewinds the new one and starts it.
	 */
	public void playMusic(int index)
	{
		if(soundSettings[0]==0)
			return;
		
		stopMusic();
		
		try
		{
			currentPlayer=players[index-1];
		
			currentPlayer.setMediaTime(0);
		
			currentPlayer.start();
		}
		catch(Exception ex){}
			
	}

	public void stopMusic()
	{
		try
		{
			if(currentPlayer!=null)
				currentPlayer.stop();
		}
		catch(Exception ex){}
	}
	
	public void pauseMusic()
	{
		if(currentPlayer!=null)
			try
			{
				currentPlayer.stop();
			}
			catch(Exception ex){}
	}
	
	public void resumeMusic()
	{
		if(currentPlayer!=null)
			try
			{
				currentPlayer.start();
			}
			catch(Exception ex){}
	}
	
	public static void resetStats()
	{
		for(int i=0;i<stats.length;i++)
			stats[i]=defaultStats[i];
		
		level=1;
		
		energy=160;
	}

	public static void saveSettings()
	{
		writeRecord("save", 2, soundSettings);
	}
	
	public static void loadSettings()
	{
		soundSettings=readRecord("save", 2);
	}

	
	/**
	 * Reads the five stored scores, appends the current score, sorts all six in descending order
	 * by swapping, and writes the top five back. For example, 50,40,30,20,10 with 35 stores
	 * 50,40,35,30,20.
	 */
	public static void saveRanking(int curPoints)
	{
		byte[] buff=readRecord("save", 3);
		int[] data=new int[6];
		
		for(int i=0;i<5;i++)
			data[i]=readInt(buff, i*4);
		
		data[5]=curPoints;
		
		for(int row=0;row<data.length;row++)
			for(int col=row;col<data.length;col++)
				if(data[row]<data[col])
				{
					int temp=data[row];
					data[row]=data[col];
					data[col]=temp;
				}
		
		for(int i=0;i<5;i++)
			writeInt(data[i], buff, i*4);
		
		
		writeRecord("save", 3, buff);
	}
	
	public static int[] loadRanking()
	{
		byte[] buff=readRecord("save", 3);
		int[] data=new int[5];
		
		for(int i=0;i<5;i++)
			data[i]=readInt(buff, i*4);
		
		return data;
	}
	
	/**
	 * Record ids start at 1. The method returns null if the store is empty or any call fails.
	 */
	public static byte[] readRecord(String recordName,int recordId)
	{
		try{
			RecordStore rs = RecordStore.openRecordStore(recordName, true);
			if(rs.getNumRecords() == 0)
			{
				rs.closeRecordStore();
				return null;
			}
			byte[] buffer = rs.getRecord(recordId);
			rs.closeRecordStore();
			return buffer;
		}  catch(Exception ex)  {
		   return null;
		}		 
	}
	
	/**
	 * setRecord replaces a record that must already exist, as created by initSaveStore. Failures
	 * are ignored.
	 */
	public static void writeRecord(String recordName,int recordId, byte[] data)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(recordName, true);
			rs.setRecord(recordId, data, 0, data.length);
			rs.closeRecordStore();
		}
		catch (Exception exception){}		
	}	
	
	/**
	 * Adds records 1 to 3 only to an empty store and returns true in that case. An existing store,
	 * or an error, returns false.
	 */
	public static boolean initSaveStore()
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore("save", true);
			if(rs.getNumRecords() == 0)
			{
				byte[] b=new byte[]{0};
				rs.addRecord(b, 0, b.length);

				rs.addRecord(soundSettings, 0, soundSettings.length);
				
				b=new byte[20];
				for(int i=0;i<b.length;i++)
					b[i]=0;
				rs.addRecord(b, 0, b.length);
				
				rs.closeRecordStore();
				return true;
			}
			
			rs.closeRecordStore();
			return false;
		}
		catch(Exception ex){}
		
		return false;
	}
	
	/**
	 * Writes the value big-endian, so 300 becomes the bytes 0,0,1,44.
	 */
	public static void writeInt(int data,byte[] buffer,int offset)
	{
		buffer[offset]=(byte)(0xFF&data>>24);
		buffer[offset+1]=(byte)(0xFF&data>>16);
		buffer[offset+2]=(byte)(0xFF&data>>8);
		buffer[offset+3]=(byte)(0xFF&data>>0); 
	}
	
	public static int readInt(byte[] buffer,int offset)
	{
		return ((buffer[offset] & 0xFF) << 24) |
		        ((buffer[offset + 1] & 0xFF) << 16) |
		        ((buffer[offset + 2] & 0xFF) << 8) |
		        ((buffer[offset + 3] & 0xFF) << 0);
	}
	
	/**
	 * Wraps greedily. A new line starts at '\n', or when the next character would push the current
	 * line past maxWidth; in that case the overflowing character opens the new line. '\n' itself
	 * is never copied, and "\n\n" produces an empty line. The array grows by one slot for each new
	 * line.
	 */
	public static String[] wrapText(String text,Font font,int maxWidth) 
	{
		String lines[]=new String[]{""};
		
		for(int i=0,row=0,size=text.length();i<size;i++)
		{
			char currentChar=text.charAt(i);
			
			if(currentChar=='\n' || font.stringWidth(lines[row]+text.charAt(i))>maxWidth)
			{
				String[] oldLines=lines;
				lines=new String[lines.length+1];
				System.arraycopy(oldLines, 0, lines, 0, oldLines.length);

				row++;
				lines[row]="";
			}
			
			if(currentChar!='\n')
				lines[row]+=currentChar;
		}
		
		return lines;
	}
	public static String getIntro()
	{
		return
				"==游戏简介==\n"+
				"银河另一端的一个星球，由于发展过快，所有能利用的资源已经全部消耗殆尽。所以他们把目光放在地球上，想用军事力量来夺取地球。当地球联合军得知这个消息后，通知了所有国家的元首，在联合国开了紧急会议，会议的主题就是，联合地球上所有军事力量，来对抗这次的世界大战。只有各个国家团结起来，才能战胜这次的世纪战争，当全部国家元首一致通过这次决议后，战争开始了。联合国把这次的战争叫做《地球反击战》\n\n"+
				"==游戏规则==\n"+
				"游戏的目的是消灭外星人的母舰，外星母舰消灭后，游戏胜利。\n\n"+
				"==操作规则==\n"+
				"数字键<2>或导航键<上>:移动到上层\n"+
				"数字键<8>或导航键<下>:移动到下层\n"+
				"数字键<4>或导航键<左>:向前移动\n"+
				"数字键<6>或导航键<右>:向后移动\n"+
				"数字键<5>或<确认键>  :攻击/确定\n"+
				"拾取补血药以后数字键<1>:补血\n"+
				"拾取无敌药以后数字键<3>:无敌\n\n"+
				
				"==关于==\n"+
				"xxxxxxxxxxxxxxxxxxxxxxxxx\n"+
				"中国地区独家发行\n"+
				"xxxxxxxxxxxxxx\n"+
				"客服电话：xxxxxxxxxxxxx\n"+
				"xxxxxxxxxxxxxxx\n"+
				"内容提供：\n" +
				"Example Studio";
	}
	
	/**
	 * Drops the caches of images, timers and players when the game exits.
	 */
	public static void releaseResources()
	{
		images=null;		
		timestamps=null;
		players=null;
	}
}
