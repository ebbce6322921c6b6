package soba.simulation;

import dali.GDebug;
import dali.graphics.behaviors.EntityPickListener;
import dali.graphics.behaviors.EntityPickedEvent;
import dali.graphics.behaviors.SimulationCallback;
import dali.graphics.renderer.Camera;
import dali.graphics.renderer.Scene;
import dali.graphics.renderer.State;
import dali.graphics.renderer.UI;
import dali.graphics.renderer.Universe;
import dali.graphics.settings.Debugging;
import dali.graphics.settings.Logging;
import dali.graphics.settings.Monitoring;
import dali.graphics.settings.Rendering;
import dali.networking.PackagedEntity;
import dali.networking.Peer;
import dali.networking.PeerEvent;
import dali.networking.PeerListener;
import dali.physics.Peabody;
import dali.physics.PhysicsEngine;
import dali.physics.RigidPeabody;
import dali.physics.ViscousFluid;
import dali.physics.collision.PhysicsCollider;
import dali.prefs.PeerData;
import dali.prefs.UserInfo;
import dali.spatial.SpatialAwareness;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.media.j3d.BoundingBox;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Group;
import javax.swing.JOptionPane;
import javax.swing.JWindow;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import soba.alife.Aquarium;
import soba.alife.SobaAgent;
import soba.alife.SobaHabitat;
import soba.alife.physics.SobaObservationSpatialObject;
import soba.alife.physics.SobaPhysicsEngine;
import soba.alife.physics.SobaRigidSpatialObject;
import soba.gui.FullScreenUI;
import soba.gui.GenericUI;
import soba.gui.PreferencesController;
import soba.gui.SimUI;
import soba.gui.SobaAgentInfoWindow;
import soba.gui.SplashScreen;
import soba.media.MediaEntry;
import soba.media.MediaLoader;
import soba.prefs.V0Preferences;

