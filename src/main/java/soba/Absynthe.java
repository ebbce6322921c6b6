package soba;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import javax.swing.JOptionPane;

import soba.gui.SplashScreen;
import soba.media.MediaLoader;
import soba.simulation.SimEngine;
import soba.simulation.SimSettings;

/****************************************************************
* The <code>Absynthe</code> class is where the main method
* resides, and where the world will began its calculations.
****************************************************************/
public class Absynthe {
	
	/****************************************
	* Constant Definition
	****************************************/
	/**  SimEngine (reference for world and activity thread)            */
	private static SimEngine theSimEngine;
	
	/**  World File Name                             */
	private static String worldName;
	
	/** Property File Name */
	private static final String PROPFILENAME= "absynthe.props";
	
	/**  Simulation Settings                           */
	private SimSettings settings= null;
	
	/****************************************
	* Constructors
	****************************************/
	public Absynthe(String argv[]) {
		//Initialize the simulation
		boolean initNewSim= false;
		
		// This must run first, because it sets the static worldName read on the next line from the
		// dali.WorldName property.
		loadProperties();
		
		File persistedWorld= new File(worldName);
		
		/*  Model World Initialization */
		if (!persistedWorld.exists()) {
			initNewSim= true;
		}
		
		// A missing file goes straight to a new simulation. An IOException or a missing class while
		// loading can also lead to one, after the dialog below.
		if (!initNewSim) {
			//try to load the startup world
			FileInputStream rawInputFile= null;
			try {
				//Deserialize the world
				System.out.println(" Restarting Persisted simulation from file: " + persistedWorld);
				
				rawInputFile=
					new FileInputStream(persistedWorld);
				
				// The world file must be a gzip-compressed Java serialization of a SimEngine. A
				// file without a gzip header fails here with an IOException.
				GZIPInputStream inputFile=
					new GZIPInputStream(rawInputFile);
				
				ObjectInputStream worldStream= new ObjectInputStream(inputFile);
				theSimEngine= (SimEngine) worldStream.readObject();
				worldStream.close();
				
				// reuse the persisted settings object
				settings= theSimEngine.getSimSettings();
				
				// process the settings
				if (argv.length > 0) {
					// Arguments are applied to the engine's own persisted settings object, so
					// flags given now override the saved values.
					processArgs(argv);
				}
				
				theSimEngine.restartSimulation();
			} catch (IOException | ClassNotFoundException e) {
				System.out.println(" Error in deserialisation.");
				
				e.printStackTrace();

				//Pop up dialog asking user if they want to reinitialize the world file
				int response= JOptionPane.showConfirmDialog(
					null, 
					"Your saved-world file seems to be corrupt!\n" +
					"Press OK to erase this file and start DALiWorld.\n" +
					"Press Cancel to leave this file and exit DALiWorld.",
					"Error loading saved world!", 
					JOptionPane.OK_CANCEL_OPTION, 
					JOptionPane.ERROR_MESSAGE
				);
				
				if (response == JOptionPane.OK_OPTION) {
					try {
						// A failed delete is ignored, and initNewSim is set either way.
						persistedWorld.delete();
					} catch (Exception fileException) {
						//If we could not erase the file, then just ignore it
					}
					
					// After OK, the new-simulation branch below runs in this same call.
					initNewSim= true;
				} else {
					System.exit(1);
				}
			} catch (Exception e) {
				// Other failures are only printed. initNewSim stays false, so no new simulation is
				// started.
				e.printStackTrace();
			} finally {
				if (rawInputFile != null) {
					try {
						rawInputFile.close();
					} catch (IOException closeException) {
						//Nothing more can be done if closing fails
					}
				}
			}
		}
		
		if (initNewSim) {
			
			SplashScreen splash= null;
			
			//New Simulation
			settings= new SimSettings();
			
			// process the settings arguments
			processArgs(argv);
			
			// The splash screen appears only in a visualised, windowed run. Otherwise null is
			// passed to SimEngine.
			if (settings.visualized() && !settings.fullscreen()) {
				splash= new SplashScreen(
					"Bootstraping DALiWorld ScreenSaver", 8
				);
			}
			
			theSimEngine= new SimEngine(settings, splash);
		}
	}
	
