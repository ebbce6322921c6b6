/*
 * Builds a Swing panel for choosing a file and a media directory, then launches one of two helper
 * programs in a separate java process and shows their output. The constructor builds the chooser
 * and mode panel, the output area and the button row, then routes System.out and System.err into
 * the output area through appendOutput. Every button and radio button reports to actionPerformed,
 * which dispatches to browsing, running, clearing, exiting or setMode. The static currentMode
 * picks the file filter, the label text and which command runHelperApp executes. Run only prints a
 * prompt until a file has been chosen.
 */
package dali.tools;

import dali.GDebug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * PreViewer is a graphical frontend for the helper apps, 
 * Cannery and ObjLoader.
 */

public class PreViewer extends JPanel implements ActionListener {
	/**
	 * Static so that the static appendOutput, and through it the redirected System streams, can
	 * reach it; it is assigned in createMidPanel, so it stays null until a PreViewer is
	 * constructed.
	 */
	static JTextArea txtOutPut;
	static JScrollBar scrollBar;
	
	/* General Buttons */
	JButton butExit;
	JButton butMediaDir;
	JButton butMainFile; // choose main file
	
	JButton butRun;
	JButton butClear;
	
	JLabel lblMediaDir;
	JLabel lblOutPut;
	JLabel lblTheFile;
	
	JPanel topPanel;
	JPanel midPanel;
	JPanel buttonPanel;
	JTextField txtProps;
	JTextField txtMediaDir;
	
	JScrollPane scrollPane;
	JRadioButton rbtObjViewer;
	JRadioButton rbtPreCanTester;
	
	/* mode indicators */
	public static int MIN_MODE = 0;
	public static int MODE_PRECAN_TESTER = 1;
	public static int MODE_OBJ_VIEWER = 2;
	/**
	 * Bounds checked by classInvariant, inclusive, so both real modes 1 and 2 fall inside 0 to 3.
	 */
	public static int MAX_MODE = 3;
	/**
	 * Static, so all PreViewer instances share it; it starts in Cannery mode, and setMode is the
	 * only method that changes it.
	 */
	private static int currentMode = MODE_PRECAN_TESTER;
	
	/**
	 * Set only by browseForMainFile; runHelperApp refuses to run while it is null.
	 */
	File theFile = null; // either a property file or a obj file
	/**
	 * Reset to the main file's parent on every main-file choice; runHelperApp reads the media text
	 * field, not this field.
	 */
	File mediaDir = null; // media directory
	
	public PreViewer() {
		super();	
		this.createUI();
		//The following has to happen after createUI() because
		//the print streams write into txtOutPut
		PrintStream ps = createPrintStream();
		// Each stream gets its own PrintStream, and both funnel their bytes into appendOutput.
		System.setErr(createPrintStream());
		System.setOut(ps);		
	}
		
