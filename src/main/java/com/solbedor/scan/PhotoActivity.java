package com.solbedor.scan;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the photo named by extra "name" straightened to the document's outline (the largest
 * convex four-cornered contour), or whole where none is found; confirm saves it next to the photo
 * and returns the new file's name in extra "name".
 */
public class PhotoActivity extends AppCompatActivity {

    /** Longest side of the copy the outline is searched on. */
    private static final int DETECT_SIZE = 800;

    private byte[] jpeg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        String name = getIntent().getStringExtra("name");
        Mat src = Imgcodecs.imread(new File(HandlerActivity.dir(this), name).getPath());
        Point[] corners = findOutline(src);
        Mat result = corners == null ? src : warp(src, corners);
        MatOfByte buf = new MatOfByte();
        Imgcodecs.imencode(".jpg", result, buf);
        jpeg = buf.toArray();
        ((ImageView) findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = "scan_" + System.currentTimeMillis() + ".jpg";
                try (FileOutputStream out = new FileOutputStream(new File(HandlerActivity.dir(PhotoActivity.this), name))) {
                    out.write(jpeg);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("name", name);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Grey, blur, Canny edges and contours on a smaller copy; the largest convex contour that
     * approxPolyDP reduces to four corners, scaled back to the photo, or null.
     */
    private static Point[] findOutline(Mat src) {
        double scale = Math.min(1.0, (double) DETECT_SIZE / Math.max(src.cols(), src.rows()));
        Mat grey = new Mat();
        Imgproc.cvtColor(src, grey, Imgproc.COLOR_BGR2GRAY);
        Imgproc.resize(grey, grey, new Size(), scale, scale, Imgproc.INTER_AREA);
        Imgproc.GaussianBlur(grey, grey, new Size(5, 5), 0);
        Imgproc.Canny(grey, grey, 75, 200);
        List<MatOfPoint> contours = new ArrayList<>();
        Imgproc.findContours(grey, contours, new Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
        Point[] best = null;
        double bestArea = 0;
        for (MatOfPoint contour : contours) {
            MatOfPoint2f curve = new MatOfPoint2f(contour.toArray());
            MatOfPoint2f approx = new MatOfPoint2f();
            Imgproc.approxPolyDP(curve, approx, 0.02 * Imgproc.arcLength(curve, true), true);
            double area = Imgproc.contourArea(approx);
            if (approx.total() == 4 && area > bestArea && Imgproc.isContourConvex(new MatOfPoint(approx.toArray()))) {
                best = approx.toArray();
                bestArea = area;
            }
        }
        if (best != null) {
            for (Point p : best) {
                p.x /= scale;
                p.y /= scale;
            }
        }
        return best;
    }

    /**
     * Warps the quadrilateral to a rectangle as wide and high as its longer opposite sides.
     */
    private static Mat warp(Mat src, Point[] corners) {
        // Top-left has the smallest x + y, bottom-right the largest; top-right the smallest
        // y - x, bottom-left the largest.
        Point tl = corners[0], tr = corners[0], br = corners[0], bl = corners[0];
        for (Point p : corners) {
            if (p.x + p.y < tl.x + tl.y) tl = p;
            if (p.x + p.y > br.x + br.y) br = p;
            if (p.y - p.x < tr.y - tr.x) tr = p;
            if (p.y - p.x > bl.y - bl.x) bl = p;
        }
        double width = Math.max(distance(tl, tr), distance(bl, br));
        double height = Math.max(distance(tl, bl), distance(tr, br));
        MatOfPoint2f from = new MatOfPoint2f(tl, tr, br, bl);
        MatOfPoint2f to = new MatOfPoint2f(new Point(0, 0), new Point(width - 1, 0),
                new Point(width - 1, height - 1), new Point(0, height - 1));
        Mat dst = new Mat();
        Imgproc.warpPerspective(src, dst, Imgproc.getPerspectiveTransform(from, to), new Size(width, height));
        return dst;
    }

    private static double distance(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }
}
