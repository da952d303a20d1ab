/*
 * Hosts the game as a MIDlet. startApp runs the Engine loop, then adds any pending win to credits,
 * saves, stops sound, passes any pending URL to the platform and exits.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;

public class Slot extends MIDlet
{
    private Engine gameCanvas;

    public void startApp()
    {
        gameCanvas = new Engine();
        Display.getDisplay(this).setCurrent(gameCanvas);
        gameCanvas.setFullScreenMode(true);
        // run() is called directly, so the shutdown steps below start only after it returns.
        gameCanvas.run();
        
        if(GameBoard.pendingWin > 0)
            GameState.credits += GameBoard.pendingWin;
        GameState.saveState();
        SoundPlayer.shutdown();
        try
        {
            SoundPlayer.releaseMidi();
        }
        catch(MediaException e)
        {
            e.printStackTrace();
        }

        if(Engine.pendingUrl != "")
        {
            try
            {
                platformRequest(Engine.pendingUrl);
            }
            catch(Exception e) //ConnectionNotFoundException
            {
                // On failure the URL is cleared and shutdown continues.
                Engine.pendingUrl = "";
            }
        }
        try
        {
            Thread.sleep(40);
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }
        destroyApp(true);
    }
    
    public void pauseApp()
    {
        Engine.state = 2;
    }
    
    public void destroyApp(boolean destroy)
    {
        notifyDestroyed();
        System.gc();
    }
}
