/*
 * Runs a ten-question fill-in-the-blank quiz whose questions, code lines, expected output and
 * accepted answers come from text/blanks.xml, filtered by the level stored in preferences. Each
 * time the screen is shown it rebuilds the whole widget tree, picks a fresh question list, and
 * starts a per-second timer. Each answer is checked on submit or Enter, and the quiz moves on.
 * After the tenth answer a completion summary adds a 30-second penalty per mistake to the time and
 * can open a review that walks through the wrong questions with their answers shown. Hiding the
 * screen clears the stage and all quiz state, so the next show starts over.
 */
package com.melvevel.python.lesson;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.melvevel.python.MainGame;
import com.melvevel.python.highlight.PythonHighlighter;

import java.util.Locale;

/**
 * The stage, viewport and batch live for the whole object, while every widget is rebuilt on each
 * show and torn down on each hide.
 */
public class BlanksScreen implements Screen
{
    /**
     * Milliseconds per timer tick, compared against the wall-clock gap since lastTickTime.
     */
    private final int SECOND = 1000;
    private final MainGame game;

    public ScreenViewport viewport;
    private Stage stage;

    /**
     * Created once on the first show from textures already loaded in the asset manager, then
     * reused as table backgrounds on later shows.
     */
    private Image blank2Image;              // background of the task area
    private Image blank3Image;              // background of the answer area

    private TextField answerField;          // the box in which the user inputs the code (or output)

    private TextButton submitButton;        // the button for submitting the answer

    private Window menuWindow;              // the popup window
    /**
     * Toggled by both the BACK key and the "=" button, so the two stay in step when either one
     * opens or closes the popup.
     */
    private boolean menuOpen;               // whether the menu is open or not

    private PythonHighlighter codeParser;   // helps convert plain python code into highlighted strings

    /**
     * Polled from the platform once per timer tick until it first reports true; reset to false on
     * hide.
     */
    private boolean adLoaded;
    /**
     * Keeps showCompletion from adding the penalty to minutes and seconds a second time if it runs
     * again.
     */
    private boolean penaltyApplied;         // whether the penalty was already added to the time
    /**
     * Guards the one-time fetch of the skin and background images in show.
     */
    private boolean firstShow;              // true until the skin and images have been fetched

    public Skin skin;
    private Table headerTable;
    private Table progressTable;                    // keeping track of where you're at
    private Table timerTable;
    private Table timerRow;
    private Table navTable;
    private Label timerLabel;
    private Label timeLabel;
    private Label scoreLabel;
    /**
     * Grows by 30 for every wrong answer and is folded into the time only on the completion
     * screen.
     */
    private int penaltySeconds;
    /**
     * Milliseconds since the last whole-second tick, captured when the quiz ends and shown as the
     * third field of the time.
     */
    private int elapsedMillis;
    private int seconds;
    private int minutes;
    /**
     * Wall-clock time of the last counted second; updateTimer advances the clock only once more
     * than SECOND has passed since this.
     */
    private long lastTickTime;
    private Table contentTable;
    private Table taskTable;
    private Table answerTable;
    private ScrollPane taskScroll, answerScroll;
    private XmlReader xmlReader;
    private XmlReader.Element xmlRoot;
    /**
     * Running line number shown beside each code line; reset to 0 by loadQuestion so each question
     * numbers from 0.
     */
    private int codeLine;
    /**
     * At least 1, read from the "completedLevel" preference on each show; entries with a higher
     * level attribute are ignored.
     */
    public int level;
    /**
     * Position 0 to 9 in questions while answering; during review it instead holds a question
     * "num" taken from mistakes, which loadQuestion then matches directly.
     */
    private int questionIndex;

    /**
     * Shuffled "num" values of answer entries at or below the current level, the source for
     * questions four to ten.
     */
    private IntArray pool = new IntArray();
    /**
     * The ten chosen question nums, in the order they are asked.
     */
    private IntArray questions = new IntArray();
    /**
     * Shuffled "num" values of answer entries at exactly the current level; the first three
     * questions are taken from here.
     */
    private IntArray levelNums = new IntArray();
    /**
     * Question nums (not positions) answered wrongly, in the order they were missed; walked by
     * mistakeIndex during review.
     */
    private IntArray mistakes = new IntArray();

    private int mistakeIndex;
    private int score;
    /**
     * Set once the completion screen appears; it stops the timer, blocks answer checking from
     * Enter and the submit button, and switches loadQuestion to match by num and show answers.
     */
    private boolean reviewing;
    /**
     * Every "answer" and "answer2" data string for the current question; a submission is correct
     * if it equals any of them.
     */
    private Array<String> acceptedAnswers = new Array<>();

    public BlanksScreen(MainGame mainGame)
    {
        // Ensures the skin and images are fetched on the first show only.
        firstShow = true;

        game = mainGame;
        viewport = new ScreenViewport(new OrthographicCamera());
        // The stage shares the game's sprite batch instead of owning its own.
        stage = new Stage(viewport, mainGame.spriteBatch);

    }

