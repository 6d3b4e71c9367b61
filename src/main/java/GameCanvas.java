/*
 * Runs a puzzle screen where wine is poured between three or four glasses of fixed capacity until
 * the level's target amounts are reached. In mode 1 the screen instead plays back a stored
 * solution one pour per key press. loadImages loads the images and calls resetLevel, which sets
 * capacities and currentCounts for Screen.level. update and render then share every field: update
 * changes state, the selection and the counts, and render draws from them. The static state field
 * picks the screen: 0 play, 1 pause menu, 3 scrolling help, 4 level complete. Contents are kept in
 * pixels, unitSize per unit, so on-screen numbers divide by unitSize.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * graphics, text and frameTime are not declared here and come from GameCore. update and render
 * both switch on the static state field, so whatever update sets in a frame is what render draws.
 */
public final class GameCanvas extends GameCore
{

    private Image targetIcon;
    private Image glassesImage;    // glass outlines, drawn over the wine
    private Image wineImage; // wine filling, one region of it is drawn inside each glass
    private Image movesImage;
    private Image yesImage;
    private Image noImage;
    private Image backImage;
    private Image optionSelectionImage;
    private Image stripImage;
    private Image patternImage;
    private Image numberFontImage;
    private Image stripImage1;
    private Image stripImage2;
    private Image helpTextImage;
    private Image pauseImage;
    private Image helpImage;
    private Image fillNumberImage; //the numbers to display at bottom
    private Image menuIconImage;
    private Image maxFillingImage;
    /**
     * Shown on the completion overlay when mode is 0. solveEndImage is the counterpart shown when
     * mode is 1.
     */
    private Image puzzleEndImage=null;
    private Image solveEndImage=null;
   

    private int cellWidth = 23; // to control where to perform drawing of a glasse
    /**
     * Pixels between the top of the bottom strip and the bottom of the wine. The glass outline
     * height includes it, so a full glass's wine reaches exactly the outline's top edge.
     */
    private int cellOffset = 25;
    private int unitSize = 4; // each unit of wine is drawn this many pixels high
    private int slotCountA = 0; // capacities of the glasses, in units
    /**
     * slotCountD is read only by the 4-column layout, so the 3-column levels leave it unset or at
     * a stale value without effect.
     */
    private int slotCountB = 0;
    private int slotCountC = 0;
    private int slotCountD = 0;
    private int columnCount = 0; //how many columns of glasses
    /**
     * Capacity of each glass in pixels, that is units times unitSize; level 0 gives {32, 20, 12}.
     * Indexed by the zero-based glass number, with length equal to columnCount.
     */
    private int[] capacities = null;
    /**
     * Current wine height of each glass in pixels. A pour moves one count per frame from source to
     * target, so the sum over all glasses never changes.
     */
    private int[] currentCounts = null;

   
    /**
     * 0 lets the player pick pours; 1 replays solution. resetLevel reads it to decide whether to
     * load a solution, so it must be set before that call.
     */
    protected static int mode = 0;
    /**
     * Flat list of pour steps as pairs of one-based glass numbers, source then target; null when
     * mode is 0.
     */
    private int[] solution = null;
    /**
     * Zero-based source glass, -1 when none. A pour runs only while both fromSlot and toSlot are
     * not -1.
     */
    private int fromSlot = -1;
    private int toSlot = -1;
    /**
     * dragging is true while a source is chosen and a target is still awaited. In mode 1 hintShown
     * gates the next solution step: a step is fetched only while it is false.
     */
    private boolean dragging, hintShown;
    /**
     * Index of the next solution pair; its glasses are solution[2 * stepIndex] and solution[2 *
     * stepIndex + 1].
     */
    private int stepIndex = 0;
    /**
     * 0 shows the menu list; any other value is the page chosen from it, and what each number
     * means depends on mode.
     */
    private int menuPage = 0;
    private int menuCursor = 0;
    /**
     * -1 shows no message. 0 means the same glass was picked twice, 1 an empty source, 2 a full
     * target and 3 an unassigned key. Any message clears itself after 4000 of accumulated
     * frameTime.
     */
    private int hintState = -1;

  
    /**
     * Index 0 is the header of the volume page and index 1 the header of the exit confirmation.
     */
    private Image[] menuImages;
    /**
     * Finished pours, shown top right and on the completion screen. Only the restart page zeroes
     * it; resetLevel leaves it alone.
     */
    private int moveCount = 0;
    /**
     * True while a pour is animating. In mode 0 it shuts off glass selection until the pour ends.
     */
    private boolean moveBlocked;
    /**
     * Half the screen size, used as the size of the translucent overlay tile drawn four times on
     * the completion screen.
     */
    private int centerX = (Screen.width >> 1);
    private int centerY = (Screen.height >> 1);
    /**
     * centerX * centerY ARGB pixels that render copies with drawRGB to dim the board in state 4.
     */
    private int[] pixelBuffer;
    /**
     * Scroll offset of the help text, changed by 1 for each update that sees an up or down bit.
     */
    private float scrollPosition = 0;
    /**
     * Set by render from text.scroll's return value and read by the next update to stop scrolling
     * down.
     */
    private boolean scrollAtEnd;
    /**
     * Index of the last menu row: 3 in mode 0 for four rows, 2 in mode 1 for three. The cursor
     * wraps between 0 and this value.
     */
    private int maxMenuIndex = 0;
    /**
     * Free pixels left in the target, recomputed on every pour frame.
     */
    private int slotDiff;
    /**
     * Accumulated frameTime since the current hintState message appeared.
     */
    private float timer = 0;
    private int blinkTimer = 0;
    
  
    /**
     * Static, so its value outlives any one GameCanvas; the constructor resets it to 0 for that
     * reason.
     */
    public static int state = 0;
    
    GameCanvas()
    {
    	
    	// Sound is prepared here with a loop count of 2. Later play and stop calls depend on
    	// Status.volume.
    	Screen.sound.init();
    	Screen.sound.setLoopCount(2);
    	// Starts every new canvas on the play screen, even if an earlier canvas left state at 4 or
    	// 1.
    	state=0;
      
        
    }

    public final void loadImages()
    {
         // One try covers every load, so the first resource that fails skips all later loads.
         // Those fields stay null, and resetLevel still runs after the catch.
         try
        {
            glassesImage = Image.createImage("/7s_glasses.png");
            wineImage = Image.createImage("/7s_wineImg.png");
            targetIcon = Image.createImage("/7s_target_icon.png");
            movesImage = Image.createImage("/7s_moves_img.png");
            yesImage = Image.createImage("/7s_yes_img.png");
            noImage = Image.createImage("/7s_no_img.png");
            optionSelectionImage = Image.createImage("/7s_Option_Selection_img.png");
            backImage = Image.createImage("/7s_back_img.png");
            stripImage = Image.createImage("/7s_strip_img.png");
            maxFillingImage = Image.createImage("/MaxFilling_img.png");
            // Index 2 is loaded with the rest but only indices 0 and 1 are drawn by render.
            menuImages = new Image[3];
            menuImages[0] = Image.createImage("/7s_options.png");
            menuImages[1] = Image.createImage("/7s_menu.png");
            menuImages[2] = Image.createImage("/7s_exit.png");
            patternImage = Image.createImage("/Pattern.png");
            numberFontImage = Image.createImage("/7s_numberfont.png");
            stripImage1 = Image.createImage("/stripImg1.png");
            stripImage2 = Image.createImage("/stripImg2.png");
            pauseImage = Image.createImage("/7s_pause_img.png");
            helpImage = Image.createImage("/7s_help_img.png");
            menuIconImage = Image.createImage("/7s_menu_icon.png");
            helpTextImage = Image.createImage("/7s_help.png");
            fillNumberImage = Image.createImage("/fillNumber_img.png");
            puzzleEndImage = Image.createImage("/puzzleendImg.png");
            solveEndImage = Image.createImage("/solveendImg.png");

            // Sized as one quarter of the screen. On a 240 by 320 screen this is 120 * 160 = 19200
            // ints.
            pixelBuffer = new int[centerX * centerY];

            for (int i = 0; i < pixelBuffer.length; i++)
                pixelBuffer[i] = 0x77335257;
            Image.createRGBImage(pixelBuffer, 10, 10, true);
            

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }

      
       // Runs last, after the images, and reads both mode and Screen.level, so both must be set
       // before loadImages is called.
       resetLevel();           	        
    }

