/*
 * Exercises the SIDX session and camera wrappers against the demonstration cameras. Before each
 * test a new session opens camera 0 with both dialog properties cleared; after it, the camera and
 * then the session are closed. Tests reach each part of a camera through its getters, change it,
 * and read the result back either from the part or from the camera's name=value settings text.
 * Failures are checked with assertFails, which compares the thrown message with the session's
 * status text for a numeric code, so the tests depend on codes 1 to 5 rather than on literal
 * messages.
 */
package com.valtenia.sidx;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The library's jobs through the stand-in JSIDX: demonstration camera 0 is 640 x 480, camera 1 is
 * 320 x 240, and pixel (x, y) of frame k is x + y + 100 k + 1000 * exposure * (gain index + 1).
 */
public class SIDXTest {

	static final String CAMERA0 = "ValteniaCorporationDemonstration,0";
	static final String CAMERA1 = "ValteniaCorporationDemonstration,1";

	/**
	 * Both are created fresh in open for every test, so no change a test makes to the camera
	 * reaches another test.
	 */
	SIDX sidx;
	Camera camera;

	@Before
	public void open() throws Exception {
		System.clearProperty("sidx.dialog.camera");
		System.clearProperty("sidx.dialog.settings");
		sidx = new SIDX();
		camera = sidx.openCamera(CAMERA0);
	}

	@After
	public void close() {
		camera.close();
		sidx.close();
	}

	/** Throws unless the call fails with the status text of code. */
	interface Call { void run() throws Exception; }
	/**
	 * Only the library's Exception is caught, since in this package that name means
	 * com.valtenia.sidx.Exception. Any other exception escapes and fails the test, and so does the
	 * AssertionError thrown by fail when the call succeeds.
	 */
	void assertFails(int code, Call call) throws Exception {
		try {
			call.run();
			fail("no exception");
		} catch (Exception e) {
			assertEquals(sidx.getStatusText(code), e.getMessage());
		}
	}

	@Test
	public void sessionListsCameras() throws Exception {
		assertEquals(2, sidx.getCameras());
		assertEquals(CAMERA0, sidx.getCameraID(0));
		assertEquals(CAMERA1, sidx.getCameraID(1));
		assertEquals("Value out of range", sidx.getStatusText(2));
		// Two cameras means valid indices 0 and 1, so index 2 fails with code 2.
		assertFails(2, () -> sidx.getCameraID(2));
	}

	@Test
	public void openingAndConfiguringCameras() throws Exception {
		// An unknown identifier gives null rather than an exception.
		assertNull(sidx.openCamera("No such camera"));
		Camera other = sidx.openCamera(CAMERA1);
		other.setSetting("exposure", "0.05");
		// configureCamera opens a camera from a settings text, so another camera's getSettings
		// output recreates it with identical settings. A text with no camera line fails with code
		// 3, and an unknown setting name fails with code 1.
		Camera copy = sidx.configureCamera(other.getSettings());
		assertEquals(other.getSettings(), copy.getSettings());
		assertEquals(320, copy.getImageGeometry().getX());
		assertFails(3, () -> sidx.configureCamera("exposure=0.05\n"));
		assertFails(1, () -> sidx.configureCamera("camera=" + CAMERA0 + "\nloudness=3\n"));
		other.close();
		copy.close();
		// Calls on a closed camera fail with code 4.
		assertFails(4, () -> copy.getSettings());
	}

	@Test
	public void cameraDialogPicksOrCancels() throws Exception {
		Integer canceled = new Integer(0);
		// With the property cleared, the dialog picks camera 0. The test expects canceled to read
		// 0 after a pick and 1 after the "none" answer, which returns null.
		Camera first = sidx.dialogCamera(canceled);
		assertEquals(CAMERA0, first.getSetting("camera"));
		System.setProperty("sidx.dialog.camera", CAMERA1);
		Camera second = sidx.dialogCamera(canceled);
		assertEquals(0, canceled.intValue());
		assertEquals(240, second.getImageGeometry().getY());
		System.setProperty("sidx.dialog.camera", "none");
		assertNull(sidx.dialogCamera(canceled));
		assertEquals(1, canceled.intValue());
		assertNull(sidx.openCamera(null));
		first.close();
		second.close();
	}

