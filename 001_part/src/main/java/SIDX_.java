import com.valtenia.sidx.Acquisition;
import com.valtenia.sidx.Camera;
import com.valtenia.sidx.Dialogs;
import com.valtenia.sidx.Exception;
import com.valtenia.sidx.Frame;
import com.valtenia.sidx.SIDX;

import ij.ImagePlus;
import ij.ImageStack;
import ij.WindowManager;
import ij.gui.MessageDialog;
import ij.gui.StackWindow;
import ij.io.OpenDialog;
import ij.io.SaveDialog;
import ij.plugin.PlugIn;
import ij.plugin.frame.PlugInFrame;
import ij.process.ImageProcessor;
import ij.process.ShortProcessor;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The SIDX_ class is the plugin task window using SIDX functionality.
 */
public class SIDX_ extends PlugInFrame implements PlugIn, ActionListener, ItemListener, FilenameFilter, Runnable {
	
	/**
	 * settings_directory is the directory of the settings file last used.
	 */
	private String settings_directory;
	
	/**
	 * panelSettings is the GUI panel for the settings buttons.
	 */
	private Panel panelSettings;
	
	/**
	 * sidx is the main SIDX library object.
	 */
	private SIDX sidx = null;
	
	/**
	 * camera is the open camera object.
	 */
	private Camera camera = null;
	
	/**
	 * acquisition is the acquisition object for the opened camera.
	 */
	private Acquisition acquisition = null;
	
	/**
	 * buttonSaveas saves the current settings to a file.
	 */
	private Button buttonSaveas;
	
	/**
	 * buttonLoad loads a settings file into the current settings.
	 */
	private Button buttonLoad;
	
	/**
	 * buttonFocus starts or stops focus mode.
	 */
	private Button buttonFocus;
	
	/**
	 * Not show frame during recording.
	 */
	private Checkbox checkboxNotShowFrameDuringRecord;
	
	/**
	 * buttonSnapshot takes a snapshot in a window.
	 */
	private Button buttonSnapshot;
	
	/**
	 * buttonDone closes down the SIDX functionality.
	 */
	private Button buttonDone;
	
	/**
	 * buttonCamera opens a camera.
	 */
	private Button buttonCamera;
	
	/**
	 * buttonCameraSettings pops up the camera settings dialog.
	 */
	private Button buttonCameraSettings;
	
	/**
	 * buttonImage pops up the image settings dialog.
	 */
	private Button buttonImage;
	
	/**
	 * checkboxGroupRecord groups recording options.
	 */
	private CheckboxGroup checkboxGroupRecord;
	
	/**
	 * recordFrameCount is the frame count used in record mode for a fixed
	 *  number of frames.
	 */
	private TextField recordFrameCount;
	
	/**
	 * buttonRecord starts or stops record mode.
	 */
	private Button buttonRecord;
	
	/**
	 * frame_objects_count is the current number of frame objects held.
	 */
	private int frame_objects_count;
	
	/**
	 * frame_objects are the frame slots.
	 */
	private Frame[] frame_objects;
	
	/**
	 * frame_width is the width of the frame.
	 */
	private int frame_width;
	
	/**
	 * frame_height is the heigth of the frame.
	 */
	private int frame_height;
	
	/**
	 * liveWindow is the main SIDX window.
	 */
	private ImagePlus liveWindow;
	
	/**
	 * liveStackWindow is the stack managment window added to the main window.
	 */
	private StackWindow liveStackWindow;

	/**
	 * image_stack is a recording stack that can be added to or replaced after recording
	 *  without updating. 
	 */
	private ImageStack image_stack;
	
	/**
	 * status is the current status message (or null string).
	 */
	private String status;
	
	/**
	 * status_information is the modeless status window.
	 */
	private TextArea status_information;
	
	/**
	 * updateThread is the live update thread.
	 */
	private Thread updateThread;
	
	/**
	 * doFocus is set true for focus functionality.
	 */
	private boolean doFocus;
	
	/**
	 * doRecord is set true for record functionality.
	 */
	private boolean doRecord;
	
	/**
	 * doRecordNoShow is set true for no show record functionality.
	 */
	private boolean doRecordNoShow;
	
	/**
	 * doAcquisition is set on or off to interface between run() and the live update thread.
	 */
	private volatile boolean doAcquisition = false;

	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 */
    public SIDX_() {
    	super("SIDX");
    	doFocus = false;
    	doRecord = false;
    	doRecordNoShow = false;
    	sidx = null;
    	camera = null;
    	acquisition = null;
    	updateThread = null;
    }
    
