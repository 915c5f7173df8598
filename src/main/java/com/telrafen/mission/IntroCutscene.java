/*
 * Builds a menu page for a MainMenuScreen. The constructor loads the mask, the title, an optional
 * demo badge and two backdrop models into the owner's fields. It then nests WeightedLayouts into a
 * grid of up to three four-cell rows, beside an optional back-button strip. When a target element
 * is given, onBack switches the owner to that target once the back button reports a press, and
 * updateBackButton registers that button again.
 */
package com.telrafen.mission;

import app.graphics.BufferPool;
import app.graphics.ModelCache;
import app.ui.Alignment;
import app.ui.BlankElement;
import app.ui.Button;
import app.ui.Color;
import app.ui.Element;
import app.ui.LocalizedString;
import app.ui.ScaledWidget;
import app.ui.WeightedLayout;

final class IntroCutscene 
{

	private MainMenuScreen owner;
	private Element target;
	
	private WeightedLayout root;
	private Button backButton;
	
	
	public IntroCutscene(MainMenuScreen owner, float fontSize,
		Element top1, Element middle1,
		Element top2, Element middle2,
		Element top3, Element middle3,
		Element top4, Element middle4,
		Element bottom1, Element bottom2, Element bottom3, Element bottom4,
		Element target)
	{
		this.owner = owner;
		this.target = target;
		
		owner.foreground = BufferPool.getInstance().getMesh("ui/mask");
		owner.copyrightLabel = BufferPool.getInstance().getMesh("cutscenes/title");
		// The demo badge is loaded only when GameHost.fullscreen is set; otherwise the owner field
		// keeps its previous value.
		if (GameHost.fullscreen)
			owner.demoBadge = BufferPool.getInstance().getMesh("cutscenes/demo");
		owner.backdrop = ModelCache.getInstance().load("cutscenes/mainmenu");
		owner.logoTexture = ModelCache.getInstance().load("cutscenes/mainmenu2");

		root = new WeightedLayout();
		root.addChild(new BlankElement(), 1.0f);
		
		WeightedLayout content = new WeightedLayout(true);
		// Root weights of 1 and 4.5 give the blank margin about 18% of the root and the content
		// about 82%.
		root.addChild(content, 4.5f);
		
		WeightedLayout vbox = new WeightedLayout();
		content.addChild(new ScaledWidget(vbox, 10, 5), 5);
		
		Color yellow = new Color(1.0f, 1.0f, 0.0f);
		// A back button exists only when a target is given. It sits in the last fifth of a
		// weight-1 strip beside the weight-5 grid.
		if (target != null)
		{
			backButton = new Button(yellow, LocalizedString.of("back"), fontSize, Alignment.RIGHT);
			
			WeightedLayout right = new WeightedLayout();
			right.addChild(new BlankElement(), 4);
			right.addChild(backButton, 1);
			
			content.addChild(new ScaledWidget(right, 10), 1);
		}
		
		// The top row always has four cells, with null elements replaced by a BlankElement, so the
		// columns stay aligned.
		WeightedLayout row1 = new WeightedLayout(true);
		if (top1 != null)
			row1.addChild(top1, 1);
		else
			row1.addChild(new BlankElement(), 1);

		if (top2 != null)
			row1.addChild(top2, 1);
		else
			row1.addChild(new BlankElement(), 1);

		if (top3 != null)
			row1.addChild(top3, 1);
		else
			row1.addChild(new BlankElement(), 1);

		if (top4 != null)
			row1.addChild(top4, 1);
		else
			row1.addChild(new BlankElement(), 1);
		
		vbox.addChild(row1, 1);
		
		// The bottom row is built only when bottom1 is non-null; all four bottom elements are then
		// added exactly as given.
		if (bottom1 != null)
		{
			WeightedLayout row2 = new WeightedLayout(true);
			row2.addChild(bottom1, 1);
			row2.addChild(bottom2, 1);
			row2.addChild(bottom3, 1);
			row2.addChild(bottom4, 1);
			
			vbox.addChild(row2, 1);
		}
	
		// The middle row is added after the bottom row, so it comes last in vbox, with weight 1.5
		// against 1 for each other row.
		if (middle1 != null)
		{
			WeightedLayout row3 = new WeightedLayout(true);
			row3.addChild(middle1, 1);

			if (middle2 != null)
				row3.addChild(middle2, 1);
			else
				row3.addChild(new BlankElement(), 1);

			if (middle3 != null)
				row3.addChild(middle3, 1);
			else
				row3.addChild(new BlankElement(), 1);

			if (middle4 != null)
				row3.addChild(middle4, 1);
			else
				row3.addChild(new BlankElement(), 1);
			
			vbox.addChild(row3, 1.5f);
		}
	}
	
	public Element getRoot()
	{
		return root;
	}

	/**
	 * backButton is created only when a target was given, so this must only be called in that
	 * case.
	 */
	public void updateBackButton()
	{
		backButton.register();
	}
	
	public boolean onBack()
	{
		// target is checked first, so when there is no target, backButton is never read.
		if (target != null && backButton.isPressed())
		{
			owner.setScreen(target);
			return true;
		}
		
		return false;
	}
	
}
