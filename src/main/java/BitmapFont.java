/*
 * Draws text from one font sheet image by clipping to each glyph's rectangle and drawing the whole
 * sheet shifted so that glyph lands at the pen position. The glyph tables are parallel arrays
 * indexed by where a character sits in ascii. drawString measures the string first to apply the
 * anchor, then draws it in a second pass using the same advances.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * BitmapFont.java
 * <p>
 * Draws strings with glyphs cut from a font sheet
 */
public final class BitmapFont {
	private Image sheet;
	private byte separation, lineHeight; // a space's advance, and the gap after each glyph (GameMenu gives 1 or 0)
	private byte[] ascii, wid, hgt;
	private int[] fontX, fontY;
	private int screenWidth, screenHeight;

	public BitmapFont(String imagePath, byte separation, byte[] ascii, byte[] wid, byte[] hgt, int[] fontX, int[] fontY, byte numChars, byte lineHeight, int screenWidth,
			int screenHeight) {
		try {
			sheet = Image.createImage(imagePath);
		} catch (Exception e) {
			System.out.println("Exception:BitmapFont:BitmapFont() : " + imagePath + " : " + e);
		}
		this.separation = separation;
		this.ascii = ascii;
		this.wid = wid;
		this.hgt = hgt;
		this.fontX = fontX;
		this.fontY = fontY;
		this.lineHeight = lineHeight;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	// the glyph index of a character, or -1 when the table has none
	private int indexOf(char c) {
		// The scan stops at the shorter of ascii and wid, so a character listed beyond the width
		// table counts as missing and advances by separation only.
		for (int i = 0; i < ascii.length && i < wid.length; i++) {
			// Masking with 0xFF reads table bytes as 0–255, so sheet entries for characters above
			// 127 still match.
			if ((char) (ascii[i] & 0xFF) == c) {
				return i;
			}
		}
		return -1;
	}

	public final void drawString(Graphics g, String s, int x, int y, int anchor, boolean resetClip) {
		int width = 0, height = 0;
		for (int i = 0; i < s.length(); i++) {
			int index = indexOf(s.charAt(i));
			// Each known glyph advances by its width plus lineHeight, for example two glyphs 5
			// wide with lineHeight 1 give 12; an unknown character adds separation. The second
			// loop must advance the same way, or the anchor offset will not match what is drawn.
			width += index < 0 ? separation : wid[index] + lineHeight;
			if (index >= 0 && hgt[index] > height) {
				height = hgt[index];
			}
		}
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= width / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= width;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= height / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= height;
		}
		for (int i = 0; i < s.length(); i++) {
			int index = indexOf(s.charAt(i));
			if (index < 0) {
				x += separation;
				continue;
			}
			if (sheet != null) {
				g.setClip(x, y, wid[index], hgt[index]);
				// The clip limits drawing to the glyph's box; offsetting the sheet by fontX/fontY
				// puts that glyph's top-left corner at (x, y).
				g.drawImage(sheet, x - fontX[index], y - fontY[index], Graphics.TOP | Graphics.LEFT);
			}
			x += wid[index] + lineHeight;
		}
		if (resetClip) {
			// Without resetClip the last glyph's clip stays on g and cuts off anything drawn
			// afterwards.
			g.setClip(0, 0, screenWidth, screenHeight);
		}
	}
}
