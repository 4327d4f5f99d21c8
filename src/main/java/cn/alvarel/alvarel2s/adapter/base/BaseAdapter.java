package cn.alvarel.alvarel2s.adapter.base;

import cn.alvarel.alvarel2s.widget.smoothscroll.BaseSmoothAdapter;

/**
 * 多布局列表：getItemType 按位置返回布局 id，bindItem 绑定数据
 */
public abstract class BaseAdapter extends BaseSmoothAdapter {
}