	@Test
	public void defaultSettingsAreSavedAndRestored() throws Exception {
		File defaults = new File(System.getProperty("sidx.home"), "sidx-defaults.sidx");
		// Once the file is deleted, restoreDefaultSettings returns null; after saveDefaultSettings
		// it opens a camera whose settings equal this one's.
		defaults.delete();
		assertNull(sidx.restoreDefaultSettings());
		camera.setSetting("gain", "2");
		camera.saveDefaultSettings();
		Camera restored = sidx.restoreDefaultSettings();
		assertEquals(camera.getSettings(), restored.getSettings());
		restored.close();
	}

	@Test
	public void settingsTableAndIdentity() throws Exception {
		camera.setSetting("mode", "1");
		assertEquals("1", camera.getSetting("mode"));
		assertEquals(1, camera.getModes().getCurrent());
		// The mode line sits between newlines in the settings text; this also shows that mode is
		// not its first or last line.
		assertTrue(camera.getSettings().contains("\nmode=1\n"));
		assertFails(1, () -> camera.setSetting("loudness", "1"));
		assertFails(2, () -> camera.setSetting("mode", "2"));
		assertFails(2, () -> camera.setSetting("exposure", "fast"));
		// The name and service are the two parts of camera 0's identifier on either side of the
		// comma.
		assertEquals("ValteniaCorporationDemonstration", camera.getName());
		assertEquals("0", camera.getService());
		assertTrue(camera.isVendor(0));
		assertFalse(camera.isVendor(1));
		camera.setServiceInterval(2.5);
		assertEquals(2.5, camera.getServiceInterval(), 0);
	}

	@Test
	public void timingFollowsExposure() throws Exception {
		ExposureTime exposure = camera.getExposureTime();
		exposure.set(0.02);
		// Frame rate is 1 / exposure, so 0.02 s gives 50. The ready time 20 and first-image time
		// 40 are the exposure in milliseconds and twice that.
		assertEquals(50, camera.getFrameRate(), 1e-9);
		assertEquals(20, camera.getTimeToGetReady());
		assertEquals(40, camera.getTimeToGetFirstImage());
		assertEquals("0.02", camera.getSetting("exposure"));
		assertFails(2, () -> exposure.set(exposure.getMaximum() + 1));
		assertTrue(exposure.getMinimum() > 0 && exposure.getResolution() > 0);
	}

	@Test
	public void imageGeometrySetsFrameSize() throws Exception {
		ImageGeometry image = camera.getImageGeometry();
		Acquisition acquisition = camera.getAcquisition();
		assertEquals(640, image.getX());
		assertEquals(480, image.getY());
		assertEquals(16, image.getPixelDepth());
		assertTrue(image.isBinningXAvailable(4));
		assertFalse(image.isBinningXAvailable(3));
		// ROI corners are inclusive. With binning 2 x 4, columns 100..299 give 200 / 2 = 100 and
		// rows 0..479 give 480 / 4 = 120; at 16-bit depth that is 100 * 120 * 2 bytes. x2 = 640
		// lies past the last column of a 640-wide sensor, and clearROI keeps the binning, giving
		// 640 / 2 = 320.
		image.setBinning(2, 4);
		image.setROI(100, 0, 299, 479);
		assertEquals(100, acquisition.getX());
		assertEquals(120, acquisition.getY());
		assertEquals(100 * 120 * 2, acquisition.getSize());
		assertFails(2, () -> image.setBinning(3, 1));
		assertFails(2, () -> image.setROI(0, 0, 640, 10));
		image.clearROI();
		assertEquals(320, acquisition.getX());
	}

