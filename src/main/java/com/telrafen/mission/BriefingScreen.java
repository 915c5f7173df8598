/*
 * Runs the pre-mission briefing as a series of steps, each a portrait beside a timed text, ending
 * with a step that holds a difficulty selector and a play button. The constructor picks
 * per-mission tables of portrait paths, text keys and sides. onSizeChanged turns them into widgets
 * and shows step 0. Each showStep rebuilds the layout tree and registers its buttons, and
 * onFrameTimed draws that tree and reacts to presses. goToNextScreen saves the chosen difficulty
 * and swaps in a MissionScreen.
 */
package com.telrafen.mission;

import app.audio.MusicPlayer;
import app.engine.KeyInput;
import app.graphics.GlSetup;
import app.graphics.Listener;
import app.graphics.Renderer;
import app.ui.Alignment;
import app.ui.BlankElement;
import app.ui.Button;
import app.ui.Carousel;
import app.ui.Color;
import app.ui.Element;
import app.ui.LocalizedString;
import app.ui.ScaledWidget;
import app.ui.Sprite;
import app.ui.TimedAnimation;
import app.ui.TouchDispatcher;
import app.ui.WeightedLayout;
import javax.microedition.khronos.opengles.GL11;

public final class BriefingScreen implements Listener
{
	private TouchDispatcher cursor = null;
	/**
	 * Root of the current step's layout, replaced by each showStep and drawn every frame; it stays
	 * null when there are no steps.
	 */
	private Element timeline;
	
	/**
	 * Created in onViewport and drawn by onFrame with delta as its progress.
	 */
	private LoadingScreen renderer;
	private Sprite[] portraits;
	private TimedAnimation[] texts;
	private TimedAnimation currentText;
	private Button nextButton;
	private Button skipButton;
	private Button playButton;
	private Carousel difficultySelector;
	/**
	 * The three tables are parallel: entry i of each describes step i, and each has stepCount
	 * entries once a known mission is chosen.
	 */
	private String[] portraitPaths = new String[0];
	/**
	 * True puts the portrait before the text and leaves it unmirrored; false puts the text first
	 * and mirrors the portrait.
	 */
	private boolean[] facesLeft = new boolean[0];
	private LocalizedString[] briefingKeys = new LocalizedString[0];
	/**
	 * Index of the step now shown; showStep sets it and the button handlers move it forward.
	 */
	private int currentIndex = 0;
	private int stepCount = 0;
	/**
	 * When set, the first skip jumps to the second-to-last step instead of straight to the final
	 * one.
	 */
	private boolean skipToEnd = false;
	private MissionStep game;
	private MenuItemSource navigator;
	private int missionIndex;

