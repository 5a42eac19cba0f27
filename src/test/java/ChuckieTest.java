/*
 * Tests the game by feeding AWT key events to a Chuckie panel and running one game tick per paint
 * call on an offscreen image. Each test gets a new panel but reaches the map through the static
 * Chuckie.mymap, so it clears the high score and reseeds Map.r first. The helpers type, hold and
 * tick stand for a typed key, a key held over several frames, and frames passing. Positions are
 * checked in pixels as tile * 32 + offset.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the game panel as the window does: key events in, one game tick per paint call.
 * Map 1 has the player start at (6,13) on the floor row, a ladder at column 3 from row 10 to
 * 13 and a gap in the floor at column 9.
 */
class ChuckieTest {
    Chuckie game;
    Map map;
    /**
     * Gives paint a 640x480 surface to draw on, so ticks run without a window.
     */
    Graphics g = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB).getGraphics();

    @BeforeEach
    void newWindow() {
        game = new Chuckie();
        // The map is shared through a static field, so its high score is reset here.
        map = Chuckie.mymap;
        map.highscore = 0;
        // A fixed seed makes any random choice the game makes repeat in every run.
        Map.r.setSeed(1);
    }

    /**
     * A KEY_TYPED event carries its character with keycode VK_UNDEFINED.
     */
    void type(char key) { game.keyTyped(new KeyEvent(game, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, key)); }

    /**
     * Presses the key, runs the given number of ticks, then releases it.
     */
    void hold(int code, int ticks) {
        game.keyPressed(new KeyEvent(game, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
        tick(ticks);
        game.keyReleased(new KeyEvent(game, KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    void tick(int ticks) { for (int i = 0; i < ticks; i++) game.paint(g); }

    /** Space from the title or ready screen until play starts, with the drones kept out of the way. */
    Player play() {
        while (game.state != Chuckie.GameState.PLAY) type(' ');
        // Deactivates every drone so that only the drone a test places can meet the player.
        for (Swan s : map.myswan) s.active = false;
        return map.myplayer;
    }

    Swan drone(int x, int y, int xdir) {
        // Reuses the first drone and gives it a long fire delay, so it only moves.
        Swan s = map.myswan[0];
        s.set(x, y);
        s.xdir = xdir;
        s.firedelay = 999;
        return s;
    }

    /**
     * Counts cells holding the given tile code in the flat map array (300 cells, 20 per row).
     */
    long count(int tile) { long n = 0; for (byte c : map.map) if (c == tile) n++; return n; }

    @Test
    void spaceOnTitleStartsNewGame() {
        map.myplayer.score = 70;
        map.myplayer.lives = 1;
        type(' ');
        assertEquals(Chuckie.GameState.READY, game.state);
        assertEquals(0, map.myplayer.score);
        assertEquals(3, map.myplayer.lives);
        // Map 1 starts with 12 cells of code 3.
        assertEquals(12, count(3));
        assertEquals(6, map.myplayer.x);
        assertEquals(13, map.myplayer.y);
        tick(1);
        type(' ');
        assertEquals(Chuckie.GameState.PLAY, game.state);
    }

    @Test
    void arrowsWalkClimbJumpAndFall() {
        Player p = play();
        hold(KeyEvent.VK_RIGHT, 16);
        // Sixteen ticks move the player from 6 * 32 to 7 * 32 pixels, which is 2 pixels per tick.
        assertEquals(7 * 32, p.x * 32 + p.ox);
        p.set(1, 7);                                 // the wall is column 0
        hold(KeyEvent.VK_LEFT, 20);
        // Twenty ticks at 2 pixels would end at -8, but the player stops at pixel 28.
        assertEquals(28, p.x * 32 + p.ox);
        p.set(3, 13);                                // foot of the ladder
        hold(KeyEvent.VK_UP, 48);
        // Forty-eight ticks climb 96 pixels, from row 13 to row 10.
        assertEquals(10 * 32, p.y * 32 + p.oy);
        p.set(6, 4);                                 // nothing above row 4
        hold(KeyEvent.VK_UP, 19);
        // Nineteen ticks of jumping rise 38 pixels above row 4.
        assertEquals(4 * 32 - 38, p.y * 32 + p.oy);
        tick(40);
        // After the jump, the player lands back on row 4.
        assertEquals(4 * 32, p.y * 32 + p.oy);
        p.set(1, 4);                                 // no floor under (1,4): lands on row 7
        tick(60);
        assertEquals(7 * 32, p.y * 32 + p.oy);
    }

    @Test
    void eggsScoreAndSeedGivesShots() {
        Player p = play();
        p.set(16, 13);
        tick(1);
        assertEquals(10, p.score);
        // Code 3 at (16,13) scores 10 and becomes code 5.
        assertEquals(5, map.get(16, 13));
        p.set(15, 13);
        tick(1);
        assertEquals(6, p.shots);
        assertEquals(15, p.score);
        // The cell at (15,13) gives 5 points and 6 shots, and is then emptied.
        assertEquals(0, map.get(15, 13));
        assertEquals("6", game.hud_value[1]);
    }

    @Test
    void shotFreezesDroneThatThenCannotHarm() {
        Player p = play();
        Swan s = drone(8, 13, -1);
        hold(KeyEvent.VK_RIGHT, 1);
        // One step right, then a shot fired to the right, leaves 2 shots.
        hold(KeyEvent.VK_SPACE, 1);
        assertEquals(2, p.shots);
        assertEquals(1, map.shot[0].xdir);
        hold(KeyEvent.VK_SPACE, 1);                  // a held key's repeat fires nothing more
        assertEquals(2, p.shots);
        tick(15);
        assertTrue(s.frozen > 0);
        // The shot's owner reads -1 once it has frozen the drone.
        assertEquals(-1, map.shot[0].owner);
        s.x = p.x;
        s.ox = p.ox;
        tick(13);
        // A frozen drone on the player's tile does not end play.
        assertEquals(Chuckie.GameState.PLAY, game.state);
        p.shots = 0;
        hold(KeyEvent.VK_SPACE, 1);
        assertEquals(0, p.shots);
    }

    @Test
    void dronesShotsAndFallsCostLivesUntilGameOver() {
        Player p = play();
        drone(p.x, p.y, 1);
        tick(1);
        assertEquals(Chuckie.GameState.READY, game.state);
        assertEquals(2, p.lives);

        p = play();
        drone(4, 13, 1).firedelay = 0;               // fires at the player along row 13
        p.set(8, 13);
        // Runs at most 200 ticks, stopping as soon as a hit leaves PLAY.
        for (int i = 0; i < 200 && game.state == Chuckie.GameState.PLAY; i++) tick(1);
        assertTrue(map.player_hit_by_shot);
        assertEquals(Chuckie.GameState.READY, game.state);
        assertEquals(1, p.lives);

        p = play();
        p.score = 40;
        p.set(9, 13);                                // over the gap in the floor
        tick(60);
        // Falling through the gap with one life left ends the game.
        assertEquals(Chuckie.GameState.FAIL, game.state);
        type(' ');
        tick(1);
        assertEquals(Chuckie.GameState.TITLE, game.state);
        assertEquals(40, map.highscore);

        play();
        map.set_bonus(1);
        // With the bonus set to 1, thirty ticks end the game.
        tick(30);
        assertEquals(Chuckie.GameState.FAIL, game.state);
    }

    @Test
    void layingEveryEggFinishesLevelsThenTheGame() {
        int[][] starts = { { 6, 13 }, { 5, 4 }, { 6, 13 }, { 13, 13 }, { 14, 4 }, { 13, 13 } };
        type(' ');
        // Keeps level 1's map before play changes it, for the level 4 check.
        byte[] first = map.map_copy.clone();
        for (int level = 1; level <= 6; level++) {
            assertEquals(level, game.currentlevel);
            Player p = play();
            assertArrayEquals(starts[level - 1], new int[] { p.x, p.y });
            if (level == 4)
                for (int i = 0; i < 300; i++) assertEquals(first[i - i % 20 + 19 - i % 20], map.map_copy[i]);
            // Turns every code 3 cell into code 5, which completes the level on the next tick.
            for (int i = 0; i < 300; i++) if (map.map[i] == 3) map.map[i] = 5;
            // Finishing a level adds the remaining bonus to the score.
            int score = p.score + map.bonus;
            tick(1);
            assertEquals(Chuckie.GameState.LEVELDONE, game.state);
            assertEquals(score, p.score);
            type(' ');
        }
        assertEquals(Chuckie.GameState.COMPLETED, game.state);
        assertEquals(map.myplayer.score, map.highscore);
    }

    @Test
    void escapeQuitAndCheatKeys() {
        Player p = play();
        type('c');
        // The 'c' key turns 11 of the 12 code 3 cells into code 5.
        assertEquals(11, count(5));
        assertEquals(1, count(3));
        p.score = 30;
        type('q');
        assertEquals(Chuckie.GameState.FAIL, game.state);
        assertEquals(30, map.highscore);
        type(' ');
        play();
        // Character 27 is Escape.
        type((char) 27);
        assertEquals(Chuckie.GameState.TITLE, game.state);
    }

    @Test
    void loadRefusesMissingAndNot8BitMaps() {
        assertFalse(map.load(7, false));
        assertFalse(map.load(9, false));             // map9.bmp is map 1 with depth 4
        assertTrue(map.load(1, false));
    }

    @Test
    void droneTurnsBackAtGapInFloor() {
        play();
        Swan s = drone(8, 13, 1);
        for (int i = 0; i < 40; i++) s.update(map.map);
        assertEquals(-1, s.xdir);
        // The gap at column 9 turns the drone back, so it ends at column 7 heading left.
        assertEquals(7, s.x);
    }
}
