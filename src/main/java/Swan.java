import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Random;

import javax.imageio.ImageIO;

public class Swan {

	// level constants
	private final int width = 20;
	private final int height = 15;

	private static Image img;
	private static boolean gfxloaded = false;

	private static Rectangle dest = new Rectangle(0,0,32,32);
	private static Rectangle src = new Rectangle(0,0,32,32);

	private static Random r = new Random();

	/**
	 * order is shared by all swans. It is rewritten before each use to set the left/right try
	 * order.
	 */
	private static int order[] = {0,1};

	boolean active;
	int x, y;
	int ox, oy;
	int xdir, ydir;
	int frozen;
	int firedelay;
	int frame;
	
	private int fc=0;
	private int alt=0;

	public Swan() {
		if (gfxloaded == false) {
			try {
				img = ImageIO.read(getClass().getResource("gfx/swans.gif"));
				gfxloaded = true;
			} catch(Exception e) {
				System.out.println("Problem loading the MAP sprites");
			}
		}
		reset();
	}
	
	public void set(int x, int y) {
		active = true;
		frozen = 0;
		this.x = x;
		this.y = y;
		ox = 0;
		oy = 0;
		xdir = 1;
		if (r.nextInt(10)>4) xdir=-1;
		ydir = 0;
		frame = 0;
		firedelay = 0;
	}

	public void reset() {
		active = false;
		frozen = 0;
		x = 0;
		y = 0;
		ox = 0;
		oy = 0;
		xdir = 1;
		ydir = 0;
		frame = 0;
		firedelay = 0;
	}

	/**
	 * gets the drone to update it's position and recalculate it's direction
	 * @param map used for drone movement
	 */
	public void update(byte[] map) {
		if (active == true) {
			// The fire delay keeps counting down while the swan is frozen.
			if (firedelay>0) firedelay--;
			if (frozen>0) {
				frozen--;
				return;
			}

			// Direction is only chosen when the swan is exactly aligned to a cell.
			if ((ox==0) && (oy==0)) {

				// turn around at the screen edges

				if ((x==0) || (x==19)) {
					xdir*=-1;
				}

				// this is the index for the level array
				int idx=y*width+x;

				// sometimes turn a collected egg back
				if (map[idx]==5) {
					// nextInt(10)>7 hits on 8 or 9, so there is a 2 in 10 chance per visit.
					// nextInt(10)>4 elsewhere is an even chance.
					if (r.nextInt(10)>7) map[idx]=3;
				}

				if (map[idx]==2) {  // for a ladder
				// check ladder and direction to determine new direction

					boolean found=false;

					// on a ladder so decide which way to go if at all
					if ((map[idx+width]==1) || (map[idx+width]==0)) {
						if (ydir==1) {
							ydir=0;
							// choose left or right
							if (r.nextInt(10)>4) { order[0]=1; order[1]=0; } else { order[0]=0; order[1]=1; }
							for(int c=0;c<2;c++) {
								switch (order[c]) {
								case 0:
									if ((map[idx+width+1]==1) && (map[idx+1]==0)) { xdir=1; found=true; }
									break;
								case 1:
									if ((map[idx+width-1]==1) && (map[idx-1]==0)) { xdir=-1; found=true; }
									break;
								}
								if (found) break;
							}
							if (found==false) ydir=-1;
						} else {
							if (r.nextInt(10)>4) ydir=-1; // go up
						}
					}
					// An empty tile above marks the top of the ladder, handled the same way as the
					// foot.
					if (map[idx-width]==0) {
						if (ydir==-1) {
							ydir=0;
							if (r.nextInt(10)>4) { order[0]=1; order[1]=0; } else { order[0]=0; order[1]=1; }
							for(int c=0;c<2;c++) {
								switch (order[c]) {
								case 0:
									if ((map[idx+width+1]==1) && (map[idx+1]==0)) { xdir=1; found=true; }
									break;
								case 1:
									if ((map[idx+width-1]==1) && (map[idx-1]==0)) { xdir=-1; found=true; }
									break;
								}
								if (found) break;
							}
							if (found==false) ydir=1;
						} else {
							if (r.nextInt(10)>4) ydir=1; // go down
						}
					}

				} else {
					// The swan turns back if there is no floor ahead or there is a wall ahead.
					if ((map[idx+width+xdir]==0) || (map[idx+xdir]==1)) xdir*=-1;   // change direction
				}

			}

			// move swan
			if (ydir==0) {
				// The swan moves 1 px per update, so crossing one cell takes 32 updates.
				ox+=xdir;
				if ((ox==32) || (ox==-32)) {
					ox=0; x+=xdir;
				}
			} else {
				oy+=ydir;
				if ((oy==32) || (oy==-32)) {
					oy=0; y+=ydir;
				}
			}

		}
	}

	public void draw(Graphics g) {
		if (active == true) {
			int fidx=0;
			
			if (frozen>0) {
				// frozen counts down from 240 in update. For the first 160 updates frame 1 shows.
				// For the last 80 it blinks every 6 draw calls.
				if (frozen<80) {
					fc++;
					if (fc>5) {
						fc=0;
						alt = 1 - alt;
						frame = alt;
					}
				} else {
					fc=0;
					frame=1;
				}
			} else {
				frame=0;
				alt=0;
			}
			
			if (ydir==0) {
				// Strip columns are 0-1 facing right, 2-3 facing left and 4-5 climbing.
				if (xdir==1) fidx=(0+frame)*32;
				if (xdir==-1) fidx=(2+frame)*32;
			}else{
				fidx=(4+frame)*32;
			}
			
			dest.x = x * 32 + ox;
			dest.y = y * 32 + oy;
	
			src.x = fidx;
	
			g.drawImage(img,dest.x,dest.y,dest.x+32,dest.y+32,src.x,src.y,src.x+32,src.y+32,null);
		}
	}

	public boolean hit(Rectangle p) {
		Rectangle s;
		
		boolean hit = false;

		if (active == true) {
			// A frozen swan can't hurt the player.
			if (frozen>0) return hit;

			// Generate a rectangle for the swan 
			int px = x * 32 + ox + 6;
			int py = y * 32 + oy;

			// The hitbox is 20 px wide, inset 6 px from the cell's left edge.
			s=new Rectangle(px,py,20,32);
			if ((s.intersects(p)) || (p.intersects(s))) hit=true;
		}

		return hit;
	}

	public boolean shot_hit(int gx, int gy) {
		
		if (active == true) {
			if (frozen>0) return false;
	
			int px= x * 32 + ox;    // 32x32 block
			int py= y * 32 + oy;    // Top left for swan object
	
			gx+=4; // Add half the bullet nub
			gy+=4;
	
			if ((gx>=px) && (gx<=px+32)) {
				if ((gy>=py) && (gy<=py+32)) {
					// A shot freezes the swan for 240 updates.
					frozen=240;
					return true;
				}
			}
		}

		return false;
	}
}
