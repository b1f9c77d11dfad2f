/*
 * Runs a timed three-question quiz in which each question shows numbered Python code lines from
 * quiz.xml, and the player types the number of the line that crashes. show() builds the UI, parses
 * the XML, picks question numbers with selectQuestions and renders the first one with
 * loadQuestion. Each frame, render calls update, which ticks the timer and handles the BACK and
 * ENTER keys. checkAnswer scores each entry and then calls either nextQuestion or showResults.
 * showResults switches on reviewMode, where reviewMistake and the nav buttons walk the mistakes
 * array. hide() calls resetState, so the next show() starts a fresh run.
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
 * A libGDX Screen whose actors are all rebuilt in show() and cleared in hide(). For that reason,
 * most widget fields only hold valid actors between those two calls.
 */
public class QuizScreen implements Screen{
    private final MainGame game;
    public ScreenViewport viewport;
    private Stage stage;

    /**
     * contentTable stacks codeScroll over explanationScroll. codeTable holds rows of line-number
     * and code labels. explanationTable holds the prompt, answer field and submit button while
     * quizzing, and explanation lines while reviewing.
     */
    private Table topBar, answerRow, contentTable, codeTable, explanationTable, timerBar, timerTable, bottomBar;
    private ScrollPane codeScroll, explanationScroll;
    private Image codeBackground, explanationBackground;
    private Label problemLabel, timeLabel, elapsedLabel, scoreLabel;
    private TextField answerField;
    private TextButton submitButton;
    public Skin skin;

    private XmlReader xmlReader;
    /**
     * Root of text/quiz.xml. Every "text" child is read through its level, type ("code", "answer"
     * or "explanation"), num and data attributes.
     */
    private XmlReader.Element quizRoot;
    /**
     * Copied from game.menuScreen.currentLesson on each show(). Only XML lines whose level is at
     * most this value are ever used.
     */
    public int level;

    /**
     * Wall-clock time of the last one-second timer tick. It is set at the end of show() and again
     * on every tick.
     */
    private long lastTickMillis;
    /**
     * minutes and seconds drive the displayed clock. penaltySeconds grows by 30 for each wrong
     * answer, and correctCount counts matches.
     */
    private int minutes,seconds, elapsedMillis, correctCount, penaltySeconds;
    /**
     * While quizzing, questionIndex is a position (0 to 2) in questionNumbers. While reviewing, it
     * holds a question num itself, which loadQuestion compares directly with the XML num
     * attribute.
     */
    private int questionIndex, lineNumber, mistakeIndex;
    private PythonHighlighter codeHighlighter;
    /**
     * reviewMode becomes true in showResults; it stops the timer and blocks both ENTER and SUBMIT
     * from checking answers.
     */
    private boolean reviewMode, adReady, inputFocused;
    /**
     * firstShow makes the skin and background images load only once. penaltyApplied stops
     * showResults from adding the penalty twice when it runs again.
     */
    private boolean firstShow = true, penaltyApplied;
    /**
     * Shared by the BACK key and the help button, so either one can close a dialog the other
     * opened.
     */
    private boolean menuOpen;
    private Window menuWindow;

    /**
     * levelNumbers holds answer nums from every level up to the current one, with one entry per
     * answer line, so duplicates are possible.
     */
    private IntArray levelNumbers = new IntArray();
    /**
     * The three chosen question nums, in the order they are asked.
     */
    private IntArray questionNumbers = new IntArray();
    /**
     * Answer nums from the current level only; the first two questions are drawn from here.
     */
    private IntArray answerPool = new IntArray();
    /**
     * Question nums answered wrongly, in the order the mistakes were made; review walks this with
     * mistakeIndex.
     */
    private IntArray mistakes = new IntArray();
    /**
     * Every answer line of the current question; an entry matching any one of them counts as
     * correct.
     */
    private Array<String> expectedAnswers = new Array<String>();

    /**
     * Only the viewport and stage are made here; the stage draws with the game's shared
     * spriteBatch. Everything that needs the skin waits for show().
     */
    public QuizScreen(MainGame game){
        this.game = game;

        viewport = new ScreenViewport(new OrthographicCamera());
        stage = new Stage(viewport, game.spriteBatch);
    }