	/**
	 * Only fills the tables; the widgets are built later in onSizeChanged, once a GL context
	 * exists.
	 */
	public BriefingScreen(MissionStep game, MenuItemSource navigator, int missionIndex, boolean skipToEnd)
	{
		this.skipToEnd = skipToEnd;
		this.game = game;
		this.navigator = navigator;
		this.missionIndex = missionIndex;
		
		// Missions 1 to 14 use briefing keys numbered one lower, e.g. mission 3 reads briefing_2_0
		// to briefing_2_4. Any other index leaves stepCount at 0 and the tables empty, and
		// onFrameTimed then goes straight to the mission.
		switch(missionIndex)
		{
		case 1:
			stepCount = 8;
			portraitPaths = new String[] { "ui/alien1", "ui/girl", "ui/alien1", "ui/girl", "ui/alien1", "ui/girl", "ui/tutorial", "ui/mission1" };
			// Index 6 uses the tutorial key in place of a numbered briefing key, so the last key,
			// briefing_0_6, sits at index 7.
			briefingKeys = new LocalizedString[] { LocalizedString.of("briefing_0_0"), LocalizedString.of("briefing_0_1"), LocalizedString.of("briefing_0_2"), LocalizedString.of("briefing_0_3"), LocalizedString.of("briefing_0_4"), LocalizedString.of("briefing_0_5"), LocalizedString.of("tutorial"), LocalizedString.of("briefing_0_6") };
			// New boolean arrays start all false, so only the listed indices put the portrait
			// first; here steps 1, 3 and 5 are text-first and mirrored.
			facesLeft = new boolean[8];
			facesLeft[0] = true;
			facesLeft[2] = true;
			facesLeft[4] = true;
			facesLeft[6] = true;
			facesLeft[7] = true;
			break;
		case 2:
			stepCount = 6;
			portraitPaths = new String[] { "ui/general", "ui/firefighter", "ui/general", "ui/tanker", "ui/firefighter", "ui/mission2" };
			briefingKeys = new LocalizedString[] { LocalizedString.of("briefing_1_0"), LocalizedString.of("briefing_1_1"), LocalizedString.of("briefing_1_2"), LocalizedString.of("briefing_1_3"), LocalizedString.of("briefing_1_4"), LocalizedString.of("briefing_1_5") };
			facesLeft = new boolean[6];
			facesLeft[0] = true;
			facesLeft[2] = true;
			facesLeft[4] = true;
			facesLeft[5] = true;
			break;
		case 3:
			stepCount = 5;
			portraitPaths = new String[] { "ui/general", "ui/pilot", "ui/general", "ui/pilot", "ui/mission3" };
			briefingKeys = new LocalizedString[] { LocalizedString.of("briefing_2_0"), LocalizedString.of("briefing_2_1"), LocalizedString.of("briefing_2_2"), LocalizedString.of("briefing_2_3"), LocalizedString.of("briefing_2_4") };
			facesLeft = new boolean[5];
			facesLeft[0] = true;
			facesLeft[2] = true;
			facesLeft[4] = true;
			break;
		case 4:
			stepCount = 6;
			portraitPaths = new String[] { "ui/alien1", "ui/alien1", "ui/alien2", "ui/alien1", "ui/alien2", "ui/mission4" };
			briefingKeys = new LocalizedString[] { LocalizedString.of("briefing_3_0"), LocalizedString.of("briefing_3_1"), LocalizedString.of("briefing_3_2"), LocalizedString.of("briefing_3_3"), LocalizedString.of("briefing_3_4"), LocalizedString.of("briefing_3_5") };
			facesLeft = new boolean[6];
			facesLeft[0] = true;
			facesLeft[1] = true;
			facesLeft[3] = true;
			facesLeft[5] = true;
			break;
		case 5:
			stepCount = 7;
			portraitPaths = new String[] { "ui/general", "ui/tanker", "ui/alien1", "ui/general", "ui/tanker", "ui/general", "ui/mission5" };
			briefingKeys = new LocalizedString[] { LocalizedString.of("briefing_4_0"), LocalizedString.of("briefing_4_1"), LocalizedString.of("briefing_4_2"), LocalizedString.of("briefing_4_3"), LocalizedString.of("briefing_4_4"), LocalizedString.of("briefing_4_5"), LocalizedString.of("briefing_4_6") };
			facesLeft = new boolean[7];
			facesLeft[0] = true;
			facesLeft[3] = true;
			facesLeft[6] = true;
			break;
		case 6:
			stepCount = 5;
			portraitPaths = new String[] { "ui/general", "ui/pilot", "ui/general", "ui/pilot", "ui/mission6" };
			briefingKeys = new LocalizedString[] { LocalizedString.of("briefing_5_0"), LocalizedString.of("briefing_5_1"), LocalizedString.of("briefing_5_2"), LocalizedString.of("briefing_5_3"), LocalizedString.of("briefing_5_4") };
			facesLeft = new boolean[5];
			facesLeft[0] = true;
			facesLeft[2] = true;
			facesLeft[4] = true;
			break;
		case 7:
			stepCount = 6;
			portraitPaths = new String[] { "ui/guy", "ui/alien1", "ui/guy", "ui/alien1", "ui/guy", "ui/mission7" };
			briefingKeys = new LocalizedString[] { LocalizedString.of("briefing_6_0"), LocalizedString.of("briefing_6_1"), LocalizedString.of("briefing_6_2"), LocalizedString.of("briefing_6_3"), LocalizedString.of("briefing_6_4"), LocalizedString.of("briefing_6_5") };
			facesLeft = new boolean[6];
			facesLeft[0] = true;
			facesLeft[2] = true;
			facesLeft[4] = true;
			facesLeft[5] = true;
			break;
		case 8:
			stepCount = 5;
			portraitPaths = new String[] { "ui/scientist", "ui/pilot", "ui/scientist", "ui/scientist", "ui/mission8" };
			briefingKeys = new LocalizedString[] { LocalizedString.of("briefing_7_0"), LocalizedString.of("briefing_7_1"), LocalizedString.of("briefing_7_2"), LocalizedString.of("briefing_7_3"), LocalizedString.of("briefing_7_4") };
			facesLeft = new boolean[5];
			facesLeft[0] = true;
			facesLeft[2] = true;
			facesLeft[3] = true;
			facesLeft[4] = true;
			break;
		case 9:
			stepCount = 6;
			portraitPaths = new String[] { "ui/guy", "ui/lady", "ui/guy", "ui/general", "ui/lady", "ui/mission9" };
			briefingKeys = new LocalizedString[] { LocalizedString.of("briefing_8_0"), LocalizedString.of("briefing_8_1"), LocalizedString.of("briefing_8_2"), LocalizedString.of("briefing_8_3"), LocalizedString.of("briefing_8_4"), LocalizedString.of("briefing_8_5") };
			facesLeft = new boolean[6];
			facesLeft[0] = true;
			facesLeft[2] = true;
			facesLeft[3] = true;
			facesLeft[5] = true;
			break;
		case 10:
			stepCount = 7;
			portraitPaths = new String[] { "ui/scientist", "ui/general", "ui/scientist", "ui/scientist", "ui/alien2", "ui/scientist", "ui/mission10" };
			briefingKeys = new LocalizedString[] { LocalizedString.of("briefing_9_0"), LocalizedString.of("briefing_9_1"), LocalizedString.of("briefing_9_2"), LocalizedString.of("briefing_9_3"), LocalizedString.of("briefing_9_4"), LocalizedString.of("briefing_9_5"), LocalizedString.of("briefing_9_6") };
			facesLeft = new boolean[7];
			facesLeft[0] = true;
			facesLeft[2] = true;
			facesLeft[3] = true;
			facesLeft[5] = true;
			facesLeft[6] = true;
			break;
		case 11:
			stepCount = 3;
			portraitPaths = new String[] { "ui/guy", "ui/guy", "ui/mission11" };
			briefingKeys = new LocalizedString[] { LocalizedString.of("briefing_10_0"), LocalizedString.of("briefing_10_1"), LocalizedString.of("briefing_10_2") };
			// All three steps put the portrait first, so none is mirrored.
			facesLeft = new boolean[] { true, true, true };
			break;
		case 12:
			stepCount = 6;
			portraitPaths = new String[] { "ui/tanker", "ui/general", "ui/tanker", "ui/general", "ui/tanker", "ui/mission12" };
			briefingKeys = new LocalizedString[] { LocalizedString.of("briefing_11_0"), LocalizedString.of("briefing_11_1"), LocalizedString.of("briefing_11_2"), LocalizedString.of("briefing_11_3"), LocalizedString.of("briefing_11_4"), LocalizedString.of("briefing_11_5") };
			facesLeft = new boolean[6];
			facesLeft[0] = true;
			facesLeft[2] = true;
			facesLeft[3] = true;
			facesLeft[5] = true;
			break;
		case 13:
			stepCount = 5;
			portraitPaths = new String[] { "ui/alien2", "ui/alien1", "ui/alien2", "ui/alien1", "ui/mission13" };
			briefingKeys = new LocalizedString[] { LocalizedString.of("briefing_12_0"), LocalizedString.of("briefing_12_1"), LocalizedString.of("briefing_12_2"), LocalizedString.of("briefing_12_3"), LocalizedString.of("briefing_12_4") };
			facesLeft = new boolean[5];
			facesLeft[0] = true;
			facesLeft[2] = true;
			facesLeft[3] = true;
			facesLeft[4] = true;
			break;
		case 14:
			stepCount = 6;
			portraitPaths = new String[] { "ui/girl", "ui/guy", "ui/alien1", "ui/general", "ui/alien2", "ui/mission14" };
			briefingKeys = new LocalizedString[] { LocalizedString.of("briefing_13_0"), LocalizedString.of("briefing_13_1"), LocalizedString.of("briefing_13_2"), LocalizedString.of("briefing_13_3"), LocalizedString.of("briefing_13_4"), LocalizedString.of("briefing_13_5") };
			facesLeft = new boolean[6];
			facesLeft[0] = true;
			facesLeft[2] = true;
			facesLeft[3] = true;
			facesLeft[5] = true;
			break;
		}
	}

