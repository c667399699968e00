/*
 * Checks that, with no licence available, building FingerCapture with a do-nothing listener throws
 * FingerException with LicenseNotFound and its message, and that FingerCapture.getInstance throws
 * the same error code.
 */
package com.id3.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;

import org.junit.Test;

public class FingerCaptureTest {

	@Test
	public void captureStopsAtTheLicenceRefusal() {
		// Every callback is empty, since construction is expected to fail before any event
		// arrives.
		FingerCaptureListener listener = new FingerCaptureListener() {
			public void deviceAdded(FingerCapture sender, FingerCaptureDevice device) {}
			public void deviceRemoved(FingerCapture sender, String name) {}
			public void statusChanged(FingerCapture sender, FingerCaptureDevice device, int status) {}
			public void imagePreview(FingerCapture sender, FingerCaptureDevice device, FingerImage image) {}
			public void imageCaptured(FingerCapture sender, FingerCaptureDevice device, FingerImage image) {}
			public void imageProcessed(FingerCapture sender, FingerCaptureDevice device, FingerImage image) {}
		};
		try {
			new FingerCapture(listener);
			fail("capture initialised without a licence");
		} catch (FingerException e) {
			assertEquals(FingerError.LicenseNotFound, e.getErrorCode());
			assertEquals("No license was found.", e.getMessage());
		}
		// assertThrows returns the exception it caught, so its error code can be checked in the
		// same line.
		assertEquals(FingerError.LicenseNotFound, assertThrows(FingerException.class, FingerCapture::getInstance).getErrorCode());
	}
}
