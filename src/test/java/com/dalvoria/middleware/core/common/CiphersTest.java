/*
 * Checks AesEncrypter, AesDecrypter, DesEncrypter and DesDecrypter against published known-answer
 * vectors. The hex inputs are converted with CommonUtil, so these tests also rely on its hex
 * parsing.
 */
package com.dalvoria.middleware.core.common;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** Known answers of FIPS 197, SP 800-38A and SP 800-67. */
public class CiphersTest {

	private final CommonUtil util = new CommonUtil();

	@Test
	public void aesChainsInCbcMode() throws Exception {
		// FIPS 197 appendix C.1: one block, the same under a zero IV.
		byte[] key = util.hex1ToByteArray("000102030405060708090A0B0C0D0E0F");
		// A single block in CBC under a zero IV is plain block encryption, so the one-key
		// constructor has to give the FIPS result.
		assertArrayEquals(util.hex1ToByteArray("69C4E0D86A7B0430D8CDB78070B4C55A"),
				new AesEncrypter(key).encrypt(util.hex1ToByteArray("00112233445566778899AABBCCDDEEFF")));
		// SP 800-38A F.2.1, two blocks; under a zero IV the first block is given XORed with that IV.
		key = util.hex1ToByteArray("2B7E151628AED2A6ABF7158809CF4F3C");
		byte[] iv = util.hex1ToByteArray("000102030405060708090A0B0C0D0E0F");
		byte[] plain = util.hex1ToByteArray("6BC1BEE22E409F96E93D7E117393172AAE2D8A571E03AC9C9EB76FAC45AF8E51");
		// The first block XOR the IV, byte by byte: 6B^00=6B, C1^01=C0, BE^02=BC, E2^03=E1. The
		// second block is unchanged because chaining supplies its IV.
		byte[] plainUnderZeroIv = util.hex1ToByteArray("6BC0BCE12A459991E134741A7F9E1925AE2D8A571E03AC9C9EB76FAC45AF8E51");
		byte[] cipher = util.hex1ToByteArray("7649ABAC8119B246CEE98E9B12E9197D5086CB9B507219EE95DB113A917678B2");
		assertArrayEquals(cipher, new AesEncrypter(key, iv).encrypt(plain));
		// The one-argument constructor must behave as a zero IV, giving the same ciphertext from
		// the pre-XORed first block.
		assertArrayEquals(cipher, new AesEncrypter(key).encrypt(plainUnderZeroIv));
		// Decrypting without the IV cannot undo the XOR with it, so the first block comes back
		// still XORed.
		assertArrayEquals(plainUnderZeroIv, new AesDecrypter(key).decrypt(cipher));
	}

	@Test
	public void tripleDesTakesThreeAndTwoKeyForms() throws Exception {
		// SP 800-67 example, three keys.
		byte[] key = util.hex1ToByteArray("0123456789ABCDEF23456789ABCDEF01456789ABCDEF0123");
		byte[] plain = util.hex1ToByteArray("54686520717566636B2062726F776E20666F78206A756D70");
		byte[] cipher = util.hex1ToByteArray("A826FD8CE53B855FCCE21C8112256FE668D5C05DD9B6B900");
		// A 24-byte key means three independent DES keys; the 24-byte text is three blocks.
		assertArrayEquals(cipher, new DesEncrypter(key).encrypt(plain));
		assertArrayEquals(plain, new DesDecrypter(key).decrypt(cipher));
		// The first two keys alone are used as K1 K2 K1.
		byte[] twoKeys = util.extract_data(key, 0, 16);
		byte[] block = util.extract_data(plain, 0, 8);
		// One block only, checked in both directions against its expected ciphertext.
		assertArrayEquals(util.hex1ToByteArray("C44862F70CF2FBDC"), new DesEncrypter(twoKeys).encrypt(block));
		assertArrayEquals(block, new DesDecrypter(twoKeys).decrypt(util.hex1ToByteArray("C44862F70CF2FBDC")));
	}
}
