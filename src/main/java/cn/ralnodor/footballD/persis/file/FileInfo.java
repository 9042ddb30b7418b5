/*
 * Holds a file path together with whether that file existed at the moment it was checked.
 */
package cn.ralnodor.footballD.persis.file;

public class FileInfo {
	
	public String path;
	
	public boolean exists;
	
}