	private void createUI() {        
		// File choosers and mode box go on top, output in the center, and buttons at the bottom.
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));		
		this.add("North", createTopPanel());
		this.add("Center", createMidPanel());
		this.add("South", createButtonPanel());		
	}
	
	private JPanel createTopPanel() {
		this.topPanel = new JPanel();
		this.topPanel.setLayout(new BorderLayout());
		
		JPanel jp1 = createChooserPanel();
		this.topPanel.add("Center", jp1);
		
		// The chooser fields take the stretchable center, while the mode box keeps its preferred
		// width in the east.
		JPanel jp2 = createRadioButtonPanel();
		this.topPanel.add("East", jp2);
					
		return this.topPanel;
	}
	
	private JPanel createRadioButtonPanel() {
		JPanel jp = new JPanel();
		jp.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5,5,5,5)));
		
		// Grouping makes the two mode buttons mutually exclusive; each also fires actionPerformed,
		// which calls setMode.
		ButtonGroup bg = new ButtonGroup();
		Container cont = Box.createVerticalBox();
		
		// Glue above and below centers the label and the buttons vertically.
		cont.add(Box.createVerticalGlue());				
		cont.add(new JLabel("Mode"));
		cont.add(Box.createVerticalStrut(5));
		
		rbtPreCanTester = new JRadioButton("Cannery");
		this.rbtPreCanTester.addActionListener(this);
		bg.add(this.rbtPreCanTester);
		cont.add(this.rbtPreCanTester);
		cont.add(Box.createVerticalStrut(5));
		
		this.rbtObjViewer = new JRadioButton("ObjViewer");
		this.rbtObjViewer.addActionListener(this);
		bg.add(this.rbtObjViewer);
		cont.add(this.rbtObjViewer);
				
		cont.add(Box.createVerticalGlue());		
		jp.add(cont);
		return jp;
	}
	
	private JPanel createChooserPanel() {
		JPanel part = new JPanel();
		part.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5,5,5,5)));
	
		GridBagLayout gbl1 = new GridBagLayout();
		part.setLayout(gbl1);
	
		// One constraints object is mutated and reused for every component: labels in rows 0 and
		// 2, text fields in column 0 of rows 1 and 3, Choose buttons in column 1 beside them.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridheight = 1;			
		gbc.gridwidth = 1;			
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		
		this.lblTheFile = new JLabel("Property File:");
		this.lblTheFile.setHorizontalAlignment(SwingConstants.LEFT);
		gbl1.setConstraints(this.lblTheFile, gbc);
		part.add(this.lblTheFile);
		
		gbc.gridy = 1;
		// fill stays HORIZONTAL throughout, and weightx 1.0 lets the text field take the spare
		// width.
		gbc.weightx = 1.0;
		this.txtProps = new JTextField();
		this.txtProps.setColumns(20);
		gbl1.setConstraints(this.txtProps, gbc);
		part.add(this.txtProps);
		
		gbc.gridx = 1;
		// Resetting weightx keeps the button at its preferred width; gridy is still 1, so it sits
		// beside the field.
		gbc.weightx = 0.0;
		this.butMainFile = new JButton("Choose");
		this.butMainFile.addActionListener(this);
		gbl1.setConstraints(this.butMainFile, gbc);
		part.add(this.butMainFile);
						
		// gridx must go back to 0 because the button moved it to column 1; weightx is still 0.0
		// here.
		gbc.gridx = 0;
		gbc.gridy = 2;		
		this.lblMediaDir = new JLabel("Media Directory:");
		this.lblMediaDir.setHorizontalAlignment(SwingConstants.LEFT);
		gbl1.setConstraints(this.lblMediaDir, gbc);
		part.add(this.lblMediaDir);
		
		gbc.gridy = 3;
		gbc.weightx = 1.0;
		this.txtMediaDir = new JTextField();
		this.txtMediaDir.setColumns(20);
		gbl1.setConstraints(this.txtMediaDir, gbc);
		part.add(this.txtMediaDir);
		
		
		gbc.gridx = 1;		
		gbc.weightx = 0.0;
		this.butMediaDir = new JButton("Choose");
		this.butMediaDir.addActionListener(this);
		gbl1.setConstraints(this.butMediaDir, gbc);
		part.add(this.butMediaDir);
					
		return part;
	}
	
	private JPanel createMidPanel() { 
		midPanel = new JPanel();		
		this.midPanel.setBorder(new EmptyBorder(5,0,0,0));
	
		this.midPanel.setLayout(new BorderLayout());
		this.lblOutPut = new JLabel("Output:");
		this.lblOutPut.setHorizontalAlignment(SwingConstants.LEFT);
		this.midPanel.add(this.lblOutPut, "North");
	
		// The Text Box
		this.txtOutPut = new JTextArea(10,20);	
		// Without wrapping, long helper lines scroll sideways through the as-needed horizontal
		// bar.
		this.txtOutPut.setLineWrap(false);
		this.txtOutPut.setEditable(false);
		this.txtOutPut.setForeground(Color.blue);
		this.scrollPane = new JScrollPane(
			this.txtOutPut,
			ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);      
		this.scrollBar = this.scrollPane.getVerticalScrollBar();
		this.midPanel.add(this.scrollPane, "Center");
		return this.midPanel;
	}
	
	private JPanel createButtonPanel() {	
		this.buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		this.butRun = new JButton("Run");
		this.butRun.addActionListener(this);
		this.buttonPanel.add(this.butRun);

		this.butClear = new JButton("Clear");
		this.butClear.addActionListener(this);
		this.buttonPanel.add(this.butClear);

		// exit button
		this.butExit = new JButton("Exit");
		this.butExit.addActionListener(this);
		this.buttonPanel.add(this.butExit);
	
		return this.buttonPanel;
	}
	
	// theFile is either a .props or a obj file
	private void browseForMainFile() {
		// The chooser starts at the last chosen file's path, or at the working directory before
		// any choice.
		String setDir = null;
		if (this.theFile != null) {
			setDir = this.theFile.getPath();					
		} else {
			setDir = System.getProperty("user.dir");
		}
		JFileChooser chooser = new JFileChooser(setDir);
		// Directories can be selected too, and a selected directory becomes theFile just as a file
		// would.
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

		// The filter follows the mode at browse time; switching mode later does not recheck the
		// chosen file.
		if (this.currentMode == this.MODE_PRECAN_TESTER) {
			chooser.addChoosableFileFilter(new PropFilter());
		} else {
			chooser.addChoosableFileFilter(new ObjFilter());			
		}
		int returnVal = chooser.showOpenDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION) { 
			this.theFile = chooser.getSelectedFile();
			this.txtProps.setText(this.theFile.getPath());
			// Every main-file choice overwrites any media directory picked earlier, e.g. choosing
			// /data/chair.obj sets the media directory to /data.
			this.mediaDir = this.theFile.getParentFile();
			this.txtMediaDir.setText(this.mediaDir.getPath());
		}
	}
	
	
	private void browseForMediaDir() {
		// The start folder falls back from the media directory, to the main file's path, to the
		// working directory.
		String setDir = null;
		if (this.mediaDir != null) {
			setDir = this.mediaDir.getPath();
		} else {
			if (this.theFile != null) {
				setDir = this.theFile.getPath();					
			} else {
				setDir = System.getProperty("user.dir");
			}
		}
		JFileChooser chooser = new JFileChooser(setDir);

		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION) { 
			this.mediaDir = chooser.getSelectedFile();
			this.txtMediaDir.setText(this.mediaDir.getPath());
		}
	}
	
	private void runHelperApp() {
		String fileArg = null;
		if (this.theFile == null) {
			appendOutput("Please choose a file first.\n");
			return;
		}
		// Requires theFile to be set. In obj mode only the bare name is passed, cut at the first
		// ".obj": "chair.obj" becomes "chair". A name without ".obj" is passed whole.
		if (this.currentMode == this.MODE_OBJ_VIEWER) {
			String theObjFile = this.theFile.getName();
			int objIdx = theObjFile.indexOf(".obj");
			fileArg = objIdx < 0 ? theObjFile : theObjFile.substring(0, objIdx);
		} else {
			fileArg = this.theFile.getPath();
		}
		// Starts a new java process with this JVM's class path and working directory, passing
		// verify, the full file path and the media text field.
		String[] cannaryArgs = { "java", 
			"-Djava.class.path="+System.getProperty("java.class.path"),
			"-Duser.dir="+System.getProperty("user.dir"), 	
			"soba.alife.canning.Cannery",	
			"verify",
			"-props",
			fileArg,
			"-mediapath",
			this.txtMediaDir.getText()		
		};

		// Java3D's window needs these exports on Java 9 and later.
		String[] ObjLoaderArgs = { "java", 
			"--add-exports", "java.desktop/sun.awt=ALL-UNNAMED",
			"--add-exports", "java.desktop/sun.awt.X11=ALL-UNNAMED",
			"-Djava.class.path="+System.getProperty("java.class.path"),
			"-Duser.dir="+System.getProperty("user.dir"), 	
			"dali.graphics.tools.ObjLoader",	
			"-entity",
			fileArg,
			"-mediapath",
			this.txtMediaDir.getText()		
		};

		// Clearing restores blue, since ERR lines from an earlier run turn the whole area red.
		this.clearTextArea();
		this.txtOutPut.setText("Initialising the" + (this.currentMode == this.MODE_PRECAN_TESTER ? "Cannery" : "ObjViewer") + "\n");

		try {
			Runtime rt = Runtime.getRuntime();
			Process proc = null;
			if (this.currentMode == this.MODE_PRECAN_TESTER) {				
				// The array form of exec passes each element as one argument, so a path containing
				// spaces stays a single argument.
				proc = rt.exec(cannaryArgs);	
			} else {
				proc = rt.exec(ObjLoaderArgs);	
			}

			// any error message?
			StreamGobbler errorGobbler = 
				new StreamGobbler(this.txtOutPut, proc.getErrorStream(), "ERR");

			// any output?
			StreamGobbler outputGobbler = 
				new StreamGobbler(this.txtOutPut, proc.getInputStream(), "OUT");
			// kick them off
			errorGobbler.start();
			// Each stream is drained on its own thread, so this method returns at once without
			// waiting for the process and the child does not stall on a full pipe; lines are
			// prefixed ERR or OUT.
			outputGobbler.start();
									
		} catch (Throwable t) {
			// Because System.err is redirected, the stack trace of a failed start appears in the
			// output area.
			t.printStackTrace();
		}
	}

	private void clearTextArea() {
		// Also bound to the Clear button.
		txtOutPut.setText("");
		txtOutPut.setForeground(Color.blue);
	}
	
	/**
	* Haengt den Text an den Ausgabebereich an.
	* 
	*/
	private static void appendOutput(String s) {
		// Static because the anonymous stream in createPrintStream calls it for every write; it
		// needs txtOutPut to exist, which the constructor ensures before redirecting.
		txtOutPut.append(s);
		txtOutPut.getLineCount();
    }
   
	/**
	* Legt einen PrintStream an, der in den Ausgabebereich schreibt.
	* 
	*/
	private static PrintStream createPrintStream() {
		PrintStream out = null;
		out = new PrintStream(
			new OutputStream() {
				public void write(int b) { 
					// Single bytes are routed through the array write, so every write becomes a
					// String in the default charset and is appended.
					write(new byte[] { (byte)b }, 0, 1); 
				}
				public void write(byte[] buf, int offset, int length) {
					appendOutput(new String(buf, offset, length));
				}
			});					
		return out;
    }
	
	public void actionPerformed(ActionEvent ev) {
		// The event source is matched by identity, and exactly one branch runs for a known source.
		Object obj = ev.getSource();
		
		if (obj == this.butExit) {
			this.setVisible(false);
			// Ends the whole JVM, not just this panel.
			System.exit(0);
		}
		
		else if (obj == this.butRun) {
			this.runHelperApp();
		}		
		
		else if (obj == this.butMediaDir) {
			this.browseForMediaDir();	
		}
	
		else if (obj == this.butMainFile) {
			this.browseForMainFile();	
		}

		else if (obj == this.butClear) {			
			this.clearTextArea();
		}	

		else if (obj == this.rbtPreCanTester) { 
			this.setMode(MODE_PRECAN_TESTER);
		}			
 
		else if (obj == this.rbtObjViewer) { 
			this.setMode(MODE_OBJ_VIEWER);
		}			

	} // end of actionPerformed
	
	
	public void setMode(int mode) {
		// Stores any int unchecked: a value other than 1 shows the Obj File label and launches
		// ObjLoader, but only 2 cuts the file name, so 0 would pass the full path.
		this.currentMode = mode;
		if (this.currentMode == MODE_PRECAN_TESTER) {
			this.lblTheFile.setText("Property File");
		} else {
			this.lblTheFile.setText("Obj File");
		}
	}
	
   
	public boolean classInvariant() {
		// Returns true when currentMode lies in 0 to 3, e.g. 2 passes and 4 fails; the debug
		// assertion on PDebug.DEBUG runs first.
		boolean ret_val = false;
		
		GDebug.Assert(PDebug.DEBUG);				

		if (this.MIN_MODE <= this.currentMode && this.currentMode <= this.MAX_MODE) {
			ret_val = true;
		}
		
		return ret_val;

	} // end classInvariant
	
	public static void main(String[] args) {
		// Building the panel redirects System output before the frame exists.
		PreViewer pu = new PreViewer();
		JFrame frame = new JFrame("DALi PreViewer");
		frame.getContentPane().add(pu);
		frame.addWindowListener(new WindowCloser()); 
		frame.pack();
		// setSize after pack overrides the packed size, so the frame opens at 600 by 600.
		frame.setSize(600, 600);
		frame.setVisible(true);	
	}
}
