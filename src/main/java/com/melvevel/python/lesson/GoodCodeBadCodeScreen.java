/*
 * Runs a ten-question quiz in which the player judges whether a highlighted code snippet and its
 * output are right, then shows a results page and lets the player step through the wrong answers.
 * show() reads the unlocked level from preferences, parses an XML file of text elements keyed by
 * question number, builds a shuffled order of ten question numbers and then builds the stage.
 * loadQuestion() fills the code and output panels for the current question. The two answer buttons
 * compare the player's choice with a flag set from the question's correction element and update
 * the score, the mistake list and a 30-second penalty. After the tenth answer, showResults()
 * switches to review mode, where questionIndex holds an XML question number instead of a position.
 * The clock runs only until then, and hide() clears every list and counter so the next show()
 * starts over.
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
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.melvevel.python.MainGame;
import com.melvevel.python.highlight.PythonHighlighter;

import java.util.Locale;

public class GoodCodeBadCodeScreen implements Screen {
    private final MainGame game;
    private Stage stage;

    public Skin skin;
    private Table topBar, progressTable, infoTable, timerRow, navTable;
    private Label timerLabel, timeTitleLabel, scoreLabel;
    /**
     * questionIndex is the position in questionOrder while answering, but in review mode it holds
     * an XML question number taken from mistakes. lineCount numbers code rows from 0 for the
     * current question. penaltySeconds grows by 30 per wrong answer and is added to the clock
     * once, in showResults.
     */
    private int minutes, seconds, score, elapsedMillis, questionIndex, lineCount, mistakeIndex, penaltySeconds;
    public int currentLevel;
    /**
     * Wall-clock time of the last timer tick, in milliseconds. updateTimer measures from it, and
     * show() sets it as its last step.
     */
    private long lastTickMillis;
    private TextButton correctButton, incorrectButton;

    private XmlReader xmlReader;
    private XmlReader.Element xmlRoot;

    private Table activityTable, codeTable, outputTable;
    private ScrollPane codeScroll, outputScroll;

    /**
     * answerCorrect is true when the current question's correction data is empty. reviewing stops
     * the timer and makes loadQuestion use questionIndex directly as a question number.
     * penaltyApplied keeps the penalty from being added twice. firstShow limits the skin and
     * background setup to the first show().
     */
    private boolean answerCorrect, menuOpen, reviewing, adReady, firstShow = true, penaltyApplied;
    private Window dialog;
    private Image codeBackground, outputBackground;

    /**
     * Question numbers of correction elements at or below the unlocked level. The three picked
     * from currentLevelIds are removed from it so they cannot be picked twice.
     */
    private IntArray lowerLevelIds = new IntArray();
    /**
     * The ten question numbers in play order, indexed by questionIndex during the quiz.
     */
    private IntArray questionOrder = new IntArray();
    private IntArray currentLevelIds = new IntArray();
    /**
     * Question numbers answered wrongly, in answer order; review mode walks it with mistakeIndex.
     */
    private IntArray mistakes = new IntArray();
    public ScreenViewport viewport;
    private PythonHighlighter formatter;

    public GoodCodeBadCodeScreen(MainGame game){
        this.game = game;

        // ScreenViewport maps one world unit to one pixel, so every size built from getScreenWidth
        // and getScreenHeight is a share of the window in pixels.
        viewport = new ScreenViewport(new OrthographicCamera());
        // The stage draws with the game's shared sprite batch instead of creating its own.
        stage = new Stage(viewport, game.spriteBatch);
    }

    /**
     * type picks the row kind: 1 is a numbered, highlighted code line; 2 is program output; 3 is
     * the yellow correction note; anything else is a green extra line.
     */
    private void addTextRow(String message, int type){

        // Default label. Code rows replace it with a highlighted one, and the other kinds restyle
        // it below.
        Label lineLabel = new Label(message, new Label.LabelStyle(skin.getFont("codeFont"),
                Color.valueOf("E5E5E5")));

        lineLabel.setWrap(true);
        if (type == 1) {

            // Line numbers come from lineCount, which loadQuestion resets to 0, so the first code
            // line shows 0.
            Label number = new Label(" " + lineCount + " ", new Label.LabelStyle(skin.getFont("codeFont"),
                    Color.GRAY));

            number.setAlignment(Align.right);
            number.addAction(Actions.fadeOut(0.005f));
            // Each code line starts a new row with a number cell, then a text cell.
            codeTable.row();
            codeTable.add(number).minWidth(viewport.getScreenWidth() * 0.02f).maxWidth(viewport.getScreenWidth() * 0.06f).padTop(viewport.getScreenHeight() * 0.02f).padLeft(viewport.getScreenWidth() * 0.015f);
            // A new highlighter is built for each line, and its output replaces the raw text, so
            // the label shows the highlighted form of this single line.
            formatter = new PythonHighlighter(message);
            message = formatter.getHighlighted();
            lineLabel = new Label(message, new Label.LabelStyle(skin.getFont("codeFont"), Color.valueOf("E5E5E5")));

            codeTable.add(lineLabel).align(Align.left).minWidth(viewport.getScreenWidth() * 0.88f).padTop(viewport.getScreenHeight() * 0.02f).padLeft(viewport.getScreenWidth() * 0.02f);
            number.addAction(Actions.fadeIn(0.25f));

            // Counted after the row is added, so the next code row gets the next number.
            lineCount++;
        } else if (type == 2) {
            // Output rows stay on one line with a " >> " prefix in light gray.
            lineLabel.setWrap(false);
            lineLabel.setText(" >> " + message);
            lineLabel.setColor(Color.LIGHT_GRAY);
            outputTable.row();
            outputTable.add(lineLabel).expandX().align(Align.left).padLeft(viewport.getScreenWidth() * 0.02f).padTop(viewport.getScreenHeight() * 0.02f);
        } else if (type == 3) {
            // Corrections wrap within at least 90% of the screen width and get extra vertical
            // padding to set them apart from the output lines.
            lineLabel.setWrap(true);
            lineLabel.setColor(Color.YELLOW);
            outputTable.row();
            outputTable.add(lineLabel).expandX().align(Align.left).padLeft(viewport.getScreenWidth() * 0.03f).padTop(viewport.getScreenHeight() * 0.03f).padBottom(viewport.getScreenHeight() * 0.03f).minWidth(viewport.getScreenWidth() * 0.9f);
        } else {
            // Any other type, which loadQuestion uses for "extra" elements, stays on one line with
            // a " >> " prefix in green.
            lineLabel.setWrap(false);
            lineLabel.setText(" >> " + message + " ");
            lineLabel.setColor(Color.FOREST);
            outputTable.row();
            outputTable.add(lineLabel).expandX().align(Align.left).padLeft(viewport.getScreenWidth() * 0.02f).minWidth(viewport.getScreenWidth() * 0.9f).padBottom(viewport.getScreenHeight() * 0.02f);
        }
        // Both alpha actions are added to every row kind, so each new row runs the same quick
        // fade-out and quarter-second fade-in.
        lineLabel.addAction(Actions.fadeOut(0.005f));
        lineLabel.addAction(Actions.fadeIn(0.25f));
    }

    /**
     * Appends a confirm prompt to the shared dialog window. Callers clear the dialog first and add
     * it to the stage afterwards, since this method only appends rows.
     */
    private void showMainMenuDialog() {
        // Dims the quiz to 20% alpha while the dialog is up; Back restores full alpha.
        activityTable.setColor(1f, 1f, 1f, 0.2f);
        Label info = new Label("Go back to Main Menu?", new Label.LabelStyle(skin.getFont("defaultFont"), Color.WHITE));
        info.setWrap(true);
        info.setAlignment(Align.center);
        dialog.add(info).expandX().minWidth(viewport.getScreenWidth() * 0.74f).padTop(viewport.getScreenHeight() * 0.04f).padBottom(viewport.getScreenHeight() * 0.06f);

        dialog.row();

        TextButton mainMenu = new TextButton("Main Menu", skin, "long");

        dialog.add(mainMenu).minWidth(viewport.getScreenWidth() * 0.33f).minHeight(viewport.getScreenHeight() * 0.1f).padBottom(viewport.getScreenHeight() * 0.03f);

        mainMenu.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Changing screens calls hide(), which resets this screen's state.
                game.setScreen(game.menuScreen);
            }
        });

        dialog.row();

        TextButton back = new TextButton("Back", skin, "long");

        dialog.add(back).minWidth(viewport.getScreenWidth() * 0.33f).minHeight(viewport.getScreenHeight() * 0.1f);

        back.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Resetting menuOpen keeps the back key and the "=" toggle in step, so the next
                // press opens the dialog instead of trying to close one already removed.
                menuOpen = false;
                dialog.remove();
                activityTable.setColor(1f, 1f, 1f, 1f);
            }
        });
    }

    /**
     * Advances the mm:ss clock by one second each time more than a second has passed since
     * lastTickMillis.
     */
    private void updateTimer() {
        if (System.currentTimeMillis() - lastTickMillis > 1000) {
            // Keeps asking the platform to load an ad on each tick until isAdReady returns true
            // once.
            if (!adReady) {
                adReady = game.platform.isAdReady();
            }
            // Seconds carry into minutes at 59, so 00:59 becomes 01:00; minutes have no upper
            // bound.
            if (seconds < 59) {
                seconds++;
            } else {
                minutes++;
                seconds = 0;
            }
            timerLabel.setText(String.format(Locale.US, "%02d:%02d", minutes, seconds));
            // The tick time is set to now rather than advanced by 1000. A tick seen at 1016 ms
            // therefore starts the next interval at 1016, not at 1000.
            lastTickMillis = System.currentTimeMillis();
        }
    }

    /**
     * Follows the same dialog pattern as showMainMenuDialog. With checkInternet true, the
     * instructions are replaced by the offline notice shown when Review Mistakes is pressed
     * without a connection.
     */
    private void showInfoDialog(boolean checkInternet) {
        activityTable.setColor(1f, 1f, 1f, 0.2f);
        Label info = new Label("Decide whether the bits of code are 'Good Code' or 'Bad Code'.\nUse the buttons at the bottom to move to the next piece of code.\nErrors can be in the code or in the output.", new Label.LabelStyle(skin.getFont("defaultFont"), Color.WHITE));
        if (checkInternet){
            info.setText("No internet connection found.\nPlease connect to the internet to continue.");
        }
        info.setWrap(true);
        info.setAlignment(Align.center);
        dialog.add(info).expandX().minWidth(viewport.getScreenWidth() * 0.74f).padTop(viewport.getScreenHeight() * 0.04f);

        dialog.row();

        TextButton back = new TextButton("Back", skin, "long");

        dialog.add(back).minWidth(viewport.getScreenWidth() * 0.33f).minHeight(viewport.getScreenHeight() * 0.06f).padTop(viewport.getScreenHeight() * 0.1f);

        back.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                menuOpen = false;
                dialog.remove();
                activityTable.setColor(1f, 1f, 1f, 1f);
            }
        });
    }

    /**
     * Only called while questionIndex is below 9, so the incremented index stays within the ten
     * entries of questionOrder that loadQuestion reads.
     */
    private void nextQuestion(){

        questionIndex++;

        codeTable.clear();
        outputTable.clear();
        loadQuestion();
    }

    /**
     * Each correction element counts as one question. Those at or below currentLevel fill
     * lowerLevelIds, those exactly at it fill currentLevelIds, and both arrays are then shuffled.
     * The loop below needs at least three current-level questions and ten distinct ones in total
     * to finish.
     */
    private void buildQuestionOrder(){

        for ( XmlReader.Element textLine : xmlRoot.getChildrenByName("text")){
            if (Integer.parseInt(textLine.getAttribute("level")) <= currentLevel && textLine.getAttribute("type").equals("correction")){
                lowerLevelIds.add(Integer.parseInt(textLine.getAttribute("num")));
            }

            if (Integer.parseInt(textLine.getAttribute("level")) == currentLevel && textLine.getAttribute("type").equals("correction")){
                currentLevelIds.add(Integer.parseInt(textLine.getAttribute("num")));
            }
        }

        lowerLevelIds.shuffle();
        System.out.println(lowerLevelIds);
        currentLevelIds.shuffle();
        System.out.println(currentLevelIds);

        // counter indexes both arrays: for the first three picks it walks currentLevelIds from 0,
        // and after that it walks lowerLevelIds from wherever it reached.
        int counter = 0;

        // First three questions come from the current level, the rest from any unlocked level;
        // the pool is walked again from the start until ten are chosen.
        do {
            if (questionOrder.size < 3){
                questionOrder.add(currentLevelIds.get(counter));
                // Removing the picked number from lowerLevelIds keeps the later picks from
                // choosing it again.
                lowerLevelIds.removeValue(currentLevelIds.get(counter));
            } else {
                if (!questionOrder.contains(lowerLevelIds.get(counter))) {
                    questionOrder.add(lowerLevelIds.get(counter));
                }
            }
            // Example: with 15 ids left after the removals, the first three picks leave counter at
            // 3. Later picks take indices 3 to 14, wrap to 0, and skip any number already chosen
            // until questionOrder holds ten.
            if (counter < lowerLevelIds.size - 1) {
                counter++;
            } else {
                counter = 0;
            }
        } while (questionOrder.size < 10);

        System.out.println(questionOrder);
    }

    /**
     * Rebuilds the panels for one question by scanning every text element. It keeps those at or
     * below currentLevel whose num matches the wanted question and turns code, output, correction
     * and extra elements into rows in document order.
     */
    private void loadQuestion(){
        lineCount = 0;
        codeTable.clear();

        for (XmlReader.Element textLine : xmlRoot.getChildrenByName("text")) {
            if (Integer.parseInt(textLine.getAttribute("level")) <= currentLevel) {
                // In review, questionIndex already holds a question number from mistakes, so it is
                // compared directly with num.
                if (reviewing) {
                    if (textLine.getAttribute("num").equals(questionIndex + "")) {
                        if (textLine.getAttribute("type").equals("code")) {
                            addTextRow(textLine.getAttribute("data"), 1);
                        }
                        if (textLine.getAttribute("type").equals("output")) {
                            addTextRow(textLine.getAttribute("data"), 2);
                        }
                        if (textLine.getAttribute("type").equals("correction")) {
                            // An empty correction means the snippet is right. In review the note
                            // is still shown, so the player sees the verdict either way.
                            if (textLine.getAttribute("data").equals("")) {
                                addTextRow("This code is correct.", 3);
                                answerCorrect = true;
                            } else {
                                addTextRow(textLine.getAttribute("data"), 3);
                                answerCorrect = false;
                            }
                        }
                        if (textLine.getAttribute("type").equals("extra")){
                            addTextRow(textLine.getAttribute("data"), 4);
                        }
                    }

                } else {

                    // While answering, questionIndex is a position, so the question number comes
                    // from questionOrder. Correction and extra lines are not shown here; only the
                    // flag is set.
                    if (textLine.getAttribute("num").equals(questionOrder.get(questionIndex) + "")) {
                        if (textLine.getAttribute("type").equals("code")) {
                            addTextRow(textLine.getAttribute("data"), 1);
                        }
                        if (textLine.getAttribute("type").equals("output")) {
                            addTextRow(textLine.getAttribute("data"), 2);
                        }
                        if (textLine.getAttribute("type").equals("correction")) {
                            if (textLine.getAttribute("data").equals("")) {
                                answerCorrect = true;
                            } else {
                                answerCorrect = false;
                            }
                        }
                    }
                }
            }
        }

        progressTable.clear();

        // There are ten progress segments. In review all are lit; otherwise segments 0 through
        // questionIndex are, so on the fourth question (index 3) four are magenta.
        for (int i = 0; i < 10; i++) {
            TextButton progressBar = new TextButton("", skin, "default");
            if (reviewing){
                progressBar.setColor(Color.MAGENTA);
            } else if (questionIndex >= i){
                progressBar.setColor(Color.MAGENTA);
            }
            progressTable.add(progressBar).expandX().minWidth(viewport.getScreenWidth() * 0.05f).maxWidth(viewport.getScreenWidth() * 0.05f).minHeight(viewport.getScreenHeight() * 0.01f).maxHeight(viewport.getScreenHeight() * 0.01f);
        }

        // New content starts scrolled to the origin of both panes instead of keeping the previous
        // question's offset.
        codeScroll.setScrollX(0);
        codeScroll.setScrollY(0);
        outputScroll.setScrollY(0);
        outputScroll.setScrollX(0);

    }

    /**
     * Called from hide(). show() appends to the id arrays without clearing them and restarts the
     * quiz from these counters, so this reset stops numbers from a previous run from carrying
     * over. currentLevel, the skin and the parsed XML are left unchanged.
     */
    private void resetState() {
        menuOpen = false;
        activityTable.clear();
        outputTable.clear();
        codeTable.clear();
        lowerLevelIds.clear();
        questionOrder.clear();
        currentLevelIds.clear();
        mistakes.clear();
        reviewing = false;
        mistakeIndex = 0;
        questionIndex = 0;
        minutes = 0;
        seconds = 0;
        elapsedMillis = 0;
        penaltySeconds = 0;
        score = 0;
        lineCount = 0;
        adReady = false;
        penaltyApplied = false;
    }

    /**
     * Review-mode replacement for the answer buttons, added to navTable after showResults has
     * emptied it.
     */
    private void addNavButtons(){
        TextButton nextMistake = new TextButton("Next", skin, "long");
        nextMistake.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
                // Example: with mistakes [12, 5], index 0 shows question 12 and Next shows
                // question 5. A further Next leaves the mistakes for the continue options.
                if (mistakeIndex < mistakes.size-1){
                    mistakeIndex ++;
                    questionIndex = mistakes.get(mistakeIndex);
                    System.out.println("mistake num = " + mistakeIndex);
                    System.out.println("mistakes = " + mistakes);
                    System.out.println("mistake size " + mistakes.size);
                    codeTable.clear();
                    outputTable.clear();
                    loadQuestion();
                } else {
                    showContinueOptions();
                }
            }
        });

        TextButton prevMistake = new TextButton("Previous", skin, "long");
        prevMistake.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
                // Previous stops at the first mistake and reloads it rather than wrapping.
                if (mistakeIndex > 0){
                    mistakeIndex --;
                } else {
                    mistakeIndex = 0;
                }
                questionIndex = mistakes.get(mistakeIndex);
                codeTable.clear();
                outputTable.clear();
                loadQuestion();
            }
        });
        navTable.add(prevMistake).align(Align.left).padRight(viewport.getScreenWidth() * 0.05f).minWidth(viewport.getScreenWidth() * 0.35f).minHeight(viewport.getScreenHeight() * 0.1f);
        navTable.add(nextMistake).align(Align.right).padLeft(viewport.getScreenWidth() * 0.05f).minWidth(viewport.getScreenWidth() * 0.35f).minHeight(viewport.getScreenHeight() * 0.1f);
    }

    /**
     * Ends the review by emptying both panels and reusing them to hold the two exit buttons:
     * Continue in the code panel and Try Again in the output panel.
     */
    private void showContinueOptions(){
        codeTable.clear();
        outputTable.clear();
        TextButton mapSelect = new TextButton("Continue", skin, "long");
        mapSelect.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                game.setScreen(game.menuScreen);
            }
        });

        TextButton repeat = new TextButton("Try Again", skin, "long");
        repeat.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
                // Unlike the "B" top-bar button, which sets showLessonList to true, Try Again sets
                // it to false before going to the selection screen, which then shows the
                // activities.
                game.showLessonList = false;
                game.setScreen(game.selectionScreen);
            }
        });

        codeTable.add(mapSelect).align(Align.left).padRight(viewport.getScreenWidth() * 0.05f).minWidth(viewport.getScreenWidth() * 0.35f).minHeight(viewport.getScreenHeight() * 0.1f);
        outputTable.add(repeat).align(Align.left).padRight(viewport.getScreenWidth() * 0.05f).minWidth(viewport.getScreenWidth() * 0.35f).minHeight(viewport.getScreenHeight() * 0.1f);
    }

    /**
     * showResults replaced the activity table's contents with the summary. The two scroll panes
     * are put back here with the same sizes show() used, before the current mistake is loaded.
     */
    private void showMistakeReview(){
        // mistakeIndex is 0 after resetState, so the first review opens on the first wrong answer.
        questionIndex = mistakes.get(mistakeIndex);
        outputTable.clear();
        codeTable.clear();
        activityTable.clear();
        activityTable.add(codeScroll).expandX().maxHeight(viewport.getScreenHeight() * 0.36f).minWidth(viewport.getScreenWidth()).maxWidth(viewport.getScreenWidth()).minHeight(viewport.getScreenHeight() * 0.36f);
        activityTable.row();
        activityTable.add(outputScroll).expandX().maxHeight(viewport.getScreenHeight() * 0.3f).minWidth(viewport.getScreenWidth()).maxWidth(viewport.getScreenWidth()).minHeight(viewport.getScreenHeight() * 0.3f);
        loadQuestion();
        addNavButtons();
    }

    /**
     * Runs after the tenth answer. Setting reviewing stops the timer in handleInput and changes
     * how loadQuestion reads questionIndex, and clearing navTable removes the answer buttons.
     */
    private void showResults(){

        activityTable.top().padTop(viewport.getScreenHeight() * 0.18f);

        // Milliseconds since the last whole-second tick, shown as a third field after minutes and
        // seconds.
        elapsedMillis = (int) (System.currentTimeMillis() - lastTickMillis);

        reviewing = true;
        navTable.clear();
        activityTable.clear();
        Label titleLabel = new Label("Activity Complete!", new Label.LabelStyle(skin.getFont("defaultFont"), Color.MAGENTA));
        // This local label hides the timerLabel field and shows the clock before the penalty is
        // added.
        Label timerLabel = new Label("Time: " + String.format(Locale.US, "%02d:%02d:%02d", minutes, seconds, elapsedMillis), new Label.LabelStyle(skin.getFont("defaultFont"), Color.WHITE));
        Label penaltyLabel = new Label("+ " + penaltySeconds + " seconds penalty", new Label.LabelStyle(skin.getFont("defaultFont"), Color.FIREBRICK));
        // Adds the penalty one second at a time, using the same carry as updateTimer; for example,
        // 01:45 plus 60 penalty seconds becomes 02:45. penaltyApplied stops a second call from
        // adding it again.
        if (!penaltyApplied) {
            for (int i = 0; i < penaltySeconds; i++) {
                if (seconds < 59) {
                    seconds++;
                } else {
                    minutes++;
                    seconds = 0;
                }
            }
            penaltyApplied = true;
        }
        Label totalTimeLabel = new Label("Total Time: " + String.format(Locale.US, "%02d:%02d:%02d", minutes, seconds, elapsedMillis), new Label.LabelStyle(skin.getFont("defaultFont"), Color.WHITE));
        Label resultLabel = new Label("\nScore: " + score + "/10", new Label.LabelStyle(skin.getFont("defaultFont"), Color.WHITE));

        TextButton reviewMistakes = new TextButton("Review Mistakes", skin, "longYellow");

        reviewMistakes.setColor(Color.GRAY);

        titleLabel.setAlignment(Align.center);
        timerLabel.setAlignment(Align.center);
        penaltyLabel.setAlignment(Align.center);
        totalTimeLabel.setAlignment(Align.center);
        resultLabel.setAlignment(Align.center);

        reviewMistakes.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
                // Players for whom isReviewPassed is true go straight to the review. Others must
                // be online and see an ad first; offline, they get the notice instead.
                if (game.menuScreen.isReviewPassed()){
                    showMistakeReview();
                } else if (game.platform.isOnline()) {
                    game.platform.showAd();
                    showMistakeReview();
                } else {
                    // The shared dialog is cleared before showInfoDialog appends to it.
                    dialog.clear();
                    showInfoDialog(true);
                    stage.addActor(dialog);
                }
            }
        });

        activityTable.add(titleLabel).expandX().minWidth(viewport.getScreenWidth() * 0.5f).padTop(viewport.getScreenHeight() * 0.02f);
        activityTable.row();
        activityTable.add(resultLabel).expandX().minWidth(viewport.getScreenWidth() * 0.5f).padTop(viewport.getScreenHeight() * 0.02f);
        activityTable.row();
        activityTable.add(timerLabel).expandX().minWidth(viewport.getScreenWidth() * 0.5f).padTop(viewport.getScreenHeight() * 0.05f);
        activityTable.row();
        activityTable.add(penaltyLabel).expandX().minWidth(viewport.getScreenWidth() * 0.5f);
        activityTable.row();
        activityTable.add(totalTimeLabel).expandX().minWidth(viewport.getScreenWidth() * 0.5f).padTop(viewport.getScreenHeight() * 0.05f);
        activityTable.row();
        // Review Mistakes appears only when at least one answer was wrong; a perfect run gets
        // Continue instead.
        if (mistakes.size > 0) {
            activityTable.add(reviewMistakes).padTop(viewport.getScreenHeight() * 0.1f).minHeight(viewport.getScreenHeight() * 0.08f).minWidth(viewport.getScreenWidth());
        } else {
            TextButton mapSelect = new TextButton("Continue", skin, "long");
            mapSelect.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    game.setScreen(game.menuScreen);
                }
            });
            activityTable.add(mapSelect).padTop(viewport.getScreenHeight() * 0.1f).minHeight(viewport.getScreenHeight() * 0.08f).minWidth(viewport.getScreenWidth());
        }
        activityTable.row();

        // The purchase button is offered under the same isReviewPassed check that decides whether
        // reviewing needs an ad.
        if (!game.menuScreen.isReviewPassed()) {
            TextButton removeAds = new TextButton("Remove Ads", skin, "long");
            removeAds.addListener(new ClickListener(){
                public void clicked(InputEvent event, float x, float y) {
                    MainGame.purchaseManager.purchase("plc_no_ads");
                }
            });
            activityTable.add(removeAds).padTop(viewport.getScreenHeight() * 0.1f).minHeight(viewport.getScreenHeight() * 0.08f);
            activityTable.row();
        }
    }

    /**
     * Handles input and updates once per frame. The back key toggles the main-menu dialog the same
     * way the "=" button toggles the info dialog, and the clock advances only during the ten
     * questions.
     */
    private void handleInput(float delta) {

        // Catching the back key delivers it to this screen instead of the platform's default back
        // handling; it is set again every frame.
        Gdx.input.setCatchBackKey(true);

        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            menuOpen = !menuOpen;
            if (menuOpen) {
                // Clearing first drops the rows of any dialog shown before, since both dialog
                // builders only append.
                dialog.clear();
                showMainMenuDialog();
                stage.addActor(dialog);
            } else {
                dialog.remove();
                activityTable.setColor(1f, 1f, 1f, 1f);
            }
        }
        if (questionIndex < 10 && !reviewing) {
            updateTimer();
        }

        // Runs actor actions such as the row fades; render calls this before stage.draw.
        stage.act();
    }

    @Override
    public void dispose() {
        stage.dispose();
        skin.dispose();
    }

    @Override
    public void hide() {
        // Removes every actor and the input processor; show() builds all tables and buttons again.
        stage.clear();
        Gdx.input.setInputProcessor(null);
        resetState();
    }

    @Override
    public void pause() {
    }

    @Override
    public void render(float delta) {
        // Clears to dark grey each frame, then updates input and actors before drawing them.
        Gdx.gl.glClearColor(.1f, .1f, .1f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        handleInput(delta);

        stage.draw();
    }

    @Override
    public void resume() {
    }

    @Override
    public void resize(int width, int height) {
        // Keeps the ScreenViewport matched to the window, so one world unit stays one pixel.
        viewport.update(width, height);
    }

    @Override
    public void show() {

        // The level comes from the menu screen's preferences and defaults to 1. Values below 1 are
        // raised to 1, so level-1 questions are always eligible.
        currentLevel = game.menuScreen.prefs.getInteger("completedLevel", 1);

        if (currentLevel < 1){
            currentLevel = 1;
        }

        System.out.println("current gcbc level is " + currentLevel);

        // The skin and the two panel backgrounds are fetched only on the first show; later shows
        // reuse them.
        if (firstShow) {
            skin = game.menuScreen.skin;
            codeBackground = new Image(game.assetManager.get("img/blank2.png", Texture.class));
            outputBackground = new Image(game.assetManager.get("img/blank3.png", Texture.class));
            firstShow = false;
        }

        // The XML is parsed on every show, and both buildQuestionOrder and loadQuestion read the
        // resulting xmlRoot.
        xmlReader = new XmlReader();

        try{
            xmlRoot = xmlReader.parse(Gdx.files.internal("text/goodCodeBadCode.xml"));
        } catch (NullPointerException npe){
            System.out.println("xml file not initialized");
        }

        timerLabel = new Label("00:00", new Label.LabelStyle(skin.getFont("monoFont"), Color.WHITE));
        timeTitleLabel = new Label("Time: ", new Label.LabelStyle(skin.getFont("monoFont"), Color.WHITE));
        scoreLabel = new Label("Correct: 0/10", new Label.LabelStyle(skin.getFont("monoFont"), Color.WHITE));

        // Must run before loadQuestion below, which reads questionOrder at questionIndex 0.
        buildQuestionOrder();

        topBar = new Table();
        topBar.setFillParent(true);
        topBar.top().padTop(viewport.getScreenHeight() * 0.005f);
        topBar.setHeight(viewport.getScreenHeight() * 0.06f);
        topBar.setBackground(skin.getDrawable("buttonBg"));

        // A single window serves every dialog. It is centred at 80% by 60% of the screen and is
        // only added to the stage when opened.
        dialog = new Window("", skin);
        dialog.setSize(viewport.getScreenWidth() * 0.8f, viewport.getScreenHeight() * 0.6f);
        dialog.setPosition(viewport.getScreenWidth() / 2f - dialog.getWidth() / 2f, viewport.getScreenHeight() / 2f - dialog.getHeight() / 2f);

        // "B" and "V" both go to the selection screen; they differ only in the showLessonList
        // value they set first.
        TextButton bButton = new TextButton("B", skin, "icon");
        bButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
                game.showLessonList = true;
                game.setScreen(game.selectionScreen);
            }
        });

        TextButton vButton = new TextButton("V", skin, "icon");
        vButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
                game.showLessonList = false;
                game.setScreen(game.selectionScreen);
            }
        });

        TextButton menu = new TextButton("=", skin, "icon");
        menu.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // menuOpen is shared with the back key in handleInput, so either control closes a
                // dialog the other opened.
                menuOpen = !menuOpen;
                if (menuOpen) {
                    dialog.clear();
                    showInfoDialog(false);
                    stage.addActor(dialog);
                } else {
                    dialog.remove();
                    activityTable.setColor(1f, 1f, 1f, 1f);
                }
            }
        });

        TextButton pButton = new TextButton("p", skin, "icon");
        pButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
                    game.setScreen(game.menuScreen);
            }
        });

        topBar.add(bButton).expandX().expandX().minWidth(viewport.getScreenWidth() * 0.2f).minHeight(viewport.getScreenHeight() * 0.05f);
        topBar.add(vButton).expandX().expandX().minWidth(viewport.getScreenWidth() * 0.2f).minHeight(viewport.getScreenHeight() * 0.05f);
        topBar.add(menu).expandX().expandX().minWidth(viewport.getScreenWidth() * 0.2f).minHeight(viewport.getScreenHeight() * 0.05f);
        topBar.add(pButton).expandX().expandX().minWidth(viewport.getScreenWidth() * 0.2f).minHeight(viewport.getScreenHeight() * 0.05f);
        stage.addActor(topBar);

        progressTable = new Table();
        progressTable.setFillParent(true);
        progressTable.top().padTop(viewport.getScreenHeight() * 0.1f);
        
        stage.addActor(progressTable);

        timerLabel.setAlignment(Align.left);
        timeTitleLabel.setAlignment(Align.right);
        scoreLabel.setAlignment(Align.center);

        infoTable = new Table();
        infoTable.setFillParent(true);
        infoTable.top().padTop(viewport.getScreenHeight() * 0.12f);
        timerRow = new Table();

        timerRow.row();

        timerRow.add(timeTitleLabel).minWidth(viewport.getScreenWidth() * 0.2f).maxWidth(viewport.getScreenWidth() * 0.2f).padTop(viewport.getScreenHeight() * 0.01f);
        timerRow.add(timerLabel).minWidth(viewport.getScreenWidth() * 0.2f).maxWidth(viewport.getScreenWidth() * 0.2f).padTop(viewport.getScreenHeight() * 0.01f);
        timerRow.add(scoreLabel).expandX().minWidth(viewport.getScreenWidth() * 0.4f).maxWidth(viewport.getScreenWidth() * 0.4f).padTop(viewport.getScreenHeight() * 0.01f);

        infoTable.add(timerRow).minWidth(viewport.getScreenWidth() * 0.8f).maxWidth(viewport.getScreenWidth() * 0.8f);

        stage.addActor(infoTable);

        navTable = new Table();
        navTable.setFillParent(true);
        navTable.bottom().padBottom(viewport.getScreenHeight() * 0.02f);

        // Pressing this button answers that the code is correct. It scores a point when
        // answerCorrect is true; otherwise it records the question number in mistakes and adds 30
        // penalty seconds. After the answer at questionIndex 9, the results are shown instead of
        // another question.
        correctButton = new TextButton("l", skin, "largeIcon");
        correctButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
                if (answerCorrect){
                    score ++;
                    scoreLabel.setText("Score: " + score + "/10");
                } else {
                    mistakes.add(questionOrder.get(questionIndex));
                    penaltySeconds += 30;
                }
                if (questionIndex < 9 && !reviewing){
                    nextQuestion();
                } else {
                    showResults();
                }
            }
        });


        incorrectButton = new TextButton("L", skin, "largeIcon");

        // Mirror of correctButton: it scores when answerCorrect is false, so it answers that the
        // code is wrong.
        incorrectButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
                if (!answerCorrect){
                    score ++;
                    scoreLabel.setText("Score: " + score + "/10");
                } else {
                    mistakes.add(questionOrder.get(questionIndex));
                    penaltySeconds += 30;
                }
                if (questionIndex < 9 && !reviewing){
                    nextQuestion();
                } else {
                    showResults();
                }
            }
        });

        navTable.add(incorrectButton).align(Align.left).padRight(viewport.getScreenWidth() * 0.05f).minWidth(viewport.getScreenWidth() * 0.35f).minHeight(viewport.getScreenHeight() * 0.1f).padBottom(viewport.getScreenHeight() * 0.02f);
        navTable.add(correctButton).align(Align.right).padLeft(viewport.getScreenWidth() * 0.05f).minWidth(viewport.getScreenWidth() * 0.35f).minHeight(viewport.getScreenHeight() * 0.1f).padBottom(viewport.getScreenHeight() * 0.02f);

        stage.addActor(navTable);

        // The stage receives input from here on; hide() sets the processor back to null.
        Gdx.input.setInputProcessor(stage);

        // The activity and panel tables are created before loadQuestion, which clears and fills
        // codeTable, outputTable and progressTable.
        activityTable = new Table();
        activityTable.setFillParent(true);

        codeTable = new Table();
        codeTable.setBackground(codeBackground.getDrawable());

        outputTable = new Table();
        outputTable.setBackground(outputBackground.getDrawable());

        codeScroll = new ScrollPane(codeTable);
        outputScroll = new ScrollPane(outputTable);

        activityTable.add(codeScroll).expandX().maxHeight(viewport.getScreenHeight() * 0.36f).minWidth(viewport.getScreenWidth()).maxWidth(viewport.getScreenWidth()).minHeight(viewport.getScreenHeight() * 0.36f);
        activityTable.row();
        activityTable.add(outputScroll).expandX().maxHeight(viewport.getScreenHeight() * 0.3f).minWidth(viewport.getScreenWidth()).maxWidth(viewport.getScreenWidth()).minHeight(viewport.getScreenHeight() * 0.3f);

        loadQuestion();

        // activityTable is added last, so it is drawn above the tables added earlier.
        stage.addActor(activityTable);

        // The clock starts only after all building is done, so setup time does not count toward
        // the first second.
        lastTickMillis = System.currentTimeMillis();
    }
}
