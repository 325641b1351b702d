/*
 * Declares two shared int constants, yAxisParamBig and yAxisParamSmall, for other classes to read.
 */
package com.jalvatix.android;

public interface Constants {		
	
		int yAxisParamBig=56;
		int yAxisParamSmall=36;
		
}