	@Test
	public void gainsAndModesAreIndexed() throws Exception {
		Gains gains = camera.getGains();
		assertEquals(3, gains.getCount());
		gains.set(2);
		assertEquals(2, gains.getCurrent());
		assertEquals("High", gains.get(2));
		assertFails(2, () -> gains.get(3));
		Gain gain = camera.getGain();
		// Group 1's value is 2 and group 2's label is x4. The range runs up to its limit of 10, so
		// 11 fails. One resolution step past the real maximum also fails.
		gain.groupSet(1);
		assertEquals(1, gain.groupGet());
		assertEquals(2, gain.groupGetValue(1), 0);
		assertEquals(3, gain.groupGetCount());
		assertEquals("x4", gain.groupGetLabel(2));
		gain.rangeSet(gain.rangeGetLimit());
		assertEquals("10", gain.rangeGetLabel(gain.rangeGet()));
		assertFails(2, () -> gain.rangeSet(11));
		gain.realSet(2.5);
		assertEquals(2.5, gain.realGet(), 0);
		assertFails(2, () -> gain.realSet(gain.realGetMaximum() + gain.realGetResolution()));
		GainEM em = camera.getGainEM();
		em.groupSet(2);
		em.rangeSet(200);
		// The EM gain group is stored as the em_gain_group setting; group 2's value is 100.
		assertEquals("2", camera.getSetting("em_gain_group"));
		assertEquals(200, em.rangeGet());
		assertEquals(100, em.groupGetValue(em.groupGet()), 0);
		assertFails(2, () -> em.rangeGetLabel(em.rangeGetLimit() + 1));
		Modes modes = camera.getModes();
		assertEquals("Fast", modes.get(modes.getCount() - 1));
	}

	@Test
	public void shutterTriggerAndTemperature() throws Exception {
		Shutter shutter = camera.getShutter();
		assertTrue(shutter.isModeAvailable(2));
		assertFalse(shutter.isModeAvailable(3));
		shutter.setMode(2);
		assertEquals(2, shutter.getMode());
		Trigger trigger = camera.getTrigger();
		trigger.set(1);
		assertEquals(1, trigger.get());
		assertFalse(trigger.isAvailable(2));
		assertFails(2, () -> trigger.set(2));
		Temperature temperature = camera.getTemperature();
		// Setting the setpoint alone does not lock the temperature, which stays at its maximum
		// until cooling is powered on. It then equals the setpoint of -20 and reports locked;
		// powering off sets the cooling setting to 0.
		temperature.set(-20);
		assertEquals(-20, temperature.getSetpoint(), 0);
		assertFalse(temperature.isLocked());
		assertEquals(temperature.getMaximum(), temperature.get(), 0);
		temperature.powerOnCooling();
		assertTrue(temperature.isLocked() && temperature.isRangeValid());
		assertEquals(-20, temperature.get(), 0);
		temperature.powerOffCooling();
		assertEquals("0", camera.getSetting("cooling"));
		assertFails(2, () -> temperature.set(temperature.getMinimum() - 1));
	}

	@Test
	public void rotationTurnsAndMirrorsFrames() throws Exception {
		Rotation rotation = camera.getRotation();
		Acquisition acquisition = camera.getAcquisition();
		rotation.set(1);
		// Rotation 1 swaps the axes, so 640 x 480 becomes 480 wide. With mirror X also applied,
		// the frame's first value is 479 + 10, where 10 is 1000 * 0.01 * (gain index 0 + 1). reset
		// clears both the rotation and the mirror.
		assertEquals(480, acquisition.getX());
		rotation.mirrorX();
		acquisition.beginSequence(1);
		acquisition.start();
		acquisition.finish();
		Frame[] frames = { new Frame(480 * 640, Frame.THIRTY_TWO_BITS_PER_PIXEL) };
		acquisition.getNextImages(1, 0, frames);
		acquisition.end();
		assertEquals(10 + 479, frames[0].getDataInteger()[0]);
		rotation.reset();
		assertEquals("0", camera.getSetting("mirror_x"));
		assertEquals(640, acquisition.getX());
		assertFails(2, () -> rotation.set(4));
	}

	@Test
	public void dialogsApplySettings() throws Exception {
		Dialogs dialogs = camera.getDialogs();
		// The dialogs answer from the property's newline-separated name=value pairs and return
		// true once applied; mode 7 is out of range, so that dialog fails with code 2.
		System.setProperty("sidx.dialog.settings", "exposure=0.5\ngain=1");
		assertTrue(dialogs.camera());
		assertEquals(1, camera.getGains().getCurrent());
		System.setProperty("sidx.dialog.settings", "mode=1");
		assertTrue(dialogs.image());
		assertEquals("1", camera.getSetting("mode"));
		System.setProperty("sidx.dialog.settings", "mode=7");
		assertFails(2, () -> dialogs.image());
	}

