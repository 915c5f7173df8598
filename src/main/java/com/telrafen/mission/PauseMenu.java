/*
 * Shows a pause overlay with resume, restart and end buttons on a black screen. show opens it.
 * While hidden, render draws nothing and returns false; otherwise it draws the menu, acts on a
 * pressed button and returns true. Restart and end replace the renderer's scene through the
 * selector, while resume hides the menu and calls owner.onStart.
 */
package com.telrafen.mission;

import app.audio.SoundManager;
import app.graphics.GlColor;
import app.graphics.GlSetup;
import app.graphics.Listener;
import app.graphics.Renderer;
import app.ui.Alignment;
import app.ui.Button;
import app.ui.Color;
import app.ui.Element;
import app.ui.LocalizedString;
import app.ui.ScaledWidget;
import app.ui.TouchDispatcher;
import app.ui.WeightedLayout;
import javax.microedition.khronos.opengles.GL11;

public final class PauseMenu 
{

	private boolean visible = false;
	
	private Listener owner;
	
	private MenuItemSource selector;
	
	private int missionIndex;
	
	private Element menu;
	
	private Button resumeButton;
	private Button restartButton;
	private Button endButton;
	
	
	public PauseMenu(Listener owner, MenuItemSource selector, int missionIndex)
	{
		this.owner = owner;
		this.selector = selector;
		this.missionIndex = missionIndex;
		
		// The font size is 8.125% of the screen height, so a 720-pixel height gives 58.5.
		float fontSize = (Renderer.getHeight() * 0.08125f) * 1.0f;
		
		Color yellow = new Color(1, 1, 0);
		resumeButton = new Button(yellow, LocalizedString.of("resume_game"), fontSize, Alignment.CENTER);
		restartButton = new Button(yellow, LocalizedString.of("restart_mission"), fontSize, Alignment.CENTER);
		endButton = new Button(yellow, LocalizedString.of("end_mission"), fontSize, Alignment.CENTER);
		
		WeightedLayout vbox = new WeightedLayout(true);
		vbox.addChild(resumeButton, 1);
		vbox.addChild(restartButton, 1);
		vbox.addChild(endButton, 1);
		
		menu = new ScaledWidget(vbox, 10);	
		// The menu is laid out once, at construction, over the full screen, using the renderer
		// size at that moment.
		menu.layout(0, 0, Renderer.getWidth(), Renderer.getHeight());
		
		resumeButton.register();
		restartButton.register();
		endButton.register();
	}
	
	public void show()
	{
		if (!visible)
		{
			// The dispatcher is cleared and the three buttons registered again, only when the menu
			// changes from hidden to visible.
			TouchDispatcher.getInstance().clear();
			resumeButton.register();
			restartButton.register();
			endButton.register();
			
			visible = true;
		}
	}
	
	public boolean render(GL11 gl, float timeStep)
	{
		if (visible)
		{
			GlSetup.setupState(gl, Renderer.getWidth(), Renderer.getHeight());
			GlSetup.setupProjection(gl, Renderer.getWidth(), Renderer.getHeight());
	
			GlColor.applyColor(gl);
	
			gl.glClearColor(0, 0, 0, 1);
			// Colour, depth and stencil buffers are all cleared, so the menu is drawn on plain
			// black.
			gl.glClear(GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);
						
			gl.glEnable(GL11.GL_BLEND);
			gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
					
			menu.draw(gl, timeStep);
			
			gl.glDisable(GL11.GL_BLEND);

			// At most one button acts per frame, checked in the order restart, end, resume.
			// Restart loads the scene selector.getIcon returns for missionIndex and end loads
			// selector.getRoot, both after stopping all sounds.
			if (restartButton.isPressed())
			{
				SoundManager.getInstance().stopAll();
				Renderer.getInstance().setScene(selector.getIcon(missionIndex));
			}
			else if (endButton.isPressed())
			{
				SoundManager.getInstance().stopAll();
				Renderer.getInstance().setScene(selector.getRoot());
			}
			else if (resumeButton.isPressed())
			{
				visible = false;
				// visible is already false when owner.onStart runs, so the next render returns
				// false.
				owner.onStart();
			}
			
			return true;
		}
					
		return false;
	}

	public boolean isVisible()
	{
		return visible;
	}
}
