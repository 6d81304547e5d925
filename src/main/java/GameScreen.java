/*
 * Runs a side-scrolling platform game on a MIDP GameCanvas. A dedicated thread loops at most once
 * every 20 ms: it reads the key flags that keyPressed and keyReleased set, turns them into player
 * actions or menu input, and then forces a synchronous repaint. paint both draws the screen and
 * moves between screens, adding the measured frame time to per-screen timers. The integer screen
 * field is the state machine shared by the loop, paint and onMenuSelect. During play, renderGame
 * scrolls the view after the player, resolves sprite collisions, awards score and health, and
 * detects level clear or game over, while loadLevel builds each level's sprites from marker values
 * in the map.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import app.MapData;
import app.tilemap.BlockAttributes;
import app.tilemap.TileMap;
import app.config.MapOptions;
import app.io.MapReader;
import app.render.MapRenderer;
import app.render.LayerRenderer;
import app.render.tile.TileSheetRenderer;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The key callbacks write the key arrays that run reads on the game thread, and none of those
 * reads or writes is synchronized.
 */
final class GameScreen extends GameCanvas implements Runnable, CommandListener {

    // Screen options
    private static final int SCREEN_SPLASH = 1;
    /**
     * Values for the screen field: run picks its input handling and paint picks its drawing by
     * comparing against them, and 0 is the state before run first sets SCREEN_SPLASH.
     */
    private static final int SCREEN_INTRO = 2;
    private static final int SCREEN_TITLE = 3;
    private static final int SCREEN_MENU = 4;
    /**
     * SCREEN_CONTINUE is the saved-game menu, reached from main menu action 1 only when the
     * settings record a saved game.
     */
    private static final int SCREEN_CONTINUE = 5;
    private static final int SCREEN_NEWLEVEL = 6;
    /**
     * SCREEN_GAME is the only screen on which the arrow and fire keys drive the player and on
     * which the player and the other sprites are updated.
     */
    private static final int SCREEN_GAME = 7;
    /**
     * The game-over and level-clear screens still draw the level through renderGame, but it stays
     * frozen because every update there requires SCREEN_GAME.
     */
    private static final int SCREEN_GAMEOVER = 8;
    private static final int SCREEN_LEVELCLEAR = 9;
    private static final int SCREEN_HELP = 10;
    private static final int SCREEN_CREDITS = 11;
    
    // Key actions
    private static final int ACTION_EXIT = 0;
    /**
     * Indexes into keypressed and keyIsChecked (both of length 7, so 0 to 6); EXIT is set by the
     * star key and PAUSE by the pound key, outside the game-action mapping.
     */
    private static final int ACTION_PAUSE = 1;
    private static final int ACTION_LEFT = 2;
    private static final int ACTION_RIGHT = 3;
    private static final int ACTION_UP = 4; 
    private static final int ACTION_DOWN = 5;
    /**
     * Set by the FIRE game action, or by number key 5 when the key has no game action.
     */
    private static final int ACTION_CONTINUE = 6;	// Fire / continue
    
    // Indexes of the keys whose press has already been handled
    private static final int HELD_UP = 2;
    /**
     * Indexes into key_act, which marks that a held key's action has already fired, so a held UP
     * jumps once and a held FIRE shoots or advances the dialogue once per press.
     */
    private static final int HELD_CONTINUE = 4;
    
    // Menu identifiers
    private static final int MENU_MAIN = 0;
    /**
     * Each Menu is given one of these identifiers, and it comes back as the type argument of
     * onMenuSelect, which branches on it.
     */
    private static final int MENU_CONTINUE = 1;
    
    // Sprite types
    private static final int TYPE_PLAYER = 0;
    /**
     * Values returned by Sprite.getType; collision handling only acts when the first sprite of a
     * tested pair is TYPE_PLAYER or TYPE_PLAYER_SHOT.
     */
    private static final int TYPE_PLAYER_SHOT = 2;
    private static final int TYPE_ENEMY_SHOT = 3;
    private static final int TYPE_ARTIFACT = 4;
    /**
     * The order matters: renderGame counts any active sprite of type TYPE_GHOST or above (5
     * through 9) as an enemy still standing, so artifacts and shots never hold back a level clear.
     */
    private static final int TYPE_GHOST = 5;
    private static final int TYPE_SPIRIT = 6;
    private static final int TYPE_MONSTER = 7;
    private static final int TYPE_ZOMBIE = 8;
    private static final int TYPE_BOSS = 9;
    
    // Record and detect keys
    private boolean[] keypressed = new boolean[7];
    /**
     * keypressed (above) is true while a key is down, and keyIsChecked is set on release and
     * cleared on press; title, help and credits therefore advance only after a full press and
     * release of FIRE, and the loop clears the flag once it has used it.
     */
    public boolean[] keyIsChecked = new boolean[7];	// Set when the key has been released
    
    // Declare the game health
    public HealthBar healthBar;
    /**
     * Reset to 0 on entering level 1, restored from the settings when continuing a saved game, and
     * raised in renderGame by kills and point items.
     */
    private int score;			// Holds game score data
    /**
     * Starts at 1; loadLevel builds the resource name from it, and level 10 is treated as the
     * final level by the level-clear screen and by the save logic.
     */
    private int level;                  // Holds an integer level
    
    /**
     * Current state, read by run for input, by paint for drawing and timers, and by renderGame to
     * decide whether anything updates.
     */
    private int screen = 0;
    /**
     * Remembers the screen that EXIT left, so main menu action 0 can return to it.
     */
    private int last_screen = 0;
    /**
     * Indexed by HELD_UP and HELD_CONTINUE; a true entry means the matching key's one-shot action
     * has fired and must wait for a release.
     */
    private boolean[] key_act = new boolean[5];
    
    // Reference to the controlling MIDlet
    private final MisteriRumahAngkerMIDlet midlet;

    // The canvas display object
    private final Display display;

    // The time, in ms, that passed since the previous frame
    private long frameTime;

    /**
     * Time stamp of the previous frame.
     */
    private long lastTime;

    /**
     * The thread that drives the game loop.
     */
    private volatile Thread gameThread = null;

    /**
     * Boolean to track whether or not the game is currently paused and the game
     * logic halted (the game thread is still active but suspended).
     */
    private boolean gamePaused = false;

    /**
     * Is the PAUSE key currently being pressed?
     */
    private boolean pauseKeyHeld = false;

    // Logo images
    private Image logo;
    
    // Title image
    private Image title;
   
    // Player images
    private Image player_img;
    
    // Projectile images
    private Image projectile_fire;
    public Image projectile_gun;
    public Image projectile_charm;
    
    // Artifact
    private Image artifact_img;
    
    // Enemies images
    private Image[] enemy_img;
    
    // Face icons
    private Image[] face_img;
    
    // Black background image the screens are drawn over
    private Image gb = null;
    
    // Fonts for plain and bold text
    private Font font_14_ppl, font_18_ppl,  font_18_b_ppl;
    
    // Some timing counters
    private long time1;		// Splash
    /**
     * Each timer below is advanced by frameTime in paint and compared with a limit: 5000 ms for
     * the splash and 3000 ms for the others; it goes back to 0 when the limit is passed.
     */
    private long time2;		// New level
    private long time3;		// Game Over
    private long time4;		// Level clear
    private long time5;		// Intro

    /**
     * time7 and show drive blinking text on the title and pause screens: show flips whenever time7
     * passes 500 ms, giving roughly one-second on/off cycles.
     */
    private long time7;		// Blink time
    private boolean show = true;	// Blinking text visibility
    
    // Declare main menu
    private String[] menu1 = {Texts.get(0), Texts.get(33), Texts.get(29), Texts.get(3), Texts.get(4), Texts.get(5), Texts.get(6)};
    /**
     * Index 2 is the sound item; showMainMenu and onMenuSelect rewrite it between two texts to
     * match the sound setting.
     */
    private Menu menu_main;
    
    // Declare continue menu
    private String[] menu2 = {Texts.get(32), Texts.get(1), Texts.get(34)};
    /**
     * Continue menu entries map to onMenuSelect actions: 0 back to the main menu, 1 new game from
     * level 1, 2 resume at the saved level.
     */
    private Menu menu_continue;
    
    // Declare sound player
    private SoundPlayer music;
    
    // Scroll position of the credits
    private int about;
    
    /**
     * Size of the play area; start and sizeChanged set it to the full canvas size, and the map
     * view, menus, letterbox and HUD are laid out inside it.
     */
    public static int clipWidth = 176;
    public static int clipHeight = 208;
    
    
    // Declare canvas position and size
    public int canvas_x = 0;
    /**
     * Top-left of the play area on the canvas; computed only in start.
     */
    public int canvas_y = 0;
    
