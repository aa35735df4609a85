/*
 * Holds one sprite's position and draws it. A head (kind 0) steps 16 pixels per update in the
 * direction held in mode and wraps at the edges. Trailers (kind 1) draw the image pair that
 * variant selects. mode and animFrame are static, so all sprites share one direction and one
 * animation counter, and each constructor resets one of them. A state of 1 makes the next update
 * set variant from GameScreen.lastTurn and mode, then return to state 0 without moving.
 */
import javax.microedition.lcdui.Graphics;

public final class Sprite {

	// Coordinates of the sprite
	private int x;
	private int y;
	
	// Direction to move the sprite in
	static byte mode;
	
	// Type of sprite: 0 - train head, 1 - trailer
	private byte kind;
	
	// Graphic frame to render
	byte frame;
	
	// State of the sprite
	byte state;
	
	// For use with trailer sprites
	byte variant;
	private boolean animating;
	/**
	 * Each draw of any animating trailer advances this shared counter.
	 */
	public static byte animFrame;
	
	// A Sprite constructor for the train head
	
	public Sprite(int x, int y) {
		// Store the x,y location of the train head
		this.x = x;
		this.y = y;
		
		// By default, the train head moves up
		mode = 0;
		
		// mode was reset to 0 just above for every sprite, since it is static.
		this.kind = 0;
		this.frame = 0;
	}
	
	// The trailer constructor
	
	public Sprite(int x, int y, byte variant, boolean animating) {
		this.x = x;
		this.y = y;
		this.kind = 1;
		
		// The trailer variant selects the graphic to draw
		this.variant = variant;
		// Resetting the shared animFrame below restarts the cycle for any trailer that is already
		// animating.
		this.animating = animating;
		
		// Reset the animation frame counter
		animFrame = 0;
	}
	
	// Utility methods
	
	public final int getX() {
		return this.x;
	}
	
	public final int getY() {
		return this.y;
	}
	
	public final void setX(int x) {
		this.x = x;
	}
	
	public final void setY(int y) {
		this.y = y;
	}
	
	/**
	 * State 0 moves the sprite, state 1 spends the call choosing a variant without moving, and
	 * other states do nothing.
	 */
	public final void update() {
		switch(state){
		case 0:
			// Update the location of the train head sprite based on
			// the current direction
			
			switch(mode) {
			case 0:
				// Up: a step from 48 lands on 32, and the next call from 32 wraps to 304 instead
				// of reaching 16.
				if(this.y <= 32) {
					this.y = 304;
				} 
				else {
					this.y -= 16;
				}
				break;
				
			case 1:
				// Right: x runs 0, 16, … up to 240, then wraps to 0 on the following call.
				if(this.x >= 240) {
					this.x = 0;
				} 
				else {
					this.x += 16;
				}
				break;
				
			case 2:
				// Down: from 304 the step reaches 320, and the next call wraps to 32.
				if(this.y >= 320) {
					this.y = 32;
				} 
				else {
					this.y += 16;
				}
				break;
				
			case 3:
				// Left: x can reach -16, one step past the left edge, before it wraps to 224.
				if(this.x <= -16) {
					this.x = 224;
				} 
				else {
					this.x -= 16;
				}
				break;
			}
			break;
			
		case 1:
			state = 0;
			// Each lastTurn value gives one of two variants depending on mode; for example,
			// lastTurn 1 with mode 0 gives 8 and any other mode gives 9. A lastTurn outside 0 to 3
			// leaves variant unchanged.
			switch(GameScreen.lastTurn){
			case 0:
				if (mode == 1)
					variant = 4;
				else
					variant = 5;
				break;
			case 1:
				if (mode == 0)
					variant = 8;
				else
					variant = 9;
				break;
			case 2:
				if (mode == 1)
					variant = 7;
				else
					variant = 6;
				break;
			case 3:
				if (mode == 0)
					variant = 10;
				else
					variant = 11;
				break;
			}
			
		}
	}
	
	// Method used to draw the sprites on the screen
	
