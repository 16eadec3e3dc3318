package com.xj.anylogic.engine.internal.presentation;

import com.bbn.openmap.proj.Planet;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;
import com.xj.anylogic.engine.internal.common.Messages;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Common functions for GIS presentation types.
 */
public class GISUtils
{

	/**
	 * Projections that are not a Proj fall back to the planet default, so the scale below is
	 * defined for any projection.
	 */
	private static int pixelsPerMeter(Projection proj)
	{
		return proj instanceof Proj ? ((Proj)proj).getPPM() : Planet.defaultPixelsPerMeter;
	}

	/**
	 * Lengths under 1000 are shown in meters; longer ones are integer-divided, so 1500 reads as 1
	 * km.
	 */
	private static String formatLength(long len)
	{
		String strLen;
		if (len < 1000)
			strLen = len + Messages.metersSuffix;
		else
			strLen = len / 1000 + Messages.kilometersSuffix;
		return strLen;
	}

	static private final BasicStroke rulerStroke = new BasicStroke(3.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f);

	/**
	 * Draws a simple ruler on the map and displays the scale information.
	 * @param g EDT Graphics where to draw the ruler.
	 * @param projection Projection of MapImage w/map.
	 * @param width Map image width, in pixels.
	 * @param height Map image height, in pixels.
	 */
	public static void drawRuler(Graphics2D g, Projection projection, int width, int height, double lScale)
	{
		int ppm = pixelsPerMeter(projection);
		int x, y, length;
		y = height;
		// The ruler aims at 80 pixels, and len is that span in map units.
		double scale = projection.getScale() / ppm / lScale;
		double len = 80 * scale;
		// The length is rounded to one significant digit. For example, 347 gives fraction 100 and
		// factor 3.47, so roundedLen is 300 and the ruler is about 69 px; factor 9.6 rounds up to the
		// next power of ten.
		double fraction = Math.pow(10, Math.floor(Math.log10(len)));
		assert fraction >= 1;
		double factor = len / fraction;
		assert factor >= 1 && factor < 10;
		long roundedLen = (long)(Math.round(factor) * fraction);
		length = (int)Math.round(roundedLen / scale);
		// Nothing is drawn when the image is too small to hold the ruler and its 10 px margins.
		if (y < 20 || width < length + 20)
			return;
		// These are restored at the end so the caller's Graphics comes back unchanged.
		Stroke oldStroke = g.getStroke();
		Font oldFont = g.getFont();
		Color oldColor = g.getColor();
		x = width - length - 10;
		y -= 10;
		GeneralPath path = PresentationFonts.sharedPath.get();
		path.reset();
		path.moveTo(x, y - 3);
		path.lineTo(x, y);
		path.lineTo(x + length, y);
		path.lineTo(x + length, y - 3);
		g.setColor(Color.WHITE);
		g.setStroke(rulerStroke);
		g.draw(path);
		g.setStroke(PresentationFonts.defaultStroke());
		String s = formatLength(roundedLen);
		Font font = PresentationFonts.defaultFont();
		FontRenderContext frc = PresentationFonts.fontRenderContext.get();
		Rectangle2D bounds = font.getStringBounds(s, frc);
		g.setFont(font);
		int fontHeight = (int)font.getLineMetrics(s, frc).getAscent();
		int fontX = (int)((x * 2 + length - bounds.getWidth()) / 2);
		int fontY = y - 2;
		// The color is still white here, so this fills a backdrop behind the label.
		g.fillRect(fontX - 2, fontY - fontHeight, (int)bounds.getWidth() + 4, fontHeight + 1);
		g.setColor(Color.BLACK);
		g.drawString(s, fontX, fontY);
		// The same path is drawn again in black with the thin default stroke over the wide white
		// one, giving an outline that shows on any map.
		g.draw(path);
		g.setStroke(oldStroke);
		g.setFont(oldFont);
		g.setColor(oldColor);
	}

}
