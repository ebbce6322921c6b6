package dali.alife;

/**
Created for non-Agent objects to be genetically created.
A call to the toGene method returns a Gene object
*/
public interface Geneable {
/**
 * Convert the type that this Geneable implementer represents into a Gene
 */
       Gene toGene();

}
