/*
 * Round-trips a 440 Hz sine tone through Speex and checks that the frame sizes match and that the
 * decoded power stays within a factor of two of the input. It then checks that re-opening at
 * another mode changes the encoded size, and that release leaves no instance. Speex is used
 * through its static init, getInstance, reopen and release, so the order of calls matters.
 */
package com.taldatec.voice.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeexTest {

	/**
	 * Mean square of the samples, used as power; an empty array would give NaN from 0/0.
	 */
	private static double energy(short[] samples) {
		double sum = 0;
		for (short s : samples) {
			sum += (double) s * s;
		}
		return sum / samples.length;
	}

	@Test
	public void aToneFrameSurvivesEncodeAndDecode() {
		Speex.init(4);
		Speex speex = Speex.getInstance();
		assertEquals(Speex.FRAME_SIZE, speex.getEncodeFrameSize());
		assertEquals(Speex.FRAME_SIZE, speex.getDecodeFrameSize());
		short[] tone = new short[Speex.FRAME_SIZE];
		for (int i = 0; i < tone.length; i++) {
			// The tone has amplitude 8000 and is computed at 16000 samples per second, so one
			// cycle of 440 Hz spans about 36.4 samples.
			tone[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
		}
		byte[] encoded = new byte[200];
		short[] decoded = new short[Speex.FRAME_SIZE];
		double ratio = 0;
		int bytes = 0;
		// the codec needs a few frames to settle on the tone
		for (int frame = 0; frame < 5; frame++) {
			bytes = speex.encode(tone, 0, encoded, tone.length);
			assertTrue(bytes > 0);
			assertEquals(Speex.FRAME_SIZE, speex.decode(encoded, decoded, bytes));
			ratio = energy(decoded) / energy(tone);
		}
		// A ratio between 0.5 and 2 keeps the decoded power within about 3 dB of the input.
		assertTrue("energy ratio " + ratio, ratio > 0.5 && ratio < 2);

		// a second init opens at the mode it is given
		Speex.init(0);
		// These comparisons use the byte count of the last frame encoded at mode 4.
		assertNotEquals(bytes, Speex.getInstance().encode(tone, 0, encoded, tone.length));
		Speex.reopen(10);
		assertNotEquals(bytes, Speex.getInstance().encode(tone, 0, encoded, tone.length));
		Speex.release();
		assertNull(Speex.getInstance());
	}
}