    /**
     * The run method provides initialization of the plugin and setup of the GUI task windows.
     */
	public void run(String arg) {
		
		status = "";
		
		// A non-null sidx means an earlier run got this far. That includes a run that returned
		// with no camera, so a later call only reports.
		if(sidx != null) {
			// already initialized, only report it.
			MessageDialog dialog = new MessageDialog(this,"SIDX","run has been called.");
			dialog.setVisible(true);
			return;
		}
		
		try {
			sidx = new SIDX();
			/* Passing null uses the dialog to select a camera.
			 *  If no camera is opened, fall back to the demonstration camera.
			 */
			camera = sidx.openCamera(null);	// use dialog
			if(camera == null) {
				camera = sidx.openCamera("ValteniaCorporationDemonstration,0");
				if(camera == null) {
					// Without a camera the task window is never shown.
					return;	// no camera opened
				}
			}
			// use default directory for settings files
			settings_directory = "";
		} catch (Exception e) {
			status = e.toString();
			MessageDialog dialog = new MessageDialog(this,"SIDX exception",status);
			dialog.setVisible(true);
			return;
		} catch (java.lang.Exception e) {
			status = e.toString();
			MessageDialog dialog = new MessageDialog(this,"SIDX java exception",status);
			dialog.setVisible(true);
			return;			
		}

        // Display the task window
        showTaskWindow();
    }

	/**
	 * The run method provides a distinct thread for acquisition functionality.
	 */
    public void run() {
    	
    	try {
    		// The acquisition thread runs during all SIDX acquisition modes.
    		while(doAcquisition) {
    			int frames = 0;
        		
    			// call framesAvailable and allocate buffers in memory for at least the
    			//  current number of frames available.
        		frames = acquisition.framesAvailable();
        		allocateFrameObjects(frames);
        		
        		if(frames > 0) {
        			// call getNextImages for all available frames.
        			getImages(frames);
        		}
    		}
    		// This is reached only when doAcquisition is cleared from the GUI, so abort stops the
    		// open-ended acquisition before end releases it.
    		acquisition.abort();
    		acquisition.end();  // make sure to clean
    	} catch (Exception e) {
    		// On a library error, finish and end are called instead of abort. The status text is
    		// then shown, and the controls still return to idle below.
    		acquisition.finish();
    		acquisition.end();
    		status = e.getMessage();
    		status_information.setText(status);
    	}
    	
    	// doRecordNoShow has to be read here, before updateControlsInIdleMode clears it; otherwise
    	// the stack collected without display would never be shown.
    	if(doRecordNoShow) {
    		// display the acquired stack
    		showWindow(true); // create stacked window
    		liveStackWindow.getImagePlus().setStack("SIDX Images", image_stack);
    	}
    	updateControlsInIdleMode();
	}
    
	/**
	 * To clean up the GUI instance.
	 */
    public void windowClosing(WindowEvent e) {
       	// Never close the main SIDX instance until the acquisition thread has 
    	//  finished.
    	if(updateThread != null) {
    		// The window stays open while the acquisition thread is alive, because the thread
    		// still uses the camera and acquisition objects.
    		Thread.State thread_state = updateThread.getState();
    		if(thread_state != Thread.State.TERMINATED ) {
    			return;
    		}
    	}
    	sidx.close();
        dispose();
        return;
    }
    
	/**
	 * actionPerformed services all button options.
	 */
    @Override
	public synchronized void actionPerformed(ActionEvent e) {
		Object object_source = e.getSource();
		if(object_source == null) {
			return;
		}
		// Only Buttons register this object as their ActionListener, so the cast holds.
		Button button = (Button)object_source;
		if(button == buttonDone ) {
			handleButtonDone();
		} else if(button == buttonSaveas) {
			handleButtonSaveas();
		} else if(button == buttonLoad) {
			handleButtonLoad();
		} else if(button == buttonRecord) {
			handleButtonRecord();
		} else if(button == buttonFocus) {
			handleButtonFocus();
		} else if(button == buttonSnapshot) {
			handleButtonSnapshot();
		} else if(button == buttonCamera) {
			// select camera
			try {
				com.valtenia.sidx.Integer canceled = new com.valtenia.sidx.Integer(0);
				// dialogCamera reports a cancel through the out-parameter rather than by returning
				// null, so both cases are checked.
				Camera _camera = sidx.dialogCamera(canceled);
				if(canceled.intValue() != 0 ) {
					return; // canceled
				}
				if(_camera == null) {
					return; // no camera selected
				}
				// The old camera is closed only after a new one is in hand, so a cancel or a
				// failure keeps the current camera open.
				camera.close();
				camera = _camera;
			} catch (Exception ex) {
				status = ex.getMessage();
				status_information.setText(status);
				return;
			}
			status = "";
			status_information.setText(status);
		} else if(button == buttonCameraSettings) {
			try {
				Dialogs dialog = camera.getDialogs();
				dialog.camera();
			} catch (Exception ex) {
				status = ex.getMessage();
				status_information.setText(status);
				return;
			}
			status = "";
			status_information.setText(status);
		} else if(button == buttonImage) {
			try {
				Dialogs dialog = camera.getDialogs();
				dialog.image();
			} catch (Exception ex) {
				status = ex.getMessage();
				status_information.setText(status);
				return;
			}
			status = "";
			status_information.setText(status);
		}
	}
    
