/*
 * Stand-in for the yongchun image selector's ImageSelectorActivity (not served by any registry): a grid
 * of the image files under the device's Pictures and DCIM folders, newest first, opened by
 * ImageSelector.start with the config set there. With the filter on, images under the minimum
 * resolution (compared long side to long side, short to short, as photos are turned to fit the
 * print) are hidden. The config's pathList starts ticked (those not in the folders are shown first).
 * Taps tick and untick, up to the maximum (-1: no limit). Reports to the config's SelectPhotoHandler:
 * onStart; "完成" gives onSelected(paths) then onFinish; back gives onCancel; onError when external
 * storage can't be read.
 */
package com.yongchun.library.view;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.yongchun.library.config.ImageSelector;
import com.yongchun.library.config.SelectorConfig;
import com.yongchun.library.interf.SelectPhotoHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Reads the config from ImageSelector on creation and calls onStart first, so a caller sees
 * onStart even when onError follows for unmounted storage. Folders are walked recursively,
 * skipping names that start with a dot; with the filter on, a file BitmapFactory cannot decode
 * reports -1 for both sides and is dropped. Example: a minimum of 800×600 lets a 600×900 photo
 * through, as its long side 900 ≥ 800 and its short side 600 ≥ 600. Pre-ticked paths missing from
 * the folders are inserted at index 0 walking backwards, so they keep their given order. In
 * single-select a tap replaces the pick and ignores the maximum; in multi-select a maximum of 0 or
 * less sets no limit. The done button stays disabled with nothing ticked, so onSelected never gets
 * an empty list, and back calls onCancel without onFinish.
 */
public class ImageSelectorActivity extends Activity {
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".webp", ".bmp"};

    private SelectorConfig config;
    private SelectPhotoHandler handler;
    private List<String> images = new ArrayList<>();
    private ArrayList<String> selected = new ArrayList<>();
    private BaseAdapter adapter;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = ImageSelector.getInstance().getConfig();
        handler = config.getSelectPhotoHandler();
        handler.onStart();

        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            handler.onError();
            finish();
            return;
        }

        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });
        for (File file : files)
            images.add(file.getAbsolutePath());
        selected.addAll(config.getPathList());
        for (int i = selected.size() - 1; i >= 0; i--) {
            if (!images.contains(selected.get(i)))
                images.add(0, selected.get(i));
        }

        setContentView(createContentView());
        updateDoneButton();
    }

    // 递归收集目录下的图片，跳过隐藏文件（如缩略图目录）
    private void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null)
            return;
        for (File file : children) {
            if (file.getName().startsWith("."))
                continue;
            if (file.isDirectory())
                collect(file, files);
            else if (isImage(file) && isLargeEnough(file))
                files.add(file);
        }
    }

    private boolean isImage(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String extension : IMAGE_EXTENSIONS) {
            if (name.endsWith(extension))
                return true;
        }
        return false;
    }

    private boolean isLargeEnough(File file) {
        if (!config.isFilterLowResolutionImage())
            return true;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int shortSide = Math.min(options.outWidth, options.outHeight);
        return longSide >= Math.max(config.getMinWidth(), config.getMinHeight())
                && shortSide >= Math.min(config.getMinWidth(), config.getMinHeight());
    }

    private View createContentView() {
        int padding = dp(8);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText("选择图片");
        title.setTextSize(18);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        doneButton = new Button(this);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onSelected(new ArrayList<>(selected));
                handler.onFinish();
                finish();
            }
        });
        bar.addView(doneButton);
        root.addView(bar);

        FrameLayout content = new FrameLayout(this);
        final int cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public String getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout cell = (FrameLayout) convertView;
                if (cell == null) {
                    cell = new FrameLayout(ImageSelectorActivity.this);
                    cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                    ImageView image = new ImageView(ImageSelectorActivity.this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    CheckBox check = new CheckBox(ImageSelectorActivity.this);
                    check.setClickable(false);
                    check.setFocusable(false);
                    cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
                }
                String path = images.get(position);
                Glide.with(ImageSelectorActivity.this).load(new File(path)).centerCrop().into((ImageView) cell.getChildAt(0));
                ((CheckBox) cell.getChildAt(1)).setChecked(selected.contains(path));
                return cell;
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(images.get(position));
            }
        });
        content.addView(gridView);
        TextView empty = new TextView(this);
        empty.setText("没有图片");
        empty.setGravity(Gravity.CENTER);
        content.addView(empty);
        gridView.setEmptyView(empty);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    private void toggle(String path) {
        int max = config.getMaxSelectNum();
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (!config.isMultiSelect()) {
            selected.clear();
            selected.add(path);
        } else if (max > 0 && selected.size() >= max) {
            Toast.makeText(this, "最多可选 " + max + " 张", Toast.LENGTH_SHORT).show();
        } else {
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        updateDoneButton();
    }

    private void updateDoneButton() {
        doneButton.setText("完成(" + selected.size() + ")");
        doneButton.setEnabled(!selected.isEmpty());
    }

    @Override
    public void onBackPressed() {
        handler.onCancel();
        super.onBackPressed();
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
