package com.dalvoria.middleware.core.piv;

public class ScardComISO implements Comparable<ScardComISO> {
	
	short XCC;
	short YCC;
	byte Angle;
	byte MinType;

	ScardComISO(short xcc, short ycc, byte angle, byte mintype)
	{
		XCC = xcc;
		YCC = ycc;
		Angle = angle;
		MinType = mintype;
	}
	
	// Writes X, Y and packed type/angle as three bytes at offset_pos.
    int ISOCC(byte[] ISOCC, int offset_pos)
    {
    	ISOCC[offset_pos] = (byte)XCC;
    	ISOCC[offset_pos + 1] = (byte)YCC;
    	// The top two bits hold the type and the low six hold angle/4. For example, type 1 and
    	// angle byte 200 give 0x40 | 0x32 = 0x72. X and Y keep only their low 8 bits.
    	ISOCC[offset_pos + 2] = (byte)(MinType<<6 | ((Angle>>2)&0x3f));
    	return 3;
    }
    
	/**
	 * Orders by Y, then X. Type and angle are ignored, so two minutiae at the same point compare
	 * as 0.
	 */
	public int compareTo(ScardComISO other)
	{
		// Comparison is optimized for sorting
		// by ascending Y-coordinates.
		
		// Compare Y-coordinates of this and other minutia.
		if (YCC < other.YCC)
			return -1;
		
		if (YCC > other.YCC)
			return 1;
		
		// Y-coordiantes are equal. Thus compare
		// X-coordinates of this and other minutia.
		if (XCC < other.XCC)
			return -1;
		
		if (XCC > other.XCC)
			return 1;
		
		// Minutiae X and Y coordinates are equal.
		return 0;
	}
	static ScardComISO getConvertedTemp(byte[] ISO, int offset_pos, long resX, long resY)
	{
    	// X and Y are 14 bits each. The top two bits of the first byte are the minutia type.
    	long X = ((ISO[offset_pos] & 0x3f) << 8) | (ISO[offset_pos + 1] & 0xff);
    	long Y = ((ISO[offset_pos + 2] & 0x3f) << 8) | (ISO[offset_pos + 3] & 0xff);
    	
    	byte Angle = (byte)(ISO[offset_pos + 4] & 0xff);
    	byte MinType = (byte)((ISO[offset_pos] >> 6) & 3);

    	// Scale coordinates by the given resolutions, rounded.
    	short x =  (short)((100 * X + resX / 2) / resX);
    	short y =  (short)((100 * Y + resY / 2) / resY);
		
		return new ScardComISO(x, y, Angle, MinType);
		
	}

}