    /**
     * showTaskWindow show the plugin task window and initializes the GUI for those functions. 
     */
    protected void showTaskWindow() {

    	// Create a panel and group components with a GridBagLayout

        GridBagLayout gridBag = new GridBagLayout();
        this.setLayout(gridBag);

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.gridwidth = 1;

        Label setting_choice = new Label("Settings:");
        this.add(setting_choice, constraints);
        buttonSaveas = new Button("Save as...");
        this.add(buttonSaveas, constraints);
        buttonSaveas.addActionListener(this);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        buttonLoad = new Button("Load...");
        this.add(buttonLoad, constraints);
        buttonLoad.addActionListener(this);

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, 0, 0, 0);
        
        panelSettings = new Panel();
        GridBagLayout gridBagSettings = new GridBagLayout();
        panelSettings.setLayout(gridBagSettings);
        GridBagConstraints constraintsSettings = new GridBagConstraints();
        constraintsSettings.gridwidth = 1;
        constraintsSettings.gridheight = 1;
        constraintsSettings.weightx = 1.0;
        constraintsSettings.weighty = 1.0;
        constraintsSettings.fill = GridBagConstraints.BOTH;
        
        buttonCamera = new Button("Camera...");
        panelSettings.add(buttonCamera, constraintsSettings);
        buttonCamera.addActionListener(this);
        
        buttonCameraSettings = new Button("Camera settings...");
        panelSettings.add(buttonCameraSettings, constraintsSettings);
        buttonCameraSettings.addActionListener(this);
        
        constraintsSettings.gridwidth = GridBagConstraints.REMAINDER;
        buttonImage = new Button("Image...");
        panelSettings.add(buttonImage, constraintsSettings);
        buttonImage.addActionListener(this);
        
        this.add(panelSettings, constraints);
        
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        Label information = new Label("Status");
        this.add(information, constraints);
        constraints.gridheight = 2;
        constraints.fill = GridBagConstraints.BOTH;
        status_information = new TextArea(5,30);
        status_information.setText(status);
        this.add(status_information,constraints);

        constraints.gridheight = 1;
        checkboxNotShowFrameDuringRecord = new Checkbox("Not show frames during recording (save into stack)");
        this.add(checkboxNotShowFrameDuringRecord, constraints);

        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.EAST;
        checkboxGroupRecord = new CheckboxGroup();
        Checkbox record_continuous = new Checkbox("Record continuously",checkboxGroupRecord,false);
        Checkbox record_frames = new Checkbox("Record N frames",checkboxGroupRecord,true);
        this.add(record_continuous, constraints);
        this.add(record_frames, constraints);

        recordFrameCount = new TextField("1");
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        this.add(recordFrameCount, constraints);

        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.EAST;
        buttonFocus = new Button("Focus");
        buttonFocus.addActionListener(this);
        buttonSnapshot = new Button("Snapshot");
        buttonSnapshot.addActionListener(this);
        buttonRecord = new Button("Record");
        buttonRecord.addActionListener(this);
        buttonRecord.setEnabled(true);
        buttonDone = new Button("Done");
        buttonDone.addActionListener(this);
        this.add(buttonFocus, constraints);
        this.add(buttonSnapshot, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        this.add(buttonRecord, constraints);
        this.add(buttonDone, constraints);

        this.pack();
        Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
        // The window's top-left corner is placed at the screen centre, e.g. 960,540 on a 1920x1080
        // screen.
        this.setLocation((int)(screenDimension.getWidth() / 2), (int)(screenDimension.getHeight() / 2));
        this.setVisible(true);
    }

