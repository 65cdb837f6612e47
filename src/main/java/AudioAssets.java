import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

// Every sound here is a silent placeholder, because the game has no sound files. A sound is a
// byte array of PCM samples in the format below.
public class AudioAssets
{
	static byte[] selectSound;
	static byte[] healSound;
	static byte[] hitSound;
	static byte[][] buildSounds;		//[faction]
	static byte[][][] fireSounds;		//[faction][type]
	static byte[][][] expSounds;		//[faction][type]

	final static AudioFormat format = new AudioFormat(8000f, 8, 1, true, false);	//8 kHz, 8 bit signed, mono

	//fills every sound with one silent clip; DataAssets must be loaded first
	static void load()
	{
		int factions = DataAssets.numTypes.length;
		byte[] silence = new byte[800];		//a tenth of a second of zeros

		selectSound = silence;
		healSound = silence;
		hitSound = silence;
		buildSounds = new byte[factions][];
		fireSounds = new byte[factions][][];
		expSounds = new byte[factions][][];
		for(int f=0; f<factions; f++)
		{
			buildSounds[f] = silence;
			fireSounds[f] = new byte[DataAssets.numTypes[f]][];
			expSounds[f] = new byte[DataAssets.numTypes[f]][];
			for(int t=0; t<DataAssets.numTypes[f]; t++)
			{
				fireSounds[f][t] = silence;
				expSounds[f][t] = silence;
			}
		}
	}//end load

	//plays the sound once; does nothing where there is no audio line (headless or no sound card)
	static void play(byte[] sound)
	{
		try
		{
			Clip clip = AudioSystem.getClip();
			clip.addLineListener(e -> {
				if(e.getType() == LineEvent.Type.STOP)		//free the line once it has played
					clip.close();
			});
			clip.open(format, sound, 0, sound.length);
			clip.start();
		}
		catch(Exception e)
		{
			// no audio line: stay silent
		}
	}//end play
}//end AudioAssets
