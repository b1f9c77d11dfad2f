/*
 * Builds a lesson-review screen from scratch on every show(): a top bar of four icon buttons above
 * a scroll pane whose lessonButtons table holds either 33 lesson buttons or a set of activity
 * buttons, as chosen by game.showLessonList. Skin and textures are fetched once on the first show,
 * while the tables and menu window are recreated each time, because hide() clears the stage.
 * Lesson buttons read unlockedLevel and completedLevel from game.menuScreen and write
 * reviewWaiting and currentLesson back to it before switching to the lesson screen. The pop-up
 * menu is rebuilt on each opening and dims the content while it is up.
 */
package com.melvevel.python.lesson;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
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
import com.badlogic.gdx.utils.XmlReader.Element;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.melvevel.python.MainGame;

/**
 * Shows either the list of lessons or the activities, with a top bar
 * and a pop-up menu.
 */
public class ReviewScreen implements Screen {

	private final MainGame game;
	private Stage stage;
	private ScreenViewport viewport;

	public Skin skin;
	
	private Image logoImage;
	private Table rootTable;
	private Table topBar;
	private Table contentTable;
	private ScrollPane scrollPane;
	private Table lessonButtons;
	private XmlReader xmlReader;
	private Element lessonsXml;
	private Window menuWindow;
	private boolean menuOpen;
	/**
	 * Copied from game.showLessonList at the start of each show, so it holds for the whole time
	 * the screen is visible.
	 */
	private boolean lessonListMode;
	private Texture presearchImage;
	private Texture publish0xImage;
	private Texture youtubeImage;
	/**
	 * Lesson titles in file order, with the intro lesson left out, so index i names lesson number
	 * i+1.
	 */
	private Array<String> lessonTitles = new Array<>();


	/**
	 * Guards the one-time lookup of the skin and textures in show(); later shows reuse them.
	 */
	private boolean firstShow = true;

	public ReviewScreen(MainGame game) {
		this.game = game;

		viewport = new ScreenViewport(new OrthographicCamera());
		stage = new Stage(viewport, game.spriteBatch);
	}


