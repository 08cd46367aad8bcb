/*
 * Endpoints of one segment; eY starts at -4, the others at 0.
 */
package com.pridato.mobdes;

final class Line {
	float sY;
	float eY=-4;
	float sX;
	float eX;
}
