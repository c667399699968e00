/*
 * Parses a card's answer-to-reset bytes into an Atr_t, then reports the protocol, the ifsc value,
 * the historical bytes, the trailing check bytes and a PPS request from it. analysis_atr must run
 * first, since the other methods only read or copy the fields it sets. getPpsParam picks its speed
 * byte by comparing Di/Fi ratios from the two tables.
 */
package com.drarivia.reader.devicecontrol;

class Catr
{
	static byte[] atr_num_ib_table = new byte[]
	{0, 1, 1, 2, 1, 2, 2, 3, 1, 2, 2, 3, 2, 3, 3, 4};
	static int[] Fi = new int[]
	{372, 372, 558, 744, 1116, 1488, 1860, -1, -1, 512, 768, 1024, 1536, 2048, -1, -1};
	static int[] Di = new int[]
	{-1, 1, 2, 4, 8, 16, 32, 64, 512, 768, 1024, 1536, 2048, -1, -1};

	static public int analysis_atr(byte[] in, int in_len, Atr_t out)
	{
		int i, j;


		int offset = 0;
		if(in == null || in_len < 2 || in_len > in.length)
			return (-1);
		// Works on a private copy of the first in_len bytes, and out.atr gets its own copy for
		// getAtr.
		byte[] in_mem = new byte[in_len];
		System.arraycopy(in, 0, in_mem, 0, in_len);

		out.atr = new byte[in_len];
		System.arraycopy(in, 0, out.atr, 0, in_len);

		// 给定的ATR数据的字节长度
		out.length = in_mem.length;

		// 分析TS
		out.TS = in_mem[offset++];
		// 读取T0
		out.T0 = in_mem[offset];
		// 计算T0的K值，即有多少个历史字节
		out.hbn = (out.T0 & 0x0F);
		// TDi，取个存储着下一个接口字节存在情况的字节
		byte byTDi = (byte)(in_mem[offset++] >> 4);
		// Each pass reads one group of interface bytes, with i as the group index, and the loop
		// breaks once a group has no TD, leaving i at the last group read. For example, 3B 02 14
		// 50 gives T0 0x02, no interface bytes, i 0 and the two historical bytes 14 50.
		for(i = 0; offset <= in_mem.length; i++)
		{
			// 检查本轮的接口字节是否超出ATR长度
			if(atr_num_ib_table[byTDi & 0x0F] + offset > in_mem.length)
				return (-1);
			if(i >= out.ib.length)
				return (-1);

			// 分析TAi
			if((byTDi & 1) != 0)
			{
				out.ib[i][0].value = in_mem[offset++];
				out.ib[i][0].present = true;
			}
			else
				out.ib[i][0].present = false;

			// 分析TBi
			if((byTDi & 2) != 0)
			{
				out.ib[i][1].value = in_mem[offset++];
				out.ib[i][1].present = true;
			}
			else
				out.ib[i][1].present = false;

			// 分析TCi
			if((byTDi & 4) != 0)
			{
				out.ib[i][2].value = in_mem[offset++];
				out.ib[i][2].present = true;
			}
			else
				out.ib[i][2].present = false;

			// 分析TDi
			if((byTDi & 8) != 0)
			{
				out.ib[i][3].value = in_mem[offset++];
				byTDi = (byte)(out.ib[i][3].value >> 4);
				out.ib[i][3].present = true;
			}
			else
			{
				out.ib[i][3].present = false;
				break;
			}
		}

		// 取出协议
		if(out.ib[0][3].present)
			out.proto = out.ib[0][3].value & 0x0F;
		else
			out.proto = 0;

		// 分析传输协议参数
		for(j=2; j<=i && j<out.ib.length; j++)
		{
			// Only the first TA found from the third group on sets ifsc, as getPpsParam reads it;
			// TA2 is the specific mode byte.
			if(out.ib[j][0].present)
			{
				out.ifsc = out.ib[j][0].value & 0xFF;
				break;
			}
		}
		// Reached when no TA turned up, so ifsc falls back to 0x20; in the example above j starts
		// at 2, which is already past i 0.
		if(j>i || j>=out.ib.length)
			out.ifsc = 0x20;

		// 存储历史字节
		if(out.hbn + offset > in_mem.length || out.hbn > out.hb.length)
			return (-1);
		System.arraycopy(in_mem, offset, out.hb, 0, out.hbn);
		offset += out.hbn;

		// Bytes left after the historical ones are kept as TCK; when none are left, getXrc returns
		// null.
		if(offset < in_mem.length)
		{
			// 剩余字节作为TCK校验字节
			out.TCK = new byte[in_mem.length - offset];
			System.arraycopy(in_mem, offset, out.TCK, 0, out.TCK.length);
		}
		else
			out.TCK = null;

		return 0;
	}

