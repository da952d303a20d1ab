/*
 * Plays one sound file at a time through a shared Player, and sends percussion notes through a
 * separate device MIDI player. playBackMusic closes any earlier sound before starting the next.
 * initMidi must succeed before sendShortMidi makes any sound, and releaseMidi or shutdown silences
 * it again. A failed playback sets musicVolume to 0, and after that every playBackMusic call only
 * stops the player.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.MIDIControl;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer 
{
	static public int midiVelocity = 0x5A;
	static public int musicVolume = 20;
    static private Player player = null;
    static private MIDIControl midiControl;
    static private Player midiPlayer = null;
		
    static public void playBackMusic(final String fileName, int iStopLop, int iVol)
    {
        if (SoundPlayer.player != null)
        {
            SoundPlayer.player.close();
            SoundPlayer.player = null;
        } 
        // The level set below is musicVolume plus iVol, clamped to 100 above and to 5 at or below
        // 0: musicVolume 20 with iVol -30 gives iVol -15, so the level is 5.
        if(SoundPlayer.musicVolume>100)iVol=100-SoundPlayer.musicVolume;
        if((SoundPlayer.musicVolume+iVol)<=0)iVol=5-SoundPlayer.musicVolume;
        if (SoundPlayer.musicVolume > 0)
        {
			try
			{				
				// The content type is taken from where ".wav" or ".mid" first appears, when that
				// is the last four characters of the name.
				if (fileName.indexOf(".wav") == fileName.length() - 4)
				{                   
					final InputStream is = SoundPlayer.class.getResourceAsStream(fileName);
					SoundPlayer.player = Manager.createPlayer(is, "audio/x-wav");
				}
				if (fileName.indexOf(".mid") == fileName.length() - 4) 
				{
                    final InputStream is = SoundPlayer.class.getResourceAsStream(fileName);
					SoundPlayer.player = Manager.createPlayer(is, "audio/midi");
				}
				SoundPlayer.player.realize();
                VolumeControl vc;
                if((vc = (VolumeControl)SoundPlayer.player.getControl("VolumeControl")) != null)
                {
                    vc.setLevel(SoundPlayer.musicVolume + iVol);
            	}
				SoundPlayer.player.prefetch();
				// A loop count of 1 plays the file once.
				SoundPlayer.player.setLoopCount(1);
				SoundPlayer.player.start();
			}
			catch (Exception e1)
			{
				SoundPlayer.musicVolume = 0;
				SoundPlayer.stopPlayer();
				System.out.println("ERROR: start_backMusic");
			}
        }
        else
        {    
			SoundPlayer.stopPlayer();
        }
        System.gc();
    }

    private static void stopPlayer()
    {
        try
        {
            if (SoundPlayer.player != null)
            {
                SoundPlayer.player.close();
                SoundPlayer.player = null;
            }
        }
        catch (Exception e1) {}
    }

    static public void initMidi() throws MediaException
    {
    	try
        {
            // Any failure goes through releaseMidi, which leaves both MIDI fields null so that
            // sendShortMidi stays silent.
            SoundPlayer.midiPlayer = Manager.createPlayer("device://midi");
            SoundPlayer.midiPlayer.prefetch();
            SoundPlayer.midiControl = (MIDIControl)SoundPlayer.midiPlayer.getControl("javax.microedition.media.control.MIDIControl");
        }
        catch(Exception ex)
        {
        	SoundPlayer.releaseMidi();
        }
    }
    //Plays a note-on event on the percussion channel
    static public void sendShortMidi(final int channel, final int notekey)
    {
        if(SoundPlayer.midiPlayer!= null && SoundPlayer.midiControl != null)
        {
            final int velocity = SoundPlayer.midiVelocity;
            // Status byte 0x99 is note-on (0x90) on the tenth channel (9), and notekey picks the
            // drum sound.
            SoundPlayer.midiControl.shortMidiEvent(0x99, notekey, velocity);
        }
    }
    static public void releaseMidi() throws MediaException
    {
      if (SoundPlayer.midiPlayer != null)
        SoundPlayer.midiPlayer.close();
      // Clearing both fields makes sendShortMidi do nothing until initMidi runs again.
      SoundPlayer.midiPlayer = null;
      SoundPlayer.midiControl = null;
    }

    static public void shutdown()
    {
        SoundPlayer.stopPlayer();
    	try
        {
            // Errors from closing the MIDI player are printed, not thrown.
            SoundPlayer.releaseMidi();
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
        System.gc();
    }
}