	/**
	 * Index i is 0-based and the lesson number is i+1. With unlockedLevel 5, i=4 is clickable and
	 * i=5 is faded. A lesson at or below completedLevel turns green and is clickable even past
	 * unlockedLevel.
	 */
	private void addLessonButton(final int i, final boolean reviewLesson) {

        TextButton lessonButton = new TextButton("", skin, "long");

        // The left pad of 10% of the screen width and the full-width cell give every lesson row
        // the same indent; the row height is fixed at 8% of the screen height.
        lessonButton.padLeft(viewport.getScreenWidth()*0.1f);
        lessonButtons.add(lessonButton).align(Align.left).minWidth(viewport.getScreenWidth()).maxHeight(viewport.getScreenHeight()*0.08f).minHeight(viewport.getScreenHeight()*0.08f);
		lessonButtons.row();
		lessonButton.setText(getLessonTitle(i));
		lessonButton.getLabel().setAlignment(Align.left);
        boolean unlocked = false;

        //Lessons up to the unlocked count are clickable, the rest are faded
        if (i+1 <= game.menuScreen.unlockedLevel) {
            unlocked = true;
		} else {
        	// Faded lessons stay on screen but get no listener, so clicking them does nothing.
        	lessonButton.getLabel().setColor(1,1,1,0.33f);
		}
        if (i+1 <= game.menuScreen.completedLevel) {
            // Green at full alpha replaces the faded colour, so completed lessons never look
            // locked.
            lessonButton.getLabel().setColor(Color.GREEN);
            unlocked = true;
        }

		if (unlocked) {
			//add functionality to the button if already unlocked
			lessonButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
                    // Both fields are set before switching screens, so they are already in place
                    // when the lesson screen is shown.
                    game.menuScreen.reviewWaiting = reviewLesson;
					// Stored as the 1-based lesson number, so the button at i=0 opens lesson 1.
					game.menuScreen.currentLesson = i + 1;
					game.setScreen(game.lessonScreen);
				}
			});
		}
    }

	/**
	 * Adds one button per index 0 to 32, with a 2% top gap before the list and a 0.5% gap before
	 * each row. Indices with no loaded title show "Not Ready"; with 21 titles, i=21 to 32 do.
	 */
	private void addLessonButtons() {

		lessonButtons.row().padTop(viewport.getScreenHeight()*0.02f);

       for(int i = 0; i < 33; i++) {
            boolean reviewLesson;
            //Define which lessons are Review lessons.
            reviewLesson = i==2 || i==4 || i==6 || i==8 || i==9
                    || i==12 || i==14 || i==17 || i==19 || i==21
                    ||  i==22 || i==25 || i==28 || i==30 || i==32;
            lessonButtons.row().padTop(viewport.getScreenHeight()*0.005f);
           addLessonButton(i, reviewLesson);
        }
		
	}

	/**
	 * Falls back to a fixed text when the index is past the titles read from the XML.
	 */
	private String getLessonTitle(int i) {
		if(i < lessonTitles.size) {
			return lessonTitles.get(i);
		}
		return "Not Ready";
	}


	private void addActivityButtons() {

		// Turns on colour markup so the [#FFC66D] tags in the button texts show as colour instead
		// of literal text. The font comes from the shared skin, so hide() switches it off again.
		skin.getFont("defaultFont").getData().markupEnabled= true;

		//Show a random promotional image linking to an external page

		if (!game.menuScreen.isReviewPassed()) {
			//Create the initial ad image
			Actor adImage = new Image(publish0xImage);
			// roll 0 to 3; anything above 1 keeps the initial image
			int rand = MathUtils.random(0,3);
			// Final so the click listener can capture it; each branch assigns it exactly once.
			final String link;
			if(rand == 0) {
				adImage = new Image(youtubeImage);
				link="https://youtube.com/playlist?list=PLACEHOLDER_PLAYLIST_ID";
			}
			else if(rand == 1) {
				adImage = new Image(presearchImage);
				link="https://acme-apps.example/2021/04/23/presearch/";
			}
			else {
				link="https://acme-apps.example/2021/04/23/publish0x/";
			}
			// The ad's height is 12.5% of the screen width, so it keeps a fixed 8:1
			// width-to-height shape; on a 1080-pixel-wide screen it is 135 pixels tall.
			lessonButtons.add(adImage).minWidth(viewport.getScreenWidth()).maxHeight(viewport.getScreenWidth() *0.125f).minHeight(viewport.getScreenWidth()*0.125f).padBottom(viewport.getScreenHeight()*0.03f);
			lessonButtons.row();
			adImage.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					Gdx.net.openURI(link);
				}
			});
		}

		//Here we add the button to review only the code snippets from each lesson
		TextButton gcbcButton = new TextButton("Good Code / Bad Code\n[#FFC66D]Review completed lessons by deciding whether the presented code is good or bad.", skin, "long");
		gcbcButton.padLeft(viewport.getScreenWidth() * 0.1f);
		gcbcButton.padRight(viewport.getScreenWidth() * 0.1f);
		gcbcButton.getLabel().setWrap(true);
		// The height is fixed at 30% of the screen, and wrapping is on, so the second line of text
		// breaks inside the button instead of widening it.
		lessonButtons.add(gcbcButton).align(Align.left).minWidth(viewport.getScreenWidth()).maxHeight(viewport.getScreenHeight() * 0.3f).minHeight(viewport.getScreenHeight() * 0.3f);
		lessonButtons.row();
		gcbcButton.getLabel().setAlignment(Align.left);
		gcbcButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.setScreen(game.gcbcScreen);
			}
		});

		//Here we add the button to review only the fill in the blanks code from each lesson
		TextButton blanksButton = new TextButton("Fill in the Blanks\n[#FFC66D]Review completed lessons by filling in the missing code or output.", skin, "long");
		blanksButton.padLeft(viewport.getScreenWidth() * 0.1f);
		blanksButton.padRight(viewport.getScreenWidth() * 0.1f);
		blanksButton.getLabel().setWrap(true);
		lessonButtons.add(blanksButton).align(Align.left).padTop(viewport.getScreenHeight()*0.06f).minWidth(viewport.getScreenWidth()).maxHeight(viewport.getScreenHeight() * 0.3f).minHeight(viewport.getScreenHeight() * 0.3f);
		lessonButtons.row();
		blanksButton.getLabel().setAlignment(Align.left);
		blanksButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.setScreen(game.blanksScreen);
			}
		});




		// The ad and this button are both shown only while isReviewPassed() is false.
		if (!game.menuScreen.isReviewPassed()) {
			Actor removeAdsButton = new TextButton("Remove Ads", skin, "longMagenta");
			lessonButtons.add(removeAdsButton).minWidth(viewport.getScreenWidth() * 0.6f).minHeight(viewport.getScreenHeight() * 0.06f).padTop(viewport.getScreenHeight() * 0.04f);

			removeAdsButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					MainGame.purchaseManager.purchase("plc_no_ads");
				}
			});
		}
    }
	
	/**
	 * Runs on a window that the menu toggle has just cleared, so it adds every row from empty. The
	 * content table fades to 0.2 alpha behind the window, and each close path restores full alpha.
	 */
	private void buildPopupMenu() {
		
		contentTable.setColor(1,1,1,0.2f);
		Label infoLabel = new Label("New lessons unlock after reviews are passed.", new Label.LabelStyle(skin.getFont("defaultFont"), Color.WHITE));
		infoLabel.setWrap(true);
		infoLabel.setAlignment(Align.center);
		menuWindow.add(infoLabel).expandX().minWidth(viewport.getScreenWidth()*0.74f).padTop(viewport.getScreenHeight()*0.02f);
		menuWindow.row();
		Actor backButton = new TextButton("Back", skin, "long");
		menuWindow.add(backButton).minWidth(viewport.getScreenWidth()*0.33f).minHeight(viewport.getScreenHeight()*0.1f).padTop(viewport.getScreenHeight()*0.08f);
		backButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Resetting the flag keeps the toggle in step, so the next "=" click opens the
				// menu again instead of trying to close it.
				menuOpen = false;
				menuWindow.remove();
				contentTable.setColor(1,1,1,1);
			}
		});

		menuWindow.row();
		Actor removeAdsButton = new TextButton("Remove Ads", skin, "long");
		menuWindow.add(removeAdsButton).minWidth(viewport.getScreenWidth()*0.6f).minHeight(viewport.getScreenHeight()*0.06f).padTop(viewport.getScreenHeight()*0.08f);

		removeAdsButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				MainGame.purchaseManager.purchase("plc_no_ads");
			}
		});

		menuWindow.row();
		Actor restoreButton = new TextButton("Restore Purchases", skin, "long");
		menuWindow.add(restoreButton).minWidth(viewport.getScreenWidth()*0.6f).minHeight(viewport.getScreenHeight()*0.06f).padTop(viewport.getScreenHeight()*0.04f);

		restoreButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				MainGame.purchaseManager.purchaseRestore();
			}
		});

		menuWindow.row();
		menuWindow.add(logoImage).padTop(viewport.getScreenHeight()*0.05f);
		// The image outlives the window, so the last opening's listener is dropped first.
		logoImage.clearListeners();
		logoImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Gdx.net.openURI("https://acme-apps.example");
			}
		});
		
		menuWindow.row();
		Label moreAppsLabel = new Label("More from Acme Apps", new Label.LabelStyle(skin.getFont("defaultFont"), Color.MAGENTA));
		moreAppsLabel.setWrap(true);
		moreAppsLabel.setAlignment(Align.center);
		menuWindow.add(moreAppsLabel).expandX().minWidth(viewport.getScreenWidth()*0.74f).padTop(viewport.getScreenHeight()*0.01f);
		moreAppsLabel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Gdx.net.openURI("https://acme-apps.example");
			}
		});

	}

	/**
	 * Clears first because show() can run many times. It keeps the data attribute of each text
	 * element whose type is title, in document order.
	 */
	private void loadLessonTitles() {
		lessonTitles.clear();
		for(Element e:lessonsXml.getChildrenByName("text")) {
			if (e.getAttribute("type").equals("title")) {
				lessonTitles.add(e.getAttribute("data"));
			}
		}
		//If Lesson Titles Array contains the intro lesson, remove it.
		if(lessonTitles.get(0).startsWith("Welcome to Python")) {
			// With identity matching, the exact string object at index 0 is removed, so the list
			// shifts by one and index i lines up with lesson i+1.
			lessonTitles.removeValue(lessonTitles.get(0), true);
		}
		System.out.println(lessonTitles);
	}

	/**
	 * The delta is unused; stage.act() with no argument takes the frame time from Gdx.graphics.
	 * Catching the back key on each frame keeps it from being passed to the system.
	 */
	private void updateStage(float delta) {

		//continuous listen
		Gdx.input.setCatchBackKey(true);
		
		stage.act();
	}

	@Override
	public void dispose() {
		stage.dispose();
		skin.dispose();
	}

	@Override
	public void hide() {
		// Reset so the next show starts with the menu closed. Clearing the stage drops every
		// actor, which is why show() rebuilds the whole layout.
		System.out.println("review pending? "+game.menuScreen.reviewWaiting);
		menuOpen = false;
		stage.clear();
		// Detaching the stage stops this screen from taking input while another screen is active.
		Gdx.input.setInputProcessor(null);
		skin.getFont("defaultFont").getData().markupEnabled = false;
	}

	@Override
	public void render(float delta) {
		// Clears to a dark grey before the stage draws over it.
		Gdx.gl.glClearColor(0.1f, 0.1f, 0.1f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		updateStage(delta);
		stage.draw();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void resize(int width, int height) {
		// Sizes in show() are computed from the screen size at that time, so a resize changes the
		// layout only at the next show.
		viewport.update(width, height);
	}

	@Override
	public void show() {
		// A true game.showLessonList shows the lesson list, false shows the activities. The B
		// top-bar button sets it true and V sets it false before switching screens.
		this.lessonListMode = game.showLessonList;
		// Only the first show fetches these; the asset manager must already hold the four textures
		// by then.
		if (firstShow) {
			// Reuse the menu screen's skin and the shared assets
			skin = game.menuScreen.skin;
			logoImage = new Image(game.assetManager.get("img/tmd.png", Texture.class));

			presearchImage = game.assetManager.get("img/presearch.png", Texture.class);
			publish0xImage = game.assetManager.get("img/publish0x.png", Texture.class);
			youtubeImage = game.assetManager.get("img/youtube.png", Texture.class);
			firstShow = false;
		}

		//Load the XML file with all the lesson info
		xmlReader = new XmlReader();
		try {
			// The file is parsed again on each show, but only list mode reads lessonsXml.
			lessonsXml = xmlReader.parse(Gdx.files.internal("text/lessons.xml"));
		} catch (NullPointerException e) {
			System.out.println("xml file not initialized");
		}
		rootTable = new Table();
		rootTable.setFillParent(true);
		topBar = new Table();
		contentTable = new Table();
		scrollPane = new ScrollPane(contentTable);
		// The top bar gets 6% of the screen height and the scroll pane at least 86%.
		rootTable.add(topBar).expandX().top().minHeight(viewport.getScreenHeight()*0.06f).maxHeight(viewport.getScreenHeight()*0.06f).fillX();
		rootTable.row();
		rootTable.add(scrollPane).expandX().minHeight(viewport.getScreenHeight()*0.86f);
		
		menuWindow = new Window("", skin);
		// The window is centred and takes 80% of each dimension; on a 1080x1920 screen it is
		// 864x1536 at (108, 192).
		menuWindow.setSize(viewport.getScreenWidth()*0.8f, viewport.getScreenHeight()*0.8f);
		menuWindow.setPosition((viewport.getScreenWidth()/2f - (menuWindow.getWidth()/2f)), viewport.getScreenHeight()/2f - (menuWindow.getHeight()/2f));

		Actor bButton = new TextButton("B", skin, "icon");
		bButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.showLessonList = true;
				game.setScreen(game.selectionScreen);
			}
		});

		Actor vButton = new TextButton("V", skin, "icon");
		vButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.showLessonList = false;
				game.setScreen(game.selectionScreen);
			}
		});

		Actor menuButton = new TextButton("=", skin, "icon");
		menuButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Flips the state; opening clears and refills the window so rows do not pile up
				// over repeated openings.
				menuOpen = !menuOpen;
				if (menuOpen) {
					menuWindow.clear();
					buildPopupMenu();
					stage.addActor(menuWindow);
				} else {
					menuWindow.remove();
					contentTable.setColor(1,1,1,1);
				}
			}
		});
		Actor pButton = new TextButton("p", skin, "icon");
		pButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.setScreen(game.menuScreen);
			}
		});

		topBar.add(bButton).expandX().expandX().minWidth(viewport.getScreenWidth()*0.2f).minHeight(viewport.getScreenHeight()*0.05f);
		topBar.add(vButton).expandX().expandX().minWidth(viewport.getScreenWidth()*0.2f).minHeight(viewport.getScreenHeight()*0.05f);
		topBar.add(menuButton).expandX().expandX().minWidth(viewport.getScreenWidth()*0.2f).minHeight(viewport.getScreenHeight()*0.05f);
		topBar.add(pButton).expandX().expandX().minWidth(viewport.getScreenWidth()*0.2f).minHeight(viewport.getScreenHeight()*0.05f);
		topBar.setBackground(skin.getDrawable("buttonBg"));
		
		stage.addActor(rootTable);
		
		lessonButtons = new Table();
		// The minimum height of 94% is taller than the scroll pane's 86%, so the content can
		// always scroll.
		contentTable.add(lessonButtons).expandX().minHeight(viewport.getScreenHeight()*0.94f).minWidth(viewport.getScreenWidth()).maxWidth(viewport.getScreenWidth());


		if(lessonListMode) {
			loadLessonTitles();
			addLessonButtons();
		} else {
			addActivityButtons();
		}

		// Starts each showing at the top of the list.
		scrollPane.setScrollY(0);
		// Input goes to the stage only after it is fully built.
		Gdx.input.setInputProcessor(stage);
	}

}