    public final void update()
    {
       // Called once per frame. Each case reads bits of KeyInput.keyState and either changes
       // fields for render to draw or leaves the screen through Screen.navigator.
       switch(state)
        {
        // Help screen. Bit 1 scrolls up, bit 2 scrolls down, and bit 0x20 returns to play.
        case 3:
            if((KeyInput.keyState & 1) != 0)
            {
                // Clearing scrollAtEnd first lets the first upward press from the bottom move at
                // once, and makes scrolling down possible again.
                if(scrollAtEnd && scrollPosition > 0.0F)
                {
                    scrollAtEnd = false;
                }
                if(!scrollAtEnd && scrollPosition > 0.0F)
                {
                    scrollPosition -= 1F;
                }
            } else
            if((KeyInput.keyState & 2) != 0 && !scrollAtEnd)
            {
                scrollPosition += 1F;
            }           	
            if((KeyInput.keyState & 0x20) != 0)
            {
                state = 0;
            }
            break;

        // Pause menu. mode 0 has pages 1 restart, 2 volume and 3 exit; mode 1 drops restart and
        // shifts volume and exit down by one.
        case 1:
            if(mode == 0)
                switch(menuPage)
                {
                // Exit confirmation. Bit 0x20 backs out to the list, and bit 0x10 or 0x40 hands
                // control to Screen.navigator.go(1).
                case 3:
                    if((KeyInput.keyState & 0x20) != 0)
                    {
                        menuPage = 0;
                    } else
                    if((KeyInput.keyState & 0x10) != 0 || (KeyInput.keyState & 0x40) != 0)
                    {
                        Screen.navigator.go(1);
                    }                  
                    break;
                // Status.volume moves in steps of 25. render draws it as a bar whose width in
                // pixels equals the volume, inside a 101-wide frame, so from a multiple of 25 it
                // stays within 0..100. Left (bit 4) lowers it while above 0; right (bit 8) raises
                // it while below 100.
                case 2:
                    if((KeyInput.keyState & 0x20) != 0)
                    {
                        menuPage = 0;
                    } else
                    if((KeyInput.keyState & 4) != 0)
                    {
                        if(Status.volume > 0)
                        {
                            Status.volume -= 25;

                            Screen.sound.play();
                        }
                        // When the volume reaches 0, stop follows play and the handler returns.
                        if(Status.volume <= 0)
                        {

                        	Screen.sound.stop();
                            return;
                        }
                    } else
                    if((KeyInput.keyState & 8) != 0)
                    {
                        if(Status.volume < 100)
                        {
                            Status.volume += 25;

                            Screen.sound.play();
                        }
                        if(Status.volume <= 0)
                        {

                        	Screen.sound.stop();
                            return;
                        }
                    }
                    break;
                // Restart confirmation. Confirming rebuilds the level and zeroes every counter the
                // level uses.
                case 1:
                    if((KeyInput.keyState & 0x20) != 0)
                    {
                        menuPage = 0;
                    } else
                    if((KeyInput.keyState & 0x10) != 0 || (KeyInput.keyState & 0x40) != 0)
                    {
                        // stepIndex returns to 0 so a mode 1 replay starts from the first pair
                        // again. moveCount is zeroed here because resetLevel does not touch it.
                        hintState = -1;
                        resetLevel();
                        fromSlot = -1;
                        toSlot = -1;
                        dragging = false;
                        stepIndex = 0;
                        moveCount = 0;
                        // Sound resumes only with a nonzero volume, the same rule used when
                        // resuming from the list.
                        if(Status.volume > 0)
                        {

                        	Screen.sound.play();
                        } else
                        {

                        	Screen.sound.stop();
                        }

                        state = 0;
                    }

                    return;
                // List page. Bit 1 moves the cursor up and bit 2 moves it down, both wrapping:
                // with maxMenuIndex 3, up from row 0 lands on row 3.
                case 0:
                    if((KeyInput.keyState & 1) != 0)
                    {
                        menuCursor--;
                        if(menuCursor < 0)
                        {
                            menuCursor = maxMenuIndex;
                        }
                    } else
                    if((KeyInput.keyState & 2) != 0)
                    {
                        menuCursor++;
                        if(menuCursor > maxMenuIndex)
                        {
                            menuCursor = 0;
                        }
                    } else
                    if((KeyInput.keyState & 0x10) != 0 || (KeyInput.keyState & 0x40) != 0)
                    {
                        // The cursor row becomes the page number. Row 0 has no page of its own and
                        // simply resumes play.
                        menuPage = menuCursor;
                        if(menuCursor == 0)
                        {
                            state = 0;
                            if(Status.volume > 0)
                            {
                                Screen.sound.play();
                            } else
                            {
                                Screen.sound.stop();
                            }
                        }
                    }
                    break;
                }
            else
                switch(menuPage)
                {
                // In mode 1 the pages shift down by one: page 1 is the volume bar and page 2 the
                // exit confirmation. There is no restart page.
                case 1:
                    if((KeyInput.keyState & 0x20) != 0)
                    {
                        menuPage = 0;
                    } else
                    if((KeyInput.keyState & 4) != 0)
                    {
                        if(Status.volume > 0)
                        {
                            Status.volume -= 25;

                            	Screen.sound.play();
                        }
                        if(Status.volume <= 0)
                        {

                        	Screen.sound.stop();
                            return;
                        }
                    } else
                    if((KeyInput.keyState & 8) != 0)
                    {
                        if(Status.volume < 100)
                        {
                            Status.volume += 25;

                            Screen.sound.play();
                        }
                        if(Status.volume <= 0)
                        {

                        	Screen.sound.stop();
                        }
                    }
                    break;
                case 2:
                    if((KeyInput.keyState & 0x20) != 0)
                    {
                        menuPage = 0;
                    } else
                    if((KeyInput.keyState & 0x10) != 0 || (KeyInput.keyState & 0x40) != 0)
                    {
                        Screen.navigator.go(1);
                    }
                    break;
                // Same list handling as in mode 0, with maxMenuIndex 2 and so three rows.
                case 0:
                    if((KeyInput.keyState & 1) != 0)
                    {
                        menuCursor--;
                        if(menuCursor < 0)
                        {
                            menuCursor = maxMenuIndex;
                        }
                    } else
                    if((KeyInput.keyState & 2) != 0)
                    {
                        menuCursor++;
                        if(menuCursor > maxMenuIndex)
                        {
                            menuCursor = 0;
                        }
                    } else
                    if((KeyInput.keyState & 0x10) != 0 || (KeyInput.keyState & 0x40) != 0)
                    {
                        menuPage = menuCursor;
                        if(menuCursor == 0)
                        {
                            state = 0;
                            if(Status.volume > 0)
                            {
                                Screen.sound.play();
                            } else
                            {
                                Screen.sound.stop();
                            }
                        }
                    }
                    break;
                }
            break;

        // Play screen. Glass selection and pouring run here, and so does the completion check.
        case 0:
            
            // Selection keys are read only in mode 0 and never while a pour is animating. The help
            // and menu keys below are checked either way.
            if(mode == 0 && !moveBlocked)
            {
                // Bit 0x400 picks glass 0. The first press makes it the source and sets dragging;
                // a press while dragging makes it the target, and the pour starts in this same
                // update.
                if((KeyInput.keyState & 0x400) != 0)
                {
                    if(!dragging && toSlot != 0)
                    {
                        fromSlot = 0;
                        dragging = true;
                        hintState = -1;
                    } else
                    if(dragging)
                    {
                        toSlot = 0;
                        dragging = false;
                        hintState = -1;
                    }
                    // The same glass chosen as both source and target shows message 0. The source
                    // stays chosen and only the target is dropped.
                    if(fromSlot == toSlot)
                    {
                        hintState = 0;
                        timer = 0;
                        dragging = true;
                        toSlot = -1;
                    } else
                    if(toSlot != -1 && currentCounts[toSlot] == capacities[toSlot])
                    {
                        hintState = 2;
                        timer = 0;
                        toSlot = -1;
                        dragging = true;
                    }
                } else
                if((KeyInput.keyState & 1) != 0)
                {
                    if(!dragging && toSlot != 1)
                    {
                        fromSlot = 1;
                        dragging = true;
                        hintState = -1;
                    } else
                    if(dragging)
                    {
                        toSlot = 1;
                        dragging = false;
                        hintState = -1;
                    }
                    if(fromSlot == toSlot)
                    {
                        hintState = 0;
                        timer = 0;
                        dragging = true;
                        toSlot = -1;
                    } else
                    if(toSlot != -1 && currentCounts[toSlot] == capacities[toSlot])
                    {
                        hintState = 2;
                        timer = 0;
                        toSlot = -1;
                        dragging = true;
                    }
                } else
                if((KeyInput.keyState & 0x800) != 0)
                {
                    if(!dragging && toSlot != 2)
                    {
                        fromSlot = 2;
                        dragging = true;
                        hintState = -1;
                    } else
                    if(dragging)
                    {
                        toSlot = 2;
                        dragging = false;
                        hintState = -1;
                    }
                    if(fromSlot == toSlot)
                    {
                        hintState = 0;
                        timer = 0;
                        dragging = true;
                        toSlot = -1;
                    } else
                    if(toSlot != -1 && currentCounts[toSlot] == capacities[toSlot])
                    {
                        hintState = 2;
                        timer = 0;
                        toSlot = -1;
                        dragging = true;
                    }
                } else
                if((KeyInput.keyState & 4) != 0 && columnCount == 4)
                {
                    if(!dragging && toSlot != 3)
                    {
                        fromSlot = 3;
                        dragging = true;
                        hintState = -1;
                    } else
                    if(dragging)
                    {
                        toSlot = 3;
                        dragging = false;
                        hintState = -1;
                    }
                    if(fromSlot == toSlot)
                    {
                        hintState = 0;
                        timer = 0;
                        dragging = true;
                        toSlot = -1;
                    } else
                    if(toSlot != -1 && currentCounts[toSlot] == capacities[toSlot])
                    {
                        hintState = 2;
                        timer = 0;
                        toSlot = -1;
                        dragging = true;
                    }
                } else
                if(KeyInput.keyState != 0 && KeyInput.keyState != 1024 && KeyInput.keyState != 2048 && KeyInput.keyState != 1 && KeyInput.keyState != 32 && KeyInput.keyState != 64 && mode == 0)
                {
                    hintState = 3;
                    timer = 0;
                    fromSlot = -1;
                    toSlot = -1;
                    dragging = false;
                }
                // A key press while a message is showing clears hintShown, which render sets again
                // on each frame it draws a message.
                if(KeyInput.keyState != 0 && hintState != -1 && hintShown && mode == 0)
                {
                    hintShown = false;
                }
            } else
            if((KeyInput.keyState & 0x10) != 0 && mode != 0 && !hintShown)
            {
                hintShown = true;
                // At the end of solution the press still sets hintShown but picks nothing. Level 0
                // has 14 entries, so stepIndex runs 0 to 6 for seven pours.
                if(stepIndex < solution.length / 2)
                {
                    // The stored glass numbers are one-based; subtracting 1 gives indexes into
                    // currentCounts.
                    fromSlot = solution[2 * stepIndex] - 1;
                    toSlot = solution[2 * stepIndex + 1] - 1;
                    stepIndex++;
                }
            }
            // Leaving play for help or the menu pauses a pour in progress, because pouring only
            // runs in state 0, and the pour resumes on return.
            if((KeyInput.keyState & 0x20) != 0)
            {
                state = 3;
                scrollPosition = 0;
            } else
            if((KeyInput.keyState & 0x40) != 0)
            {
                if(mode == 0)
                {
                    maxMenuIndex = 3;
                } else
                {
                    maxMenuIndex = 2;
                }
                // The menu always opens on its list with row 0 selected.
                menuCursor = 0;
                menuPage = 0;

                state = 1;
            }


            // pour one unit per frame until the target is full or the source is empty
            if(fromSlot != -1 && toSlot != -1)
            {
                // Each frame moves one count, which is 1/unitSize of a shown unit. Pouring 5 units
                // at unitSize 4 takes 20 frames.
                slotDiff = capacities[toSlot] - currentCounts[toSlot];
                if(slotDiff > 0 && currentCounts[fromSlot] > 0)
                {
                    moveBlocked = true;
                    currentCounts[fromSlot]--;
                    currentCounts[toSlot]++;
                } else
                if(slotDiff <= 1 || currentCounts[fromSlot] <= 1)
                {
                    moveBlocked = false;
                    fromSlot = -1;
                    toSlot = -1;
                    // Counted even when a pour moved nothing, since the move still ends here.
                    moveCount++;
                    // In mode 1, clearing hintShown allows the next 0x10 press and brings back the
                    // blinking prompt. After the last step it stays set, so the prompt is gone for
                    // good.
                    if(mode == 1 && hintShown && stepIndex < solution.length / 2)
                    {
                        hintShown = false;
                    }

                    // the level is solved once the target amounts are reached
                    switch(Screen.level)
                    {
                    case 0:
                        // Level 0 is solved with 4 units, that is 16 pixels, in each of the first
                        // two glasses. The check runs only when a pour ends.
                        if(currentCounts[0] == 4 * unitSize && currentCounts[1] == 4 * unitSize)
                        {
                            state = 4;
                        }
                        break;
                    case 1:
                        if(currentCounts[0] == 10 * unitSize &&
                            currentCounts[1] == 10 * unitSize)
                        {
                            state = 4;
                        }
                        break;
                    case 2:
                        if(currentCounts[0] == 8 * unitSize &&
                            currentCounts[1] == 8 * unitSize &&
                            currentCounts[2] == 8 * unitSize)
                        {
                            state = 4;
                        }
                        break;
                    case 3:
                        if(currentCounts[0] == 12 * unitSize && currentCounts[1] == 12 * unitSize)
                        {
                            state = 4;
                        }
                        break;
                    }
                            		
                }
            }
            // A source with one count or less is dropped the same frame it is chosen, with message
            // 1. Whole pours keep counts at multiples of unitSize, so in practice this means an
            // empty glass.
            if(fromSlot != -1 && currentCounts[fromSlot] <= 1 && dragging)
            {
                hintState = 1;
                timer = 0;
                dragging = false;
                fromSlot = -1;
                toSlot = -1;
            }
            // A message lasts until more than 4000 of frameTime has built up, then clears itself.
            if(hintState != -1)
            {
                timer += frameTime;
                if(timer > 4000F)
                {
                    timer = 0;
                    hintState = -1;
                }
            }
            break;
        // Level complete screen. Bit 0x10 or 0x40 leaves through Screen.navigator.go(1).
        case 4:
            if((KeyInput.keyState & 0x10) != 0 || (KeyInput.keyState & 0x40) != 0)
            {
                Screen.navigator.go(1);
            }
            break;
       
        case 2:
            break;
        default:
        	break;

        }
       
    }

