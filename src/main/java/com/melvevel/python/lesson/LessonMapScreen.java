/*
 * Shows the lesson map: a start screen with a logo and START button, then a scrolling two-column
 * grid of lesson cells mixed with full-width review rows and a closing project cell, under a top
 * bar of four icon buttons. show() reads the unlocked and completed levels from preferences and
 * restores the review flag from a Base64-wrapped JSON file. It then builds the skin once, parses
 * the lesson XML and lays out the tables, while initLessonList builds the grid either at once or
 * when START is pressed. Each cell's look and clickability depend on unlockedLevel and
 * completedLevel, and clicks set currentLesson and reviewWaiting before switching the game to the
 * lesson or quiz screen. hide() clears the stage and resets the per-visit counters, so each show()
 * rebuilds the layout from scratch.
 */
package com.melvevel.python.lesson;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import com.melvevel.python.MainGame;
import com.melvevel.python.highlight.GameServices;

/**
 * Implements the libGDX Screen lifecycle: the game calls show when this screen is set, render
 * every frame, resize on window changes and hide when another screen replaces it.
 */
public class LessonMapScreen implements Screen {
    private final MainGame game;
    public Skin skin;
    private Image blankBackground;
    private Image studioLogo;
    private Image introLogo;
    private TextButton startButton;
    private Table startTable;
    /**
     * Starts true and is cleared by START, so later show() calls skip the start screen and build
     * the grid directly.
     */
    private boolean showStartScreen = true;
    /**
     * Counts unlocked lesson cells placed in layout mode 1 or 2, which are the cells that begin a
     * grid row. It is multiplied by the first row's height to pick the initial scroll offset, and
     * reset in hide() because each show() counts again.
     */
    private int reviewY;
    /**
     * Time in milliseconds at which the grid was built; updateFrame keeps forcing the scroll
     * position until 500 ms after it.
     */
    private long scrollTimer;
    private float scrollSize;
    private ScrollPane lessonScroll;
    private Table lessonGrid;
    /**
     * True from the end of addAllLessonCells until updateFrame sees the 500 ms window pass.
     */
    private boolean scrollAvailable;
    private Table lessonTable;
    public boolean enableIntro = true;
    /**
     * Set in show() when both stored levels are zero, in which case START opens the first lesson
     * instead of the map; cleared in hide().
     */
    private boolean firstRun;
    /**
     * Toggled by the V and = buttons, and cleared by the window's Back button and by hide().
     */
    private boolean infoShowing;
    /**
     * Lesson titles in XML document order, so lesson index 0 maps to the first kept title.
     */
    private Array<String> lessonTitles = new Array<>();

    /**
     * Full logo marks a completed lesson, the light logo an unlocked one and the black-and-white
     * logo a locked one.
     */
    private Texture logoTexture;
    private Texture logoLightTexture;
    private Texture logoBwTexture;
    /**
     * Class Level Visual Elements
     */
    private ScreenViewport viewport;
    /**
     * Shares the game's sprite batch, so this stage does not own it.
     */
    private Stage stage;

    /*******************
     * === Own Elements ===
     */
    private XmlReader xmlReader;
    /**
     * Root of the parsed lesson XML; loadLessonTitles reads its "text" children.
     */
    private XmlReader.Element rootNode;
    /**
     * Read by the other screens: lesson cells set it to index + 1, review buttons to the boss
     * lesson's index, and a first-run START to 0.
     */
    public int currentLesson;
    private Window infoWindow;
    /**
     * Set to the clicked cell's boss flag before the lesson or quiz screen is opened.
     */
    public boolean reviewWaiting;

    /**
     * ScreenViewport maps one world unit to one pixel, so every size below is a fraction of the
     * screen size in pixels.
     */
    public LessonMapScreen(MainGame game) {
        this.game = game;

        //stage chain viewport to the orthographic camera
        viewport = new ScreenViewport(new OrthographicCamera());

        // stage chained to the game's sprite batch
        stage = new Stage(viewport, game.spriteBatch);

    }
    /**
     * Field initializers run as the object is constructed, so Gdx.app must already exist at that
     * point.
     */
    public Preferences prefs = Gdx.app.getPreferences("prefs");
    /**
     * A lesson cell with index i counts as unlocked when i + 1 is at most this value; show()
     * reloads it from preferences.
     */
    public int unlockedLevel = 0;