    /**
     * Defaults that loadLevel replaces with the tile size from the map header; marker placement
     * and toTileX and toTileY divide by them.
     */
    private int tileWidth = 32;
    private int tileHeight = 32;
    
    /**
     * True while a level is in progress. showMainMenu copies it into the main menu's fromZero, and
     * it is cleared on game over and after the final level.
     */
    private boolean resumeEnabled = false; // Enable resume
    
    /**
     * Persistent settings: soundOn plus the saved level, score, health and savedGame flag; save()
     * is called on a sound toggle and on a qualifying level clear.
     */
    private Settings set;
    
    // Player sprite
    public Player player;
    /**
     * loadLevel fills this with the player first, then the sprites it creates from map markers;
     * renderGame walks it every frame and drops inactive sprites other than the player.
     */
    public Vector sprites;

    // Maze supporting fields
    public MapRenderer camera;
    /**
     * Layer 0 of the current map renderer; its grid supplies the sprite markers and the pixel size
     * that bounds scrolling.
     */
    private LayerRenderer level_content;

    /* Active dialogue, if any */
    private Dialog di;

    /**
     * True if a dialogue is currently being displayed, otherwise false.
     */
    private boolean diBoolean;

    /**
     * Lines of the opening dialogue, each with the index of its speaker.
     */
    private DialogLine[] diLine = {
        new DialogLine(0, "The journey is still long..."),
        new DialogLine(0, "It is midnight already."),
        new DialogLine(0, "I have to find a place for resting."),
        new DialogLine(0, "There seems to be an old house over there."),
        new DialogLine(0, "But..."),
        new DialogLine(0, "But... many people say that the house is haunted."),
        new DialogLine(1, "Hee..hee..hee..heee..."),
        new DialogLine(0, "What is that noise?"),
        new DialogLine(1, "Hee..hee..hee..heee..."),
        new DialogLine(0, "That sounds like a ghost!?"),
        new DialogLine(0, "Kuun... Kuun... Kuntilanaak!"),
        new DialogLine(0, "I got Goosebumps."),
        new DialogLine(0, "This place is really scary."),
        new DialogLine(1, "Hee..hee..hee..heee..."),
        new DialogLine(1, "Miranda..., Miranda...!"),
        new DialogLine(0, "How does it know my name..?"),
        new DialogLine(1, "Hee..hee..hee..heee..."),
        new DialogLine(1, "Leave this place right away and do not disturb us!"),
        new DialogLine(1, "Hee..hee..hee..heee..."),
        new DialogLine(0, "No way!"),
        new DialogLine(0, "You have frightened all the people here!"),
        new DialogLine(0, "I will annihilate all of you!"),
        new DialogLine(1, "Hee..hee..hee..heee..."),
        new DialogLine(1, "You stupid woman!"),
        new DialogLine(1, "Hee..hee..hee..heee..."),
        new DialogLine(1, "There is no one that ever escapes this place alive!"),
        new DialogLine(1, "Our Boss is starving...and you are our next meal!"),
        new DialogLine(1, "Hee..hee..hee..heee..."),
        new DialogLine(1, "Shrouded ghosts!!!"),
        new DialogLine(1, "Catch her now! Dead or alive!!!"),
        new DialogLine(1, "Hee..hee..hee..heee... Hee..hee..hee..heee...")
    };
    
    
    /**
     * Stores references and fonts only; settings, images, sprites, menus and the game thread are
     * created later in start, and until then paint fills the screen black through drawBackground.
     */
    public GameScreen(MisteriRumahAngkerMIDlet midlet, Display display) {
        super(false);		// Key events are not suppressed
        
        // Small plain for menus, HUD and dialogue; medium bold for timed messages and the pause
        // text; large bold for the game-over and level-clear messages.
        font_14_ppl = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        repaint();
        font_18_ppl = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        font_18_b_ppl = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

        this.midlet = midlet;
        this.display = display;

        frameTime = 0;


        // No dialogue yet
        di = null;

        // Dialogue defaults to not showing.
        diBoolean = false;
    }
    
    public final MisteriRumahAngkerMIDlet getMidlet() {
        return midlet;
    }
    
    /* Canvas.sizeChanged() override. Switches to full screen mode again and stores
     the new size of the canvas.
    */
    protected final void sizeChanged(int w, int h) {
        // Asking for full screen again keeps the canvas covering the display after a size change,
        // and the stored play-area size then follows the new canvas size.
        setFullScreenMode(true);
        
        clipWidth = getWidth();
        clipHeight = getHeight();
    }
    
    
    /**
     * Defines executed block when the midlet is started.
     */
    public final synchronized void start() {
        // Must run before the game thread: it creates the settings, sound player, images, player,
        // menus and offscreen image that run and paint rely on.
        setFullScreenMode(true);
        clipWidth = getWidth();
        clipHeight = getHeight();
	
        set = new Settings();
        music = new SoundPlayer();

        // Load images
        logo = MisteriRumahAngkerMIDlet.loadImage("condetsoft");
        // Picks one of three title images by canvas width: below 176, from 176 to 239, and 240 or
        // more.
        if (getWidth() < 176){
            title = MisteriRumahAngkerMIDlet.loadImage("judul1");
        }else if(getWidth() >= 176 && getWidth() < 240){
            title = MisteriRumahAngkerMIDlet.loadImage("judul2");
        }else{
            title = MisteriRumahAngkerMIDlet.loadImage("judul3");
        }
        player_img = MisteriRumahAngkerMIDlet.loadImage("player");
        projectile_fire = MisteriRumahAngkerMIDlet.loadImage("fire");
        projectile_gun = MisteriRumahAngkerMIDlet.loadImage("peluru_pistol");
        projectile_charm = MisteriRumahAngkerMIDlet.loadImage("peluru_kunti");
        artifact_img = MisteriRumahAngkerMIDlet.loadImage("artifak");
        // loadLevel indexes the five enemy images as 0 ghost, 1 spirit, 2 monster, 3 zombie and 4
        // boss; the two face images go to the opening dialogue.
        enemy_img = MisteriRumahAngkerMIDlet.loadImages("enemy", 5);
        face_img = MisteriRumahAngkerMIDlet.loadImages("face", 2);
        
        //--- Initialize the off screen image of the game ---//
        
        // first gather some sizes
        int bw = getWidth();
        int bh = getHeight();
             
        // create an offscreen image
        gb = Image.createImage(bw, bh);
        
        Graphics gr = gb.getGraphics();
        gr.setColor(0);
        gr.fillRect(0, 0, bw, bh);
        
        
        // Center the canvas on the display screen
        canvas_x = (getWidth()-clipWidth)/2;
        canvas_y = (getHeight()-clipHeight)/2;
        
        // Initialize health bar
        final int   healthBar_x = canvas_x+(clipWidth-50)/2; 
        // Centres the 50-pixel bar in the play area: with clipWidth 176 and canvas_x 0, x = (176 -
        // 50) / 2 = 63, and the bar sits 6 pixels below the top.
        final int   healthBar_y = canvas_y+ 6; /* parameter for position and size of the health bar */ 
	final int   healthBar_w = 50; 
	final int   healthBar_h = 4; 
	final int   healthBar_healthcol_R = 255; 
	final int   healthBar_healthcol_G = 255; 
	final int   healthBar_healthcol_B = 255; 
	final int   healthBar_alpha = 200; 
	final int   healthBar_deltacol_R = 0; 
	final int   healthBar_deltacol_G = 0; 
	final int   healthBar_initHealth = 5; /* health */ 
         // Health starts at 5; enterLevel(1) sets it back to 5, and collecting an artifact of kind
         // 0 adds 1.
         this.healthBar = new HealthBar(healthBar_x, healthBar_y, healthBar_w, healthBar_h,
	                             healthBar_healthcol_R, healthBar_healthcol_G, healthBar_healthcol_B,  
	                             healthBar_alpha,
	                             healthBar_deltacol_R, healthBar_deltacol_G,  
		                     healthBar_initHealth);
 	
        
        // Initialize player 
        player = new Player(this, player_img, projectile_fire);
                
        // Body
        player.setHitBox(23, 3, 17, 62);

        // Left side
        player.setAttackBox(7, 24, 8, 8);

        // Right side
        player.setCatchBox(45, 26, 8, 8);
        
        // Top
        player.setStompBox(28, 3, 8, 8);
        
        // Bottom
        player.setContactBox(28, 57, 8, 8);
        
      
        // Initialize sprites collection
        sprites = new Vector();
        
        // New game menu
        menu_main = new Menu(MENU_MAIN, menu1, 7, 
        new Rect(canvas_x, canvas_y, clipWidth, clipHeight), font_14_ppl);
        
        // Continue menu
        menu_continue = new Menu(MENU_CONTINUE, menu2, 3, 
        new Rect(canvas_x, canvas_y, clipWidth, clipHeight), font_14_ppl);
        
        // Initialize key action check to false
        for(int i=0; i<5; i++) {
            // Clears the held-action marks, so the first UP or FIRE press after start acts at
            // once.
            key_act[i] = false;
        }
        
        // Start the thread using the gameThread instance variable  
        gameThread = new Thread(this);

        // Initialize the lastTime variable so that the loop
        // works efficiently right from the start
        lastTime = System.currentTimeMillis();
        // lastTime is set just before the thread starts; left at 0, the first frameTime would be
        // the full epoch time and would push the splash timer past 5000 ms at once.
        gameThread.start();
    }