	/**
	 * itemStateChanged - the plugin does not support this capability.
	 */
    @Override
	public void itemStateChanged(ItemEvent arg0) {
		// not supported

	}
    
	/**
	 * accept is a means to filter the directory file.
	 * @param dir parent directory
	 * @param name is the directory file name
	 */
    @Override
	public boolean accept(File dir, String name) {
    	boolean rtn_value = false;
    	// The match is case-sensitive: "a.sidx" is accepted and "a.SIDX" is not.
    	if(name.endsWith(".sidx")) {
    		rtn_value = true;
    	}
		return rtn_value;
	}
    
    /**
     * handleButtonDone is a direct event from the button press.
     */
	private void handleButtonDone() {
		
    	// Done has to stop a running acquisition thread first. It clears doAcquisition and polls
    	// every 20 ms until the thread ends; an interrupt stops the wait early.
    	if(updateThread != null) {
    		Thread.State thread_state = updateThread.getState();
    		if(thread_state != Thread.State.TERMINATED ) {
    			// request a stop to the acquisition operation
    			doAcquisition = false;
    			// wait for the termination of the acquisition thread
    			for(;;) {
    				thread_state = updateThread.getState();
    				if(thread_state == Thread.State.TERMINATED ) {
    					break;
    				}
    				try {
						Thread.sleep(20);
					} catch (InterruptedException ex) {
						break;
					}
    			} 
    		}
    	}
    	
    	try {
			// The current camera settings become the defaults for the next start. A failure here
			// does not stop the shutdown.
			camera.saveDefaultSettings();
		} catch (Exception ex) {
			// ignore failed attempt to update default settings to use at next startup
		}
    	sidx.close();
        dispose();
        return;
	}

    /**
     * handleButtonSaveas is the result of the buttonSaveas button.
     */
	private void handleButtonSaveas() {

		SaveDialog dialogSaveAs = new SaveDialog("Save settings as", "default", ".sidx");
		// SaveDialog returns a null file name when the user cancels.
		if(dialogSaveAs.getFileName() == null) {
			return; // dialog canceled
		}
		String settings;
		try {
			settings = camera.getSettings();
		} catch (Exception ex) {
			status = ex.toString();
			status_information.setText(status);
			return;
		}
		try {
			RandomAccessFile file = new RandomAccessFile(dialogSaveAs.getDirectory()+dialogSaveAs.getFileName(), "rw");
			try {
				// writeBytes stores one byte per char, the low eight bits. The load button
				// rebuilds the string from those bytes. An older, longer file is cut first.
				file.setLength(0);
				file.writeBytes(settings);
			} catch (IOException ex) {
				status = ex.toString();
				status_information.setText(status);
				try { file.close(); } catch (IOException e) { /* the write error is reported */ }
				return;
			}
			try {
				file.close();
			} catch (IOException ex) {
				status = ex.toString();
				status_information.setText(status);
				return;
			}
		} catch (FileNotFoundException ex) {
			status = ex.toString();
			status_information.setText(status);
			return;
		}
		status = ""; // reset status
		status_information.setText(status);
		return;
	}

	/**
	 * handleButtonLoad services the button load operation.
	 */
	private void handleButtonLoad() {

		int length;
		OpenDialog dialogOpen = new OpenDialog("Open settings file",settings_directory,null);
		try {
			RandomAccessFile file = new RandomAccessFile(dialogOpen.getDirectory()+dialogOpen.getFileName(), "r");
			try {
				length = (int)file.length();
			} catch (IOException ex) {
				status = ex.toString();
				status_information.setText(status);
				try { file.close(); } catch (IOException e) { /* the read error is reported */ }
				return;
			}
			byte buffer[] = new byte[length];
			try {
				file.read(buffer);
			} catch (IOException ex) {
				status = ex.toString();
				status_information.setText(status);
				try { file.close(); } catch (IOException e) { /* the read error is reported */ }
				return;
			}
			try {
				file.close();
			} catch (IOException ex) {
				status = ex.toString();
				status_information.setText(status);
				return;
			}
			String settings = new String(buffer);
			try {
				// The new camera is configured before the old one is closed. If configureCamera
				// throws, the current camera and settings_directory stay unchanged.
				Camera _camera = sidx.configureCamera(settings);
				camera.close();
				camera = _camera;
				settings_directory = dialogOpen.getDirectory();
			} catch (Exception ex) {
				status = ex.toString();
				status_information.setText(status);
				return;
			}
		} catch (FileNotFoundException ex) {
			status = ex.toString();
			status_information.setText(status);
			return;
		}
		status = ""; // reset status
		status_information.setText(status);
		return;
	}