    public final void render()
    {
       
        // Tiles the background. Using <= adds one more row and column, so a partial tile covers
        // the edge: a height of 300 with 64-pixel tiles gives rows 0 to 4 and reaches 320.
        try
        {
            for (int i = 0; i <= Screen.height / patternImage.getHeight(); i++)
                for (int k = 0; k <= Screen.width / patternImage.getWidth(); k++)
                    graphics.drawImage(patternImage, k * patternImage.getWidth(), i * patternImage.getHeight(), 0);
        } catch (Exception e) {
        }
        switch(state)
        {
        // Help header at the top. text.scroll draws the text at scrollPosition and returns whether
        // its end is visible, which update reads on the next frame.
        case 3:
            graphics.drawImage(helpTextImage, (Screen.width >> 1) - (helpTextImage.getWidth() >> 1), (helpTextImage.getHeight() >> 2), 0);


            		
            scrollAtEnd = text.scroll(31, (Screen.width >> 4), ((Screen.height >> 3) + 20), (Screen.height - (Screen.height >> 3) - 20), (int) scrollPosition);

            graphics.drawImage(backImage, 2, (Screen.height - (backImage.getHeight() + 2)), 0);
            break;
            
        case 1:
            if(mode == 0)
            {
                switch(menuPage)
                {
                case 3:
                    // Exit confirmation: header, message 10, no at bottom left and yes at bottom
                    // right.
                    graphics.drawImage(menuImages[1], (Screen.width >> 1) - (menuImages[1].getWidth() >> 1), (menuImages[0].getHeight() >> 2), 0);
                    text.drawMessage(10, 20, (Screen.height >> 1) - Font.height);
                    graphics.drawImage(noImage, 2, (Screen.height - (noImage.getHeight() + 2)), 0);
                    graphics.drawImage(yesImage, (Screen.width) - (yesImage.getWidth() - 2), (Screen.height) - (yesImage.getHeight() + 2), 0);
                    break;
                case 2:
                    graphics.drawImage(menuImages[0], (Screen.width >> 1) - (menuImages[0].getWidth() >> 1), (menuImages[0].getHeight() >> 2), 0);
                    text.drawText(0, (Screen.width >> 1) - (text.width(0) >> 1), (Screen.height >> 2) + Font.height);

                    // The frame is 101 pixels wide starting 50 left of center, so a fill of up to
                    // 100 starting one pixel inside it stays within it.
                    graphics.setColor(0xE4FF60);
                    graphics.drawRoundRect((Screen.width >> 1) - 50, (Screen.height >> 1), 101, 15, 10, 10);
                    graphics.setColor(0xFF00C7);

                    // The fill is Status.volume pixels wide and starts one pixel inside the frame.
                    // At 100 it reaches the frame's right edge.
                    graphics.fillRoundRect((Screen.width >> 1) - 49, (Screen.height >> 1) + 1, Status.volume, 14, 10, 10);
                    graphics.drawImage(backImage, 2, (Screen.height - (backImage.getHeight() + 2)), 0);                   		
                    break;

                case 1:
                    // Restart confirmation, using message 2 with the same no and yes images.
                    text.drawMessage(2, 20, (Screen.height >> 1) - Font.height);
                    graphics.drawImage(noImage, 2, (Screen.height - (noImage.getHeight() + 2)), 0);
                    graphics.drawImage(yesImage, (Screen.width) - (yesImage.getWidth() - 2), (Screen.height) - (yesImage.getHeight() + 2), 0);
                    break;
                case 0:
                    // Rows are spaced by a selection height plus a quarter of it, starting at a
                    // quarter of the screen: with a height of 20, rows sit at H/4, +25, +50 and
                    // +75. Labels are text ids 32 and up.
                    for (int j = 0; j <= maxMenuIndex; j++)
                    {
                        graphics.drawImage(stripImage, (Screen.width >> 1) - (stripImage.getWidth() >> 1), (Screen.height >> 2) + j * (optionSelectionImage.getHeight() + (optionSelectionImage.getHeight() >> 2)), 0);
                        if(menuCursor == j)
                        {
                            graphics.drawImage(optionSelectionImage, (Screen.width >> 1) - (optionSelectionImage.getWidth() >> 1), (Screen.height >> 2) + j * (optionSelectionImage.getHeight() + (optionSelectionImage.getHeight() >> 2)), 0);
                        }
                        text.drawText(j + 32, (Screen.width >> 1) - (text.width(j + 32) >> 1), (Screen.height >> 2) + j * (optionSelectionImage.getHeight() + (optionSelectionImage.getHeight() >> 2)));
                    }

                    // The yes image marks the confirm action at bottom right.
                    graphics.drawImage(yesImage, Screen.width - (yesImage.getWidth() - 2), (Screen.height) - (yesImage.getHeight() + 2), 0);
                    break;
                }
                break;

            }
            else
            {
                switch(menuPage)
                {
                    case 2:
                        graphics.drawImage(menuImages[1], (Screen.width >> 1) - (menuImages[1].getWidth() >> 1), (menuImages[0].getHeight() >> 2), 0);
                        text.drawMessage(10, 20, (Screen.height >> 1) - Font.height);
                        graphics.drawImage(noImage, 2, (Screen.height - (noImage.getHeight() + 2)), 0);
                        graphics.drawImage(yesImage, (Screen.width) - (yesImage.getWidth() - 2), (Screen.height) - (yesImage.getHeight() + 2), 0);
                        break;	
                    case 1:
                        graphics.drawImage(menuImages[0], (Screen.width >> 1) - (menuImages[0].getWidth() >> 1), (menuImages[0].getHeight() >> 2), 0);
                        text.drawText(0, (Screen.width >> 1) - (text.width(0) >> 1), (Screen.height >> 2) + Font.height);
                        graphics.setColor(0xE4FF60);
                        graphics.drawRoundRect((Screen.width >> 1) - 50, (Screen.height >> 1), 101, 15, 10, 10);
                        graphics.setColor(0xFF00C7);
                        graphics.fillRoundRect((Screen.width >> 1) - 49, (Screen.height >> 1) + 1, Status.volume, 14, 10, 10);
                        graphics.drawImage(backImage, 2, (Screen.height - (backImage.getHeight() + 2)), 0);
                        break;
                    case 0:
                        // Same list as mode 0 but moved down half a selection height, with labels
                        // from text id 65.
                        for (int i = 0; i <= maxMenuIndex; i++)
                        {
                            graphics.drawImage(stripImage, (Screen.width >> 1) - (stripImage.getWidth() >> 1), (Screen.height >> 2) + (optionSelectionImage.getHeight() >> 1) + i * (optionSelectionImage.getHeight() + (optionSelectionImage.getHeight() >> 2)), 0);
                            if(menuCursor == i)
                            {
                                graphics.drawImage(optionSelectionImage, (Screen.width >> 1) - (optionSelectionImage.getWidth() >> 1), (Screen.height >> 2) + (optionSelectionImage.getHeight() >> 1) + i * (optionSelectionImage.getHeight() + (optionSelectionImage.getHeight() >> 2)), 0);
                            }
                            text.drawText(i + 65, (Screen.width >> 1) - (text.width(i + 65) >> 1), (Screen.height >> 2) + (optionSelectionImage.getHeight() >> 1) + i * (optionSelectionImage.getHeight() + (optionSelectionImage.getHeight() >> 2)));
                        }

                        graphics.drawImage(yesImage, (Screen.width) - (yesImage.getWidth() - 2), (Screen.height) - (yesImage.getHeight() + 2), 0);
                        break;

                }
                break;
            }
        // The board is drawn for play and for the complete screen; state 4 then adds the overlay
        // at the end.
        case 0:
        case 4:
            // Bottom strip: a left piece, as many whole middle tiles as fit in the span, then the
            // left piece mirrored as the right end.
            int stripLeft = stripImage1.getWidth() - 4;
            int stripTop = Screen.height - stripImage1.getHeight();
            int stripSpan = Screen.width - (stripImage1.getWidth() - 7);
            graphics.drawImage(stripImage1, stripLeft - 2, stripTop, 0);
            for (int k = 0; k < (stripSpan - stripImage1.getWidth()) / stripImage2.getWidth(); k++)
            {
                graphics.drawImage(stripImage2, (stripLeft - 2) + stripImage1.getWidth() + k * stripImage2.getWidth(), stripTop, 0);
            }

            graphics.drawRegion(stripImage1, 0, 0, stripImage1.getWidth(), stripImage1.getHeight(), Sprite.TRANS_MIRROR, (stripLeft + stripSpan) - 10, stripTop, 0);

            // Each wine column is currentCounts pixels tall, with its bottom at H - stripH -
            // cellOffset. TRANS_MIRROR_ROT180 flips the region vertically, so the wine grows
            // upward as the count rises.
            if(columnCount == 3)
            {
            	graphics.drawRegion(
            			wineImage, 
            			0, 
            			0, 
            			cellWidth - 2, 
            			currentCounts[0], 
            			Sprite.TRANS_MIRROR_ROT180, (Screen.width >> 3) + 1, 
                		Screen.height - stripImage1.getHeight() - cellOffset - currentCounts[0], 
                		0);
                graphics.drawRegion(wineImage, 
                		0, 
                		0, 
                		cellWidth - 2, 
                		currentCounts[1], 
                		Sprite.TRANS_MIRROR_ROT180, 
                		(Screen.width >> 1) - ((Screen.width >> 4) + 2), 
                		Screen.height - stripImage1.getHeight() - cellOffset - currentCounts[1], 
                		0);
                
                graphics.drawRegion(wineImage, 0, 0, cellWidth - 2, currentCounts[2], Sprite.TRANS_MIRROR_ROT180, Screen.width - ((Screen.width >> 2) + 6), Screen.height - stripImage1.getHeight() - cellOffset - currentCounts[2], 0);
       
            } else
            if(columnCount == 4)
            {
                graphics.drawRegion(wineImage, 0, 0, cellWidth - 2, currentCounts[0], Sprite.TRANS_MIRROR_ROT180, (fillNumberImage.getWidth() >> 1) + 9, Screen.height - stripImage1.getHeight() - cellOffset - currentCounts[0], 0);
                graphics.drawRegion(wineImage, 0, 0, cellWidth - 2, currentCounts[1], Sprite.TRANS_MIRROR_ROT180, 9 + (fillNumberImage.getWidth()) + cellWidth, Screen.height - stripImage1.getHeight() - cellOffset - currentCounts[1], 0);
                graphics.drawRegion(wineImage, 0, 0, cellWidth - 2, currentCounts[2], Sprite.TRANS_MIRROR_ROT180, 9 + (fillNumberImage.getWidth() + (fillNumberImage.getWidth() >> 1)) + 2 * cellWidth, Screen.height - stripImage1.getHeight() - cellOffset - currentCounts[2], 0);
                graphics.drawRegion(wineImage, 0, 0, cellWidth - 2, currentCounts[3], Sprite.TRANS_MIRROR_ROT180, 9 + (2 * fillNumberImage.getWidth() + 3 * cellWidth), Screen.height - stripImage1.getHeight() - cellOffset - currentCounts[3], 0);

            }
            // The source offsets pick a glass outline in glassesImage. Each outline is slot *
            // unitSize + unitSize + cellOffset tall; for level 0 glass A that is 32 + 4 + 25 = 61.
            // Its top lies at H - stripH - 57, the height a full glass's wine reaches.
            switch(Screen.level)
            {
            // Levels 2 and 3 share one 4-glass layout. The base plates sit below each glass and
            // maxFillingImage sits above, higher for larger capacities.
            case 2:
            case 3:
            	 graphics.drawRegion(glassesImage, 10, 10, cellWidth, (slotCountA * unitSize) + unitSize + cellOffset, Sprite.TRANS_NONE,(fillNumberImage.getWidth() >> 1) + 8, (Screen.height - stripImage1.getHeight()) - (slotCountA * unitSize + cellOffset), 0);
                 graphics.drawRegion(glassesImage, 56, 54, cellWidth, (slotCountB * unitSize) + unitSize + cellOffset, Sprite.TRANS_NONE,fillNumberImage.getWidth() + 8 + cellWidth, (Screen.height - stripImage1.getHeight()) - (slotCountB * unitSize + cellOffset), 0);
                 graphics.drawRegion(glassesImage, 79, 62, cellWidth, (slotCountC * unitSize) + unitSize + cellOffset, Sprite.TRANS_NONE,fillNumberImage.getWidth() + 8 + (fillNumberImage.getWidth() >> 1) + 2 * cellWidth, (Screen.height - stripImage1.getHeight()) - (slotCountC * unitSize + cellOffset), 0);
                 graphics.drawRegion(glassesImage, 148, 86, cellWidth, (slotCountD * unitSize) + unitSize + cellOffset, Sprite.TRANS_NONE,2 * fillNumberImage.getWidth() + 3 * cellWidth + 8, (Screen.height - stripImage1.getHeight()) - (slotCountD * unitSize + cellOffset), 0);
            	 graphics.drawImage(fillNumberImage, (fillNumberImage.getWidth() >> 1) + 6, Screen.height - (stripImage1.getHeight() - 3), 0);        	
                 graphics.drawImage(fillNumberImage, fillNumberImage.getWidth() + 6 + cellWidth, Screen.height - (stripImage1.getHeight() - 3), 0);
                 graphics.drawImage(fillNumberImage, fillNumberImage.getWidth() + 6 + (fillNumberImage.getWidth() >> 1) + 2 * cellWidth, Screen.height - (stripImage1.getHeight() - 3), 0);
                 graphics.drawImage(fillNumberImage, 2 * fillNumberImage.getWidth() + 3 * cellWidth + 6, Screen.height - (stripImage1.getHeight() - 3), 0);
                 graphics.drawImage(maxFillingImage, (fillNumberImage.getWidth() >> 1) + 6, Screen.height - (Screen.height >> 3) - (cellOffset >> 1) - ((slotCountA * unitSize) + (maxFillingImage.getHeight() >> 2) + (cellOffset << 1) - unitSize), 0);
                 graphics.drawImage(maxFillingImage, fillNumberImage.getWidth() + 6 + cellWidth, Screen.height - (Screen.height >> 3) - (cellOffset >> 1) - ((slotCountB * unitSize) + (maxFillingImage.getHeight() >> 2) + (cellOffset << 1) - unitSize), 0);
                 graphics.drawImage(maxFillingImage, fillNumberImage.getWidth() + 8 + (fillNumberImage.getWidth() >> 1) + 2 * cellWidth, Screen.height - (Screen.height >> 3) - (cellOffset >> 1) - ((slotCountC * unitSize) + (maxFillingImage.getHeight() >> 2) + (cellOffset << 1) - unitSize), 0);
                 graphics.drawImage(maxFillingImage, 2 * fillNumberImage.getWidth() + 3 * cellWidth + 6, Screen.height - (Screen.height >> 3) - (cellOffset >> 1) - ((slotCountD * unitSize) + (maxFillingImage.getHeight() >> 2) + (cellOffset << 1) - unitSize), 0);
                 
                break;

            // Level 1 uses 3-column positions taken from fractions of the screen width, with its
            // own outline offsets.
            case 1:
                graphics.drawRegion(glassesImage, 33, 30, cellWidth, (slotCountA * unitSize) + unitSize + cellOffset, Sprite.TRANS_NONE, (Screen.width >> 3), (Screen.height - stripImage1.getHeight()) - (slotCountA * unitSize + cellOffset), 0);
                graphics.drawRegion(glassesImage, 56, 54, cellWidth, (slotCountB * unitSize) + unitSize + cellOffset, Sprite.TRANS_NONE, (Screen.width >> 1) - ((Screen.width >> 4) + 3), (Screen.height - stripImage1.getHeight()) - (slotCountB * unitSize + cellOffset), 0);
                graphics.drawRegion(glassesImage, 125, 78, cellWidth, (slotCountC * unitSize) + unitSize + cellOffset, Sprite.TRANS_NONE, (Screen.width) - ((Screen.width >> 2) + 7), (Screen.height - stripImage1.getHeight()) - (slotCountC * unitSize + cellOffset), 0);
                graphics.drawImage(fillNumberImage, Screen.width >> 3, Screen.height - (stripImage1.getHeight() - 3), 0);
                graphics.drawImage(fillNumberImage, (Screen.width >> 1) - ((Screen.width >> 4) + 5), Screen.height - (stripImage1.getHeight() - 3), 0);
                graphics.drawImage(fillNumberImage, (Screen.width) - ((Screen.width >> 2) + 9), Screen.height - (stripImage1.getHeight() - 3), 0);
                graphics.drawImage(maxFillingImage, (Screen.width >> 3) - 3, Screen.height - (Screen.height >> 3) - (cellOffset >> 1) - ((slotCountA * unitSize) + (maxFillingImage.getHeight() >> 2) + (cellOffset << 1)), 0);
                graphics.drawImage(maxFillingImage, (Screen.width >> 1) - ((Screen.width >> 4) + 5), Screen.height - (Screen.height >> 3) - (cellOffset >> 1) - ((slotCountB * unitSize) + (maxFillingImage.getHeight() >> 2) + (cellOffset << 1)), 0);
                graphics.drawImage(maxFillingImage, (Screen.width) - ((Screen.width >> 2) + 7), Screen.height - (Screen.height >> 3) - (cellOffset >> 1) - ((slotCountC * unitSize) + (maxFillingImage.getHeight() >> 2) + (cellOffset << 1)), 0);
                break;

            // Level 0 uses the same positions as level 1 but different outline offsets.
            case 0:
                graphics.drawRegion(glassesImage, 102, 74, cellWidth, (slotCountA * unitSize) + unitSize + cellOffset, Sprite.TRANS_NONE, (Screen.width >> 3), (Screen.height - stripImage1.getHeight()) - (slotCountA * unitSize + cellOffset), 0);
                graphics.drawRegion(glassesImage, 148, 86, cellWidth, (slotCountB * unitSize) + unitSize + cellOffset, Sprite.TRANS_NONE, (Screen.width >> 1) - ((Screen.width >> 4) + 3), (Screen.height - stripImage1.getHeight()) - (slotCountB * unitSize + cellOffset), 0);
                graphics.drawRegion(glassesImage, 171, 94, cellWidth, (slotCountC * unitSize) + unitSize + cellOffset, Sprite.TRANS_NONE, (Screen.width) - ((Screen.width >> 2) + 7), (Screen.height - stripImage1.getHeight()) - (slotCountC * unitSize + cellOffset), 0);
                graphics.drawImage(fillNumberImage, (Screen.width >> 3) - 2, Screen.height - (stripImage1.getHeight() - 3), 0);
                graphics.drawImage(fillNumberImage, (Screen.width >> 1) - ((Screen.width >> 4) + 5), Screen.height - (stripImage1.getHeight() - 3), 0);
                graphics.drawImage(fillNumberImage, (Screen.width) - ((Screen.width >> 2) + 9), Screen.height - (stripImage1.getHeight() - 3), 0);
                graphics.drawImage(maxFillingImage, Screen.width >> 3, Screen.height - (Screen.height >> 3) - (cellOffset >> 1) - ((slotCountA * unitSize) + (maxFillingImage.getHeight() >> 2) + (cellOffset << 1)), 0);
                graphics.drawImage(maxFillingImage, (Screen.width >> 1) - ((Screen.width >> 4) + 3), Screen.height - (Screen.height >> 3) - (cellOffset >> 1) - ((slotCountB * unitSize) + (maxFillingImage.getHeight() >> 2) + (cellOffset << 1)), 0);
                graphics.drawImage(maxFillingImage, (Screen.width) - ((Screen.width >> 2) + 7), Screen.height - (Screen.height >> 3) - (cellOffset >> 1) - ((slotCountC * unitSize) + (maxFillingImage.getHeight() >> 2) + (cellOffset << 1)), 0);
                break;

            }
            // Under each glass are its one-based number and its content in whole units; above it,
            // the capacity in units. Dividing by unitSize floors during a pour, so 18 pixels shows
            // 4. While a glass is the chosen source, both of its numbers blink through drawBlinking.
            if(columnCount == 3)
            {
                text.drawValue(slotCountA, ((Screen.width >> 3) + (cellWidth - 6)) + 1, (Screen.height - (Screen.height >> 3) - (cellOffset >> 1)) - (slotCountA * unitSize + unitSize + (cellOffset << 1)));
                text.drawValue(slotCountB, ((Screen.width >> 1) - ((Screen.width >> 4) + 1)) + (cellWidth - 6), (Screen.height - (Screen.height >> 3) - (cellOffset >> 1)) - (slotCountB * unitSize + unitSize + (cellOffset << 1)));
                text.drawValue(slotCountC, ((Screen.width) - ((Screen.width >> 2) + 5)) + (cellWidth - 6), (Screen.height - (Screen.height >> 3) - (cellOffset >> 1)) - (slotCountC * unitSize + unitSize + (cellOffset << 1)));
                if(dragging && fromSlot == 0)
                {
                    drawBlinking(1, (Screen.width >> 3) + 2, Screen.height - (stripImage1.getHeight() + (cellWidth >> 1)), 2);
                    drawBlinking(currentCounts[0] / unitSize, (Screen.width >> 3) + (cellWidth - 3), Screen.height - (stripImage1.getHeight() - (fillNumberImage.getHeight() >> 1) + 3), 2);
                } else
                {
                    drawNumber(1, (Screen.width >> 3) + 2, Screen.height - (stripImage1.getHeight() + (cellWidth >> 1)));
                    drawNumber(currentCounts[0] / unitSize, (Screen.width >> 3) + (cellWidth - 3), Screen.height - (stripImage1.getHeight() - (fillNumberImage.getHeight() >> 1) + 3));
                }
                if(dragging && fromSlot == 1)
                {
                    drawBlinking(2, (Screen.width >> 1) - ((Screen.width >> 4) + 3), Screen.height - (stripImage1.getHeight() + (cellWidth >> 1)), 2);
                    drawBlinking(currentCounts[1] / unitSize, ((Screen.width >> 1) - ((Screen.width >> 4) + 3)) + (cellWidth - 3), Screen.height - (stripImage1.getHeight() - (fillNumberImage.getHeight() >> 1) + 3), 2);
                } else
                {
                    drawNumber(2, (Screen.width >> 1) - ((Screen.width >> 4) + 3), Screen.height - (stripImage1.getHeight() + (cellWidth >> 1)));
                    drawNumber(currentCounts[1] / unitSize, ((Screen.width >> 1) - ((Screen.width >> 4) + 3)) + (cellWidth - 3), Screen.height - (stripImage1.getHeight() - (fillNumberImage.getHeight() >> 1) + 3));
                }
                if(dragging && fromSlot == 2)
                {
                    drawBlinking(3, (Screen.width) - ((Screen.width >> 2) + 7), Screen.height - (stripImage1.getHeight() + (cellWidth >> 1)), 2);
                    drawBlinking(currentCounts[2] / unitSize, ((Screen.width) - ((Screen.width >> 2) + 7)) + (cellWidth - 3), Screen.height - (stripImage1.getHeight() - (fillNumberImage.getHeight() >> 1) + 3), 2);
                } else
                {
                    drawNumber(3, (Screen.width) - ((Screen.width >> 2) + 7), Screen.height - (stripImage1.getHeight() + (cellWidth >> 1)));
                    drawNumber(currentCounts[2] / unitSize, ((Screen.width) - ((Screen.width >> 2) + 7)) + (cellWidth - 3), Screen.height - (stripImage1.getHeight() - (fillNumberImage.getHeight() >> 1) + 3));
                }
            	
            } else
            {
                text.drawValue(slotCountA, (fillNumberImage.getWidth() >> 1) + 8 + cellWidth, Screen.height - (Screen.height >> 3) - (cellOffset >> 1) - ((slotCountA * unitSize) + (cellOffset << 1)));
                text.drawValue(slotCountB, (fillNumberImage.getWidth() + 8 + cellWidth) + (cellWidth - 3), Screen.height - (Screen.height >> 3) - (cellOffset >> 1) - ((slotCountB * unitSize) + (cellOffset << 1)));
                text.drawValue(slotCountC, (fillNumberImage.getWidth() + 8 + (fillNumberImage.getWidth() >> 1) + 2 * cellWidth) + (cellWidth - 3), Screen.height - (Screen.height >> 3) - (cellOffset >> 1) - ((slotCountC * unitSize) + (cellOffset << 1)));
                text.drawValue(slotCountD, (2 * fillNumberImage.getWidth() + 3 * cellWidth + 8) + (cellWidth - 6), Screen.height - (Screen.height >> 3) - (cellOffset >> 1) - ((slotCountD * unitSize) + (cellOffset << 1)));
                if(dragging && fromSlot == 0)
                {
                    drawBlinking(1, (fillNumberImage.getWidth() >> 1) + 8, Screen.height - (stripImage1.getHeight() + (cellWidth >> 1)), 2);
                    drawBlinking(currentCounts[0] / unitSize, (fillNumberImage.getWidth() >> 1) + 8 + cellWidth, Screen.height - (stripImage1.getHeight() - (fillNumberImage.getHeight() >> 1) + 3), 2);
                } else
                {
                    drawNumber(1, (fillNumberImage.getWidth() >> 1) + 8, Screen.height - (stripImage1.getHeight() + (cellWidth >> 1)));
                    drawNumber(currentCounts[0] / unitSize, (fillNumberImage.getWidth() >> 1) + 8 + cellWidth, Screen.height - (stripImage1.getHeight() - (fillNumberImage.getHeight() >> 1) + 3));
                }
                if(dragging && fromSlot == 1)
                {
                    drawBlinking(2, fillNumberImage.getWidth() + 8 + cellWidth, Screen.height - (stripImage1.getHeight() + (cellWidth >> 1)), 2);
                    drawBlinking(currentCounts[1] / unitSize, (fillNumberImage.getWidth() + 8 + cellWidth) + (cellWidth - 3), Screen.height - (stripImage1.getHeight() - (fillNumberImage.getHeight() >> 1) + 3), 2);
                } else
                {
                    drawNumber(2, fillNumberImage.getWidth() + 8 + cellWidth, Screen.height - (stripImage1.getHeight() + (cellWidth >> 1)));
                    drawNumber(currentCounts[1] / unitSize, (fillNumberImage.getWidth() + 8 + cellWidth) + (cellWidth - 3), Screen.height - (stripImage1.getHeight() - (fillNumberImage.getHeight() >> 1) + 3));
                }
                if(dragging && fromSlot == 2)
                {
                    drawBlinking(3, fillNumberImage.getWidth() + 8 + (fillNumberImage.getWidth() >> 1) + 2 * cellWidth, Screen.height - (stripImage1.getHeight() + (cellWidth >> 1)), 2);
                    drawBlinking(currentCounts[2] / unitSize, (fillNumberImage.getWidth() + 8 + (fillNumberImage.getWidth() >> 1) + 2 * cellWidth) + (cellWidth - 3), Screen.height - (stripImage1.getHeight() - (fillNumberImage.getHeight() >> 1) + 3), 2);
                } else
                {
                    drawNumber(3, fillNumberImage.getWidth() + 8 + (fillNumberImage.getWidth() >> 1) + 2 * cellWidth, Screen.height - (stripImage1.getHeight() + (cellWidth >> 1)));
                    drawNumber(currentCounts[2] / unitSize, (fillNumberImage.getWidth() + 8 + (fillNumberImage.getWidth() >> 1) + 2 * cellWidth) + (cellWidth - 3), Screen.height - (stripImage1.getHeight() - (fillNumberImage.getHeight() >> 1) + 3));
                }
                if(dragging && fromSlot == 3)
                {
                    drawBlinking(4, 2 * fillNumberImage.getWidth() + 3 * cellWidth + 8, Screen.height - (stripImage1.getHeight() + (cellWidth >> 1)), 2);
                    drawBlinking(currentCounts[3] / unitSize, (2 * fillNumberImage.getWidth() + 3 * cellWidth + 8) + (cellWidth - 6), Screen.height - (stripImage1.getHeight() - (fillNumberImage.getHeight() >> 1) + 3), 2);
                } else
                {
                    drawNumber(4, 2 * fillNumberImage.getWidth() + 3 * cellWidth + 8, Screen.height - (stripImage1.getHeight() + (cellWidth >> 1)));
                    drawNumber(currentCounts[3] / unitSize, (2 * fillNumberImage.getWidth() + 3 * cellWidth + 8) + (cellWidth - 6), Screen.height - (stripImage1.getHeight() - (fillNumberImage.getHeight() >> 1) + 3));
                }
            }
            // Pause and help icons appear only during play, not on the complete screen.
            if(state == 0)
            {
                graphics.drawImage(pauseImage, Screen.width - pauseImage.getWidth(), Screen.height - pauseImage.getHeight(), 0);

                graphics.drawImage(helpImage, 1, Screen.height - helpImage.getHeight(), 0);
            }
            // Top bar. moveCount is right-aligned to end 2 pixels from the right edge, and the
            // label next to the target icon is text id 59 + Screen.level.
            graphics.drawImage(movesImage, 0, 1, 0);
            graphics.drawImage(movesImage, (Screen.width) - ((movesImage.getWidth() >> 2) + text.width(57)), 1, 0);
            graphics.drawImage(targetIcon, -4, -2, 0);
            text.drawText(57, (Screen.width) - ((movesImage.getWidth() >> 1) + (text.width(57) >> 1)), -4);
            drawNumber(moveCount, (Screen.width) - 2, 3);
            text.drawText(59 + Screen.level, (movesImage.getWidth() - text.width(59 + Screen.level)), -2);

            // With no message showing in mode 0, text 12 prompts for a source and text 1 for a
            // target.
            if(state == 0 && mode == 0 && hintState == -1)
            {
                if(fromSlot == -1 && toSlot == -1)
                {
                    graphics.setColor(0xCC66CC);
                    graphics.fillRect((Screen.width >> 1) - (text.width(12) >> 1) - 5, movesImage.getHeight() + unitSize, text.width(12) + 10, Font.height + 5);
                    text.drawText(12, (Screen.width >> 1) - (text.width(12) >> 1), movesImage.getHeight() + unitSize);
                } else
                if(fromSlot != -1 && toSlot == -1)
                {
                    graphics.setColor(0xCC66CC);
                    graphics.fillRect((Screen.width >> 1) - (text.width(1) >> 1) - 5, movesImage.getHeight() + unitSize, text.width(1) + 10, Font.height + 5);
                    text.drawText(1, (Screen.width >> 1) - (text.width(1) >> 1), movesImage.getHeight() + unitSize);
                }
            }
            // Each message sets hintShown while drawn, which the next key press in update clears
            // again.
            if(hintState == 0)
            {
                hintShown = true;
                graphics.setColor(0xCC66CC);
                graphics.fillRect(2, movesImage.getHeight() + unitSize, text.width(54) + 4, 2 * Font.height + 5);

                text.drawMessage(54, 20, movesImage.getHeight() + unitSize);
            } else
            if(hintState == 1)
            {
                hintShown = true;
                graphics.setColor(0xCC66CC);
                graphics.fillRect((Screen.width >> 1) - (text.width(48) >> 1) - 5, movesImage.getHeight() + unitSize, text.width(48) + 10, Font.height + 5);
                text.drawText(48, (Screen.width >> 1) - (text.width(48) >> 1), movesImage.getHeight() + unitSize);
            } else
            if(hintState == 2)
            {
                hintShown = true;
                graphics.setColor(0xCC66CC);

                graphics.fillRect((Screen.width >> 1) - (text.width(49) >> 1) - 5, movesImage.getHeight() + unitSize, text.width(49) + 10, Font.height + 5);
                text.drawText(49, (Screen.width >> 1) - (text.width(49) >> 1), movesImage.getHeight() + unitSize);
            } else
            if(hintState == 3)
            {
                hintShown = true;
                graphics.setColor(0xCC66CC);
                graphics.fillRect((Screen.width >> 1) - (text.width(50) >> 1) - 5, movesImage.getHeight() + unitSize, text.width(50) + 10, Font.height + 5);
                text.drawMessage(50, (Screen.width >> 1) - (text.width(50) >> 1), movesImage.getHeight() + unitSize);
            }
            // In mode 1 the blinking text 58 shows while the next solution step is waiting for a
            // key press.
            if(mode == 1 && !hintShown)
            {
                drawBlinking(58, (Screen.width >> 1) - (text.width(58) >> 1), movesImage.getHeight() + unitSize, 0);
            }
            if(state == 4)
            {
                // centerX is half the width, so this normally runs twice. Each pass draws two
                // tiles down one column, and the two passes cover the screen. The end content is
                // redrawn on each pass, so the last pass leaves it on top.
                for (int k = 0; k < Screen.width / centerX; k++)
                {
                    graphics.drawRGB(pixelBuffer, 0, centerX, centerX * k, 0, centerX, centerY, true);
                    graphics.drawRGB(pixelBuffer, 0, centerX, centerX * k, centerY, centerX, centerY, true);
                    graphics.drawImage(menuIconImage, (Screen.width - menuIconImage.getWidth()) + 1, (Screen.height - menuIconImage.getHeight()) + 1, 0);
                    // mode 0 shows puzzleEndImage, message 51 and text 52 with the move count;
                    // continue skips the mode 1 content.
                    if(mode == 0)
                    {
                        graphics.drawImage(puzzleEndImage, (Screen.width >> 1) - (puzzleEndImage.getWidth() >> 1), Screen.height >> 3, 0);
                        text.drawMessage(51, 10, (Screen.height >> 3) + (puzzleEndImage.getHeight()) + 10);
                        text.drawText(52, 10, (Screen.height >> 3) + (puzzleEndImage.getHeight()) + 10 + 50);
                        text.drawValue(moveCount, text.width(52) + (text.width(52) >> 1), (Screen.height >> 3) + (puzzleEndImage.getHeight()) + 10 + 50);
                        continue;
                    }
                    // mode 1 shows text 63 above solveEndImage.
                    text.drawText(63, (Screen.width >> 1) - (text.width(63) >> 1), (Screen.height >> 2) - Font.height);
                    graphics.drawImage(solveEndImage, (Screen.width >> 1) - (solveEndImage.getWidth() >> 1), (Screen.height >> 2) + ((solveEndImage.getHeight()) >> 2), 0);
                }
            }
            break;

        case 2:
        default:
            break;
        }
    }

