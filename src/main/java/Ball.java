/*
 * Simulates one object in a ten-slot triangular rack that tips over and slides when struck, using
 * integer fixed-point motion. initSizes must run once after the shared sprites array is filled,
 * because it derives the per-frame contact offsets, halfHeight and hitRange from sprites 0 and 1;
 * setSlot then places each instance. collide handles a hit from an outside sprite and returns
 * adjusted striker velocities through one static array that every instance shares. collideWith
 * passes motion between two instances, and update advances a knocked instance each frame. Frame 0
 * is the resting state, and any hit switches to frames 1 to 8, chosen from angle in 45-degree
 * sectors.
 */
import javax.microedition.lcdui.game.Sprite;

public final class Ball {
	static final Sprite[] sprites = new Sprite[9];
	static int halfHeight;
	static int hitRange;
	
	// per-frame offsets of the contact point inside the sprite
	static int[] offsetX = new int[10];
	static int[] offsetY = new int[10];
	
	int posX;
	int posY;
	int velX;
	/**
	 * energy is the vertical counterpart of velX: update moves posY up by 189*energy/48000, while
	 * velX moves posX by 110*velX/20000.
	 */
	int energy;
	/**
	 * Kept in 0..359 after every change; update adds spin to it on each call.
	 */
	int angle;
	int spin;
	int frame;

	// shared result of collide(): new vx, new ax, hit flag
	private static int[] result = new int[3];
	
	static void initSizes() {
		int w = sprites[0].getWidth() / 3;
		int h = sprites[0].getHeight() / 3;
		halfHeight = sprites[1].getHeight() / 2;
		
		// Entries not set here stay 0, so frames 0 and 1 have no x offset and frame 7 shifts left
		// by w instead of right.
		offsetY[1] = h;
		offsetX[2] = w;
		offsetY[2] = h;
		offsetX[3] = w;
		offsetX[4] = w;
		offsetY[4] = h;
		offsetY[5] = h;
		offsetX[6] = w;
		offsetY[6] = h;
		offsetX[7] = -w;
		offsetX[8] = w;
		offsetY[8] = h;
		
		// Example: a 12-pixel-wide sprite 0 gives 240000, then /110 = 2181, then /6 = 363.
		hitRange = sprites[0].getWidth() * 20000 / 110 / 6;
	}
	
	final void setSlot(int slot) {
		int w, h;
		velX = 0;
		energy = 0;
		angle = 0;
		spin = 0;
		frame = 0;
		
		w = sprites[0].getWidth();
		posX = w / 2;
		
		// Row spacing. Example with a 14-pixel sprite: h = 32, slot 0 lands at posX 7 + 48 = 55,
		// posY 111, and slot 9 at posX 7 + 96 = 103, posY 15; each row nearer posY 15 holds one
		// more slot and starts h/2 further left.
		h = (110 - w) / 3;
		if (slot > 5) {
			posX += (slot - 6) * h;
			posY = 15;
		} else if (slot > 2) {
			posX += h / 2 + (slot - 3) * h;
			posY = 15 + h;
		} else if (slot > 0) {
			posX += h + (slot - 1) * h;
			posY = 15 + 2 * h;
		} else {
			posX += 3 * h / 2;
			posY = 15 + 3 * h;
		}
	}
	
