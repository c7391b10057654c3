/*
 * Orders Client objects by their names, so a sort with this comparator lists clients by name in
 * String order.
 */
package com.emc.flr.util;

import com.emc.flr.model.Client;

import java.util.Comparator;

/**
 * Comparator Class
 * 
 */
public class ClientComparator implements Comparator<Object>
{

	/**
	 * Compare two clients by name
	 */
	@Override
	public int compare (Object o1, Object o2)
	{
		
	      // Both arguments must be Client instances; any other object makes the cast throw
	      // ClassCastException.
	      String strObj1 = ((Client)o1).getName();
	      String strObj2 = ((Client)o2).getName();
	      // String compareTo is case-sensitive, so a client named "Zed" sorts before one named
	      // "adam".
	      return strObj1.compareTo(strObj2);
	      
	}
}
