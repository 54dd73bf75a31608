/*
 * Lets the user take or pick a photo, finds circles in it with OpenCV's Hough transform, draws
 * them on a DrawView for manual correction, and saves the annotated picture. The image is decoded
 * twice from one file path: once as an upright Bitmap for display and once as an OpenCV Mat for
 * detection. The scale field maps Mat coordinates onto the Bitmap. Detection runs on a worker
 * thread and fills circleList; DrawView then reports a total, which enables finishing. Finishing
 * writes a JPEG under DCIM/EsBim, registers it with MediaStore and returns its path as the result.
 */
package com.solbedor.rebarcount;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;

import com.solbedor.rebarcount.draw.Circle;
import com.solbedor.rebarcount.draw.DrawView;
import com.solbedor.rebarcount.draw.ViewReadyListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import pub.devrel.easypermissions.EasyPermissions;

public class CountActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Collection that addImage inserts into: images on shared external storage.
     */
    private static final Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * Source image as OpenCV loads it, in BGR colour; it stays empty, so HoughCircles returns
     * early, until displayImage runs.
     */
    private Mat mSrcMat = new Mat();
    /**
     * Scratch buffer for the blurred image; HoughCircles overwrites it on each run.
     */
    private Mat mTargetMat = new Mat();
    private DrawView drawView;
    /**
     * Filled by HoughCircles on the worker thread, then handed to drawView; it is cleared at the
     * start of each detection, so results never pile up across runs.
     */
    private final List<Circle> circleList = new ArrayList<>();
    private View mProgress;
    private AppCompatTextView title;
    private AppCompatTextView total;
    private ImageView takePhoto;
    private Button count;
    private Button finish;
    private Bitmap bitmap;
    private String filePath;
    /**
     * Ratio of the displayed Bitmap height to the Mat rows; displayImage sets it, and it is
     * applied to every detected circle's x, y and radius.
     */
    private float scale = 1f;
    private String acceptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count);
        requestPermission();
        drawView = findViewById(R.id.dv);
        mProgress = findViewById(R.id.ll_progress);
        title = findViewById(R.id.title);
        total = findViewById(R.id.total);
        takePhoto = findViewById(R.id.take_photo);
        count = findViewById(R.id.count);
        finish = findViewById(R.id.finish);
        acceptor = getIntent().getStringExtra("acceptor");
        // The page may be made again while the camera runs; the photo's path is kept for its result.
        if (savedInstanceState != null) {
            filePath = savedInstanceState.getString("filePath");
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled after a run until reset or a newly displayed image
                // enables it again, so this button starts only one detection at a time.
                count.setEnabled(false);
                showProgress();
                ThreadUtils.runOnSubThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs synchronously on this worker thread, so circleList is complete
                        // before the size check.
                        HoughCircles();
                        // An empty list means no circle passed the Hough thresholds, or no image
                        // was loaded.
                        if (circleList.size() > 0) {
                            drawView.drawCircles(circleList);
                            hideProgress();
                            ThreadUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    title.setText("点击钢筋查漏补缺");
                                }
                            });
                        } else {
                            hideProgress();
                            ThreadUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(CountActivity.this, "无法识别钢筋，请调整距离，过近或过远都将无法识别", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });
            }
        });
        findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns the screen to its pre-detection state: the photo button reappears,
                // counting can run again on the same mSrcMat, and finishing waits for a new total.
                title.setText("手指圈定识别范围");
                total.setVisibility(View.GONE);
                takePhoto.setVisibility(View.VISIBLE);
                count.setEnabled(true);
                finish.setEnabled(false);
                drawView.clear();
            }
        });
        findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap bitmap = drawView.toBitmap();
                // The name has one-second resolution, so two saves within the same second target
                // the same file.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                String fileName = sdf.format(new Date());
                File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
                dir = new File(dir, "EsBim");
                File file = new File(dir, fileName + ".jpg");
                // Creates the folders before the write; if the write then fails, saveBitmap
                // returns false and the toast below is shown.
                dir.mkdirs();
                if (!saveBitmap(file.getPath(), bitmap)) {
                    Toast.makeText(CountActivity.this, "保存失败", Toast.LENGTH_LONG).show();
                    return;
                }
                // Registers the saved file with MediaStore so gallery apps list it. From Android 10
                // MediaStore refuses a given _data path, so the media scanner registers the file.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaScannerConnection.scanFile(CountActivity.this, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
                } else {
                    addImage(getContentResolver(), file.getAbsolutePath());
                }
                // The caller receives the saved file's path under the "path" extra.
                Intent intent = new Intent();
                intent.putExtra("path", file.getPath());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Permissions may have been refused at start-up, so they are checked again before
                // the camera or gallery is offered.
                if (!EasyPermissions.hasPermissions(CountActivity.this, PermissionUtils.permissions)) {
                    EasyPermissions.requestPermissions(CountActivity.this, "为保证Demo运行，需要申请权限", PermissionUtils.REQUEST_PERMISSION_CODE, PermissionUtils.permissions);
                } else {
                    showChooseDialog();
                }
            }
        });
        // DrawView calls back once it is ready and whenever it reports a total; the total's view
        // changes are posted to the UI thread.
        drawView.setViewReadyListener(new ViewReadyListener() {

            @Override
            public void onViewReady() {
                drawView.setAcceptor(acceptor);
            }

            @Override
            public void setTotal(int t) {
                ThreadUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        total.setVisibility(View.VISIBLE);
                        // A reported total makes the result saveable and hides the photo button
                        // until reset.
                        finish.setEnabled(true);
                        takePhoto.setVisibility(View.GONE);
                        total.setText("总数：" + t);
                    }
                });
            }
        });
    }


    /**
     * @Desc: 弹出拍照/相册选择框
     */
    private void showChooseDialog() {
        ItemPopWindow.PopItem takePhotoItem = new ItemPopWindow.PopItem();
        takePhotoItem.setName("拍照");
        takePhotoItem.setPosition(0);
        ItemPopWindow.PopItem albumItem = new ItemPopWindow.PopItem();
        albumItem.setName("相册");
        albumItem.setPosition(1);
        List<ItemPopWindow.PopItem> list = new ArrayList<>();
        list.add(takePhotoItem);
        list.add(albumItem);
        ItemPopWindow pop = new ItemPopWindow(this, new ItemPopWindow.OnItemClickListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onItemClick(ItemPopWindow.PopItem item) {
                // Positions 0 and 1 are the values set on the two items above, choosing camera or
                // gallery.
                if (item.getPosition() == 0) {
                    toTakePhoto();
                } else if (item.getPosition() == 1) {
                    toChoosePhoto();
                }
            }
        }, list);
        // Anchored at the bottom centre of the root layout.
        pop.showAtLocation((View) findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * @Desc: 拍照功能
     */
    int CAMERA_REQUEST_CODE = 2;

    /**
     * Creates the target file path, then asks a camera app to write its full-size photo there;
     * filePath is kept for onActivityResult and saved across recreation.
     */
    private void toTakePhoto() {
        //1. 初始化图片保存路径
        filePath = ImageUtils.initImagePath(this, "rebar.jpg");
        //2.拍照之后输出的uri
        Uri imageUri;
        //3.建立Intent用于携带flag，启动相机
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(filePath);
            //通过FileProvider创建一个content类型的Uri
            imageUri = FileProvider.getUriForFile(CountActivity.this.getApplicationContext(), CountActivity.this.getApplicationContext().getPackageName() + ".dc.fileprovider", file);
            // Lets the receiving camera app access the content Uri.
            openCameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(openCameraIntent, CAMERA_REQUEST_CODE);
        } else {
            imageUri = Uri.fromFile(new File(filePath));
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(openCameraIntent, CAMERA_REQUEST_CODE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("filePath", filePath);
    }

    /**
     * @Desc: 从相册选图
     */
    int IMAGE_REQUEST_CODE1 = 1;
    int IMAGE_REQUEST_CODE2 = 5;

    private void toChoosePhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Request code 1 is used from KitKat on and code 5 before it; onActivityResult resolves a
        // code-1 Uri to a file path but passes a code-5 Uri to displayImage unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            startActivityForResult(Intent.createChooser(intent, "图片选择"), IMAGE_REQUEST_CODE1);
        } else {
            startActivityForResult(Intent.createChooser(intent, "图片选择"), IMAGE_REQUEST_CODE2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With EXTRA_OUTPUT set, the camera writes to filePath; that file is shown when no Uri is
        // obtained from the returned intent, else the Uri's image is.
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Uri uri = null;
                if (data != null && data.getData() != null) {
                    uri = data.getData();
                } else if (data != null && data.getExtras() != null) {
                    Bitmap bitmapFromCamera = (Bitmap) data.getExtras().get("data");
                    if (bitmapFromCamera != null) {
                        // A thumbnail in the "data" extra is inserted into MediaStore, and its Uri
                        // is shown below.
                        uri = Uri.parse(MediaStore.Images.Media.insertImage(this.getContentResolver(), bitmapFromCamera, null, null));
                    }
                }
                if (uri == null) {
                    displayImage(Uri.fromFile(new File(filePath)));
                } else {
                    // Both branches give displayImage a file Uri, because displayImage reads the
                    // image through uri.getPath().
                    displayImage(Uri.fromFile(new File(ImageUtils.getPath(this, uri))));
                }
            }
        } else if (requestCode == IMAGE_REQUEST_CODE1) {
            if (resultCode == RESULT_OK) {
                // A result without a Uri leaves the current image unchanged.
                Uri uri = data.getData();
                if (uri == null) {
                    return;
                }
                String path = ImageUtils.getPath(this, uri);
                displayImage(Uri.fromFile(new File(path)));

            }
        } else if (requestCode == IMAGE_REQUEST_CODE2) {
            if (resultCode == RESULT_OK) {
                // requireNonNull throws a NullPointerException if the picker returns no Uri.
                displayImage(Objects.requireNonNull(data.getData()));
            }
        }

    }

    /**
     * Decodes the file at uri.getPath() both as an Android Bitmap, rotated upright by its EXIF
     * angle, and as an OpenCV Mat; scale then maps Mat rows to Bitmap height. For example, a
     * Bitmap 3000 pixels high over a 4000-row Mat gives 0.75, so a circle found at (400, 800) with
     * radius 40 is drawn at (300, 600) with radius 30. Counting is enabled only after mSrcMat is
     * set.
     */
    private void displayImage(Uri uri) {
        Bitmap pic = BitmapFactory.decodeFile(uri.getPath());
        //检测照片旋转角度，纠正旋转照片
        int degree = readPictureDegree(uri.getPath());
        bitmap = rotateBitmap(degree, pic);
        mSrcMat = Imgcodecs.imread(uri.getPath(), Imgcodecs.IMREAD_COLOR);
        scale = 1f * bitmap.getHeight() / mSrcMat.rows();
        drawView.setImage(bitmap);
        count.setEnabled(true);
    }

    /**
     * Maps the EXIF orientation tag to degrees. Any other tag value, mirrored orientations
     * included, gives 0, and so does a file that cannot be read.
     */
    private int readPictureDegree(String path) {
        int degree;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            degree = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (degree) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
            }
        } catch (IOException e) {
            degree = 0;
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Returns a bitmap drawn through a rotation matrix with filtering; at 90 or 270 degrees width
     * and height swap, so 4000×3000 becomes 3000×4000.
     */
    private Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // 创建新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    private void requestPermission() {
        // Requests PermissionUtils.permissions at start-up unless all of them are already granted.
        if (!EasyPermissions.hasPermissions(this, PermissionUtils.permissions)) {
            EasyPermissions.requestPermissions(this, "为保证Demo运行，需要申请权限", PermissionUtils.REQUEST_PERMISSION_CODE, PermissionUtils.permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the results to EasyPermissions, which reports them through the two callbacks
        // below; both leave the screen as it is, so after granting the user taps the photo button
        // again.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * @Desc: 保存bitmap到指定路径，写入失败时返回false
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        // Writes a JPEG at quality 100 and returns compress's own result, so an encoding failure
        // also gives false; an IOException is logged and gives false.
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(path);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            return saved;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Splits the name at its last '.', so "rebar.jpg" gives the title "rebar" and the suffix
     * ".jpg". It inserts the row with the current time, no location, and orientation 0 from the
     * zeroed one-element array. A name without a '.' makes substring throw.
     */
    public static Uri addImage(ContentResolver cr, String path) {
        File file = new File(path);
        int[] orientation = new int[1];
        String fileName = file.getName();
        int point = fileName.lastIndexOf(".");
        String title = fileName.substring(0, point);
        String suffix = fileName.substring(point);
        fileName = title + suffix;
        return addImage(cr, title, System.currentTimeMillis(), null, file.getParent(), fileName, orientation);
    }

    /**
     * Builds the MediaStore row with the absolute path in DATA, the file's current length as SIZE
     * (0 if the file is missing) and widthAndHeight[0] as ORIENTATION. Latitude and longitude are
     * added only when a location is given, and the resolver's inserted Uri is returned.
     */
    private static Uri addImage(ContentResolver cr, String title, long dateTaken, Location location, String directory, String filename, int[] widthAndHeight) {
        File file = new File(directory, filename);
        long size = file.length();
        ContentValues values = new ContentValues(9);
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, widthAndHeight[0]);
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.SIZE, size);
        if (location != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
        }
        return cr.insert(STORAGE_URI, values);
    }

    /**
     * Applies a median blur of 9 into mTargetMat, converts to grey, applies a 9×9 Gaussian blur
     * back into mTargetMat, then runs the Hough gradient method. The thresholds scale with image
     * height: for 4000 rows, centres must be at least 160 pixels apart and radii must lie between
     * 88 and 114, by integer division. A dp of 6.5 makes the accumulator 1/6.5 of the image
     * resolution.
     */
    private void HoughCircles() {
        // Returns before circleList is cleared.
        if (mSrcMat == null || mSrcMat.empty()) return;
        Mat grayMat = new Mat();
        Mat circles = new Mat();
        //对图像做中值滤波以使图像得到平滑
        Imgproc.medianBlur(mSrcMat, mTargetMat, 9);
        //转化为灰度图，霍夫圆变换需要灰度化图像
        Imgproc.cvtColor(mTargetMat, grayMat, Imgproc.COLOR_BGR2GRAY);
        //开始找圆
        //对图像进行平滑处理
        Imgproc.GaussianBlur(grayMat, mTargetMat, new Size(9, 9), 2, 2);
        //参数依次为：输入图像、输出的圆信息(x, y, radius)、检测方法、dp、圆心之间的最小间距、
        //Canny边缘检测的高阈值、累加器阈值、最小圆半径、最大圆半径
        Imgproc.HoughCircles(mTargetMat, circles, Imgproc.HOUGH_GRADIENT, 6.5, grayMat.rows() / 25.0, 100.0, 100.0, grayMat.rows() / 45, grayMat.rows() / 35);
        mTargetMat = mSrcMat.clone();
        circleList.clear();
        // The output Mat is one row holding one (x, y, radius) triple per column, so cols() is the
        // circle count; each circle is scaled into Bitmap coordinates.
        for (int i = 0; i < circles.cols(); i++) {
            double[] vCircle = circles.get(0, i);
            float x = (float) vCircle[0] * scale;
            float y = (float) vCircle[1] * scale;
            float r = (float) vCircle[2] * scale;
            circleList.add(new Circle(x, y, r));
        }
    }

    /**
     * Posts to the UI thread, so it can be called from the worker thread as well as from click
     * handlers.
     */
    private void showProgress() {
        if (mProgress != null) {
            ThreadUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    mProgress.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Also posts to the UI thread, matching showProgress.
     */
    private void hideProgress() {
        if (mProgress != null) {
            ThreadUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    mProgress.setVisibility(View.GONE);
                }
            });
        }
    }
}