	/**
	 * x, y, vx and ax describe the striker. Returns [new vx, new ax (0 becomes 1), hit 1 or 0] in
	 * the same static array on every call by any instance, so the caller must read it before the
	 * next collide.
	 */
	final int[] collide(int x, int y, int vx, int ax, Sprite other) {
		Sprite s;
		int px, py;
		int sx, sy;
		int f;
		
		s = sprites[frame];
		s.setPosition(posX, posY);
		
		px = posX + offsetX[frame];
		py = posY + offsetY[frame];
		
		if (s.collidesWith(other, false)) {
			result[2] = 1;
			// Three cases around the contact point px/py: striker more than hitRange to its left
			// and below it, more than hitRange to its right, or anything else, which is handled as
			// a direct hit.
			if (x < px - hitRange && y > py) {
				// Integer ratio of the striker's ax to vx; a zero vx divides by 1 instead.
				f = ax / (vx == 0 ? 1 : vx);
				
				ax = 9 * ax / 10;
				energy += 3 * ax / 2;
				
				if (f > 0) {
					sx = x - posX;
					if (sx < 0) {
						sx = -sx;
					}
					
					sy = y - posY;
					if (sy < 0) {
						sy = -sy;
					}
					
					// Compares the integer slope from this object to the striker with f to pick
					// which way it is knocked.
					if (sy / (sx == 0 ? 1 : sx) > f) {
						vx += 83;
						velX -= 166;
						vx += 4 * vx / 3;
						velX -= 2 * vx;
						spin -= BowlingCanvas.randomBelow(30);
						angle += (BowlingCanvas.randomBelow(2) == 0 ? 30 : 0);
					} else {
						vx -= 83;
						velX += 124;
						vx -= 4 * vx / 3;
						velX += 3 * vx / 2;
						spin += BowlingCanvas.randomBelow(30);
						angle += (BowlingCanvas.randomBelow(2) == 0 ? 70 : 30);
					}
				} else {
					vx -= 83;
					velX += 124;
					vx -= 4 * vx / 3;
					velX += 3 * vx / 2;
					spin += BowlingCanvas.randomBelow(40);
					angle += (BowlingCanvas.randomBelow(2) == 0 ? 70 : 30);
				}
			} else if (x > px + hitRange) {
				f = ax / (vx == 0 ? 1 : vx);
				
				ax = 9 * ax / 10;
				energy += 2 * ax;
				
				if (f < 0) {
					vx += 83;
					velX -= 124;
					vx += 4 * vx / 3;
					velX -= 3 * vx / 2;
					spin -= BowlingCanvas.randomBelow(40);
					if (BowlingCanvas.randomBelow(2) == 0) {
						angle += 330;
					} else if (BowlingCanvas.randomBelow(2) == 0) {
						angle += 290;
					} else {
						angle += 20;
					}
				} else {
					vx += 83;
					velX -= 124;
					vx += 4 * vx / 3;
					velX -= 3 * vx / 2;
					spin -= BowlingCanvas.randomBelow(40);
					angle += (BowlingCanvas.randomBelow(2) == 0 ? 330 : 285);
				}
			} else {
				if (x > posX) {
					vx += 83;
					velX -= 83;
				} else if (x < posX) {
					vx -= 83;
					velX += 83;
				}
				
				ax = 9 * ax / 10;
				energy += 3 * ax / 2;
				
				vx = 4 * vx / 3;
				velX -= 3 * vx / 2;

				f = energy / (velX == 0 ? 1 : velX);
				
				if (f < 4) {
					spin += 15;
					angle += 30;
				} else if (f > -4) {
					spin -= 15;
					angle -= 30;
				}
			}

			// One correction is enough, since each branch adds at most 330 to an angle below 360
			// or subtracts at most 30 from one that is at least 0.
			if (angle >= 360) {
				angle -= 360;
			} else if (angle < 0) {
				angle += 360;
			}
			
			f = frame;
			
			// Example: angle 100 gives frame 3.
			frame = (angle / 45) + 1;
			
			// Moves the position by the change in contact offset so the contact point stays in
			// place across the frame switch.
			posX -= (offsetX[frame] - offsetX[f]);
			posY -= (offsetY[frame] - offsetY[f]);
			
			// Leaving the resting frame also lifts posY by the new frame's height.
			if (f == 0) {
				posY -= sprites[frame].getHeight();
			}
		} else {
			result[2] = 0;
		}
		
		result[0] = vx;
		result[1] = ax == 0 ? 1 : ax;
		return result;
	}
	