    @Override
    public void show()
    {
        // Falls back to 1 when no level is stored yet, and the check below raises 0 or negative
        // values to 1.
        level = game.menuScreen.prefs.getInteger("completedLevel", 1);
        if (level < 1)
        {
            level = 1;
        }
        
        System.out.println("current blanks level is " + level);

        if (firstShow)
        {
            skin = game.menuScreen.skin;
            blank2Image = new Image(game.assetManager.get("img/blank2.png", Texture.class));
            blank3Image = new Image(game.assetManager.get("img/blank3.png", Texture.class));

            firstShow = false;
        }

        //Parsing xml
        xmlReader = new XmlReader();
        // Only a NullPointerException is caught here; on that path xmlRoot keeps its earlier
        // value, which pickQuestions relies on next.
        try
        {
            xmlRoot = xmlReader.parse(Gdx.files.internal("text/blanks.xml"));

        } catch (NullPointerException e)
        {
            System.out.println("xml file not initialized");
        }

        timerLabel = new Label("00:00", new Label.LabelStyle(skin.getFont("monoFont"), Color.WHITE));
        timeLabel = new Label("Time: ", new Label.LabelStyle(skin.getFont("monoFont"), Color.WHITE));
        scoreLabel = new Label("Correct: 0/10", new Label.LabelStyle(skin.getFont("monoFont"), Color.WHITE));

        answerField = new TextField("", skin);
        answerField.setAlignment(Align.center);
        submitButton = new TextButton("SUBMIT", skin, "default");

        // Submitting during review is ignored, matching the Enter handling in update.
        submitButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                if (!reviewing)
                {
                    checkAnswer();
                }
            }
        });

        menuWindow = new Window("", skin);
        // The popup takes 80% of the width and 60% of the height and is centred; on a 1000x2000
        // screen it is 800x1200 placed at (100, 400).
        menuWindow.setSize(viewport.getScreenWidth() * 0.8f, viewport.getScreenHeight() * 0.6f);
        menuWindow.setPosition((viewport.getScreenWidth() /2f) - (menuWindow.getWidth() / 2f), (viewport.getScreenHeight() / 2f) - (menuWindow.getHeight() / 2f));

        // Must run after the XML is parsed and before loadQuestion, which reads
        // questions.get(questionIndex).
        pickQuestions();

        headerTable = new Table();
        headerTable.setFillParent(true);
        headerTable.top().padTop(viewport.getScreenHeight() * 0.005f);
        headerTable.setHeight(viewport.getScreenHeight() * 0.06f);
        headerTable.setBackground(skin.getDrawable("buttonBg"));

        // Header buttons
        TextButton bButton = new TextButton("B", skin, "icon");
        // This button and the next both open the selection screen and differ only in the
        // showLessonList flag they set first.
        bButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                game.showLessonList = true;
                game.setScreen(game.selectionScreen);
            }
        });

        TextButton vButton = new TextButton("V", skin, "icon");
        vButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                game.showLessonList = false;
                game.setScreen(game.selectionScreen);
            }
        });

        TextButton infoButton = new TextButton("=", skin, "icon");
        // Opens the instructions popup, hiding the keyboard and dimming the content; pressing
        // again closes it and gives focus back to the answer field.
        infoButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                menuOpen = !menuOpen;

                if (menuOpen)
                {
                    menuWindow.clear();
                    showMenu(false);
                    stage.addActor(menuWindow);
                    Gdx.input.setOnscreenKeyboardVisible(false);
                } else
                {
                    Gdx.input.setOnscreenKeyboardVisible(true);
                    stage.setKeyboardFocus(answerField);
                    menuWindow.remove();
                    contentTable.setColor(1f, 1f, 1f, 1f);
                }
            }
        });

        // Leaves straight for the menu screen; hide then clears this screen's state.
        TextButton pButton = new TextButton("p", skin, "icon");
        pButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                game.setScreen(game.menuScreen);
            }
        });


        // Each of the four header buttons gets at least a fifth of the screen width and 5% of its
        // height.
        headerTable.add(bButton).expandX().minWidth(viewport.getScreenWidth() * 0.2f).minHeight(viewport.getScreenHeight() * 0.05f);
        headerTable.add(vButton).expandX().minWidth(viewport.getScreenWidth() * 0.2f).minHeight(viewport.getScreenHeight() * 0.05f);
        headerTable.add(infoButton).expandX().minWidth(viewport.getScreenWidth() * 0.2f).minHeight(viewport.getScreenHeight() * 0.05f);
        headerTable.add(pButton).expandX().minWidth(viewport.getScreenWidth() * 0.2f).minHeight(viewport.getScreenHeight() * 0.05f);

        stage.addActor(headerTable);

        progressTable = new Table();
        progressTable.setFillParent(true);
        // Sits just below the header at 10% of the height; loadQuestion fills it with the ten
        // progress bars.
        progressTable.top().padTop(viewport.getScreenHeight() * 0.1f);

        stage.addActor(progressTable);

        timerLabel.setAlignment(Align.left);
        timeLabel.setAlignment(Align.right);
        scoreLabel.setAlignment(Align.center);

        timerTable = new Table();
        timerTable.setFillParent(true);
        timerTable.top().padTop(viewport.getScreenHeight() * 0.12f);

        timerRow = new Table();

        timerRow.row();
        // Time caption, clock and score share one row: 20%, 20% and 40% of the width inside an
        // 80%-wide container.
        timerRow.add(timeLabel).minWidth(viewport.getScreenWidth() * 0.2f).maxWidth(viewport.getScreenWidth() * 0.2f).padTop(viewport.getScreenHeight() * 0.01f);
        timerRow.add(timerLabel).minWidth(viewport.getScreenWidth() * 0.2f).maxWidth(viewport.getScreenWidth() * 0.2f).padTop(viewport.getScreenHeight() * 0.01f);
        timerRow.add(scoreLabel).minWidth(viewport.getScreenWidth() * 0.4f).maxWidth(viewport.getScreenWidth() * 0.4f).padTop(viewport.getScreenHeight() * 0.01f).expandX();
        timerTable.add(timerRow).minWidth(viewport.getScreenWidth() * 0.8f).maxWidth(viewport.getScreenWidth() * 0.8f);

        stage.addActor(timerTable);

        navTable = new Table();
        navTable.setFillParent(true);
        navTable.bottom().padBottom(viewport.getScreenHeight() * 0.02f);
        stage.addActor(navTable);

        // Input is routed to the stage only while this screen is shown; hide sets it back to null.
        Gdx.input.setInputProcessor(stage);
        contentTable = new Table();
        contentTable.setFillParent(true);
        contentTable.top().padTop(viewport.getScreenHeight() * 0.18f);

        taskTable = new Table();
        taskTable.setBackground(blank2Image.getDrawable());

        answerTable = new Table();
        answerTable.setBackground(blank3Image.getDrawable());

        taskScroll = new ScrollPane(taskTable);
        answerScroll = new ScrollPane(answerTable);

        // Task area is fixed at 30% of the screen height and the answer area at 10%, each full
        // width and scrollable if content overflows.
        contentTable.add(taskScroll).expandX().maxHeight(viewport.getScreenHeight() * 0.3f).minWidth(viewport.getScreenWidth()).maxWidth(viewport.getScreenWidth()).minHeight(viewport.getScreenHeight() * 0.3f);
        contentTable.row();
        contentTable.add(answerScroll).expandX().maxHeight(viewport.getScreenHeight() * 0.1f).minWidth(viewport.getScreenWidth()).maxWidth(viewport.getScreenWidth()).minHeight(viewport.getScreenHeight() * 0.1f);

        // Needs progressTable, taskTable and both scroll panes, so it can only run after they are
        // built above.
        loadQuestion();

        stage.addActor(contentTable);

        answerTable.add(answerField).minWidth(viewport.getScreenWidth() * 0.7f).maxWidth(viewport.getScreenWidth() * 0.7f).minHeight(viewport.getScreenHeight() * 0.06f).maxHeight(viewport.getScreenHeight() * 0.06f);
        answerTable.add(submitButton).minWidth(viewport.getScreenWidth() * 0.2f).maxWidth(viewport.getScreenWidth() * 0.2f).minHeight(viewport.getScreenHeight() * 0.06f).maxHeight(viewport.getScreenHeight() * 0.06f);

        // Starts the timer from now, so time spent building the screen is not counted.
        lastTickTime = System.currentTimeMillis();

        Gdx.input.setOnscreenKeyboardVisible(true);
        stage.setKeyboardFocus(answerField);
    }

    @Override
    public void render(float deltaTime)
    {
        // Clears to dark grey before the stage draws; update runs first so input and actions are
        // handled in the frame they occur.
        Gdx.gl.glClearColor(0.1f, 0.1f, 0.1f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);


        update(deltaTime);
        stage.draw();
    }

    @Override
    public void resize(int width, int height)
    {
        // ScreenViewport maps one world unit to one pixel, but the layout sizes computed in show
        // are not redone here.
        viewport.update(width, height);
    }

    @Override
    public void pause()
    {

    }

    @Override
    public void resume()
    {

    }

    @Override
    public void hide()
    {
        // Removes every actor; show builds a full new set the next time the screen appears.
        stage.clear();

        Gdx.input.setInputProcessor(null);
        resetState();
    }

    @Override
    public void dispose()
    {
        stage.dispose();
        // This skin is the one taken from the menu screen in show, so disposing it here disposes
        // that shared skin.
        skin.dispose();
    }

    private void update(float deltaTime)
    {
        // Set every frame so the platform BACK key reaches this screen instead of closing the app.
        Gdx.input.setCatchBackKey(true);
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK))
        {
            // BACK opens the "Go back to Main Menu?" prompt instead of the instructions popup the
            // "=" button shows.
            menuOpen = !menuOpen;

            if (menuOpen)
            {
                menuWindow.clear();
                showMenuPrompt();

                stage.addActor(menuWindow);
                Gdx.input.setOnscreenKeyboardVisible(false);

            } else
            {
                // After the quiz has ended there is no answer to type, so the keyboard stays
                // hidden when the prompt closes.
                if(!reviewing)
                {
                    Gdx.input.setOnscreenKeyboardVisible(true);
                    stage.setKeyboardFocus(answerField);
                }

                menuWindow.remove();
                contentTable.setColor(1f, 1f, 1f, 1f);
            }
        }

        //Timer
        if (questionIndex < 10 && !reviewing)
        {
            updateTimer();
        }

        // Enter works like the submit button. It is ignored once the completion screen shows.
        if (!reviewing && Gdx.input.isKeyJustPressed(Input.Keys.ENTER))
        {
            checkAnswer();
        }
        // Runs the stage's actions, including the label fades started in addLine.
        stage.act();
    }

    private void nextQuestion()
    {
        // Advances to the next position in questions and rebuilds only the task area; the answer
        // field and submit button in answerTable stay.
        questionIndex++;
        taskTable.clear();
        loadQuestion();

        Gdx.input.setOnscreenKeyboardVisible(true);
        stage.setKeyboardFocus(answerField);
    }

    /**
     * The first three questions are taken from levelNums, in shuffled order, and each one is
     * removed from the pool. Later picks walk the shuffled pool with an index that wraps to 0 at
     * the end and skip any num already chosen. For example, with levelNums [7, 4, 9] the questions
     * start 7, 4, 9, then picks resume at pool index 3 of the shrunk pool. levelNums is read at
     * indices 0 to 2, so the current level must supply at least three answer entries.
     */
    private void pickQuestions()
    {
        //Make pool
        for (XmlReader.Element element : xmlRoot.getChildrenByName("text"))
        {
            // An entry counts toward the pool only through its "answer" rows, so a question is
            // picked by its answer entry and loaded by its num.
            if (Integer.parseInt(element.getAttribute("level")) <= level)
            {
                if (element.getAttribute("type").equals("answer"))
                {
                    pool.add(Integer.parseInt(element.getAttribute("num")));
                }
            }
            if (Integer.parseInt(element.getAttribute("level")) == level)
            {
                if (element.getAttribute("type").equals("answer"))
                {
                    levelNums.add(Integer.parseInt(element.getAttribute("num")));
                }
            }

        }

        // Both lists are shuffled so every show asks a different set and order.
        pool.shuffle();
        System.out.println(pool);

        levelNums.shuffle();
        System.out.println(levelNums);

        int iCount = 0;


        //Loop
        while (true)
        {
            //Checks if enough questions have been picked
            if (questions.size < 10)
            {
                // The first three questions come from the current level
                if(questions.size < 3)
                {
                    questions.add(levelNums.get(iCount));
                    pool.removeValue(levelNums.get(iCount));
                }
                else{
                    //Adds question to selected questions
                    if (!questions.contains(pool.get(iCount)))
                    {
                        questions.add(pool.get(iCount));
                    }
                }
            } else
            {
                //When right number of questions been picked

                System.out.println(questions);
                return;
            }

            // Wraps back to 0 after the last pool index; the contains check above stops a num from
            // being chosen twice on the next pass.
            if (iCount < pool.size - 1)
            {
                iCount += 1;
            } else
            {
                iCount = 0;
            }
        }
    }


    /**
     * Scans every "text" element at or below the current level whose num matches the current
     * question and adds its rows in file order. Type task becomes row kind 0, code kind 1 and
     * output kind 2. While answering, "answer" and "answer2" data go into acceptedAnswers and are
     * not shown. During review, questionIndex already holds the num and "answer" rows are
     * displayed as kind 3.
     */
    private void loadQuestion()
    {
        codeLine = 0;

        // Cleared first so answers from the previous question can never be accepted for this one.
        acceptedAnswers.clear();
        for (XmlReader.Element element : xmlRoot.getChildrenByName("text"))
        {
            if (Integer.parseInt(element.getAttribute("level")) <= level)
            {
                if (reviewing)
                {
                    // Here questionIndex is a num copied from mistakes, not a position in
                    // questions.
                    if (element.getAttribute("num").equals("" + questionIndex))
                    {
                        if (element.getAttribute("type").equals("task"))
                        {
                            addLine(element.getAttribute("data"), 0);
                        }
                        if (element.getAttribute("type").equals("code"))
                        {
                            addLine(element.getAttribute("data"), 1);
                        }
                        if (element.getAttribute("type").equals("output"))
                        {
                            addLine(element.getAttribute("data"), 2);
                        }
                        if (element.getAttribute("type").equals("answer"))
                        {
                            addLine(element.getAttribute("data"), 3);
                        }
                    }
                } else
                {
                    if (element.getAttribute("num").equals("" + questions.get(questionIndex)))
                    {
                        if (element.getAttribute("type").equals("task"))
                        {
                            addLine(element.getAttribute("data"), 0);
                        }
                        if (element.getAttribute("type").equals("code"))
                        {
                            addLine(element.getAttribute("data"), 1);
                        }
                        if (element.getAttribute("type").equals("output"))
                        {
                            addLine(element.getAttribute("data"), 2);
                        }
                        if (element.getAttribute("type").equals("answer"))
                        {
                            acceptedAnswers.add(element.getAttribute("data"));
                        }
                        if (element.getAttribute("type").equals("answer2"))
                        {
                            acceptedAnswers.add(element.getAttribute("data"));
                        }
                    }
                }
            }
        }

        // Progress bars are rebuilt on every load: bars 0 to questionIndex are magenta, so at
        // questionIndex 2 the first three are lit, and during review all ten are.
        progressTable.clear();

        int i = 0;
        while (i < 10)
        {
            TextButton progressBar = new TextButton("", skin, "default");

            if (reviewing)
            {
                progressBar.setColor(Color.MAGENTA);
            }
            if (questionIndex >= i)
            {
                progressBar.setColor(Color.MAGENTA);
            }

            progressTable.add(progressBar).expandX().minWidth(viewport.getScreenWidth() * 0.05f).maxWidth(viewport.getScreenWidth() * 0.05f).minHeight(viewport.getScreenHeight() * 0.01f).maxHeight(viewport.getScreenHeight() * 0.01f);
            i++;
        }

        // Each new question starts scrolled back to the top-left of both areas.
        taskScroll.setScrollY(0);
        taskScroll.setScrollX(0);

        answerScroll.setScrollY(0);
        answerScroll.setScrollX(0);

    }

    /**
     * Returns every list, counter and flag to its start value so the next show picks new questions
     * and restarts the timer at 00:00.
     */
    private void resetState()
    {
        menuOpen = false;

        // These tables are cleared here although hide has already cleared the stage, because their
        // child widgets would otherwise still hold the old content when a table is reused.
        contentTable.clear();
        answerTable.clear();
        taskTable.clear();

        pool.clear();
        questions.clear();
        levelNums.clear();
        mistakes.clear();

        reviewing = false;
        mistakeIndex = 0;
        questionIndex = 0;
        penaltySeconds = 0;
        minutes = 0;
        seconds = 0;
        elapsedMillis = 0;
        score = 0;
        codeLine = 0;

        answerField.clear();
        acceptedAnswers.clear();
        Gdx.input.setOnscreenKeyboardVisible(false);

        // The ad status is polled again on the next run.
        adLoaded  = false;
        penaltyApplied = false;
    }

    /**
     * Adds one row to the task area, or to the answer area for kind 3. Kind 0 is a magenta task
     * line, kind 1 is a numbered and syntax-highlighted code line, kind 2 is an output line with a
     * ">> " prompt, and kind 3 is a yellow answer line. Any other kind adds nothing to either
     * table.
     */
    private void addLine(String content, int type)
    {
        Label lineLabel = new Label(content, new Label.LabelStyle(skin.getFont("codeFont"), Color.valueOf("E5E5E5")));
        lineLabel.setWrap(true);
        lineLabel.addAction(Actions.fadeOut(0.005f));

        if (type == 0)
        {
            Label promptLabel = new Label("   ", new Label.LabelStyle(skin.getFont("codeFont"), Color.LIGHT_GRAY));
            promptLabel.setAlignment(Align.right);
            promptLabel.addAction(Actions.fadeOut(0.005f));
            promptLabel.addAction(Actions.fadeIn(0.25f));

            taskTable.row();
            taskTable.add(promptLabel).minWidth(viewport.getScreenWidth() * 0.02f).maxWidth(viewport.getScreenWidth() * 0.06f).padTop(viewport.getScreenHeight() * 0.02f).padLeft(viewport.getScreenWidth() * 0.015f);
            lineLabel.setColor(Color.MAGENTA);
            taskTable.add(lineLabel).align(Align.left).minWidth(viewport.getScreenWidth() * 0.88f).padTop(viewport.getScreenHeight() * 0.02f).padLeft(viewport.getScreenWidth() * 0.02f);
        } else if (type == 1)
        {
            // Shows the running codeLine value, so the first code line of a question is numbered
            // 0.
            Label promptLabel = new Label(" " + codeLine + " ", new Label.LabelStyle(skin.getFont("codeFont"), Color.GRAY));

            promptLabel.setAlignment(Align.right);
            promptLabel.addAction(Actions.fadeOut(0.005f));

            taskTable.row();
            taskTable.add(promptLabel).minWidth(viewport.getScreenWidth() * 0.02f).maxWidth(viewport.getScreenWidth() * 0.06f).padTop(viewport.getScreenHeight() * 0.02f).padLeft(viewport.getScreenWidth() * 0.015f);
            // The plain label built above is replaced by one holding the highlighter's output
            // string, and the closing fade-in below applies to this new label.
            codeParser = new PythonHighlighter(content);
            String fullCode = codeParser.getHighlighted();
            lineLabel = new Label(fullCode, new Label.LabelStyle(skin.getFont("codeFont"), Color.valueOf("E5E5E5")));

            taskTable.add(lineLabel).align(Align.left).minWidth(viewport.getScreenWidth() * 0.88f).padTop(viewport.getScreenHeight() * 0.02f).padLeft(viewport.getScreenWidth() * 0.02f);
            promptLabel.addAction(Actions.fadeIn(0.25f));
            codeLine += 1;
        } else if (type == 2)
        {
            // An empty output line gets no ">> " prompt and its label sits alone in the row's
            // first column.
            if (!content.equals(""))
            {
                Label promptLabel = new Label(">> ", new Label.LabelStyle(skin.getFont("codeFont"), Color.LIGHT_GRAY));
                promptLabel.setAlignment(Align.right);
                promptLabel.addAction(Actions.fadeOut(0.005f));
                promptLabel.addAction(Actions.fadeIn(0.25f));

                taskTable.row();
                taskTable.add(promptLabel).minWidth(viewport.getScreenWidth() * 0.02f).maxWidth(viewport.getScreenWidth() * 0.06f).padTop(viewport.getScreenHeight() * 0.02f).padLeft(viewport.getScreenWidth() * 0.015f);
                taskTable.add(lineLabel).align(Align.left).fillX().minWidth(viewport.getScreenWidth() * 0.88f).padTop(viewport.getScreenHeight() * 0.02f).padLeft(viewport.getScreenWidth() * 0.02f);
            } else
            {
                taskTable.row();
                taskTable.add(lineLabel).align(Align.left).padTop(viewport.getScreenHeight() * 0.02f).padLeft(viewport.getScreenWidth() * 0.02f);
            }
            lineLabel.setColor(Color.LIGHT_GRAY);
        } else if (type == 3)
        {
            lineLabel.setWrap(true);
            lineLabel.setColor(Color.YELLOW);
            answerTable.row();

            // Only used during review, where the answer area has been enlarged to 30% of the
            // height to fit these lines.
            answerTable.add(lineLabel).expandX().align(Align.left).padLeft(viewport.getScreenWidth() * 0.03f).padTop(viewport.getScreenHeight() * 0.03f).padBottom(viewport.getScreenHeight() * 0.03f).minWidth(viewport.getScreenWidth() * 0.9f).maxWidth(viewport.getScreenWidth() * 0.9f);
        }

        lineLabel.addAction(Actions.fadeIn(0.25f));
    }

    private void showMenuPrompt()
    {
        // Dims the content to 20% opacity behind the popup; every close path sets it back to full
        // opacity.
        contentTable.setColor(1f, 1f, 1f, 0.2f);

        Label menuLabel = new Label("Go back to Main Menu?", new Label.LabelStyle(skin.getFont("defaultFont"), Color.WHITE));
        menuLabel.setWrap(true);
        menuLabel.setAlignment(Align.center);
        menuWindow.add(menuLabel).expandX().minWidth(viewport.getScreenWidth() * 0.74f).padTop(viewport.getScreenHeight() * 0.04f).padBottom(viewport.getScreenHeight() * 0.06f);

        menuWindow.row();

        TextButton endButton = new TextButton("Main Menu", skin, "long");

        menuWindow.add(endButton).minWidth(viewport.getScreenWidth() * 0.33f).minHeight(viewport.getScreenHeight() * 0.1f).padBottom(viewport.getScreenHeight() * 0.03f);
        endButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                game.setScreen(game.menuScreen);
            }
        });

        menuWindow.row();

        TextButton backButton = new TextButton("Back", skin, "long");
        menuWindow.add(backButton).minWidth(viewport.getScreenWidth() * 0.33f).minHeight(viewport.getScreenHeight() * 0.1f);

        // Closes only the popup: the keyboard is not re-shown, unlike the Back button in showMenu.
        backButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                menuOpen = false;
                menuWindow.remove();
                contentTable.setColor(1f, 1f, 1f, 1f);
            }
        });
    }

    /**
     * Correct when the field text exactly equals any accepted answer, with no trimming or case
     * folding. A wrong answer records the question's num and adds 30 penalty seconds. The field is
     * then cleared and the quiz moves on, or the completion screen appears after the tenth answer
     * (questionIndex 9).
     */
    private void checkAnswer()
    {
        System.out.println(acceptedAnswers);

        int iCount = 0;
        boolean correct = false;

        while (iCount < acceptedAnswers.size)
        {
            if (acceptedAnswers.get(iCount).equals(answerField.getText()))
            {
                correct = true;
            }

            iCount += 1;
        }

        if (correct)
        {

            score += 1;
            scoreLabel.setText("Score: " + score + "/10");

        } else
        {
            // Stores the num from questions rather than the position, because review later loads
            // questions by num.
            mistakes.add(questions.get(questionIndex));
            penaltySeconds += 30;
        }

        answerField.setText("");
        if(questionIndex < 9 && !reviewing)
        {
            nextQuestion();
        }
        else
        {
            showCompletion();
            Gdx.input.setOnscreenKeyboardVisible(false);
        }
    }

    private void updateTimer()
    {
        // Counts at most one second per call and restarts the interval from now, not from the
        // previous tick.
        if (System.currentTimeMillis() - lastTickTime > SECOND)
        {
            if (!adLoaded)
            {
                adLoaded = game.platform.isAdReady();
            }

            // On each second: Do

            if (seconds < 59)
            {
                seconds += 1;
            } else
            {
                seconds = 0;
                minutes += 1;
            }

            timerLabel.setText(String.format(Locale.US, "%02d:%02d", minutes, seconds));

            lastTickTime = System.currentTimeMillis();

        }
    }

    private void showMistakeReview()
    {
        // Only reached when mistakes is non-empty, since the review button is added only in that
        // case.
        questionIndex = mistakes.get(mistakeIndex);

        answerTable.clear();
        taskTable.clear();
        contentTable.clear();
        contentTable.add(taskScroll).expandX().maxHeight(viewport.getScreenHeight() * 0.3f).minWidth(viewport.getScreenWidth()).maxWidth(viewport.getScreenWidth()).minHeight(viewport.getScreenHeight() * 0.3f);
        contentTable.row();
        // The answer area grows from 10% to 30% of the height here so the revealed answers fit.
        contentTable.add(answerScroll).expandX().maxHeight(viewport.getScreenHeight() * 0.3f).minWidth(viewport.getScreenWidth()).maxWidth(viewport.getScreenWidth()).minHeight(viewport.getScreenHeight() * 0.3f);
        loadQuestion();
        // The Previous and Next buttons go into navTable, which showCompletion cleared.
        addNavButtons();
    }

    /**
     * Shows the score, raw time, penalty and total time, then either a review button when there
     * were mistakes or a continue button. A remove-ads button is added when the review-passed
     * check is false.
     */
    private void showCompletion()
    {
        // The part-second since the last tick; it is shown as the third two-digit field of both
        // time strings.
        elapsedMillis = (int) (System.currentTimeMillis() - lastTickTime);
        reviewing = true;

        navTable.clear();
        contentTable.clear();

        Label titleLabel = new Label("Activity Complete!", new Label.LabelStyle(skin.getFont("defaultFont"), Color.MAGENTA));
        Label achievedLabel = new Label("Time: " + String.format(Locale.US, "%02d:%02d:%02d", minutes, seconds, elapsedMillis), new Label.LabelStyle(skin.getFont("defaultFont"), Color.WHITE));
        Label penaltyLabel = new Label("+ " + penaltySeconds + " seconds penalty", new Label.LabelStyle(skin.getFont("defaultFont"), Color.FIREBRICK));

        if (!penaltyApplied)
        {
            // Adds the penalty one second at a time with the same rollover as updateTimer. For
            // example, 00:17 plus 60 penalty seconds reaches 00:59 after 42 steps, 01:00 on the
            // 43rd, and 01:17 after the remaining 17.
            int iCount = 0;

            while (iCount < penaltySeconds)
            {
                if (seconds < 59)
                {
                    seconds += 1;
                } else
                {
                    seconds = 0;
                    minutes += 1;
                }

                iCount += 1;
            }

            penaltyApplied = true;
        }

        Label totalLabel = new Label("Total Time: " + String.format(Locale.US, "%02d:%02d:%02d", minutes, seconds, elapsedMillis), new Label.LabelStyle(skin.getFont("defaultFont"), Color.WHITE));
        Label scoreLabel = new Label("\nScore: " + score + "/10", new Label.LabelStyle(skin.getFont("defaultFont"), Color.WHITE));
        TextButton mistakesButton = new TextButton("Review Mistakes", skin, "longYellow");
        mistakesButton.setColor(Color.GRAY);

        titleLabel.setAlignment(Align.center);
        achievedLabel.setAlignment(Align.center);
        penaltyLabel.setAlignment(Align.center);
        totalLabel.setAlignment(Align.center);
        scoreLabel.setAlignment(Align.center);

        mistakesButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // When the review-passed check is true, review opens directly. Otherwise an ad is
                // shown when online, and with no connection the popup explains that a connection
                // is needed.
                if (game.menuScreen.isReviewPassed())
                {
                    showMistakeReview();
                } else if (game.platform.isOnline())
                {
                    game.platform.showAd();
                    showMistakeReview();
                } else
                {
                    menuWindow.clear();
                    showMenu(true);

                    stage.addActor(menuWindow);
                }
            }
        });

        contentTable.add(titleLabel).expandX().minWidth(viewport.getScreenWidth() * 0.5f).padTop(viewport.getScreenHeight() * 0.02f);
        contentTable.row();
        contentTable.add(scoreLabel).expandX().minWidth(viewport.getScreenWidth() * 0.5f).padTop(viewport.getScreenHeight() * 0.02f);
        contentTable.row();
        contentTable.add(achievedLabel).expandX().minWidth(viewport.getScreenWidth() * 0.5f).padTop(viewport.getScreenHeight() * 0.05f);
        contentTable.row();
        contentTable.add(penaltyLabel).expandX().minWidth(viewport.getScreenWidth() * 0.5f);
        contentTable.row();
        contentTable.add(totalLabel).expandX().minWidth(viewport.getScreenWidth() * 0.5f).padTop(viewport.getScreenHeight() * 0.05f);
        contentTable.row();

        if (mistakes.size > 0)
        {
            contentTable.add(mistakesButton).padTop(viewport.getScreenHeight() * 0.1f).minHeight(viewport.getScreenHeight() * 0.08f).minWidth(viewport.getScreenWidth());
        }

        else
        {
            TextButton continueButton = new TextButton("Continue", skin, "long");
            continueButton.addListener(new ClickListener()
            {
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    game.setScreen(game.menuScreen);
                }
            });
            contentTable.add(continueButton).padTop(viewport.getScreenHeight() * 0.1f).minHeight(viewport.getScreenHeight() * 0.08f).minWidth(viewport.getScreenWidth());
        }

        contentTable.row();

        if (!game.menuScreen.isReviewPassed())
        {
            TextButton removeAdsButton = new TextButton("Remove Ads", skin, "long");
            removeAdsButton.addListener(new ClickListener()
            {
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    MainGame.purchaseManager.purchase("plc_no_ads");
                }
            });

            contentTable.add(removeAdsButton).padTop(viewport.getScreenHeight() * 0.1f).minHeight(viewport.getScreenHeight() * 0.08f);
            contentTable.row();
        }

    }

    /**
     * Previous stops at the first mistake; Next loads the following mistake or, after the last
     * one, replaces the review with the results buttons.
     */
    private void addNavButtons()
    {
        TextButton nextButton = new TextButton("Next", skin, "long");
        nextButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // For example, with three mistakes Next loads indices 1 and 2, and a third press
                // calls showResults.
                if (mistakeIndex < mistakes.size - 1)
                {
                    mistakeIndex += 1;
                    questionIndex = mistakes.get(mistakeIndex);

                    System.out.println("mistake num = " + mistakeIndex);
                    System.out.println("mistakes = " + mistakes);
                    System.out.println("mistake size " + mistakes.size);

                    taskTable.clear();
                    answerTable.clear();

                    loadQuestion();
                } else
                {
                    showResults();
                }
            }
        });

        TextButton prevButton = new TextButton("Previous", skin, "long");
        prevButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                if (mistakeIndex > 0)
                {
                    mistakeIndex -= 1;
                } else
                {
                    mistakeIndex = 0;
                }

                questionIndex = mistakes.get(mistakeIndex);

                taskTable.clear();
                answerTable.clear();

                loadQuestion();
            }
        });

        navTable.add(prevButton).align(Align.left).padRight(viewport.getScreenWidth()*0.05f).minWidth(viewport.getScreenWidth() * 0.35f).minHeight(viewport.getScreenHeight() * 0.1f);
        navTable.add(nextButton).align(Align.right).padLeft(viewport.getScreenWidth()*0.05f).minWidth(viewport.getScreenWidth() * 0.35f).minHeight(viewport.getScreenHeight() * 0.1f);
    }

    /**
     * Reuses the task and answer tables as containers for the Continue and Try Again buttons; the
     * Previous and Next buttons in navTable stay on screen.
     */
    private void showResults()
    {
        taskTable.clear();
        answerTable.clear();

        TextButton contButton = new TextButton("Continue", skin, "long");
        contButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                game.setScreen(game.menuScreen);
            }
        });

        TextButton tryButton = new TextButton("Try Again", skin, "long");
        tryButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Goes to the selection screen with the lesson list flag off, the same way as the
                // "V" header button.
                game.showLessonList = false;
                game.setScreen(game.selectionScreen);
            }
        });

        taskTable.add(contButton).align(Align.left).padRight(viewport.getScreenWidth()*0.05f).minWidth(viewport.getScreenWidth() * 0.35f).minHeight(viewport.getScreenHeight() * 0.1f);
        answerTable.add(tryButton).align(Align.left).padRight(viewport.getScreenWidth()*0.05f).minWidth(viewport.getScreenWidth() * 0.35f).minHeight(viewport.getScreenHeight() * 0.1f);
    }

    /**
     * Builds the popup body: the instructions, or a no-connection message when noNet is true,
     * above a Back button. The caller must clear menuWindow first and add it to the stage
     * afterwards.
     */
    private void showMenu(boolean noNet)
    {
        contentTable.setColor(1f, 1f, 1f, 0.2f);

        Label menuLabel = new Label("Fill in the blank with the correct code or output.\nMake sure to check the output for clues.", new Label.LabelStyle(skin.getFont("defaultFont"), Color.WHITE));

        if (noNet)
        {
            menuLabel.setText("No internet connection found.\nPlease connect to the internet to continue.");
        }

        menuLabel.setWrap(true);
        menuLabel.setAlignment(Align.center);
        menuWindow.add(menuLabel).expandX().minWidth(viewport.getScreenWidth() * 0.74f).padTop(viewport.getScreenHeight() * 0.04f);

        menuWindow.row();

        TextButton backButton = new TextButton("Back", skin, "long");
        menuWindow.add(backButton).minWidth(viewport.getScreenWidth() * 0.33f).minHeight(viewport.getScreenHeight() * 0.1f).padTop(viewport.getScreenHeight() * 0.1f);

        backButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Closing restores the keyboard and focus on the answer field, as the "=" button
                // does.
                Gdx.input.setOnscreenKeyboardVisible(true);
                stage.setKeyboardFocus(answerField);

                menuOpen = false;
                menuWindow.remove();
                contentTable.setColor(1f, 1f, 1f, 1f);
            }
        });
    }
}