	/**
	 * The carousel index (0, 1 or 2) is saved as the difficulty before the mission screen replaces
	 * this one, whether play or a next or skip press on the final step leads here.
	 */
	private void goToNextScreen()
	{
		GameSettings.setDifficulty(difficultySelector.getIndex());
		Renderer.getInstance().setScene(new MissionScreen(game, navigator, this.missionIndex, false));
	}

	/**
	 * Rebuilds the whole layout for step n rather than editing the old tree, then clears the
	 * dispatcher and registers only this step's controls.
	 */
	private void showStep(int n)
	{
		// With no steps, onSizeChanged's call to showStep(0) returns here and timeline stays null;
		// onFrameTimed leaves before drawing in that case.
		if((stepCount <= 0) || (n > stepCount))
			return;

		// The final step always puts the portrait first, whatever facesLeft holds, and replaces
		// the skip and next row with the difficulty selector and the play button.
		if(n == stepCount - 1)
		{
			WeightedLayout left = new WeightedLayout(true);
			timeline = new ScaledWidget(left, 5, 10);
			WeightedLayout right;
			WeightedLayout prev;

			prev = new WeightedLayout();
			right = new WeightedLayout();

			// Six parts go to the content row and one part to the button row.
			left.addChild(prev, 6);
			left.addChild(right, 1);
			

			prev.addChild(portraits[n], 1.3f);
			prev.addChild(new BlankElement(), 0.2f);
			prev.addChild( texts[n], 2);

			right.addChild(difficultySelector, 1);
			right.addChild(playButton, 1);
			
			timeline.layout(0, 0, Renderer.getWidth(), Renderer.getHeight());

			currentIndex = n;
			currentText = texts[n];
			
			// After clearing, only the selector, play and next buttons are registered again; skip
			// is left out on the final step.
			TouchDispatcher.getInstance().clear();
			
			difficultySelector.register();
			playButton.register();
			nextButton.register();
		}
		else
		{
			WeightedLayout left = new WeightedLayout(true);
			timeline = new ScaledWidget(left, 5, 10);
			WeightedLayout right;
			WeightedLayout prev;

			prev = new WeightedLayout(false);
			right = new WeightedLayout();

			// Skip sits at the left end and next at the right, with a blank cell of equal weight
			// between them.
			skipButton.setAlignment(Alignment.LEFT);
			nextButton.setAlignment(Alignment.RIGHT);

			right.addChild(skipButton, 1);
			right.addChild(new BlankElement(), 1);
			right.addChild(nextButton, 1);

			if(facesLeft[n])
			{
				prev.addChild(portraits[n], 1);
				prev.addChild(new BlankElement(), 0.1f);
				prev.addChild(texts[n], 2);
			}
			else
			{
				prev.addChild(texts[n], 2);
				prev.addChild(new BlankElement(), 0.1f);
				prev.addChild(portraits[n], 1);
			}

			// Content gets eight parts to the button row's one, more than the final step's six to
			// one.
			left.addChild(prev, 8);
			left.addChild(right, 1);
			
			// The layout is computed once per step against the full renderer size; onSizeChanged
			// rebuilds every widget and shows step 0 again.
			timeline.layout(0, 0, Renderer.getWidth(), Renderer.getHeight() );

			currentIndex = n;
			currentText = texts[n];

			TouchDispatcher.getInstance().clear();
			
			skipButton.register();
			nextButton.register();
		}
	}

