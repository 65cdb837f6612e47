import java.awt.Color;
import java.awt.image.BufferedImage;

public class Colors
{
	/**
	 * Indexed by factionID: blue for the human faction 0, red for the computer faction 1, grey for
	 * the neutral faction 2. Player.myColor and the unit art read it.
	 */
	static final Color[] factionColors = { Color.BLUE, Color.RED, Color.GRAY };

	//returns a copy of img tinted to c: each pixel takes c scaled by its brightness, so white becomes c
	static BufferedImage convertImage(BufferedImage img, Color c)
	{
		BufferedImage result = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
		for(int x=0; x<img.getWidth(); x++)
		{
			for(int y=0; y<img.getHeight(); y++)
			{
				int argb = img.getRGB(x, y);
				int alpha = (argb >>> 24);
				if(alpha == 0)		//transparent pixels stay transparent
					continue;

				// Brightness is the mean of red, green and blue, from 0 to 1.
				float bright = (((argb >> 16) & 0xff) + ((argb >> 8) & 0xff) + (argb & 0xff)) / (3 * 255f);
				int r = (int) (c.getRed() * bright);
				int g = (int) (c.getGreen() * bright);
				int b = (int) (c.getBlue() * bright);
				result.setRGB(x, y, (alpha << 24) | (r << 16) | (g << 8) | b);
			}
		}
		return result;
	}//end convertImage
}//end Colors
