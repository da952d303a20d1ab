import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.MIDIControl;
import javax.microedition.media.control.VolumeControl;

public class e 
{
	static public int midiVelocity = 0x5A;
	static public int pro = 20;
    static private Player player = null;
    static private MIDIControl mdc;
    static private Player mdplyr = null;
    static private Class clazz;
		
    static public void playBackMusic(final String fileName, int iStopLop, int iVol)
    {
        if (e.player != null)
        {
            e.player.close();
            e.player = null;
        } 
        if(e.pro>100)iVol=100-e.pro;
        if((e.pro+iVol)<=0)iVol=5-e.pro;
        if (e.pro > 0)
        {
			try
			{				
				if (fileName.indexOf(".wav") == fileName.length() - 4)
				{                   
					if(e.clazz == null) e.clazz = (e.clazz = classForResource("e"));
					final InputStream is = e.clazz.getResourceAsStream(fileName);
					e.player = Manager.createPlayer(is, "audio/x-wav");
				}
				if (fileName.indexOf(".mid") == fileName.length() - 4) 
				{
					if(e.clazz == null) e.clazz = (e.clazz = classForResource("e"));
                    final InputStream is = e.clazz.getResourceAsStream(fileName);
					e.player = Manager.createPlayer(is, "audio/midi");
				}
				e.player.realize();
                VolumeControl vc;
                if((vc = (VolumeControl)e.player.getControl("VolumeControl")) != null)
                {
                    vc.setLevel(e.pro + iVol);
            	}
				e.player.prefetch();
				e.player.setLoopCount(1);
				e.player.start();
			}
			catch (Exception e1)
			{
				e.pro = 0;
				e.stopPlayer();
				System.out.println("ERROR: start_backMusic");
			}
        }
        else
        {    
			e.stopPlayer();
        }
        System.gc();
    }

    private static void stopPlayer()
    {
        try
        {
            if (e.player != null)
            {
                e.player.close();
                e.player = null;
            }
        }
        catch (Exception e1) {}
    }

    static public void initMidi() throws MediaException
    {
    	try
        {
            e.mdplyr = Manager.createPlayer("device://midi");
            e.mdplyr.prefetch();
            e.mdc = (MIDIControl)e.mdplyr.getControl("javax.microedition.media.control.MIDIControl");
        }
        catch(Exception ex)
        {
        	e.releaseMidi();
        }
    }
    //Plays a note-on event on the percussion channel
    static public void sendShortMidi(final int channel, final int notekey)
    {
        if(e.mdplyr!= null && e.mdc != null)
        {
            final int velocity = e.midiVelocity;
            e.mdc.shortMidiEvent(0x99, notekey, velocity);
        }
    }
    static public void releaseMidi() throws MediaException
    {
      if (e.mdplyr != null)
        e.mdplyr.close();
      e.mdplyr = null;
      e.mdc = null;
    }

    static public void shutdown()
    {
        e.stopPlayer();
    	try
        {
            e.releaseMidi();
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
        System.gc();
    }
    
    static private Class classForResource(final String resourcename) {
        try {
            return Class.forName(resourcename);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