	@Override
	public void onStart()
	{
	}

	@Override
	public void onStop()
	{
		// Restarts the menu music when this screen is replaced.
		MusicPlayer.getInstance().play("music/menu", "music/menu");
	}

	@Override
	public final void onFrame(GL11 gl, float delta)
	{
		renderer.setProgress(delta);
		renderer.draw(gl);
	}

	@Override
	public final void onFrameTimed(GL11 gl, float delta, long microseconds)
	{
		// A negative delta skips the whole frame.
		if(delta < 0)
			return;

		// No briefing exists for this mission index, so the mission starts at once without the
		// difficulty setting being written.
		if(stepCount <= 0)
		{
			Renderer.getInstance().setScene(new MissionScreen(game, navigator, this.missionIndex, false));
			return;
		}

		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);

		gl.glViewport(0, 0, Renderer.getWidth(), Renderer.getHeight());
		gl.glClear(GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);

		gl.glLoadIdentity();
		// Top and bottom are swapped, so y = 0 is the top edge and one unit is one pixel.
		gl.glOrthof(0, Renderer.getWidth(), Renderer.getHeight(), 0, -10000, 10000);

		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glDepthFunc(GL11.GL_LEQUAL);
		gl.glDisable(GL11.GL_BLEND);
		gl.glDisable(GL11.GL_DEPTH_TEST);
		gl.glEnable(GL11.GL_BLEND);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

