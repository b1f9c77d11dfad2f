/*
 * Shows an animated logo with a progress bar under it while assets load through the game's asset
 * manager, then switches to the menu screen. show() builds the logo sprite and the atlas animation
 * and queues the assets. Each render() call first advances loading through updateLoading, then
 * draws the bar and the current animation frame. render and dispose rely on show having run first,
 * because that is where logoSprite, logoAtlas and logoAnimation are set.
 */
package com.melvevel.python.lesson;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.melvevel.python.MainGame;

public class SplashScreen implements Screen {
    private final MainGame game;
    private Viewport viewport;

    private TextureAtlas logoAtlas;
    private Animation<TextureRegion> logoAnimation;

    /**
     * Created when the screen is constructed; its size sets the width and position of both the
     * logo and the bar.
     */
    private Texture logoTexture = new Texture(Gdx.files.internal("img/logo.png"));
    private ShapeRenderer shapeRenderer;

    /**
     * Turns true once the shown progress passes 0.1, and from then on the animation clock runs.
     */
    private boolean loadingStarted;

    private float loadProgress;
    private Sprite logoSprite;
    private float elapsedTime;

    public SplashScreen(MainGame game) {
        this.game = game;
        shapeRenderer = new ShapeRenderer();
        this.viewport = new FillViewport(640, 720, new OrthographicCamera());
    }


    /**
     * Only queues the files; they are loaded a step at a time by assetManager.update() in
     * updateLoading.
     */
    private void loadAssets() {
        game.assetManager.load("ui/skin-composer-ui.atlas", TextureAtlas.class);
        game.assetManager.load("img/tmd.png", Texture.class);
        game.assetManager.load("img/blank.png", Texture.class);
        game.assetManager.load("img/blank2.png", Texture.class);
        game.assetManager.load("img/blank3.png", Texture.class);
        game.assetManager.load("img/plcLogo.png", Texture.class);
        game.assetManager.load("img/introLogo.png", Texture.class);
        game.assetManager.load("img/presearch.png", Texture.class);
        game.assetManager.load("img/publish0x.png", Texture.class);
        game.assetManager.load("img/youtube.png", Texture.class);
        game.assetManager.load("img/pythonLogo128.png", Texture.class);
        game.assetManager.load("img/pythonLogo128light.png", Texture.class);
        game.assetManager.load("img/pythonLogo128bw.png", Texture.class);
    }

    private void updateLoading(float delta) {
        Gdx.input.setCatchBackKey(true);

        if (loadingStarted) { //if load has started, then start the timer
            // Uses the frame time from Gdx.graphics rather than the delta parameter.
            elapsedTime += Gdx.graphics.getDeltaTime();
        }

            //Lerp the shown progress towards the asset manager's progress,
            //and only go to the next screen once it has nearly caught up.
            loadProgress = MathUtils.lerp(loadProgress, game.assetManager.getProgress(), 0.1f);


        if (loadProgress > 0.1f) loadingStarted = true;

        // update() returns true once every queued asset is loaded. The second check waits for the
        // shown bar to come within 0.001 of that progress. Each lerp shrinks the gap by 10%, so a
        // full gap of 1.0 closes in about 66 frames.
        if (game.assetManager.update() && loadProgress > game.assetManager.getProgress() - 0.001f) {
            game.setScreen(game.menuScreen);
        }
    }

    @Override
    public void dispose() {
        shapeRenderer.dispose();
        logoTexture.dispose();
        logoAtlas.dispose();
    }

    @Override
    public void hide() {
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float delta) {

        Gdx.gl.glClearColor(0.1f, 0.1f, 0.1f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        updateLoading(delta);

        // render the loading bar
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        {
            // loading bar
            shapeRenderer.setColor(Color.BLACK);
            // The bar spans the sprite's width, is 7 units tall and sits 15 below the logo. It is
            // centred on (320, 360), the middle of the 640x720 viewport.
            shapeRenderer.rect(320 - logoSprite.getWidth() / 2, 360 - logoSprite.getHeight() / 2 - 15, logoSprite.getWidth(), 7);
            shapeRenderer.setColor(0.2f, 0.4f, 0.6f, 1f);

            // The filled part is drawn over the black background, scaled by the shown progress.
            shapeRenderer.rect(320 - logoSprite.getWidth() / 2, 360 - logoSprite.getHeight() / 2 - 15, loadProgress * logoSprite.getWidth(), 7);

            shapeRenderer.end();
        }

        game.spriteBatch.begin();
        // With looping off, the last frame stays on screen after the animation ends.
        game.spriteBatch.draw(logoAnimation.getKeyFrame(elapsedTime, false), 320 - logoSprite.getWidth() / 2, 360 - logoSprite.getHeight() / 2);
        game.spriteBatch.end();
    }

    @Override
    public void resize(int width, int height) {
        this.viewport.update(width, height);
    }

    @Override
    public void resume() {
    }

    @Override
    public void show() {
        // Uses the game's camera, not this screen's viewport camera.
        shapeRenderer.setProjectionMatrix(game.camera.combined);

        loadProgress = 0.0f;
        logoSprite = new Sprite(logoTexture);

        // load the atlas regions and play them as the logo animation
        logoAtlas = new TextureAtlas("img/logo.atlas");
        // Plays every region in the atlas at 12 frames per second.
        logoAnimation = new Animation<TextureRegion>(1/12f, logoAtlas.getRegions());
        loadAssets();
    }
}
