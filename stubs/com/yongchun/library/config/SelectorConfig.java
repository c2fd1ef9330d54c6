/*
 * Stand-in for the yongchun image selector's SelectorConfig (not served by any registry): what
 * ImageSelectorActivity shows and whom it reports to, built as ProductDetailActivity and
 * ShoppingCartAdapter build it. The stand-in offers no camera, so isShowCamera and filePath (where a
 * camera shot would be saved) are kept but not read.
 */
package com.yongchun.library.config;

import com.yongchun.library.interf.SelectPhotoHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds what the Builder collected, copied field by field in build(); the Builder starts with
 * maxSelectNum 1, multiSelect false and an empty pathList, so multiSelect(true, n) is the only
 * call that allows more than one pick. The pathList is passed on as given, not copied, so
 * ImageSelectorActivity ticks whatever that list holds when the screen opens.
 */
public class SelectorConfig {
    private SelectPhotoHandler selectPhotoHandler;
    private List<String> pathList = new ArrayList<>();
    private boolean multiSelect;
    private int maxSelectNum;
    private boolean showCamera;
    private int minWidth;
    private int minHeight;
    private boolean filterLowResolutionImage;
    private String filePath;

    private SelectorConfig(Builder builder) {
        selectPhotoHandler = builder.selectPhotoHandler;
        pathList = builder.pathList;
        multiSelect = builder.multiSelect;
        maxSelectNum = builder.maxSelectNum;
        showCamera = builder.showCamera;
        minWidth = builder.minWidth;
        minHeight = builder.minHeight;
        filterLowResolutionImage = builder.filterLowResolutionImage;
        filePath = builder.filePath;
    }

    public SelectPhotoHandler getSelectPhotoHandler() {
        return selectPhotoHandler;
    }

    /**
     * 初始选中的图片
     */
    public List<String> getPathList() {
        return pathList;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    /**
     * 最多可选张数，-1 为不限
     */
    public int getMaxSelectNum() {
        return maxSelectNum;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    /**
     * 是否隐藏低于最小分辨率的图片
     */
    public boolean isFilterLowResolutionImage() {
        return filterLowResolutionImage;
    }

    public static class Builder {
        private SelectPhotoHandler selectPhotoHandler;
        private List<String> pathList = new ArrayList<>();
        private boolean multiSelect;
        private int maxSelectNum = 1;
        private boolean showCamera;
        private int minWidth;
        private int minHeight;
        private boolean filterLowResolutionImage;
        private String filePath;

        public Builder SelectPhotoHandler(SelectPhotoHandler selectPhotoHandler) {
            this.selectPhotoHandler = selectPhotoHandler;
            return this;
        }

        public Builder pathList(List<String> pathList) {
            this.pathList = pathList;
            return this;
        }

        public Builder multiSelect(boolean multiSelect, int maxSelectNum) {
            this.multiSelect = multiSelect;
            this.maxSelectNum = maxSelectNum;
            return this;
        }

        public Builder isShowCamera(boolean showCamera) {
            this.showCamera = showCamera;
            return this;
        }

        public Builder minResolution(int minWidth, int minHeight) {
            this.minWidth = minWidth;
            this.minHeight = minHeight;
            return this;
        }

        public Builder isFilterLowResolutionImage(boolean filterLowResolutionImage) {
            this.filterLowResolutionImage = filterLowResolutionImage;
            return this;
        }

        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public SelectorConfig build() {
            return new SelectorConfig(this);
        }
    }
}
