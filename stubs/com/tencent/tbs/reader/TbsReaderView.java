// Stand-in for the TBS file reader SDK (not served by any registry; a document renderer is not
// rebuilt): a view that knows which extensions it can show and, once a file is opened, shows its path.
package com.tencent.tbs.reader;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class TbsReaderView extends FrameLayout {

    private static final Set<String> EXTS = new HashSet<>(Arrays.asList(
            "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt"));

    public interface ReaderCallback {
        void onCallBackAction(Integer type, Object args, Object result);
    }

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
    }

    public static boolean isSupportExt(Context context, String ext) {
        return ext != null && EXTS.contains(ext.toLowerCase());
    }

    public boolean preOpen(String ext, boolean download) {
        return isSupportExt(getContext(), ext);
    }

    public void openFile(Bundle bundle) {
        TextView text = new TextView(getContext());
        text.setText(bundle.getString("filePath"));
        removeAllViews();
        addView(text);
    }

    public void onStop() {
        removeAllViews();
    }
}