    // draws the digits right-aligned, ending at x
    private void drawNumber(int value, int x, int y)
    {
        int drawX = x;
        // The leading space puts the digits at indexes 1 and up, and the loop stops before index
        // 0. For 37 the string is " 37": '7' is drawn at x - 10, then '3' at x - 20.
        String s = new StringBuffer(" ").append(value).toString();
        for (int index = s.length() - 1; index > 0; index--)
        {
            drawX -= 10;
            // Each digit is a 10 by 11 glyph; digit d is taken from x = 10 * d in numberFontImage.
            graphics.drawRegion(numberFontImage, (s.charAt(index) - '0') * 10, 0, 10, 11, 0, drawX, y, 0);
        }
    }

    // blinking output: kind 0 boxed text, 1 message, 2 number
    private void drawBlinking(int value, int x, int y, int kind)
    {

    	// blinkTimer is shared by every call and grows by frameTime on each one. The output
    	// shows for the first 200 ms, is hidden until past 500 ms, then the cycle restarts. Two
    	// blinking calls in one frame advance it twice.
    	blinkTimer += frameTime;
        if(blinkTimer < 200)
        {
            // Kind 0 draws its box centered on the screen just under the top bar, whatever x is,
            // and then the text at x and y.
            if(kind == 0)
            {
                graphics.setColor(0xCC66CC);
                graphics.fillRect((Screen.width >> 1) - (text.width(value) >> 1) - 5, movesImage.getHeight() + unitSize, text.width(value) + 10, Font.height + 5);
                text.drawText(value, x, y);
            } else
            if(kind == 1)
            {
                text.drawMessage(value, x, y);
            } else
            if(kind == 2)
            {
                drawNumber(value, x, y);
            }
        } else
        if(blinkTimer > 500)
        {
            blinkTimer = 0;
        }
    }