	public final void draw(Graphics g) {	
		
		switch(kind) {
		case 0:
			// Determine which graphic to render, based in the
			// current sprite's direction
			
			switch(frame) {
			case 0:
				g.drawImage(GameScreen.headUpImage, x, y, 
						Graphics.TOP | Graphics.LEFT);
				break;
				
			case 1:
				g.drawImage(GameScreen.headRightImage, x, y, 
						Graphics.TOP | Graphics.LEFT);
				break;
				
			case 2:
				g.drawImage(GameScreen.headDownImage, x, y, 
						Graphics.TOP | Graphics.LEFT);
				break;
				
			case 3:
				g.drawImage(GameScreen.headLeftImage, x, y, 
						Graphics.TOP | Graphics.LEFT);
				break;
			case 4:
				g.drawImage(GameScreen.headRgtAltImage, x, y, 
						Graphics.TOP | Graphics.LEFT);
				break;
			case 5:
				g.drawImage(GameScreen.headLeftAltImage, x, y, 
						Graphics.TOP | Graphics.LEFT);
				break;
			case 6:
				g.drawImage(GameScreen.headDwnLeftImage, x, y, 
						Graphics.TOP | Graphics.LEFT);
				break;
			case 7:
				g.drawImage(GameScreen.headDwnRightImage, x, y, 
						Graphics.TOP | Graphics.LEFT);
				break;
			}
			
			// frame takes the current mode only after drawing, so a change of direction shows on
			// the next draw; while crashing, the last drawn frame is kept.
			if (GameScreen.crashing == false)
				frame = mode;
			break;
			
		case 1:
			// Variants share image sets in pairs: 0 and 2, 1 and 3, and the variants that update
			// chooses, such as 4 with 11 or 6 with 8.
			switch(variant)
			{
			case 0:
			case 2:
				if (animating){
					// Starting from 0, even counts draw the frame image and odd counts draw the
					// base image. The reset test runs only after odd counts, so counts 0 to 7 give
					// four alternations, and then the counter goes to 8, is reset to 0 and
					// animating ends.
					if (animFrame % 2 == 0){
						g.drawImage(GameScreen.boggiFrame1Image, x, y,
								Graphics.TOP | Graphics.LEFT);
						animFrame++;
					} else{
						g.drawImage(GameScreen.boggiImage, x, y,
								Graphics.TOP | Graphics.LEFT);
						animFrame++;
						// Because animFrame is shared, several animating trailers each advance it,
						// so each one sees only part of the eight-draw cycle, and only the trailer
						// drawing at count 7 clears its own flag.
						if (animFrame >= 7){
							animFrame = 0;
							animating = false;
						}
					}
				}else
					g.drawImage(GameScreen.boggiImage, x, y,
							Graphics.TOP | Graphics.LEFT);
				break;
			case 1:
			case 3:
				if (animating){
					if (animFrame % 2 == 0){
						g.drawImage(GameScreen.boggiFrame2Image, x, y,
								Graphics.TOP | Graphics.LEFT);
						animFrame++;
					} else{
						g.drawImage(GameScreen.boggiRightImage, x, y,
								Graphics.TOP | Graphics.LEFT);
						animFrame++;
						if (animFrame >= 7){
							animFrame = 0;
							animating = false;
						}
					}
				}else
					g.drawImage(GameScreen.boggiRightImage, x, y,
							Graphics.TOP | Graphics.LEFT);
				break;
			case 4:
			case 11:
				if (animating){
					if (animFrame % 2 == 0){
						g.drawImage(GameScreen.boggiRightFrame1Image, x, y,
								Graphics.TOP | Graphics.LEFT);
						animFrame++;
					} else{
						g.drawImage(GameScreen.boggiRightTurnImage, x, y,
								Graphics.TOP | Graphics.LEFT);
						animFrame++;
						if (animFrame >= 7){
							animFrame = 0;
							animating = false;
						}
					}
				}else
					g.drawImage(GameScreen.boggiRightTurnImage, x, y,
							Graphics.TOP | Graphics.LEFT);
				break;
			case 5:
			case 9:
				if (animating){
					if (animFrame % 2 == 0){
						g.drawImage(GameScreen.boggiLeftFrame1Image, x, y,
								Graphics.TOP | Graphics.LEFT);
						animFrame++;
					} else{
						g.drawImage(GameScreen.boggiLeftImage, x, y,
								Graphics.TOP | Graphics.LEFT);
						animFrame++;
						if (animFrame >= 7){
							animFrame = 0;
							animating = false;
						}
					}
				}else
					g.drawImage(GameScreen.boggiLeftImage, x, y,
							Graphics.TOP | Graphics.LEFT);
				break;
			case 6:
			case 8:
				if (animating){
					if (animFrame % 2 == 0){
						g.drawImage(GameScreen.boggiDwnLeftFrame1Image, x, y,
								Graphics.TOP | Graphics.LEFT);
						animFrame++;
					} else{
						g.drawImage(GameScreen.boggiDwnLeftImage, x, y,
								Graphics.TOP | Graphics.LEFT);
						animFrame++;
						if (animFrame >= 7){
							animFrame = 0;
							animating = false;
						}
					}
				}else
					g.drawImage(GameScreen.boggiDwnLeftImage, x, y,
							Graphics.TOP | Graphics.LEFT);
				break;
			case 7:
			case 10:
				if (animating){
					if (animFrame % 2 == 0){
						g.drawImage(GameScreen.boggiDwnRightFrame1Image, x, y,
								Graphics.TOP | Graphics.LEFT);
						animFrame++;
					} else{
						g.drawImage(GameScreen.boggiDwnRightImage, x, y,
								Graphics.TOP | Graphics.LEFT);
						animFrame++;
						if (animFrame >= 7){
							animFrame = 0;
							animating = false;
						}
					}
				}else
					g.drawImage(GameScreen.boggiDwnRightImage, x, y,
							Graphics.TOP | Graphics.LEFT);
			}
			break;
		}
	}
}
