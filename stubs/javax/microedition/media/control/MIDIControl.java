/*
 * Stand-in for JSR 135's MIDIControl, which no served package holds: only the member that the
 * game calls. At run time MicroEmulator hands out no MIDI device player, so SoundPlayer.initMidi()
 * falls back and nothing implements it.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Declares only shortMidiEvent, while JSR 135's MIDIControl has many more methods and constants.
 */
public interface MIDIControl extends Control
{
    public void shortMidiEvent(int type, int data1, int data2);
}