    /**
     * Drops image references. render uses these images outside its try block, so loadImages must
     * run again before the next render.
     */
    public final void releaseImages()
    {
        glassesImage = null;
        wineImage = null;
        movesImage = null;
        yesImage = null;
        noImage = null;
        backImage = null;
        optionSelectionImage = null;
        stripImage = null;
        patternImage = null;
        numberFontImage = null;
        stripImage1 = null;
        stripImage2 = null;
        helpTextImage = null;
        pauseImage = null;
        helpImage = null;
        fillNumberImage = null;
        menuIconImage = null;
        menuImages = null;
        puzzleEndImage = null;
        targetIcon = null;
    }
    
    // sets up the glasses and, in hint mode, the solution steps for the current level
    private void resetLevel()
    {
        // Drops any selection and an unfinished pour. moveCount, stepIndex and hintState are left
        // for the caller to reset.
        fromSlot = -1;
        toSlot = -1;
        moveBlocked = false;
        // A level outside 0 to 3 leaves capacities and currentCounts as they were, null if no
        // level was set before.
        switch(Screen.level)
        {
        
        // Level 3: glasses of 24, 13, 11 and 5 units with all wine in glass A. It is solved at 12
        // units each in A and B, and the solution has 9 pours.
        case 3:
            int[] stepsLevel3 = {
                    1, 2, 2, 4, 4, 3, 2, 3, 3, 4, 
                    4, 2, 3, 4, 3, 1, 4, 2
                };
                columnCount = 4;
                slotCountA = 24;
                slotCountB = 13;
                slotCountC = 11;
                slotCountD = 5;
                unitSize = 4;
                // With unitSize 4 these are 96, 52, 44 and 20 pixels.
                capacities = new int[] {
                    slotCountA * unitSize, slotCountB * unitSize, slotCountC * unitSize, slotCountD * unitSize
                };
                currentCounts = new int[] {
                    slotCountA * unitSize, 0, 0, 0
                };
                // solution is set only for mode 1; update reads solution only when mode is not 0.
                if(mode == 1)
                {
                    solution = stepsLevel3;
                } else
                {
                    solution = null;
                }
                break;
                
        // Level 2 uses the same glasses and start. The solution 1→3, 1→4, 4→2, 3→2, 2→4, 4→3
        // leaves 8, 8, 8 and 0 units, which the win check for level 2 wants.
        case 2:

                int[] stepsLevel2 = {
                	1, 3, 1, 4, 4, 2, 3, 2, 2, 4, 
                	4, 3
                };
                columnCount = 4;
                slotCountA = 24;
                slotCountB = 13;
                slotCountC = 11;
                slotCountD = 5;

                unitSize = 4;
                capacities = new int[] {
                	slotCountA * unitSize, slotCountB * unitSize, slotCountC * unitSize, slotCountD * unitSize
                };
                currentCounts = new int[] {
                		slotCountA * unitSize, 0, 0, 0
                };
                if(mode == 1)
                {
                    solution = stepsLevel2;
                } else
                {
                    solution = null;
                }
   
                break;

        // Level 1: glasses of 19, 13 and 7 units with B and C full and A empty, 20 units in all.
        // It is solved at 10 units each in A and B, and the solution has 16 pours.
        case 1:
            int[] stepsLevel1 = {
                    3, 1, 2, 1, 1, 3, 3, 2, 1, 3, 
                    3, 2, 2, 1, 3, 2, 1, 3, 3, 2, 
                    1, 3, 3, 2, 2, 1, 3, 2, 1, 3, 
                    3, 2
                };
                columnCount = 3;
                slotCountA = 19;
                slotCountB = 13;
                slotCountC = 7;
                slotCountD = 0;
                unitSize = 4;
                capacities = new int[] {
                    slotCountA * unitSize, slotCountB * unitSize, slotCountC * unitSize
                };
                currentCounts = new int[] {
                    0, slotCountB * unitSize, slotCountC * unitSize
                };
                if(mode == 1)
                {
                    solution = stepsLevel1;
                } else
                {
                    solution = null;
                }
               
                break;

        // Level 0: glasses of 8, 5 and 3 units with A full. The seven pours go A8 B0 C0, A3 B5, B2
        // C3, A6 C0, B0 C2, A1 B5, B4 C3, and end at A4 B4 C0.
        case 0:
            int[] stepsLevel0 = {
                    1, 2, 2, 3, 3, 1, 2, 3, 1, 2, 
                    2, 3, 3, 1
                };
                columnCount = 3;
                slotCountA = 8;
                slotCountB = 5;
                slotCountC = 3;
                // slotCountD is not set here; the 3-column render never reads it.
                unitSize = 4;
                capacities = new int[] {
                    slotCountA * unitSize, slotCountB * unitSize, slotCountC * unitSize
                };
                currentCounts = new int[] {
                    slotCountA * unitSize, 0, 0
                };
                if(mode == 1)
                {
                    solution = stepsLevel0;
                } else
                {
                    solution = null;
                }
         
                break;

        }
    }
}
