/*
 * Genome for Soba agents, passing bytes and expressions to Genome.
 */
package soba.alife;

import dali.alife.Genome;

import java.util.ArrayList;

public class SobaGenome extends Genome {
    
    public SobaGenome(byte[] ba, ArrayList al) {
        super(ba,al);
    }
}
