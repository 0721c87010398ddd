/*
 * Maps action strings sent from page JavaScript to constants. fromString falls back to NONE for
 * null or unmatched input.
 */
package com.norratro.minerva.web;

public enum JSKickCode{
	BUY_ITEM( "buy" ),
	BUY_GASHA( "buygatya" ),
	BUY_CONTAINER( "buycontainer" ),
	CLEAR_CACHE( "clearcache" ),

	FRAME_VISIBLE( "setvisible" ),
	FRAME_INVISIBLE( "setinvisible" ),

	COPY_TEXT( "copytext" ),
	OPEN_MARKET( "openmarket" ),
	OPEN_TOP( "top" ),
	NONE( "" );

	private final String label;

	JSKickCode( String label ){
		this.label = label;
	}

	public static JSKickCode fromString( String s ){
		if( s != null ){
			for( JSKickCode jskc : JSKickCode.values() ){
				// Matching is exact and case-sensitive against the label, because toString returns
				// the label rather than the constant name.
				if( jskc.toString().equals( s ) ){
					return jskc;
				}
			}
			return JSKickCode.NONE;
		}
		return JSKickCode.NONE;
	}

	@Override
	public String toString(){
		return label;
	}
} // public enum JSKickCode