    /**
     * Adds one cell to the lesson grid. Non-negative indices are lessons,
     * negative indices are review rows and -999 is the closing project cell.
     */
    private void addLessonCell(final int lIndex, int reviewX, final boolean isBoss) {
        // reviewX picks the placement of lesson cells. Mode 1 spans both columns and ends the row,
        // mode 2 fills the left column with right padding, and any other value fills the right
        // column with left padding and ends the row. The 1,2,3 runs in addAllLessonCells therefore
        // alternate a wide cell with a pair.
        Image lessonIcon = null;
        Table contents = new Table();
        // Starts as REVIEW; lesson cells overwrite it with their title, and the click handler
        // below uses that text to tell reviews from lessons.
        final Label chapterName = new Label("REVIEW", new Label.LabelStyle(skin.getFont("defaultFont"), Color.WHITE));
        chapterName.setWrap(true);
        chapterName.setAlignment(Align.center);
        boolean isUnlocked = false;

        // Example: index 2 with unlockedLevel 3 and completedLevel 2 passes this test (3 <= 3) but
        // not the next (3 <= 2), so it gets the light logo. With completedLevel 3 it gets the full
        // logo, and with unlockedLevel 2 it gets the grey logo and alpha .33. Any negative index
        // passes both tests while the stored levels are non-negative.
        if (lIndex + 1 <= unlockedLevel) {
            lessonIcon = new Image(logoLightTexture);
            isUnlocked = true;
        } else {
            contents.setColor(1, 1, 1, .33f);
            lessonIcon = new Image(logoBwTexture);
            isUnlocked = false;
        }
        // Completion wins over the lock test, so a completed lesson shows as open even if
        // unlockedLevel is lower.
        if (lIndex + 1 <= completedLevel) {
            lessonIcon = new Image(logoTexture);
            isUnlocked = true;
        }

        if (lIndex > -1) {
            contents.add(lessonIcon).minHeight(128).minWidth(128);
            contents.row();
            if (reviewX == 1) {
                contents.add(chapterName).minWidth(viewport.getScreenWidth() * .4f).minHeight(viewport.getScreenHeight() * .12f);
                lessonGrid.add(contents).colspan(2).minWidth(viewport.getScreenWidth() * .4f).maxWidth(viewport.getScreenWidth() * .4f).minHeight(viewport.getScreenHeight() * .3f).maxHeight(viewport.getScreenHeight() * .3f);
                lessonGrid.row();
                // Row 0 holds the first lesson cell, so its height stands in for the height of
                // every lesson row when the scroll offset is computed.
                if (isUnlocked) {
                    reviewY++;
                    scrollSize += lessonGrid.getRowMinHeight(0);
                }
            } else if (reviewX == 2) {
                contents.add(chapterName).minWidth(viewport.getScreenWidth() * .4f).minHeight(viewport.getScreenHeight() * .12f);
                lessonGrid.add(contents).minWidth(viewport.getScreenWidth() * .4f).maxWidth(viewport.getScreenWidth() * .4f).minHeight(viewport.getScreenHeight() * .3f).maxHeight(viewport.getScreenHeight() * .3f).padRight(viewport.getScreenWidth() * .08f);
                if (isUnlocked) {
                    reviewY++;
                    scrollSize += lessonGrid.getRowMinHeight(0);
                }
            } else {
                // Mode 3 closes the row that a mode 2 cell opened, so it does not add to reviewY.
                contents.add(chapterName).minWidth(viewport.getScreenWidth() * .4f).minHeight(viewport.getScreenHeight() * .12f);
                lessonGrid.add(contents).minWidth(viewport.getScreenWidth() * .4f).maxWidth(viewport.getScreenWidth() * .4f).minHeight(viewport.getScreenHeight() * .3f).maxHeight(viewport.getScreenHeight() * .3f).padLeft(viewport.getScreenWidth() * .05f);
                lessonGrid.row();
            }
            // Indices past the loaded titles show "Not Ready" rather than failing.
            chapterName.setText(getLessonTitle(lIndex));
        } else {
            // Review rows and the project row show a full-width button in place of the icon and
            // label.
            TextButton spacerButton = new TextButton("REVIEW", skin, "long");
            // The project cell shows the full logo and a button that opens an external web link;
            // it always counts as unlocked.
            if (lIndex == -999) {
                lessonIcon = new Image(logoTexture);
                contents.add(lessonIcon).minHeight(128).minWidth(128);
                contents.row();
                spacerButton = new TextButton("- PROJECT BASED PYTHON -", skin, "clear");
                spacerButton.addListener(new ClickListener() {
                    public void clicked(InputEvent event, float x, float y) {
                        Gdx.net.openURI("https://www.youtube.com/playlist?list=EXAMPLE_PLAYLIST_ID");

                    }
                });
                contents.add(spacerButton).minWidth(viewport.getScreenWidth()).maxHeight(viewport.getScreenHeight() * .08f).minHeight(viewport.getScreenHeight() * .08f);
                isUnlocked = true;
            } else {
                // The handler stores the boss lesson's index as currentLesson, so row -4 becomes
                // lesson 4. It only opens the quiz when completedLevel is greater than that index.
                if (isUnlocked) {
                    spacerButton.addListener(new ClickListener() {
                        public void clicked(InputEvent event, float x, float y) {
                            reviewWaiting = isBoss;
                            currentLesson = lIndex + 1;
                            currentLesson = lIndex * -1;
                            System.out.println("current lesson is " + currentLesson);
                            if (completedLevel * -1 < lIndex) {
                                game.setScreen(game.quizScreen);
                            }
                        }
                    });
                }
                contents.add(spacerButton).minWidth(viewport.getScreenWidth()).maxHeight(viewport.getScreenHeight() * .08f).minHeight(viewport.getScreenHeight() * .08f);
            }
            // Only the project row gets a fixed height of 30% of the screen; review rows take
            // their button's 8% height.
            if (lIndex == -999) {
                lessonGrid.add(contents).colspan(2).width(viewport.getScreenWidth()).minHeight(viewport.getScreenHeight() * .3f).maxHeight(viewport.getScreenHeight() * .3f);
            } else {
                lessonGrid.add(contents).colspan(2).width(viewport.getScreenWidth());
            }
            lessonGrid.row();

            // Example: row -4 keeps its normal colours once completedLevel is 5 (-5 < -4). At
            // completedLevel 4 the test fails and the button and its label turn dark grey. The
            // project row is never greyed.
            if (completedLevel * -1 < lIndex || lIndex == -999) {
            } else {
                spacerButton.setColor(Color.DARK_GRAY);
                spacerButton.getLabel().setColor(Color.DARK_GRAY);
            }
            if (isUnlocked) {
                // Row 2 is the first review row built by addAllLessonCells, so its height stands
                // in for the height of each review row.
                scrollSize += lessonGrid.getRowMinHeight(2);
            }
        }
        // Locked cells get no listeners, so clicking them does nothing.
        if (isUnlocked) {
            chapterName.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    reviewWaiting = isBoss;
                    currentLesson = lIndex + 1;
                    // Lesson labels hold a title, so they take the else branch and open the lesson
                    // screen; only a label still reading REVIEW follows the quiz path.
                    if (("" + chapterName.getText()).equals("REVIEW")) {
                        currentLesson = lIndex * -1;
                        System.out.println("current lesson is " + currentLesson);
                        if (completedLevel * -1 < lIndex) {
                            game.setScreen(game.quizScreen);
                        }

                    } else {
                        game.setScreen(game.lessonScreen);
                    }

                }
            });
            // The icon skips the title check: it opens the lesson screen for lesson index + 1, or
            // the external link for the project cell.
            lessonIcon.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    if (lIndex == -999) {
                        Gdx.net.openURI("https://www.youtube.com/playlist?list=EXAMPLE_PLAYLIST_ID");
                    } else {
                        reviewWaiting = isBoss;
                        currentLesson = lIndex + 1;
                        game.setScreen(game.lessonScreen);
                    }
                }
            });
        }
    }

    private void addAllLessonCells() {
        // The first row is padded by 5% of the screen height. Each boss cell is followed by a
        // review row with its negated index, so review -k belongs to boss k. Lessons run from 0 to
        // 32 and end with the project cell.
        lessonGrid.row().padTop(viewport.getScreenHeight() * .05f);
        addLessonCell(0, 1, false);
        addLessonCell(1, 2, false);
        addLessonCell(2, 3, true);
        addLessonCell(-2, 1, false);
        addLessonCell(3, 2, false);
        addLessonCell(4, 3, true);
        addLessonCell(-4, 1, false);
        addLessonCell(5, 2, false);
        addLessonCell(6, 3, true);

        addLessonCell(-6, 1, false);
        addLessonCell(7, 2, false);
        addLessonCell(8, 3, true);
        addLessonCell(-8, 1, false);
        addLessonCell(9, 1, true);
        addLessonCell(-9, 1, false);
        addLessonCell(10, 2, false);
        addLessonCell(11, 3, false);
        addLessonCell(12, 1, true);


        addLessonCell(-12, 1, false);
        addLessonCell(13, 2, false);
        addLessonCell(14, 3, true);
        addLessonCell(-14, 1, false);
        addLessonCell(15, 1, false);
        addLessonCell(16, 2, false);
        addLessonCell(17, 3, true);
        addLessonCell(-17, 1, false);
        addLessonCell(18, 2, false);
        addLessonCell(19, 3, true);

        addLessonCell(-19, 1, false);
        addLessonCell(20, 2, false);
        addLessonCell(21, 3, true);
        addLessonCell(-21, 1, false);
        addLessonCell(22, 1, true);
        addLessonCell(-22, 1, false);
        addLessonCell(23, 1, false);
        addLessonCell(24, 2, false);
        addLessonCell(25, 3, true);
        addLessonCell(-25, 1, false);
        addLessonCell(26, 1, false);
        addLessonCell(27, 2, false);
        addLessonCell(28, 3, true);

        addLessonCell(-28, 1, false);
        addLessonCell(29, 2, false);
        addLessonCell(30, 3, true);
        addLessonCell(-30, 1, false);
        addLessonCell(31, 2, false);
        addLessonCell(32, 3, true);
        addLessonCell(-32, 1, false);

        /**end list with empty cell, contains project filler**/
        addLessonCell(-999, 1, false);


        // Starts the 500 ms window during which updateFrame pins the scroll position.
        scrollAvailable = true;
        scrollTimer = System.currentTimeMillis();
    }

    private String getLessonTitle(int lNum) {
        // Only reached with non-negative indices, so only the upper bound is checked.
        if (lNum<lessonTitles.size){
            return lessonTitles.get(lNum);}
        else{
            return "Not Ready";
        }
    }

    /**
     * Appends its rows to infoWindow without clearing it, so both callers clear the window first
     * or the rows would stack. The lesson table is dimmed to alpha .2 while the window is open.
     */
    private void buildInfoWindow(boolean isNew) {

        lessonTable.setColor(1, 1, 1, .2f);

        Label infoLabel = new Label("New lessons unlock after reviews are passed.", new Label.LabelStyle(skin.getFont("defaultFont"), Color.WHITE));
        // The V button passes true while the player has not unlocked past level 1; the = button
        // passes false.
        if (isNew) {
            infoLabel.setText("Complete a lesson to unlock activities.");
        }
        infoLabel.setWrap(true);
        infoLabel.setAlignment(Align.center);
        infoWindow.add(infoLabel).expandX().minWidth(viewport.getScreenWidth() * .74f).padTop(viewport.getScreenHeight() * .02f);
        infoWindow.row();
        // Back undoes what the open step did: it resets the toggle flag, detaches the window and
        // restores full opacity.
        Button returnButton = new TextButton("Back", skin, "long");
        infoWindow.add(returnButton).minWidth(viewport.getScreenWidth() * .33f).minHeight(viewport.getScreenHeight() * .1f).padTop(viewport.getScreenHeight() * .08f);
        returnButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                infoShowing = false;
                infoWindow.remove();
                lessonTable.setColor(1, 1, 1, 1);
            }
        });
        infoWindow.row();
        Button privacyLabel = new TextButton("Privacy Policy", skin, "long");
        infoWindow.add(privacyLabel).minWidth(viewport.getScreenWidth() * .6f).minHeight(viewport.getScreenHeight() * .06f).padTop(viewport.getScreenHeight() * .08f);
        privacyLabel.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://studio.example/privacy-policy/");
            }
        });
        infoWindow.row();
        Button adButton = new TextButton("Remove Ads", skin, "long");
        infoWindow.add(adButton).minWidth(viewport.getScreenWidth() * .6f).minHeight(viewport.getScreenHeight() * .06f).padTop(viewport.getScreenHeight() * .04f);
        adButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Requests the purchase of this product id through the game's static purchase
                // manager.
                MainGame.purchaseManager.purchase("plc_no_ads");
            }
        });
        infoWindow.row();

        Button restoreNoAds = new TextButton("Restore Purchases", skin, "long");
        infoWindow.add(restoreNoAds).minWidth(viewport.getScreenWidth() * .6f).minHeight(viewport.getScreenHeight() * .06f).padTop(viewport.getScreenHeight() * .04f);
        restoreNoAds.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Asks the same purchase manager to restore earlier purchases.
                MainGame.purchaseManager.purchaseRestore();
            }
        });

        infoWindow.row();

        /** branding */
        infoWindow.add(studioLogo).padTop(viewport.getScreenHeight() * .05f);
        // The image outlives the window, so the last opening's listener is dropped first.
        studioLogo.clearListeners();
        studioLogo.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://studio.example");
            }
        });
        infoWindow.row();
        // Tapping this label opens the same external link as the logo above it.
        Label madeLabel = new Label("More from Sample Apps", new Label.LabelStyle(skin.getFont("defaultFont"), Color.MAGENTA));
        madeLabel.setWrap(true);
        madeLabel.setAlignment(Align.center);
        infoWindow.add(madeLabel).expandX().minWidth(viewport.getScreenWidth() * .74f).padTop(viewport.getScreenHeight() * .01f);
        madeLabel.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://studio.example");
            }
        });
    }

    /**
     * tables
     */
    private Table rootTable;
    /**
     * Holds the four icon buttons; rebuilt on each show().
     */
    private Table topBar;
    /**
     * True until the first show() builds the skin and fetches the textures; later calls reuse
     * them.
     */
    private boolean skinInitialized = true;

    /**
     * GAME VALUES
     */
    public int completedLevel = 0;

    /**
     * Relative local path, resolved inside the app's local storage.
     */
    private FileHandle saveFile =  Gdx.files.local("bin/gameData.json");
    private SaveData saveData;
    private boolean reviewPassed;

    /**
     * The JSON shape of the save file; its one field is read and written by the Json reflection
     * calls below.
     */
    public static class SaveData {

        private boolean reviewPassed;

    }

    /**
     * Reads the file as text, Base64-decodes it and parses the JSON into SaveData, then copies the
     * flag into this screen.
     */
    private void loadSaveData() {
        try {
            Json json = new Json();
            String bin = saveFile.readString();
            String decoded = Base64Coder.decodeString(bin);
            saveData = json.fromJson(SaveData.class, decoded);
            reviewPassed = saveData.reviewPassed;
        } catch (SerializationException | IllegalArgumentException | GdxRuntimeException e) {
            // Any read, decode or parse failure, including a missing file, writes the current
            // in-memory flag back out, so the next load finds a valid file.
            saveProgress();
        }
    }

    private SaveData createSaveData() {
        SaveData saveData = new SaveData();
        saveData.reviewPassed = reviewPassed;
        return saveData;
    }

    /**
     * rootTable only joins the stage here, so the top bar stays hidden while the start screen is
     * up.
     */
    private void initLessonList() {
        stage.addActor(rootTable);
        lessonGrid = new Table();
        lessonTable.add(lessonGrid).expandX().minWidth(viewport.getScreenWidth()).minHeight(viewport.getScreenHeight() * .2f).maxWidth(viewport.getScreenWidth());
        loadLessonTitles();
        addAllLessonCells();
    }

    private void loadLessonTitles() {
        lessonTitles.clear();
        // Each "text" child must have a type attribute, since the one-argument getAttribute has no
        // default to fall back on.
        Array<XmlReader.Element> elements = rootNode.getChildrenByName("text");
        for(XmlReader.Element element : elements) {
            if(element.getAttribute("type").equals("title")) {
                lessonTitles.add(element.getAttribute("data"));
            }
        }
        // Drops a leading welcome entry so index 0 maps to the first real lesson. get(0) needs at
        // least one title to exist.
        if (lessonTitles.get(0).startsWith("Welcome to Python")){
            lessonTitles.removeValue(lessonTitles.get(0),true);
        }
    }

    private void updateFrame(float delta) {
        /**
         * BACK key
         */
        Gdx.input.setCatchBackKey(true);
        if (scrollAvailable) {
            if ((System.currentTimeMillis() - scrollTimer) > 500) {
                scrollAvailable = false;
            }
            // Example: row height 300, reviewY 5 and screen height 1000 give a scroll of 1500 -
            // 800 = 700, which places that row near the bottom of the view. It is applied every
            // frame until the window ends.
            lessonScroll.setScrollY((lessonGrid.getRowMinHeight(0) * reviewY) - (viewport.getScreenHeight() * .8f));
        }
        /**
         * once per frame call the act method of the stage
         * to update all the actors' positions and act accordingly
         */
        stage.act();
    }

    @Override
    public void dispose() {
        // The stage was made with the game's batch, so only the stage and this screen's skin are
        // released here.
        stage.dispose();
        skin.dispose();
    }

    @Override
    public void hide() {
        System.out.println("review pending? " + reviewWaiting);
        infoShowing = false;
        firstRun = false;
        // Removes every actor, including the start table and grid, which is why show() builds them
        // again.
        stage.clear();
        // Releases input so this stage gets no events while another screen is active.
        Gdx.input.setInputProcessor(null);
        // Resets the counter so the next grid build starts from zero.
        reviewY=0;

    }

    public boolean isReviewPassed() {
        return reviewPassed;
    }
    @Override
    public void render(float delta) {
        // Clears to dark grey before the stage draws over it.
        Gdx.gl.glClearColor(.1f, .1f, .1f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        updateFrame(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Only the viewport is updated; widget sizes were fixed from the screen size when they
        // were built and change only on the next show().
        viewport.update(width, height);
    }

    @Override
    public void show() {
        unlockedLevel = prefs.getInteger("unlockedLevel", 0);
        completedLevel = prefs.getInteger("completedLevel", 0);
        // Both levels at zero, the default for missing keys, mark a first run.
        if (unlockedLevel == 0 && completedLevel == 0) {
            firstRun = true;
        }
        // Loads the save file before the UI is built, so isReviewPassed is current by the time any
        // cell can be clicked.
        loadSaveData();
        if (skinInitialized) {
            skin = new Skin();
            skin.add("defaultFont", game.titleFont);
            skin.add("smallFont", game.bodyFont);
            skin.add("largeFont", game.captionFont);

            skin.add("codeFont", game.monoFont);
            skin.add("monoFont", game.titleFont);

            skin.add("iconFont", game.iconFont);
            skin.add("largeIconFont", game.largeIconFont);

            // Regions and fonts are added before the JSON is loaded because the styles in it refer
            // to them by name.
            TextureAtlas skinAtlas = game.assetManager.get("ui/skin-composer-ui.atlas", TextureAtlas.class);
            skin.addRegions(skinAtlas);
            skin.load(Gdx.files.internal("ui/skin-composer-ui.json"));
            logoTexture = game.assetManager.get("img/pythonLogo128.png", Texture.class);
            logoLightTexture = game.assetManager.get("img/pythonLogo128light.png", Texture.class);
            logoBwTexture = game.assetManager.get("img/pythonLogo128bw.png", Texture.class);
            studioLogo = new Image(game.assetManager.get("img/tmd.png", Texture.class));
            blankBackground = new Image(game.assetManager.get("img/blank2.png", Texture.class));
            introLogo = new Image(game.assetManager.get("img/introLogo.png", Texture.class));
            // Sized to the screen at the time of the first show only.
            blankBackground.setSize(viewport.getScreenWidth(), viewport.getScreenHeight());
            blankBackground.setColor(1, 1, 1, 1);
            new GameServices(game);
            skinInitialized = false;
        }

        /**
         * XML Reader
         */
        xmlReader = new XmlReader();
        try {
            // If parsing fails here the error is printed and rootNode keeps its earlier value.
            rootNode = xmlReader.parse(Gdx.files.internal("text/lessons.xml"));
        } catch (NullPointerException e) {
            System.out.println("xml file not initialized");
        }
        rootTable = new Table();
        rootTable.setFillParent(true);

        // root layout: a top bar above a scrolling lesson panel
        topBar = new Table();

        lessonTable = new Table();

        lessonScroll = new ScrollPane(lessonTable);

        // The top bar takes 6% of the screen height and the scrolling lesson panel at least 86%.
        rootTable.add(topBar).expandX().top().minHeight(viewport.getScreenHeight() * .06f).maxHeight(viewport.getScreenHeight() * .06f).fillX();

        rootTable.row();
        rootTable.add(lessonScroll).expandX().minHeight(viewport.getScreenHeight() * .86f);

        infoWindow = new Window("", skin);
        infoWindow.setSize(viewport.getScreenWidth() * .8f, viewport.getScreenHeight() * .8f);
        // Centres the window: on a 1080x1920 screen it is 864x1536 at (108, 192).
        infoWindow.setPosition((viewport.getScreenWidth() / 2f) - (infoWindow.getWidth() / 2f), (viewport.getScreenHeight() / 2f) - (infoWindow.getHeight() / 2f));
        Button selectButton = new TextButton("B", skin, "icon");
        selectButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                game.showLessonList = true;
                // Opens the selection screen in lesson-list mode.
                game.setScreen(game.selectionScreen);
            }
        });

        Button viewButton = new TextButton("V", skin, "icon");
        viewButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Above level 1 this opens the selection screen in its other mode; otherwise it
                // toggles the info window with the first-lesson hint.
                if (unlockedLevel > 1) {
                    game.showLessonList = false;
                    game.setScreen(game.selectionScreen);
                } else {
                    infoShowing = !infoShowing;
                    if (infoShowing) {
                        infoWindow.clear();
                        buildInfoWindow(true);
                        stage.addActor(infoWindow);
                    } else {
                        infoWindow.remove();
                        lessonTable.setColor(1, 1, 1, 1);
                    }
                }
            }
        });
        Button menuButton = new TextButton("=", skin, "icon");
        menuButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Toggles the info window with the general hint and menu links.
                infoShowing = !infoShowing;
                if (infoShowing) {
                    infoWindow.clear();
                    buildInfoWindow(false);
                    stage.addActor(infoWindow);
                } else {
                    infoWindow.remove();
                    lessonTable.setColor(1, 1, 1, 1);
                }

            }
        });
        Button pButton = new TextButton("p", skin, "icon");
        pButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {

            }
        });
        // Four equal cells, each at least 20% of the screen width.
        topBar.add(selectButton).expandX().expandX().minWidth(viewport.getScreenWidth() * .2f).minHeight(viewport.getScreenHeight() * .05f);
        topBar.add(viewButton).expandX().expandX().minWidth(viewport.getScreenWidth() * .2f).minHeight(viewport.getScreenHeight() * .05f);
        topBar.add(menuButton).expandX().expandX().minWidth(viewport.getScreenWidth() * .2f).minHeight(viewport.getScreenHeight() * .05f);
        topBar.add(pButton).expandX().expandX().minWidth(viewport.getScreenWidth() * .2f).minHeight(viewport.getScreenHeight() * .05f);
        topBar.setBackground(skin.getDrawable("buttonBg"));

        startButton = new TextButton("START", skin, "long");
        startButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Removes the start UI and marks it dismissed before either opening the first
                // lesson or building the grid.
                startTable.clear();
                startTable.remove();
                showStartScreen = false;
                // On a first run, START skips the map and opens the first lesson directly.
                if (firstRun) {
                    currentLesson = 0;
                    game.setScreen(game.lessonScreen);
                } else {

                    initLessonList();
                }
            }
        });
        // The start screen appears only until START is first pressed; after that, each show() goes
        // straight to the grid.
        if (showStartScreen) {
            startTable = new Table();
            startTable.setFillParent(true);
            startTable.add(introLogo).padBottom(viewport.getScreenHeight()*.1f);
            startTable.row();
            startTable.add(startButton).minWidth(viewport.getScreenWidth()).minHeight(viewport.getScreenHeight() * .06f);

            stage.addActor(startTable);


        } else {
            initLessonList();
        }


        // Stage input is attached last, after every listener has been created.
        Gdx.input.setInputProcessor(stage);
    }
    /**
     * Called from outside to record a passed review and write it to the save file at once.
     */
    public void markReviewPassed() {
        reviewPassed = true;
        saveProgress();
    }
    /**
     * Writes the flag as plain JSON wrapped in Base64, replacing the file's contents; loadSaveData
     * reverses these steps.
     */
    public void saveProgress() {
        saveData = createSaveData();
        Json json = new Json();
        json.setOutputType(JsonWriter.OutputType.json);
        String rawJson = json.toJson(saveData);
        String base64Encoded = Base64Coder.encodeString(rawJson);
        saveFile.writeString(base64Encoded, false);
    }
    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }
}
