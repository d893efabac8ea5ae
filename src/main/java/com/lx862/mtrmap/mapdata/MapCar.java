/*
 * One car drawn on the map: X/Z end points, size, bogie offset and colour.
 */
package com.lx862.mtrmap.mapdata;

public record MapCar(double startX, double startZ, double endX, double endZ, double length, double width, double offset, int color) {
}
