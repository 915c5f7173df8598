/*
 * Builds the title menu for a MainMenuScreen host and handles taps on it. The constructor loads
 * the mask, title and optional demo meshes, plus two models, straight into the host's fields. It
 * then lays out blank space, the title animation and a row holding a twitter icon, its label and a
 * "next" button. refresh registers the three buttons again. onTap switches the host to the root
 * element on "next", or releases the twitter buttons and shows the title text as a toast.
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
import app.ui.TimedAnimation;
import app.ui.WeightedLayout;

final class TitleMenu {
    private MainMenuScreen host;
    private Element root;
    private String title;
   
    private WeightedLayout scene;
    private Button nextButton;
    private Button twitterIcon, twitterLabel;

    public TitleMenu(MainMenuScreen menu, float scale, TimedAnimation titleAnimation, Element rootElement) {
        this.host = menu;
        this.root = rootElement;
        // The animation's string form is kept as the text of the toast shown by onTap.
        this.title = titleAnimation.toString();
        
        this.host.foreground = BufferPool.getInstance().getMesh("ui/mask");
        this.host.copyrightLabel = BufferPool.getInstance().getMesh("cutscenes/title");
        // The demo badge is loaded only in fullscreen; otherwise the host's field is left
        // unchanged.
        if(GameHost.fullscreen) 
        	this.host.demoBadge = BufferPool.getInstance().getMesh("cutscenes/demo");
        
        this.host.backdrop = ModelCache.getInstance().load("cutscenes/mainmenu");
        this.host.logoTexture = ModelCache.getInstance().load("cutscenes/mainmenu2");
       
        scene = new WeightedLayout();
        // Weights 1 and 4.5 leave the top 1/5.5 of the height blank.
        scene.addChild(new BlankElement(), 1.f);
        
        WeightedLayout mainLayout = new WeightedLayout(true);
        scene.addChild(mainLayout, 4.5f);
                
        WeightedLayout titleLayout = new WeightedLayout(true);
		// The title takes five parts of the main column and the button row one part.
		mainLayout.addChild(new ScaledWidget(titleLayout, 10.f, 10.f), 5.f);
	
		Color accent = new Color(1.f,1.f,0.f);
		titleLayout.addChild(titleAnimation, 1.f);
		
		nextButton = new Button(accent, LocalizedString.of("next"), scale, Alignment.RIGHT);
		
		twitterIcon = new Button("ui/twitter");
		twitterIcon.refreshLabel();
		twitterIcon.activateLabel();
		twitterLabel = new Button(accent, LocalizedString.of("twitter"), scale, Alignment.LEFT);
		WeightedLayout buttonLayout = new WeightedLayout();
		buttonLayout.addChild(twitterIcon, 0.5f );
		buttonLayout.addChild(twitterLabel, 1.f);
		buttonLayout.addChild(nextButton, 1.f );
		mainLayout.addChild(new ScaledWidget(buttonLayout, 10.f), 1.f);
    }
    
    public final Element getScene() {
        return scene;
    }
    
    public final void refresh() {
    	nextButton.register();
    	twitterIcon.register();
    	twitterLabel.register();
    }

    public final boolean onTap() {
    	// With a null root, "next" taps are ignored and only the twitter buttons are checked.
    	if(root != null && nextButton.isPressed()) {
    		host.setScreen(root);
    		return true;
    	} else if(twitterIcon.isPressed() || twitterLabel.isPressed()) {
    		twitterIcon.release();
    		twitterLabel.release();
    		// After a twitter tap the method still returns false.
    		GameHost.showToast(title);
    	}
    	return false;
    }
    
}
