/*
 * Maps species IDs, keyed as strings, to species names loaded from Properties or a properties
 * file. Agent.getSpeciesName reads names through its Habitat's Taxonomy.
 */
package dali.alife;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
Manages a database of the species name and species ID data.
The Taxonomy is made up of the name of a species, and the
species ID.
*/
public class Taxonomy implements Serializable {

  protected HashMap speciesSet;


  public Taxonomy() {
  }


  public Taxonomy(Properties props) {
    populateLibrary(props);
  }

  public Taxonomy(File propsFile) {
    Properties props = new Properties();
    FileInputStream in = null;
    try {
      in = new FileInputStream(propsFile);
      props.load(in);
    } catch (Exception e) {
      System.out.println(e.toString());
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (Exception e) {
        }
      }
    }
    populateLibrary(props);
  }

  private void populateLibrary(Properties props) {
    // propertyNames also lists keys that come from the Properties defaults, so those entries are
    // copied too.
    Enumeration keys = props.propertyNames();
    speciesSet = new HashMap();
    while (keys.hasMoreElements()) {
      String next = (String)keys.nextElement();
      speciesSet.put(next,
                     props.getProperty(next));
    }
  }


  public void addNewSpecies(byte[] taxonomicIdentity, String name) {
    // Turns the ID bytes into a String with the platform default charset, the same conversion that
    // getSpeciesName and containSpecies use, so keys match on lookup.
    speciesSet.put(new String(taxonomicIdentity), name);
  }

  public String getSpeciesName(byte[] identifier) {
    // A null identifier looks up the null key, which HashMap allows, so the result is null unless
    // a name was stored under null.
    return (String)getSpeciesSet().get(
        identifier == null ? null : new String(identifier));
  }

  public boolean containSpecies(byte[] taxonomicIdentity) {
    return speciesSet.containsKey(new String(taxonomicIdentity));
  }

  public HashMap getSpeciesSet() {
    return speciesSet;
  }
}
