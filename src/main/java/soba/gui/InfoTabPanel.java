/*
 * Shows a horizontal strip of a default image, last fish arrival and departure cities, known-peer
 * and population counts, a camera-follow toggle and a New Fish button. Each value label is filled
 * once from the InfoTabModel while the constructor runs. The panel registers an
 * InfoChangeListener, built around itself, on that model, and setModel moves that listener
 * whenever the model is swapped. Both buttons send their clicks to actionPerformed: New Fish goes
 * on to the parent SimUI, and the toggle flips the model's following flag.
 */
package soba.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;

// Info panel of the GUI: image, fish traffic, peer/population counts and buttons
public class InfoTabPanel
    extends JPanel
    implements ActionListener, InfoTabListener
{
    // MEMBER FIELDS
    private SimUI myUI;
    /**
     * Current model; it is null until the constructor calls setModel.
     */
    private InfoTabModel myModel;
    /**
     * The one listener instance that setModel removes from the old model and adds to the new one,
     * so it must exist before the first setModel call.
     */
    private ChangeListener listener;

    // GUI COMPONENTS
    JLabel imageLabel, popLabel, varPopLabel, peersLabel, varPeersLabel,
    	recLabel, varRecLabel, sentLabel, varSentLabel;
    private JButton butNewFish;
    JToggleButton cameraToggleButton;
    
    // <constructor>
    public InfoTabPanel(SimUI in_ui)
    {
        myUI=in_ui;
        Container row = Box.createHorizontalBox();
        // Must run before setModel, which adds this listener to the model.
        listener = createChangeListener();
        setModel(new InfoTabModel());
        Border outsideBorder = BorderFactory.createEtchedBorder();
        Border insideBorder = BorderFactory.createEmptyBorder(5,5,5,5);
        setBorder(BorderFactory.createCompoundBorder(outsideBorder,
                                                     insideBorder));
        this.setLayout(new BorderLayout());
        this.add(row, BorderLayout.CENTER);
        
        // Add some empty space so that things look sorta spaced
        row.add(Box.createHorizontalGlue());
        // Create a label for displaying the image
        imageLabel = new JLabel(myModel.getDefaultImage());
        row.add(imageLabel);
        row.add(Box.createHorizontalStrut(10));
        
        Font infoFieldFont = new Font("Dialog", Font.PLAIN, 10);
		// Panel showing where the last fish arrived from and departed to
		JPanel varRec = new JPanel();
		// One GridBagLayout serves both varRec and varPeers; it keeps constraints per component,
		// so the two panels do not interfere.
		GridBagLayout gridbag = new GridBagLayout();
		varRec.setLayout(gridbag);
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		recLabel = new JLabel();
		recLabel.setFont(infoFieldFont);
		recLabel.setForeground(Color.black);
		recLabel.setText("Last Fish Arrived from: ");
		// setConstraints stores a copy, so reusing and changing c for the next label leaves this
		// one unchanged.
		gridbag.setConstraints(recLabel, c);
		varRec.add(recLabel);
		
		// REMAINDER ends the grid row, so each caption and value pair sits on its own line.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0.0;
		varRecLabel = new JLabel();
		varRecLabel.setFont(infoFieldFont);
		varRecLabel.setForeground(Color.black);
		varRecLabel.setText(myModel.getLastCityReceived());
		gridbag.setConstraints(varRecLabel, c);
		varRec.add(varRecLabel);
        
        c.gridwidth = 1;
        c.weightx = 1.0;
        sentLabel = new JLabel();
		sentLabel.setFont(infoFieldFont);
		sentLabel.setForeground(Color.black);
		sentLabel.setText("Last Fish Departed to: ");
		gridbag.setConstraints(sentLabel, c);
		varRec.add(sentLabel);

		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0.0;
		varSentLabel = new JLabel();
		varSentLabel.setFont(infoFieldFont);
		varSentLabel.setForeground(Color.black);
		varSentLabel.setText(myModel.getLastCitySent());
		gridbag.setConstraints(varSentLabel, c);
		varRec.add(varSentLabel);
		
		row.add(varRec);
		row.add(Box.createHorizontalStrut(10));
		
		// Panel showing the number of known peers and the population
		Container varPeers = new JPanel();
		varPeers.setLayout(gridbag);
		// Fresh constraints so the settings left from varRec do not carry over; in this panel the
		// extra width goes to the right-aligned values.
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 0.0;
		c.gridwidth = 1;
		peersLabel = new JLabel();
		peersLabel.setFont(infoFieldFont);
		peersLabel.setForeground(Color.black);
		peersLabel.setText("Number of Known Peers: ");
		gridbag.setConstraints(peersLabel, c);
		varPeers.add(peersLabel);
		
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		varPeersLabel = new JLabel();
		varPeersLabel.setFont(infoFieldFont);
		varPeersLabel.setForeground(Color.black);
		varPeersLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		// Concatenating with an empty string turns the count into text.
		varPeersLabel.setText(myModel.getNumberKnownPeers() + "");
		gridbag.setConstraints(varPeersLabel, c);
		varPeers.add(varPeersLabel);

		c.gridwidth = 1;
		c.weightx = 0.0;
		popLabel = new JLabel();
		popLabel.setFont(infoFieldFont);
		popLabel.setText("Current population:");
		popLabel.setForeground(Color.black);
		gridbag.setConstraints(popLabel, c);
		varPeers.add(popLabel);
		
		c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
		varPopLabel = new JLabel();
		varPopLabel.setFont(infoFieldFont);
		varPopLabel.setForeground(Color.black);
		varPopLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		varPopLabel.setText(myModel.getPopulationCount() + "");
		gridbag.setConstraints(varPopLabel, c);
		varPeers.add(varPopLabel);
		
		row.add(varPeers);
		row.add(Box.createHorizontalStrut(10));
		
		Font buttonFont = new Font("Dialog", Font.PLAIN, 10);
		String toggle_tip = "Toggle Camera Follow Mode Off/On";
		cameraToggleButton = new JToggleButton("Follow Off");
        cameraToggleButton.setActionCommand("camera-toggle");
        cameraToggleButton.setToolTipText(toggle_tip);
        cameraToggleButton.setFont(buttonFont);
        // Starts disabled, so it fires no action events until something enables it.
        cameraToggleButton.setEnabled(false);
        cameraToggleButton.addActionListener(this);
        row.add(cameraToggleButton);
        row.add(Box.createHorizontalStrut(10));

        // Create, place, and set tooltips for New Fish button
        String newfish_tip = "Create a new fish";
        butNewFish = new JButton();
        butNewFish.setText("New Fish");
        butNewFish.setActionCommand("newfish");
        butNewFish.setToolTipText(newfish_tip);
        butNewFish.setFont(buttonFont);
        // Color(0) is RGB zero, which is black.
        butNewFish.setForeground(new Color(0));
        butNewFish.addActionListener(this);
        row.add(butNewFish);
        row.add(Box.createHorizontalGlue());
    }
    
    public ChangeListener createChangeListener()
	{
		return new InfoChangeListener(this);
	}
	
	/** Accessors. */
	public InfoTabModel getModel(){return myModel;}
	public SimUI getParentUI(){return myUI;}
	
	public void setModel(InfoTabModel in_model)
	{
		InfoTabModel oldModel = getModel();
		
		// get rid of the listener to the old model
		if(oldModel != null)
			oldModel.removeChangeListener(listener);
		
		// Save the model and make the panel listen to it
		myModel = in_model;
		myModel.addChangeListener(listener);
	}
    
    public void paint(Graphics g)
    {
        super.paint(g);
    }
    
    public void actionPerformed(ActionEvent e)
   	{
		Object whodunnit = e.getSource();
		
		// Matched by object identity against the two buttons; any other source is ignored.
		if(whodunnit == butNewFish)
			getParentUI().newAgentAction(e);
		else if(whodunnit == cameraToggleButton)
		{
			// Only the model's flag is flipped; the button keeps its "Follow Off" text in this
			// method.
			boolean isFollowing = myModel.isFollowing();
			myModel.setFollowing(!isFollowing);
		}
	}
}