    /**
     * Appends one line to the UI. Type 1 is a numbered, syntax-highlighted code line in codeTable.
     * Type 2 is a line in codeTable with a ">> " prefix, or with no prefix when the text is empty.
     * Type 3 is a yellow explanation line in explanationTable. Labels get a short fadeOut action
     * followed by a 0.25 s fadeIn.
     */
    private void addLine(String text, int type) {
        Label lineLabel = new Label(text, new Label.LabelStyle(skin.getFont("codeFont"), Color.valueOf("E5E5E5")));
        lineLabel.setWrap(true);
        lineLabel.addAction(Actions.fadeOut(0.005f));

        // The number shown is lineNumber before the increment, so the first code line of a
        // question is numbered 0, because loadQuestion resets the counter.
        if (type == 1) {
            // Add line number
            Label label = new Label(" " + lineNumber + " ", new Label.LabelStyle(skin.getFont("codeFont"), Color.GRAY));
            label.setAlignment(Align.right);
            label.addAction(Actions.fadeOut(0.005f));
            codeTable.row();
            // The number column stays between 2% and 6% of the screen width, with a top padding of
            // 2% of the height on every row.
            codeTable.add(label).minWidth(viewport.getScreenWidth() * 0.02f).maxWidth(viewport.getScreenWidth() * 0.06f).padTop(viewport.getScreenHeight() * 0.02f).padLeft(viewport.getScreenWidth()*0.015f);
            // Add line
                codeHighlighter = new PythonHighlighter(text);
                String textHighlighted = codeHighlighter.getHighlighted();
                lineLabel = new Label(textHighlighted, new Label.LabelStyle(skin.getFont("codeFont"), Color.valueOf("E5E5E5")));
            codeTable.add(lineLabel).align(Align.left).minWidth(viewport.getScreenWidth() * 0.88f).padTop(viewport.getScreenHeight() * 0.02f).padLeft(viewport.getScreenWidth() * 0.02f);

            label.addAction(Actions.fadeIn(0.25f));
            lineNumber++;
        } else if (type == 2){
            // With empty text, only the bare line label is added on a new row, with no prompt.
            if (!text.equals("")){
                Label label = new Label(">> ", new Label.LabelStyle(skin.getFont("codeFont"), Color.LIGHT_GRAY));
                label.setAlignment(Align.right);
                label.addAction(Actions.fadeOut(0.005f));
                label.addAction(Actions.fadeIn(0.25f));
                codeTable.row();
                codeTable.add(label).minWidth(viewport.getScreenWidth() * 0.02f).maxWidth(viewport.getScreenWidth() * 0.06f).padTop(viewport.getScreenHeight() * 0.02f).padLeft(viewport.getScreenWidth()*0.015f);
                codeTable.add(lineLabel).align(Align.left).fillX().minWidth(viewport.getScreenWidth() * 0.88f).padTop(viewport.getScreenHeight() * 0.02f).padLeft(viewport.getScreenWidth() * 0.02f);
            } else {
                codeTable.row();
                codeTable.add(lineLabel).align(Align.left).padTop(viewport.getScreenHeight() * 0.02f).padLeft(viewport.getScreenWidth() * 0.02f);
            }
            lineLabel.setColor(Color.LIGHT_GRAY);
        } else if (type == 3){
            // Explanation labels are fixed at 90% of the screen width, so long text wraps inside
            // the explanation pane instead of widening it.
            lineLabel.setWrap(true);
            lineLabel.setColor(Color.YELLOW);
            explanationTable.row();
            explanationTable.add(lineLabel).expandX().align(Align.left).padLeft(viewport.getScreenWidth() * 0.03f).padTop(viewport.getScreenHeight() * 0.03f).padBottom(viewport.getScreenHeight() * 0.03f).minWidth(viewport.getScreenWidth()*0.9f).maxWidth(viewport.getScreenWidth()*0.9f);
        }
        lineLabel.addAction(Actions.fadeIn(0.25f));

    }

