/*
 * Plays four ending cutscenes one after another inside a centred 2:1 band of the screen, then
 * hands the renderer to a new main menu screen. onSizeChanged must run before the first timed
 * frame, because it computes the band geometry, loads the four scenes, selects the first one and
 * its camera, and fetches the mesh used for the black bars. Each onFrameTimed advances the current
 * scene by delta and switches to the next scene once it runs out of frames. It then draws the
 * scene in the band and covers the strips above and below it with the bar mesh. onStop starts the
 * ending music.
 */
package com.telrafen.mission;

import app.audio.MusicPlayer;
import app.graphics.BufferPool;
import app.graphics.Camera;
import app.graphics.GlColor;
import app.graphics.GlSetup;
import app.graphics.MeshBuffer;
import app.graphics.Renderer;
import scene.Scene;
import javax.microedition.khronos.opengles.GL11;

public final class EndingScreen implements MissionStep {

    private Scene endingOne;
    private Scene endingTwo;
    private Scene endingThree;
    private Scene endingFour;
    /**
     * Camera of the scene now playing; it is re-read on every scene switch so the projection
     * follows that scene.
     */
    private Camera sceneState;
    private MeshBuffer uiLayer;
    /**
     * Band geometry set in onSizeChanged: full width, the band's bottom edge and the band height.
     */
    private float screenWidth;
    private float viewportY;
    private float halfHeight;
    
    private Scene currentStage;
    /**
     * Runs from 1 to 4 and always names the scene held in currentStage; the switch below uses it
     * to pick the successor.
     */
    private int stageIndex = 1;
    /**
     * When false, scenes stop advancing but the current frame is still drawn each tick.
     */
    private boolean running = true;
    
    @Override
    public final void onFrame(GL11 gl, float delta) {
        gl.glClearColor(0.f, 0.f, 0.f, 1.f);
        gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT); 
    }
    
    @Override
    public final void onFrameTimed(GL11 gl, float delta, long elapsedMs) {
        // A negative delta skips the whole frame, including drawing.
        if(delta < 0) return;
        
        if(running) {
            // After the fourth scene ends, the main menu is installed and the method returns
            // before rewinding or drawing anything.
            if(!currentStage.hasMoreFrames()) {
                switch(stageIndex) {
                    case 1: currentStage = endingTwo; stageIndex = 2; break;
                    case 2: stageIndex = 3; currentStage = endingThree; break;
                    case 3: stageIndex = 4; currentStage = endingFour; break;
                    case 4: { Renderer.getInstance().setScene(new MainMenuScreen()); return; }
                    default: break;
                }
            	
                // Rewinding makes the newly chosen scene start from its first frame, and its own
                // camera replaces the previous scene's.
                currentStage.rewind();
                sceneState = currentStage.getCamera();
            }
            currentStage.advance(delta);

        }
        
        gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT); 
                	
    	// Limits drawing to the band; for an 800x480 surface, halfHeight is 400 and viewportY is
    	// 0.5 + (480 - 400) / 2 = 40.5, so the band spans y 40 to 440.
    	gl.glViewport(0, (int)viewportY, (int)screenWidth, (int)halfHeight);  
    	
    	gl.glMatrixMode(GL11.GL_PROJECTION);
    	sceneState.draw(gl);	
    	
    	gl.glMatrixMode(GL11.GL_MODELVIEW);
    	
        gl.glDepthFunc(GL11.GL_LEQUAL);
        gl.glDisable(GL11.GL_BLEND);
			
    	sceneState.drawOverlay(gl);
    	this.currentStage.draw(gl);
    	
    	// cinematic bar
    	GlSetup.setupProjection(gl, Renderer.getWidth(), Renderer.getHeight());
    	
    	gl.glColor4f(0, 0, 0, 1);

    	gl.glDisable(GL11.GL_TEXTURE_2D);
    	gl.glDisable(GL11.GL_DEPTH_TEST);
    	gl.glPushMatrix();
    	gl.glLoadIdentity();
    	// Stretches the bar mesh to screen width and viewportY in height, matching the strip left
    	// below the band; the negative factor flips its vertical direction.
    	gl.glScalef(Renderer.getWidth(), -viewportY, 1);

    	this.uiLayer.draw(gl);
    	
    	gl.glPopMatrix();
    	
    	gl.glPushMatrix();
    	gl.glLoadIdentity();
    	// The second bar is shifted up by the height minus viewportY, so it covers the strip above
    	// the band.
    	gl.glTranslatef(0, Renderer.getHeight() - viewportY, 0);
    	gl.glScalef(Renderer.getWidth(), -viewportY, 1);

    	this.uiLayer.draw(gl);
    	// end cinematic bar
    	
    	gl.glPopMatrix();
    	// Restores the depth test, texturing and colour that the bars switched off, so later
    	// drawing starts from the usual state.
    	gl.glEnable(GL11.GL_DEPTH_TEST);
    	gl.glEnable(GL11.GL_TEXTURE_2D);
    	GlColor.applyColor(gl);
    }
    

    @Override
    public final void onViewport(GL11 gl, int width, int height) {
        // reset colors
        gl.glClearColor(0.f, 0.f, 0.f, 1.f);
        gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT); 
    }
    
    @Override
    public final boolean isFinished() {
        // Always false; leaving this screen happens only through setScene in onFrameTimed.
        return false;
    }
    
    @Override
    public final void onSizeChanged(GL11 gl, int width, int height) {
        GlSetup.setupState(gl, width, height);

        screenWidth = width;
        // Integer division gives a band half as tall as the screen is wide, e.g. 400 for a width
        // of 800.
        halfHeight = width/2;
        // Centres the band vertically; the added 0.5 rounds the value when it is cast to int.
        viewportY = 0.5f + (height-halfHeight)/2;
    	gl.glViewport(0, (int)viewportY, width, (int)halfHeight);  
		
		endingOne = new Scene();
		endingOne.load("cutscenes/ending1");
		endingOne.setCameraOffset(width, halfHeight);	
		
		endingTwo = new Scene();
		endingTwo.load("cutscenes/ending2");
		endingTwo.setCameraOffset(width, halfHeight);	
		
		endingThree = new Scene();
		endingThree.load("cutscenes/ending3");
		endingThree.setCameraOffset(width, halfHeight);	
		
		endingFour = new Scene();
		endingFour.load("cutscenes/ending4");
		endingFour.setCameraOffset(width, halfHeight);	
    	
		currentStage = endingOne;
		
		// Each size change reloads every scene and restarts the ending from the first one.
		this.stageIndex = 1;
		
    	sceneState = currentStage.getCamera();
    	
		uiLayer = BufferPool.getInstance().getMesh("ui/ui");
    }
    
    @Override
    public final boolean isSuccessful() {
        return false;
    }
    
    @Override
    public final void onStart() {
    }
    
	@Override
	public final void onStop() {
        // Starts the ending track when the screen stops, passing the second track name along with
        // it.
        MusicPlayer.getInstance().play("music/ending", "music/alien1");
		
	}
    
}
