/*
 * Root libGDX Game that owns the shared rendering resources (sprite batch, camera, fonts, asset
 * manager) and one instance of each screen, which the screens reach through this object. create
 * sets a 640 by 720 camera, loads fonts sized to the device width, builds every screen once and
 * then opens the splash screen. platform gives screens the host's ad and network queries, and the
 * static purchaseManager is filled in by the Android launcher. dispose releases the batch, the
 * asset manager, each screen and the purchase manager when one is present.
 */
package com.melvevel.python;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.pay.PurchaseManager;
import com.melvevel.python.highlight.LineProcessor;
import com.melvevel.python.lesson.BlanksScreen;
import com.melvevel.python.lesson.GoodCodeBadCodeScreen;
import com.melvevel.python.lesson.LessonMapScreen;
import com.melvevel.python.lesson.LessonScreen;
import com.melvevel.python.lesson.QuizScreen;
import com.melvevel.python.lesson.ReviewScreen;
import com.melvevel.python.lesson.SplashScreen;

public class MainGame extends Game {

	public SpriteBatch spriteBatch;
	public OrthographicCamera camera;
	/**
	 * Title and icon fonts depend on screen width in buildFonts; body and caption always load the
	 * Verdana32 files.
	 */
	public BitmapFont titleFont, bodyFont, captionFont;
	public BitmapFont monoFont, iconFont, largeIconFont;
	public AssetManager assetManager;
    /**
     * Static so the launcher can assign it without a reference to this instance; it stays null
     * until assigned, and dispose checks for that.
     */
    public static PurchaseManager purchaseManager;

	public boolean showLessonList = true;
	/**
	 * On Android this is the AndroidLauncher activity passed to the constructor.
	 */
	public LineProcessor platform;

	public MainGame (LineProcessor platform) {
		this.platform = platform;
	}

	/**
	 * Each screen is built once in create and reused; switching between them goes through
	 * setScreen.
	 */
	public SplashScreen loadingScreen;
	public LessonMapScreen menuScreen;
	public LessonScreen lessonScreen;
	public QuizScreen quizScreen;
	public GoodCodeBadCodeScreen gcbcScreen;
	public BlanksScreen blanksScreen;
	public ReviewScreen selectionScreen;

	// Picks font sizes by screen width
	private void buildFonts() {
		float screenWidth = Gdx.graphics.getWidth();
		// The bounds are exclusive: a width of 1080 takes the 48 set, 720 takes the 32 set with
		// modern64, and exactly 640 fails both tests and takes the 24 set.
		if (screenWidth > 800){
			titleFont = new BitmapFont(Gdx.files.internal("fonts/Verdana48.fnt"), Gdx.files.internal("fonts/Verdana48.png"), false);
			monoFont = new BitmapFont(Gdx.files.internal("fonts/Consolas48.fnt"), Gdx.files.internal("fonts/Consolas48.png"), false);
			// Markup lets strings drawn with monoFont change color inline with bracketed color
			// tags.
			monoFont.getData().markupEnabled = true;
			BitmapFont courierFont = new BitmapFont(Gdx.files.internal("fonts/CourierNew48.fnt"), Gdx.files.internal("fonts/CourierNew48.png"), false);
			// No screen draws with the Courier font, so its texture is released at once.
			courierFont.dispose();
			iconFont = new BitmapFont(Gdx.files.internal("fonts/modern76.fnt"), Gdx.files.internal("fonts/modern76.png"), false);
		} else if (screenWidth > 640){
			titleFont = new BitmapFont(Gdx.files.internal("fonts/Verdana32.fnt"), Gdx.files.internal("fonts/Verdana32.png"), false);
			monoFont = new BitmapFont(Gdx.files.internal("fonts/Consolas32.fnt"), Gdx.files.internal("fonts/Consolas32.png"), false);
			monoFont.getData().markupEnabled = true;
			BitmapFont courierFont = new BitmapFont(Gdx.files.internal("fonts/CourierNew32.fnt"), Gdx.files.internal("fonts/CourierNew32.png"), false);
			courierFont.dispose();
			iconFont = new BitmapFont(Gdx.files.internal("fonts/modern64.fnt"), Gdx.files.internal("fonts/modern64.png"), false);
		} else {
			titleFont = new BitmapFont(Gdx.files.internal("fonts/Verdana24.fnt"), Gdx.files.internal("fonts/Verdana24.png"), false);
			monoFont = new BitmapFont(Gdx.files.internal("fonts/Consolas24.fnt"), Gdx.files.internal("fonts/Consolas24.png"), false);
			monoFont.getData().markupEnabled = true;
			BitmapFont courierFont = new BitmapFont(Gdx.files.internal("fonts/CourierNew24.fnt"), Gdx.files.internal("fonts/CourierNew24.png"), false);
			courierFont.dispose();
			iconFont = new BitmapFont(Gdx.files.internal("fonts/modern48.fnt"), Gdx.files.internal("fonts/modern48.png"), false);
		}
		// Body and caption load the same files as separate BitmapFont objects, each with its own
		// texture, so disposing one leaves the other usable.
		bodyFont = new BitmapFont(Gdx.files.internal("fonts/Verdana32.fnt"), Gdx.files.internal("fonts/Verdana32.png"), false);
		captionFont = new BitmapFont(Gdx.files.internal("fonts/Verdana32.fnt"), Gdx.files.internal("fonts/Verdana32.png"), false);
		largeIconFont = new BitmapFont(Gdx.files.internal("fonts/modern192.fnt"), Gdx.files.internal("fonts/modern192.png"), false);
	}

