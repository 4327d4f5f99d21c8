/*
 * Single-method callback that receives only an item position.
 */
package cn.alvarel.alvarel2s.adapter;

public interface OnItemClickListener {
    void onItemClick(int position);
}
