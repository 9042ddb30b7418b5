/*
 * Supplies the value for each named argument in a page URL.
 */
package cn.ralnodor.footballD.remote;

public interface ArgProvider
{
    String getArgValue(String argName);
}
