/*
 * Keeps one media player per sound in the shared sound table, where each sound owns an 11-int
 * record. The constructor sizes the player array from the table, createPlayer builds and preloads
 * the player for one record, play rewinds and starts it, and release stops it and, unless the
 * record's flags keep it, frees it. refresh brings each slot in line with its record, and
 * playerUpdate reports end of media back to the sound code. The table and the players are static
 * and shared by all instances, so an instance must be built before the static play is used.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class AudioManager implements PlayerListener
{
	/**
	 * Alias of the shared sound table; record i spans entries i*11 to i*11+10, and this class
	 * reads offsets 0, 1, 2 and 9.
	 */
	private static int[]		channelData			= null;
	private static Player[]	players	= null;
	
	public AudioManager()
	{
		channelData = MathUtil.soundData;
		// One slot per whole 11-int record, so a 44-entry table gives 4 players.
		players = new Player[channelData.length / 11];
	}
	
	public final void createPlayer(int iIndex)
	{
		try
		{
			int iDataIndex = iIndex * 11;
			String mime = null;
			// A flags value of -1 marks a record that never gets a player.
			int flags = channelData[iDataIndex + 1];
			
			if (players[iIndex] == null && flags != -1)
			{
				// The format code picks the content type; any other code returns before a player
				// is built.
				switch (channelData[iDataIndex + 2])
				{
					case 1:
						mime = "audio/midi";
						break;
						
					case 2:
						mime = "audio/amr";
						break;
						
					case 4:
						mime = "audio/mmf";
						break;
						
					case 6:
						mime = "audio/x-wav";
						break;
						
					case 7:
						mime = "audio/mpeg";
						break;
						
					default:
						return;
				}
				
				players[iIndex] = Manager.createPlayer(MathUtil.getSoundStream(iIndex), mime);
				Player player = players[iIndex];
				
				if (player != null)
				{
					// Realize and prefetch failures are swallowed one by one, so a player that
					// fails to preload is still kept and registered; play prefetches again when
					// needed.
					try
					{
						player.realize();
					}
					catch (Throwable t)
					{
					}
					
					try
					{
						player.prefetch();
					}
					catch (Throwable t)
					{
					}
					
					// Registering lets playerUpdate map end-of-media events back to this index.
					player.addPlayerListener(this);
					player.getDuration();
				}
				
				player.getState();
			}
		}
		catch (Throwable t)
		{
		}
	}
	
	public static void play(int iIndex)
	{
		try
		{
			Player player = players[iIndex];
			int currentState = 0;
			
			if (player != null)
			{
				currentState = player.getState();
			}
			
			if (player == null)
				return;
			
			// A closed player is not prefetched and goes straight to start, where any exception
			// falls to the outer handler.
			if (currentState != Player.PREFETCHED && currentState != Player.CLOSED)
				player.prefetch();
			
			try
			{
				// Rewinding makes each play start from the beginning; a failed seek still lets the
				// player start.
				player.setMediaTime(0L);
			}
			catch (Throwable t)
				{
				}
			
			player.start();
			// Clearing offset 0 lets the next release call run instead of returning early.
			channelData[iIndex * 11] = 0;
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
		}
	}
	
	public final void release(int iIndex)
	{
		try
		{
			int iDataIndex = iIndex * 11;
			Player player = players[iIndex];
			
			// 1 at offset 0 means already released; the flag is set before any work, so later
			// calls return here until play clears it.
			if (channelData[iDataIndex] == 1)
			{
				return;
			}
			
			channelData[iDataIndex] = 1;
			
			if (player == null || player.getState() == Player.CLOSED)
			{
				return;
			}
			
			player.getState();
			
			if (player.getState() == Player.STARTED)
			{
				try
				{
					player.stop();
				}
				catch (Throwable t)
				{
				}
			}
			
			// Flag bit 2 keeps a stopped player allocated for replay; otherwise it is unhooked,
			// freed and its slot emptied.
			if ((channelData[iDataIndex + 1] & 2) != 0)
			{
				return;
			}
			else
			{
				try
				{
					player.removePlayerListener(this);
					
					if (player.getState() == Player.PREFETCHED)
					{
						// Deallocating a prefetched player returns it to realized, so the next
						// check closes it as well.
						player.deallocate();
					}
					
					if (player.getState() == Player.REALIZED
						|| player.getState() == Player.UNREALIZED)
					{
						player.close();
					}
					
					// An empty slot lets createPlayer or refresh build a new player for this
					// index.
					players[iIndex] = null;
				}
				catch (Throwable t)
				{
				}
				
				return;
			}
		}
		catch (Throwable t)
		{
		}
	}
	
	public final void playerUpdate(Player player, String s, Object obj)
	{
		try
		{
			int iIndex = -1;
			
			for (int i = 0; i < MathUtil.soundCount; i++)
			{
				if (players[i] == player)
				{
					iIndex = i;
					break;
				}
			}
			
			if (iIndex != -1 && s.equals(PlayerListener.END_OF_MEDIA))
			{
				MathUtil.onSoundEnd(iIndex);
			}
		}
		catch (Throwable t)
		{
		}
	}
	
	public final void refresh()
	{
		for (int i = 0; i < players.length; i++)
		{
			int iDataIndex = i * 11;
			
			// Offset 9 drives loading: 0 closes and drops the player, 1 creates a missing one, and
			// other values leave the slot alone.
			if (channelData[iDataIndex + 9] == 0)
			{
				if (players[i] != null)
				{
					players[i].close();
				}
				
				players[i] = null;
			}
			else if (channelData[iDataIndex + 9] == 1 && players[i] == null)
			{
				createPlayer(i);
			}
		}
	}
	
	/**
	 * Stop the music when settings 1 and 3 are both off, otherwise resume the current track.
	 */
	public static void updateAudio()
	{
		if (HG.getSetting(1) == 0 && HG.getSetting(3) == 0)
		{
			MathUtil.stopMusic();
		}
		else
		{
			MathUtil.setMusic(MathUtil.getCurrentMusic());
		}
	}
}
