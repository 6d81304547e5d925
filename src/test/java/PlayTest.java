/*
 * Plays levels on the shared emulated game, each test entering its level with Phone.play, which
 * skips the dialogue and restores health to 5. Tests place the player with setPosition, often on
 * every poll because enemies move, then wait with Phone.waitFor for position, state, health, score
 * or screen to change. Enemies are found by sprite type through Phone.sprite and hit with
 * Phone.shoot, whose result says whether the shot was taken. Levels, types, coordinates and counts
 * are those of the levels' data as these tests read it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Playing a level through the running game, keys pressed as a phone's: moving, jumping, climbing,
 * firing, each enemy kind, getting hurt, pick-ups, the deadly and faint floors, and clearing
 * levels.
 */
public class PlayTest {
   /**
    * setPosition calls also use this y to put the player at floor height.
    */
   static final int STANDING_Y = 143;

   /**
    * Requiring state 0 as well as the y keeps a jump passing through this height from counting as
    * landed.
    */
   static void waitForStanding(final Player player) throws Exception {
      Phone.waitFor("the player standing", new Phone.Condition() {
         public boolean holds() {
            return player.getY() == STANDING_Y && player.getState() == 0;
         }
      });
   }

   @Test
   public void walksLeftAndRight() throws Exception {
      Player player = Phone.play(1).player;
      waitForStanding(player);
      int x = player.getX();
      // 300 ms of holding must carry the player over 20 pixels and turn it that way.
      Phone.hold(Phone.RIGHT, 300);
      assertTrue(player.getX() > x + 20);
      assertTrue(player.isFacingRight());
      x = player.getX();
      Phone.hold(Phone.LEFT, 300);
      assertTrue(player.getX() < x - 20);
      assertTrue(player.isFacingLeft());
   }

   @Test
   public void jumpsOffTheFloorAndLandsAgain() throws Exception {
      final Player player = Phone.play(1).player;
      waitForStanding(player);
      // UP stays pressed until the player is at least 30 pixels above the floor, where state 3 is
      // expected; after release it must land back at rest.
      Phone.press(Phone.UP);
      Phone.waitFor("the jump's top", new Phone.Condition() {
         public boolean holds() {
            return player.getY() <= STANDING_Y - 30;
         }
      });
      assertEquals(3, player.getState());
      Phone.release(Phone.UP);
      waitForStanding(player);
   }

   @Test
   public void climbsALadderUpAndDown() throws Exception {
      // In level 5 the player walks left until canClimbUp holds, climbs to y 79, then back down to
      // the starting floor.
      final Player player = Phone.play(5).player;
      Phone.press(Phone.LEFT);
      Phone.waitFor("the ladder", new Phone.Condition() {
         public boolean holds() {
            return player.canClimbUp();
         }
      });
      Phone.release(Phone.LEFT);
      final int bottom = 271;
      Phone.press(Phone.UP);
      Phone.waitFor("the upper floor", new Phone.Condition() {
         public boolean holds() {
            // y 79 in state 0 means the climb ended on the upper floor, where canClimbDown must
            // then hold.
            return player.getY() == 79 && player.getState() == 0;
         }
      });
      Phone.release(Phone.UP);
      assertTrue(player.canClimbDown());
      Phone.press(Phone.DOWN);
      Phone.waitFor("the lower floor", new Phone.Condition() {
         public boolean holds() {
            return player.getY() == bottom;
         }
      });
      Phone.release(Phone.DOWN);
   }

   @Test
   public void firesAShotThatLeavesThePlayer() throws Exception {
      final Player player = Phone.play(1).player;
      waitForStanding(player);
      // Walking right first faces the player right, so the shot must fly right.
      Phone.hold(Phone.RIGHT, 300);
      waitForStanding(player);
      Phone.tap(Phone.FIRE);
      final Sprite shot = Phone.sprite(2);
      assertNotNull(shot);
      final int x = shot.getX();
      Phone.waitFor("the shot flying right", new Phone.Condition() {
         public boolean holds() {
            // Stops when the shot has gone 30 pixels or was removed; either way its last x must
            // lie over 64 pixels right of the player.
            return shot.getX() > x + 30 || !shot.isActive();
         }
      });
      assertTrue(shot.getX() > player.getX() + 64);
   }

