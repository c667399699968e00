/*
 * Plain holder of four public corner points; none is initialized, so each is null until assigned.
 */
package com.id3.fingerprint;

import java.awt.Point;

/**
 * Represents the four corners of a region, 
 * e.g. the fingerprint frame in the image.
 *
 */
public class FingerBounds
{
	public Point topLeft;
	public Point topRight;
	public Point bottomLeft;
	public Point bottomRight;
}