	/**
	 * handleButtonRecord is the button event from the button record.
	 */
	private void handleButtonRecord() {
		
		String label = buttonRecord.getLabel();
		
		// The button label selects the action: "Record" starts, and "Stop" only clears
		// doAcquisition so the running thread can finish.
		acquisition = camera.getAcquisition();
		
		if(label.equalsIgnoreCase("Record")) {
			// start acquisition
			try {
				// record mode - check to see if continuous or frames count.
				String record_option = checkboxGroupRecord.getSelectedCheckbox().getLabel();
				if(record_option.equalsIgnoreCase("Record N frames")) {
					// The text field is parsed on each press. Values of zero or less are refused
					// in getImagesSequence.
					int frame_count = Integer.parseInt(recordFrameCount.getText());
					getImagesSequence(frame_count);
					return;
				} else {
					// record mode continuous
					acquisition.beginContinuous();
					frame_width = acquisition.getX();
					frame_height = acquisition.getY();
					// A count of zero makes the first allocateFrameObjects call in run() build
					// slots at the frame size just read.
					frame_objects_count = 0;
					acquisition.start();
				}
			} catch (Exception ex) {
				status = ex.getMessage();
				status_information.setText(status);
				// call to acquisition.end() to clean up the acquisition object if a start function fails
				acquisition.end();
				// an N-frame recording has disabled every control before it failed
				updateControlsInIdleMode();
				return;
			} catch (NumberFormatException ex) {
				status_information.setText("Invalid number of frames to acquire.");
				return;
			}
			status = ""; // reset status
			status_information.setText(status);
			// start the acquisition thread
			if(!checkboxNotShowFrameDuringRecord.getState()) {
				updateControlsInRecordMode(true);
				showWindow(true);	// stack window
			} else {
				// The no-show stack is created at the frame size read from acquisition, so it has
				// to follow beginContinuous and getX/getY.
				image_stack = new ImageStack(frame_width,frame_height);
				updateControlsInRecordMode(false);
			}
			// The thread starts only after updateControls* has set doAcquisition true. Started
			// earlier, run() could see false and leave its loop at once.
			updateThread = new Thread(this,"SIDX live update thread");
			updateThread.start();
			updateThread.setPriority(Thread.NORM_PRIORITY);
		} else {
			// The acquisition thread performs abort, end and the return to idle once it sees this
			// flag.
			doAcquisition = false;	// turn off of the acquisition in a continuous mode.
		}
	}
	
	/**
	 * getImagesSequence is a light weight method to process N frames in a sequence.
	 * @param frames
	 * @throws Exception
	 */
	private void getImagesSequence(int frames) throws Exception {
		// A count of zero or less returns before any control is disabled or any acquisition
		// begins.
		if(frames <= 0) {
			status_information.setText("Invalid number of frames to acquire.");
			return;
		}
		status = ""; // reset status
		status_information.setText(status);
		updateControlsInSequenceMode();
		acquisition.beginSequence(frames);
		frame_width = acquisition.getX();
		frame_height = acquisition.getY();
		frame_objects_count = 0;
		allocateFrameObjects(frames);
		showWindow(true);	// create stacked window
		acquisition.start();
		// This busy-waits, with no sleep, until at least one frame is ready. finish then waits for
		// the whole sequence before the frames are read.
		for(;;) {
			int waiting_frames = acquisition.framesAvailable();
			if(waiting_frames >= 1) {
				break;
			}
		}
		acquisition.finish();	// make sure that the waiting for all frame processing to finish is complete
		// getNextImages reports how many slots were filled. Only that many become slices, never
		// more than frames.
		int additional_frames = acquisition.getNextImages(frames, 0, frame_objects);
		acquisition.end();
		short sdata[];
		ImageProcessor current_processor;
		for(int index = 0 ; index < additional_frames ; index++) {
			sdata = frame_objects[index].getDataShort();
			current_processor = new ShortProcessor(frame_width,frame_height);
			current_processor.setPixels(sdata);
			double maximum = current_processor.getMax();
			// The display range runs from zero to the brightest pixel, e.g. a maximum of 1200 maps
			// 0..1200 onto the display.
			current_processor.setMinAndMax(0, maximum);
			liveWindow.getStack().addSlice(null, current_processor);
		}
		liveStackWindow.updateSliceSelector();
		liveStackWindow.showSlice(1);
		updateControlsInIdleMode();
	}

