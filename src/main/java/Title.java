/*
 * Draws the welcome screen and centred message boxes onto a caller-supplied Graphics, laid out for
 * a 640x480 window. The welcome screen frames the window with a border of block tiles, writes each
 * text line centred on its own 24-pixel row, puts version and link text along the bottom and the
 * title at the top in the large font. The block image is loaded at most once into a static field
 * that every instance shares. The game over, level done, game done and ready screens all go
 * through window, which sizes its box by whether a second line is given.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

import javax.imageio.ImageIO;

class Title {

	// level constants
	private final int width = 20;
	private final int height = 15;

	private static Image block;
	private static boolean gfxloaded = false;

	// application constants
	private final String title = "Chuckie Egg Future";
	private final String url = "http://gamedev.example";
	private final String version = "v0.1 (31/05/20)";

	private final int swidth = 640;
	private final int sheight = 480;

	private FontMetrics fmetric;

	private final Font smlFont = new Font("Arial",Font.PLAIN,16);
	private final Font medFont = new Font("Arial",Font.PLAIN,16);
	private final Font bigFont = new Font("Arial",Font.PLAIN,30);

	/**
	 * If loading fails, gfxloaded stays false, so the next construction tries again.
	 */
	public Title() {
		if (gfxloaded == false) {
			try {
				block = ImageIO.read(getClass().getResource("gfx/block.gif"));
				gfxloaded = true;
			} catch(Exception e) {
				System.out.println("Problem loading the TITLE sprite");
			}
		}
	}

	/**
	 * Entry 12 is overwritten with the high score on each welcome call, so reordering entries
	 * moves that line. A leading '*' marks a cyan heading and is stripped before drawing; empty
	 * strings still take up a row.
	 */
	private String welcome_text[] =
	{
			"by gamedev",
			"",
			"*Instructions",
			"Avoid the drones and turn all the",
			"power eggs green! Shoot the drones",
			"to stun them!",
			"",
			"*Controls",
			"Arrows - Move",
			"Space - Fire",
			"Escape - Quit",
			"",
			"*High Score : 000",
			"",
			"*Press Space to Start"
	};  

	public void welcome(Graphics g, int hscore) {
		// The side columns cover every row; the top and bottom loop then runs from 1 to width-2 so
		// the corners are not drawn twice.
		for(int y=0;y<height;y++) {

			// Left
			g.drawImage(block,0,y*32,null);

			// Right
			g.drawImage(block,(width-1)*32,y*32,null);
		}

		for(int x=1;x<width-1;x++) {
			// Top
			g.drawImage(block,x*32,0,32,32,null);

			// Bottom
			g.drawImage(block,x*32,(height-1)*32,32,32,null);
		}

		int c = 0;
		int n = 0;
		String str;

		g.setFont(smlFont);

		fmetric = g.getFontMetrics(smlFont);
		
		// load high score into welcome text
		welcome_text[12] = "*High Score : "+hscore;
		
		for(String s : welcome_text) {
			if(s.equals("") == false) {
				if(s.charAt(0) == '*') {
					str=s.substring(1);
					// A string 200 pixels wide gives c = (640-200)/2 = 220.
					c = (swidth - fmetric.stringWidth(str))/2;
					g.setColor(Color.cyan);
					// Entry n sits on baseline 88+n*24, so entry 14 lands at 424.
					g.drawString(str, c, 88+(n*24));
				} else {
					c = (swidth - fmetric.stringWidth(s))/2;
					g.setColor(Color.white);
					g.drawString(s, c, 88+(n*24));
				}
			}
			n++;
		}

		g.setColor(Color.yellow);
		g.setFont(smlFont);

		// find version number text length
		fmetric = g.getFontMetrics(smlFont);

		// right align version info in window
		c = swidth - fmetric.stringWidth(version);

		g.drawString(version, c, sheight-2);

		// left align url info in window
		g.drawString(url, 2, sheight-2); 

		g.setFont(bigFont);
		fmetric = g.getFontMetrics(bigFont);
		g.drawString(title, (swidth - fmetric.stringWidth(title))/2, 64);

	}

	private void window(Graphics g, String t1, String t2) {    
		int top = sheight - 70;
		
		// With two lines, top = (480-90)/2 = 195 and the box is 90 high; with one line, top = 205
		// and the box is 70 high.
		if(t2 != "") {
			top = sheight - 90;
		}
		
		top = top / 2;

		g.setColor(Color.black);
		g.fillRect(swidth / 2 - 90,top,180,sheight - (top * 2));

		g.setColor(Color.magenta);
		g.drawRect(swidth / 2 - 90,top,180,sheight - (top * 2));

		// The second rectangle, inset by 2 pixels, gives a double border.
		g.drawRect(swidth / 2 - 88,top+2,180-4,sheight - (top * 2)-4);

		int c = 0;
		String str;

		g.setColor(Color.yellow);
		g.setFont(smlFont);

		fmetric = g.getFontMetrics(smlFont);

		if(t2 == "") {
			c = (swidth - fmetric.stringWidth(t1))/2;
			g.drawString(t1,c,160+70);
			str = "Press Space";
			c = (swidth - fmetric.stringWidth(str))/2;
			g.drawString(str,c,160+100);
		} else {
			c = (swidth - fmetric.stringWidth(t1))/2;
			g.drawString(t1,c,160+60);
			c = (swidth - fmetric.stringWidth(t2))/2;
			g.drawString(t2,c,160+85);
			str = "Press Space";
			c = (swidth - fmetric.stringWidth(str))/2;
			g.drawString(str,c,160+110);
		}
	}

	public void gameover(Graphics g, String score) {
		window(g,"Game Over!","Final Score: "+score);
	}

	public void leveldone(Graphics g) {
		window(g,"Level Completed!","");
	}

	public void gamedone(Graphics g, String score) {
		window(g,"All Levels Completed!","Final Score: "+score);
	}

	public void ready(Graphics g, int level) {
		window(g,"Level "+level,"");
	}
}