		// Interleaved vertices: three position floats at byte 0 and two texture coordinate floats
		// at byte 12, so 5 floats × 4 bytes = 20 bytes per vertex.
		gl.glVertexPointer(3, GL11.GL_FLOAT, 20, 0);
		gl.glTexCoordPointer(2, GL11.GL_FLOAT, 20, 12);

		timeline.draw(gl, delta);

		// The back key schedules the menu, but the button checks below still run in this same
		// frame.
		if(KeyInput.isBack())
		{
			Renderer.getInstance().setScene(new MenuScreen(navigator));
		}

		if(nextButton.isPressed())
		{
			nextButton.release();

			// A press before the text finishes calls reset on it and stays on the same step.
			if(currentText.isFinished())
			{
				if(currentIndex >= stepCount - 1)
				{
					goToNextScreen();
				}
				else
				{
					currentIndex++;
					showStep(currentIndex);
				}
			}
			else
			{
				currentText.reset();
			}
		}

		if(skipButton.isPressed())
		{
			skipButton.release();

			// Example with stepCount 6 at step 1: with skipToEnd, the first skip shows step 4 and
			// a second shows step 5, the final one; without it, step 5 comes at once.
			if(currentIndex >= stepCount - 1)
			{
				goToNextScreen();
			}
			else
			{
				if( skipToEnd && (currentIndex != stepCount - 2) )
					currentIndex = stepCount - 2;
				else
					currentIndex = stepCount - 1;

				showStep(currentIndex);
			}
		}

		// Only the final step's layout holds and registers the play button.
		if(playButton.isPressed())
		{
			playButton.release();
			goToNextScreen();
		}
	}

	@Override
	public final void onViewport(GL11 gl, int w, int h)
	{
		// Strings are loaded before any widget is built from them, and the loading renderer that
		// onFrame draws is created here.
		LocalizedString.load(gl, GameSettings.language, true);

		renderer = new LoadingScreen(gl);
		GlSetup.setupState(gl, w, h);
		gl.glClearColor(0, 0, 0, 1);
	}

	@Override
	public final void onSizeChanged(GL11 gl, int w, int h)
	{
		LocalizedString.load(gl, GameSettings.language, false);
		
		GlSetup.setupState(gl, Renderer.getWidth(), Renderer.getHeight());
		GlSetup.setupProjection(gl, Renderer.getWidth(), Renderer.getHeight());

		// For width 800: 800 × 0.08125 = 65, × 0.9 = 58.5, × 0.55 = 32.175; the factor 1.0 changes
		// nothing. Play uses 1.2 times this size.
		float textScale = w * 0.08125f * 1.0f * 0.9f * 0.55f;
		final Color textColor = new Color();
		final Color focusColor = new Color(1, 1, 0);

		skipButton = new Button(focusColor, LocalizedString.of("skip"), textScale * 1, Alignment.CENTER);
		playButton = new Button(focusColor, LocalizedString.of("play"), 1.2f * textScale, Alignment.RIGHT);
		nextButton = new Button(focusColor, LocalizedString.of("next"), textScale * 1, Alignment.RIGHT);
		difficultySelector = new Carousel(focusColor, LocalizedString.of("difficulty"), textScale, Alignment.LEFT);
		
		// Frames are added in order, so carousel indexes 0 to 2 match difficulty_0 to
		// difficulty_2, the range GameSettings.difficulty is set into just below.
		difficultySelector.addFrame(textColor, LocalizedString.of("difficulty_0"));
		difficultySelector.addFrame(textColor, LocalizedString.of("difficulty_1"));
		difficultySelector.addFrame(textColor, LocalizedString.of("difficulty_2"));
		
		difficultySelector.setIndex(GameSettings.difficulty);
		
		// One sprite and one text per step, indexed like the constructor's tables; with no steps
		// both arrays are empty and the loop does nothing.
		this.portraits = new Sprite[stepCount];
		this.texts = new TimedAnimation[stepCount];

		for(int i = 0 ; i < stepCount ; ++i)
		{
			portraits[i] = new Sprite(portraitPaths[i]);
			portraits[i].setFitToBox(true);
			portraits[i].setCentered(false);
			portraits[i].setAutoSize();
			// The final step is true in every mission's table, so its portrait is never mirrored
			// even though its layout ignores facesLeft.
			if(!facesLeft[i])
				portraits[i].mirror();
			texts[i] = new TimedAnimation(textColor, briefingKeys[i], textScale, 20, null);
		}

		// Skip and next are registered again after showStep; when there are no steps showStep
		// returns early and these are the only two registrations.
		showStep(0);
		
		skipButton.register();
		nextButton.register();
	}
}