	/**
	 * handleButtonFocus responses to the button press event from button focus.
	 */
	private void handleButtonFocus() {
		String label = buttonFocus.getLabel();
		
		acquisition = camera.getAcquisition();
		
		if(label.equalsIgnoreCase("Focus")) {
			// start acquisition
			try {
				// focus mode has one frame count
				acquisition.beginFocus();
				frame_objects = new Frame[1];
				frame_width = acquisition.getX();
				frame_height = acquisition.getY();
				// Focus starts with one slot. allocateFrameObjects grows it later if more frames
				// are waiting.
				frame_objects[0] = new Frame(frame_width * frame_height, Frame.SIXTEEN_BITS_PER_PIXEL);
				frame_objects_count = 1;
				// no storage in focus mode, just update the imageProcessor of the main window
				acquisition.start();
			} catch (Exception ex) {
				status = ex.getMessage();
				status_information.setText(status);
				// call to acquisition.end() to clean up the acquisition object if a start function fails
				acquisition.end();
				return;
			}
			status = ""; // reset status
			status_information.setText(status);
			// start the acquisition thread
			updateControlsInFocusMode();
			showWindow(false);	// not a stacked window
			updateThread = new Thread(this,"SIDX live update thread");
			updateThread.start();
			updateThread.setPriority(Thread.NORM_PRIORITY);
		} else {
			doAcquisition = false;	// turn off of the acquisition in a continuous mode.
		}
	}
	
	/**
	 * handleButtonSnapshot responses to the button snapshot. 
	 */
	private void handleButtonSnapshot() {
		String label = buttonSnapshot.getLabel();
		if(label.equalsIgnoreCase("Snapshot")) {
			// start snapshot - no live update
			acquisition = camera.getAcquisition();
			try {
				// snapshot has one frame count
				acquisition.beginSequence(1);
				frame_objects = new Frame[1];
				frame_width = acquisition.getX();
				frame_height = acquisition.getY();
				frame_objects[0] = new Frame(frame_width * frame_height, Frame.SIXTEEN_BITS_PER_PIXEL);
				acquisition.start();
				// wait for frame to be found
				for(;;) {
					int waiting_frames = acquisition.framesAvailable();
					if(waiting_frames >= 1) {
						break;
					}
				}
			} catch (Exception ex) {
				status = ex.getMessage();
				status_information.setText(status);
				// call to acquisition.end() to clean up the acquisition object if a start function fails
				acquisition.end();
				return;
			}
			showWindow(false);	// not a stacked window
			try {
				acquisition.finish();	// make sure that the waiting for all frame processing to finish is complete
				// The snapshot asks for one frame, and the window is updated only if one was
				// delivered; end is called in both cases.
				int frames = acquisition.getNextImages(1, 0, frame_objects);
				if(frames >= 1) {
					short sdata[] = frame_objects[0].getDataShort();
					ImageProcessor current_processor = liveWindow.getProcessor();
					current_processor.setPixels(sdata);
					liveWindow.getStack().setPixels(sdata, liveWindow.getCurrentSlice());
					double maximum = current_processor.getMax();
					current_processor.setMinAndMax(0, maximum);
					liveWindow.updateAndDraw();
				}
				acquisition.end();
				status = ""; // reset status
				status_information.setText(status);
			} catch (Exception ex) {
				status = ex.getMessage();
				status_information.setText(status);
				acquisition.end();
				return;
			}
		}
	}
	
	/**
	 * allocateFrameObjects allocates frames_object parents and children memory objects.
	 */
	private void allocateFrameObjects(int frames) {
		// The slot array only grows: it is rebuilt when more frames are waiting than slots are
		// held and kept otherwise. For example, with 3 slots, 5 waiting frames give 5 new slots,
		// and 2 waiting frames reuse the 3. Each slot holds frame_width * frame_height values,
		// e.g. 640 * 480 = 307200.
		if(frame_objects_count < frames) {
			// create a new set for the number of frames
			frame_objects = new Frame[frames];
			for(int i = 0 ; i < frames ; i++) {
				frame_objects[i] = new Frame(frame_width * frame_height, Frame.SIXTEEN_BITS_PER_PIXEL);
			}
			frame_objects_count = frames;
		}
	}
	
	/**
	 * processImagesFocus handles processing images for focus displaying the new acquired frame.
	 * @param frames frame count
	 */
	private void processImagesFocus(int frames) {
		// Only the newest frame, index frames-1, is drawn. Older frames taken in the same call are
		// dropped, so focus mode shows the latest image.
		short sdata[] = frame_objects[frames-1].getDataShort();
		ImageProcessor current_processor = liveWindow.getProcessor();
		current_processor.setPixels(sdata);
		// A reused stack window shows its current slice, so the frame is stored there too.
		liveWindow.getStack().setPixels(sdata, liveWindow.getCurrentSlice());
		double maximum = current_processor.getMax();
		current_processor.setMinAndMax(0, maximum);
		liveWindow.updateAndDraw();
	}
	