public class SimEngine implements Serializable, EntityPickListener,
                                  PeerListener, SimulationCallback
{

  // Simulation Parameters
  private SimSettings mySettings;

  // Private Constants
  private static long NO_INTERACTIVIY_PERIOD = 90000;   // 1 and 1/2 minute
  private static long NETWORK_INTERVAL = 30000;         // 1/2 minute
  private static Random rand = new Random();

  private transient BoundingBox cameraBounds;   // Soft Corridor within which
                                               // the camera should reside

  private transient BoundingBox worldBounds;   // Soft Corridor within which
                                               // displaced entities should
                                               // reside

  private Point3d worldCenter;                 // Center of world defined

  private transient String specialFish = null;
  private transient boolean mustPersist = false;
  private transient boolean mustExit = false;
  private transient boolean randomCameraFollowMode = true;

  // DALI Simulation Components
  private SobaHabitat sobaHabitat;
  private transient SobaPhysicsEngine sobaPhysEngine;
  private transient SpatialAwareness spatialAwareness;
  private transient PhysicsCollider collider;
  private transient Peer peerListener;
  private transient PeerData peerData;
  private transient Monitoring monitoringSystem;
  private transient UI userInterface;
  private transient Rendering renderingControl;
  private transient Universe universe;
  private transient Scene graphicsScene;
  private transient GenericUI myUI;
  private transient SobaAgentInfoWindow agentInfoWindow = null;
  private transient SplashScreen splash = null;
  private V0Preferences userPreferences;
  private transient Aquarium aquarium;

  // Timing Information
  private transient long currSimTime;
  private transient long populationChangeTime;
  private transient long lastCameraFollowChangeTime;
  private transient long cameraFollowingPeriod = NO_INTERACTIVIY_PERIOD;
  private transient long lastUserInteractionTime;
  private transient long lastSysTime;
  private transient long startTime;
  private transient long lastNetworkingTime;
  private transient long lastUpTime;
  private transient int numPeers = 0;
  private transient int migrationInterval;

  /**
   * Constructor
   * @param settings SimSettings object which determines various options
   * for the simulation and the simulator.
   * @param splash splash screen showing the startup progress, or null.
   */
  public SimEngine(SimSettings settings, SplashScreen splash)
  {
    // Instantiate Settings Object
    mySettings = settings;
    this.splash = splash;

    // Bootup the Simulation
    createSimulation(false);

    // Enter the Main Loop.
    mainLoop();
  }

  public SimEngine(SimSettings settings)
  {
    this(settings, null);
  }


  public SimSettings getSimSettings()
  {
    return mySettings;
  }




  private void integrateImmigrant(PackagedEntity packagedEntity)
  {

    // Local Variables
    SobaAgent e;


    UserInfo creator;
    List visitedList;
    int numVisited;
    UserInfo tempUserInfo;

    // Generate Summary Information
    creator = packagedEntity.getCreator();
    visitedList = packagedEntity.getHistoryList();
    numVisited = visitedList.size();

    // Print out local debugging information, if desired.
    if (numVisited > 0)
    {
      tempUserInfo = packagedEntity.getLastHostEntry();
      if (!peerData.getUserInfo().equals(tempUserInfo))
      {
        if (!mySettings.visualized())
        {
          System.out.println(" Receiving an new entity");
          System.out.println("   The entity's creator was " +
              creator.getNickname());
          System.out.print("   It has visited the following hosts: \n ");
          for (int i = 0; i < numVisited; i++)
          {
            tempUserInfo = (UserInfo)visitedList.get(i);
            System.out.print("[" + tempUserInfo.getCity() + ", " +
                             tempUserInfo.getCountry() + "]");
          }
          System.out.print("\n");
        }
        else
        {
          String displayString =
              tempUserInfo.getNickname();
          if (tempUserInfo.getLocationString() != null)
            displayString += " - " + tempUserInfo.getLocationString();
          if (displayString == null)
            displayString = "No remote host information.";

          if (mySettings.visualized())
            myUI.getModel().setLastCityReceived(displayString);
        }

        if (mySettings.verbose())
        {
          System.out.println("  Entity details are:" +
                             "   Creator = " + packagedEntity.getCreator() +
                             "\n" +
                             "  History = " + packagedEntity.getHistoryList()
                             + "\n");
        }
      }
    }

    // Add the new agent to the simulation
    e = (SobaAgent)packagedEntity.getEntity();
    addNewAgent(e);
  }

  private void dispatchAgent()
  {

    // Dispatch an agent out to the Ether to be forwarded to another sim
    // engine on some remote system.

    // Local Variables
    SobaObservationSpatialObject sobaSo;
    SobaAgent selectedAgent;
    Peabody selectedBody;

    // Get the SobaObservationSpatialObject on which we will focus.
    sobaSo = sobaPhysEngine.getRandSOSO();

    // Get the SobaAgent focused on right now.
    selectedAgent = (SobaAgent)sobaSo.getEntity();
    selectedBody = sobaSo.getPeabody();

    try
    {
      // Remove this SobaSpatialEntity from the habitat.
      sobaHabitat.removeEntity(selectedAgent);

      // Remove the SobaObservationSpatialObject that wrapped this agent from
      // the other necessary objects, like the peabody from the scene graph,
      // the sobaObservationSpatialObject from the sepengine's spatial
      // tracking mechanism, etc...
      sobaPhysEngine.removeSOSO(sobaSo);
      if (mySettings.visualized())
      {
        if (graphicsScene.getCamera().isFollowing(selectedBody))
        {
          // If we're following the fish we're sending, then stop following it.
          myUI.getModel().setFollowing(false);
          doRandomCameraBehaviour(true);
        }
        graphicsScene.removePeabody(selectedBody);
      }

      spatialAwareness.removeSpatialObject(sobaSo);
    }
    catch (Exception e)
    {
      System.out.println("ERROR: Error in dispatch agent.");
      e.printStackTrace();
    }

    // Add the SobaAgent to the packager and try to send it!
    peerListener.sendEntity(selectedAgent);

    if (mySettings.visualized())
      myUI.getModel().setPopulationCount(sobaHabitat.numAgents());
    else
      System.out.println(" Sending an entity on its way!");
  }

  public void doRandomCameraBehaviour(boolean forceRandomChange)
  {
    // Random Camera Behaviour is to keep the camera on random fish
    // for periods of several minutes at a time.

    // Local Variables
    Camera camera = graphicsScene.getCamera();
    boolean haveNewFish;
    boolean result;
    Peabody selectedPeabody;

    // Check to see if we need to pick a new spatialSim.  Basically, this is a
    // function of how long we've been following the previous one...
    result = (forceRandomChange
              || ((lastSysTime - lastCameraFollowChangeTime) >
                  cameraFollowingPeriod));

    // Make sure that there's more than one fish in the habitat - that is, it
    // won't do any good if we keep following the same fish!
    result &= (sobaHabitat.numAgents() > 1);

    if (result)
    {
      // Pick a new random entity to follow.
      do
      {
        // Get a new peabody
        selectedPeabody = sobaPhysEngine.getRandSOSO().getPeabody();

        // Check whether we have different fish.
        haveNewFish = !camera.isFollowing() ? true :
            (camera.getFollowedEntity().getPeabody() != selectedPeabody);
      }
      while (!haveNewFish);

      // Actually set the camera up to follow the new fish.
      setCameraToFollow(selectedPeabody);
    }
  }

  private void setCameraToFollow(Peabody p)
  {
    int nextPeriod;

    graphicsScene.getCamera().follow(p);

    if (mySettings.visualized())
      myUI.getModel().setFollowing(true);

    do
    {
      nextPeriod = rand.nextInt(7);
    }
    while (nextPeriod < Camera.MIN_RAND_FOLLOW_TIME || nextPeriod > Camera.MAX_RAND_FOLLOW_TIME);

    cameraFollowingPeriod = nextPeriod * 1000 * 60;
    lastCameraFollowChangeTime = lastSysTime;
    if (mySettings.logging())
    {
      System.out.println(" Camera now following new entity. It will do so for "
                         + nextPeriod + " minutes." );
    }
  }

  private Properties loadTaxonomy()
  {
    // Local variables
    Properties results = null;
    String fileName;
    URL fileURL;

    fileName = mySettings.getTaxonomyFileName();
    fileURL = ClassLoader.getSystemResource(fileName);

    if (fileURL != null)
    {
      results = new Properties();
      if (mySettings.verbose())
        System.out.println(" Reading Taxonomy from file " + fileName);
      try
      {
        results.load(fileURL.openStream());
      }
      catch (Exception e)
      {
        System.out.println("Exception while loading taxonomy from file.");
        e.printStackTrace();
        System.exit(1);
      }
    }
    else
    {
      System.out.println(" Error in loading Taxonomy from file " + fileName +
                         ".");
      System.exit(1);
    }
    return results;
  }



  private boolean loadWorld(String fileName)
  {

    // Local Variables
    FileInputStream fileInputStream = null;
    ObjectInputStream objectInputStream = null;
    File worldFile;
    BranchGroup worldBranchGroup;
    Enumeration enumeration;
    SobaRigidSpatialObject sobaSo;

    worldFile = new File(fileName);

    if (worldFile.exists())
    {
      try
      {
        fileInputStream = new FileInputStream(fileName);
        objectInputStream = new ObjectInputStream(fileInputStream);
        aquarium = (Aquarium)objectInputStream.readObject();
        objectInputStream.close();
        fileInputStream.close();
      }
      catch (Exception e)
      {
        try
        {
          if (fileInputStream != null)
            fileInputStream.close();
        }
        catch (IOException ex)
        {}
        if (mySettings.visualized())
        {
          JOptionPane.showMessageDialog(splash,
                                        "An error occured while loading your " +
                                        "aquarium from file. A new one will " +
                                        "have to be created.",
                                        "Error Loading Aquarium",
                                        JOptionPane.WARNING_MESSAGE);
          aquarium = createWorld();
        }
        else
        {
          System.out.println("\n An error occured while loading your " +
              "aquarium from file. A new one will have to be created.");
          aquarium = createWorld();
        }
      }
    }
    else  // World File Could not be opened.
    {
      // The file was not found, so create a world.
      System.out.println("\n\n No World file was found, so attempting to " +
                         "generate one.");
      aquarium = createWorld();
    }

    if (aquarium != null)  // If Aquarium was readin, then tell the renderer.
    {
      aquarium.setRendering(renderingControl);
      aquarium.setMonitoring(monitoringSystem);

      // First, add the aquarium's BG to the scene.
      worldBranchGroup = aquarium.getBranchGroup();
      ((Group)universe.getScene().getStaticElementsBG()).addChild(
          worldBranchGroup);

      // Next, add the spatial objects for the permanent rigid peabodies of
      // the world.
      enumeration = aquarium.enumPermanentPeabodies();
      while (enumeration.hasMoreElements())
      {
        sobaSo = new SobaRigidSpatialObject((RigidPeabody)enumeration.
                                            nextElement());
        spatialAwareness.addSpatialObject(sobaSo);
      }

      return true;
    }
    else
      return false;
  }

  private Aquarium createWorld()
  {


    // Variables
    Point3d worldHighCorner, worldLowCorner;
    Aquarium aquarium;
    FileOutputStream fileOutputStream = null;
    ObjectOutputStream objectOutputStream;
    float floorHeight;
    float length, width, height;


    if (splash != null)
      splash.setString("Generating World");

    if (renderingControl == null  || monitoringSystem == null)
    {
      System.out.println("\n Error: Unable to create a World without a " +
                         "rendering Controller or a Monitor.\n " +
                         "This probably means you were attempting to run " +
                         "with the novis flag." +
                         " Please\n restart DALiWorld with a visualizer.");
      System.exit(0);
    }

    // Disable the state line
    monitoringSystem.debugging.disableSwitch(Debugging.DEBUG_TEXTURE);

    // Warn the user about how long this will take
    if (!mySettings.visualized())
      System.out.println("\n Note: This may take several minutes, but only " +
                         "needs to be done once.");


    worldHighCorner = new Point3d();
    worldBounds.getUpper(worldHighCorner);
    worldLowCorner = new Point3d();
    worldBounds.getLower(worldLowCorner);

    length = (float)(worldHighCorner.y - worldLowCorner.y);
    width = (float)(worldHighCorner.x - worldLowCorner.x);
    floorHeight = Float.parseFloat(System.
                                   getProperty("dali.WorldFloorHeight"));
    height = (float)(worldHighCorner.z - worldLowCorner.z);

    sobaHabitat.setWidth(width);
    sobaHabitat.setLength(length);
    sobaHabitat.setHeight(height);
    sobaHabitat.setFloorHeight(floorHeight);

    System.out.println("width = " + width + ", length = " + length +
                       ", height = " + height + ", floorheight = " + floorHeight);

    // Generate the Aquarium Object
    aquarium = new Aquarium("polyWorld", 0.7f,
                            worldLowCorner, worldHighCorner, floorHeight);

    // Update Splash screen if it was generated.
    if (splash != null)
      splash.setString("Saving World");

    // Serialize to Disk
    System.out.print("\n Finished defining the World, now saving it.   " +
                     "             ");
    try
    {
      fileOutputStream = new FileOutputStream(mySettings.getWorldFileName());
      objectOutputStream = new ObjectOutputStream(fileOutputStream);
      objectOutputStream.writeObject(aquarium);
      objectOutputStream.flush();
      objectOutputStream.close();
      if (mySettings.verbose())
      {
        System.out.println(" Serialized world into file:" +
                           mySettings.getWorldFileName());
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      try
      {
        if (fileOutputStream != null)
          fileOutputStream.close();
      }
      catch (IOException ex)
      {}
      System.out.println("\n Warning: The World could not be saved to file " +
                         mySettings.getWorldFileName() +
                         ". It will have to be generated again next time.");
    }

    return aquarium;
  }

  private boolean loadUserPrefs(String fileName)
  {

    // Local Variables
    boolean success = false;
    final String oldPrefsFileName = "myprefs.old";

    // Get the file
    File prefsFile = new File(fileName);

    if (mySettings.verbose())
      System.out.println(" Attempting to read user preferences from file " +
                         fileName);

    if (!prefsFile.exists())
    {
      if (mySettings.visualized())
        success = newPrefsDialog(fileName, false);
      else
        success = newPrefsCommandLine(fileName, false);
    }
    FileInputStream prefsIn = null;
    try
    {
      prefsIn = new FileInputStream(fileName);
      ObjectInputStream ois = new ObjectInputStream(prefsIn);
      userPreferences = (V0Preferences)(ois.readObject());
      ois.close();
      prefsIn.close();
      success = true;
    }
    catch (Exception e)
    {
      success = false;
      try
      {
        if (prefsIn != null)
          prefsIn.close();
      }
      catch (IOException ex)
      {}

      if (mySettings.visualized())
      {
        prefsFile.renameTo(new File(oldPrefsFileName));
        JOptionPane.showMessageDialog(splash, "An error occured while " +
                                      "loading your preferences from file. " +
                                      "You will have to \n" +
                                      "create a new set. Your current prefs have been " +
                                      "renamed to " + oldPrefsFileName + ".",
                                      "Error loading prefs",
                                      JOptionPane.WARNING_MESSAGE);

        success = newPrefsDialog(fileName, true);
      }
      else
      {
        System.out.println("\n An error occured while loading your " +
                           "preferences from file.");
        System.out.println(" You will have to create a new set.");
        prefsFile.renameTo(new File(oldPrefsFileName));
        System.out.println(" Your current preferences have been " +
                           "renamed to " + oldPrefsFileName + ".");
        success = newPrefsCommandLine(fileName, true);
      }
    }
    if (!success)
    {
      System.out.println(" An error occured attemping to create a " +
                         "preferences file, please delete " + fileName +
                         " and restart DALiWorld.");
      System.exit(1);
    }
    else
    {
      try
      {
        FileInputStream fis = new FileInputStream(fileName);
        ObjectInputStream ois = new ObjectInputStream(fis);
        userPreferences = (V0Preferences)(ois.readObject());
        ois.close();
        fis.close();
      }
      catch (Exception e)
      {
        System.out.println(" Something really bad must have happened with " +
                           "your prefs. Please rename or delete myprefs.dat "
                           + "and restart DALiWorld.");
        System.exit(1);
      }
    }

    // Next, grab the user's default fish settings from the preferences
    int noOfFish = this.userPreferences.getNumberOfFish();
    int numArgFish = mySettings.getComNumFish();
    if (numArgFish != 999)
    {
      // We conclude that the new value is intentional.  Set this as the
      // number of fish.
      mySettings.setNumFish(numArgFish);
    }
    else
    {
      // Either default (i.e., same as in user prefs) or specified.
      mySettings.setNumFish(noOfFish);
    }

    specialFish = getSpecialFishName(userPreferences);

    // Finally, track the PeerData
    peerData = userPreferences.getPeerData();

    // Note whether this is actually a networked simulation, or a simulation
    // taking place entirely on one machine.
    if (mySettings.verbose())
    {

      System.out.println(" isNetworkEnabled = " +
                         peerData.isNetworkEnabled());
      System.out.println(" isBroadcastEnabled = " +
                         peerData.isBroadcastEnabled());
      System.out.println(" isRandomPeerListing = " +
                         peerData.isRandomPeerListingEnabled());
    }

    if (!peerData.isNetworkEnabled())
      mySettings.setNetworked(false);

    return success;
  }


  private String getSpecialFishName(V0Preferences userPrefs)
  {

    // Get all fish with the "special" tag.  Note that this is horribly
    // non-scalable, but probably won't be a problem for some time.
    ArrayList allFish = MediaLoader.getCatalog(MediaLoader.Type_AGENT);
    ArrayList specialFish = new ArrayList();
    int catalogSize = allFish.size();
    MediaEntry e;

    if (catalogSize > 0)
    {
      for (int i = 0; i < catalogSize; i++)
      {
        e = (MediaEntry)allFish.get(i);
        if (e.getTag().equals("SPECIAL"))
          specialFish.add(e);
      }
    }

    // If there are any special Fish, then use the random seed to select one.
    int numSpecial = specialFish.size();
    if (numSpecial > 0 )
    {
      return((MediaEntry)specialFish.get((int)(userPrefs.getSpecialFishSeed()
                                              % numSpecial))).getName();
    }
    else
      return "NONE";
  }







  private boolean newPrefsDialog(String fileName, boolean autoLaunch)
  {
    boolean result = false;
    int decision = JOptionPane.YES_OPTION;
    if (!autoLaunch)
    {
      decision = JOptionPane.showConfirmDialog(splash,
                                               "A user preferences file was "
                                               + "not found. Would you like"
                                               + " to create one?",
                                               "Create New Preferences?",
                                               JOptionPane.YES_NO_OPTION);
      if (decision == JOptionPane.NO_OPTION)
      {
        JOptionPane.showMessageDialog(splash, "Ok, but next time please "
                                      + "restart SimEngine"
                                      + " with the -prefs flag pointing\n"
                                      + "towards a suitable preferences "
                                      + "file generated by "
                                      + "PreferencesController.",
                                      "Invalid Preferences",
                                      JOptionPane.INFORMATION_MESSAGE);
        System.exit(0);
      }
    }
    if (autoLaunch || decision == JOptionPane.YES_OPTION)
    {
      try
      {
        new PreferencesController(fileName).waitUntilTerminated();
        result = true;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        result = false;
      }
    }
    return result;
  }


  /**
   * Use a command line dialog to get configure the prefs (since there's no
   * visualizer for launching the controller).
   *
   * @param fileName the filename of the preferences file
   * @param autoLaunch whether or not to do automatic launching.
   * @return whether a new preferences file was created.
   */
  private boolean newPrefsCommandLine(String fileName, boolean autoLaunch)
  {
    boolean result = false;
    char c = 0;
    InputStreamReader reader = new InputStreamReader(System.in);

    if (!autoLaunch)
    {

      System.out.println("\n\n A user preferences file called '" + fileName +
                         "' was not found.");
      System.out.print(" Would you like to launch the " +
                       "PreferencesController instead? [y/n]");
    }

    do
    {
      if (!autoLaunch)
      {
        try
        {
          int r;
          do
          {
            r = reader.read();
            if (r == -1)
              return false;
            c = (char)r;
          }
          while (Character.isWhitespace(c));
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      else
        c = 'y';

      if (c == 'y' || c == 'Y')
      {
        try
        {
          System.out.println(" Launching User Preferences Dialog");
          new PreferencesController(fileName).waitUntilTerminated();
          System.out.println(" A new set of User preferences have been " +
                             "created in the file: " +
                             fileName);
          System.out.println(" Using these to boot the rest of the simulation.");
          result = true;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      else if (c == 'n' || c == 'N')
      {
        System.out.println("\n OK, but next time please restart " +
                           "SimEngine"
                           + " with the -prefs flag pointing\n"
                           + " towards a suitable preferences "
                           + "file generated by "
                           + "PreferencesController.");
        System.exit(1);
      }
      else
      {
        System.out.print(" Would you like to launch the " +
                         "PreferencesController instead? [y/n]");
        c = 0; // To trigger another loop..
      }

    }
    while (c == 0);

    return result;
  }



  /**
   * A public wrapper for creating and initializing a SobaAgent.
   */
  public void addNewAgent()
  {
    addNewAgent(loadSobaAgent());
  }








  /**
   * Creates and intializes a SobaAgent and adds it to the simulation.
   */
  private void addNewAgent(SobaAgent e)
  {

    // Local Variables
    SobaObservationSpatialObject sobaSo;
    Peabody peabody;
    float randx, randy;
    Serializable renderingData;
    Vector3f temp;
    Point3d tempPoint3d;

    // Nothing to add if the agent could not be loaded.
    if (e == null)
      return;

    // Get the Peabody of this agent.
    peabody = e.getMovementManager().getMorphology().getPeabody();

    // Reset the Peabody of this agent.
    peabody.reset();

    // Randomly configure starting velocity.
    randx = rand.nextFloat();
    randy = (rand.nextFloat() > 0.5f ? 1f : -1f) * (float)Math.sqrt(1 -
        randx * randx);
    peabody.getRoot().setInitialRotation(new Vector3f(randx, randy, 0f),
                                     new Vector3f(0f, 0f, 1f));

    // Randomly place the new fish somewhere in the world.
    temp = new Vector3f();

    // Randomly Generate a Location for this agent.
    // Null means we haven't created an aquarium yet...
    if (aquarium != null)
      aquarium.getCenter(temp);
    else
      temp = new Vector3f(worldCenter);

    temp.x = (rand.nextBoolean()) ? (temp.x + (rand.nextFloat() * 2.0f)) :
        (temp.x - (rand.nextFloat() * 2.0f));
    temp.y = (rand.nextBoolean()) ? (temp.y + (rand.nextFloat() * 2.0f)) :
        (temp.y - (rand.nextFloat() * 2.0f));

    tempPoint3d = new Point3d();
    worldBounds.getLower(tempPoint3d);
    temp.z = (float)(tempPoint3d.z + rand.nextFloat());

    // Place the Peabody here.
    peabody.setPosition(temp);

    // Generate the SobaObservationSpatialObject
    sobaSo = new SobaObservationSpatialObject(e, peabody);

    // Now, add the Agent to the physics engine.
    sobaHabitat.addEntity(e);                    // Add to bookkeeping.
    sobaPhysEngine.addSOSO(sobaSo);
    spatialAwareness.addSpatialObject(sobaSo);

    // If we're operating in a visualized mode , then add the peabody to the
    // graphics bookkeeper
    if (mySettings.visualized())
    {
      // Check For Rendering Data
      renderingData = e.getRenderingData();

      if (renderingData != null)
        graphicsScene.addEntity(peabody, renderingData);
      else
        graphicsScene.addPeabody(peabody);

      // If we have a UI, track the new soba agent in it.
      if (mySettings.visualized())
      {
        myUI.getModel().createTimer();
        myUI.getModel().setPopulationCount(sobaHabitat.numAgents());
      }
      else
        System.out.println(" Successfully Added Immigrant to local " +
                           "population. Local population = " +
                           sobaHabitat.numAgents());

    }

    // If we're in verbose mode, then report the addition
    if (mySettings.verbose())
      System.out.println("  Added new SobaAgent to simulation.");
  }



  /**
   * Loads a SobaAgent from local disk based on the user's preferences and
   * the configuration settings specified in simSettings.
   *
   * @return the loaded SobaAgent upon success or null upon failure.
   */
  private SobaAgent loadSobaAgent()
  {


    // Local Variables
    SobaAgent result = null;
    MediaEntry me = null;
    String fishFileName;
    FileInputStream fis = null;
    GZIPInputStream gzx;
    ObjectInputStream input;

    // First, decide what kind of fish we want to load.  Are we loading the
    // special fish or a random one.  5% is currently the cutoff.
    if (rand.nextInt(100) < 5)
    {
      me = MediaLoader.getEntry(MediaLoader.Type_AGENT, specialFish);
      if (me == null)
        me = MediaLoader.getRandomEntry(MediaLoader.Type_AGENT);

      if (mySettings.verbose())
        System.out.println(" Loading Special Fish! Special fish is " +
                           me.getName());
    }
    else
    {

      // We're instead loading a random fish that is not special.
      do
      {
        me = MediaLoader.getRandomEntry(MediaLoader.Type_AGENT);
      }
      while (me.getTag().equals("SPECIAL"));
      if (mySettings.verbose())
      {
        System.out.println(" Random agent being loaded is " +
                           me.getName());
      }
    }

    // First, determine which file we need to load the agent from.
    fishFileName = me.getData();

    // Next, attempt to read the agent from disk.
    try
    {
      fis = new FileInputStream(fishFileName);
      gzx = new GZIPInputStream(fis);
      input = new ObjectInputStream(gzx);
      result = (SobaAgent)input.readObject();
      input.close();
      result.setCreationDateToNow();
    }
    catch (Exception ex)
    {
      result = null;
      try
      {
        if (fis != null)
          fis.close();
      }
      catch (IOException ioe)
      {}
      System.out.println("Warning:  Couldn't load '" +
                         fishFileName + "'.");
      System.out.println("Reason:  " + ex);
    }

    return result;
  }


  private void createSimulation(boolean restart)
  {

    // Local Variables
    String prefsFileName;
    boolean response;
    String message;

    // Show a splash screen when restarting in windowed mode.
    if (splash == null)
      if (mySettings.visualized())
        if (!mySettings.fullscreen())
          splash = new SplashScreen("Restarting DALiWorld ScreenSaver", 8);

    //
    // Step 0:  Perform any and all boundary configurations.
    //
    createBounds();

    //
    // Step 1:  Load User Preferences from Configuration File
    //
    prefsFileName = mySettings.getPrefsFileName();
    message = new String(" Loading User Preferences ");

    // Update the splash screen.
    if (splash != null)
      splash.setString(message);

    // Update command line
    System.out.print(message + "                                  ");

    // Attempt to Load Preferences
    response = loadUserPrefs(prefsFileName);
    System.out.println(response ? "[SUCCESSFUL]" : "[FAILED]");

    // If we failed, then exit.
    if (!response)
    {
      System.out.println("Failed to load user preferences.");
      System.exit(1);
    }

    //
    // Step 2:  Create the Networking Component
    //
    message = new String(" Creating Networking Peer ");

    // Update the splash screen.
    if (splash != null)
    {
      splash.setString(message);
      splash.advance(1);
    }

    // Update command line
    System.out.print(message + "                                  ");

    // Attempt to Create Listener
    response = createNetworkListener();
    System.out.println(response ? "[SUCCESSFUL]" : "[FAILED]");

    // If we failed, then exit.
    if (!response)
    {
      System.out.println("Failed to create network listener.");
      System.exit(1);
    }


    //
    // Step 3:  Create the Simulation Visualizer
    //
    if (mySettings.visualized())
    {

      message = new String(" Creating User Interface ");

      // Update the splash screen.
      if (splash != null)
      {
        splash.setString(message);
        splash.advance(1);
      }

      // Update command line
      System.out.print(message + "                                   ");

      // Attempt to Create Visualizer
      response = createVisualiser();
      System.out.println(response ? "[SUCCESSFUL]" : "[FAILED]");

      // If we failed, then exit.
      if (!response)
      {
        System.out.println("Failed to create visualizer.");
        System.exit(1);
      }
    }

    //
    // Step 4:  Create the Spatial Awareness Component
    //
    message = new String(" Creating Spatial Awareness Component ");

    // Update the splash screen.
    if (splash != null)
    {
      splash.setString(message);
      splash.advance(1);
    }

    // Update command line
    System.out.print(message + "                      ");

    // Attempt to Create Spatial Awareness
    response = createSpatialAwareness();
    System.out.println(response ? "[SUCCESSFUL]" : "[FAILED]");

    // If we failed, then exit.
    if (!response)
    {
      System.out.println("Failed to create spatial awareness.");
      System.exit(1);
    }


    //
    // Step 5:  Create the Physics Engine
    //
    message = new String(" Creating Physics Engine ");

    // Update the splash screen.
    if (splash != null)
    {
      splash.setString(message);
      splash.advance(1);
    }

    // Update command line
    System.out.print(message + "                                   ");

    // Attempt to create
    response = createPhysEngine();
    System.out.println(response ? "[SUCCESSFUL]" : "[FAILED]");

    // If we failed, then exit.
    if (!response)
    {
      System.out.println("Failed to create physics engine.");
      System.exit(1);
    }

    //
    // Step 6:  Habitat and Population Construction
    //
    if (restart)
    {
      sobaHabitat.setPhysEngine(sobaPhysEngine);

      // Update the splash screen.
      if (splash != null)
        splash.advance(2);
    }
    else
    {

      message = new String(" Creating Habitat ");

      // Update the splash screen.
      if (splash != null)
      {
        splash.setString(message);
        splash.advance(1);
      }

      // Update command line
      System.out.print(message + "                                          ");

      // Attempt to Create Habitat
      response = createHabitat();
      System.out.println(response ? "[SUCCESSFUL]" : "[FAILED]");

      // If we failed, then exit.
      if (!response)
      {
        System.out.println("Failed to create Habitat.");
        System.exit(1);
      }


      if (mySettings.getNumFish() > 0)
      {

        // Step 6.2:  Agent Population Construction
        message = new String(" Adding artificial life to simulation ");

        // Update the splash screen.
        if (splash != null)
        {
          splash.setString(message);
          splash.advance(1);
        }

        // Update command line
        System.out.print(message + "                      ");

        // Attempt to create agent population.
        response = createAgentPopulation();
        System.out.println(response ? "[SUCCESSFUL]" : "[FAILED]");

        // If we failed, then exit.
        if (!response)
        {
          System.out.println("Failed to create agent population.");
          System.exit(1);
        }
      }
    }

    //
    // Step 7: Load or Generate the World
    //
    if (mySettings.visualized())
    {
      if (mySettings.loadWorld())
      {
        if (renderingControl.switchState(Rendering.WORLD))
        {
          message = new String(" Loading The World ");

          // Update the splash screen.
          if (splash != null)
          {
            splash.setString(message);
            splash.advance(1);
          }

          // Update command line
          System.out.print(
              message + "                                         ");

          response = loadWorld(mySettings.getWorldFileName());
          System.out.println(response ? "[SUCCESSFUL]" : "[FAILED]");

          // Report a failure.
          if (!response)
          {
            System.out.println("Failed to load World.");
          }
        }
      }
    }

    //
    // Step 8: Clean up and exit
    //

    if (mySettings.visualized())
    {
      // Hide the Splash Screen
      if (splash != null)
      {
        splash.hide();
        splash.dispose();
      }

      myUI.getModel().setPopulationCount(sobaHabitat.numAgents());
      myUI.getWindow().setVisible(true);

      // Do any hax necessary for full screen mode and...
      if (mySettings.fullscreen())
      {
        Dimension dim = ((Window)myUI.getWindow()).getPreferredSize();
        // Resize the window explicitly to its preferred size.
        ((Window)myUI.getWindow()).setSize(dim.width, dim.height);
      }
    }
  }



  /**
   *
   * Creates a Habitat object as well as any of the preliminary creation
   * needed, like loading the taxonomy from file.
   * @return whether the Habitat was created.
   */
  private boolean createHabitat()
  {

    // Local Variables
    boolean result = false;
    Properties taxonomy;

    // First, load the Taxonomy from file.
    taxonomy = loadTaxonomy();

    // Next, create the Habitat Object.
    sobaHabitat = new SobaHabitat(taxonomy, sobaPhysEngine);

    // If we're verbose, then report the creation of the habitat
    if (mySettings.verbose())
      System.out.println(" Simulation Habitat created.");

    // Finally, we need to determine our success.
    if (sobaHabitat != null)
      result = true;

    return result;
  }




  private void createBounds()
  {
    // First, Create the Camera Bounds BBox

    double lowerCameraBoundsX, lowerCameraBoundsY, lowerCameraBoundsZ;
    double upperCameraBoundsX, upperCameraBoundsY, upperCameraBoundsZ;
    Point3d cameraBoundsLow, cameraBoundsHigh;

    StringTokenizer lowerBoundsST = new StringTokenizer(System.getProperty(
        "dali.CameraBoundsLower"));


    lowerCameraBoundsX = Double.parseDouble(lowerBoundsST.nextToken());
    lowerCameraBoundsY = Double.parseDouble(lowerBoundsST.nextToken());
    lowerCameraBoundsZ = Double.parseDouble(lowerBoundsST.nextToken());

    cameraBoundsLow = new Point3d(lowerCameraBoundsX, lowerCameraBoundsY,
                                  lowerCameraBoundsZ);

    StringTokenizer upperBoundsST = new StringTokenizer(System.getProperty(
        "dali.CameraBoundsUpper"));
    upperCameraBoundsX = Double.parseDouble(upperBoundsST.nextToken());
    upperCameraBoundsY = Double.parseDouble(upperBoundsST.nextToken());
    upperCameraBoundsZ = Double.parseDouble(upperBoundsST.nextToken());

    cameraBoundsHigh = new Point3d(upperCameraBoundsX, upperCameraBoundsY,
                                   upperCameraBoundsZ);

    cameraBounds = new BoundingBox(cameraBoundsLow, cameraBoundsHigh);

    // Next, we create the World Bounds
    double lowerWorldBoundsX, lowerWorldBoundsY, lowerWorldBoundsZ;
    double upperWorldBoundsX, upperWorldBoundsY, upperWorldBoundsZ;
    Point3d worldLow, worldHigh;

    StringTokenizer lowerWorldBoundsST =
        new StringTokenizer(System.
                            getProperty("dali.WorldBoundsLower"));
    lowerWorldBoundsX = Double.parseDouble(lowerWorldBoundsST.nextToken());
    lowerWorldBoundsY = Double.parseDouble(lowerWorldBoundsST.nextToken());
    lowerWorldBoundsZ = Double.parseDouble(lowerWorldBoundsST.nextToken());

    worldLow = new Point3d(lowerWorldBoundsX, lowerWorldBoundsY,
                           lowerWorldBoundsZ);

    StringTokenizer upperWorldBoundsST =
        new StringTokenizer(System.
                            getProperty("dali.WorldBoundsUpper"));
    upperWorldBoundsX = Double.parseDouble(upperWorldBoundsST.nextToken());
    upperWorldBoundsY = Double.parseDouble(upperWorldBoundsST.nextToken());
    upperWorldBoundsZ = Double.parseDouble(upperWorldBoundsST.nextToken());

    worldHigh = new Point3d(upperWorldBoundsX, upperWorldBoundsY,
                            upperWorldBoundsZ);
    worldBounds = new BoundingBox(worldLow, worldHigh);

    // Calculate the World Center.

    worldCenter = new Point3d(
        ((worldHigh.x - worldLow.x) / 2.0D) + worldLow.x,
        ((worldHigh.y - worldLow.y) / 2.0D) + worldLow.y,
        ((worldHigh.z - worldLow.z) / 2.0D) + worldLow.z);
  }

  private boolean createAgentPopulation()
  {
    boolean result = false;
    int popSize;
    SobaAgent e;

    // Create the desired population size.
    popSize = mySettings.getNumFish();

    for (int i = 0; i < popSize; i++)
    {
      e = loadSobaAgent();
      if (e != null)
        addNewAgent(e);
    }

    if (sobaHabitat.numAgents() == popSize)
      result = true;

    return result;
  }


  private boolean createSpatialAwareness()
  {

    // Local Variables
    boolean result = false;

    // Create the Objects
    spatialAwareness = new SpatialAwareness();
    collider = new PhysicsCollider();

    // Tie the two together.
    spatialAwareness.registerQuery(collider);

    // Check that nothing went horribly wrong.
    if ((spatialAwareness != null) && (collider != null))
      result = true;

    return result;
  }


  private boolean createPhysEngine()
  {

    // Local Variables
    boolean result = false;
    ViscousFluid fluidModel;
    PhysicsEngine physicsEngine;

    // First, create the viscous fluid environment.
    fluidModel = new ViscousFluid(ViscousFluid.WATER);

    // Next, create the physics engine itself, adding the fluid condition.
    physicsEngine = new PhysicsEngine(collider, fluidModel);
    physicsEngine.setWorldBounds(worldBounds);

    // Create the SobaPhysicsEngine, which provides an interface for SobaAgents.
    sobaPhysEngine = new SobaPhysicsEngine(physicsEngine);

    // If verbose, then say so.
    if (mySettings.verbose())
      System.out.println(" Physical Simulator created.");

    // Set the succcess flag.
    result = true;

    return result;
  }


  /**
   * This function sets up the peer listening capability on sim engine, so that
   * it can send and receive agents from other sim engines.
   */
  private boolean createNetworkListener()
  {
    // Local Variables
    boolean result = false;

    // Create the listener Object
    try
    {
      // Create the Peer Listener
      if (mySettings.verbose())
        System.out.println("DEBUG:" + peerData);
      peerListener = new Peer(peerData);
      try
      { // Register New user Info with the peer server.
        peerListener.registerUser();
        result = true;
      }
      catch (Exception ex)
      {
        System.out.println("Error registering new user information.");
        result = false;
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      result = false;
    }

    if (mySettings.verbose())
    {
      try
      {
        System.out.println(" PeerListener Running with info: " +
                           peerListener.getUserInfo());
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * This function creates and initializes the graphical user interface as well
   * as the necessary graphics hooks.
   */
  private boolean createVisualiser()
  {
    // Local Variables
    boolean result = false;
    Camera cam;

    // Create Monitoring and Rendering components.
    monitoringSystem = State.monitoring;

    if (!mySettings.logging())
    {
      monitoringSystem.logging.disableSwitch(Logging.LOG_CAMERA);
      monitoringSystem.logging.disableSwitch(Logging.LOG_PICKING);
      monitoringSystem.logging.disableSwitch(Logging.LOG_ENTITY_COUNT);
      monitoringSystem.debugging.disableSwitch(Debugging.DEBUG_SCENEGRAPH);
      monitoringSystem.debugging.disableSwitch(Debugging.DEBUG_PICKING);
      monitoringSystem.debug.removeCategory("NOTICE");
      monitoringSystem.debugging.disableSwitch(Debugging.DEBUG_TEXTURE);
    }

    // Instantiate the rendering device
    renderingControl = userPreferences.getRenderingObject();
    // Set the full screen switch according to the settings previously entered.
    renderingControl.setSwitch(Rendering.CONSOLE,
                               mySettings.fullscreen());

    State.setRendering(renderingControl);

    if ((mySettings.verbose() == true) || (mySettings.logging() == true))
    {
      monitoringSystem.debugging.enableSwitch(Debugging.DEBUG_TEXTURE);
    }

    if (mySettings.fps())
    {
      monitoringSystem.logging.enableSwitch(Logging.LOG_FPS);
      renderingControl.enableSwitch(Rendering.SHOW_FPS);
    }

    // Temporary Starting Point and Direction
    Point3d point3dTemp = new Point3d();

    StringTokenizer camStartPositionST =
        new StringTokenizer(System.
                            getProperty("dali.CameraStartPosition"));
    point3dTemp.x = Float.parseFloat(camStartPositionST.nextToken());
    point3dTemp.y = Float.parseFloat(camStartPositionST.nextToken());
    point3dTemp.z = Float.parseFloat(camStartPositionST.nextToken());

    Point3d point3dDirTemp = new Point3d();

    StringTokenizer cameraDirST = new StringTokenizer(System.
        getProperty("dali.CameraDirection"));
    point3dDirTemp.set(Float.parseFloat(cameraDirST.nextToken()),
                       Float.parseFloat(cameraDirST.nextToken()),
                       Float.parseFloat(cameraDirST.nextToken()));

    // Set the Initial Camera position and Direction
    renderingControl.setInitialCameraInfo(point3dTemp, point3dDirTemp,
                                          new Vector3d(0, 0, 1));

    // Turn off Fog if necessary
    if (!mySettings.fogging())
      renderingControl.disableSwitch(Rendering.FOG);

    userInterface = new UI(this);
    universe = renderingControl.getUniverse();

    Canvas3D myCanvas = universe.getCanvas3D();

    // Set the J3D thread priority.
    int threadPriority = mySettings.getThreadPriority();
    if (threadPriority > 0)
      universe.setJ3DThreadPriority(threadPriority);

    graphicsScene = renderingControl.getUniverse().getScene();
    cam = graphicsScene.getCamera();
    cam.setCameraBounds(cameraBounds);

    // Now, we create the User Interface Components.
    if (mySettings.fullscreen())
    {
      // Full Screen mode
      myUI = new FullScreenUI(this, userInterface, myCanvas);
      myUI.getWindow().setLocation(0, 0);
    }
    else
    {
      // Windowed Mode
      myUI = new SimUI("DALiWorld Screen Saver ", this, userInterface, myCanvas);
      myUI.getWindow().setSize(myUI.getWindow().getPreferredSize());
    }

    //Create the Agent Information panel
    agentInfoWindow = new SobaAgentInfoWindow(peerListener, myCanvas);

    // If we're running in fullscreen mode, add the agent info window to
    // the scene as an overlay.
    if (mySettings.fullscreen())
    {
      agentInfoWindow.setOverlay(universe.addJWindowOverlay(agentInfoWindow));
    }

    // Add the SimEngine as a Listener to the Picking Behavior
    universe.getPicking().addEntityPickListener( (EntityPickListener)this);

    // Add the SimEngine as a Listener for the Peer
    peerListener.addPeerListener( (PeerListener)this);

    // Report success.
    result = true;

    // If verbose mode, then report the creation of the visualizer object
    if (mySettings.verbose())
    {
      System.out.println("Visualizer created.");
    }
    return result;
  }


  private void mainLoop()
  {
    // Initialize the Clocks
    startTime = System.currentTimeMillis();
    lastNetworkingTime = startTime;
    lastUpTime = startTime;
    populationChangeTime = startTime;
    lastCameraFollowChangeTime = startTime;
    lastUserInteractionTime = startTime;
    long timeStep = mySettings.getTimeStep();

    migrationInterval = userPreferences.getMigrationInterval() * 60 * 1000;

    System.out.println(" ");
    System.out.println(" Beginning simulation with time step: " + timeStep);

    // First, we check to see if we want to output logging information.
    if (mySettings.logging())
      GDebug.getDebug().setLevel(GDebug.LOGGING_LEVEL);

    //  Go Online
    if (mySettings.networked())
    {
      System.out.print(" Peer Going online                                        ");
      try
      {
        if (mySettings.verbose())
        {
          System.out.println(" PeerListener Running with info: " +
                             peerListener.getUserInfo());
        }
        if (peerListener.goOnline())
          System.out.println("  [SUCCESSFUL]");
        else
        {
          System.out.println("  [FAILED]");
          mySettings.setNetworked(false);
        }
      }
      catch (Exception e)
      {
        System.out.println("Exception while going online:");
        e.printStackTrace();
        mySettings.setNetworked(false);
      }
    }


    currSimTime = System.currentTimeMillis();

    if (mySettings.visualized())
    {
      while (true)
      {
        try
        {
          universe.getScene().render(this);
        }
        // Allows us to break out of offscreen rendering.
        catch (java.lang.InterruptedException e)
        {
          System.out.println("INTERRUPTED!");
          e.printStackTrace(System.out);
        }

        quitAction();
      }
    }
    else
    {
      do
      {
        mainLoopIteration();
      }
      while (mustExit == false);
    }
  }



  /**
   * This method is the core of the actual main loop of the simulation.  It is
   * called by both the visual and the nonvis version.  The reason they are
   * different are that the visual version is executed by the Java3D rendering
   * loop, while the nonvis (as the name suggests) version stays outside of this
   * thread altogether.
   */
  private void mainLoopIteration()
  {

    // Local Variables
    int timeStep;
    List peerList;

    // Perform any deformations that are necessary before attempting to
    // proceed further to the next simulation step.
    if (mySettings.visualized())
    {
      universe.getScene().updateAllDeformables();
    }

    // Update the current tick measurements and schedule messages
    long elapsed = System.currentTimeMillis() - lastSysTime;
    lastSysTime = System.currentTimeMillis();
    timeStep = (int)Math.min(mySettings.getTimeStep(), elapsed);

    currSimTime += timeStep;

    // Send uptime info every 10 minutes.
    if ((lastSysTime - lastUpTime ) >= (1000 * ( 60 * 10)))
    {
      System.out.println(getUpTime());
      lastUpTime = lastSysTime;
    }

    // Persist simulation state if necessary
    if (mustPersist)
      persistSimulation();

    if (((lastSysTime - lastNetworkingTime) > NETWORK_INTERVAL) &&
        mySettings.networked())
    {

      // Check for a change in the number of known peers.
      int onlinePeers;
      if ((onlinePeers = peerListener.getOnlinePeers().size()) != numPeers)
      {
        numPeers = onlinePeers;
        System.out.println(" Number of known peers is now " + numPeers);
        if (mySettings.visualized())
          myUI.getModel().setNumberKnownPeers(numPeers);
      }

      // Send emigrants once the migration interval has passed.
      if (sobaHabitat.numAgents() > 2)
      {
        if ((lastSysTime - lastNetworkingTime) > migrationInterval)
        {
          // The number of entities chosen for sending is proportional to
          // the number of entities beyond the desired population.
          // Otherwise this value defaults to 1.
          int sendEntities = 1;
          int difference = sobaHabitat.numAgents() - mySettings.getNumFish();
          if (difference > 0)
            sendEntities += (difference / 10);  // i.e. For every 10 extra
                                                // fish that we have, send one
          for (int i = 0; i < sendEntities; i++)
            dispatchAgent();
          lastNetworkingTime = System.currentTimeMillis();
        }
      }

      PackagedEntity packagedEntity = peerListener.receivePackagedEntity();
      if (mySettings.verbose())
      {
        peerList = peerListener.getOnlinePeers();

        System.out.println(" Current peer list = ");
        System.out.println(" Peer list size = " + peerList.size());
        for (int i = 0; i < peerList.size(); i++)
          System.out.println(" Item " + i + " " + peerList.get(i));
      }

      if (packagedEntity != null)
      {
        integrateImmigrant(packagedEntity);

        // Follow the immigrant with the camera.
        SobaObservationSpatialObject sosObs = sobaPhysEngine.getSOSO(
            (SobaAgent)packagedEntity.getEntity());
        Peabody p = sosObs.getPeabody();

        if (mySettings.visualized())
          setCameraToFollow(p);

        lastUserInteractionTime = lastSysTime;
      }
    }

    int currentPopulation;

    currentPopulation = sobaHabitat.numAgents();

    if (currentPopulation < mySettings.getNumFish())
    {
      // Check it has been an adequate period of time since the last one.
      if ((System.currentTimeMillis() - populationChangeTime) >
          (migrationInterval * 5))
      {
        if (mySettings.verbose())
        {
          System.out.println("Difference = " + currentPopulation + ":" +
                             mySettings.getNumFish());
          System.out.println("Time = " + (System.currentTimeMillis() -
                                          populationChangeTime));
          System.out.println("Population change triggered. " +
                             "Adding a new Agent.");
        }
        addNewAgent();
        populationChangeTime = System.currentTimeMillis();
      }
    }


    // Update the spatial tracking structures.
    spatialAwareness.updateState(timeStep);


    // Now update the SobaHabitat
    sobaHabitat.updateHabitat(currSimTime);

    // Now update agent state.
    sobaPhysEngine.updateState(timeStep);

    if (mySettings.visualized())
    {
      // Update the Scene Graph.
      universe.getScene().update(timeStep);

      // If we're in random camera movement mode , then do whatever we need to
      // Do based on that.
      if (randomCameraFollowMode)
      {
        // Now, check to see if it has been long enough since the last user
        // Interaction.
        if ((lastSysTime - lastUserInteractionTime) > NO_INTERACTIVIY_PERIOD)
          doRandomCameraBehaviour(false);
      }
    }
  }

  /**
   * Advances the simulation by a single timestep.
   *
   * @return always true.
   */
  public boolean simulateTimestep()
  {
    mainLoopIteration();
    return true;
  }


  /**
   * This method persists itself to the filesystem, in order to be ready for
   * recovery when restarted.
   */
  private void persistSimulation()
  {
    // Local Variables
    FileOutputStream fos = null;
    ObjectOutputStream oos;
    GZIPOutputStream gzo;
    boolean response;
    String worldFileName = "World.dat";

    System.out.print(" Saving current World to disk                               ");

    // Attempt to persist
    try
    {
      fos = new FileOutputStream(worldFileName);
      gzo = new GZIPOutputStream(fos);
      oos = new ObjectOutputStream(gzo);
      oos.writeObject(this);
      oos.flush();
      oos.close();
      response = true;
    }
    catch (IOException ex)
    {
      response = false;
      ex.printStackTrace();

      try
      {
        if (fos != null)
          fos.close();
      }
      catch (IOException e)
      {}

      try
      {
        new File(worldFileName).delete();
      }
      catch (Exception e)
      {}
    }

    // Clean up
    mustPersist = false;

    // Report Results
    System.out.println(response ? "[SUCCESSFUL]" : "[FAILED]");
  }

  /**
   * Performs a soft restart upon the Agent Simulation.
   */
  public void restartSimulation()
  {
    // First, we'll need to reorganize the agents to ensure that they're all
    // in the correct spatial structures.
    Iterator it;
    SobaAgent e;
    Peabody p;
    SobaObservationSpatialObject s;
    int numToInstantiate;

    createSimulation(true);

    it = sobaHabitat.getAgents();

    // For Each Entity, re-add the spatial tracking items.
    while (it.hasNext())
    {
      e = (SobaAgent)it.next();
      p = e.getMovementManager().getMorphology().getPeabody();
      s = new SobaObservationSpatialObject(e, p);
      sobaPhysEngine.addSOSO(s);
      spatialAwareness.addSpatialObject(s);
      if (mySettings.visualized())
      {
        Serializable renderingData;

        if ((renderingData = e.getRenderingData()) != null)
          graphicsScene.addEntity(p, renderingData);
        else
          graphicsScene.addPeabody(p);
      }
    }

    // We also need to reconfigure the simulation to ensure that we have the
    // correct number of Agents.
    numToInstantiate = mySettings.getNumFish() - sobaHabitat.numAgents();
    if (numToInstantiate != 0)
    {
      for (int i = 0; i < numToInstantiate; i++)
        addNewAgent(loadSobaAgent());
    }

    mainLoop();
  }


  public void newAgentAction()
  {
    SobaAgent newAgent;
    SobaObservationSpatialObject sosObs;

    newAgent = loadSobaAgent();
    if (newAgent == null)
      return;
    addNewAgent(newAgent);
    sosObs = sobaPhysEngine.getSOSO(newAgent);
    setCameraToFollow(sosObs.getPeabody());
  }



  public void persistAction()
  {
    mustPersist = true;
  }


  public void requestQuitAction()
  {
    universe.getScene().halt();
  }


  public void quitAction()
  {
    if (!mySettings.fullscreen())
    {
      JOptionPane dialogPane;
      int result;

      dialogPane = new JOptionPane(
          "You are quitting, would you like to save the World?",
          JOptionPane.QUESTION_MESSAGE,
          JOptionPane.YES_NO_CANCEL_OPTION);

      // Display the dialog box
      Dialog d = dialogPane.createDialog(myUI.getWindow(), "Save World?");
      d.setModal(true);
      d.show();

      // Query the JOptionPane to determine what the user did.
      Object value = dialogPane.getValue();

      // Closing the dialog without choosing counts as cancelling.
      if (!(value instanceof Integer))
        return;

      result = ((Integer)value).intValue();

      if (result == JOptionPane.CANCEL_OPTION) // Cancel Button Pressed.
        return;
      else  if (result == JOptionPane.YES_OPTION)  // Save Button Pressed
      {
        persistSimulation();
      }
    }

    // Quit Button Pressed or Displaying in full screen mode, exit.
    myUI.getWindow().setVisible(false);
    universe.getCanvas3D().stopRenderer();
    ( (Window)myUI.getWindow()).dispose();
    peerListener.goOffline();
    universe.getCanvas3D().getView().stopView();
    System.out.println(" DaliWorld has been shutdown.");
    System.exit(0);
  }


  /**
   * Triggered when a particular Entity (or none) has been selected.  If an
   * agent was right-clicked, its information is shown in the agent
   * information window.
   */
  public void entityPicked(EntityPickedEvent e)
  {

    SobaAgent a = null;
    SobaObservationSpatialObject s = null;

    // Check if an entity was selected.
    if (e.getEntity() != null)
    {
      // A right click shows the agent's details.
      if ( (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
      {
        // Is it a Soba spatial object?
        s = sobaPhysEngine.getSOSObyPeabody(e.getEntity().getPeabody());
        if (s != null)
          a = (SobaAgent)s.getEntity();

        if (a != null)
          agentInfoWindow.displayAgentInfo(a);
      }

      if (mySettings.visualized())
        myUI.getModel().setFollowing(true);
    }
    else
    {
      myUI.getModel().setFollowing(false);
    }

    lastUserInteractionTime = lastSysTime;


    // Report Results, mostly for debugging purposes, to command line.
    if (e.getEntity() == null)
    {
      if (mySettings.logging())
        System.out.println("You clicked on nothing!");
    }
  }


  private String getUpTime()
  {
    // Local Variables
    long timeStamp;
    int seconds, minutes, hours;

    // Calculate Total Elapsed Time
    timeStamp = (lastSysTime - startTime) / 1000;

    seconds = (int)timeStamp % 60;
    minutes = (int)(timeStamp/60) % 60;
    hours = (int)(timeStamp/3600);

    return new String(hours + " hours, " + minutes + " minutes, " +
                      seconds + " seconds.");
  }




  public void entitySent(PeerEvent e)
  {
    UserInfo lastInfo = e.getUserInfo();
    String displayString;

    if (lastInfo != null)
    {
      displayString = lastInfo.getNickname();

      if (lastInfo.getLocationString() != null)
        displayString += " - " + lastInfo.getLocationString();
    }
    else
      displayString = "No remote host information.";

    if (mySettings.visualized())
      myUI.getModel().setLastCitySent(displayString);
  }

  public void entityReceived(PeerEvent e)
  {

    UserInfo lastInfo = e.getUserInfo();
    String displayString;

    if (lastInfo != null)
    {
      displayString = lastInfo.getNickname();

      if (lastInfo.getLocationString() != null)
        displayString += " - " + lastInfo.getLocationString();
    }
    else
      displayString = "No remote host information.";

    if (mySettings.visualized())
      myUI.getModel().setLastCityReceived(displayString);
  }
}
