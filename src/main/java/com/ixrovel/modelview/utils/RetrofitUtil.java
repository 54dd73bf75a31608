/*
 * Helpers that build OkHttp request bodies for multipart uploads. A string becomes a text/plain
 * body. File paths become File objects, and each File becomes a form-data part whose filename is
 * the file's own name. A typical chain is initImages, then the list overload, which calls the
 * single-file overload once per file.
 */
package com.ixrovel.modelview.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RetrofitUtil {

    public static RequestBody convertToRequestBody(String param) {
        return RequestBody.create(MediaType.parse("text/plain"), param);
    }

    public static List<MultipartBody.Part> filesToMultipartBodyParts(List<File> aFiles, String aKey) {
        // Sized to the input list. The result has one part per file, in the same order, and all
        // parts share the key aKey.
        List<MultipartBody.Part> parts = new ArrayList<>(aFiles.size());
        for (File file : aFiles) {
            MultipartBody.Part part = filesToMultipartBodyParts(file, aKey);
            parts.add(part);
        }
        return parts;
    }

    public static MultipartBody.Part filesToMultipartBodyParts(File file, String aKey) {
        // Every file is labeled image/png here, whatever its actual contents.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
        return MultipartBody.Part.createFormData(aKey, file.getName(), requestBody);
    }

    public static List<File> initImages(List<String> strings) {
        List<File> fileList = new ArrayList<>();
        fileList.clear();
        for (String string : strings) {
            // Each path is wrapped as given; nothing here checks that the file exists.
            fileList.add(new File(string));
        }
        return fileList;
    }

}