	/**
	 * processImagesRecord handles processing images for record and create a new image stack of the acquired frames.
	 * @param frames
	 */
	private void processImagesRecord(int frames) {
		ImageProcessor current_processor;
		short sdata[];
		for(int index = 0 ; index < frames ; index++) {
			// The frame data array is being reused over and over again so make a clone.
			sdata = frame_objects[index].getDataShort().clone();
			current_processor = new ShortProcessor(frame_width,frame_height);
			current_processor.setPixels(sdata);
			double maximum = current_processor.getMax();
			current_processor.setMinAndMax(0, maximum);
			liveWindow.getStack().addSlice(null, current_processor);
			// showSlice moves the selector to the last slice, and then the newest slice becomes the
			// displayed processor.
			liveStackWindow.updateSliceSelector();
			liveStackWindow.showSlice(liveWindow.getStackSize());
			liveWindow.setProcessor(null,current_processor);
		}
	}
	
	/**
	 * processImagesRecordNoShow handles processing images for record and create a new image stack of the acquired frames
	 *  to be shown later.
	 * @param frames
	 */
	private void processImagesRecordNoShow(int frames) {
		ImageProcessor current_processor;
		short sdata[];
		for(int index = 0 ; index < frames ; index++) {
			// The clone is needed here for the same reason as in processImagesRecord: the slot
			// arrays are refilled by the next getNextImages call, while image_stack keeps every
			// slice until recording ends.
			sdata = frame_objects[index].getDataShort().clone();
			current_processor = new ShortProcessor(frame_width,frame_height);
			current_processor.setPixels(sdata);
			double maximum = current_processor.getMax();
			current_processor.setMinAndMax(0, maximum);
			image_stack.addSlice(null, current_processor);
		}
	}

	/**
	 * getImages replies to an acquisition thread request to acquire frames.
	 * @param frames is the number of frames to acquire.
	 * @throws Exception
	 */
	private void getImages(int frames) throws Exception {
		int additional_frames = acquisition.getNextImages(frames, 0, frame_objects);
		if(additional_frames >= 1) {
			if(doFocus) {
				processImagesFocus(additional_frames);
			} else if(doRecord) {
				processImagesRecord(additional_frames);
			} else if(doRecordNoShow) {
				processImagesRecordNoShow(additional_frames);
			}
		}
	}

	/**
	 * showWindow determines if a main SIDX window exists and if not creates the window.
	 * @param stack is the option to create a stack window or an image only window.
	 */
	private void showWindow(boolean stack) {
		
		ImagePlus existingWindow = hasExistingWindow();
		
		if(stack) {
			if(existingWindow == null) {
				ImageStack new_stack = new ImageStack(frame_width,frame_height);
				ShortProcessor processor = new ShortProcessor(frame_width,frame_height);
				// Two placeholder slices give the new StackWindow a slice selector. Acquired
				// frames are appended after them, so the first real frame is slice 3.
				new_stack.addSlice("Not a real image", processor);
				new_stack.addSlice("Not a real image", processor);
				liveWindow = new ImagePlus("SIDX Images",new_stack);
				liveStackWindow = new StackWindow(liveWindow);
			} else {
				// Reset the existing window including the slider bar
				//  and the first placeholder frames.
				ImageStack new_stack = new ImageStack(frame_width,frame_height);
				ImageProcessor processor = new ShortProcessor(frame_width,frame_height);
				new_stack.addSlice("Not a real image", processor);
				new_stack.addSlice("Not a real image", processor);
				existingWindow.setStack(null,new_stack);
				liveWindow = existingWindow;
				liveStackWindow = new StackWindow(liveWindow);
			}
			liveStackWindow.showSlice(1);
		} else {
			if(existingWindow == null) {
				liveWindow = new ImagePlus("SIDX Image", new ShortProcessor(frame_width,frame_height));
			} else {
				liveWindow = existingWindow;
			}
			liveWindow.show();
		}
	}
	
