/*
 * Shows a document file inside the TBS reader view: the path comes from the "fileName" intent
 * extra, its last path segment becomes the title, and its extension decides whether the file can
 * be opened. The reader view is created, asked to prepare for the extension, given the path and
 * extension, and added full-size to the layout; the back button closes the screen.
 */
package com.solbedor.office;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.tbs.reader.TbsReaderView;

public class OfficeActivity extends AppCompatActivity {

    private TbsReaderView readerView;
    private LinearLayout main;
    private ImageView back;
    private TextView filename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office);

        main = findViewById(R.id.main);
        back = findViewById(R.id.back);
        filename = findViewById(R.id.filename);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Requires the "fileName" extra; for example "/sdcard/docs/plan.docx" shows "plan.docx" as
        // the title.
        String filepath = getIntent().getStringExtra("fileName");
        String[] split = filepath.split("\\/");//以“/”分割，把文件名截取出来
        filename.setText(split[split.length - 1]);
        String extName = "";
        // Takes the text after the last '.', lowercased, so "plan.DOCX" gives "docx"; with no '.'
        // extName stays empty and the support check is skipped.
        String[] split1 = filepath.split("\\.");//以“.”分割，把扩展名截取出来
        if (split1.length > 1) {
            extName = split1[split1.length - 1].toLowerCase();
            if (!TbsReaderView.isSupportExt(this,extName)) {
                Toast.makeText(this, "ext " + extName + " not supported", Toast.LENGTH_SHORT).show();
                // Returning here leaves readerView null, which onDestroy checks for.
                return;
            }
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);


        readerView = new TbsReaderView(this, new TbsReaderView.ReaderCallback() {
            @Override
            public void onCallBackAction(Integer actionType, Object args, Object result) {
                Log.d("OfficeActivity","type=" + actionType);
            }
        });

        final Bundle localBundle = new Bundle();
        localBundle.putString("fileExt", extName);//要打开的文件扩展名（不含“.”）
        localBundle.putString("filePath", filepath); //要打开的文件路径
        // openFile runs only if preOpen accepts the extension; the view is added to the layout in
        // either case.
        if (readerView.preOpen(extName,false)) {
            readerView.openFile(localBundle);
        }
        main.addView(readerView, params);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (readerView != null) {
            readerView.onStop();
        }
    }
}
