/*
 * Holds one level as a grid of tile codes read from an 8-bit BMP, together with the player, ten
 * swans and a pool of fifty shots that move over it. load fills map and map_copy, optionally flips
 * them, then calls reset, which turns the swan and player start tiles into actor positions. Each
 * PLAY frame the game calls move for the player, then draw to update swans, shots and the time
 * bonus, then check and all_eggs to decide the outcome; draw_only renders the same scene without
 * advancing anything. Tile images are static and shared by all instances.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.InputStream;
import java.util.Random;

import javax.imageio.ImageIO;

class Map 
{
    /**
     * Shot pool: owner -1 marks a free slot, 0 a player shot and 1 a swan shot.
     */
    Shotxy[] shot = new Shotxy[50];
    static Random r = new Random();

    public int highscore=0; 
    int width, height, depth;	// Dimensions and bit-depth of bitmap image
    /**
     * fc counts draw frames toward the next bonus decrement; bonus is the time left and is added
     * to the score when the level is cleared.
     */
    int fc, bonus;

    /**
     * gfxloaded stays false if any image fails to load, so the next Map instance tries again.
     */
    private static Image block, ladder, seed, egg, shot_img;
    private static boolean gfxloaded = false;

    /**
     * 300 bytes fit a 20 by 15 tile level, which at 32 pixels a tile covers the 640 by 480 screen.
     */
    byte[] map = new byte[300];			// Map data
    byte[] map_copy = new byte[300];	// Copy of the loaded map data (used to restore start positions)

    Swan[] myswan = new Swan[10];

    Player myplayer = new Player();
    boolean player_hit_by_shot;

    /**
     * Scratch rectangles for egg drawing; src.x picks a 32-pixel frame of the egg image, 0 for an
     * unlaid egg and 32 for a laid one.
     */
    static Rectangle dest = new Rectangle(0,0,32,32);
    static Rectangle src = new Rectangle(0,0,32,32);

    public Map()
    {
        // Load up the tile bitmaps...
        if(gfxloaded==false)
        {
            try {
                block = ImageIO.read(getClass().getResource("gfx/block.gif"));
                ladder = ImageIO.read(getClass().getResource("gfx/ladder.gif"));
                seed = ImageIO.read(getClass().getResource("gfx/seed.gif"));
                egg = ImageIO.read(getClass().getResource("gfx/egg.gif"));
                shot_img = ImageIO.read(getClass().getResource("gfx/shot.gif"));
                gfxloaded = true;
            } catch (Exception e) { System.out.println("Problem loading the MAP sprites"); }
        }

        for(int i=0; i<myswan.length; i++) { myswan[i] = new Swan(); }
        // Both pools are filled up front, so reset and shot_add only change fields and never
        // allocate.
        for(int i=0; i<shot.length; i++) { shot[i] = new Shotxy(); }
    }

    public boolean load(int mapno, boolean flip)
    {
        try {
            InputStream in = getClass().getResourceAsStream("levels/map" + mapno + ".bmp");
            byte[] buffer = in.readAllBytes();
            in.close();

            // BMP header fields are little-endian: bytes 10-11 give the pixel data offset, 18-19
            // the width, 22-23 the height and 28-29 the bits per pixel; only the low two bytes of
            // each are read.
            int offset = (buffer[10]&0xff) + ((buffer[11]&0xff) << 8);
            width = (buffer[18]&0xff) + ((buffer[19]&0xff) << 8);
            height = (buffer[22]&0xff) + ((buffer[23]&0xff) << 8);
            depth = (buffer[28]&0xff) + ((buffer[29]&0xff) << 8);
            // A 20 by 15 level needs exactly 300 bytes, the whole buffer.
            if((width*height) > map.length) { System.out.println("Level is too big for map buffer! "+buffer.length+" > "+map.length); return false; }

            // If we have a 8 bit image then load it into the map buffer...
            if(depth==8) {
                int cnt=0;
                // BMP stores rows bottom-up, so y runs from the last row down to 0 to put the top
                // row first in map.
                for(int y=height-1; y>-1; y--) {
                    for(int x=0; x<width; x++) { 
                        map[cnt]=buffer[offset+((y*width)+x)];
                        // Pixel values 5 and 6 become 15 and 16, the swan and player start codes
                        // reset looks for, which keeps them apart from tile 5, drawn as a laid
                        // egg.
                        if((map[cnt]==5)||(map[cnt]==6)) { map[cnt]=(byte)(map[cnt]+10); }	// Turn these numbers into something more useable
                        map_copy[cnt] = map[cnt];
                        cnt++;
                    }
                }
            }
            else { System.out.println("Depth should be 8 not "+depth); return false; }

            // Flipping before reset lets reset place the actors from the mirrored start tiles.
            if(flip) { mirror(); }
            reset();
            set_bonus(333);
            // Only a fresh game, map 1 unmirrored, resets score and lives; later levels keep them.
            if((mapno==1)&&(flip==false)) { myplayer.score = 0; myplayer.lives = 3; }
        } catch (Exception e) { System.out.println("Problem loading the map..."); return false; }

        return true;
    }

    public void reset()
    {
        // Only start tiles 15 and 16 are put back from map_copy, so eggs and seed already taken
        // stay gone after a lost life.
        int cnt=0;
        for(byte c: map_copy) {
            if((c==15)||(c==16)) { map[cnt]=c; }	// Copy starting swan and player data only
            cnt++;
        }

        int nextswan=0;
        player_hit_by_shot = false;
        for(int i=0; i<myswan.length; i++) { myswan[i].reset(); }
        shot_reset();
        // Each 15 goes to the next swan and a 16 to the player, and those cells are blanked so
        // they are neither drawn nor found again; if several cells hold 16, the last one scanned
        // wins.
        for(int y=0; y<height; y++) {
            for(int x=0; x<width; x++) {
                switch(get(x,y)) {
                    case 15:
                        myswan[nextswan].set(x,y);
                        set(x,y,(byte)0);
                        nextswan++;
                        break;
                    case 16:
                        myplayer.set(x,y);
                        set(x,y,(byte)0);
                        break;
                }
            }
        }
        // Restarting fc gives a full 30 frames before the next bonus decrement.
        fc = 0;
    }

    public void mirror()
    {
        // Each row is reversed through a 20-byte buffer, so width must not exceed 20; in a 20-wide
        // row the cell at x = 0 swaps with x = 19.
        byte[] line = new byte[20];
        for(int y=0; y<height; y++) {
            for(int x=0; x<width; x++) {
                line[x] = get(x,y);
            }
            for(int x=0; x<width; x++) {
                set(x,y,line[width-1-x]);
            }
        }

        int cnt=0;
        // map_copy is overwritten with the flipped grid so later resets restore mirrored start
        // positions.
        for(byte c: map) {
            map_copy[cnt] = c;
            cnt++;
        }
    }

    /**
     * Used for READY and the end screens: tiles, swans, player and live shots are drawn, and
     * nothing moves.
     */
    public void draw_only(Graphics g)
    {
        for(int y=0; y<height; y++) {
            for(int x=0; x<width; x++) {
                switch(get(x,y)) {
                    case 1:	// Block
                        g.drawImage(block, x*32, y*32, null);
                        break;
                    case 2:	// Ladder
                        g.drawImage(ladder, x*32, y*32, null);
                        break;
                    case 3:	// Unlaid egg
                        dest.x = x*32; dest.y = y*32;
                        src.x = 0;
                        g.drawImage(egg, dest.x, dest.y, dest.x+32, dest.y+32, 
                                src.x, src.y, src.x+32, src.y+32, null);
                        break;
                    case 4:	// Birdseed
                        g.drawImage(seed, x*32, y*32, null);
                        break;
                    case 5:	// Laid egg
                        dest.x = x*32; dest.y = y*32;
                        src.x = 32;
                        g.drawImage(egg, dest.x, dest.y, dest.x+32, dest.y+32, 
                                src.x, src.y, src.x+32, src.y+32, null);
                        break;
                }
            }
        }

        for(int i=0; i<myswan.length; i++) { 
            myswan[i].draw(g);
        }

        myplayer.draw(g);

        for (Shotxy s: shot) {
            if(s.owner!=-1) {
                g.drawImage(shot_img, s.x, s.y, null);
            }
        }
    }

    /**
     * Besides drawing, this advances the frame: swans move and are tested against player shots,
     * swans may fire, swan shots are tested against the player, shots move and the bonus clock
     * ticks.
     */
    public void draw(Graphics g)
    {
        // Draw level contents...
        for(int y=0; y<height; y++) {
            for(int x=0; x<width; x++) {
                switch(get(x,y)) {
                    case 1:	// Block
                        g.drawImage(block, x*32, y*32, null);
                        break;
                    case 2:	// Ladder
                        g.drawImage(ladder, x*32, y*32, null);
                        break;
                    case 3:	// Unlaid egg
                        dest.x = x*32; dest.y = y*32;
                        src.x = 0;
                        g.drawImage(egg, dest.x, dest.y, dest.x+32, dest.y+32, 
                                src.x, src.y, src.x+32, src.y+32, null);
                        break;
                    case 4:	// Birdseed
                        g.drawImage(seed, x*32, y*32, null);
                        break;
                    case 5:	// Laid egg
                        dest.x = x*32; dest.y = y*32;
                        src.x = 32;
                        g.drawImage(egg, dest.x, dest.y, dest.x+32, dest.y+32, 
                                src.x, src.y, src.x+32, src.y+32, null);
                        break;
                }
            }
        }

        for(int i=0; i<myswan.length; i++) { 
            // Swans move before the shot test, so a hit uses this frame's swan position.
            myswan[i].update(map);
            myswan[i].draw(g);
            if(myswan[i].active) {
                for(int s=0; s<shot.length; s++) {	// Check if shots has hit the swan :)
                    // Only player shots (owner 0) can hit a swan, and a shot that hits is freed;
                    // any effect on the swan comes from shot_hit.
                    if((shot[s].owner==0)&&(myswan[i].shot_hit(shot[s].x, shot[s].y))) {
                        shot[s].owner=-1;
                    }
                }
                // A swan fires only when not frozen, with its delay at 0, on the player's row and
                // facing the player; nextInt(10) > 7 passes for 8 or 9, a 2 in 10 chance per
                // frame, and firing sets a 150-frame delay.
                if((myswan[i].frozen==0)&&(myswan[i].firedelay==0)&&(myswan[i].y==myplayer.y)) {	// Shoot at player?
                    if((myswan[i].x>myplayer.x)&&(myswan[i].xdir==-1)&&(r.nextInt(10)>7)) { 
                        shot_add(myswan[i].x*32+myswan[i].ox, myswan[i].y*32+myswan[i].oy, myswan[i].xdir, 1); 
                        myswan[i].firedelay=150; 
                    }
                    if((myswan[i].x<myplayer.x)&&(myswan[i].xdir==1)&&(r.nextInt(10)>7)) { 
                        shot_add(myswan[i].x*32+myswan[i].ox, myswan[i].y*32+myswan[i].oy, myswan[i].xdir, 1); 
                        myswan[i].firedelay=150; 
                    }
                }
            }
        }

        myplayer.draw(g);

        // Draw any shots
        for(int i=0; i<shot.length; i++) {
            // A swan shot touching the player frees the shot, flags the hit for check and returns
            // at once, so that frame skips drawing and moving shots and the bonus tick.
            if((shot[i].owner==1)&&(myplayer.shot_hit(shot[i].x, shot[i].y))) {	// Player hit?
                shot[i].owner=-1;
                player_hit_by_shot = true;
                return;
            }
        }
        for (Shotxy s: shot) {
            if(s.owner!=-1) {
                g.drawImage(shot_img, s.x, s.y, null);
            }
        }
        // Shots move after being drawn, so the next frame's collision tests use their new
        // positions.
        shots_update();

        // Count down the time bonus
        fc++;
        // At 16 ms a frame, 333 × 30 frames × 16 ms is about 160 seconds for a full bonus.
        if(fc==30) {
            fc=0;
            bonus--;
        }
    }


    public void move(int x, int y, boolean fire)
    {
        // The player moves before firing, so a shot starts from the new position in the facing
        // direction; fire does nothing when shots is 0.
        myplayer.update(map, x, y);
        if(fire) {
            if(myplayer.shots>0) {
                shot_add(myplayer.x*32+myplayer.ox, myplayer.y*32+myplayer.oy, myplayer.facing, 0); 
                myplayer.shots--;
            }
        }
    }

    // 0 = fine, 1 = loose a life, 2 = game over, 3 = out of time
    public int check()
    {
        // Lives are lowered here, so each call that finds a hit costs one life.
        int status = 0;

        for(int i=0; i<myswan.length; i++) {
            if(myswan[i].hit(myplayer.player_rect())) { status=1; break; }	// Swan killed player?
            if(player_hit_by_shot) { status=1; break; }	// Shot hit?
        }
        if(myplayer.y==16) { status=1; }
        if(status==1) {

            myplayer.lives--;
            if(myplayer.lives>0) return 1;
            // On the last life the highscore is updated before game over is reported; e.g. lives 1
            // drops to 0 and the call returns 2.
            if(myplayer.score>highscore) highscore=myplayer.score;

            return 2;
        }

        // Running out of time costs no life; it ends the game after recording a highscore.
        if(bonus<=0) { 
            if(myplayer.score>highscore) highscore=myplayer.score; 
            return 3; 
        }	// Ran out of time!

        return 0;
    }

    /**
     * Called when the game ends by quitting or completion, paths where check does not record the
     * score.
     */
    public boolean is_highscore() { 
        if(myplayer.score>highscore) { highscore=myplayer.score; return true; }
        return false;
    }

    /**
     * Row-major indexing with no bounds check: in a 20-wide level, cell (3,2) is map[2*20+3] =
     * map[43].
     */
    byte get(int x, int y) { return map[(y*width) + x]; }
    void set(int x, int y, byte tile) { map[(y*width) + x] = tile; }
    public void set_bonus(int s) { bonus = s; }
    public void cheat() {
        // Turns unlaid eggs (3) into laid ones (5) from the start of the grid, stopping once
        // eleven 5s have been counted.
        int eggs=0;
        for(int i=0; i<map.length; i++) { 
            if(map[i]==3) { map[i]=5; }
            if(map[i]==5) { eggs++; }
            if(eggs==11) { return; }
        }
    }

    // Returns true if all eggs have been collected...
    public boolean all_eggs() {
        // Adds the remaining bonus to the score each time it returns true, so callers must act on
        // the first true.
        for(byte c: map) { if(c==3) { return false; } }
        myplayer.score = myplayer.score + bonus;
        return true;
    }

    void shot_reset()
    {
        for(int i=0; i<shot.length; i++) {
            shot[i].owner = -1;	// Mark as free!
        }
    }

    /**
     * Returns the lowest free slot, or -1 when all 50 are in use.
     */
    int shot_free()
    {
        for(int i=0; i<shot.length; i++) 
            if(shot[i].owner==-1) return i;

        return -1;
    }

    void shot_add(int x,int y,int xdir,int owner)
    {
        // When the pool is full the shot is dropped. The position is the pixel top-left plus 12 on
        // each axis; e.g. a player at tile (4,3) with no offset fires from (140,108).
        int free = shot_free();
        if(free>=0) {
            shot[free].owner = owner;
            shot[free].x = x+12; shot[free].y = y+12;
            shot[free].xdir = xdir; shot[free].ydir = 0;
        }
    }

    void shots_update()
    {
        // Player shots move 4 pixels a frame and swan shots 2; a shot leaving the 640 by 480 area
        // is freed. ydir is not used here, so shots travel only horizontally.
        for(int i=0; i<shot.length; i++) {
            if(shot[i].owner!=-1) {
                if(shot[i].owner==0) // Player?
                    shot[i].x = shot[i].x + (shot[i].xdir*4);
                else
                    shot[i].x = shot[i].x + (shot[i].xdir*2);

                if((shot[i].x<0)||(shot[i].x>640)) { shot[i].owner = -1; }	// Free's dead shot!
                if((shot[i].y<0)||(shot[i].y>480)) { shot[i].owner = -1; }	// Free's dead shot!
            }
        }
    }

}
