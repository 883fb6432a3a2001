/*
 * Checks the mapping between data IDs and addresses. For ID 70: (70-1)/64 = 1, giving block 3, and
 * (69%64)*32+2 = 162, giving the offset. addrToDataId reverses this for large IDs too.
 */
package jp.co.dallelor.dic.lvedbrsr.engine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LvedManagerTest {

	@Test
	public void dataIdAndAddress() {
		// 32 バイトのレコードが 2048 バイトのブロックに 64 個。ブロックもオフセットも 2 から
		LvedEngine.SDicAddress first = LvedManager.dataIdToAddr(1);
		assertEquals(2, first.m_nBlock);
		assertEquals(2, first.m_nOffset);
		assertEquals(2, LvedManager.dataIdToAddrBlock(64));
		assertEquals(2018, LvedManager.dataIdToAddrOffset(64));
		assertEquals(3, LvedManager.dataIdToAddrBlock(70));
		assertEquals(162, LvedManager.dataIdToAddrOffset(70));
		assertEquals(70, LvedManager.addrToDataId(3, 162));
		assertEquals(1217050, LvedManager.addrToDataId(LvedManager.dataIdToAddrBlock(1217050), LvedManager.dataIdToAddrOffset(1217050)));
	}
}