	/****************************************
	* Private Methods
	****************************************/
	/**  Loads the properties file into the system properties            */
	private void loadProperties() {
		//try to load the properties file
		String path1= "config" + File.separator + PROPFILENAME;
		// Both paths are relative to the working directory. config/ is tried first, then
		// ../config/, and if neither exists the process exits with status 1.
		String path2= ".." + File.separator + "config" + File.separator + PROPFILENAME;
		
		Properties myProperties= new Properties();
		File propsFile= new File(path1);
		
		//Try the first...
		if (!propsFile.exists()) {
			propsFile= new File(path2);
			
			//And try the second
			if (!propsFile.exists()) {
				System.out.println(
					"Unable to find properties file! " +
					"Checked for 'config/absynthe.props' and '../config/absynthe.props'."
				);
				System.out.println(
					"Please restart DALiWorld with a valid " + 
					"properties file present."
				);
				
				System.exit(1);
			}
		}
		
		try {
			// A read failure is only printed, and startup continues with whatever was loaded.
			FileInputStream propsStream= new FileInputStream(propsFile);
			try {
				myProperties.load(propsStream);
			} finally {
				propsStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Properties systemProps= System.getProperties();
		Enumeration keys= myProperties.propertyNames();
		String key;
		
		while (keys.hasMoreElements()) {
			//Add the property to the system properties
			key= (String) keys.nextElement();
			// Each key is copied with a "dali." prefix; for example, WorldName becomes
			// dali.WorldName.
			systemProps.setProperty(
				"dali." + key, myProperties.getProperty(key)
			);
		}
		
		//Get needed properties
		worldName= systemProps.getProperty("dali.WorldName");
	}
	
	/**  Method to process the argumetn list                        */
	private void processArgs(String argv[]) {
		// process all the arguments
		try {
			int p= 0;
			
			// A flag that takes a value advances p once for the value and once at the loop end. A
			// missing value or a non-numeric number throws, just like an unknown flag. All three
			// end in the catch below, which prints usage and exits with -1.
			while (p < argv.length) {
				if (argv[p].equals("-fish")) {
					p++;
					settings.setComFish(Integer.parseInt(argv[p]));
				} else if (argv[p].equals("-canfile")) {
					p++;
					settings.setCanFileName(argv[p]);
				} else if (argv[p].equals("-world")) {
					p++;
					settings.setWorldFileName(argv[p]);
				} else if (argv[p].equals("-prefs")) {
					p++;
					settings.setPrefsFileName(argv[p]);
				} else if (argv[p].equals("-step")) {
					p++;
					settings.setTimeStep(Integer.parseInt(argv[p]));
				} else if (argv[p].equals("-threadp")) {
					p++;
					settings.setJava3DThreadPriority(Integer.parseInt(argv[p]));
				} else if (argv[p].equals("-verbose")) {
					settings.setVerbose(true);
				} else if (argv[p].equals("-fps")) {
					settings.setFPS(true);
				} else if (argv[p].equals("-fullscreen")) {
					// This system property is set before SimEngine is built, so it is already in
					// place when the engine starts.
					System.setProperty("j3d.fullscreen", "PREFERRED");
					settings.setFullScreenMode(true);
				} else if (argv[p].equals("-logging")) {
					settings.setLogging(true);
				} else if (argv[p].equals("-nonetwork")) {
					settings.setComNetwork(false);
				} else if (argv[p].equals("-novis")) {
					settings.setVisualised(false);
				} else if (argv[p].equals("-noworld")) {
					settings.setWorldLoading(false);
				} else if (argv[p].equals("-nofog")) {
					settings.setFogging(false);
				} else if (argv[p].equals("-taxfile")) {
					p++;
					settings.setTaxonomyFileName(argv[p]);
				} else if (argv[p].equals("-mediapath")) {
					p++;
					// The path is stored on MediaLoader, not in settings.
					MediaLoader.setMediaRootDir(argv[p]);
				} else {
					throw new Exception("Unrecognized argument.");
				}
				
				p++;
			}
		} catch (Exception e) {
			usage();
			System.exit(-1);
		}
	}
	
	/** Method to output the program usage                         */
	public static void usage() {
		System.out.println("An invalid argument was encountered! Current options are:");
		System.out.println(" ");
		System.out.println(" -prefs    <filename> : the user preferences file to use [default = myprefs.dat]");
		System.out.println(" -taxfile  <filename> : the taxonomy file to use [default = taxonomy.props]");
		System.out.println(" -world    <filename> : the world file to use [default = World.aq]");
		System.out.println(" -step     <number>   : the timestep to simulate (in ms) [default = 50]");
		System.out.println(" -fish     <number>   : the number of fish to simulate [default = 5]");
		System.out.println(" -threadp  <number>   : the thread priority for Java3D [Min=1,Default=5,Max=10]");
		System.out.println(" -fullscreen          : run in full screen mode");
		System.out.println(" -nonetwork           : run the simulation in single node mode");
		System.out.println(" -novis               : run the simulation with no visualizer");
		System.out.println(" -noworld             : run the simulation with no loaded world");
		System.out.println(" -nofog               : run the simulation with no fog");
		System.out.println(" -fps                 : output the frame rate");
		System.out.println(" -mediapath           : the path to the media directories [default = ./media/]");
		System.out.println(" -logging             : enable useful logging output");
		System.out.println(" -verbose             : enable full verbose mode");
		System.out.println(" ");
		System.out.println("E.g. java soba.Absynthe fish 10 -nofog -logging");
	}
	
	/**
	* This method creates a file called 'running.lock' so that other
	* applications can check if DALiWorld is currently running.  The
	* file is marked to be deleted when the virtual machine exits.
	* The method returns true if it could create the file and false
	* if an error occured (such as the file already existed).
	*
	* @method
	*     initRunningFile
	* @return
	*     boolean
	****************************************/
	protected static boolean initRunningFile() {
		// Returns false when running.lock already exists in the working directory or cannot be
		// created. deleteOnExit removes the file only when the VM terminates normally.
		File runningFile= new File("running.lock");
		boolean createdLockFile;
		
		try {
			createdLockFile= runningFile.createNewFile();
			
			if (createdLockFile) {
				runningFile.deleteOnExit();
			}
		} catch (IOException e) {
			//Some error occurred
			createdLockFile= false;
		}
		
		return createdLockFile;
	}
	
	/**
	* Main method.
	*/
	public static void main(String[] argv) {
		//Intro outputs
		System.out.println("== DALiWorld ScreenSaver ====================================================");
		System.out.println(" ");
		System.out.println(" Copyright (c) 2000 - 2001 by Aquaria Inc.");
		System.out.println(" All rights reserved. http://www.studio.example ");
		System.out.println(" ");
		System.out.println(" Bootstrapping DALiWorld (Version " + Soba.getVersion() + ")");
		System.out.println(" ");
		
		//Start myself up
		try {
			new Absynthe(argv);
		} catch (NoClassDefFoundError e) {
			String look= e.getMessage();
			// A missing Java3D is recognised by "j3d" or "vecmath" appearing in the missing class
			// name.
			if ((-1 !=look.indexOf("j3d")) || (-1 !=look.indexOf("vecmath"))) {
				JOptionPane.showMessageDialog(null, "DALiWorld could not locate Java3D.  Exiting.", "Fatal Error", JOptionPane.ERROR_MESSAGE);
			}
			else {
				JOptionPane.showMessageDialog(
					null,
					"The following class could not be loaded:\n\t" + look, 
					"Fatal Error", 
					JOptionPane.ERROR_MESSAGE
				);
			}
			System.exit(-1);
		} catch (RuntimeException e) {
			JOptionPane.showMessageDialog(null, "A fatal error occurred:\n\n\t" + e.getMessage(), "Fatal Error", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
	}
}
