/*
 * Holds a permission name as a string constant that other code can reference.
 */
package com.torlatro.movil.destructaviruspro;

public final class Manifest
{
	public static final class permission 
	{
		public static final String C2D_MESSAGE="com.torlatro.movil.destructaviruspro.permission.C2D_MESSAGE";
	}
}