	static public int getProtocol(Atr_t in)
	{
		return in.proto;
	}

	static public byte[] getPpsParam( Atr_t in )
	{
		int proto;
		byte[] pPpsData = null;

		proto = getProtocol(in);
		// Protocols other than 0 and 1 get no request, and the method returns null.
		if(1 == proto)
		{	// T=1 support
			pPpsData = new byte[7];
			pPpsData[0] = (byte)0x11;
			pPpsData[1] = (byte)0x10;
			pPpsData[2] = (byte)0x00;
			pPpsData[3] = (byte)0x4d;
			pPpsData[4] = (byte)0x00;
			pPpsData[5] = (byte)0x20;
			pPpsData[6] = (byte)0x00;
			// Byte 0 becomes whichever of the default and TA1 decide_baud_rate chooses; TA3 and
			// TB3, when present, replace bytes 5 and 3.
			if(in.ib[0][0].present)
				pPpsData[0] = decide_baud_rate(pPpsData[0], in.ib[0][0].value);
			if(in.ib[2][0].present)
				pPpsData[5] = in.ib[2][0].value;
			if(in.ib[2][1].present)
				pPpsData[3] = in.ib[2][1].value;
		}
		else if(getProtocol(in) == 0)
		{	// T=0 support
			pPpsData = new byte[5];
			pPpsData[0] = (byte)0x11;
			pPpsData[1] = (byte)0x00;
			pPpsData[2] = (byte)0x00;
			pPpsData[3] = (byte)0x0a;
			pPpsData[4] = (byte)0x00;
			if(in.ib[0][0].present)
				pPpsData[0] = decide_baud_rate(pPpsData[0], in.ib[0][0].value);
		}

		return pPpsData;
	}

	static public byte[] getAtr( Atr_t in )
	{
		return in.atr;
	}

	static public byte[] getXrc(Atr_t in)
	{
		return in.TCK;
	}

	static public byte[] getHistory(Atr_t in)
	{
		int iLen;
		byte abyData[];

		iLen = in.hbn;
		abyData = new byte[iLen];
		System.arraycopy(in.hb, 0, abyData, 0, iLen);

		return abyData;
	}

	private static byte decide_baud_rate(byte bReq, byte bResp)
	{
		int reqFi, reqDi, respFi, respDi;
		float reqRatio, respRatio;

		// Masking keeps each nibble in 0 to 15, since a byte with its top bit set shifts in sign
		// bits.
		reqFi = ((bReq >> 4) & 0x0F);
		reqDi = (bReq & 0x0F);
		respFi = ((bResp >> 4) & 0x0F);
		respDi = (bResp & 0x0F);

		reqRatio = (float)tableValue(Di, reqDi) / (float)tableValue(Fi, reqFi);
		respRatio = (float)tableValue(Di, respDi) / (float)tableValue(Fi, respFi);

		// Keeps the lower ratio: 0x11 gives Di[1]/Fi[1], 1/372, and a card's 0x13 gives 4/372, so
		// 0x11 is kept.
		if(reqRatio <= respRatio)
			return bReq;

		return bResp;
	}

	private static int tableValue(int[] table, int index)
	{
		// An index past a table's end, such as 15 in Di, is read as -1.
		if(index < 0 || index >= table.length)
			return -1;
		return table[index];
	}

	public static int getIfsc(Atr_t in)
	{
		return in.ifsc;
	}
}
