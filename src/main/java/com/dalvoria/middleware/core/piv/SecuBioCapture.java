package com.dalvoria.middleware.core.piv;

import com.dalvoria.middleware.cardreader.constants.UcmsMiddlewareConstantsNXP;
import com.dalvoria.middleware.cardreader.entities.MiddleWareException;
import com.id3.fingerprint.FingerCapture;
import com.id3.fingerprint.FingerCaptureDevice;
import com.id3.fingerprint.FingerCaptureListener;
import com.id3.fingerprint.FingerEnroll;
import com.id3.fingerprint.FingerEnrollStatus;
import com.id3.fingerprint.FingerError;
import com.id3.fingerprint.FingerException;
import com.id3.fingerprint.FingerImage;
import com.id3.fingerprint.FingerPosition;
import com.id3.fingerprint.FingerTemplateFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Fingerprints for the card: capture through the fingerprint SDK (FingerCapture and its devices, FingerEnroll
 * for the template), and the conversion of a finger minutiae record (ISO/IEC 19794-2) into the card's compact
 * format through ScardComISO. Each capture uses its own instance, the listener of its FingerCapture. The SDK's
 * refusals (FingerException) come out as a MiddleWareException carrying FingerException's message.
 */
public class SecuBioCapture implements FingerCaptureListener {

	/** Record header (24 bytes) and finger view header (4 bytes) of ISO/IEC 19794-2; each minutia takes 6. */
	private static final int RECORD_HEADER = 24, VIEW_HEADER = 4, MINUTIA = 6;

	private final BlockingQueue<FingerImage> images = new LinkedBlockingQueue<FingerImage>();

	/**
	 * The names of the attached devices of a vendor (FingerCaptureDeviceVendor) found by the SDK's capture for a
	 * model (FingerCaptureDeviceModel).
	 */
	public List<String> getDeviceNames(int vendor, int model) throws MiddleWareException {
		FingerCapture capture = null;
		try {
			capture = new FingerCapture(this, model);
			List<String> names = new ArrayList<String>();
			for (FingerCaptureDevice device : capture.getDevices())
				if (device.getVendor() == vendor)
					names.add(device.getName());
			return names;
		} catch (FingerException e) {
			throw new MiddleWareException(e.getMessage());
		} finally {
			if (capture != null)
				capture.dispose();
		}
	}

	/**
	 * Captures one finger and returns its finger minutiae record (ISO/IEC 19794-2): images of the first device of
	 * the vendor found for the model (both null: any device the SDK finds), each awaited up to timeOut seconds
	 * (null: no limit), go to FingerEnroll until it has enough.
	 */
	public byte[] captureTemplate(Integer vendor, Integer model, Integer timeOut) throws MiddleWareException {
		FingerCapture capture = null;
		FingerEnroll enroll = null;
		try {
			capture = model == null ? new FingerCapture(this) : new FingerCapture(this, model);
			FingerCaptureDevice device = null;
			for (FingerCaptureDevice found : capture.getDevices())
				if (device == null && (vendor == null || found.getVendor() == vendor))
					device = found;
			if (device == null)
				throw new FingerException(FingerError.NoDevice);
			enroll = new FingerEnroll();
			device.startCapture(FingerPosition.Unknown);
			int status;
			do {
				FingerImage image = timeOut == null ? images.take() : images.poll(timeOut, TimeUnit.SECONDS);
				if (image == null)
					throw new MiddleWareException("No finger was captured within " + timeOut + " seconds.");
				status = enroll.addImage(image);
			} while (status == FingerEnrollStatus.InProgress);
			device.stopCapture();
			if (status != FingerEnrollStatus.Completed)
				throw new MiddleWareException("The fingerprint enrollment failed (status " + status + ").");
			return enroll.createTemplateRecord(1).toBuffer(FingerTemplateFormat.Iso19794);
		} catch (FingerException e) {
			throw new MiddleWareException(e.getMessage());
		} catch (InterruptedException e) {
			throw new MiddleWareException("The fingerprint capture was interrupted.");
		} finally {
			if (enroll != null)
				enroll.dispose();
			if (capture != null)
				capture.dispose();
		}
	}

	/**
	 * The compact card format of the first finger of a finger minutiae record (ISO/IEC 19794-2): each minutia in
	 * three bytes (ScardComISO), X and Y in 0.1 mm from the record's resolutions (pixels per cm), ordered by Y,
	 * then X.
	 */
	public static byte[] toCompactCard(byte[] isoRecord) throws MiddleWareException {
		int count = minutiaCount(isoRecord);
		long resX = (isoRecord[18] & 0xFF) << 8 | isoRecord[19] & 0xFF;
		long resY = (isoRecord[20] & 0xFF) << 8 | isoRecord[21] & 0xFF;
		if (resX == 0 || resY == 0)
			throw new MiddleWareException("Invalid finger minutiae record: no resolution.");
		List<ScardComISO> minutiae = new ArrayList<ScardComISO>();
		for (int i = 0; i < count; i++)
			minutiae.add(ScardComISO.getConvertedTemp(isoRecord, RECORD_HEADER + VIEW_HEADER + i * MINUTIA, resX, resY));
		Collections.sort(minutiae);
		byte[] compact = new byte[3 * count];
		int offset = 0;
		for (ScardComISO minutia : minutiae)
			offset += minutia.ISOCC(compact, offset);
		return compact;
	}

	/**
	 * The card's reference for the finger of a finger minutiae record: UcmsMiddlewareConstantsNXP.fp_upid in the
	 * order of the finger positions 1 to 10 (right thumb to left little), its last entry for an unknown finger.
	 */
	public static byte fingerReference(byte[] isoRecord) throws MiddleWareException {
		minutiaCount(isoRecord);
		int position = isoRecord[RECORD_HEADER] & 0xFF;
		if (position < FingerPosition.RightThumb || position > FingerPosition.LeftLittle)
			position = UcmsMiddlewareConstantsNXP.fp_upid.length;
		return UcmsMiddlewareConstantsNXP.fp_upid[position - 1][0];
	}

	/** The number of minutiae of the first finger; a MiddleWareException unless the record holds them all. */
	private static int minutiaCount(byte[] isoRecord) throws MiddleWareException {
		if (isoRecord == null || isoRecord.length < RECORD_HEADER + VIEW_HEADER || isoRecord[0] != 'F'
				|| isoRecord[1] != 'M' || isoRecord[2] != 'R' || isoRecord[3] != 0)
			throw new MiddleWareException("Invalid finger minutiae record.");
		int count = isoRecord[RECORD_HEADER + 3] & 0xFF;
		if (isoRecord.length < RECORD_HEADER + VIEW_HEADER + count * MINUTIA)
			throw new MiddleWareException("Invalid finger minutiae record: " + count + " minutiae announced.");
		return count;
	}

	/** Each captured image goes to the capture waiting for it. */
	public void imageCaptured(FingerCapture sender, FingerCaptureDevice device, FingerImage image) {
		if (image != null)
			images.add(image);
	}

	public void deviceAdded(FingerCapture sender, FingerCaptureDevice device) {
	}

	public void deviceRemoved(FingerCapture sender, String name) {
	}

	public void statusChanged(FingerCapture sender, FingerCaptureDevice device, int status) {
	}

	public void imagePreview(FingerCapture sender, FingerCaptureDevice device, FingerImage image) {
	}

	public void imageProcessed(FingerCapture sender, FingerCaptureDevice device, FingerImage image) {
	}
}
