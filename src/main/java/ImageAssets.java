import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

// Every image here is a blank placeholder, because the game has no art: units and builders are
// plain squares, all animation frames are empty.
public class ImageAssets
{
	static ImageIcon[] builderAssets;			//[faction]: unbuilt structure, tinted to the owner
	static ImageIcon[][][] unitAssets;			//[faction][type][colour]: still unit image
	static ImageIcon[][][][] firingAssets;		//[faction][type][colour][6 frames]
	static ImageIcon[][][][] explosionAssets;	//[faction][type][colour][10 frames]
	static ImageIcon[][] buildingAssets;		//[faction][10 frames]
	static ImageIcon[] healingAsset;			//[10 frames]
	static ImageIcon[][] damageAsset;			//[damage type][5 frames]

	final static int SIZE = 25;		//the code takes a 25x25 subimage of each image

	//fills every asset with placeholders; DataAssets must be loaded first
	static void load()
	{
		int factions = DataAssets.numTypes.length;
		ImageIcon blank = new ImageIcon(new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB));

		BufferedImage white = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = white.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, SIZE, SIZE);
		g.dispose();

		builderAssets = new ImageIcon[factions];
		unitAssets = new ImageIcon[factions][][];
		firingAssets = new ImageIcon[factions][][][];
		explosionAssets = new ImageIcon[factions][][][];
		buildingAssets = new ImageIcon[factions][10];
		for(int f=0; f<factions; f++)
		{
			builderAssets[f] = new ImageIcon(white);
			unitAssets[f] = new ImageIcon[DataAssets.numTypes[f]][factions];
			firingAssets[f] = new ImageIcon[DataAssets.numTypes[f]][factions][6];
			explosionAssets[f] = new ImageIcon[DataAssets.numTypes[f]][factions][10];
			for(int t=0; t<DataAssets.numTypes[f]; t++)
			{
				for(int c=0; c<factions; c++)
				{
					unitAssets[f][t][c] = new ImageIcon(Colors.convertImage(white, Colors.factionColors[c]));
					for(int i=0; i<6; i++)
						firingAssets[f][t][c][i] = blank;
					for(int i=0; i<10; i++)
						explosionAssets[f][t][c][i] = blank;
				}
			}
			for(int i=0; i<10; i++)
				buildingAssets[f][i] = blank;
		}

		healingAsset = new ImageIcon[10];
		for(int i=0; i<10; i++)
			healingAsset[i] = blank;

		damageAsset = new ImageIcon[13][5];		//one row a damage type, CustomUnit.EXPLOSIVE to ARCANE
		for(int d=0; d<13; d++)
			for(int i=0; i<5; i++)
				damageAsset[d][i] = blank;
	}//end load
}//end ImageAssets