	@Override
	public void create () {

		// Everything the screens may read from this object is created before the screen
		// constructors run below.
		assetManager = new AssetManager ();

		camera = new OrthographicCamera();
		// Y points up with a 640 by 720 viewport centered at (320, 360); the batch copies this
		// projection once below, so later camera changes need another setProjectionMatrix.
		camera.setToOrtho(false, 640, 720);

		spriteBatch = new SpriteBatch();
		spriteBatch.setProjectionMatrix(camera.combined);

		// Font textures need the GL context, which exists in create but not yet when the
		// constructor runs.
		buildFonts();

		loadingScreen = new SplashScreen(this);
		menuScreen = new LessonMapScreen(this);
		lessonScreen = new LessonScreen(this);
		quizScreen = new QuizScreen(this);
		gcbcScreen = new GoodCodeBadCodeScreen(this);
		blanksScreen = new BlanksScreen(this);
		selectionScreen = new ReviewScreen(this);
		// setScreen hides any current screen and calls show on the splash screen.
		setScreen(loadingScreen);
	}

	@Override
	public void dispose () {
		spriteBatch.dispose();
		assetManager.dispose();
		// Each screen is disposed in its own try block, so a null field only logs and the
		// remaining screens are still disposed.
		try {
			loadingScreen.dispose();
        } catch (NullPointerException n) { System.out.println("loading screen not initialized"); }
        try {
            menuScreen.dispose();
        } catch (NullPointerException n) { System.out.println("menu screen not initialized"); }
        try {
            lessonScreen.dispose();
        } catch (NullPointerException n) { System.out.println("lesson screen not initialized"); }
		try {
			quizScreen.dispose();
		} catch (NullPointerException n) { System.out.println("quiz screen not initialized"); }
		try {
			gcbcScreen.dispose();
		} catch (NullPointerException n) { System.out.println("GCBC screen not initialized"); }
		try {
			blanksScreen.dispose();
		} catch (NullPointerException n) { System.out.println("blanksScreen screen not initialized"); }
		try {
			selectionScreen.dispose();
		} catch (NullPointerException n) { System.out.println("selectionScreen screen not initialized"); }
        // Stays null when no launcher assigned it, so the check avoids calling dispose on null.
        if (purchaseManager != null) purchaseManager.dispose();
	}

	@Override
	public void render () {

		// Game.render passes the frame's delta time to the active screen's render.
		super.render();
	}
}
