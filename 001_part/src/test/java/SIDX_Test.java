/*
 * Drives the SIDX_ plug-in as ImageJ runs it. Each test starts the plug-in with IJ.runPlugIn,
 * choosing its first camera through the sidx.dialog.camera property, then fires its buttons by
 * handing it ActionEvents for buttons found by label. Results are read from three places: the
 * status text area, the plug-in's camera read by reflection, and the image windows ImageJ
 * registers. Presses run on the event thread, or on a named thread carrying macro options so file
 * dialogs answer without a user. Settings dialogs answer from the sidx.dialog.settings property,
 * which closeWindows clears after each test along with every image and the plug-in window.
 */
import static org.junit.Assert.*;

import com.valtenia.sidx.Camera;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.Macro;
import ij.WindowManager;
import ij.gui.ScrollbarWithLabel;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * The plug-in's jobs, run as ImageJ runs it, with the stand-in JSIDX: demonstration camera 0 is
 * 640 x 480, camera 1 is 320 x 240, and at the default exposure of 0.01 s pixel (x, y) of frame
 * k is x + y + 100 k + 10. Needs a display.
 */
public class SIDX_Test {

	/**
	 * Camera identifiers as the session lists them; tests compare them with the camera setting to
	 * tell which camera the plug-in holds.
	 */
	static final String CAMERA0 = "ValteniaCorporationDemonstration,0";
	static final String CAMERA1 = "ValteniaCorporationDemonstration,1";

	/**
	 * Set by start, or directly in fileFilterAcceptsSidxFiles, so that closeWindows can dispose
	 * whatever plug-in the test made.
	 */
	SIDX_ plugin;

	SIDX_ start(String dialogCamera) {
		// The property is set before IJ.runPlugIn because the plug-in picks its first camera
		// through the camera dialog as it starts; the answer "none" cancels that dialog and the
		// test then expects camera 0.
		System.setProperty("sidx.dialog.camera", dialogCamera);
		plugin = (SIDX_) IJ.runPlugIn("SIDX_", "");
		return plugin;
	}

	/**
	 * Runs after every test: clears the settings answers so they cannot carry into the next test,
	 * closes each image by its ID, then disposes the plug-in window. getIDList returns null when
	 * no image is open, hence the null test in the loop condition.
	 */
	@After
	public void closeWindows() {
		System.clearProperty("sidx.dialog.settings");
		int[] ids = WindowManager.getIDList();
		for (int i = 0; ids != null && i < ids.length; i++) {
			WindowManager.getImage(ids[i]).close();
		}
		plugin.dispose();
	}

