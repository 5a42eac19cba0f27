/*
 * Runs the game window: a Swing panel whose paint method both draws and, in the PLAY state,
 * advances the game, driven by a background thread that calls repaint about 60 times a second. Key
 * events move a GameState machine from TITLE through READY, PLAY and the end screens, while arrow
 * and space presses are kept as boolean flags that paint reads each frame. The static Map holds
 * the level, player, swans and shots, and Title draws the text screens. The key handlers call
 * Map.load before entering READY and Map.reset before entering PLAY, so positions and the bonus
 * are set before paint first uses them.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Chuckie extends JPanel implements KeyListener 
{
    private static final String title = "Chuckie Egg Future";
    private static final String url = "http://retrogames.example";
    private static final String version = "v0.1 (30/05/20)";
    private static final int swidth = 640;
    private static final int sheight = 480;
    private static final int fps = 60;							// Frames per second...
    /**
     * Integer division gives 1000/60 = 16 ms, so the loop aims for about 62 frames a second rather
     * than exactly 60.
     */
    private static int fpsdelay = 1000/fps;						// Delay in ms between frames

    /**
     * Static, so it is created once with the class; tile images, the player and the highscore
     * carry across games.
     */
    static Map mymap = new Map();								// Game map and tile graphics
    static Title mytitle = new Title();							// Load the intro screen

    /**
     * xd and yd hold the -1, 0 or 1 step built from the arrow flags each PLAY frame; currentlevel
     * runs 1 to 6 while currentmap cycles 1 to 3.
     */
    int xd = 0, yd = 0, currentlevel = 1, currentmap = 1;	
    public enum GameState { TITLE, PLAY, FAIL, LEVELDONE, COMPLETED, READY }
    GameState state = GameState.TITLE;
    /**
     * Set by keyPressed and cleared by keyReleased, so they show which keys are held; paint reads
     * them once per frame instead of acting on each key event.
     */
    boolean up=false, down=false, left=false, right=false, fire=false;
    /**
     * Frames left before space can fire again; paint lowers it by one per PLAY frame.
     */
    int firedelay = 0;
    /**
     * mirror becomes true once the three maps have been played, so levels 4 to 6 load them flipped
     * left to right.
     */
    boolean spacedown = false, escapedown = false, mirror = false;
    FontMetrics fmetric;
    final Font smlFont = new Font("Arial", Font.PLAIN, 14);
    final Font medFont = new Font("Arial", Font.PLAIN, 16);
    final Font bigFont = new Font("Arial", Font.PLAIN, 20);

    public Chuckie()
    {
        // The panel must hold focus to receive key events.
        setFocusable(true); requestFocus();
        setPreferredSize(new Dimension(swidth, sheight));
        addKeyListener(this);
        // Because paint advances the game in PLAY, this endless repaint loop is also the game
        // clock.
        new Thread()
        {
            public void run()
            {
                while(true)
                {
                    repaint();
                    try {
                        Thread.sleep(fpsdelay);
                    } catch(InterruptedException ex) { }
                }
            }
        }.start();

        state = GameState.TITLE;							// Set title screen active
    }

    public static void main(String[] args)
    {
        JFrame frame = new JFrame(title);
        frame.setResizable(false);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setContentPane(new Chuckie());
        frame.pack();
        frame.setVisible(true);
    }

    // Define HUD stuff...
    final String[] hud_text = { "Score", "Shots", "Time", "Lives" };
    String[] hud_value = { "0", "1", "2", "3" };
    /**
     * Lays out four 160-pixel columns across the 640-pixel width and centres each label and value;
     * e.g. a label 40 pixels wide gets offset (160-40)>>1 = 60, so in column 1 it starts at x =
     * 220.
     */
    void show_hud(Graphics g)
    {
        g.setFont( smlFont );
        fmetric = g.getFontMetrics(smlFont);
        g.setColor( Color.magenta );
        for(int i=0; i<4; i++)
        {
            int offset = ((160 - fmetric.stringWidth(hud_text[i])) >> 1);
            g.drawString (hud_text[i], (i*160) + offset, 16);
        }
        g.setColor( Color.cyan );
        for(int i=0; i<4; i++)
        {
            int offset = ((160 - fmetric.stringWidth(hud_value[i])) >> 1);
            g.drawString (hud_value[i], (i*160) + offset, 32);
        }
    }

    /**
     * The remaining time bonus is what appears under the Time label.
     */
    public void update_hud()
    {
        hud_value[0] = String.valueOf(mymap.myplayer.score);
        hud_value[1] = String.valueOf(mymap.myplayer.shots);
        hud_value[2] = String.valueOf(mymap.bonus);
        hud_value[3] = String.valueOf(mymap.myplayer.lives);
    }

    /**
     * Dashes stay on screen until the first PLAY frame fills in real values.
     */
    public void reset_hud()
    {
        hud_value[0] = "-";
        hud_value[1] = "-";
        hud_value[2] = "-";
        hud_value[3] = "-";
    }

    void draw_bg(Graphics g)
    {
        g.setColor(Color.black);
        g.fillRect(0,0,swidth,sheight);
    }

    /**
     * Each branch clears the screen to black first. Only PLAY changes game state; the other
     * branches use draw_only, which shows the scene without moving swans or shots or ticking the
     * bonus.
     */
    public void paint(Graphics g)
    {
        switch(state)
        {
            case TITLE:
                draw_bg(g);
                mytitle.welcome(g, mymap.highscore);
                break;
            case READY:
                draw_bg(g);
                mymap.draw_only(g);
                show_hud(g);
                mytitle.ready(g, currentlevel);
                break;
            case PLAY:
                // Later flags win: holding left and right together gives xd = 1, and up with down
                // gives yd = 1.
                xd = 0;
                yd = 0;
                if(left) xd=-1;
                if(right) xd=1;
                if(up) yd=-1;
                if(down) yd=1;
                // The player moves before draw, and draw moves swans and shots, so check sees this
                // frame's positions.
                mymap.move(xd,yd,fire);
                draw_bg(g);
                mymap.draw(g);
                show_hud(g);
                // The HUD is drawn before update_hud refreshes it, so the shown values lag one
                // frame.
                update_hud();  
                // check lowers lives itself, so a life is lost on the frame the hit happens and
                // the state change keeps the next frame from repeating it.
                int check = mymap.check();
                if(check==1)  // Lost Life
                {
                    state = GameState.READY;
                }
                if(check==2) // No more lives!
                {
                    state = GameState.FAIL;
                }
                if(check==3) // Ran out of time!
                {
                    state = GameState.FAIL;
                }
                // Tested after check, so a frame that both loses a life and clears the last egg
                // ends in LEVELDONE; all_eggs also adds the bonus to the score when it returns
                // true.
                if(mymap.all_eggs()) // Collected all the eggs!
                {
                    state = GameState.LEVELDONE;
                }
                if(firedelay>0) { firedelay--; }
                // Cleared every frame, so one accepted press fires at most one shot.
                fire=false;
                break;
            case FAIL:
                draw_bg(g);
                mymap.draw_only(g);
                show_hud(g);
                mytitle.gameover(g, hud_value[0]);
                break;
            case COMPLETED:
                draw_bg(g);
                mymap.draw_only(g);
                show_hud(g);
                mytitle.gamedone(g, hud_value[0]);
                break;
            case LEVELDONE:
                draw_bg(g);
                mymap.draw_only(g);
                show_hud(g);
                mytitle.leveldone(g);
                break;
        }
    }

    public void keyTyped(KeyEvent e)      
    {
        char key = e.getKeyChar();
        switch(state)
        {
            case TITLE:
                if(key == ' ') {
                    spacedown = false;
                    // Starting a game resets level, map and mirror; loading map 1 unflipped also
                    // sets score 0 and lives 3.
                    currentlevel = 1;
                    currentmap = 1;
                    mirror = false;
                    mymap.load(currentmap, mirror);
                    reset_hud();
                    state = GameState.READY;
                }
                break;
            case READY:
                if(key == ' ') {
                    // Restores player and swan start positions and clears shots, both for a new
                    // level and after a lost life; held-key flags are cleared so no stale input
                    // carries into PLAY.
                    mymap.reset();
                    state = GameState.PLAY;
                    up=false; down=false; left=false; right=false; fire=false;
                    firedelay = 0;
                }
                break;
            case PLAY:
                if(key == KeyEvent.VK_ESCAPE) { state = GameState.TITLE; }
                if(key == 'c') { mymap.cheat(); }
                // Quitting records a highscore before showing the game-over screen.
                if(key == 'q') { mymap.is_highscore(); state = GameState.FAIL; }
                break;
            case FAIL:
                if(key == ' ') { state = GameState.TITLE; }
                break;
            case LEVELDONE:
                if(key == ' ') {
                    // Maps run 1, 2, 3, then wrap to 1, 2, 3 mirrored; e.g. leaving level 3 gives
                    // level 4 with currentmap 4 becoming 1 and mirror true. After level 6 the game
                    // is completed.
                    if(currentlevel<6) {
                        currentlevel++;
                        currentmap++;
                        if(currentmap>3) { currentmap=1; mirror = true; }
                        mymap.load(currentmap, mirror);
                        state = GameState.READY;
                    }
                    else { mymap.is_highscore(); state = GameState.COMPLETED; }
                }
                break;
            case COMPLETED:
                if(key == ' ') { state = GameState.TITLE; }
                break;
        }
    }

    public void keyReleased(KeyEvent e)
    {
        // Movement flags change only during PLAY; READY clears them on the way in.
        if(state == GameState.PLAY)
        {
            switch(e.getKeyCode())
            {
                case KeyEvent.VK_UP:
                    up=false;
                    break;
                case KeyEvent.VK_DOWN:
                    down=false;
                    break;
                case KeyEvent.VK_LEFT:
                    left=false;
                    break;
                case KeyEvent.VK_RIGHT:
                    right=false;
                    break;
                case KeyEvent.VK_SPACE:
                    fire=false;
                    break;
            }
        }
    }

    public void keyPressed(KeyEvent e)    
    {
        if(state == GameState.PLAY)
        {
            switch(e.getKeyCode())
            {
                case KeyEvent.VK_UP:
                    up=true;
                    break;
                case KeyEvent.VK_DOWN:
                    down=true;
                    break;
                case KeyEvent.VK_LEFT:
                    left=true;
                    break;
                case KeyEvent.VK_RIGHT:
                    right=true;
                    break;
                case KeyEvent.VK_SPACE:
                    // A held key repeats its press, so a new shot waits until the delay has run out.
                    if(firedelay==0) {
                        fire = true;
                        // 30 frames is about half a second at the repaint rate.
                        firedelay = 30;
                    }
                    break;
            }
        }
    }
}
