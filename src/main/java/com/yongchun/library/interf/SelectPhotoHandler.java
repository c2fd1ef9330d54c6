/*
 * Callback contract for photo selection, where onSelected receives the chosen image paths as
 * strings.
 */
package com.yongchun.library.interf;

import java.util.ArrayList;

public interface SelectPhotoHandler {

    void onStart();

    void onSelected(ArrayList<String> paths);

    void onFinish();

    void onError();

    void onCancel();
}
