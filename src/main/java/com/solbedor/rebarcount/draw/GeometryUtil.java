package com.solbedor.rebarcount.draw;

import android.graphics.PointF;

import java.util.List;

public class GeometryUtil {

    /**
     * Ray casting: a ray from the point to the right crosses the closed outline an odd number of
     * times when the point is inside. Works for concave outlines; the last point joins the first.
     */
    public static boolean isPtInPolygon(PointF point, List<PointF> polygon) {
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            PointF a = polygon.get(i);
            PointF b = polygon.get(j);
            if ((a.y > point.y) != (b.y > point.y)
                    && point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }
}
