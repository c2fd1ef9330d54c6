/*
 * Wraps an ArrayList of Photo objects for a cart item, with constructors from nothing, from
 * another list, or from file paths.
 */
package cn.weldaren.app.bean;

import java.util.ArrayList;
import java.util.List;

public class PhotoList extends Entity implements ListEntity<Photo> {

    public static final String PHOTO_LIST_KEY = "com.weldaRen.object.photo_list";
    private ArrayList<Photo> list;

    public PhotoList() {
        list = new ArrayList<>();
    }

    /**
     * Copies the list but not the photos, so both PhotoLists share the same Photo objects.
     */
    public PhotoList(PhotoList photoList) {
        list = new ArrayList<>(photoList.getList());
    }

    /**
     * Each path becomes a new Photo with one copy and no border set.
     */
    public PhotoList(List<String> photoPathList) {
        this();
        for(String path : photoPathList){
            list.add(new Photo(path));
        }
    }

    /**
     * Throws IndexOutOfBoundsException when the list is empty.
     */
    public Photo getFirstItem() {
        return list.get(0);
    }

    @Override
    public ArrayList<Photo> getList() {
        return list;
    }

    public ArrayList<String> getPhotoPathList() {
        ArrayList<String> photoPathList = new ArrayList<>();
        for(Photo item : list)
            photoPathList.add(item.getPhotoPath());
        return photoPathList;
    }
    public void setList(ArrayList<Photo> list) {
        this.list = list;
    }

    /**
     * Sums copies, not photos: photos with 1, 2 and 3 copies give 6.
     */
    public int getCount(){
        int count = 0;
        for(Photo photo : list)
            count += photo.getPrintNum();
        return count;
    }
}
