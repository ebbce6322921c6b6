/*
 * Pairs one observation with a time stamp and an optional Classification. The one-argument
 * constructor stamps the current wall-clock time in milliseconds, and the others take the time
 * they are given. The classification stays null until it is passed in or set.
 */
package soba.alife.perception;

import java.util.Date;

import soba.alife.SobaObservation;

public class Perception
{
  protected SobaObservation observation;
  protected Classification classification;
  protected long timeStamp;


  public Perception( SobaObservation obs )
  {
    this( obs, new Date().getTime(), null );
  }


  public Perception( SobaObservation obs, long iTime )
  {
    this( obs, iTime, null );
  }


  public Perception( SobaObservation obs, 
                     long iTime, 
                     Classification classification )
  {
    observation = obs;
    timeStamp = iTime;
    this.classification = classification;    
  }


  public SobaObservation getObservation()
  {
    return observation;
  }
 

  /**
   * Null unless a classification was supplied or set.
   */
  public Classification getClassification()
  {
    return classification;
  }


  public void setClassification( Classification classification )
  {
    this.classification = classification;
  }


  public long getTimeStamp()
  {
    return timeStamp;
  }

}
