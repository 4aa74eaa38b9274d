/*
 * Applies a select-all checkbox to every item of an ImageManageView in a single pass.
 */
package cn.obsavan.page.extend;

import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import cn.wellalix.widget.listview.ListItem;

/**
 * 选择所有图片的监听器
 */
public final class SelectAllListener implements CompoundButton.OnCheckedChangeListener {
    public final ImageManageView owner;

    /**
     * 构造函数
     * @param owner 图片管理视图
     */
    public SelectAllListener(ImageManageView owner) {
        this.owner = owner;
    }

    /**
     * 当复选框状态改变时调用
     * @param buttonView 复选框
     * @param isChecked 是否被选中
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // batchX stays true while the items change and the adapter refreshes. It is reset only
        // after the select-all text has been updated.
        owner.batchX = true;
        for (ListItem listItem : owner.list) {
            listItem.setSelected(isChecked);
        }
        // The count is set directly rather than counted per item: checking 12 items gives 12, and
        // unchecking gives 0.
        owner.selectSize = isChecked ? owner.list.size() : 0;
        RecyclerView.Adapter<?> adapter = owner.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        owner.updateSelectAllText();
        owner.batchX = false;
    }
}
