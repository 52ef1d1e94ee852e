/*
 * Applies a transparency fill to a shape's fill. blendFill compares the fill type codes of both
 * fills. When both are 2, it builds a new fill whose gradient copies the shape's gradient, with
 * each stop's alpha taken from the transparency gradient at that offset. When both are 1, it
 * writes an alpha derived from a percentage into the shape's first colour in place. In any other
 * case, the shape's fill is returned unchanged.
 */
package com.aspose.imaging.internal.cdrfill;

import com.aspose.imaging.fileformats.cdr.objects.CdrFill;
import com.aspose.imaging.fileformats.cdr.types.CdrGradient;
import com.aspose.imaging.fileformats.cdr.types.CdrGradientStop;
import com.aspose.imaging.internal.operators.Operators;
import com.aspose.imaging.system.IDisposable;
import com.aspose.imaging.system.collections.Generic.List;

import java.util.Iterator;

public final class CdrFillTransparency
{
	private static final float AlphaScaleConst = 2.55f; //percent => 255/100

	/**
	 * Uses a stop's value directly on an exact offset match; for an offset before a later stop, it
	 * averages that stop with the previous one. For example, stops at 0 (100) and 1 (200) give 150
	 * at 0.5. An offset past every stop falls back to the first stop, and an empty stop list fails
	 * there.
	 */
	private static byte getAlphaAtOffset(CdrGradient gradient, double offset)
	{
		for (int i = 0; i < gradient.getStops().size(); i++)
		{
			CdrGradientStop gradientStop = gradient.getStops().get_Item(i);

			if (offset == gradientStop.getOffset())
			{
				return (byte)gradientStop.getColor().getColorValue();
			}
			else if (offset < gradientStop.getOffset())
			{
				if (i > 0)
				{
					return Operators.toByte((gradientStop.getColor().getColorValue() + gradient.getStops().get_Item(i - 1).getColor().getColorValue()) / 2f);
				}
			}
		}

		return (byte)gradient.getStops().get_Item(0).getColor().getColorValue();
	}

	// Copies the stops of the original gradient; each stop takes its alpha from the other gradient at the same offset.
	private static CdrGradient blendGradientAlpha(CdrGradient original, CdrGradient otherFill)
	{
		List<CdrGradientStop> resultGradStops = new List<CdrGradientStop>();

        Iterator<CdrGradientStop> iterator = original.getStops().iterator();
        try
        {
            while (iterator.hasNext())
            {
                CdrGradientStop item = iterator.next();
                CdrGradientStop gradStop = new CdrGradientStop();
                gradStop.setOffset(item.getOffset());
                gradStop.setColor(item.getColor());

                byte alpha = getAlphaAtOffset(otherFill, gradStop.getOffset());
                int rgb = gradStop.getColor().getRgbColorValue();
                rgb &= 0x00FFFFFF;
                // The alpha goes into the top 8 bits while the low 24 RGB bits of the stop colour
                // are kept.
                rgb |= (alpha & 0xFF) << 24;
                gradStop.getColor().setRgbColorValue(rgb);

                resultGradStops.addItem(gradStop);
            }
        }
        finally
        {
            // Releases the iterator if it is disposable, even when building a stop throws.
            if (Operators.isInstanceOf(iterator, IDisposable.class))
            {
                ((IDisposable) iterator).dispose();
            }
        }
		
		CdrGradient result = new CdrGradient();
		result.setStops(resultGradStops);
		// Copies the geometry and mode so that the result differs from the original only in its
		// stop alpha.
		result.setAngle(original.getAngle());
		result.setCenterXOffset(original.getCenterXOffset());
		result.setCenterYOffset(original.getCenterYOffset());
		result.setEdgeOffset(original.getEdgeOffset());
		result.setMidPoint(original.getMidPoint());
		result.setMode(original.getMode());
		result.setType(original.getType());

		return result;
	}

	/**
	 * Applies transparency to a fill: a gradient fill is blended with the alpha of the other gradient,
	 * a uniform fill gets an alpha computed from {@code fillAlpha} (in percent).
	 */
	public static CdrFill blendFill(CdrFill filledShape, CdrFill acetate, double fillAlpha)
	{
		short fillPartType = filledShape.getFillType();
		short otherFillPartType = acetate.getFillType();
		if (fillPartType == 2 && otherFillPartType == 2)
		{
			boolean disposeFill = true;
			CdrFill fill = new CdrFill();
			try
			{
				fill.setFillType(fillPartType);
				//gradient fill
				fill.setGradient(blendGradientAlpha(filledShape.getGradient(), acetate.getGradient()));
				// Cleared only after the gradient is set, so a failure in blending closes the new
				// fill before the exception propagates.
				disposeFill = false;
				return fill;
			}
			finally
			{
				if (disposeFill)
				{
					fill.close();
				}
			}
		}
		else
		{
			//uniform fill
			if (fillPartType == 1 && otherFillPartType == 1)
			{
				// Maps 0–100 percent to 255–0. For example, fillAlpha 40 gives 255 − 102 = 153.
				byte alpha = Operators.toByte(255.0 - fillAlpha * AlphaScaleConst);
				int val = filledShape.getColor1().getRgbColorValue();
				val &= 0x00FFFFFF;
				val |= (alpha & 0xFF) << 24;
				filledShape.getColor1().setRgbColorValue(val);
			}
		}

		return filledShape;
	}

	private CdrFillTransparency()
	{
	}
}
