package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.runtime.Convert;

public class CurvesResource extends ResourceBlock {
	private byte[][] curves;
	private int curveCount;
	private boolean singleMode;
	private SingleCurve singleCurve;
	private CurvePointData multiCurve;

	/// <summary>Initializes a new instance of the <see cref="CurvesResource"/> class.</summary>
	public CurvesResource(int channels) {
		// curveCount must be set before setSingle, because allocateCurves sizes its array from it.
		this.curveCount = channels;
		// singleMode starts false, so this call is a real mode change and allocates the curve
		// array.
		setSingle(true);
		this.createCurves();
	}

	/// <summary>Initializes a new instance of the <see cref="CurvesResource"/> class.</summary>
	public CurvesResource(byte[] data) {
		// Parsed resources always assume four curves.
		this.curveCount = 4;
		this.setData(data);

		// Byte 0 selects the mode. It must be set, and the curves created, before parseData,
		// because getActiveCurve picks the parser by mode.
		this.setSingle(Convert.toBoolean(data[0]));
		this.allocateCurves();
		this.createCurves();
		this.parseData(data);
	}

	@Override
	public int getTypeId() {
		return TYPE_ID;
	}

	@Override
	public int getDataSize() {
		// One mode byte plus the serialized active curve, then padded.
		return BlockLengthHelper.padLength(1 + getActiveCurve().toBytes().length);                
	}

	@Override
	public int getLengthFieldSize() {
		return 4;
	}

	/// <summary>
	/// Gets a value indicating whether this <see cref="CurvesResource"/> is single.
	/// </summary>
	/// <value>
	/// <c>true</c> if single; otherwise, <c>false</c>.
	/// </value>
	public final boolean isSingle() {
		return singleMode;
	}

	/// <summary>
	/// Sets the single.
	/// </summary>
	/// <value>
	/// The single.
	/// </value>
	public final void setSingle(boolean value) {
		// Only a change of mode reaches allocateCurves. The array is created once and kept across
		// later switches.
		if (value == this.singleMode)
			return;
		this.singleMode = value;
		this.allocateCurves();
	}

	/// <summary>
	/// Gets the curves.
	/// </summary>
	/// <value>
	/// The curves.
	/// </value>
	public final byte[] getCurveData(int index) {
		return curves[index];
	}

	/// <summary>
	/// Gets the active curve.
	/// </summary>
	/// <value>
	/// The active curve.
	/// </value>
	public final CurveBase getActiveCurve()
	{
        return singleMode ? singleCurve : multiCurve;
	}

	@Override
	public void write(StreamContainer stream, int lengthSize) {		
		
		writeHeader(stream);
		long bookmark = stream.getPosition();
		// The mode byte precedes the curve, matching the offset 1 that parseData reads from.
		stream.write(new byte[] { Convert.toByte(this.singleMode) });
		stream.write(this.getActiveCurve().toBytes());
		BlockLengthHelper.writeLength(stream, bookmark);              
	}

	public final CurveBase getSelectedCurve() {
		return singleMode ? (CurveBase) singleCurve : (CurveBase) multiCurve;
	}

	private void parseData(byte[] data) {
		// Skips the mode byte and drops the last byte. For example, 10 input bytes give 8 curve
		// bytes from offsets 1-8. Input shorter than 2 bytes makes the array size negative.
		byte[] curveData = new byte[data.length - 2];
		System.arraycopy(data, 1, curveData, 0, curveData.length);
		this.getActiveCurve().parseData(curveData);
	}

	/// <summary>
	/// Allocates the curve data array.
	/// </summary>
	private void allocateCurves() {
		if (this.curves == null) {
			this.curves = new byte[this.curveCount][];
		}
	}

	private void createCurves() {
		this.multiCurve = new CurvePointData(this.curveCount);
		this.singleCurve = new SingleCurve(this.curveCount);
	}
	
	public static final int TYPE_ID = 0x63757276;
}
