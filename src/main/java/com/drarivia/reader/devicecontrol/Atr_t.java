/*
 * Holds the fields of one answer to reset: the raw bytes, TS and T0, the interface bytes in up to
 * eight groups of TA to TD, the historical bytes and what follows them, along with the protocol
 * and ifsc values.
 */
package com.drarivia.reader.devicecontrol;

/**
 * An answer to reset as Catr.analysis_atr takes it apart.
 */
class Atr_t
{
	/** One interface byte: its value, and whether the ATR holds it. */
	static class Ib
	{
		byte value;
		boolean present;
	}

	/** Interface byte groups accepted; more make analysis_atr fail. */
	static final int MAX_GROUPS = 8;
	/** T0's low nibble counts the historical bytes. */
	static final int MAX_HISTORICAL = 15;

	byte[] atr;
	int length;
	byte TS;
	byte T0;
	/** Number of historical bytes. */
	int hbn;
	int proto;
	int ifsc;
	byte[] hb = new byte[MAX_HISTORICAL];
	/** The bytes after the historical bytes, or null when there are none. */
	byte[] TCK;
	/** ib[i][0..3]: TA, TB, TC and TD of group i. */
	Ib[][] ib = new Ib[MAX_GROUPS][4];

	/**
	 * Fills every slot of ib, so each entry is a non-null Ib with value 0 and present false until
	 * the analysis sets it.
	 */
	Atr_t()
	{
		for(Ib[] group : ib)
			for(int j = 0; j < group.length; j++)
				group[j] = new Ib();
	}
}
