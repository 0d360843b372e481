/*
 * Holds an array of file names in a package-private field.
 */
package com.alvotro.vcloud.update;

public class DeleteData {
	String[] deleteFiles;
}
