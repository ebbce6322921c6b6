/*
 * A HashSet subclass that adds no fields or methods.
 */
package soba.alife.perception;

import java.util.HashSet;

public class PriorityHashMap extends HashSet
{
}