	@Test
	public void sequenceFillsFramesOfEveryDepth() throws Exception {
		Acquisition acquisition = camera.getAcquisition();
		// A 10 x 10 ROI fits the 100-element frames. Asking for 5 frames returns the 3 available.
		// Index 1 is (1, 0) in frame 0, giving 1 + 10; index 10 is (0, 1) in frame 1, giving 1 +
		// 100 + 10; index 99 is (9, 9) in frame 2, giving 18 + 200 + 10. Frame 2 is timed at three
		// 0.01 s exposures, 0.03 s.
		camera.getImageGeometry().setROI(0, 0, 9, 9);
		acquisition.beginSequence(3);
		acquisition.start();
		acquisition.finish();
		assertEquals(3, acquisition.framesAvailable());
		Frame[] frames = { new Frame(100, Frame.EIGHT_BITS_PER_PIXEL),
				new Frame(100, Frame.SIXTEEN_BITS_PER_PIXEL), new Frame(100, Frame.THIRTY_TWO_BITS_PER_PIXEL) };
		assertEquals(3, acquisition.getNextImages(5, 0, frames));
		assertEquals(0, acquisition.framesAvailable());
		acquisition.end();
		assertEquals(10 + 1, frames[0].getDataByte()[1]);
		assertEquals(110 + 1, frames[1].getDataShort()[10]);
		assertEquals(210 + 18, frames[2].getDataInteger()[99]);
		assertEquals(0.03, frames[2].getTime(), 1e-9);
	}

	@Test
	public void continuousFocusAndScriptAcquisitions() throws java.lang.Exception {
		Acquisition acquisition = camera.getAcquisition();
		Frame[] frames = { new Frame(640 * 480, Frame.SIXTEEN_BITS_PER_PIXEL) };
		acquisition.beginContinuous();
		acquisition.start();
		Thread.sleep(50);
		// At 0.01 s per frame, 50 ms yields at least 4 frames; after abort the count must stop
		// growing.
		assertTrue(acquisition.framesAvailable() >= 4);
		acquisition.abort();
		int left = acquisition.framesAvailable();
		Thread.sleep(30);
		assertEquals(left, acquisition.framesAvailable());
		acquisition.end();
		acquisition.beginFocus();
		acquisition.start();
		// Focus has no finish step, so the loop polls until one frame arrives.
		while (acquisition.getNextImages(1, 0, frames) == 0) { }
		acquisition.end();
		// A script gives one exposure per line. Frame 1 at (0, 0) is 100 + 1000 * 0.05 = 150, more
		// than 100 above frame 0's 10, and its time is 0.01 + 0.05 = 0.06. A line that is not a
		// number fails with code 2.
		acquisition.beginScript("0.01\n0.05\n");
		acquisition.start();
		acquisition.finish();
		Frame[] two = { new Frame(4, Frame.SIXTEEN_BITS_PER_PIXEL), new Frame(4, Frame.SIXTEEN_BITS_PER_PIXEL) };
		assertEquals(2, acquisition.getNextImages(2, 0, two));
		acquisition.end();
		assertTrue(two[1].getDataShort()[0] > two[0].getDataShort()[0] + 100);
		assertEquals(0.06, two[1].getTime(), 1e-9);
		assertFails(2, () -> acquisition.beginScript("0.01\nlong\n"));
	}

	@Test
	public void acquisitionNeedsABegin() throws Exception {
		Acquisition acquisition = camera.getAcquisition();
		// Before a begin, start and framesAvailable fail with code 5; getNextImages fails the same
		// way between begin and start, and so does start after end. A sequence of 0 frames is out
		// of range.
		assertFails(5, () -> acquisition.start());
		assertFails(5, () -> acquisition.framesAvailable());
		acquisition.beginSequence(1);
		assertFails(5, () -> acquisition.getNextImages(1, 0, new Frame[1]));
		acquisition.end();
		assertFails(5, () -> acquisition.start());
		assertFails(2, () -> acquisition.beginSequence(0));
	}
}