	final void collideWith(Ball other) {
		Sprite s;
		Sprite o;
		int px, py;
		int sx, sy;
		int f;
		
		s = sprites[frame];
		s.setPosition(posX, posY);
		
		o = sprites[other.frame];
		o.setPosition(other.posX, other.posY);
		
		px = posX + offsetX[frame];
		py = posY + offsetY[frame];
		
		if (s.collidesWith(o, false)) {
			if (other.posX < px - hitRange && other.posY > py) {
				f = other.energy / (other.velX == 0 ? 1 : other.velX);
				
				// Example: other.energy 1000 gives this object 600 and leaves the other with 400.
				energy += 6 * other.energy / 10;
				other.energy = 4 * other.energy / 10;
				
				if (f > 0) {
					sx = other.posX - posX;
					if (sx < 0) {
						sx = -sx;
					}
					
					sy = other.posY - posY;
					if (sy < 0) {
						sy = -sy;
					}
					
					if (sy / (sx == 0 ? 1 : sx) > f) {
						other.velX += 83;
						velX -= 83;
						other.velX += 4 * other.velX / 3;
						velX -= other.velX;
						spin -= BowlingCanvas.randomBelow(30);
						angle += (BowlingCanvas.randomBelow(2) == 0 ? 30 : 0);
					} else {
						other.velX -= 83;
						velX += 83;
						other.velX -= 4 * other.velX / 3;
						velX += other.velX;
						spin += BowlingCanvas.randomBelow(30);
						angle += (BowlingCanvas.randomBelow(2) == 0 ? 70 : 30);
					}
				} else {
					other.velX -= 83;
					velX += 83;
					other.velX -= 4 * other.velX / 3;
					velX += other.velX;
					spin += BowlingCanvas.randomBelow(40);
					angle += (BowlingCanvas.randomBelow(2) == 0 ? 70 : 30);
				}
			} else if (other.posX > px + hitRange) {
				// Steps the other object back by half of the movement one update would give it
				// before exchanging motion.
				sx = 110 * (other.velX / 2) / 20000;
				if (sx != 0) {
					other.posX -= sx;
				}
				sy = 189 * (other.energy / 2) / 48000;
				if (sy != 0) {
					other.posY -= sy;
				}
				
				f = other.energy / (other.velX == 0 ? 1 : other.velX);
				
				other.energy = 9 * other.energy / 10;
				energy += 2 * other.energy;
				
				if (f < 0) {
					other.velX += 83;
					velX -= 83;
					other.velX += 4 * other.velX / 3;
					velX -= other.velX;
					spin -= BowlingCanvas.randomBelow(40);
					if (BowlingCanvas.randomBelow(2) == 0) {
						angle += 330;
					} else if (BowlingCanvas.randomBelow(2) == 0) {
						angle += 290;
					} else {
						angle += 20;
					}
				} else {
					other.velX += 83;
					velX -= 83;
					other.velX += 4 * other.velX / 3;
					velX -= other.velX;
					spin -= BowlingCanvas.randomBelow(40);
					angle += (BowlingCanvas.randomBelow(2) == 0 ? 330 : 285);
				}
			} else {
				if (other.posX > posX) {
					other.velX += 83;
					velX -= 83;
				} else if (other.posX < posX) {
					other.velX -= 83;
					velX += 83;
				}
				
				other.energy = 9 * other.energy / 10;
				energy += other.energy;
				
				other.velX = 4 * other.velX / 3;
				velX -= other.velX;

				f = energy / (velX == 0 ? 1 : velX);
				
				if (f < 4) {
					spin += 15;
					angle += 30;
				} else if (f > -4) {
					spin -= 15;
					angle -= 30;
				}
			}
			
			// Unlike collide, this lowers posY by halfHeight before the frame switch.
			posY += halfHeight;

			if (angle >= 360) {
				angle -= 360;
			} else if (angle < 0) {
				angle += 360;
			}
			
			f = frame;
			
			frame = (angle / 45) + 1;
			
			posX -= (offsetX[frame] - offsetX[f]);
			posY -= (offsetY[frame] - offsetY[f]);
			
			if (f == 0) {
				posY -= sprites[frame].getHeight();
			}
		}
	}
	
	final void update() {
		if (frame != 0) {
			if (velX != 0) {
				// Integer decay reaches zero: velX 4 goes to 3, 2, 1, then 0.
				velX = 80 * velX / 100;
			}
			
			if (energy != 0) {
				energy = 80 * energy / 100;
			}
			
			if (spin != 0) {
				spin = 90 * spin / 100;
			}
			
			angle += spin;
			if (angle >= 360) {
				angle -= 360;
			} else if (angle < 0) {
				angle += 360;
			}
			
			frame = (angle / 45) + 1;
			
			// Example: velX 2000 moves 11 pixels right, and energy 48000 moves 189 pixels up.
			posX += 110 * velX / 20000;
			
			posY -= 189 * energy / 48000;
		}
	}
}
