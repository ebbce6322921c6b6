/*
 * Holds the information tab's state: population, known peer count, last cities sent and received,
 * fish images and the camera-follow flag. After each setter it pushes one ChangeEvent to every
 * registered listener, synchronously and in registration order. A one-shot Swing Timer drives a
 * temporary image swap: createTimer shows the new-fish image, and when the timer fires,
 * actionPerformed puts the default image back and clears the active flag.
 */
package soba.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import soba.media.MediaEntry;
import soba.media.MediaLoader;

/**
 * This is the model class for the information tab.  Setting and getting its
 * items causes notice to be sent to tab item's listeners.
 */
public class InfoTabModel implements ActionListener
{
	
	private int population, numPeers;
	private boolean displayActiveImage;
	/**
	 * Placeholder texts shown until the first city is set.
	 */
	private String lastCityReceived = "No Fish Received Yet";
	private String lastCitySent = "No Fish Sent Yet";
	private ImageIcon defaultFishImage;
	private ImageIcon newFishImage;
	private ImageIcon displayedImage;
	private int displayTime = 8000;
	private ArrayList changeList = new ArrayList();
	/**
	 * The delay is read from displayTime here, at creation; field initializers run in declaration
	 * order, so it is 8000 ms.
	 */
	private Timer myTimer = new Timer(getDisplayTime(), this);
	private boolean following;
    
    public InfoTabModel()
    {
    	// One-shot: each start or restart calls actionPerformed once, after the delay.
    	myTimer.setRepeats(false);
    	
        // Either image entry may be missing, which leaves that image null.
        MediaEntry entry = MediaLoader.getEntry(MediaLoader.Type_OTHER,"defaultfish.png");
        if(entry != null)
        	setDefaultImage(new ImageIcon(entry.getData()));
        
        entry = MediaLoader.getEntry(MediaLoader.Type_OTHER,"newfish.png");
        
        // Runs before the new-fish image is loaded and while changeList is still empty, so no
        // listener hears it; the displayed image is null if the default entry was missing.
        setDisplayedImage(defaultFishImage);
        
        if(entry != null)
        	setNewFishImage(new ImageIcon(entry.getData()));
    }
    
    public int getDisplayTime() {
        return displayTime;
    }
    
    public void setDisplayTime(int displayTime) {
        this.displayTime = displayTime;
    }

    public int getPopulationCount()
    {
    	return population;
    }
    
    public boolean isFollowing()
    {
    	return following;
    }
    
    public void setFollowing(boolean following)
    {
    	this.following = following;
    	notifyListeners();
    }
    
    public void setPopulationCount(int count)
    {    	
    	population = count;
    	notifyListeners();
    }
    
    public int getNumberKnownPeers()
    {
    	return numPeers;
    }
    
    public void setNumberKnownPeers(int count)
    {
    	numPeers = count;
    	notifyListeners();
    }
    
    public String getLastCityReceived() 
    {
    	return lastCityReceived;    
    }
          
    public void setLastCityReceived(String newCity) 
    {
    	lastCityReceived = newCity;
    	notifyListeners();
    }
    
    public String getLastCitySent()
    {
    	return lastCitySent;
    }
    
    /**
     * Sets the city that the most recent fish has been sent to.
     * @param newCity Where the last fish was sent to.
     */
    public void setLastCitySent(String newCity)
    {
    	lastCitySent = newCity;
    	
    	notifyListeners();
    }
    
    public void setDisplayedImage(ImageIcon newIcon)
    {
    	displayedImage = newIcon;
    	
    	notifyListeners();
    }
    
    public ImageIcon getDisplayedImage()
    {
    	return displayedImage;
    }
    
    public boolean displayActiveImage()
    {
    	return displayActiveImage;
    }
    
    public void setDisplayActiveImage(boolean did)
    {
    	displayActiveImage = did;
    	notifyListeners();
    }

    public void setDefaultImage(ImageIcon newDefaultImage)
    {
    	defaultFishImage = newDefaultImage;
    	notifyListeners();
    }

    public ImageIcon getDefaultImage()
    {
    	return defaultFishImage;
    }
    
    public void setNewFishImage(ImageIcon newActiveImage)
    {
    	newFishImage = newActiveImage;
    	notifyListeners();
    }
    
    public ImageIcon getNewFishImage()
    {
    	return newFishImage;
    }
    
    /**
     * Shows the new fish image and starts the timer, restarting
     * it if it is already running.
     *
     */
    public void createTimer()
    {
    	setDisplayedImage(getNewFishImage());
    	
    	// A restart resets the full delay, so calls at 0 ms and 5000 ms keep the new-fish image up
    	// until 13000 ms.
    	if (myTimer.isRunning())
    		myTimer.restart();
    	else
    		myTimer.start();
    	
    	setDisplayActiveImage(true);
    	
    	// Listeners are notified three times per call: once by each setter above and once here.
    	notifyListeners();
    }
    
    /**
     * Adds the listener to the list of change listeners.
     * @param new_Listener
     */
    public void addChangeListener(ChangeListener new_Listener)
    {
    	if (changeList == null)
    		changeList = new ArrayList();
    	
    	changeList.add(new_Listener);
    }
    
    public void removeChangeListener(ChangeListener rm_Listener)
    {
    	// Removes the first matching entry; a listener that is not in the list gives index -1, and
    	// remove then throws IndexOutOfBoundsException.
    	int index = changeList.indexOf(rm_Listener);
    	changeList.remove(index);
    }
    
    public void notifyListeners()
    {
    	// The size is read once, so a listener added during this pass is not called until the next
    	// notification.
    	int listenerCount = changeList.size();
    	ChangeEvent theNotice = new ChangeEvent(this);
    	
    	for (int i = 0; i < listenerCount; i++)
    	{
    		((ChangeListener)changeList.get(i)).stateChanged(theNotice);
    	}
    }

	//	 When the timer sends an action performed event, the image should be set
	// to the default fish image
	public void actionPerformed(ActionEvent e)
	{
		// Only this model's own timer restores the default image; events from other sources are
		// ignored.
		if (e.getSource() == myTimer)
		{
			setDisplayedImage(getDefaultImage());
			setDisplayActiveImage(false);
		}
	}
    
}
