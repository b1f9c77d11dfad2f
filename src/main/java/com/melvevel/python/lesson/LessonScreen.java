/*
 * Shows one lesson from text/lessons.xml as a scrolling scene2d layout, checks the multiple-choice
 * answer that finishes it, and saves progress in the menu screen's preferences. Each show() builds
 * the toolbar, body scroll pane and popup window, then loadLesson walks the lesson's XML text
 * entries and passes each to addLessonLine with a numeric mode chosen by its type. addLessonLine
 * keeps layout state across calls (paneCount, currentPaneIndex, inActivity and the parallel
 * contentTables and scrollPanes arrays), so entries must arrive in display order, with a highlight
 * or activity entry opening each code block. One popupWindow is cleared and refilled for the menu,
 * help and lesson-complete dialogs, and popupVisible records whether it is on the stage. hide()
 * resets the per-lesson state so the next show() starts again from pane zero.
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
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.melvevel.python.MainGame;
import com.melvevel.python.highlight.PythonHighlighter;

public class LessonScreen implements Screen {
    /**
     * Owning game; it supplies the shared sprite batch, the asset manager, the menu screen with
     * its preferences and progress fields, and the screens to switch to.
     */
    private final MainGame game;
    private PythonHighlighter codeFormatter;
    /**
     * Taken from the menu screen on the first show and used for every font, drawable and button
     * style on this screen.
     */
    public Skin skin;
    private Image backgroundImage;
    private Label hintLabel;
    /**
     * rootTable fills the stage; toolbarTable holds the four icon buttons; contentTable is the
     * vertically scrolled body; choiceTable holds the answer or START buttons; activityTable
     * gathers activity blocks and is appended to contentTable after all lines.
     */
    private Table rootTable, toolbarTable,contentTable, choiceTable,activityTable;
    private ScrollPane contentScrollPane;
    /**
     * Number of code blocks opened so far; the newest block's table and pane are at index
     * paneCount - 1 in contentTables and scrollPanes.
     */
    private int paneCount;
    /**
     * Equals paneCount right after a block opens, then is pushed one past it when the block is
     * attached, so later lines of the same block do not attach it again.
     */
    private  int currentPaneIndex;
    /**
     * Letter of the option whose answer entry is marked correct; set to an empty string by
     * resetState.
     */
    private String correctAnswer;
    private Window popupWindow;
    private boolean popupVisible;
    private XmlReader xmlReader;
    private XmlReader.Element lessonElement;
    private int lessonNumber;
    /**
     * Set by the first activity entry; from then on every line of any mode goes into activity
     * blocks until loadLesson clears it.
     */
    private boolean inActivity;

    /**
     * Parallel to scrollPanes: index n holds the inner table of block n and scrollPanes index n
     * the pane that wraps it.
     */
    private  Array<Table> contentTables = new Array<>();
    private  Array<ScrollPane> scrollPanes = new Array<>();
    /**
     * Texts of the four answer buttons; a button matches only if its text equals correctAnswer.
     */
    private  String[] choiceLabels = {"a","b","c","d"};
    private Array<String> examples = new Array<>();
    private Array<String> lessonTexts = new Array<>();
    /**
     * Guards the one-time setup in show().
     */
    private boolean firstShow = true;
    private ScreenViewport viewport;

    private Stage stage;


    /**
     * Only the viewport and stage are built here; everything that needs the skin waits for show().
     */
    public LessonScreen(final MainGame game){
        this.game = game;
        viewport = new ScreenViewport(new OrthographicCamera());
        stage = new Stage(viewport, game.spriteBatch);

    }

    /**
     * Attaches the handler shared by the three lesson-complete buttons: it saves progress, then
     * switches screen by i (0 good/bad code, 1 fill in the blanks, 2 menu).
     */
    private void addMenuListener(TextButton button, final int i){
        button.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
                // Progress is saved only for lessons below 34. Example: finishing lesson 5 with
                // unlockedLevel 5 and completedLevel 4 writes unlockedLevel 6 and completedLevel
                // 5.
                if(lessonNumber<34) {
                    // The unlock raise runs only when no review is waiting; the braceless inner if
                    // belongs to this condition, while the completedLevel check below runs either
                    // way.
                    if (!game.menuScreen.reviewWaiting)
                        if (game.menuScreen.unlockedLevel < lessonNumber + 1)
                            game.menuScreen.prefs.putInteger("unlockedLevel", lessonNumber + 1);
                    if (game.menuScreen.completedLevel < lessonNumber)
                        game.menuScreen.prefs.putInteger("completedLevel", lessonNumber);
                    // The checks read the menu screen's in-memory fields; only the preferences are
                    // written here, and flush persists them.
                    game.menuScreen.prefs.flush();
                }
                if(i==0) game.setScreen(game.gcbcScreen);
                if(i==1) game.setScreen(game.blanksScreen);
                if(i==2) game.setScreen(game.menuScreen);
            }
        });

    }

    /**
     * Turns one lesson entry into a Label styled by mode and places it. Modes 2 and 7 open a block
     * (a Table inside a sideways-scrolling pane); later lines in modes 3, 4 and 6, or any line
     * while inActivity, go into the newest block. correct only matters in mode 5.
     */
    private void addLessonLine(String textLine, int mode, final boolean correct) {

        Color col;
        String cleanCode;
        Label.LabelStyle labelStyle;
        Label line;

        // Default label in codeFont; most modes restyle it, while mode 3 builds a new label
        // instead.
        line = new Label(textLine,new Label.LabelStyle(skin.getFont("codeFont"),Color.valueOf("E5E5E5")));
        line.setWrap(true);

        ///Special explanation - MAGENTA - mode = 0
        if(mode == 0) {
            col = Color.MAGENTA;
            line.setStyle(new Label.LabelStyle(skin.getFont("defaultFont"),col));
        }

        ///Ordinary explanation - Default WHITE
        else if(mode == 1) {
            col = Color.WHITE;
            line.setStyle(new Label.LabelStyle(skin.getFont("defaultFont"),col));
        }

        ///Highlight - mode = 2
        else if(mode == 2) {
            col = Color.valueOf("F5F4E5");
            line.setStyle(new Label.LabelStyle(skin.getFont("defaultFont"),col));
            // The new table lands at index paneCount, so it and its pane are read with paneCount
            // before the increment below.
            contentTables.add( new Table());
            contentTables.get(paneCount).background(backgroundImage.getDrawable());
            ScrollPane pane = new ScrollPane(contentTables.get(paneCount));
            // Disables only vertical scrolling, so long code scrolls sideways inside the block.
            pane.setScrollingDisabled(false,true);
            pane.setScrollX(0);
            pane.setScrollY(0);
            scrollPanes.add(pane);

            // The pane is placed in contentTable now; the block's first example adds it again, and
            // scene2d moves an actor that already has a parent, so it ends up below the highlight
            // label.
            contentTable.add( scrollPanes.get(paneCount)).expandX().maxHeight(1).minWidth(viewport.getScreenWidth()).maxWidth(viewport.getScreenWidth());
            // Example: with two blocks open, paneCount and currentPaneIndex both become 3, marking
            // the new block as not yet attached.
            currentPaneIndex = ++paneCount;


        }

        ///Python example - mode = 3
        else if(mode == 3) {
            // The highlighter's output replaces the label entirely, so the default label built
            // above is discarded for examples.
            codeFormatter = new PythonHighlighter(textLine);
            cleanCode = codeFormatter.getHighlighted();
            line = new Label(cleanCode,new Label.LabelStyle(skin.getFont("codeFont"),Color.valueOf("E5E5E5")));


            // Only the first example after a block opens attaches it; the increment then keeps
            // currentPaneIndex past paneCount. Inside an activity the block goes to activityTable
            // instead of contentTable.
            if (currentPaneIndex==paneCount){
                if(inActivity) {
                    activityTable.add(scrollPanes.get(paneCount-1)).expandX().minWidth(viewport.getScreenWidth()).maxWidth(viewport.getScreenWidth());
                    currentPaneIndex++;
                }
                else {
                    contentTable.add(scrollPanes.get(paneCount - 1)).expandX().minWidth(viewport.getScreenWidth()).maxWidth(viewport.getScreenWidth());
                    currentPaneIndex++;
                }



            }
        }

        ///Output - mode = 4
        else if(mode == 4) {
            col = Color.valueOf("E5E5E5");
            line.setStyle(new Label.LabelStyle(skin.getFont("codeFont"),col));

            // Same attach-once rule as examples, but the block's inner table is added rather than
            // its scroll pane.
            if (currentPaneIndex==paneCount){
                if(inActivity) {
                    activityTable.add(contentTables.get(paneCount-1)).expandX().minWidth(viewport.getScreenWidth()).maxWidth(viewport.getScreenWidth());
                    currentPaneIndex++;
                }
                else {
                    contentTable.add(contentTables.get(paneCount - 1)).expandX().minWidth(viewport.getScreenWidth()).maxWidth(viewport.getScreenWidth());
                    currentPaneIndex++;
                }

            }
        }

        ///Multiple choice question - mode = 5
        else if(mode == 5) {
            // Wraps each option letter in color markup, e.g. "a) x" becomes "[CYAN]a)[] x"; every
            // occurrence of each letter pair in the line is replaced.
            textLine = textLine.replace("a)","[CYAN]a)[]").replace("b)","[CYAN]b)[]").replace("c)","[CYAN]c)[]").replace("d)","[CYAN]d)[]");
            line.setText(textLine);
            col = Color.valueOf("E5E5E5");
            line.setStyle(new Label.LabelStyle(skin.getFont("codeFont"),col));
            // Tapping the correct option line finishes the lesson just like the matching answer
            // button; tapping a wrong line does nothing.
            line.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {

                    if (correct) {
                        popupWindow.clear();
                        showLessonCompletePopup();
                        stage.addActor(popupWindow);
                    }

                }
            });
            ///The correct answer's letter follows the leading "[CYAN]" markup
            if (correct && line.getText().indexOf("[CYAN]") != -1) {
                // "[CYAN]" is six characters, so for "[CYAN]b)[] x" substring(6, 7) yields "b",
                // the text of the b button.
                correctAnswer = line.getText().substring(6, 7);
                System.out.println("MCQ answer is " + correctAnswer);
            }


        }

        /// Python error message - Red(ff6b68) - mode = 6
        else if(mode == 6) {
            col = Color.valueOf("FF6B68");
            line.setStyle(new Label.LabelStyle(skin.getFont("codeFont"),col));

        }
        /// Activity- Magenta - mode = 7
        else if(mode == 7) {
            // From here every later line, of any mode, is routed into activity blocks.
            inActivity = true;
            col = Color.MAGENTA;
            line.setStyle(new Label.LabelStyle(skin.getFont("defaultFont"),col));
            // Activity blocks get no background image and are attached to activityTable at once,
            // with a top gap of 3% of screen height.
            contentTables.add( new Table());
            ScrollPane pane = new ScrollPane(contentTables.get(paneCount));
            pane.setScrollingDisabled(false,true);
            pane.setScrollX(0);
            pane.setScrollY(0);
            scrollPanes.add(pane);
            activityTable.add( scrollPanes.get(paneCount)).expandX().padTop(viewport.getScreenHeight()*0.03f).maxHeight(1).minWidth(viewport.getScreenWidth()).maxWidth(viewport.getScreenWidth());
            currentPaneIndex = ++paneCount;


        }

        contentTable.row();


        if(inActivity) {
            // Lines other than the activity heading lose wrapping so they keep their full width
            // inside the sideways-scrolling pane.
            if (mode == 7) contentTables.get(paneCount - 1).row();
            else line.setWrap(false);
            activityTable.row();
            lessonTexts.add("" + line.getText());
            // paneCount - 1 is the newest block; an activity entry has always opened one before
            // inActivity is true.
            contentTables.get(paneCount - 1).add(line).expandX().minWidth(viewport.getScreenWidth() * 0.9f).minHeight(viewport.getScreenHeight() * 0.03f).padLeft(viewport.getScreenHeight() * 0.03f).align(Align.left);
            contentTables.get(paneCount - 1).row();
            activityTable.row();
        }
        /// Add to contentTable unless from inner scrollPane
        else if (mode != 3 && mode !=4  && mode !=6 ){
            // A highlight heading gets a fixed row of 5% screen height at 90% width; titles,
            // explanations and options get a 2% top gap instead.
            if (mode == 2) {
                contentTable.row();
                contentTable.add(line).expandX().minHeight(viewport.getScreenHeight() * 0.05f).maxHeight(viewport.getScreenHeight() * 0.05f).minWidth(viewport.getScreenWidth() * 0.9f).maxWidth(viewport.getScreenWidth() * 0.9f);
                contentTable.row();
            }
            else {
                contentTable.add(line).expandX().minWidth(viewport.getScreenWidth() * 0.9f).padTop(viewport.getScreenHeight() * 0.02f);
                contentTable.row();
            }

        }
        else{
            lessonTexts.add("" + line.getText());
            // Examples, output and errors outside an activity go into the newest block, so a
            // highlight entry must come earlier in the lesson; with paneCount 0 this index would
            // be -1.
            contentTables.get(paneCount - 1).add(line).expandX().minWidth(viewport.getScreenWidth() * 0.9f).minHeight(viewport.getScreenHeight() * 0.03f).padLeft(viewport.getScreenHeight() * 0.05f).align(Align.left);
               contentTables.get(paneCount - 1).row();
        }


    }


    /**
     * Fills the shared popup with a confirm dialog; callers clear the window first and add it to
     * the stage afterwards. The body is dimmed to 20% alpha while it shows.
     */
    private void showMainMenuPopup(){

        contentTable.setColor(1,1,1,0.2f);
        Label label = new Label("Go back to Main Menu?",new Label.LabelStyle(skin.getFont("defaultFont"),Color.WHITE));

        label.setWrap(true);
        label.setAlignment(Align.center);
        popupWindow.add(label).expandX().minWidth(viewport.getScreenWidth()*0.74f).padTop(viewport.getScreenHeight()*0.04f).padBottom(viewport.getScreenHeight()*0.06f);

        popupWindow.row();
        TextButton mainMenuButton = new TextButton("Main Menu", skin,"long");
        popupWindow.add(mainMenuButton).minWidth(viewport.getScreenWidth()*0.33f).minHeight(viewport.getScreenHeight()*0.1f).padBottom(viewport.getScreenHeight()*0.03f);

        mainMenuButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
                game.setScreen(game.menuScreen);
            }
        });

        popupWindow.row();
        TextButton backButton = new TextButton("Back", skin,"long");
        popupWindow.add(backButton).minWidth(viewport.getScreenWidth()*0.33f).minHeight(viewport.getScreenHeight()*0.1f);

        backButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
                // Back undoes the open state in full: flag off, window off the stage, body alpha
                // back to 1.
                popupVisible = false;
                popupWindow.remove();
                contentTable.setColor(1,1,1,1);
            }
        });
    }

    /**
     * Scans every text entry and keeps those whose lesson attribute equals lessonNumber as a
     * string, so the file order is the display order. Each type maps to one addLessonLine mode;
     * entries of other types are skipped.
     */
    private void loadLesson(int lessonNumber){

        for (XmlReader.Element child: lessonElement.getChildrenByName("text")){
            if(child.getAttribute("lesson").equals(""+lessonNumber)) {
                ///Lesson Title
                if (child.getAttribute("type").equals("title")){
                    addLessonLine(child.getAttribute("data"),0,false);
                }

                ///Lesson explanation
                if (child.getAttribute("type").equals("explanation")){
                    addLessonLine(child.getAttribute("data"),1,false);
                }

                ///Highlight
                if (child.getAttribute("type").equals("highlight")){
                    addLessonLine(child.getAttribute("data"),2,false);
                }

                ///Python example
                if (child.getAttribute("type").equals("example")){
                    addLessonLine(child.getAttribute("data"),3,false);
                    // The raw example data is kept as well as the highlighted label.
                    examples.add(child.getAttribute("data"));
                }

                ///Output
                if (child.getAttribute("type").equals("output")){
                    addLessonLine(child.getAttribute("data"),4,false);
                }

                ///MC Answer
                if (child.getAttribute("type").equals("answer")){
                    // Only the exact string "true" marks the correct option; any other value
                    // counts as wrong.
                    if (child.getAttribute("correct").equals("true")){
                        addLessonLine(child.getAttribute("data"),5,true);
                    }
                    else  addLessonLine(child.getAttribute("data"),5,false);
                }

                ///Error message
                if (child.getAttribute("type").equals("error")){
                    addLessonLine(child.getAttribute("data"),6,false);
                }

                ///Activity
                if (child.getAttribute("type").equals("activity")){
                    addLessonLine(child.getAttribute("data"),7,false);
                }

            }
        }

        // Activity blocks were gathered in activityTable and are appended once, after all lesson
        // lines; inActivity is cleared so the next lesson starts outside an activity.
        if (lessonNumber>0) {
            contentTable.add(activityTable).expandX().minWidth(viewport.getScreenWidth()).padTop(viewport.getScreenHeight()*0.02f);
            inActivity = false;
        }
        contentTable.row();
        // choiceTable sits at the bottom of the scrolled body, with 5% side padding.
        contentTable.add(choiceTable).fillX().padLeft(viewport.getScreenWidth()*0.05f).padRight(viewport.getScreenWidth()*0.05f).padBottom(viewport.getScreenHeight()*0.02f);

        if (lessonNumber>0) {
            // Lessons above 0 get four answer buttons; a tap finishes the lesson when the button
            // text equals correctAnswer and otherwise fades that button to 25% alpha.
            for (int i=0;i<4;i++){
                final TextButton choiceButton = new TextButton(choiceLabels[i], skin,"long");

                choiceTable.add(choiceButton).expandX().fillX().minWidth(viewport.getScreenWidth()*0.2f).minHeight(viewport.getScreenHeight()*0.04f).padTop(viewport.getScreenHeight()*0.02f).padBottom(viewport.getScreenHeight()*0.03f);

                choiceButton.addListener(new ClickListener(){
                    public void clicked(InputEvent event, float x, float y){

                        if (correctAnswer.equals(""+choiceButton.getText())) {
                            popupWindow.clear();
                            showLessonCompletePopup();
                            stage.addActor(popupWindow);
                        }
                        else choiceButton.setColor(1,1,1,0.25f);

                    }
                });

            }

        }
        else {
            // Lesson 0 gets a single START button instead of answer buttons.
            final TextButton startButton = new TextButton("START", skin,"longMagenta");
            choiceTable.add(startButton).expandX().fillX().minHeight(viewport.getScreenHeight() * 0.08f).minWidth(viewport.getScreenWidth());

            startButton.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {

                    // Lesson 0 raises unlockedLevel to 1; a higher stored level stays.
                    if (game.menuScreen.unlockedLevel < lessonNumber + 1)
                        game.menuScreen.prefs.putInteger("unlockedLevel", lessonNumber + 1);
                    game.menuScreen.prefs.flush();
                    game.setScreen(game.menuScreen);

                }
            });
            // Extra bottom space so the START button clears the screen edge.
            choiceTable.padBottom(viewport.getScreenHeight()*0.05f);

        }

        // Opens the body scrolled to the top.
        contentScrollPane.setScrollY(0);
    }

    /**
     * mainMenu true swaps in the activity-unlock hint used by the V button; false keeps the
     * multiple-choice instructions used by the = button.
     */
    private void showHelpPopup(boolean mainMenu){

        contentTable.setColor(1,1,1,0.2f);
        Label label = new Label("Answer the multiple choice question at the bottom of the lesson correctly to move on.\nWrong answers will turn gray.",new Label.LabelStyle(skin.getFont("defaultFont"),Color.WHITE));
        if (mainMenu){
            label.setText("Complete a lesson to unlock activities.");

        }
        label.setWrap(true);
        label.setAlignment(Align.center);
        popupWindow.add(label).expandX().minWidth(viewport.getScreenWidth()*0.74f).padTop(viewport.getScreenHeight()*0.04f);

        popupWindow.row();
        TextButton backButton = new TextButton("Back", skin,"long");
        popupWindow.add(backButton).minWidth(viewport.getScreenWidth()*0.33f).minHeight(viewport.getScreenHeight()*0.1f).padTop(viewport.getScreenHeight()*0.1f);

        backButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
                popupVisible = false;
                popupWindow.remove();
                contentTable.setColor(1,1,1,1);
            }
        });
    }

    /**
     * Sets popupVisible itself because it is reached from answer taps rather than a toggle. The
     * two activity buttons sit side by side and the menu button spans both columns below; all
     * three save progress through addMenuListener.
     */
    private void showLessonCompletePopup(){
        popupVisible = true;

        contentTable.setColor(1,1,1,0.2f);
        Label label = new Label("Lesson Complete!\n\nTest your skills with 'Good Code / Bad Code' and 'Fill in the Blanks'",new Label.LabelStyle(skin.getFont("defaultFont"),Color.MAGENTA));

        label.setWrap(true);
        label.setAlignment(Align.center);
        popupWindow.add(label).align(Align.center).colspan(2).minWidth(viewport.getScreenWidth()*0.8f).maxWidth(viewport.getScreenWidth()*0.8f).padTop(viewport.getScreenHeight()*0.04f);

        popupWindow.row();
        TextButton gcbcButton = new TextButton("Good Code\nBad Code", skin,"long");
        popupWindow.add(gcbcButton).align(Align.right).padRight(viewport.getScreenWidth()*0.05f).minWidth(viewport.getScreenWidth()*0.33f).minHeight(viewport.getScreenHeight()*0.1f).padTop(viewport.getScreenHeight()*0.05f);
        addMenuListener(gcbcButton,0);
        TextButton blanksButton = new TextButton("Fill in\nthe Blanks", skin,"long");
        popupWindow.add(blanksButton).align(Align.left).padLeft(viewport.getScreenWidth()*0.05f).minWidth(viewport.getScreenWidth()*0.33f).minHeight(viewport.getScreenHeight()*0.1f).padTop(viewport.getScreenHeight()*0.05f);

        addMenuListener(blanksButton,1);

        popupWindow.row();
        TextButton mainMenuButton = new TextButton("Main Menu", skin,"long");
        popupWindow.add(mainMenuButton).align(Align.center).colspan(2).minWidth(viewport.getScreenWidth()*0.4f).minHeight(viewport.getScreenHeight()*0.08f).padTop(viewport.getScreenHeight()*0.05f);

        addMenuListener(mainMenuButton,2);
    }

    /**
     * Empties per-lesson state so the next show() starts at pane 0 with fresh tables; stage.clear
     * also removes rootTable and the popup.
     */
    private void resetState(){


        scrollPanes.clear();
        popupVisible = false;
        stage.clear();

        paneCount=0;

        contentTables.clear();

        correctAnswer = "";
    }

    private void handleInput(float dt){

        // Catching the back key keeps Android from leaving the app, so the key can toggle the main
        // menu dialog instead.
        Gdx.input.setCatchBackKey(true);

        if(Gdx.input.isKeyJustPressed(Input.Keys.BACK)){
            popupVisible = !popupVisible;
            if(popupVisible) {
                popupWindow.clear();
                showMainMenuPopup();
                stage.addActor(popupWindow);
            }
            else {
                popupWindow.remove();
                contentTable.setColor(1,1,1,1);
            }
        }
        // Advances actor actions once per frame before drawing.
        stage.act();
    }

    @Override
    public void dispose() {
        stage.dispose();
        skin.dispose();
    }

    @Override
    public void hide() {
        // Stops the stage from receiving input before its actors are cleared.
        Gdx.input.setInputProcessor(null);
        resetState();
    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float dt) {

        // Clears to dark gray each frame, then acts and draws the stage.
        Gdx.gl.glClearColor(0.1f,0.1f,0.1f,1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        handleInput(dt);
        stage.draw();


    }


    @Override
    public void resume() {

    }

    @Override
    public void resize(int width, int height){
        // ScreenViewport keeps one world unit per screen pixel.
        viewport.update(width,height);
    }

    @Override
    public void show() {

        lessonNumber = game.menuScreen.currentLesson;

        // The skin, background image and hint label are made only on the first show and reused
        // afterwards.
        if (firstShow) {
            skin = game.menuScreen.skin;

            // Its drawable backs every highlight block built in addLessonLine.
            backgroundImage = new Image(game.assetManager.get("img/blank2.png", Texture.class));
            backgroundImage.setSize(viewport.getScreenWidth(),viewport.getScreenHeight());
            backgroundImage.setColor(1,1,1,1);

            hintLabel = new Label("", new Label.LabelStyle(skin.getFont("font"),Color.WHITE));

            hintLabel.setWidth(400);
            hintLabel.setWrap(true);
            hintLabel.setPosition(320,360);

            firstShow = false;
        }



        // The lesson file is parsed again on every show.
        xmlReader = new XmlReader();

        try {
            lessonElement = xmlReader.parse(Gdx.files.internal("text/lessons.xml"));


        } catch (NullPointerException ne) {
            System.out.println("xml file not initialized");
        }
        rootTable = new Table();
        rootTable.setFillParent(true);


        toolbarTable = new Table();
        contentTable = new Table();
        choiceTable = new Table(skin);

        contentScrollPane = new ScrollPane(contentTable);
        // Only vertical scrolling for the lesson body; each block scrolls sideways on its own.
        contentScrollPane.setScrollingDisabled(true, false);



        popupWindow = new Window("", skin);

        // The popup is 80% by 66% of the screen and centered; e.g. on 1000x1500 it is 800x990 at
        // (100, 255).
        popupWindow.setSize(viewport.getScreenWidth()*0.8f, viewport.getScreenHeight()*0.66f);
        popupWindow.setPosition(viewport.getScreenWidth() / 2f - popupWindow.getWidth() / 2, viewport.getScreenHeight() / 2f - popupWindow.getHeight() / 2);
        activityTable = new Table();
        activityTable.setBackground(skin.getDrawable("button-pressed"));

        // Lesson 0 has no toolbar.
        if (lessonNumber>0) {
            rootTable.add(toolbarTable).expandX().top().minHeight(viewport.getScreenHeight()*0.06f).maxHeight(viewport.getScreenHeight()*0.06f).fillX();
            rootTable.row();
        }

        rootTable.add(contentScrollPane).expandX().minHeight(viewport.getScreenHeight()*0.66f).padBottom(viewport.getScreenHeight()*0.02f).minWidth(viewport.getScreenWidth());

        TextButton bButton = new TextButton("B", skin,"icon");

        bButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
                // B opens the selection screen in lesson-list mode.
                game.showLessonList = true;
                game.setScreen(game.selectionScreen);
            }
        });

        TextButton vButton = new TextButton("V", skin,"icon");

        vButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
                // Once unlockedLevel exceeds 1, V opens the selection screen in its other mode;
                // before that it toggles the help popup with the unlock hint.
                if (game.menuScreen.unlockedLevel>1) {
                    game.showLessonList = false;
                    game.setScreen(game.selectionScreen);
                }
                else {
                    popupVisible = !popupVisible;
                    if (popupVisible) {
                        popupWindow.clear();
                        showHelpPopup(true);
                        stage.addActor(popupWindow);
                    } else {
                        popupWindow.remove();
                        contentTable.setColor(1, 1, 1, 1);
                    }
                }
            }
        });

        TextButton menuButton = new TextButton("=", skin,"icon");

        menuButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
                // = toggles the multiple-choice help, only for lessons above 0.
                if (lessonNumber>0) {
                    popupVisible = !popupVisible;
                    if (popupVisible) {
                        popupWindow.clear();
                        showHelpPopup(false);
                        stage.addActor(popupWindow);
                    } else {
                        popupWindow.remove();
                        contentTable.setColor(1, 1, 1, 1);
                    }
                }
            }
        });

        TextButton pButton = new TextButton("p", skin,"icon");

        pButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
                // p returns to the menu without saving progress.
                game.setScreen(game.menuScreen);
            }
        });

        toolbarTable.add(bButton).expandX().minWidth(viewport.getScreenWidth()*0.2f).minHeight(viewport.getScreenHeight()*0.05f);
        toolbarTable.add(vButton).expandX().minWidth(viewport.getScreenWidth()*0.2f).minHeight(viewport.getScreenHeight()*0.05f);
        toolbarTable.add(menuButton).expandX().minWidth(viewport.getScreenWidth()*0.2f).minHeight(viewport.getScreenHeight()*0.05f);
        toolbarTable.add(pButton).expandX().minWidth(viewport.getScreenWidth()*0.2f).minHeight(viewport.getScreenHeight()*0.05f);

        toolbarTable.setBackground(skin.getDrawable("buttonBg"));

        stage.addActor(rootTable);



        // Runs after the tables and popup above exist, since addLessonLine and the answer handlers
        // use all of them.
        loadLesson(lessonNumber);

        // Input reaches the stage only after the lesson is built.
        Gdx.input.setInputProcessor(stage);
    }
}