    /**
     * Defines executed block when the midlet is stopped.
     */
    public final synchronized void stop() {

	// Stop the thread by setting the gameThread variable to null;
	// the game loop ends on its next pass.
        
	gameThread = null;
    }
        
    /**
     * Game loop. Each pass measures the time since the previous pass, handles input for the
     * current screen, repaints synchronously, then waits so that passes are at least 20 ms apart.
     * It ends when stop clears gameThread or exitRequested is set, then closes the music and
     * destroys the MIDlet.
     */
    public final void run() {        
        long frameDelay = 20;	// Minimum time of a frame in ms

        // Store a reference to the currently executing thread object.
	// By comparing gameThread with this currentThread in the game loop, 
        // we will know when to exit the loop and terminate the game.
        
	Thread currentThread = Thread.currentThread();  
        
        // The splash screen starts here, with the intro music loaded and looped only when sound is
        // on.
        screen = SCREEN_SPLASH;
        time1 = 0;
        music.load("intro.mid");
        if(set.soundOn) music.play(true);
        
        // An InterruptedException from the wait ends the loop silently, and the music close and
        // destroyApp calls below are then skipped.
        try {
            // Begin of game loop
            while (currentThread == gameThread && currentThread != null && !midlet.exitRequested){
                    
                long timeNow = System.currentTimeMillis(); 

                // frameTime covers the whole previous pass, including its wait, and is what
                // paint's timers and the sprite updates consume.
                frameTime = (timeNow - lastTime); 

                // When the clock has not moved, the pass is skipped before lastTime changes, so
                // the elapsed time is not lost but counted in the next frame.
                if (frameTime == 0){
                    continue;		// CPU is faster than the system timer
                }
                
                lastTime = timeNow; 
                
                
                // Handle the input of the current screen
                
                if (screen == SCREEN_TITLE){
                    // Clearing the flag consumes this release, so the same FIRE release cannot
                    // also act on the next screen.
                    if (keyIsChecked[ACTION_CONTINUE]){
                        keyIsChecked[ACTION_CONTINUE] = false;
                        showMainMenu();
                    }
                }else if (screen == SCREEN_HELP){
                    if (keyIsChecked[ACTION_CONTINUE]){
                        keyIsChecked[ACTION_CONTINUE] = false;
                        showMainMenu();
                    }
                }else if (screen == SCREEN_CREDITS){
                    if (keyIsChecked[ACTION_CONTINUE]){
                        keyIsChecked[ACTION_CONTINUE] = false;
                        showMainMenu();
                    }
                } else if (screen == SCREEN_MENU) {
                    
                    menu_main.update(this);                    
                    
                } else if (screen == SCREEN_CONTINUE) {

                    menu_continue.update(this);                 
                    
                } else {
                    // Return to the menu when the user
                    // presses the EXIT (back) key
                    if (keypressed[ACTION_EXIT]) {
                        // Every screen not handled above, including splash, intro, new level,
                        // game, game over and level clear, returns to the main menu on EXIT;
                        // last_screen lets Resume come back to it.
                        last_screen = screen;
                        showMainMenu();			
                    }

                
                    // ---------------------------------- 
                    // Toggle the pause flag on and off
                    // ----------------------------------                    

                    if (keypressed[ACTION_PAUSE]) {
                        // pauseKeyHeld makes a held pound key toggle pause only once; it clears
                        // when the key is up, so the next press toggles again.
                        if (!pauseKeyHeld) {	// Register only a crossing action
                            pauseKeyHeld = true;

                            gamePaused = !gamePaused;
                            if (gamePaused){
                                // Resetting the blink state makes the pause text start visible for
                                // a full 500 ms; the music stops while paused and restarts on
                                // unpause when sound is on.
                                time7 = 0;
                                show = true;
                                if(set.soundOn) music.stop();
                            } else { 
                                if(set.soundOn) music.play(true);
                            }
                        }
                    } else {
                        pauseKeyHeld = false;
                    }


                    // --- Update the game state according to the arrow keys and other key presses
                                        
                    if (screen == SCREEN_GAME && !gamePaused  && this.player != null && this.player.isDead() == false) {

                        // Determine game play input
                        
                        if (diBoolean && di != null) {

                            // While the dialogue shows, FIRE only advances it one line per press,
                            // and movement keys are ignored; the press after the last line hides
                            // the dialogue and starts the gameplay music.
                            if (keypressed[ACTION_CONTINUE]) {
                                if (!key_act[HELD_CONTINUE]) {
                                    if (di.isFinished()) {
                                        // Dialogue complete
                                        music.load("gp.mid");
                                        if(set.soundOn) music.play(true);
                                        diBoolean = false;	// Hide dialogue
                                    } else {
                                        // Steps to the next entry of diLine; Dialog.isFinished
                                        // decides when the last one has been reached.
                                        di.setLine((di.getLine() + 1));
                                    }
                                    key_act[HELD_CONTINUE] = true;
                                }
                            } else {
                                // Reset event held action
                                key_act[HELD_CONTINUE] = false;
                            }

                        } else {                                     
                            // LEFT takes priority over RIGHT when both are held, and neither moves
                            // the player while climbing.
                            if (keypressed[ACTION_LEFT]) {
                                if (!player.isClimbing()) {
                                    player.moveLeft();
                                }
                            } else {
                                if (keypressed[ACTION_RIGHT]) {
                                    if (!player.isClimbing()) {
                                        player.moveRight();
                                    }
                                } else {
                                    if (!player.isClimbing() && player.getState() != 3 && player.getState() != 4) {
                                       player.reset();
                                    }
                                }
                            }

                            
                            // UP climbs when a climb is possible; otherwise it jumps, once per
                            // press, using HELD_UP.
                            if (keypressed[ACTION_UP]) {
                                if (player.canClimbUp()) {
                                    player.climbUp();
                                } else {
                                    if(!key_act[HELD_UP]) {
                                        player.jump(32); 	
                                        key_act[HELD_UP] = true;
                                    } 
                                }
                            } else {
                                if (keypressed[ACTION_DOWN]) {
                                   if (player.canClimbDown()) {
					    player.climbDown();		
                                   } 
                                } else {
                                    // HELD_UP clears only when neither UP nor DOWN is held, so
                                    // holding DOWN after a jump still blocks a new jump until both
                                    // keys are up; releasing both also ends any climb.
                                    key_act[HELD_UP] = false;

                                    if (player.isClimbing()) {
                                        player.stopClimbing();
                                    }
                                }
                            }
                            
                            // Fires once per FIRE press and not while climbing; the press is still
                            // marked as used, so a held FIRE does not shoot when the climb ends.
                            if (keypressed[ACTION_CONTINUE]) {
                                if (!key_act[HELD_CONTINUE]) {
                                    if (!player.isClimbing()) {
                                        player.fire();
                                    }
                                    key_act[HELD_CONTINUE] = true;
                                }
                            } else {
                                // Reset event held action
                                key_act[HELD_CONTINUE] = false;
                            }

                        }
                    }
                    

                }
                
                // serviceRepaints blocks until paint has finished, so paint's timers and
                // renderGame's updates run exactly once per loop pass, on this thread's schedule.
                repaint(0, 0, this.getWidth(), this.getHeight());
                serviceRepaints();


                // Wait for the rest of the frame time, if any
                if (frameTime < frameDelay){
                    synchronized (this) {
                        this.wait(frameDelay - frameTime);
                    }
                    continue;
                }
                // A pass that already took 20 ms or more does not wait, but yields so other
                // threads such as key handling can run.
                if (currentThread != null){
                    Thread.yield();
                }
                
            }
            
            // Reached when stop clears gameThread or exitRequested is set; the sound player is
            // closed before the MIDlet is destroyed.
            music.close();
            
            if (midlet != null){
                midlet.destroyApp(true);
            }
        
        } catch (InterruptedException e) {}
    }
    
   
    /**
     * Clears the canvas by copying the black offscreen image over it, or by filling black when
     * start has not yet created that image.
     */
    private void drawBackground(Graphics g) {
        if (gb == null)	{
            g.setColor(0,0,0);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            return;
        } else {
            g.drawImage(gb, 0, 0, Graphics.LEFT| Graphics.TOP);	// Clear last rendering    
        }
    }

    
    /**
     * Render the game graphics onto the Graphics object supplied by MIDP.
     * @param g The Graphics object that MIDP supplies to us.
     */
    public final void paint(Graphics g) {
        
        // Besides drawing, paint advances the timed screens by adding frameTime to their timers
        // and changes screen when a timer passes its limit, so those transitions happen on the
        // repaint that run drives.
        switch (screen) {
            // -------------------------------- 
            // Handle each possible game state individually
            // -------------------------------- 
            case 0:
                // Shown before run switches to the splash screen.
                drawBackground(g);
                drawShadowText(g, Texts.get(7), font_14_ppl);
                break;
            case SCREEN_SPLASH:
                drawBackground(g);
                drawBackground(g);
                drawCentered(g, logo);
                // Timed event
                time1 = time1 + frameTime;
                // After more than 5000 ms of accumulated frame time, the splash gives way to the
                // intro text.
                if (time1 > 5000) {
                    screen = SCREEN_INTRO;
                    time1 = 0;
                }

                break;
            case SCREEN_INTRO:
                drawBackground(g);
                drawBackground(g);
                drawShadowText(g, Texts.get(8), font_18_ppl);
                // Timed event
                time5 = time5 + frameTime;
                // After 3000 ms the title screen opens with its prompt visible, and any FIRE
                // release from earlier is cleared so it cannot skip the title.
                if (time5 > 3000) {
                    time7 = 0;
                    show = true;
                    keyIsChecked[ACTION_CONTINUE] = false;
                    screen = SCREEN_TITLE;
                    time5 = 0;
                }

                break;
            case SCREEN_TITLE:
                drawBackground(g);
                drawBackground(g);

                // Centres the title image on the whole canvas.
                g.drawImage(title, (getWidth() - title.getWidth()) / 2, 
                        (getHeight() - title.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
          
                
                if (show) {
                    // The blinking prompt is centred horizontally and on a point 11 pixels above
                    // the bottom of the play area.
                    drawShadowText(g, Texts.get(13), font_14_ppl, getWidth() / 2, clipHeight - 11 + canvas_y);
                }
                
                time7 = time7 + frameTime;
                if (time7 > 500) {
                    show = !show;
                    time7 = 0;
                }
                                
                break;
            case SCREEN_MENU:
                drawBackground(g);
                drawBackground(g);
                
                menu_main.draw(g);
                
                break;
            case SCREEN_CONTINUE:
                drawBackground(g);
               
                menu_continue.draw(g);
                
                drawLetterbox(g);
                
                
                break;
            case SCREEN_NEWLEVEL:
                drawBackground(g);
                drawBackground(g);
                // Shows the level text followed by a space and the number; after 3000 ms
                // beginPlay(true) starts play and allows the opening dialogue.
                drawShadowText(g, (new StringBuffer(Texts.get(9))).append(" ").append(level).toString(), font_18_ppl);
                
                // Timed event.
                time2 = time2 + frameTime;
                if (time2 > 3000) {
                    time2 = 0;
                    beginPlay(true);
                }
                
                break;
            case SCREEN_GAME:
                
                renderGame(g);
                
                if (diBoolean && di != null) {    
                    
                    // The dialogue is drawn after renderGame, so it covers the level.
                    di.paint(g);

                }
                break;
        
            case SCREEN_GAMEOVER:
                // The level is drawn frozen, and both the message and its 3000 ms countdown to the
                // main menu stop while paused.
                renderGame(g);
                

                // Display the "Game Over" message

                if (!gamePaused) {
                    drawShadowText(g, Texts.get(10), font_18_b_ppl);

                    // Timed event
                    time3 = time3 + frameTime;
                    if (time3 > 3000) {
                        time3 = 0;
                        showMainMenu();
                    }
                }
                
                break;
            case SCREEN_LEVELCLEAR:
                renderGame(g);
                

                // Display the level clear message
                if (!gamePaused) {
                    // Level 10 is the last one: it gets its own message and then leads to the
                    // credits with resume disabled, instead of loading level 11.
                    if (level == 10) {
                        drawShadowText(g, Texts.get(11), font_18_b_ppl);
                    } else {
                        drawShadowText(g, Texts.get(12), font_18_b_ppl);
                    }   
                    // Timed event
                    time4 = time4 + frameTime;
                    if (time4 > 3000) {
                        time4 = 0;
                        if (level == 10) {
                            resumeEnabled = false;
                            showCredits();
                        } else {
                        
                            // Any earlier level moves on to the next one, which starts on the
                            // new-level screen.
                            enterLevel((level + 1));
                        }
                    }
                }
                
                break;
            case SCREEN_HELP:
                drawBackground(g);
                drawBackground(g);
                drawControlsHelp(g);
                break;
            case SCREEN_CREDITS:
                drawBackground(g);
                drawBackground(g);
                // The credits text scrolls over the centred logo, and the letterbox is drawn last.
                drawCentered(g, logo);
                drawCredits(g);
                drawLetterbox(g);
                break;
        }
    }
    
    /**
     * Centres the image on the whole canvas: a 100-pixel image on a 176-pixel canvas gets x = 38.
     */
    private void drawCentered(Graphics g, Image img) {
	final int x = (getWidth()  - img.getWidth())  / 2;
	final int y = (getHeight() - img.getHeight()) / 2;
        
	g.drawImage(img, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Centres the text on the whole canvas and draws it twice, dark grey and then white one pixel
     * right and down, for a drop shadow; the font is left set on g.
     */
    private void drawShadowText(Graphics g, String text, Font font) {
       final int x = (getWidth() - font.stringWidth(text)) / 2;
       final int y = (getHeight()- font.getHeight()      ) / 2;

       g.setFont(font);
       g.setColor(64, 64, 64);
       g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
       g.setColor(255, 255, 255);
       g.drawString(text, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
       
    }
    
    // Draws the text centered on the point (w, h)
    private void drawShadowText(Graphics g, String text, Font font, int w, int h) {
        
        // Unlike the other overload, (w, h) is the centre point: with w 88 and a 60-pixel-wide
        // text, x = 88 - 30 = 58.
        final int x = w - font.stringWidth(text) / 2;
        final int y = h - font.getHeight() / 2;
        
        g.setFont(font);
        g.setColor(64, 64, 64);
        g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
        g.setColor(255, 255, 255);
        g.drawString(text, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
    }
    
    /**
     * Draws the fixed credit lines from y = about downward, each line height plus 3 pixels apart,
     * then moves them up one pixel per painted frame.
     */
    private void drawCredits(Graphics g) {
        final String[] desc = {"Evil House", "Version 1.0", "", "Design & Programming", "Dana Fielder", "", "Arts", "Remo Kastel", "", "Musics", "Tomas Weir", "", "Thanks to", "Lena Park, Owen B.", "Ivo Brandt, C. Moss"};
        final int lh = font_14_ppl.getHeight();
        final int gap = 3;
        // Height of the whole block: with a 14-pixel font, 15 lines give 14 * 15 + 3 * 14 = 252
        // pixels.
        final int total = lh * desc.length + gap * (desc.length - 1);
        int y = about;
        
        g.setFont(font_14_ppl);
	for (int i = 0; i < desc.length; i++) {
            final int x = (getWidth() - font_14_ppl.stringWidth(desc[i])) / 2;
                        
            g.setColor(64, 64, 64);
            g.drawString(desc[i], x, y, Graphics.LEFT | Graphics.TOP);
                        
            g.setColor(255, 255, 255);
            g.drawString(desc[i], x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
            y += lh + gap;
            
	}
        
        // Scroll up and start again from the bottom once all lines are gone
        about--;
        // Once the last line has passed the top, that is about reaching -252 in the example, the
        // block restarts just below the bottom of the canvas.
        if (about <= -total) about = getHeight();

    }
         
    /**
     * Draws a centred heading, a blank line, then eight rows of key name and action text in two
     * columns.
     */
    private void drawControlsHelp(Graphics g){
        final String help = Texts.get(14);
        final String[] name = {Texts.get(15), "2", "8", "4", "6", "5", "*", "#"};
        final String[] value = {Texts.get(27), Texts.get(17), Texts.get(18), Texts.get(19), Texts.get(20), Texts.get(21), Texts.get(22), Texts.get(23)};
        // The block is treated as 11 line heights plus 10 pixels for vertical centring: with a
        // 14-pixel font, that is 164 pixels, so on a 208-pixel canvas it starts at y = 22.
        final int tmp1 = font_14_ppl.getHeight() * 11 + 10;
        // The rows start where a row made of the first key name, three spaces and the sixth action
        // text would be horizontally centred.
        final int tmp2x = (getWidth() - font_14_ppl.stringWidth(Texts.get(15) + "   " + value[5])) / 2;
        
        int y = (getHeight() - tmp1)/2;
	g.setFont(font_14_ppl);
            
        final int x1 = (getWidth() - font_14_ppl.stringWidth(help)) / 2;
           
        g.setColor(128, 128, 128);
        g.drawString(help, x1, y, Graphics.LEFT | Graphics.TOP);
                        
        g.setColor(255, 255, 255);
        g.drawString(help, x1 + 1, y + 1, Graphics.LEFT | Graphics.TOP);

         // Skips the heading line and one blank line, plus 1 pixel.
         y += font_14_ppl.getHeight() + font_14_ppl.getHeight() + 1;
         
         int y2 = 0;
         
         y2 += y;
         
         // The action column starts past the width of the first key name plus three spaces, so
         // every action text is aligned in one column.
         int x2 = tmp2x + font_14_ppl.stringWidth(Texts.get(15) + "   ");
            
        for (int i = 0; i < name.length; i++) {

            g.setColor(128, 128, 128);
            g.drawString(name[i], tmp2x, y2, Graphics.LEFT | Graphics.TOP);
                        
            g.setColor(255, 255, 255);
            g.drawString(name[i], tmp2x + 1, y2 + 1, Graphics.LEFT | Graphics.TOP);

            g.setColor(128, 128, 128);
            g.drawString(value[i], x2, y2, Graphics.LEFT | Graphics.TOP);
                        
            g.setColor(255, 255, 255);
            g.drawString(value[i], x2 + 1, y2 + 1, Graphics.LEFT | Graphics.TOP);

            // Rows are one line height plus 1 pixel apart.
            y2 += (font_14_ppl.getHeight() + 1) ;
            
        }
        
    }
     
   /**
    * Reads the map resource for the level (level 3 gives "/level3.fma"), takes the tile size from
    * its header and builds a renderer over the play area. It then rebuilds the sprite list: the
    * player first, then one sprite for each marker in slot 1 of the layer-0 blocks.
    */
   private void loadLevel(int level){
       final String cpf_name = "/dunia.cpf";
       final String map_name = "/level";
       final String ext_name = ".fma";
       
       // Create input stream
       final InputStream input = this.getClass().getResourceAsStream(map_name + String.valueOf(level) + ext_name);
       
        MapOptions.setVerbose(false);

        try {
            
             final MapData lvl = MapReader.read(input);
             
            // The tile size read here is what the marker positions below and toTileX and toTileY
            // use.
            tileWidth = lvl.getHeader().getTileWidth();
            
            tileHeight = lvl.getHeader().getTileHeight();
            
            TileSheetRenderer tileSheet = new TileSheetRenderer(lvl, cpf_name, false);            
            
            // The renderer shows the level through the clip area of the canvas
            camera = new MapRenderer(lvl, tileSheet, clipWidth, clipHeight, canvas_x, canvas_y);
                        
            // Only layer 0 is kept; the marker scan, the scroll limits and the drawing in
            // renderGame all use it.
            level_content = camera.getLayers()[0];
            
            input.close();
        
        } catch (IOException e ) {
            // A read failure is only printed, and the marker scan below still runs on whatever
            // level_content already holds.
            e.printStackTrace();
        }
                
        // Initialize the sprites collection with the player             
        sprites.removeAllElements();
        // Clearing first drops the sprites of an earlier load or of the level before a restart;
        // the same player object is put back rather than recreated.
        sprites.addElement(player);
            
        // Add other sprites found in the level
        
        TileMap recipient = level_content.getGrid();
        
        // Scans column by column, so sprites are added, and later drawn, in that order; if several
        // blocks hold marker 1, the last one scanned sets the player's start.
        for (int x=0; x< recipient.getColumns(); x++) {
            for (int y=0; y< recipient.getRows(); y++) {
                
                // Get the tile
                BlockAttributes t = recipient.getBlock(x, y);
                
                // Slot 1 of each block holds the marker that chooses what, if anything, is placed
                // at that tile.
                int tileval = t.getSlot(1);  
                
                if(tileval == 1) {                                        
                    // Player start
                    int player_x = x*tileWidth;
                    // Places the player's bottom 15 pixels below the top of the marker tile: with
                    // row 5, 32-pixel tiles and a 64-pixel-tall player, y = 160 - 49 = 111, and
                    // the bottom is at 175.
                    int player_y = y*tileHeight-(player.getHeight()-15);
                    player.setPosition(player_x, player_y);                    
                    
                } else if(tileval == 2) {                    
                               
                    Ghost obj_enemy = new Ghost(this, enemy_img[0]);
                    obj_enemy.reset();
                        
                    // A ghost's top-left corner is placed at the marker tile's top-left corner.
                    obj_enemy.setPosition((x*tileWidth), (y*tileHeight));
                    sprites.addElement(obj_enemy);
                    
                } else if(tileval == 3) {                    
                    
                    Spirit obj_spirit = new Spirit(this, enemy_img[1]);
                    obj_spirit.reset();
                    
                    // Like the player, a spirit's bottom ends 15 pixels below the top of its
                    // marker tile.
                    obj_spirit.setPosition((x*tileWidth), (y*tileHeight-(obj_spirit.getHeight()-15)));
                    sprites.addElement(obj_spirit);
                    
                } else if(tileval == 4) {                    
                    
                    Monster obj_monster = new Monster(this, enemy_img[2]);
                                        
                    obj_monster.setHitBox(4, 7, 43, 18);
                    obj_monster.setAttackBox(4, 10, 8, 8);
                    obj_monster.setCatchBox(39, 10, 8, 8);
                    obj_monster.setStompBox(18, 7, 8, 8);
                    obj_monster.setContactBox(12, 23, 8, 8);
                    obj_monster.reset();
                    
                    // A monster's bottom ends 6 pixels below the top of its marker tile.
                    obj_monster.setPosition((x*tileWidth), (y*tileHeight-(obj_monster.getHeight()-6)));
                    sprites.addElement(obj_monster);
                    
                } else if(tileval == 5) {        
                    
                    Zombie obj_zombie = new Zombie(this, enemy_img[3]);
                                                            
                    obj_zombie.setHitBox(12, 2, 19, 62);
                    obj_zombie.setAttackBox(12, 28, 8, 8);
                    obj_zombie.setCatchBox(23, 29, 8, 8);
                    obj_zombie.setStompBox(18, 2, 8, 8);
                    obj_zombie.setContactBox(16, 56, 8, 8);                   
                    obj_zombie.reset();
                    
                    // A zombie's bottom ends 4 pixels below the top of its marker tile.
                    obj_zombie.setPosition((x*tileWidth), (y*tileHeight-(obj_zombie.getHeight()-4)));
                    sprites.addElement(obj_zombie);
                    
                } else if(tileval == 6) {                    
                    
                    Boss obj_boss = new Boss(this, enemy_img[4]);
                    
                    obj_boss.setHitBox(103, 24, 54, 91);
                    obj_boss.reset();
                    
                    int tmp_w = obj_boss.getWidth();
                    // The boss is centred on a point 64 pixels right of the marker tile's left
                    // edge: for column 10, 32-pixel tiles and a 160-pixel-wide boss, x = 320 - 80
                    // + 64 = 304, centring it at 384; its bottom ends 16 pixels below the tile
                    // top.
                    int tmp_x = x*tileWidth-tmp_w/2;
                    
                    obj_boss.setPosition((tmp_x+64), (y*tileHeight-(obj_boss.getHeight()-16)));
                    sprites.addElement(obj_boss);
                    
                } else if(tileval == 7) {                    
                    // Heart
                    Artifact obj_artifak = new Artifact(this, artifact_img);
                    // Kind 0 restores 1 health when collected in renderGame.
                    obj_artifak.setKind(0);
                    obj_artifak.setPosition((x*tileWidth), (y*tileHeight-obj_artifak.getHeight()));
                    sprites.addElement(obj_artifak);
                } else if((tileval >= 14) && (tileval <= 17)) {
                    // Point items
                    Artifact obj_artifak = new Artifact(this, artifact_img);
                    // Markers 14 to 17 become kinds 1 to 4, and each is worth 10 points when
                    // collected; both artifact forms sit with their bottom on the top edge of the
                    // marker tile.
                    obj_artifak.setKind(tileval - 14 + 1);
                    obj_artifak.setPosition((x*tileWidth), (y*tileHeight-obj_artifak.getHeight()));
                    sprites.addElement(obj_artifak);
                }
            }
        }
    }

    /**
     * Loads a level and switches to the new-level screen; play itself begins when paint's 3000 ms
     * timer calls beginPlay(true).
     */
    private void enterLevel(int level){
      // Reset Player Values
        this.level = level;
        
        // Level 1 means a new game: score 0, health 5, and a fresh dialogue over diLine, starting
        // from its first entry.
        if (level == 1) {
            this.score = 0;
            
            di = new Dialog(font_14_ppl, face_img, diLine, getWidth(), 69);
             				
                        // Start the first block at the beginning of the queue.
                        di.setLine(0);
                        
            healthBar.setValue(5);
        } else {
            // Later levels close and drop any dialogue left from level 1.
            if (di != null) {
                di.close();
                di = null;
            }
        }
            
        loadLevel(level);
           
         //initialize the first state
        player.restart();
        gamePaused = false;
	// Setting resumeEnabled lets the main menu offer Resume while this level is in progress.
	resumeEnabled = true;
        time2 = 0;
        // Level 1 leaves the gameplay music to the end of the dialogue; later levels load it now,
        // and beginPlay starts it.
        if (level > 1) {
            music.load("gp.mid");
        }
	screen = SCREEN_NEWLEVEL;
    }
    
     /**
      * intro false is passed when restarting after a lost life, so the dialogue never repeats;
      * while it shows, the music waits until the dialogue ends in run.
      */
     private void beginPlay(boolean intro) {
        
        // Conditionally show intro
        diBoolean = (intro && level == 1);

        if(set.soundOn && diBoolean == false) music.play(true);
        
        screen = SCREEN_GAME;
    }
    
    private void showCredits() {
        // Clears any earlier FIRE release, so only a later one leaves the credits, and starts the
        // first credit line just below the bottom of the canvas.
        keyIsChecked[ACTION_CONTINUE] = false;
        about = getHeight();  
        screen = SCREEN_CREDITS;
    }
    
    /**
     * Called by the player after landing on a deadly tile: the life is lost, so renderGame
     * restarts the level, or ends the game when no health is left.
     */
    public final void onPlayerDeath() {
        // Only sets the flag; renderGame checks it on the next painted game frame, so the level
        // restart or game over happens during painting.
        player.lifeLost = true;
    }

    /**
     * Records progress and starts the 3000 ms level-clear screen; the guard keeps a second call
     * from restarting the timer or saving again.
     */
    public final void levelComplete() {

        // Screen is already in LEVELCLEAR state
        if (screen == SCREEN_LEVELCLEAR) {
            return;
        }
        
        //Save game data
        if (level < 10) {
            // Saves only when the next level is beyond the saved one: clearing level 3 with a
            // saved level of 3 stores level 4, the score, the health and savedGame 1, while
            // replaying level 2 afterwards stores nothing, and clearing level 10 never saves.
            final int bg_lvl = level + 1; 
            if (bg_lvl > set.level) {
                  set.level = bg_lvl;
                  set.score = score;
                  set.health = healthBar.getValue();
                  set.savedGame = 1;
                  set.save();
            }
        }

        time4 = 0;   // Start the timer running for the level clear duration
        // Resets the frame clock, so the next frameTime is measured from this call.
        lastTime = System.currentTimeMillis();
        screen = SCREEN_LEVELCLEAR;
    }
    
    /**
     * Paints black over the canvas outside the play area, but only when the canvas is larger than
     * that area.
     */
    private void drawLetterbox(Graphics g) {
        
        if ((getWidth() > clipWidth) || (getHeight() > clipHeight)) {
            
            int right_end = canvas_x+clipWidth;
            int bottom_end = canvas_y+clipHeight;
            
            g.setColor(0,0,0);
            //left
            g.fillRect(0, 0, canvas_x, getHeight());
            //right
            g.fillRect(right_end, 0, getWidth(), getHeight());
            //top
            g.fillRect(canvas_x, 0, right_end, canvas_y);
            //bottom
            g.fillRect(canvas_x, bottom_end, right_end, getHeight());
        }
    }
     
    /**
     * Used by the game, game-over and level-clear screens. Player movement, scrolling and the
     * other sprites' updates run only on SCREEN_GAME while not paused, but the level, sprites,
     * health bar and HUD are drawn in every case.
     */
    private synchronized void renderGame(Graphics g) {
        
        // Is the player dead?

        if ((screen == SCREEN_GAME) && !gamePaused && !diBoolean && player.lifeLost) {
            // A lost life with no health left ends the game; otherwise the level restarts.
            if (healthBar.getValue() <= 0)
            {
                if (screen != SCREEN_GAMEOVER) { 
                    // Reset resumeEnabled to false so the game must be restarted from the beginning (rather than resumed)
                    resumeEnabled = false;
                    
                    time3 = 0; // Start the timer running for the game over duration
                    // Resets the frame clock so the 3000 ms game-over countdown starts from now.
                    lastTime = System.currentTimeMillis();
                    screen = SCREEN_GAMEOVER;
                }
                
            } else {
                // Restart the current level
                loadLevel(level);
                // The reload rebuilds every sprite from the map markers, so enemies and items
                // taken before the death come back.
                player.restart();
                gamePaused = false;
                resumeEnabled = true;
                time2 = 0;
                // Passing false means a restart never shows the opening dialogue again.
                beginPlay(false);
            }
        }
        if(screen == SCREEN_GAME && !gamePaused) {
            
            // The player keeps updating while the dialogue shows, but the other sprites do not,
            // because their update also requires diBoolean to be false.
            player.update(frameTime);        
                // ---------------------
                // Handle paging the viewport
                // ---------------------
                TileMap lot = level_content.getGrid();
                // The largest view offsets that keep the view inside the map: a 1024-pixel-wide
                // map in a 176-pixel play area gives 848.
                int far_camera_x = lot.getPixelWidth() - clipWidth;
				int far_camera_y = lot.getPixelHeight() - clipHeight;
				// Center the viewport on the player
				int leniency = 20; // How far the player walks into either side
				                   // of the viewport before it starts to scroll

				int new_camera_x = player.getX() - leniency;
				// Special precaution when the player is facing west
				if ( player.isFacingLeft()) {
					// Facing left, the player is kept 20 pixels from the right edge instead of the
					// left one: with x 300, a 64-pixel-wide player and clipWidth 176, the view
					// starts at 300 - 92 = 208 rather than 280.
					new_camera_x = player.getX() - (clipWidth
							- player.getWidth() - leniency);
				}
				// Center the player on the screen
				int new_camera_y = (player.getY()
						- (clipHeight - player.getHeight()) / 2);
				// Special precaution when at the borders of the viewport
				if (new_camera_x <= 0) { // Far left
					// Clamps the view to the map: a negative offset becomes 0, and one past the
					// far limit becomes that limit.
					new_camera_x = 0;
				} else {
					if (new_camera_x >= far_camera_x) { // Far right
						new_camera_x = far_camera_x;
					}
				}
				// Special precaution when at the borders of the viewport
				if (new_camera_y <= 0) { // Top edge
					new_camera_y = 0;
				} else {
					if (new_camera_y >= far_camera_y) { // Bottom edge
						new_camera_y = far_camera_y;
					}
				}
				// The new view offsets take effect on refresh, before the layers are painted
				// below.
				camera.setViewX(new_camera_x);
				camera.setViewY(new_camera_y);
             
            	camera.refresh();
            }   
            
        // Draw the entire level        
        level_content.paint(g, false);
        // Block layers 1 and 2 are painted after the base layer, and the sprites after them, so
        // the sprites appear on top.
        level_content.paintBlockLayer(g, 1);
        level_content.paintBlockLayer(g, 2);
          

        // Check for collisions between sprites
        Vector dead = new Vector();
        Enumeration it = sprites.elements();
        while (it.hasMoreElements()) {
            Sprite obj = (Sprite) it.nextElement();
            // The player is never queued for removal, even when inactive.
            if ((obj.getType() != TYPE_PLAYER) && !obj.isActive()) {
                // Removed after the loop: removing from the Vector while its Enumeration is open
                // would shift the later elements and skip the one right after it this frame.
                dead.addElement(obj);
                continue;
            }
            // Only visible sprites check for collisions
            if (obj.isVisible()) {
                
                // Each visible sprite tests every active sprite of another type, so every pair is
                // tested from both sides; only tests where the first sprite is the player or a
                // player shot have any effect.
                Sprite cond1 = obj;
                // Detect collisions with all other living sprites
               Enumeration sub_it = sprites.elements();
                while (sub_it.hasMoreElements()) {
                  Sprite cond2 = (Sprite) sub_it.nextElement();
                    if ((cond1.getType() != cond2.getType()) && cond2.isActive()) {
                        boolean collision = false;
                        Sprite sprite1 = cond1;
                        Sprite sprite2 = cond2;
                        // Only pairs where both sprites are collidable and neither is hidden can
                        // collide.
                        if (sprite1.isCollidable() && sprite2.isCollidable()) {
                            if (!sprite1.isHidden() && !sprite2.isHidden()) {
                                Rect rect1 = new Rect();

                                Rect rect2 = new Rect();

                                sprite1.getHitBounds(rect1);

                                sprite2.getHitBounds(rect2);
                                
                                // Use the sprite bounds when no collision
                                // rectangle is set
                                if (rect1.getWidth() == 0 && rect1.getHeight() == 0) {
                                    sprite1.getBounds(rect1);
                                }
                                if (rect2.getWidth() == 0 && rect2.getHeight() == 0) {
                                    sprite2.getBounds(rect2);
                                }
                                collision = rect1.intersects(rect2);
                            }
                        }
                        if (collision) {
                            if(sprite1.getType() == TYPE_PLAYER) {
                                // An enemy shot hurts the player and is used up.
                                if (sprite2.getType() == TYPE_ENEMY_SHOT) {
                                    ((Player)sprite1).takeHit();                                    
                                    sprite2.setActive(false);
                                    sprite2.setVisible(false);
                                } else if (sprite2.getType() == TYPE_GHOST) {
                                    if(!((Ghost)sprite2).isDead())
                                        ((Player)sprite1).takeHit();
                                } else if (sprite2.getType() == TYPE_SPIRIT) {
                                    if(!((Spirit)sprite2).isDead())
                                        ((Player)sprite1).takeHit();
                                } else if (sprite2.getType() == TYPE_MONSTER) {
                                    if(!((Monster)sprite2).isDead())
                                        ((Player)sprite1).takeHit();
                                }  else if (sprite2.getType() == TYPE_ZOMBIE) {
                                    if(!((Zombie)sprite2).isDead())
                                        ((Player)sprite1).takeHit();
                                } else if (sprite2.getType() == TYPE_BOSS) {
                                    if(!((Boss)sprite2).isDying())
                                        ((Player)sprite1).faint();
                                } else if(sprite2.getType() == TYPE_ARTIFACT) {
                                    sprite2.setActive(false);
                                    sprite2.setVisible(false);
                                    Artifact artifak = (Artifact)sprite2;
                                    // The artifact is disabled first, so it counts once and is
                                    // removed on the next frame; kind 0 adds 1 health and any
                                    // higher kind adds 10 points.
                                    if(artifak.getKind() == 0){
                                        // Add health to the player
                                        healthBar.setValue(healthBar.getValue()+1);
                                    }else if(artifak.getKind() > 0){
                                        // Add scores to player
                                        score += 10;
                                    }

                                }
                            } else if(sprite1.getType() == TYPE_PLAYER_SHOT) {
                                // A player shot subtracts its damage and kills the enemy at 0
                                // health or less, scoring 1 for a ghost, 3 for a spirit, 2 for a
                                // monster or zombie and 50 for the boss; the shot is used up on
                                // hit.
                                if (sprite2.getType() == TYPE_GHOST) {
                                    Ghost enemy = (Ghost)sprite2;
                                    enemy.health -= ((Stalker)sprite1).damage;
                                    if(enemy.health <= 0) {
                                        enemy.die();
                                        score += 1;
                                    }
                                    
                                    sprite1.setActive(false);
                                    sprite1.setVisible(false);
                                } else if (sprite2.getType() == TYPE_SPIRIT) {
                                    Spirit spirit = (Spirit)sprite2;
                                    spirit.health -= ((Stalker)sprite1).damage;
                                    if(spirit.health <= 0) {
                                        spirit.die();
                                        score += 3;
                                    }
                                            
                                    sprite1.setActive(false);
                                    sprite1.setVisible(false);
                                } else if (sprite2.getType() == TYPE_MONSTER) {
                                    // An idle monster or zombie takes no damage, and the shot
                                    // passes through it unchanged.
                                    if(!((Monster)sprite2).isIdle()){
                                        Monster monster = (Monster)sprite2;
                                        monster.health -= ((Stalker)sprite1).damage;
                                        if(monster.health <= 0) {
                                            monster.die();
                                            score += 2;
                                        }
                                        
                                        sprite1.setActive(false);
                                        sprite1.setVisible(false);
                                    }
                                } else if (sprite2.getType() == TYPE_ZOMBIE) {
                                    if(!((Zombie)sprite2).isIdle()){
                                        Zombie zombie = (Zombie)sprite2;
                                        zombie.health -= ((Stalker)sprite1).damage;
                                        if(zombie.health <= 0) {
                                            zombie.die();
                                            score += 2;
                                        }
                                        
                                        sprite1.setActive(false);
                                        sprite1.setVisible(false);
                                    }
                                } else if (sprite2.getType() == TYPE_BOSS) {
                                    Boss kunti = (Boss)sprite2;
                                    // Near its limit the boss takes five times the shot's damage,
                                    // so a 10-damage shot removes 50; between 1 and 250 health, a
                                    // moving boss that has not finished is told to finish, once.
                                    if(kunti.isNearLimit())
                                        kunti.health -= ((Stalker)sprite1).damage*5;
                                    else 
                                        kunti.health -= ((Stalker)sprite1).damage;
                                        
                                    if(kunti.health <= 0) {
                                        kunti.die();
                                        score += 50;
                                    }else if((kunti.health > 0) && (kunti.health <= 250)){
                                        if(kunti.isMoving() && !kunti.isFinished()){
                                            kunti.finish();
                                        }
                                    }
                                            
                                    sprite1.setActive(false);
                                    sprite1.setVisible(false);
                                }
                            }
                        }
                    }
                }
            }
            // Sprites other than the player are updated and drawn in list order; the player is
            // drawn only after the loop, so it appears on top of them.
            if (obj.getType() != TYPE_PLAYER) {
                // Updates stop while paused, while the dialogue shows and on the game-over and
                // level-clear screens, but sprites are still drawn.
                if (screen == SCREEN_GAME && !gamePaused && !diBoolean) obj.update(frameTime); 
                if (obj.isVisible()) {
                    obj.draw(g);
                }
            }
        }
        // Inactive sprites are removed here, after the enumeration has ended.
        for (int i = 0; i < dead.size(); i++) sprites.removeElement(dead.elementAt(i));
        // The level is cleared once no enemy is left during play
        boolean enemyLeft = false;
        for (int i = 0; i < sprites.size(); i++) {
            Sprite s = (Sprite) sprites.elementAt(i);
            // Any active sprite of type 5 or above keeps the level open.
            enemyLeft |= s.isActive() && s.getType() >= TYPE_GHOST;
        }
        // The level clears only during live play, so a paused game or the opening dialogue cannot
        // end it.
        if (screen == SCREEN_GAME && !gamePaused && !diBoolean && !enemyLeft) levelComplete();
        player.draw(g);
        
        // Draw the player health
       healthBar.paint(g);
        
       //Draw screen variables
        
       g.setFont(font_14_ppl);
       // The HUD draws the level text at the bottom left and the score right-aligned at the bottom
       // right, 4 pixels above the bottom of the play area; with clipWidth 176 and a 40-pixel-wide
       // score, x = 176 - 6 - 40 = 130.
       g.setColor(64, 64, 64);
       String s1 = (new StringBuffer(Texts.get(9))).append(": ").append(level).toString();
       g.drawString(s1, canvas_x + 6, canvas_y + clipHeight - 4 - font_14_ppl.getHeight(), Graphics.LEFT | Graphics.TOP);
        
       g.setColor(255, 255, 255);
       g.drawString(s1, canvas_x + 6 + 1, canvas_y + clipHeight - 4 - font_14_ppl.getHeight() + 1, Graphics.LEFT | Graphics.TOP);
        

       g.setFont(font_14_ppl);
       g.setColor(64, 64, 64);
       String s2 = (new StringBuffer(Texts.get(28))).append(": ").append(score).toString();
       g.drawString(s2, canvas_x + clipWidth - 6 - font_14_ppl.stringWidth(s2), canvas_y + clipHeight - 4 - font_14_ppl.getHeight(), Graphics.LEFT | Graphics.TOP);
        
       g.setColor(255, 255, 255);
       g.drawString(s2, canvas_x + clipWidth - 6 - font_14_ppl.stringWidth(s2) + 1, canvas_y + clipHeight - 4 - font_14_ppl.getHeight() + 1, Graphics.LEFT | Graphics.TOP);
        
       
       // Check for pause 
        if (gamePaused) {
           // Show that the player has paused the game
            final  String pause = Texts.get(24);
           
            // Blinks the pause text on the same 500 ms cycle as the title prompt.
            if (show) {
                drawShadowText(g, pause, font_18_ppl);
            }
                
            time7 = time7 + frameTime;
            if (time7 > 500) {
                show = !show;
                time7 = 0;
            }
        }

        // The letterbox is drawn last, so nothing painted outside the play area stays visible.
        drawLetterbox(g);
    }
    
   /**
    * Opens the main menu with Resume tied to resumeEnabled, the selection reset, any pending FIRE
    * release cleared, the sound label refreshed and the intro music reloaded.
    */
   private void showMainMenu() {
        // Enable resume
        menu_main.fromZero = resumeEnabled;
        menu_main.resetSelection();
       
        keyIsChecked[ACTION_CONTINUE] = false;
        if(set.soundOn) {
            menu1[2] = Texts.get(29);
        } else {
            menu1[2] = Texts.get(30);
        }
                
        music.load("intro.mid");
        if(set.soundOn) music.play(true);
        screen = SCREEN_MENU;
    }
    
   
    /**
     * action is the index of the chosen entry in the menu that type names.
     */
    public final void onMenuSelect(int type, int action) {
        
        if (type == MENU_MAIN) {
            switch (action) {

                // Resume returns to the screen that was active when EXIT was pressed. It is
                // reachable only when resumeEnabled set fromZero.
                case 0:
                    // Resume reloads the gameplay music and returns to last_screen; gamePaused is
                    // left as it was.
                    music.load("gp.mid");
                    if(set.soundOn) music.play(true);
                    screen = last_screen;
                    break;
                case 1:
                    // With a saved game, the continue menu opens first; without one, a new game
                    // starts at level 1 straight away.
                    if (set.savedGame > 0) {
                        menu_continue.fromZero = true;
                        menu_continue.resetSelection();
                        keyIsChecked[ACTION_CONTINUE] = false;
                        screen = SCREEN_CONTINUE;
                    } else {
                        enterLevel(1);
                    }
                    break;
               case 2:
                    // The sound toggle is saved at once, and the menu label and music follow the
                    // new setting.
                    set.soundOn = !set.soundOn;
                    set.save();
                    if(set.soundOn) {
                        menu1[2] = Texts.get(29);
                        music.play(true);
                    } else {
                        menu1[2] = Texts.get(30);
                        music.stop();
                    }
                    break;
                case 3:
                    screen = SCREEN_HELP;
                    break;
                case 4:
                    // InfoScreen.show is handed the display, so the info screen replaces this
                    // canvas.
                    InfoScreen.show(display);
                    break;
                case 5:
                    showCredits();
                    break;
                case 6:
                    // Setting exitRequested ends run's loop, which then closes the music and
                    // destroys the MIDlet.
                    this.midlet.exitRequested = true;
                    break;
            }

        } else {

            switch (action) {

                case 0:
                    showMainMenu();
                    break;
                
                case 1:
                    enterLevel(1);
                    break;
                
                case 2:
                    // The saved score and health are applied after enterLevel, so nothing
                    // enterLevel sets overwrites them.
                    enterLevel(set.level);
                    score = set.score;
                    healthBar.setValue(set.health);
                    break;	
            }
        }
    }
    
    /**
     * Commands are not used; input comes from the key events.
     * @param c The Command being detected.
     * @param s The screen in question.
     */
    public final void commandAction(Command c, Displayable s) {
        
    }
    
    
    /**
     * Sets a key's pressed flag and clears its released flag. Game actions are checked first;
     * number keys 2, 4, 5, 6 and 8 are used only when the key has no game action, and star and
     * pound are checked separately after that.
     */
    public final void keyPressed(int keyCode) {
            
        // Handle tactile actions
            
            switch (getGameAction(keyCode)) {

                case FIRE:
                    keypressed[ACTION_CONTINUE] = true;
                    keyIsChecked[ACTION_CONTINUE] = false;
                    break;

                case RIGHT:
                    keypressed[ACTION_RIGHT] = true;
                    keyIsChecked[ACTION_RIGHT] = false;
                    break;

                case LEFT: {
                    keypressed[ACTION_LEFT] = true;
                    keyIsChecked[ACTION_LEFT] = false;
                    break;
                }
                case UP:
                    keypressed[ACTION_UP] = true;
                    keyIsChecked[ACTION_UP] = false;
                    break;

                case DOWN:
                    keypressed[ACTION_DOWN] = true;
                    keyIsChecked[ACTION_DOWN] = false;
                    break;

                // getGameAction returns 0 when the key code maps to no game action.
                case 0:
                        // No game action: use the number keys
                        switch (keyCode) {
                            case KEY_NUM4:
                                keypressed[ACTION_LEFT] = true;
                                keyIsChecked[ACTION_LEFT] = false;
                                break;
                            case KEY_NUM2:
                                keypressed[ACTION_UP] = true;
                                keyIsChecked[ACTION_UP] = false;
                                break;
                            case KEY_NUM6:    
                                keypressed[ACTION_RIGHT] = true;
                                keyIsChecked[ACTION_RIGHT] = false;
                                break;
                            case KEY_NUM8:
                                keypressed[ACTION_DOWN] = true;
                                keyIsChecked[ACTION_DOWN] = false;
                                break;
                            case KEY_NUM5:
                                keypressed[ACTION_CONTINUE] = true;
                                keyIsChecked[ACTION_CONTINUE] = false;
                                break;
                        }
                    break;
            }
            
            // Star and pound are tested on the raw key code whatever game action they map to.
            if (keyCode == KEY_STAR) {
		keypressed[ACTION_EXIT] = true;
		keyIsChecked[ACTION_EXIT] = false;
            } else {
		if (keyCode == KEY_POUND) {
                    keypressed[ACTION_PAUSE] = true;
                    keyIsChecked[ACTION_PAUSE] = false;
		}
            }
            
    }
    
    /**
     * Mirrors keyPressed: clears the pressed flag and sets the released flag that the title, help
     * and credits screens wait for.
     */
    public final void keyReleased(int keyCode) {
        
        switch (getGameAction(keyCode)) {

            case FIRE:
                keypressed[ACTION_CONTINUE] = false;
                keyIsChecked[ACTION_CONTINUE] = true;
                break;

            case RIGHT: {
                keypressed[ACTION_RIGHT] = false;
                keyIsChecked[ACTION_RIGHT] = true;
                break;
            }

            case LEFT:
                keypressed[ACTION_LEFT] = false;
                keyIsChecked[ACTION_LEFT] = true;
                break;

            case UP: {
                keypressed[ACTION_UP] = false;
                keyIsChecked[ACTION_UP] = true;
                break;
            }

            case DOWN:
                keypressed[ACTION_DOWN] = false;
                keyIsChecked[ACTION_DOWN] = true;
                break;

            case 0:
                // No game action: use the number keys
                switch (keyCode) {
                    case KEY_NUM4: {
                        keypressed[ACTION_LEFT] = false;
                        keyIsChecked[ACTION_LEFT] = true;
                        break;
                    }
                    case KEY_NUM2: {
                        keypressed[ACTION_UP] = false;
                        keyIsChecked[ACTION_UP] = true;
                        break;
                    }
                    case KEY_NUM6: {
                        keypressed[ACTION_RIGHT] = false;
                        keyIsChecked[ACTION_RIGHT] = true;
                        break;
                    }
                    case KEY_NUM8:
                        keypressed[ACTION_DOWN] = false;
                        keyIsChecked[ACTION_DOWN] = true;
                        break;
                    case KEY_NUM5:
                        keypressed[ACTION_CONTINUE] = false;
                        keyIsChecked[ACTION_CONTINUE] = true;
                        
                        break;
                }
                break;
        }
            
        if (keyCode == KEY_STAR) {
            keypressed[ACTION_EXIT] = false;
            keyIsChecked[ACTION_EXIT] = true;
            
	} else {
            if (keyCode == KEY_POUND) {
		keypressed[ACTION_PAUSE] = false;
		keyIsChecked[ACTION_PAUSE] = true;
            }
        }
            
    }
    
    final int getTileWidth() {
        return tileWidth;
    }
    
    final int getTileHeight() {
        return tileHeight;
    }

    /**
     * Integer division maps a pixel to a tile index: x 100 with 32-pixel tiles gives column 3, and
     * because Java division truncates toward zero, -10 also gives 0.
     */
    final int toTileX(int xloc) {
        return xloc/getTileWidth();
    }
    
    final int toTileY(int yloc) {
        return yloc/getTileHeight();
    }
        
    /**
     * Looks up the block under a pixel position in the given grid through toTileX and toTileY.
     */
    final BlockAttributes getTileAt(TileMap grid, int xloc, int yloc) {
        return grid.getBlock(toTileX(xloc) , toTileY(yloc));
    }
}