	/**
	 * hasExistingWindow determines if this instance is running, an existing SIDX window has been created.
	 * @return null if no existing window or else the existing main SIDX window.
	 */
	private ImagePlus hasExistingWindow() {
		
		ImagePlus rtn_value = null;
		
		// With no open images the window count is 0, so wList is never indexed.
		int[] wList = WindowManager.getIDList();
		int leftUntilExhausted = WindowManager.getWindowCount();
		// The window list is walked from last to first. A break leaves leftUntilExhausted at 0 or
		// above; if no window matches, the loop ends with it at -1.
		while(--leftUntilExhausted >= 0) {
			ImagePlus imp = WindowManager.getImage(wList[leftUntilExhausted]);
			// Only windows titled "SIDX Images" match, so a single-image "SIDX Image" window is
			// never reused. A stack window of the same size can be reused for focus or snapshot.
			if(imp.getTitle().compareTo("SIDX Images") == 0) {
				if(imp.getWidth() == frame_width) {
					if(imp.getHeight() == frame_height) {
						// matching title and frame size
						rtn_value = imp;
						break;
					}
				}
			}
		}
		if(leftUntilExhausted < 0) {
			rtn_value = null;
		}
		return rtn_value;
	}
	
	/**
	 * Updates the interface for focus operation.
	 * boolean variables are used for enforcement control actions and mouse events.
	 */
	private void updateControlsInFocusMode() {
		// doAcquisition is set here so that run() enters its loop once the thread starts.
		doAcquisition = true;
		doFocus = true;
		doRecord = false;
		doRecordNoShow = false;
		buttonFocus.setLabel("Stop");
		buttonRecord.setEnabled(false);
		buttonSaveas.setEnabled(false);
		buttonLoad.setEnabled(false);
		buttonCamera.setEnabled(false);
		buttonCameraSettings.setEnabled(false);
		buttonImage.setEnabled(false);
		buttonSnapshot.setEnabled(false);
		buttonDone.setEnabled(false);
		recordFrameCount.setEnabled(false);
	}
	
	/**
	 * Updates the interface for one time sequence operation.
	 * boolean variables are used for enforcement control actions and mouse events.
	 */
	private void updateControlsInSequenceMode() {
		// A sequence runs on the calling thread, so doAcquisition stays false and no acquisition
		// thread loop is involved. Every button is disabled until updateControlsInIdleMode at the
		// end.
		doAcquisition = false;
		doFocus = false;
		doRecord = false;
		doRecordNoShow = false;
		buttonFocus.setEnabled(false);
		buttonRecord.setEnabled(false);
		buttonSaveas.setEnabled(false);
		buttonLoad.setEnabled(false);
		buttonCamera.setEnabled(false);
		buttonCameraSettings.setEnabled(false);
		buttonImage.setEnabled(false);
		buttonSnapshot.setEnabled(false);
		buttonDone.setEnabled(false);
		recordFrameCount.setEnabled(false);
	}
	
	/**
	 * updateControlsInRecordMode updates the interface for record operation.
	 * boolean variables are used for enforcement control actions and mouse events.
	 * @param show is set true for a showing stacks or false for no show record functionality.
	 */
	private void updateControlsInRecordMode(boolean show) {
		doAcquisition = true;
		doFocus = false;
		if(show) {
			doRecord = true;
			doRecordNoShow = false;
		} else {
			doRecord = false;
			doRecordNoShow = true;
		}
		buttonRecord.setLabel("Stop");
		buttonFocus.setEnabled(false);
		buttonSaveas.setEnabled(false);
		buttonLoad.setEnabled(false);
		buttonCamera.setEnabled(false);
		buttonCameraSettings.setEnabled(false);
		buttonImage.setEnabled(false);
		buttonSnapshot.setEnabled(false);
		buttonDone.setEnabled(false);
		recordFrameCount.setEnabled(false);
	}
	
	/**
	 * Updates the interface for camera idle operation.  
	 * boolean variables are used for enforcement control actions and mouse events.
	 */
	private void updateControlsInIdleMode() {
		// All mode flags are cleared, and every control is re-enabled with its start label
		// restored.
		doAcquisition = false;
		doFocus = false;
		buttonFocus.setLabel("Focus");
		buttonFocus.setEnabled(true);
		doRecord = false;
		doRecordNoShow = false;
		buttonRecord.setLabel("Record");
		buttonRecord.setEnabled(true);
		buttonSaveas.setEnabled(true);
		buttonLoad.setEnabled(true);
		buttonCamera.setEnabled(true);
		buttonCameraSettings.setEnabled(true);
		buttonImage.setEnabled(true);
		buttonSnapshot.setEnabled(true);
		buttonDone.setEnabled(true);
		recordFrameCount.setEnabled(true);
	}
}
