/*
 * Prints a greeting, loads the index from a fixed file URI, then prints each program URI it
 * returns with its position.
 */
package draderen;

import java.util.Vector;

public class test implements DraderenDefines
{
	public static void main(String args[])
	{
		System.out.println("Hola");
		Vector files;
		Index index = new Index("file:///home/draderen/public_html/programas/index.xml",(new LogWriter(System.out)));
		files = index.getProgramURIs();
		for (int i=0; i<files.size(); i++)
			{
			System.out.println("Elemento: "+i);
			System.out.println(files.elementAt(i));
			}
	}
}