    /**
     * Fills menuWindow with a confirmation to return to the menu and dims contentTable to 20%
     * alpha. The caller must clear menuWindow beforehand and add it to the stage afterwards, as
     * update() does.
     */
    private void showExitDialog() {
        contentTable.setColor(1f, 1f, 1f, 0.2f);

        Label message = new Label("Go back to Main Menu?", new Label.LabelStyle(skin.getFont("defaultFont"), Color.WHITE));
        message.setWrap(true);
        message.setAlignment(Align.center);
        menuWindow.add(message).expandX().minWidth(viewport.getScreenWidth()*0.74f).padTop(viewport.getScreenHeight()*0.04f).padBottom(viewport.getScreenHeight()*0.06f).row();


        TextButton btnMainMenu = new TextButton("Main Menu", skin, "long");
        menuWindow.add(btnMainMenu).minWidth(viewport.getScreenWidth() * 0.33f).minHeight(viewport.getScreenHeight() * 0.1f).padBottom(viewport.getScreenHeight()*0.03f).row();
        btnMainMenu.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                    game.setScreen(game.menuScreen);
            }
        });

        TextButton btnBack = new TextButton("Back", skin, "long");
        menuWindow.add(btnBack).minWidth(viewport.getScreenWidth() * 0.33f).minHeight(viewport.getScreenHeight() * 0.1f);
        btnBack.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Back undoes exactly what opening the dialog did: it resets the flag, detaches
                // the window and restores full alpha.
                menuOpen = false;
                menuWindow.remove();
                contentTable.setColor(1f, 1f, 1f, 1f);
            }
        });
    }

    /**
     * Compares the raw field text against each expected answer by exact string equality, with no
     * trimming. For example, with answers "4" and "7", the input "7" scores, but "7 " does not. An
     * empty expectedAnswers list makes every entry wrong.
     */
    private void checkAnswer() {
        System.out.println(expectedAnswers);
        boolean isCorrect = false;
        for (int i = 0; i < expectedAnswers.size; i++) {
            if (expectedAnswers.get(i).equals(answerField.getText())){
                isCorrect = true;
            }
        }
        if (isCorrect){
            correctCount++;
            scoreLabel.setText("Score: " + correctCount + "/3");
        } else {
            // Records the question num, not the position, because review later loads questions by
            // num.
            mistakes.add(questionNumbers.get(questionIndex));
            penaltySeconds += 30;
        }
        answerField.setText("");
        // Positions 0 and 1 advance to the next question; after position 2, the run ends.
        // reviewMode also forces the results path.
        if (questionIndex < 2 && !reviewMode) {
            nextQuestion();
        } else {
            showResults();
            Gdx.input.setOnscreenKeyboardVisible(false);
        }
    }

    /**
     * Runs every frame, but only acts once more than 1000 ms have passed since the last tick. Each
     * tick adds exactly one second and restarts the interval from the current time, so a gap of
     * several seconds between frames still counts as one.
     */
    private void updateTimer(){
        long now = System.currentTimeMillis();
        if (now - lastTickMillis > 1000){
            // isAdReady() is retried on every tick until it returns true.
            if (!adReady){
                adReady = game.platform.isAdReady();
            }
            // Seconds roll over at 59, so 01:59 becomes 02:00. Minutes have no upper bound.
            if (seconds < 59) {
                seconds++;
            } else {
                seconds = 0;
                minutes++;
            }
            timeLabel.setText(String.format(Locale.US, "%02d:%02d", minutes, seconds));

            lastTickMillis = System.currentTimeMillis();
        }
    }

    /**
     * Shows the rules, or a no-connection message when offline is true. In offline mode, Back also
     * calls showResults again to rebuild the results view, which the caller replaced with
     * layoutContent.
     */
    private void showHelpDialog(boolean offline) {
        contentTable.setColor(1f, 1f, 1f, 0.2f);

        Label message = new Label("One line will cause the program to crash.\n" +
                "Enter the line number and tap 'SUBMIT' to move to the next piece of code.\n" +
                "The review consists of three pieces of code.\n" +
                "Get at least two out of three correct to pass the review.\n" +
                "You can try as many times as you like.\n" +
                "The pieces of code will always be different.",
                new Label.LabelStyle(skin.getFont("defaultFont"), Color.WHITE));

        if (offline) {
            message.setText("No internet connection found.\nPlease connect to the internet to continue.");
        }
        message.setWrap(true);
        message.setAlignment(Align.center);
        menuWindow.add(message).expandX().minWidth(viewport.getScreenWidth()*0.74f).padTop(viewport.getScreenHeight()*0.04f).row();

        TextButton btnBack = new TextButton("Back", skin, "long");
        menuWindow.add(btnBack).minWidth(viewport.getScreenWidth() * 0.33f).minHeight(viewport.getScreenHeight()*0.06f).padTop(viewport.getScreenHeight()*0.025f);
        btnBack.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                menuOpen = false;
                menuWindow.remove();
                contentTable.setColor(1f, 1f, 1f, 1f);
                if (offline) {
                    showResults();
                }
            }
        });
    }

    /**
     * Moves to the next position, re-renders the code and restores the default 70/10 layout that a
     * tap on the answer field may have shrunk. Setting and then unfocusing the field leaves the
     * stage with no keyboard focus.
     */
    private void nextQuestion(){
        questionIndex++;
        codeTable.clear();
        loadQuestion();
        Gdx.input.setOnscreenKeyboardVisible(false);
        stage.setKeyboardFocus(answerField);
        stage.unfocus(answerField);
        layoutContent();
    }

    /**
     * Fills levelNumbers and answerPool from the XML, shuffles both, and picks three distinct
     * nums. The first two come from answerPool and are removed once from levelNumbers; the third
     * comes from levelNumbers. The loop relies on answerPool holding at least two distinct nums
     * and levelNumbers holding a third. The chosen nums accumulate in questionNumbers, so
     * resetState must clear it before the next call.
     */
    private void selectQuestions(){
        // Collect answer numbers up to and at the current level
        for (XmlReader.Element line : quizRoot.getChildrenByName("text")) {
            if (Integer.parseInt(line.getAttribute("level")) <= level && line.getAttribute("type").equals("answer")){
                levelNumbers.add(Integer.parseInt(line.getAttribute("num")));
            }
            if (Integer.parseInt(line.getAttribute("level")) == level && line.getAttribute("type").equals("answer")){
                answerPool.add(Integer.parseInt(line.getAttribute("num")));
            }

        }

        // Choose two questions from the current level and a third from all questions up to it
        levelNumbers.shuffle();
        System.out.println(levelNumbers);
        answerPool.shuffle();
        System.out.println(answerPool);

        // Start over from the first index until three questions are chosen
        while (questionNumbers.size < 3) {
            for (int index = 0; questionNumbers.size < 3; index++) {
                if (questionNumbers.size < 2){
                    // A question with several answer lines is in the pool once per line.
                    if (!questionNumbers.contains(answerPool.get(index))) {
                        questionNumbers.add(answerPool.get(index));
                        // removeValue drops only the first matching entry. A question with two
                        // answer lines can therefore stay in levelNumbers, and the contains check
                        // below is what keeps it from being picked twice.
                        levelNumbers.removeValue(answerPool.get(index));
                    }
                } else {
                    if (!questionNumbers.contains(levelNumbers.get(index))) {
                        questionNumbers.add(levelNumbers.get(index));
                    }
                }
                if (index >= levelNumbers.size - 1) {
                    break;
                }
            }
        }
        System.out.println(questionNumbers);


    }

    /**
     * Rebuilds the current question from the XML. The caller must clear codeTable first, and
     * explanationTable too in review, because addLine only appends. Nums are compared as strings,
     * so the int 12 matches num="12".
     */
    private void loadQuestion() {
        lineNumber = 0;
        expectedAnswers.clear();
        for (XmlReader.Element line : quizRoot.getChildrenByName("text")) {
            // Quiz mode shows code lines and collects the answer lines. Review mode shows code and
            // explanation lines and collects no answers.
            if (Integer.parseInt(line.getAttribute("level")) <= level) {
                if (reviewMode) {
                    if (line.getAttribute("num").equals(questionIndex + "")) {
                        if (line.getAttribute("type").equals("code")) {
                            addLine(line.getAttribute("data"), 1);
                        }
                        if (line.getAttribute("type").equals("explanation")) {
                            addLine(line.getAttribute("data"), 3);
                        }
                    }
                } else {
                    if (line.getAttribute("num").equals(questionNumbers.get(questionIndex) + "")) {
                        if (line.getAttribute("type").equals("code")) {
                            addLine(line.getAttribute("data"), 1);
                        }
                        if (line.getAttribute("type").equals("answer")) {
                            expectedAnswers.add(line.getAttribute("data"));
                        }
                    }
                }
            }
        }
        // Three progress bars. While quizzing, bars 0 to questionIndex are magenta; at index 1,
        // for example, the first two bars are colored. In review, all three are magenta.
        answerRow.clear();
        for (int i = 0; i < 3; i++){
            TextButton button = new TextButton("", skin, "default");
            if (reviewMode){
                button.setColor(Color.MAGENTA);
            } else {
                if (questionIndex >= i){
                    button.setColor(Color.MAGENTA);
                }
            }
            answerRow.add(button).expandX().minWidth(viewport.getScreenWidth()*0.25f).maxWidth(viewport.getScreenWidth()*0.25f).minHeight(viewport.getScreenHeight()*0.01f).maxHeight(viewport.getScreenHeight()*0.01f);
        }
        // Both panes return to their starting scroll position, so a new question never opens
        // part-way down the previous one.
        codeScroll.setScrollY(0);
        codeScroll.setScrollX(0);
        explanationScroll.setScrollY(0);
        explanationScroll.setScrollX(0);

    }

    /**
     * Called from hide(). It empties every list that selectQuestions, loadQuestion and checkAnswer
     * append to, and zeroes the counters, so the next show() starts a new run. firstShow is left
     * untouched, so the skin is reused.
     */
    private void resetState() {
        menuOpen = false;
        contentTable.clear();
        explanationTable.clear();
        codeTable.clear();
        // Reset all the questions and expected answers here
        levelNumbers.clear();
        questionNumbers.clear();
        answerPool.clear();
        mistakes.clear();
        reviewMode = false;
        mistakeIndex = 0;
        questionIndex = 0;
        penaltySeconds = 0;
        minutes = 0;
        seconds = 0;
        elapsedMillis = 0;
        correctCount = 0;
        // Reset lineNumber
        lineNumber = 0;
        answerField.clear();
        expectedAnswers.clear();
        Gdx.input.setOnscreenKeyboardVisible(false);
        adReady = false;
        penaltyApplied = false;
    }

    /**
     * Default quiz layout: the code pane takes 70% of the height and the explanation pane 10%.
     * inputFocused is cleared because this undoes the shrunken layout set by a tap on the answer
     * field.
     */
    private void layoutContent() {
        inputFocused = false;
        contentTable.clear();
        contentTable.add(codeScroll).expandX().maxHeight(viewport.getScreenHeight() * 0.7f).minWidth(viewport.getScreenWidth()).maxWidth(viewport.getScreenWidth()).minHeight(viewport.getScreenHeight() * 0.7f);
        contentTable.row();
        contentTable.add(explanationScroll).expandX().maxHeight(viewport.getScreenHeight() * 0.1f).minWidth(viewport.getScreenWidth()).maxWidth(viewport.getScreenWidth()).minHeight(viewport.getScreenHeight() * 0.1f);
    }

    /**
     * Adds Previous and Next buttons to bottomBar for stepping through mistakes. Each step puts
     * the mistake's question num into questionIndex, clears both tables and reloads. For example,
     * with mistakes [7,12], Next from the first mistake shows question 12, and the following Next
     * shows the finished view.
     */
    private void addNavButtons() {
        final TextButton btnNext = new TextButton("Next", skin, "long");
        btnNext.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (mistakeIndex < mistakes.size - 1) {
                    mistakeIndex++;
                    questionIndex = mistakes.get(mistakeIndex);
                    System.out.println("mistake num = " + mistakeIndex);
                    System.out.println("mistakes = " + mistakes);
                    System.out.println("mistake size " + mistakes.size);
                    codeTable.clear();
                    explanationTable.clear();
                    loadQuestion();
                } else {
                    showFinished();
                }
            }});

        final TextButton btnPrevious = new TextButton("Previous", skin,"long");
        btnPrevious.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Previous is clamped at the first mistake instead of wrapping around.
                if (mistakeIndex > 0) {
                    mistakeIndex--;
                } else {
                    mistakeIndex = 0;
                }
                questionIndex = mistakes.get(mistakeIndex);
                codeTable.clear();
                explanationTable.clear();
                loadQuestion();
            }});

        bottomBar.add(btnPrevious).align(Align.left).padRight(viewport.getScreenWidth()*0.05f).minWidth(viewport.getScreenWidth()*0.35f).minHeight(viewport.getScreenHeight()*0.1f);
        bottomBar.add(btnNext).align(Align.right).padLeft(viewport.getScreenWidth()*0.05f).minWidth(viewport.getScreenWidth()*0.35f).minHeight(viewport.getScreenHeight()*0.1f);
    }

    /**
     * Replaces the code pane contents with a single Continue button that returns to the menu.
     */
    private void showFinished() {
        codeTable.clear();
        explanationTable.clear();
        TextButton btnContinue = new TextButton("Continue", skin, "long");
        btnContinue.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.setScreen(game.menuScreen);
            }});

        codeTable.add(btnContinue).align(Align.left).padRight(viewport.getScreenWidth()*0.05f).minWidth(viewport.getScreenWidth()*0.35f).minHeight(viewport.getScreenHeight()*0.1f);
    }

    /**
     * Shows the mistake at mistakeIndex with a 48/20 split, giving explanation lines more room. It
     * depends on showResults having already set reviewMode, so that loadQuestion takes its review
     * branch.
     */
    private void reviewMistake() {
        questionIndex = mistakes.get(mistakeIndex);
        explanationTable.clear();
        codeTable.clear();
        contentTable.clear();
        contentTable.add(codeScroll).expandX().maxHeight(viewport.getScreenHeight() * 0.48f).minWidth(viewport.getScreenWidth()).maxWidth(viewport.getScreenWidth()).minHeight(viewport.getScreenHeight() * 0.48f);
        contentTable.row();
        contentTable.add(explanationScroll).expandX().maxHeight(viewport.getScreenHeight() * 0.2f).minWidth(viewport.getScreenWidth()).maxWidth(viewport.getScreenWidth()).minHeight(viewport.getScreenHeight() * 0.2f);

        loadQuestion();

        addNavButtons();
    }

    /**
     * Shows the score, time, penalty and follow-up buttons, and switches the screen into
     * reviewMode. It can run more than once, through the offline help dialog's Back button.
     */
    private void showResults() {
        // Need score of at least 2/3 to complete the lesson
        if (correctCount >= 2){
            if (game.menuScreen.enableIntro) {
                if (game.menuScreen.unlockedLevel < level + 2){
                    game.menuScreen.prefs.putInteger("unlockedLevel", level + 2);
                    game.menuScreen.prefs.flush();
                }
            }
        }

        // elapsedMillis stores the milliseconds since the last timer tick and is shown as the
        // third field of both time labels.
        elapsedMillis = (int) (System.currentTimeMillis() - lastTickMillis);
        reviewMode = true;
        bottomBar.clear();
        contentTable.clear();
        contentTable.row();
        // The local timeLabel and scoreLabel below shadow the fields of the same name, so the
        // labels in the top timer bar keep their old text.
        Label completeLabel = new Label("Activity Complete!", new Label.LabelStyle(skin.getFont("defaultFont"), Color.MAGENTA));
        Label resultLabel = new Label("You have passed!", new Label.LabelStyle(skin.getFont("defaultFont"), Color.WHITE));
        // achievedLabel is built before the penalty is added, so it shows the raw time, while the
        // "Total Time" label built afterwards includes the penalty.
        Label achievedLabel = new Label("Time: " + String.format(Locale.US, "%02d:%02d:%02d", minutes, seconds, elapsedMillis), new Label.LabelStyle(skin.getFont("defaultFont"), Color.WHITE));
        Label penaltyLabel = new Label("+ " + penaltySeconds + " seconds penalty", new Label.LabelStyle(skin.getFont("defaultFont"), Color.FIREBRICK));
        // Adds the penalty one second at a time, using the same rollover as the timer. For
        // example, 01:45 plus two mistakes (60 s) gives 02:45. The flag makes a repeated
        // showResults call leave the time as it is.
        if (!penaltyApplied) {
            for (int i = 0; i < penaltySeconds; i++) {
                if (seconds < 59) {
                    seconds++;
                } else {
                    seconds = 0;
                    minutes++;
                }
            }
            penaltyApplied = true;
        }
        Label timeLabel = new Label("Total Time: " + String.format(Locale.US, "%02d:%02d:%02d", minutes, seconds, elapsedMillis), new Label.LabelStyle(skin.getFont("defaultFont"), Color.WHITE));
        Label scoreLabel = new Label("\nScore: " + correctCount + "/3", new Label.LabelStyle(skin.getFont("defaultFont"), Color.WHITE));
        TextButton btnReview = new TextButton("Review Mistakes", skin, "longYellow");
        btnReview.setColor(Color.GRAY);

        completeLabel.setAlignment(Align.center);
        resultLabel.setAlignment(Align.center);
        achievedLabel.setAlignment(Align.center);
        penaltyLabel.setAlignment(Align.center);
        timeLabel.setAlignment(Align.center);
        scoreLabel.setAlignment(Align.center);
        btnReview.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Check if reviewMistake is unlocked
                if(game.menuScreen.isReviewPassed()) {
                    reviewMistake();
                } else {
                    if (game.platform.isOnline()) {
                        game.platform.showAd();
                        reviewMistake();
                    } else {
                        layoutContent();
                        menuWindow.clear();
                        showHelpDialog(true);
                        stage.addActor(menuWindow);
                    }
                }
            }});

        contentTable.add(completeLabel).expandX().minWidth(viewport.getScreenWidth()*0.5f).padTop(viewport.getScreenHeight()*0.02f).row();
        if (correctCount < 2){
            resultLabel.setText("You did not pass the review");
            resultLabel.setColor(Color.FIREBRICK);
        } else {
            resultLabel.setColor(Color.LIME);
        }
        contentTable.add(resultLabel).expandX().minWidth(viewport.getScreenWidth()*0.5f).padTop(viewport.getScreenHeight()*0.02f).row();
        contentTable.add(scoreLabel).expandX().minWidth(viewport.getScreenWidth()*0.5f).padTop(viewport.getScreenHeight()*0.02f).row();
        contentTable.add(achievedLabel).expandX().minWidth(viewport.getScreenWidth()*0.5f).padTop(viewport.getScreenHeight()*0.05f).row();
        contentTable.add(penaltyLabel).expandX().minWidth(viewport.getScreenWidth()*0.5f).row();
        contentTable.add(timeLabel).expandX().minWidth(viewport.getScreenWidth()*0.5f).padTop(viewport.getScreenHeight()*0.05f).row();
        // With no mistakes there is nothing to review, so a Continue button takes the place of the
        // review button.
        if (mistakes.size > 0) {
            contentTable.add(btnReview).padTop(viewport.getScreenHeight() * 0.1f).minHeight(viewport.getScreenHeight() * 0.08f).minWidth(viewport.getScreenWidth());
        } else {
            final TextButton btnContinue = new TextButton("Continue", skin, "long");
            btnContinue.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    game.setScreen(game.menuScreen);
                }});
            contentTable.add(btnContinue).padTop(viewport.getScreenHeight() * 0.1f).minHeight(viewport.getScreenHeight() * 0.08f).minWidth(viewport.getScreenWidth());
        }
        contentTable.row();
        if (!game.menuScreen.isReviewPassed()) {
            final TextButton btnAds = new TextButton("Remove Ads", skin, "long");
            btnAds.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    MainGame.purchaseManager.purchase("plc_no_ads");
                }
            });
            contentTable.add(btnAds).padTop(viewport.getScreenHeight() * 0.1f).minHeight(viewport.getScreenHeight() * 0.08f).row();
        }
        contentTable.row();
    }


    /**
     * Called once per frame before drawing. setCatchBackKey is re-asserted each time so the BACK
     * key reaches this code, where it toggles the exit dialog. The timer only runs while quizzing,
     * and ENTER submits just like the SUBMIT button.
     */
    private void update(float delta){
        Gdx.input.setCatchBackKey(true);
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)){
            menuOpen = !menuOpen;
            if (menuOpen) {
                Gdx.input.setOnscreenKeyboardVisible(false);
                // While quizzing, the keyboard is hidden and the default layout restored before
                // the dialog opens. In review, contentTable holds results or review content, which
                // must not be replaced.
                if (!reviewMode) {
                    stage.setKeyboardFocus(answerField);
                    stage.unfocus(answerField);
                    layoutContent();
                }
                menuWindow.clear();
                showExitDialog();
                stage.addActor(menuWindow);
            } else {
                menuWindow.remove();
                contentTable.setColor(1f, 1f, 1f, 1f);
            }
        }
        if (questionIndex < 3 && !reviewMode) {
            updateTimer();
        }
        if (!reviewMode && Gdx.input.isKeyJustPressed(Input.Keys.ENTER)){
            checkAnswer();
        }
        stage.act();
    }

    /**
     * skin is the same object as game.menuScreen.skin, assigned in show(), so disposing it here
     * disposes it for that screen too.
     */
    @Override
    public void dispose() {
        stage.dispose();
        skin.dispose();
    }

    @Override
    public void hide() {
        stage.clear();
        Gdx.input.setInputProcessor(null);
        resetState();
    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.1f, 0.1f, 0.1f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        update(delta);

        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);
    }

    @Override
    public void resume() {
    }


    /**
     * The order matters here. The skin must be set before any label is made. quizRoot must be
     * parsed before selectQuestions, and codeTable and the scroll panes must exist before
     * loadQuestion. The timer start is set last, so counting begins when the screen is ready.
     */
    @Override
    public void show() {
        // Select the level to get the preferences
        level = game.menuScreen.currentLesson;

        // Skin
        if (firstShow){
            skin = game.menuScreen.skin;
            codeBackground = new Image(game.assetManager.get("img/blank2.png", Texture.class));
            explanationBackground = new Image(game.assetManager.get("img/blank3.png", Texture.class));
            firstShow = false;
        }


        // xml file
        xmlReader = new XmlReader();
        // Only a NullPointerException is caught. In that case, quizRoot keeps whatever value it
        // held before this call.
        try {
            quizRoot = xmlReader.parse(Gdx.files.internal("text/quiz.xml"));
        } catch (NullPointerException e){
            System.out.println("xml file not initialized");
        }

        problemLabel = new Label("The problem is line:", new Label.LabelStyle(skin.getFont("monoFont"), Color.WHITE));
        timeLabel = new Label("00:00", new Label.LabelStyle(skin.getFont("monoFont"), Color.WHITE));
        elapsedLabel = new Label("Time: ", new Label.LabelStyle(skin.getFont("monoFont"), Color.WHITE));
        scoreLabel = new Label("Correct: 0/3", new Label.LabelStyle(skin.getFont("monoFont"), Color.WHITE));

        // Menu
        menuWindow = new Window("", skin);
        // The dialog window is 80% by 60% of the screen and is centered by subtracting half its
        // own size from the screen center.
        menuWindow.setSize(viewport.getScreenWidth()*0.8f, viewport.getScreenHeight()*0.6f);
        menuWindow.setPosition(viewport.getScreenWidth()/2f-menuWindow.getWidth()/2f, viewport.getScreenHeight()/2f-menuWindow.getHeight()/2f);

        // Input field
        answerField = new TextField("", skin);
        // Tapping the field shrinks the code pane to 30% of the height and gives the field
        // keyboard focus. layoutContent restores the 70% pane when the question changes or a
        // dialog opens.
        answerField.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                inputFocused = true;
                if (inputFocused) {
                    contentTable.clear();
                    contentTable.add(codeScroll).expandX().maxHeight(viewport.getScreenHeight() * 0.3f).minWidth(viewport.getScreenWidth())
                            .maxWidth(viewport.getScreenWidth()).minHeight(viewport.getScreenHeight() * 0.3f);
                    contentTable.row();
                    contentTable.add(explanationScroll).expandX().maxHeight(viewport.getScreenHeight() * 0.1f)
                            .minWidth(viewport.getScreenWidth())
                            .maxWidth(viewport.getScreenWidth())
                            .minHeight(viewport.getScreenHeight() * 0.1f);
                    stage.setKeyboardFocus(answerField);
                } else {
                    contentTable.clear();
                    layoutContent();
                }
            }
        });
        answerField.setAlignment(Align.center);

        submitButton = new TextButton("SUBMIT", skin, "default");
        // SUBMIT runs the same check as ENTER in update().
        submitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Avoid trying to check an answer if already reviewing mistakes
                if (!reviewMode) {
                    checkAnswer();
                }

            }
        });

        // This must run after quizRoot is parsed and before the loadQuestion call below, which
        // reads questionNumbers at position 0.
        selectQuestions();

        // Top Bar
        topBar = new Table();
        topBar.setFillParent(true);
        topBar.top().padTop(viewport.getScreenHeight()*0.005f);
        topBar.setHeight(viewport.getScreenHeight()*0.06f);
        topBar.setBackground(skin.getDrawable("buttonBg"));

        // Both B and V open selectionScreen. They differ only in the value they store in
        // game.showLessonList first.
        TextButton btnB = new TextButton("B", skin, "icon");
        btnB.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                    game.showLessonList = true;
                    game.setScreen(game.selectionScreen);
            }});

        TextButton btnV = new TextButton("V", skin, "icon");
        btnV.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.showLessonList = false;
                game.setScreen(game.selectionScreen);
            }});
        // Works like the BACK key but fills the window with the help text. Because both share
        // menuOpen, a second tap, or BACK, closes it.
        TextButton btnHelp = new TextButton("=", skin, "icon");
        btnHelp.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                menuOpen = !menuOpen;
                if (menuOpen) {
                    if (!reviewMode){
                        Gdx.input.setOnscreenKeyboardVisible(false);
                        stage.setKeyboardFocus(answerField);
                        stage.unfocus(answerField);
                        layoutContent();
                    }
                    menuWindow.clear();
                    showHelpDialog(false);
                    stage.addActor(menuWindow);
                } else {
                    menuWindow.remove();
                    contentTable.setColor(1f, 1f, 1f, 1f);
                }
            }});

        TextButton btnP = new TextButton("p", skin, "icon");
        btnP.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.setScreen(game.menuScreen);
            }});

        topBar.add(btnB).expandX().minWidth(viewport.getScreenWidth()*0.2f).minHeight(viewport.getScreenHeight()*0.05f);
        topBar.add(btnV).expandX().minWidth(viewport.getScreenWidth()*0.2f).minHeight(viewport.getScreenHeight()*0.05f);
        topBar.add(btnHelp).expandX().minWidth(viewport.getScreenWidth()*0.2f).minHeight(viewport.getScreenHeight()*0.05f);
        topBar.add(btnP).expandX().minWidth(viewport.getScreenWidth()*0.2f).minHeight(viewport.getScreenHeight()*0.05f);

        stage.addActor(topBar);

        // Holds the three progress bars that loadQuestion rebuilds for each question. It sits 10%
        // of the screen height below the top.
        answerRow = new Table();
        answerRow.setFillParent(true);
        answerRow.top().padTop(viewport.getScreenHeight()*0.10f);

        stage.addActor(answerRow);

        timeLabel.setAlignment(Align.left);
        elapsedLabel.setAlignment(Align.right);
        scoreLabel.setAlignment(Align.center);
        // The clock and score row sits 12% of the height below the top, and contentTable starts at
        // 18%, so the layers do not overlap.
        timerBar = new Table();
        timerBar.setFillParent(true);
        timerBar.top().padTop(viewport.getScreenHeight()*0.12f);
        timerTable = new Table();
        timerTable.row();
        timerTable.add(elapsedLabel).minWidth(viewport.getScreenWidth()*0.2f).maxWidth(viewport.getScreenWidth()*0.2f).padTop(viewport.getScreenHeight()*0.01f);
        timerTable.add(timeLabel).minWidth(viewport.getScreenWidth()*0.2f).maxWidth(viewport.getScreenWidth()*0.2f).padTop(viewport.getScreenHeight()*0.01f);
        timerTable.add(scoreLabel).expandX().minWidth(viewport.getScreenWidth()*0.4f).maxWidth(viewport.getScreenWidth()*0.4f).padTop(viewport.getScreenHeight()*0.01f);
        timerBar.add(timerTable).minWidth(viewport.getScreenWidth()*0.8f).maxWidth(viewport.getScreenWidth()*0.8f);
        stage.addActor(timerBar);

        bottomBar = new Table();
        bottomBar.setFillParent(true);
        bottomBar.bottom().padBottom(viewport.getScreenHeight()*0.02f);

        stage.addActor(bottomBar);


        // Stage input is enabled here, and hide() detaches it again.
        Gdx.input.setInputProcessor(stage);

        // Text Area
        contentTable = new Table();
        contentTable.setFillParent(true);
        contentTable.top().padTop(viewport.getScreenHeight()*0.18f);
        codeTable = new Table();
        codeTable.setBackground(codeBackground.getDrawable());
        explanationTable = new Table();
        explanationTable.setBackground(explanationBackground.getDrawable());
        codeScroll = new ScrollPane(codeTable);
        explanationScroll = new ScrollPane(explanationTable);
        contentTable.add(codeScroll).expandX().maxHeight(viewport.getScreenHeight() * 0.7f).minWidth(viewport.getScreenWidth()).maxWidth(viewport.getScreenWidth()).minHeight(viewport.getScreenHeight() * 0.7f);
        contentTable.row();
        contentTable.add(explanationScroll).expandX().maxHeight(viewport.getScreenHeight() * 0.1f).minWidth(viewport.getScreenWidth()).maxWidth(viewport.getScreenWidth()).minHeight(viewport.getScreenHeight() * 0.1f);
        // In quiz mode, loadQuestion only fills codeTable, so the prompt row added to
        // explanationTable below is the first and only row there.
        loadQuestion();

        stage.addActor(contentTable);

        explanationTable.add(problemLabel).minHeight(viewport.getScreenHeight() * 0.06f).maxHeight(viewport.getScreenHeight() * 0.06f);
        explanationTable.add(answerField).minHeight(viewport.getScreenHeight() * 0.06f).maxHeight(viewport.getScreenHeight() * 0.06f);
        explanationTable.add(submitButton).minWidth(viewport.getScreenWidth()*0.2f).maxWidth(viewport.getScreenWidth()*0.2f).minHeight(viewport.getScreenHeight() * 0.06f).maxHeight(viewport.getScreenHeight() * 0.06f);

        // Timer preparation
        lastTickMillis = System.currentTimeMillis();
        stage.setKeyboardFocus(answerField);
    }



}
