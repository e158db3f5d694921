/*
 * Tree nodes shown as rows of one flat adapter list. Expansion is not stored: a node counts as
 * expanded when its first child sits directly after it in adapter.currentList. expand and shrink
 * edit a copy of that list, submit it, then refresh the node's own row and run the callback.
 * buildTree must run first, since adapter is lateinit.
 */
package app.tree

open class TreeNode {
    /**
     * 适配器
     */
    lateinit var adapter: ExpandableTreeAdapter<TreeNode>
        /**
         * Assigned only by buildTree; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        private set

    /**
     * 父项
     */
    var parent: TreeNode? = null
        private set

    /**
     * 子项
     */
    var childList: ArrayList<TreeNode> = arrayListOf()
        private set

    /**
     * 从根节点到父项的路径
     */
    val parentList: List<TreeNode>
        get() {
            val parentList = mutableListOf<TreeNode>()
            var parent = parent
            while (parent != null) {
                // Inserting at index 0 yields root-first order: for C under B under A the result
                // is [A, B]; a root gets an empty list.
                parentList.add(0, parent)
                parent = parent.parent
            }
            return parentList
        }

    companion object {
        /**
         * 将子项插入到 after 之后，父项未展开时先展开父项
         */
        private fun <T : TreeNode> addChildren(items: ArrayList<T>, after: T) {
            // Ancestors are opened first so that after is in the list; otherwise indexOf gives -1,
            // plus one is 0, and children would land at the front.
            after.parent?.apply {
                if (!isExpand) {
                    addChildren(items, this as T)
                }
            }
            // Only direct children are inserted; deeper nodes stay hidden.
            items.addAll(items.indexOf(after).plus(1), after.childList as ArrayList<T>)
        }

        /**
         * 判断 item 的第一个子项是否紧随其后
         */
        private fun <T : TreeNode> isLast(items: List<T>, item: T) =
            items.indexOf(item).plus(1) == items.indexOf(item.childList.firstOrNull())

        /**
         * 递归删除所有后代项
         */
        private fun <T : TreeNode> removeDescendants(items: ArrayList<T>, item: T) {
            // Depth-first, so every descendant is removed, not just direct children.
            item.childList.forEach { child ->
                removeDescendants(items, child as T)
            }
            items.removeAll(item.childList as Collection<T>)
        }

        /**
         * Same insertion as expand, but on a caller-supplied list with no submit; false for an
         * expanded node or a leaf.
         */
        fun <T : TreeNode> expandInto(list: ArrayList<T>, item: T): Boolean =
            if (!item.isExpand && item.childList.isNotEmpty()) {
                addChildren(list, item)
                true
            } else false

        /**
         * 初始化树结构
         */
        fun <T : TreeNode> buildTree(
            adapter: ExpandableTreeAdapter<T>,
            list: List<T>,
            parent: T?,
            getChildList: (item: T) -> List<T>
        ) {
            list.forEach {
                it.adapter = adapter as ExpandableTreeAdapter<TreeNode>
                it.parent = parent
                it.childList.clear()
                // Copies the supplied children, so later edits to childList don't touch the
                // caller's list.
                it.childList = ArrayList(getChildList(it))
                buildTree(adapter, it.childList as List<T>, it, getChildList)
            }
        }
    }

    /**
     * 展开节点
     */
    fun expand(callback: (() -> Unit)? = null): Boolean =
        if (!isExpand && childList.isNotEmpty()) {
            // Edits a copy and submits it, so currentList is never mutated directly.
            val oldItems = ArrayList(adapter.currentList)
            addChildren(oldItems, this)
            adapter.submitList(oldItems) {
                adapter.currentList.indexOf(this).let {
                    // Rebinds the node's own row after the diff; if the node is not found, row 0
                    // is refreshed.
                    adapter.notifyItemChanged(if (it == -1) 0 else it)
                }
                callback?.invoke()
            }
            true
        } else false

    /**
     * 收起节点
     */
    fun shrink(callback: (() -> Unit)? = null): Boolean =
        if (isExpand && childList.isNotEmpty()) {
            val oldItems = ArrayList(adapter.currentList)
            // All descendants go, so re-expanding shows only direct children.
            removeDescendants(oldItems, this)
            adapter.submitList(oldItems) {
                adapter.currentList.indexOf(this).let {
                    adapter.notifyItemChanged(if (it == -1) 0 else it)
                }
                callback?.invoke()
            }
            true
        } else false

    /**
     * 切换展开状态
     */
    fun toggle(callback: (() -> Unit)? = null): Boolean =
        if (isExpand) shrink(callback) else expand(callback)

    /**
     * With [A, A1, A2] and A's children [A1, A2], indexOf(A)+1 = 1 = indexOf(A1), so true; a leaf
     * compares against indexOf(null) = -1 and is always false.
     */
    val isExpand: Boolean
        get() = isLast(this.adapter.currentList, this)

    /**
     * 判断是否是父级中的第一个子项，无父级时按适配器中的列表判断
     */
    val isChildFirst: Boolean
        get() = (parent?.childList ?: adapter.currentList).indexOf(this).let {
            // For a root this is the position in the whole flat list.
            it == 0
        }

    /**
     * 判断是否是父级中的最后一个子项，无父级时按适配器中的列表判断
     */
    val isChildLast: Boolean
        get() = (parent?.childList ?: adapter.currentList).let {
            // For a root, descendants of an expanded last root follow it, making this false.
            it.indexOf(this) == it.size - 1
        }
}
