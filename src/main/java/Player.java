import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.imageio.ImageIO;

/**
 * Position is a cell (x, y) on the 32 px grid plus a pixel offset (ox, oy) inside it. The screen
 * is x*32+ox, y*32+oy. The sprite image is static, so all players share one copy.
 */
public class Player {

	private final int width = 20;
	private final int height = 15;

	int score = 0;
	int shots = 3;
	int lives;

	private static Image img;
	private static boolean gfxloaded = false;

	int x, y;
	int ox, oy;
	int fc;
	int frame;
	int xdir, ydir;
	int sprite;

	int jump = 0;

	int facing;

	Rectangle block = new Rectangle(0,0,32,32);
	Rectangle pblock = new Rectangle(0,0,24,32);
	Rectangle eggblock = new Rectangle(0,0,32,15);

	Rectangle dest = new Rectangle(0,0,32,32);
	Rectangle src = new Rectangle(0,0,32,32);

	public Player() {
		if (gfxloaded == false) {
			try {
				// gfxloaded is only set after a good read, so a failed load is tried again by the
				// next constructor.
				img = ImageIO.read(getClass().getResource("gfx/players.gif"));
				gfxloaded = true;
			} catch(Exception e) {
				System.out.println("Problem loading the MAP sprites");
			}
		}
		reset();
	}
	
	public void set(int x, int y) {
		reset();
		this.x = x;
		this.y = y;
	}

	/**
	 * Score and lives are kept across a reset. Only position, motion and ammo go back to their
	 * start values.
	 */
	public void reset() {
		x = 0;
		y = 0;
		ox = 0;
		oy = 0;
		fc = 0;
		frame = 0;
		xdir = 0;
		ydir = 0;
		sprite = 0;
		jump = 0;

		facing = -1;

		shots = 3;
	}

	// returns true if the player touches a particular type of tile; eggs and pickups are collected on contact
	private boolean onmap(byte map[], int dx, int dy, int type) {
		// The 24 px wide pblock is inset 4 px, so it sits centred in the 32 px cell. dx and dy
		// probe 2 px ahead of the player.
		int px = x * 32 + ox + dx + 4;
		int py = y * 32 + oy + dy;

		pblock.x = px;
		pblock.y = py;

		for(int yy=0;yy<height;yy++) {
			block.y = yy * 32;
			for(int xx=0;xx<width;xx++) {
				// The map is row-major with width columns, so cell (xx, yy) is at yy*width+xx.
				byte sv = map[(yy * width) + xx];
				if (sv == type) {
					switch (sv) {
					case 3:
						// Eggs and pickups only count in the lower 15 px of their cell, rows 17 to
						// 31.
						eggblock.x = xx * 32;
						eggblock.y = yy * 32 + 17;
						if ((pblock.intersects(eggblock)) || (eggblock.intersects(pblock))) {
							// A collected egg becomes tile 5. The method returns on the first
							// match, so one call collects at most one tile.
							map[(yy*width)+xx]=5;
							return true;
						}
						break;
					case 4:
						eggblock.x = xx * 32;
						eggblock.y = yy * 32 + 17;
						if ((pblock.intersects(eggblock)) || (eggblock.intersects(pblock))) {
							map[(yy*width)+xx]=0;
							return true;
						}
						break;
					default:
						block.x = xx * 32;
						if ((pblock.intersects(block)) || (block.intersects(pblock))) return true;
						break;
					}
				}
			}
		}

		return false;
	}

	public void update(byte map[], int dx, int dy) {
		xdir=dx;
		ydir=dy;

		if (xdir != 0) facing = xdir;

		// Has the player collided with an egg?
		if (onmap(map,0,0,3)) {
			score+=10;
		}

		// Has the player collided with a shot pickup?
		if (onmap(map,0,0,4)) {
			shots+=3;
			score+=5;
		}

		// Is the player standing on a platform?
		if (onmap(map,0,2,1)) {
			if (ydir==-1) {
				// The counter is decremented before each move, so jump=20 gives 19 steps of 2 px,
				// a 38 px rise.
				jump=20;
			}
		}

		// Has the player landed on a ladder?
		if (onmap(map,0,0,2)) {
			jump = 0;
		}

		// Is the player jumping?
		if (jump>0) {
			jump--;

			// Has the player hit a platform above?
			if (onmap(map,0,-2,1)) jump = 0;

			if (jump > 0) {
				oy-=2;
				if (oy < 0) {
					// Offsets move in 2 px steps, so they stay even and wrap between 0 and 30.
					y--; oy = 30;
				}
			}
		} else if (onmap(map,0,0,2)==false) {
			// Is the player falling through space?
			if (onmap(map,0,2,1)==false) {
				// Make the player fall
				oy+=2;
				if (oy>=32) { y++; oy=0; }
			}
		} else {
			// The player is on a ladder
			switch (ydir) {
			case -1:
				if (onmap(map,0,-2,1)==false) {
					oy-=2;
					if (oy < 0) {
						y--; oy = 30;
					}
				}
				fc++;
				sprite=4;
				break;
			case 1:
				if (onmap(map,0,2,1)==false) {
					oy+=2;
					if (oy == 32) {
						y++; oy = 0;
					}
				}
				fc++;
				sprite=4;
				break;
			case 0:
				break;
			}
		}

		// left and right
		switch (xdir) {
		case -1:
			if ((x>0)||(ox>0)) {
				if (onmap(map,-2,0,1)==false) {
					// no walls in front
					ox-=2;
					if (ox < 0) {
						x--; ox = 30;
					}

					fc++;
					sprite=0;
				}
			}
			break;
		case 0:
			break;
		case 1:
			// Moving right stops once the player reaches column 19.
			if (x<19) {
				if (onmap(map,2,0,1)==false) {
					// no walls in front
					ox+=2;
					if (ox>30) {
						x++; ox = 0;
					}
					fc++;
					sprite = 2;
				}
			}
			break;
		}

		// fc counts moving updates. Every 5 of them, frame flips between 0 and 1.
		if (fc >= 5) {
			frame = 1 - frame;
			fc = 0;
		}
	}

	public void draw(Graphics g) {
		dest.x = x * 32 + ox;
		dest.y = y * 32 + oy;

		// sprite picks the strip column: 0 left, 2 right, 4 ladder. For example, sprite 2 with
		// frame 1 gives src.x=96.
		src.x = (sprite + frame) * 32;

		g.drawImage(img,dest.x,dest.y,dest.x+32,dest.y+32,src.x,src.y,src.x+32,src.y+32,null);
	}

	/**
	 * This returns the shared pblock, which the next onmap call moves.
	 */
	public Rectangle player_rect() {
		pblock.x = x * 32 + ox + 4;
		pblock.y = y * 32 + oy;

		return pblock;
	}

	public boolean shot_hit(int gx, int gy) {
		int px= x * 32 + ox + 8;    // Middle 16 pixels of the 32x32 block
		int py= y * 32 + oy;        // Top left for player object

		gx+=4; // Add half the bullet nub
		gy+=4;

		// The bounds are inclusive, so the hit area is 17 px wide and 33 px tall.
		if ((gx>=px) && (gx<=px+16)) {
			if ((gy>=py) && (gy<=py+32)) return true;
		}

		return false;
	}

}