	<T extends Component> T find(Container container, Class<T> type, String label) {
		// Depth-first search through nested containers. It returns the first component of the
		// requested type whose label matches, or the first of that type when label is null, and
		// null if none is found; stop polls on that null. Labels are read only as Button or
		// Checkbox labels, so a non-null label may be passed only with one of those two types.
		for (Component component : container.getComponents()) {
			if (type.isInstance(component) && (label == null || label.equals(component instanceof Button
					? ((Button) component).getLabel() : ((Checkbox) component).getLabel()))) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	void click(String label) {
		// Calls actionPerformed directly, with the button as source and its label as command. The
		// thread that runs this call is the one the plug-in handles the press on, which is why
		// press and pressWithOptions choose it.
		plugin.actionPerformed(new ActionEvent(find(plugin, Button.class, label), ActionEvent.ACTION_PERFORMED, label));
	}

	/** Presses a button on the event thread, as a user's click does. */
	void press(String label) throws Exception {
		// invokeAndWait blocks until the handler returns, so the result of a job done within the
		// press, such as Snapshot or recording N frames, can be checked on the next line.
		EventQueue.invokeAndWait(() -> click(label));
	}

	/** Presses a button on a thread whose file dialogs answer with the macro options given. */
	void pressWithOptions(String label, String options) throws Exception {
		Thread thread = new Thread(() -> {
			// Macro.setOptions ties the options to this thread alone. The Run$_ prefix of its name
			// is what ImageJ's Macro.getOptions looks for before handing them back, so the
			// plug-in's file dialogs take their path from save=[...] or open=[...]. join makes the
			// test wait until the handler is done.
			Macro.setOptions(Thread.currentThread(), options);
			click(label);
		}, "Run$_test");
		thread.start();
		thread.join();
	}

	String status() {
		// Tests expect an empty text here after a job succeeds, and the exception message after
		// one fails.
		return find(plugin, TextArea.class, null).getText();
	}

	String cameraSetting(String tag) throws Exception {
		// The plug-in keeps its camera in a private field, so it is read by reflection to check
		// which camera is open and what its settings are.
		Field field = SIDX_.class.getDeclaredField("camera");
		field.setAccessible(true);
		return ((Camera) field.get(plugin)).getSetting(tag);
	}

	/** Presses Stop and waits until the acquisition thread is back to idle. */
	void stop(String label) throws Exception {
		press("Stop");
		// While acquiring, no button bearing label can be found; the loop polls every 10 ms until
		// it is back, which marks the return to idle.
		while (find(plugin, Button.class, label) == null) {
			Thread.sleep(10);
		}
	}

	void assertFrames(ImageStack stack, int first, int frames) {
		for (int k = 0; k < frames; k++) {
			// Slices are 1-based. With first = 3, slice 3 must hold 10 at (0, 0) and slice 4 must
			// hold 110, matching frame k's value 100 k + 10.
			assertEquals("slice " + (first + k), 100 * k + 10, stack.getProcessor(first + k).get(0, 0));
		}
	}

	@Test
	public void startOpensTheDialogsCameraOrFallsBack() throws Exception {
		start(CAMERA1);
		assertTrue(plugin.isShowing());
		assertEquals("SIDX", plugin.getTitle());
		assertEquals(CAMERA1, cameraSetting("camera"));
		// The first window is disposed before starting again, so both the picked camera and the
		// fallback after a canceled dialog are checked here.
		plugin.dispose();
		start("none");
		assertEquals(CAMERA0, cameraSetting("camera"));
	}

	@Test
	public void saveAsWritesTheSettingsOverALongerFile() throws Exception {
		start(CAMERA1);
		File file = File.createTempFile("settings", ".sidx");
		// The file is first filled with 5000 characters, so any tail of the old content left
		// behind by saving would show in the check below.
		Files.writeString(file.toPath(), "x".repeat(5000));
		pressWithOptions("Save as...", "save=[" + file + "]");
		String settings = Files.readString(file.toPath());
		assertTrue(settings.startsWith("camera=" + CAMERA1 + "\n"));
		// The text must end right after a newline; a leftover x from the old content would make
		// lastIndexOf + 1 smaller than the length.
		assertEquals(settings.length(), settings.lastIndexOf('\n') + 1);
		assertEquals("", status());
		file.delete();
	}

	@Test
	public void loadReplacesTheCameraAgainAndKeepsItOnABadFile() throws Exception {
		start(CAMERA0);
		File file = File.createTempFile("settings", ".sidx");
		Files.writeString(file.toPath(), "camera=" + CAMERA1 + "\nexposure=0.05\n");
		pressWithOptions("Load...", "open=[" + file + "]");
		assertEquals(CAMERA1, cameraSetting("camera"));
		assertEquals("0.05", cameraSetting("exposure"));
		// Loading camera 0 again after camera 1 must still apply the file's exposure, 0.02, and
		// leave the status empty.
		Files.writeString(file.toPath(), "camera=" + CAMERA0 + "\nexposure=0.02\n");
		pressWithOptions("Load...", "open=[" + file + "]");
		assertEquals("", status());
		assertEquals("0.02", cameraSetting("exposure"));
		// An unknown camera fails with the library's exception text in the status, and the
		// previous camera stays, so exposure is still 0.02.
		Files.writeString(file.toPath(), "camera=Unknown\nexposure=0.03\n");
		pressWithOptions("Load...", "open=[" + file + "]");
		assertEquals("com.valtenia.sidx.Exception: No known camera", status());
		assertEquals("0.02", cameraSetting("exposure"));
		file.delete();
	}

	@Test
	public void cameraButtonSwitchesOrKeepsOnCancel() throws Exception {
		start(CAMERA0);
		System.setProperty("sidx.dialog.camera", CAMERA1);
		press("Camera...");
		assertEquals(CAMERA1, cameraSetting("camera"));
		// The property is read anew each time the button opens the dialog; "none" cancels it and
		// camera 1 stays.
		System.setProperty("sidx.dialog.camera", "none");
		press("Camera...");
		assertEquals(CAMERA1, cameraSetting("camera"));
	}

	@Test
	public void settingsDialogsChangeTheCamera() throws Exception {
		start(CAMERA0);
		System.setProperty("sidx.dialog.settings", "exposure=0.02");
		press("Camera settings...");
		assertEquals("0.02", cameraSetting("exposure"));
		System.setProperty("sidx.dialog.settings", "mode=1");
		press("Image...");
		assertEquals("1", cameraSetting("mode"));
		// Mode 9 is refused by the camera, and its status text lands in the status area.
		System.setProperty("sidx.dialog.settings", "mode=9");
		press("Image...");
		assertEquals("Value out of range", status());
	}

	@Test
	public void snapshotShowsOneFrame() throws Exception {
		start(CAMERA1);
		press("Snapshot");
		ImagePlus image = WindowManager.getImage("SIDX Image");
		assertEquals(320, image.getWidth());
		// Camera 1 is 320 wide, and the first frame is k = 0, so pixel (5, 3) is 5 + 3 + 10 = 18.
		assertEquals(10 + 5 + 3, image.getProcessor().get(5, 3));
	}

	@Test
	public void focusShowsTheNewestFrameUntilStopped() throws Exception {
		start(CAMERA1);
		press("Focus");
		// Focus runs for 100 ms, many 0.01 s exposures, so the shown frame has k above 0 and pixel
		// (0, 0) is 100 k + 10.
		Thread.sleep(100);
		stop("Focus");
		int value = WindowManager.getImage("SIDX Image").getProcessor().get(0, 0);
		assertTrue(value > 100 && value % 100 == 10);
	}

	@Test
	public void recordNFramesFillsTheStackAndItsSliderOrReturnsToIdle() throws Exception {
		start(CAMERA1);
		// Zero frames is refused before any acquisition starts.
		find(plugin, TextField.class, null).setText("0");
		press("Record");
		assertEquals("Invalid number of frames to acquire.", status());
		find(plugin, TextField.class, null).setText("5");
		press("Record");
		ImagePlus images = WindowManager.getImage("SIDX Images");
		// Five frames give a 7-slice stack: the test expects two slices ahead of the frames, which
		// start at slice 3. The slider maximum it expects is one more than the 7 slices.
		assertEquals(7, images.getStackSize());
		assertFrames(images.getStack(), 3, 5);
		assertEquals(8, find(images.getWindow(), ScrollbarWithLabel.class, null).getMaximum());
		// An ROI whose x1 lies past x2 shows up as the range failure when Record is pressed, and
		// Done must be enabled again afterwards, proving the plug-in returned to idle.
		System.setProperty("sidx.dialog.settings", "roi_x1=10\nroi_x2=5");
		press("Camera settings...");
		press("Record");
		assertEquals("Value out of range", status());
		assertTrue(find(plugin, Button.class, "Done").isEnabled());
	}

	@Test
	public void snapshotAndFocusShowInAReusedStackWindow() throws Exception {
		start(CAMERA1);
		find(plugin, TextField.class, null).setText("2");
		// Recording 2 frames opens SIDX Images; Snapshot and Focus then draw into that window
		// instead of opening SIDX Image.
		press("Record");
		press("Snapshot");
		ImagePlus images = WindowManager.getImage("SIDX Images");
		// Snapshot shows frame 0, so pixel (1, 0) is 1 + 0 + 10.
		assertEquals(10 + 1, images.getProcessor().get(1, 0));
		press("Focus");
		Thread.sleep(100);
		stop("Focus");
		int value = images.getProcessor().get(0, 0);
		assertTrue(value > 100 && value % 100 == 10);
		// The shown processor must match the stack's current slice, so Focus writes the frame into
		// the stack and not only onto the display.
		assertEquals(value, images.getStack().getProcessor(images.getCurrentSlice()).get(0, 0));
	}

	@Test
	public void recordContinuouslyAppendsFramesInOrder() throws Exception {
		start(CAMERA1);
		find(plugin, Checkbox.class, "Record continuously").setState(true);
		press("Record");
		Thread.sleep(200);
		stop("Record");
		ImageStack stack = WindowManager.getImage("SIDX Images").getStack();
		// The two leading slices are zero at (0, 0), and the frames that follow must run in order
		// from slice 3.
		assertEquals(0, stack.getProcessor(1).get(0, 0) + stack.getProcessor(2).get(0, 0));
		assertTrue(stack.size() > 5);
		assertFrames(stack, 3, stack.size() - 2);
	}

	@Test
	public void recordWithoutShowingKeepsFramesUntilStop() throws Exception {
		start(CAMERA1);
		find(plugin, Checkbox.class, "Record continuously").setState(true);
		find(plugin, Checkbox.class, "Not show frames during recording (save into stack)").setState(true);
		press("Record");
		Thread.sleep(200);
		// With both boxes ticked, no SIDX Images window exists while recording; after Stop the
		// frames start at slice 1 with no leading slices.
		assertNull(WindowManager.getImage("SIDX Images"));
		stop("Record");
		ImageStack stack = WindowManager.getImage("SIDX Images").getStack();
		assertTrue(stack.size() > 5);
		assertFrames(stack, 1, stack.size());
	}

	@Test
	public void doneSavesTheDefaultsAndClosing() throws Exception {
		start(CAMERA1);
		find(plugin, Checkbox.class, "Record continuously").setState(true);
		press("Record");
		// Closing the window during a continuous recording must leave it open; after Stop, Done
		// closes it and writes the defaults file under sidx.home with the gain just set.
		plugin.windowClosing(new WindowEvent(plugin, WindowEvent.WINDOW_CLOSING));
		assertTrue(plugin.isDisplayable());
		stop("Record");
		System.setProperty("sidx.dialog.settings", "gain=2");
		press("Camera settings...");
		press("Done");
		assertFalse(plugin.isDisplayable());
		File defaults = new File(System.getProperty("sidx.home"), "sidx-defaults.sidx");
		assertTrue(Files.readString(defaults.toPath()).contains("\ngain=2\n"));
		start(CAMERA1);
		// Closing while idle disposes the window.
		plugin.windowClosing(new WindowEvent(plugin, WindowEvent.WINDOW_CLOSING));
		assertFalse(plugin.isDisplayable());
	}

	@Test
	public void fileFilterAcceptsSidxFiles() {
		// Only the file-name filter is tested, so the plug-in is built without ImageJ and with a
		// null directory; the match is case-sensitive, so a.SIDX is refused.
		plugin = new SIDX_();
		assertTrue(plugin.accept(null, "a.sidx"));
		assertFalse(plugin.accept(null, "a.SIDX"));
	}
}
