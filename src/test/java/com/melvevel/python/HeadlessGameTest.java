/*
 * Serves as the base for the screen tests. It starts libGDX once per JVM as a headless application
 * with proxy GL and Input, then builds a fresh MainGame before each test and renders it until the
 * loading screen gives way. Helpers find actors by text on the stage the game last handed to
 * Gdx.input, tap them, press keys and look up question data in the XML files. Each finder renders
 * a frame first so the stage reflects the last action. Preferences and the local save file are
 * wiped before each game, so every test begins as a first run.
 */
package com.melvevel.python;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.math.Vector2;
import com.melvevel.python.highlight.LineProcessor;
import com.melvevel.python.highlight.PythonHighlighter;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.function.Predicate;

/**
 * Runs MainGame headless as the launcher builds it: a LineProcessor for the platform and the
 * billing stand-in as purchase manager. A mock GL lets the batch, fonts and stages run.
 */
public abstract class HeadlessGameTest {
    /** A platform whose ad readiness and network the tests set. */
    protected static class Platform implements LineProcessor {
        /**
         * online starts true, so screens that need the network work until a test turns it off.
         * ready starts false, so no ad is available by default.
         */
        public boolean ready, online = true;
        public int adsShown;

        public boolean isAdReady() { return ready; }
        /**
         * A shown ad is counted only when one was reported ready, so adsShown tells whether a
         * screen showed an ad it had been told was available.
         */
        public void showAd() { if (ready) adsShown++; }
        public boolean isOnline() { return online; }
    }

    private static InputProcessor inputProcessor;
    /**
     * Read by the Input proxy's isKeyJustPressed. press sets it for the single frame it renders.
     */
    private static int keyPressed = -1;

    protected Platform platform;
    protected MainGame game;

    /**
     * Return value for GL and Input methods the proxies don't handle: zero, false or an empty
     * string for the types listed, and null for anything else, including void.
     */
    private static Object defaultValue(Class<?> type) {
        if (type == int.class) return 0;
        if (type == boolean.class) return false;
        if (type == float.class) return 0f;
        if (type == long.class) return 0L;
        if (type == String.class) return "";
        return null;
    }

