/*
 * Fields in declaration order form the sequence Java2SchemaTest expects.
 */
package electric.xml.io;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A small bean for the encoding and Java2Schema tests.
 */
public class Bean
{
   public String name;
   public int[] numbers;
   public Bean next;
   public Vector list;
   public Hashtable table;
}