   @Test
   public void ghostPatrolsItsPathAndDiesToThreeShots() throws Exception {
      GameScreen game = Phone.play(1);
      final Ghost ghost = (Ghost) Phone.sprite(5);
      // x 200 keeps the player left of the ghost's path checked below.
      game.player.setPosition(200, STANDING_Y);
      int left = ghost.getX(), right = ghost.getX();
      // Samples the ghost's x every 10 ms for 2.5 seconds, keeping the smallest and largest.
      for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end; Thread.sleep(10)) {
         left = Math.min(left, ghost.getX());
         right = Math.max(right, ghost.getX());
      }
      // the path runs over columns 8 to 12, closed by plain cells
      assertTrue(left < 260 && left >= 248 && right > 380 && right <= 420);
      int score = Phone.score();
      // Two hits leave it alive; the third kills it for 1 point.
      assertTrue(Phone.shoot(ghost));
      assertTrue(Phone.shoot(ghost));
      assertFalse(ghost.isDead());
      assertTrue(Phone.shoot(ghost));
      assertTrue(ghost.isDead());
      assertEquals(score + 1, Phone.score());
   }

   @Test
   public void spiritFiresFlamesEverySecondAndDiesToTwoShots() throws Exception {
      final GameScreen game = Phone.play(2);
      final Spirit spirit = (Spirit) Phone.sprite(6);
      game.player.setPosition(200, STANDING_Y);
      // A one-element array lets the anonymous condition hand back the flame it found, which a
      // plain local could not.
      final Sprite[] flame = new Sprite[1];
      Phone.waitFor("a flame", new Phone.Condition() {
         public boolean holds() {
            return (flame[0] = Phone.sprite(3)) != null;
         }
      });
      assertTrue(flame[0] instanceof Flame);
      int score = Phone.score();
      // Two hits kill it for 3 points.
      assertTrue(Phone.shoot(spirit));
      assertFalse(spirit.isDead());
      assertTrue(Phone.shoot(spirit));
      assertTrue(spirit.isDead());
      assertEquals(score + 3, Phone.score());
   }

   @Test
   public void monsterWakesNearThePlayerJumpsAndOnlyThenTakesShots() throws Exception {
      GameScreen game = Phone.play(3);
      final Monster monster = (Monster) Phone.sprite(7);
      // At 110 pixels it stays idle, lets shots through and keeps health 1.
      game.player.setPosition(monster.getX() - 110, STANDING_Y);
      Thread.sleep(300);
      assertTrue(monster.isIdle());
      assertFalse(Phone.shoot(monster));
      assertEquals(1, monster.health);
      final int x = monster.getX(), y = monster.getY();
      // At 80 pixels it wakes and jumps, seen as a rise of over 16 pixels and x left of where it
      // stood.
      game.player.setPosition(x - 80, STANDING_Y);
      Phone.waitFor("the monster's jump up and left", new Phone.Condition() {
         public boolean holds() {
            return monster.getY() < y - 16 && monster.getX() < x;
         }
      });
      int score = Phone.score();
      assertTrue(Phone.shoot(monster));
      assertTrue(monster.isDead());
      assertEquals(score + 2, Phone.score());
   }

   @Test
   public void zombieWakesWhenFacedHopsToThePlayerAndOnlyThenTakesShots() throws Exception {
      GameScreen game = Phone.play(4);
      final Zombie zombie = (Zombie) Phone.sprite(8);
      final int x = zombie.getX();
      // near it but looking away (frame row 0): it stays asleep
      game.player.setRow(0);
      game.player.setPosition(x - 40, STANDING_Y);
      Thread.sleep(300);
      assertTrue(zombie.isIdle());
      // While idle it lets shots through and keeps its health of 6.
      assertFalse(Phone.shoot(zombie));
      assertEquals(6, zombie.health);
      game.player.setPosition(x - 120, STANDING_Y);
      // From 120 pixels left, holding right turns the player toward it, which wakes it; it then
      // hops left toward the player.
      Phone.hold(Phone.RIGHT, 150);
      Phone.waitFor("the zombie hopping left", new Phone.Condition() {
         public boolean holds() {
            return !zombie.isIdle() && zombie.getX() < x - 10;
         }
      });
      int score = Phone.score();
      // Five hits leave it alive, the sixth kills it for 2 points.
      for (int shot = 0; shot < 5; shot++) {
         assertTrue(Phone.shoot(zombie));
      }
      assertFalse(zombie.isDead());
      assertTrue(Phone.shoot(zombie));
      assertTrue(zombie.isDead());
      assertEquals(score + 2, Phone.score());
   }

   /** Makes the level's floor (row 6) wall blocks, whose top quarters are solid too, so the feet
    * of whatever stands on it stay inside the floor's cells. */
   static void solidFloor(GameScreen game) {
      short[] floor = game.camera.getLayers()[0].getGrid().getLayerData()[6];
      // Sets every cell of row 6 but the first and last to 1, in the layer's own array, so the
      // level being played changes.
      for (int col = 1; col < floor.length - 1; col++) {
         floor[col] = 1;
      }
   }

   @Test
   public void monsterAndZombieJumpOffAFloorWithASolidTop() throws Exception {
      // Level 3 has the Monster (type 7), level 4 the Zombie (type 8).
      for (int level = 3; level <= 4; level++) {
         GameScreen game = Phone.play(level);
         solidFloor(game);
         final Sprite enemy = Phone.sprite(level == 3 ? 7 : 8);
         // standing on the floor row, the monster's feet 6 and the zombie's 4 pixels into it
         final int standing = 6 * 32 - enemy.getHeight() + (level == 3 ? 6 : 4);
         Phone.waitFor("the enemy standing", new Phone.Condition() {
            public boolean holds() {
               return enemy.getY() == standing;
            }
         });
         // Row 1 replaces the row 0 that kept the zombie asleep, and 80 pixels away wakes either
         // enemy.
         game.player.setRow(1);
         game.player.setPosition(enemy.getX() - 80, STANDING_Y);
         Phone.waitFor("the jump up off the floor", new Phone.Condition() {
            public boolean holds() {
               return enemy.getY() < standing - 16;
            }
         });
      }
   }

   @Test
   public void bossStartsMovingAfterTenSecondsAndDiesToShotsForFiftyPoints() throws Exception {
      GameScreen game = Phone.play(10);
      final Boss boss = (Boss) Phone.sprite(9);
      // 100 pixels away, the boss must stay still through 9 seconds and start moving later.
      game.player.setPosition(boss.getX() - 100, STANDING_Y);
      Thread.sleep(9000);
      assertFalse(boss.isMoving());
      Phone.waitFor("the boss moving", new Phone.Condition() {
         public boolean holds() {
            return boss.isMoving();
         }
      });
      // One hit leaves health 999; set to 1, the next hit starts its dying for 50 points before it
      // goes inactive.
      assertTrue(Phone.shoot(boss));
      assertEquals(999, boss.health);
      boss.health = 1;
      int score = Phone.score();
      assertTrue(Phone.shoot(boss));
      assertTrue(boss.isDying());
      assertEquals(score + 50, Phone.score());
      Phone.waitFor("the boss gone", new Phone.Condition() {
         public boolean holds() {
            return !boss.isActive();
         }
      });
   }

   @Test
   public void touchingAnEnemyCostsOneHealthAndABlinkDuringWhichNothingHurts() throws Exception {
      final GameScreen game = Phone.play(1);
      final Ghost ghost = (Ghost) Phone.sprite(5);
      Phone.waitFor("the ghost touching the player", new Phone.Condition() {
         public boolean holds() {
            // Re-placed 30 pixels left of the ghost on every poll, since the ghost keeps moving.
            game.player.setPosition(ghost.getX() - 30, STANDING_Y);
            return game.healthBar.getValue() < 5;
         }
      });
      assertEquals(4, game.healthBar.getValue());
      // isHidden marks the blink after a hit; for up to 100 polls of 10 ms while it lasts, contact
      // keeps health at 4.
      assertTrue(game.player.isHidden());
      for (int i = 0; i < 100 && game.player.isHidden(); i++) {
         game.player.setPosition(ghost.getX() - 30, STANDING_Y);
         Thread.sleep(10);
         assertEquals(4, game.healthBar.getValue());
      }
      // Once the blink ends, the same contact takes health to 3.
      Phone.waitFor("the next touch", new Phone.Condition() {
         public boolean holds() {
            game.player.setPosition(ghost.getX() - 30, STANDING_Y);
            return game.healthBar.getValue() == 3;
         }
      });
   }

   @Test
   public void aFlameTouchingThePlayerCostsOneHealth() throws Exception {
      final GameScreen game = Phone.play(2);
      final Spirit spirit = (Spirit) Phone.sprite(6);
      Phone.waitFor("a flame hitting the player", new Phone.Condition() {
         public boolean holds() {
            // Kept 120 pixels left of the spirit on every poll until a flame reaches the player.
            game.player.setPosition(spirit.getX() - 120, STANDING_Y);
            return game.healthBar.getValue() < 5;
         }
      });
      assertEquals(4, game.healthBar.getValue());
      assertTrue(game.player.isHidden());
   }

   static void waitForPickUp(final Sprite artifact) throws Exception {
      Phone.waitFor("the pick-up", new Phone.Condition() {
         public boolean holds() {
            return !artifact.isActive();
         }
      });
   }

   @Test
   public void heartAddsHealthAndItemAddsTenPoints() throws Exception {
      GameScreen game = Phone.play(1);
      // Starting at 3 leaves room for the heart's gain to show as 4.
      game.healthBar.setValue(3);
      Sprite heart = Phone.sprite(4);
      game.player.setPosition(heart.getX() - 30, STANDING_Y);
      waitForPickUp(heart);
      assertEquals(4, game.healthBar.getValue());
      // With the heart inactive, the first active type 4 sprite is now the item, which adds 10
      // points and no health.
      Sprite item = Phone.sprite(4);
      int score = Phone.score();
      game.player.setPosition(item.getX() - 30, STANDING_Y);
      waitForPickUp(item);
      assertEquals(score + 10, Phone.score());
      assertEquals(4, game.healthBar.getValue());
   }

   @Test
   public void theFaintFloorAndNoHealthEndInGameOverAndTheMainMenu() throws Exception {
      GameScreen game = Phone.play(7);
      // 14 * 32 - 16 = 432 is the middle of column 13, and 10 pixels above standing lets the
      // player drop onto that floor; in level 7 this ends the game at health 0.
      game.player.setPosition(14 * 32 - 16, STANDING_Y - 10);
      Phone.waitForScreen(Phone.GAMEOVER);
      assertEquals(0, game.healthBar.getValue());
      Phone.waitForScreen(Phone.MENU);
      game = Phone.play(1);
      // With 1 health a single ghost contact ends the game, leaves the player dead, then returns
      // to the menu.
      game.healthBar.setValue(1);
      final Ghost ghost = (Ghost) Phone.sprite(5);
      final Player player = game.player;
      Phone.waitFor("the last health lost", new Phone.Condition() {
         public boolean holds() throws Exception {
            player.setPosition(ghost.getX() - 30, STANDING_Y);
            return Phone.screen() == Phone.GAMEOVER;
         }
      });
      assertTrue(player.isDead());
      Phone.waitForScreen(Phone.MENU);
   }

   @Test
   public void theDeadlyFloorRestartsTheLevelWithThePlayerAlive() throws Exception {
      final GameScreen game = Phone.play(6);
      // The same spot in level 6 restarts the level instead: back at x 32 on the game screen,
      // active, lifeLost clear.
      game.player.setPosition(14 * 32 - 16, STANDING_Y - 10);
      Phone.waitFor("the restart", new Phone.Condition() {
         public boolean holds() {
            return game.player.getX() == 32;
         }
      });
      assertEquals(Phone.GAME, Phone.screen());
      assertTrue(game.player.isActive());
      assertFalse(game.player.lifeLost);
      waitForStanding(game.player);
   }

   @Test
   public void killingTheLastEnemyShowsTheNextLevelAndSavesTheProgress() throws Exception {
      GameScreen game = Phone.play(1);
      Ghost ghost = (Ghost) Phone.sprite(5);
      // Health 1 makes one shot the kill; then level 2 follows, and a fresh Settings read from
      // storage holds level 2, savedGame 1 and the current score.
      ghost.health = 1;
      Phone.shoot(ghost);
      Phone.waitForScreen(Phone.LEVELCLEAR);
      Phone.waitForScreen(Phone.NEWLEVEL);
      assertEquals(2, ((Integer) Phone.get(game, "level")).intValue());
      Settings saved = new Settings();
      assertEquals(2, saved.level);
      assertEquals(1, saved.savedGame);
      assertEquals(Phone.score(), saved.score);
   }

   @Test
   public void clearingLevelTenShowsTheCredits() throws Exception {
      Phone.play(10);
      Boss boss = (Boss) Phone.sprite(9);
      // Clearing level 10 leads to the credits instead of a new level, with no active boss left.
      boss.health = 1;
      Phone.shoot(boss);
      Phone.waitForScreen(Phone.LEVELCLEAR);
      Phone.waitForScreen(Phone.CREDITS);
      assertNull(Phone.sprite(9));
   }
}
