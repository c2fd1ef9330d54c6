/*
 * Stand-in for the qqtheme picker library's LinkagePicker (not served by any registry), as
 * CarNumberPicker and AddressPicker extend it: a dialog of two or three linked single-choice columns
 * (ListViews side by side). The DataProvider gives the items: b() the first column, a(first) the
 * second, a(first, second) the third; a() true means two columns only. A pick in a column refills the
 * columns after it, their first item picked. The dialog's "确定" button reports the picked items.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class LinkagePicker {
    private Activity activity;
    private DataProvider provider;
    private String[] selectedItem = new String[3];
    private int[] selectedIndex = new int[3];
    private List<ListView> columns = new ArrayList<>();
    private List<ArrayAdapter<String>> adapters = new ArrayList<>();
    private OnLinkageListener onLinkageListener;

    public LinkagePicker(Activity activity, DataProvider provider) {
        this.activity = activity;
        this.provider = provider;
    }

    /**
     * 打开时选中的条目，不在列表中的选中该列第一项
     */
    public void setSelectedItem(String first, String second, String third) {
        selectedItem = new String[]{first, second, third};
    }

    public void setOnLinkageListener(OnLinkageListener onLinkageListener) {
        this.onLinkageListener = onLinkageListener;
    }

    /**
     * 三列的宽度：正数为权重，负数各占相同的宽度，0 隐藏该列
     */
    protected int[] a(boolean onlyTwoColumns) {
        return new int[]{1, 1, onlyTwoColumns ? 0 : 1};
    }

    public void show() {
        int[] widths = a(provider.a());
        int height = (int) (240 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        columns.clear();
        adapters.clear();
        for (int i = 0; i < 3; i++) {
            final int column = i;
            ListView listView = new ListView(activity);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                    android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedIndex[column] = position;
                    fillAfter(column, new String[3]);
                }
            });
            if (widths[i] == 0 || (i == 2 && provider.a()))
                listView.setVisibility(View.GONE);
            layout.addView(listView, new LinearLayout.LayoutParams(0, height, Math.max(widths[i], 1)));
            columns.add(listView);
            adapters.add(adapter);
        }
        fill(0, provider.b(), selectedItem[0]);
        fillAfter(0, selectedItem);

        new AlertDialog.Builder(activity)
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSubmit(selectedIndex[0], selectedIndex[1], selectedIndex[2]);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 确定时调用，参数为各列选中的位置
     */
    protected void onSubmit(int first, int second, int third) {
        if (onLinkageListener != null)
            onLinkageListener.onPicked(itemAt(0), itemAt(1), provider.a() ? null : itemAt(2));
    }

    private String itemAt(int column) {
        ArrayAdapter<String> adapter = adapters.get(column);
        return selectedIndex[column] < adapter.getCount() ? adapter.getItem(selectedIndex[column]) : null;
    }

    // Refills the columns after the given one from the current picks, picking the named items.
    private void fillAfter(int column, String[] names) {
        if (column < 1)
            fill(1, provider.a(selectedIndex[0]), names[1]);
        if (column < 2 && !provider.a())
            fill(2, provider.a(selectedIndex[0], selectedIndex[1]), names[2]);
    }

    private void fill(int column, List<String> items, String name) {
        ArrayAdapter<String> adapter = adapters.get(column);
        ListView listView = columns.get(column);
        adapter.clear();
        adapter.addAll(items);
        int index = Math.max(items.indexOf(name), 0);
        selectedIndex[column] = index;
        listView.clearChoices();
        if (!items.isEmpty()) {
            listView.setItemChecked(index, true);
            listView.setSelection(index);
        }
    }

    public interface DataProvider {

        /**
         * 是否只有两列
         */
        boolean a();

        /**
         * 第一列
         */
        List<String> b();

        /**
         * 第一列选中 firstIndex 时的第二列
         */
        List<String> a(int firstIndex);

        /**
         * 前两列选中 firstIndex、secondIndex 时的第三列
         */
        List<String> a(int firstIndex, int secondIndex);
    }

    public interface OnLinkageListener {

        /**
         * @param third 只有两列时为 null
         */
        void onPicked(String first, String second, String third);
    }
}
