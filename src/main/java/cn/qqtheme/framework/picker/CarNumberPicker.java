/*
 * Feeds a linkage picker with Chinese vehicle plate prefixes: the first column lists 31 province
 * abbreviations and the second lists the letters allowed after the chosen one. The picker gets the
 * first list from b(), then calls a(int) with the selected index. That method looks up the
 * province string and builds its letter list from scratch in getPlateLetters. The provider fills
 * no third level, and a(boolean) returns the same fixed values whatever its argument.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 车辆牌照选择控件
 *
 */
public class CarNumberPicker extends LinkagePicker {
	public CarNumberPicker(Activity activity) {
		// A new provider is built for each picker, so no province list is shared between picker
		// instances.
		super(activity, new CarNumberDataProvider());
	}

	@Override
	protected int[] a(boolean first) {
		// The argument is ignored; every call gets a new array of -2, -2 and 0, so a caller can
		// change it freely.
		return new int[]{-2, -2, 0};
	}


    /**
     * Implements the three-level data interface with only two levels filled; every lookup goes
     * through the fixed province list.
     */
    public static class CarNumberDataProvider implements LinkagePicker.DataProvider{

        private List<String> provinces = new ArrayList<>();


	    public CarNumberDataProvider(){
	        // Arrays.asList gives a fixed-size list of 31 entries in this order, and its index is
	        // what a(int) receives; adding or removing through the list returned by b() throws
	        // UnsupportedOperationException.
	        provinces = Arrays.asList("京", "津", "冀", "晋", "蒙", "辽", "吉", "黑",
			        "沪", "苏", "浙", "皖", "闽", "赣", "鲁", "豫", "鄂", "湘",
			        "粤", "桂", "琼", "渝", "川", "贵", "云", "藏", "陕", "甘",
			        "青", "宁", "新");
        }

        @Override
        public boolean a() {
            return true;
        }

        @Override
        public List<String> b() {
            // The same list instance is returned on every call, not a copy.
            return provinces;
        }

        @Override
        public List<String> a(int index) {
            // Throws IndexOutOfBoundsException for an index outside 0 to 30; every valid index
            // maps to a province with its own case below, so the result is never empty.
            String province = provinces.get(index);
            return getPlateLetters(province);
        }

        @Override
        public List<String> a(int firstIndex, int secondIndex) {
            // A fresh empty list on each call: there is no column of data after the letter.
            return new ArrayList<>();
        }

		// 各省简称之后可用的发牌机关字母
		@NonNull
		private List<String> getPlateLetters(String province) {
			// Built anew on each call, so a caller that edits the returned list does not change
			// later results.
			List<String> plateLetters = new ArrayList<>();
			// Strings switch by equals; each case fills a range with a char loop, then adjusts it.
			// remove gets a String, so remove(Object) runs and deletes the letter by value, not by
			// position.
			switch (province){
				case "京":
					for (char c = 'A'; c <= 'M'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					plateLetters.remove("I");
					// Letters appended after a loop go to the end, so this list reads A to H, J to
					// M, then Y: 13 entries.
					plateLetters.add("Y");
					break;
				case "津":
					for (char c = 'A'; c <= 'H'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					break;
				case "冀":
					for (char c = 'A'; c <= 'H'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					plateLetters.add("J");
					plateLetters.add("R");
					plateLetters.add("S");
					plateLetters.add("T");
					break;
				case "晋":
					for (char c = 'A'; c <= 'M'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					plateLetters.remove("G");
					plateLetters.remove("I");
					break;
				case "蒙":
					for (char c = 'A'; c <= 'M'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					plateLetters.remove("I");
					break;
				case "辽":
					for (char c = 'A'; c <= 'P'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					plateLetters.remove("I");
					plateLetters.remove("O");
					break;
				case "吉":
					for (char c = 'A'; c <= 'K'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					plateLetters.remove("I");
					break;
				case "黑":
					for (char c = 'A'; c <= 'R'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					plateLetters.remove("I");
					plateLetters.remove("O");
					break;
				case "沪":
					for (char c = 'A'; c <= 'D'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					plateLetters.add("R");
					break;
				case "苏":
					for (char c = 'A'; c <= 'N'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					plateLetters.remove("I");
					break;
				case "浙":
					for (char c = 'A'; c <= 'L'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					plateLetters.remove("I");
					break;
				case "皖":
					for (char c = 'A'; c <= 'S'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					plateLetters.remove("I");
					plateLetters.remove("O");
					break;
				case "闽":
					for (char c = 'A'; c <= 'K'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					plateLetters.remove("I");
					break;
				case "赣":
					for (char c = 'A'; c <= 'M'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					plateLetters.remove("I");
					break;
				case "鲁":
					for (char c = 'A'; c <= 'V'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					plateLetters.remove("I");
					plateLetters.remove("O");
					// A to V is 22 letters; dropping I, O and T and then adding Y leaves 20.
					plateLetters.remove("T");
					plateLetters.add("Y");
					break;
				case "豫":
					for (char c = 'A'; c <= 'U'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					plateLetters.remove("I");
					plateLetters.remove("O");
					plateLetters.remove("T");
					break;
				case "鄂":
					for (char c = 'A'; c <= 'S'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					plateLetters.remove("I");
					plateLetters.remove("O");
					break;
				case "湘":
					for (char c = 'A'; c <= 'N'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					plateLetters.remove("I");
					plateLetters.remove("O");
					plateLetters.add("U");
					break;
				case "粤":
					for (char c = 'A'; c <= 'Z'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					plateLetters.remove("I");
					plateLetters.remove("O");
					break;
				case "桂":
					for (char c = 'A'; c <= 'P'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					plateLetters.remove("I");
					plateLetters.remove("O");
					plateLetters.add("R");
					break;
				case "琼":
				// Two labels share one body, so these two provinces get the same five letters, A
				// to E.
				case "宁":
					for (char c = 'A'; c <= 'E'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					break;
				case "渝":
					for (char c = 'A'; c <= 'D'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					// The loop stops at D, so this case ends with A, B and C.
					plateLetters.remove("D");
					plateLetters.remove("E");
					break;
				case "川":
					for (char c = 'A'; c <= 'Z'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					plateLetters.remove("G");
					plateLetters.remove("I");
					plateLetters.remove("O");
					break;
				case "贵":
				case "藏":
					for (char c = 'A'; c <= 'J'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					plateLetters.remove("I");
					break;
				case "云":
					plateLetters.add("A-V");
					for (char c = 'A'; c <= 'S'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					plateLetters.remove("B");
					plateLetters.remove("I");
					plateLetters.remove("O");
					break;
				case "陕":
					for (char c = 'A'; c <= 'K'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					plateLetters.remove("I");
					plateLetters.add("V");
					break;
				case "甘":
					for (char c = 'A'; c <= 'P'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					plateLetters.remove("I");
					plateLetters.remove("O");
					break;
				case "青":
					for (char c = 'A'; c <= 'H'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					break;
				case "新":
					for (char c = 'A'; c <= 'R'; c++) {
						plateLetters.add(String.valueOf(c));
					}
					plateLetters.remove("I");
					plateLetters.remove("O");
					break;
				// Reached only by a string not named in a case, which a(int) never passes; the
				// result is then an empty list.
				default:
					break;
			}
			return plateLetters;
		}
	}
}
