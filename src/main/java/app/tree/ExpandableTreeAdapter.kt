/*
 * Lets a flat list adapter show a tree. Layouts and bind lambdas are registered for each node
 * subtype with bind or bindWithHolder. attachRoots must then run before any node is expanded or
 * shrunk, because it gives every node its adapter, parent and children. It can also pre-expand one
 * node by inserting rows into the root list.
 */
package app.tree

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ExpandableTreeAdapter<T : TreeNode> : SimpleAdapter<T>() {

    /**
     * 为 R 类型的项注册布局与绑定
     */
    inline fun <reified R : T> bind(layoutId: Int, noinline onBind: View.(item: R) -> Unit): ExpandableTreeAdapter<T> =
        addItemType(R::class.java, layoutId, onBind) as ExpandableTreeAdapter<T>

    /**
     * 为 R 类型的项注册布局与绑定，绑定时可获取 ViewHolder
     */
    inline fun <reified R : T> bindWithHolder(
        layoutId: Int,
        noinline onBind: View.(item: R, holder: RecyclerView.ViewHolder) -> Unit
    ): ExpandableTreeAdapter<T> =
        addHolderItemType(R::class.java, layoutId, onBind) as ExpandableTreeAdapter<T>

    /**
     * 初始化数据并默认展开
     * @param rootList 根项
     * @param getChildList 子项
     * @param defaultExpand 默认展开项
     */
    fun attachRoots(
        rootList: ArrayList<T>,
        getChildList: (parent: T) -> List<T>,
        defaultExpand: (() -> TreeNode?)? = null
    ): ArrayList<T> {
        // Links the whole tree recursively; rootList itself is not changed here.
        TreeNode.buildTree(this, rootList, null, getChildList)
        if (defaultExpand != null) {
            defaultExpand()?.let {
                // Inserts rows into rootList in place, ancestors' children first if needed, but
                // judges expansion state from the adapter's currentList, not from rootList.
                TreeNode.expandInto(rootList, it as T)
            }
        }
        // Returns the same list instance, now holding any pre-expanded rows.
        return rootList
    }

}