    @BeforeClass
    public static void startGdx() {
        // The libGDX globals outlive a test class, so later classes in the same JVM reuse the
        // first setup instead of starting a second application.
        if (Gdx.app != null) return;
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "glCreateShader":
                case "glCreateProgram":
                    // Nonzero handles make shader and program creation look successful.
                    return 1;
                case "glGetShaderiv":
                case "glGetProgramiv":
                    // Writing 1 into the status buffer reports a successful compile and link, so
                    // shader programs are accepted. Other queries leave the buffer as it is.
                    if ((int) args[1] == GL20.GL_COMPILE_STATUS || (int) args[1] == GL20.GL_LINK_STATUS) ((IntBuffer) args[2]).put(0, 1);
                    return null;
                default:
                    return defaultValue(method.getReturnType());
            }
        });
        // The listener is empty, so the application's own loop drives nothing. Each test calls
        // create and render on MainGame itself.
        new HeadlessApplication(new ApplicationAdapter() {});
        // Installed after the HeadlessApplication, which sets its own Gdx.input, so that this
        // proxy is the one the game sees.
        Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class[]{Input.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "setInputProcessor":
                    // Keeps whatever processor the game installs. stage() later casts it to Stage.
                    inputProcessor = (InputProcessor) args[0];
                    return null;
                case "getInputProcessor":
                    return inputProcessor;
                case "isKeyJustPressed":
                    return (int) args[0] == keyPressed;
                default:
                    return defaultValue(method.getReturnType());
            }
        });
    }

    protected static Preferences prefs() {
        return Gdx.app.getPreferences("prefs");
    }

    /** Stores lesson progress where the lessons keep it. */
    protected static void storeProgress(int unlockedLevel, int completedLevel) {
        prefs().putInteger("unlockedLevel", unlockedLevel);
        prefs().putInteger("completedLevel", completedLevel);
        prefs().flush();
    }

    @Before
    public void startGame() {
        // Clearing the preferences and deleting the save file, which PurchaseTest shows holds the
        // ad-free flag, makes every game start with no progress and no purchase.
        prefs().clear();
        prefs().flush();
        Gdx.files.local("bin/gameData.json").delete();
        platform = new Platform();
        // A new purchase manager for each test keeps owned items added in one test from carrying
        // over to the next.
        MainGame.purchaseManager = new PurchaseManagerGoogleBilling(null);
        game = new MainGame(platform);
        game.create();
        assertSame(game.loadingScreen, game.getScreen());
        // The loading screen is rendered frame by frame until the game switches screens. The
        // 30-second limit turns a stuck load into a failure instead of a hang.
        long end = System.currentTimeMillis() + 30000;
        while (game.getScreen() == game.loadingScreen) {
            if (System.currentTimeMillis() > end) fail("splash screen never finished loading");
            game.render();
        }
    }

    @After
    public void stopGame() {
        // game is null when a test has already disposed it, as MainGameTest does, so it is not
        // disposed twice.
        if (game != null) game.dispose();
    }

    /** Opens an activity from the lesson list's activities view. */
    protected void openActivity(String name) {
        // With showLessonList false the selection screen shows its activities view, where the
        // activity buttons are.
        game.showLessonList = false;
        game.setScreen(game.selectionScreen);
        click(name);
    }

    protected Stage stage() {
        return (Stage) inputProcessor;
    }

    /** Renders one frame, in which the screen acts on the given key. */
    protected void press(int key) {
        keyPressed = key;
        game.render();
        // Reset after the frame so that later frames no longer see the key as just pressed.
        keyPressed = -1;
    }

    /** The first button or label whose text contains the given text, or null. */
    protected Actor find(String text) {
        // Matches by containment, so find("Next") also matches any longer text that contains
        // "Next". The first match in depth-first stage order wins.
        return find(actor -> actor instanceof TextButton && ((TextButton) actor).getText().toString().contains(text)
                || actor instanceof Label && ((Label) actor).getText().toString().contains(text));
    }

    /** The first button whose text is the given text, or null. */
    protected TextButton button(String text) {
        // Needs exact, case-sensitive equality, so button("b") matches neither "Back" nor "B".
        return (TextButton) find(actor -> actor instanceof TextButton && ((TextButton) actor).getText().toString().equals(text));
    }

    protected TextField textField() {
        return (TextField) find(actor -> actor instanceof TextField);
    }

    protected Actor find(Predicate<Actor> wanted) {
        // A frame is rendered first so that actors built by the last screen change exist before
        // the search.
        game.render();
        return find(stage().getRoot(), wanted);
    }

    private static Actor find(Group group, Predicate<Actor> wanted) {
        for (Actor actor : group.getChildren()) {
            if (wanted.test(actor)) return actor;
            // A TextButton is a Group that holds its label. Not descending into it means a text
            // search returns the button itself, which is the actor that takes clicks.
            if (actor instanceof Group && !(actor instanceof TextButton)) {
                Actor found = find((Group) actor, wanted);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The "num" of the question on screen, known by its first code line in the given data file. */
    protected String shownQuestion(String dataFile) {
        game.render();
        String lastNum = "";
        // Only the first code line of each num is compared: lastNum skips further code lines of
        // the same question while they follow one another in the file. Each line is highlighted
        // the way the screen shows it, and a label must equal that text exactly.
        for (XmlReader.Element line : new XmlReader().parse(Gdx.files.internal(dataFile)).getChildrenByName("text")) {
            String num = line.getAttribute("num");
            if (line.getAttribute("type").equals("code") && !num.equals(lastNum)) {
                lastNum = num;
                String shown = new PythonHighlighter(line.getAttribute("data")).getHighlighted();
                if (find(stage().getRoot(), actor -> actor instanceof Label && ((Label) actor).getText().toString().equals(shown)) != null) return num;
            }
        }
        // fail throws, so the return below is never reached.
        fail("no question of " + dataFile + " is shown");
        return null;
    }

    /** The first data of the given type for the question numbered num in the data file. */
    protected static String data(String dataFile, String num, String type) {
        for (XmlReader.Element line : new XmlReader().parse(Gdx.files.internal(dataFile)).getChildrenByName("text")) {
            // Returns the first matching line's data, or null when none matches, which
            // BlanksScreenTest relies on when a question has no answer2.
            if (line.getAttribute("num").equals(num) && line.getAttribute("type").equals(type)) return line.getAttribute("data");
        }
        return null;
    }

    protected void click(String text) {
        Actor actor = find(text);
        if (actor == null) fail("nothing shows \"" + text + "\"");
        click(actor);
    }

    /** A tap in the middle of the actor: touch down, then up. */
    protected void click(Actor actor) {
        // The actor's centre is converted to stage coordinates, which is where a real touch on it
        // would land.
        Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            // The event is fired straight at the actor rather than through the stage's touch
            // handling, so hit testing is skipped. A down followed by an up at the same point
            // counts as a click for the actor's listeners.
            event.setStage(actor.getStage());
            event.setType(type);
            event.setStageX(centre.x);
            event.setStageY(centre.y);
            actor.fire(event);
        }
        // One frame is rendered so that the click's effect is in place before the next lookup.
        game.render();
    }
}
