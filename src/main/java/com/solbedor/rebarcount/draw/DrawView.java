/*
 * Shows a bitmap scaled to fit and centred, and lets the user trace a freehand outline that
 * becomes a closed polygon. It overlays numbered circles that are supplied by drawCircles or added
 * and removed by taps. Points and circles are kept in scaled-image coordinates relative to the
 * image's top-left, and the offset is added back only when drawing. onMeasure must run before
 * setImage, which needs the view size, and setImage must precede drawCircles and toBitmap. The
 * count goes out through setTotal, and toBitmap renders the same overlay into an export image with
 * text bands above and below.
 */
package com.solbedor.rebarcount.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DrawView extends View {
    /**
     * Circle outline colours, cycled by circle index modulo 3.
     */
    private final int[] colors = new int[]{
            Color.BLUE, Color.GREEN, Color.RED
    };
    private int width;
    private int height;
    /**
     * Outline paint for the polygon; drawArea gives it a shader built from the image snapshot.
     */
    private Paint range;
    private Paint overlay;
    /**
     * The committed closed polygon; when empty, circles are not limited to a region.
     */
    private final List<PointF> points = new ArrayList<>();
    /**
     * The stroke currently being traced, which is committed into points on finger up.
     */
    private final List<PointF> newPoints = new ArrayList<>();
    /**
     * Set once a polygon is committed or circles are supplied; while true, touches add no outline
     * points until clear().
     */
    private boolean end = false;
    /**
     * A snapshot of the image laid out like the current target canvas, used as the source of the
     * outline paint's shader.
     */
    private Bitmap bitmap;
    private Bitmap mBitmap;
    private Paint imgP;
    /**
     * Fit scale and top-left offset of the drawn image within the view, both set by setImage.
     */
    private float scale = 1.0f;
    private PointF point = new PointF(0, 0);
    private Paint circleP;
    private Paint textP;
    private final List<Circle> circles = new ArrayList<>();
    /**
     * Largest and smallest scaled radius seen, both seeded at 40 and not reset by clear or
     * setImage; their mean sizes the circles added by tapping.
     */
    private float maxRadius = 40;
    private float minRadius = 40;
    /**
     * The down position and time, used on finger up to tell a tap from a stroke.
     */
    private float startX;
    private float startY;
    private long time;
    /**
     * Touches are consumed but ignored until setImage has been called.
     */
    private boolean enable = false;
    /**
     * The whole-bitmap source rectangle, assigned in onDraw and reused by toBitmap.
     */
    private Rect rect;
    private ViewReadyListener listener;

    public DrawView(Context context) {
        super(context);
        init();
    }

    public void setViewReadyListener(ViewReadyListener listener) {
        this.listener = listener;
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        imgP = new Paint();

        range = new Paint();
        range.setColor(Color.WHITE);
        range.setStrokeWidth(10);
        range.setAntiAlias(true);
        range.setStrokeCap(Paint.Cap.ROUND);//形状
        range.setStyle(Paint.Style.STROKE);


        overlay = new Paint();
        overlay.setColor(0x88000000);
        overlay.setStrokeWidth(5);
        overlay.setAntiAlias(true);

        circleP = new Paint();
        circleP.setStrokeWidth(5);
        circleP.setStyle(Paint.Style.STROKE);

        textP = new Paint();
        textP.setColor(Color.BLACK);
        textP.setStyle(Paint.Style.FILL);// 设置实心
        textP.setTextSize(50);
        textP.setTextAlign(Paint.Align.CENTER); //左右居中
        textP.setAntiAlias(true);
    }

    public void setAcceptor(String acceptor) {
        this.acceptor = acceptor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for setImage's scale. The ready callback fires on every measure pass, so it can
        // run more than once.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        if (listener != null) {
            listener.onViewReady();
        }
    }

    public void setImage(Bitmap bitmap) {
        enable = true;
        mBitmap = bitmap;
        // Takes the smaller ratio so the whole image fits. For example, a 1080x1920 view and a
        // 3000x4000 bitmap give min(0.48, 0.36) = 0.36, so the image is drawn at 1080x1440 with
        // offset (0, 240).
        scale = Math.min(height * 1.0f / bitmap.getHeight(), width * 1.0f / bitmap.getWidth());
        point = new PointF((width - mBitmap.getWidth() * scale) / 2, (height - mBitmap.getHeight() * scale) / 2);
        clear();
    }

    public void drawCircles(List<Circle> circleList) {
        end = true;
        circles.clear();
        // Incoming coordinates are in source-bitmap pixels and get scaled here. When a polygon
        // exists, only circles whose scaled centre lies inside it are kept.
        if (points.size() == 0) {
            for (Circle circle : circleList) {
                circles.add(new Circle(circle.x * scale, circle.y * scale, circle.radius * scale));
                maxRadius = Math.max(maxRadius, circle.radius * scale);
                minRadius = Math.min(minRadius, circle.radius * scale);
            }
        } else {
            for (Circle circle : circleList) {
                if (GeometryUtil.isPtInPolygon(new PointF(circle.x * scale, circle.y * scale), points)) {
                    circles.add(new Circle(circle.x * scale, circle.y * scale, circle.radius * scale));
                    maxRadius = Math.max(maxRadius, circle.radius * scale);
                    minRadius = Math.min(minRadius, circle.radius * scale);
                }
            }
        }
        if (listener != null) {
            listener.setTotal(circles.size());
        }
        invalidate();
    }

    public void clear() {
        // Drops the shader that drawArea sets and the fill style that a committed stroke puts on
        // the outline paint.
        range.setColor(Color.WHITE);
        range.setShader(null);
        range.setStyle(Paint.Style.STROKE);
        // Reopens drawing; a stroke already held in newPoints is left as it is.
        end = false;
        points.clear();
        circles.clear();
        invalidate();
    }

    public Bitmap toBitmap() {
        // 生成一个新的bitmap，新bitmap是原bitmap水印图片结合的画布
        Bitmap bitmap = Bitmap.createBitmap((int) (mBitmap.getWidth() * scale), (int) (mBitmap.getHeight() * scale) + 200, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // The image occupies y = 100 to height + 100, leaving a 100-pixel band above for the total
        // and one below for the acceptor and time.
        RectF rectF = new RectF(0, 100, mBitmap.getWidth() * scale, mBitmap.getHeight() * scale + 100);
        canvas.drawBitmap(mBitmap, rect, rectF, imgP);
        // Rebuilds the shader snapshot in the export layout so the outline drawn by drawArea lines
        // up with this canvas rather than the view.
        this.bitmap = Bitmap.createBitmap((int) (mBitmap.getWidth() * scale), (int) (mBitmap.getHeight() * scale) + 200, Bitmap.Config.ARGB_8888);
        Canvas canvasold = new Canvas(this.bitmap);
        canvasold.drawBitmap(mBitmap, rect, rectF, imgP);
        // Shifts the image-space points down by the 100-pixel top band.
        PointF point = new PointF(0, 100);
        if (points.size() > 0) {
            drawArea(canvas, (int) (mBitmap.getWidth() * scale), (int) (mBitmap.getHeight() * scale), point);
        }
        drawNumberedCircles(canvas, point);
        drawText(canvas);
        return bitmap;
    }

    private String acceptor;

    private void drawText(Canvas canvas) {
        Rect nameR = new Rect(0, 0, (int) (mBitmap.getWidth() * scale), 100);
        Paint nameP = new Paint();
        nameP.setColor(Color.WHITE);
        nameP.setStyle(Paint.Style.FILL);
        canvas.drawRect(nameR, nameP);
        Paint titleP = new Paint();
        titleP.setColor(Color.BLACK);
        titleP.setStyle(Paint.Style.FILL);// 设置实心
        titleP.setTextSize(50);
        titleP.setTextAlign(Paint.Align.LEFT);
        titleP.setAntiAlias(true);

        // top is negative and bottom positive, so 50 - (top + bottom) / 2 centres the text in the
        // 100-pixel band. For example, top -50 and bottom 10 give a baseline of 50 + 25 - 5 = 70.
        Paint.FontMetrics fontMetrics = titleP.getFontMetrics();
        // 计算文字baseline
        int titleY = (int) (50 - fontMetrics.top / 2 - fontMetrics.bottom / 2);
        canvas.drawText("总数：" + circles.size(), 20, titleY, titleP);

        nameR = new Rect(0, (int) (mBitmap.getHeight() * scale) + 100, (int) (mBitmap.getWidth() * scale), (int) (mBitmap.getHeight() * scale) + 200);
        canvas.drawRect(nameR, nameP);
        // Without an acceptor, the date reuses the top band's baseline and lands at the right of
        // the total line; with one, both go in the bottom band.
        int acceptY = titleY;
        if (!TextUtils.isEmpty(acceptor)) {
            acceptY = (int) (mBitmap.getHeight() * scale + 100 + 50 - fontMetrics.top / 2 - fontMetrics.bottom / 2);
            canvas.drawText("验收人：" + acceptor, 20, acceptY, titleP);
        }

        titleP.setTextAlign(Paint.Align.RIGHT);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        canvas.drawText(df.format(new Date()), (int) (mBitmap.getWidth() * scale) - 20, acceptY, titleP);
    }

    private void drawArea(Canvas canvas, int width, int height, PointF point) {
        // Darkens the area outside the polygon in 5-pixel cells, testing each cell's top-left
        // corner. The loops run to width/step inclusive, so a 1080x1440 area takes 217 x 289 =
        // 62,713 point-in-polygon tests per call.
        int step = 5;
        int maxX = width / step;
        for (int i = 0; i <= maxX; i++) {
            int maxY = height / step;
            for (int j = 0; j <= maxY; j++) {
                if (!GeometryUtil.isPtInPolygon(new PointF(i * step, j * step), points)) {
                    canvas.drawRect(new RectF(i * step + point.x, j * step + point.y, (i + 1) * step + point.x, (j + 1) * step + point.y), overlay);
                }
            }
        }

        // 使用一个BitmapShader填充画笔
        BitmapShader bShader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
        // The shader samples the snapshot in canvas coordinates, so the 10-pixel outline repaints
        // undarkened image pixels along the border over the cell grid; the matrix leaves the
        // shader unscaled.
        Matrix matrix = new Matrix();
        matrix.postScale(1, 1);
        bShader.setLocalMatrix(matrix);
        range.setShader(bShader);
        // Joins consecutive points, then closes the shape from the last point back to the first;
        // both callers check that points is not empty.
        for (int i = 0; i < points.size() - 1; i++) {
            canvas.drawLine(points.get(i).x + point.x, points.get(i).y + point.y, points.get(i + 1).x + point.x, points.get(i + 1).y + point.y, range);
        }
        canvas.drawLine(points.get(points.size() - 1).x + point.x, points.get(points.size() - 1).y + point.y, points.get(0).x + point.x, points.get(0).y + point.y, range);
    }

    private void drawNumberedCircles(Canvas canvas, PointF point) {
        if (circles.size() > 0) {
            for (int i = 0; i < circles.size(); i++) {
                Circle circle = circles.get(i);
                // Numbers follow list order, so removing a circle renumbers every circle after it.
                circleP.setColor(colors[i % 3]);
                canvas.drawCircle(circle.x + point.x, circle.y + point.y, circle.radius, circleP);
                // 计算文字高度
                Paint.FontMetrics fontMetrics = textP.getFontMetrics();
                // ascent is negative, so this height is positive. Adding a fraction of it to the
                // centre's y lowers the baseline so the centred label sits near mid-circle.
                float fontHeight = fontMetrics.leading - fontMetrics.ascent;
                float titleY = circle.y + point.y + fontHeight / 2.5f;
                canvas.drawText(String.valueOf(i + 1), circle.x + point.x, titleY, textP);
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            // Each frame redraws the image and rebuilds the full-view snapshot that drawArea's
            // shader samples, which keeps both aligned with the on-screen offset.
            rect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            RectF rectF = new RectF(point.x, point.y, point.x + mBitmap.getWidth() * scale, point.y + mBitmap.getHeight() * scale);
            canvas.drawBitmap(mBitmap, rect, rectF, imgP);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvasold = new Canvas(bitmap);
            canvasold.drawBitmap(mBitmap, rect, rectF, imgP);
        }
        // While a stroke is in progress only its open polyline shows; otherwise the committed
        // polygon and its shading are drawn.
        if (newPoints.size() > 0) {
            for (int i = 0; i < newPoints.size() - 1; i++) {
                canvas.drawLine(newPoints.get(i).x + point.x, newPoints.get(i).y + point.y, newPoints.get(i + 1).x + point.x, newPoints.get(i + 1).y + point.y, range);
            }
        } else if (points.size() > 0) {
            drawArea(canvas, (int) (mBitmap.getWidth() * scale), (int) (mBitmap.getHeight() * scale), point);
        }
        drawNumberedCircles(canvas, point);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable) return true;
        // Converts to image space by subtracting the image offset; the local point shadows the
        // field.
        float x = event.getX() - point.x;
        float y = event.getY() - point.y;
        PointF point = new PointF(x, y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = x;
                startY = y;
                time = System.currentTimeMillis();
                // No break follows, so a down event falls through to the move case and its point
                // is added twice.
                if (!end) {
                    newPoints.add(point);
                }
            case MotionEvent.ACTION_MOVE:
                if (!end) {
                    newPoints.add(point);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release within 40 pixels of the down point and within 500 ms counts as a tap.
                // The stroke is discarded and a circle is toggled at the down position.
                if (Math.pow(startX - x, 2) + Math.pow(startY - y, 2) <= 40 * 40 && (System.currentTimeMillis() - time) <= 500) {
                    newPoints.clear();
                    toggleCircle(startX, startY);
                } else {
                    // Otherwise the stroke plus the release point replaces the polygon, and
                    // further strokes are blocked until clear().
                    if (!end) {
                        end = true;
                        range.setStyle(Paint.Style.FILL_AND_STROKE);
                        newPoints.add(point);
                        points.clear();
                        points.addAll(newPoints);
                        newPoints.clear();
                        invalidate();
                    }
                }
                break;
        }
        return true;
    }

    private void toggleCircle(float x, float y) {
        // Removes the first circle whose disc contains the point. If none does, it adds one there
        // with the mean of maxRadius and minRadius, e.g. (40 + 20) / 2 = 30, but only inside the
        // polygon when one exists.
        int index = -1;
        for (int i = 0; i < circles.size(); i++) {
            Circle circle = circles.get(i);
            if (Math.pow(circle.x - x, 2) + Math.pow(circle.y - y, 2) <= Math.pow(circle.radius, 2)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            circles.remove(index);
        } else {
            if (points.size() == 0) {
                circles.add(new Circle(x, y, (maxRadius + minRadius) / 2));
            } else {
                if (GeometryUtil.isPtInPolygon(new PointF(x, y), points))
                    circles.add(new Circle(x, y, (maxRadius + minRadius) / 2));
            }
        }
        if (listener != null) {
            listener.setTotal(circles.size());
        }
        invalidate();
    }
}
